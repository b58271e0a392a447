package app.engine.menu;

import java.lang.reflect.InvocationTargetException;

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
            target.getClass().getMethod(selector, Object.class).invoke(target, this);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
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
}
