/*
 * Wraps a method looked up once by name so it can run as a zero-duration action. The constructor
 * resolves the Method with reflection. update ignores its progress value and goes through invoke
 * to the static call, which turns reflection's wrapper exceptions back into the called method's
 * own. Subclasses pass extra parameter types up to the constructor and their own arguments to
 * invoke.
 */
package action.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import action.interval.FiniteTimeAction;

// Zero-length action that calls a public no-argument method on an object, found by name.
public class CallFunc extends FiniteTimeAction {
    protected final Object receiver;
    protected final String selector;
    private final Method method;

    public static CallFunc action(Object target, String selector) {
        return new CallFunc(target, selector);
    }

    /**
     * getMethod finds only public methods, inherited ones included, with exactly these parameter
     * types; giving none means a no-argument method. An unknown name fails here, when the action
     * is built, not when it runs, and a null target throws from getClass.
     */
    protected CallFunc(Object target, String selector, Class<?>... parameterTypes) {
        super(0);
        receiver = target;
        this.selector = selector;
        try {
            method = target.getClass().getMethod(selector, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * t is ignored, so every update call makes one call of the method.
     */
    @Override
    public void update(float t) {
        invoke();
    }

    protected void invoke(Object... args) {
        call(receiver, method, args);
    }

    // Calls the method; an exception it throws passes through as it is.
    public static void call(Object receiver, Method method, Object... args) {
        try {
            method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Runtime exceptions and errors from the method are rethrown unchanged; a checked one
            // is wrapped in a RuntimeException, since call declares none.
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) {
                throw (RuntimeException) c;
            }
            if (c instanceof Error) {
                throw (Error) c;
            }
            throw new RuntimeException(c);
        }
    }

    /**
     * Builds a fresh action, which looks the method up again rather than sharing this one's
     * Method.
     */
    @Override
    public CallFunc copy() {
        return new CallFunc(receiver, selector);
    }
}
