package app.threading;

import U1.J_2;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends A1.a_2 implements J_2 {

    // Holds `this` until the pre-handler lookup has been done
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(J_2.b);
    }

    private final Method getPreHandler() {
        Method method;
        Object current = this._preHandler;
        // The `this` sentinel separates "not looked up yet" from a cached null result. Two first
        // calls at the same time may both look up, and both store the same outcome.
        if (current != this) {
            return (Method) current;
        }
        try {
            Method candidate = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // It must be public and static because it is invoked with a null receiver.
            method = Modifier.isPublic(candidate.getModifiers()) && Modifier.isStatic(candidate.getModifiers()) ? candidate : null;
        } catch (Throwable th) {
            // Any lookup failure is cached as null, so it is never retried.
            method = null;
        }
        this._preHandler = method;
        return method;
    }

    // Forwards to the platform pre-handler on API 26 and 27 only
    @Override // U1.J_2
    public void handleException(A1.g_2 context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method preHandler = getPreHandler();
            Object result = preHandler != null ? preHandler.invoke(null, new Object[0]) : null;
            Object obj = result instanceof Thread.UncaughtExceptionHandler ? result : null;
            if (obj != null) {
                ((Thread.UncaughtExceptionHandler) obj).uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
