/*
 * Holds one fixed integer resource identifier, assigned in a static initializer.
 */
package resources;

public abstract class ResourceIds {
    public static final int layoutId;
    static {
        layoutId = 2131755046;
    }
}
