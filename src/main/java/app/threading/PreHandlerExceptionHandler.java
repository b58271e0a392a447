/*
 * Coroutine exception handler that, on API 26 and 27, passes each exception to the handler
 * returned by Thread's getUncaughtExceptionPreHandler, which it finds through reflection. The
 * looked-up Method, or null if the lookup failed, is cached in a volatile field so later calls
 * skip the reflection.
 */
package app.threading;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds `this` until the pre-handler lookup has been done
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    /**
     * The field still holding `this` means no lookup has run yet, while null means a lookup ran
     * and found nothing. The method is accepted only if it is public and static, because it is
     * later invoked with a null receiver. Any throwable during the lookup is cached as null and is
     * not retried. Concurrent first calls may each perform the lookup, and they write the same
     * value.
     */
    private final Method getPreHandler() {
        Method method;
        Object current = this._preHandler;
        if (current != this) {
            return (Method) current;
        }
        try {
            Method candidate = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            method = Modifier.isPublic(candidate.getModifiers()) && Modifier.isStatic(candidate.getModifiers()) ? candidate : null;
        } catch (Throwable th) {
            method = null;
        }
        this._preHandler = method;
        return method;
    }

    // Forwards to the platform pre-handler on API 26 and 27 only
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandler = getPreHandler();
            Object result;
            try {
                // Failures while invoking the method are treated as having no handler.
                result = preHandler != null ? preHandler.invoke(null) : null;
            } catch (IllegalAccessException | InvocationTargetException e) {
                result = null;
            }
            // Forwarding happens only when the call returned an UncaughtExceptionHandler; a null
            // result skips it.
            if (result instanceof Thread.UncaughtExceptionHandler handler) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
