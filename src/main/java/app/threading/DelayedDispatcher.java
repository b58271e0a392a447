package app.threading;

import J1.p_2;

import U1.J0_2;
import U1.V_2;
import U1.d0_2;
import U1.n_2;

/**
 * Subclasses supply scheduleResumeAfterDelay and getImmediate. The delay and timeout methods
 * forward to the V_2.a_2 defaults.
 */
public abstract class DelayedDispatcher extends J0_2 implements V_2 {

    private DelayedDispatcher() {
    }

    /**
     * The marker argument is ignored. It only delegates to the private constructor.
     */
    public DelayedDispatcher(p_2 marker) {
        this();
    }

    public abstract DelayedDispatcher getImmediate();

    @Override
    public abstract void scheduleResumeAfterDelay(long timeMillis, n_2 continuation);

    @Override // U1.V_2
    public Object delay(long time, A1.d_2 continuation) {
        return V_2.a_2.delay(this, time, continuation);
    }

    @Override // U1.V_2
    public d0_2 invokeOnTimeout(long time, Runnable block, A1.g_2 context) {
        return V_2.a_2.invokeOnTimeout(this, time, block, context);
    }
}
