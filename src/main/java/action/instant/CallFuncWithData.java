/*
 * Passes the running target and the stored data to a two-argument method: the constructor asks
 * CallFunc to resolve a method with two Object parameters, and update hands both values to invoke.
 */
package action.instant;

// Zero-length action that calls a public (Object sender, Object data) method by name; sender is the node.
public class CallFuncWithData extends CallFunc {
    private final Object data;

    public static CallFuncWithData action(Object target, String selector, Object data) {
        return new CallFuncWithData(target, selector, data);
    }

    /**
     * getMethod matches parameter types exactly, so a method declared with narrower types such as
     * (Sprite, String) is not found and construction throws.
     */
    protected CallFuncWithData(Object target, String selector, Object data) {
        super(target, selector, Object.class, Object.class);
        this.data = data;
    }

    @Override
    public void update(float t) {
        invoke(target, data);
    }

    /**
     * The copy shares the same data object.
     */
    @Override
    public CallFuncWithData copy() {
        return new CallFuncWithData(receiver, selector, data);
    }
}
