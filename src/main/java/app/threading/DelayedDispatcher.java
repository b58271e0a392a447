/*
 * Abstract main-thread coroutine dispatcher that also implements Delay, so suspending delays and
 * timeouts can target it directly.
 */
package app.threading;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Subclasses supply scheduleResumeAfterDelay and getImmediate. The delay and timeout methods
 * forward to the Delay.DefaultImpls defaults.
 */
public abstract class DelayedDispatcher extends MainCoroutineDispatcher implements Delay {

    /**
     * Private, so the only way to construct an instance is through the public constructor that
     * takes a DefaultConstructorMarker.
     */
    private DelayedDispatcher() {
    }

    public DelayedDispatcher(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The return type is narrowed to DelayedDispatcher, so callers keep delay support when they
     * switch to the immediate variant.
     */
    public abstract DelayedDispatcher getImmediate();

    @Override
    public abstract void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation);

    @Override
    public Object delay(long time, Continuation continuation) {
        return Delay.DefaultImpls.delay(this, time, continuation);
    }

    @Override
    public DisposableHandle invokeOnTimeout(long time, Runnable block, CoroutineContext context) {
        return Delay.DefaultImpls.invokeOnTimeout(this, time, block, context);
    }
}
