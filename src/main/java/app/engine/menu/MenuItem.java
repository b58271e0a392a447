/*
 * Base menu entry that holds a selected flag, an enabled flag and a callback named by a string.
 * Subclasses draw the state, and activate dispatches the callback. The method is looked up by name
 * only at activation, so a wrong selector shows up only then.
 */
package app.engine.menu;

import action.instant.CallFunc;
import app.engine.OverlayView;

// Menu entry: selected/enabled state; activate() calls target.selector(this) by reflection.
public class MenuItem extends OverlayView {
    protected Object target;
    protected String selector;
    private boolean isSelected;
    private boolean isEnabled = true;

    public MenuItem() {
        this(null, null);
    }

    protected MenuItem(Object target, String selector) {
        this.target = target;
        this.selector = selector;
        setAnchorPoint(0.5f, 0.5f);
    }

    public void selected() {
        isSelected = true;
    }

    public void unselected() {
        isSelected = false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void activate() {
        if (!isEnabled || target == null || selector == null) {
            return;
        }
        try {
            // getMethod finds only a public method with one Object parameter, so the target must
            // declare selector(Object); if it doesn't, the checked exception becomes an unchecked
            // one.
            CallFunc.call(target, target.getClass().getMethod(selector, Object.class), this);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
