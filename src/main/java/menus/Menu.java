/*
 * Keeps an ordered item list that mirrors the node's children and tracks one touch gesture. On
 * down, the topmost visible, enabled item under the pointer is highlighted. Moves switch the
 * highlight as the finger slides. A release activates the item only if the finger lifts over the
 * item selected at that moment. Every path ends through release, which clears tracking and
 * unhighlights, so no item stays selected. When the menu or any ancestor is hidden, a down is not
 * claimed and the event reaches older layers.
 */
package menus;

import java.util.ArrayList;

import android.view.MotionEvent;

import app.engine.GameDirector;
import app.engine.OverlayView;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.geom.Size;
import app.engine.menu.MenuItem;
import layers.Layer;

// Touch menu over the whole window, origin at its centre: a tap on an enabled, visible item activates it.
public class Menu extends Layer {
    private final ArrayList<MenuItem> items = new ArrayList<>();
    private MenuItem selectedItem;
    private boolean tracking;
    private float menuHeight;

    public static Menu menu(MenuItem... items) {
        Menu menu = new Menu();
        menu.addMenuItems(items);
        return menu;
    }

    public Menu() {
        // Layer: window-sized, anchor at the centre, not relative; the origin sits on the centre.
        Size win = getContentSizeRef();
        // Positioning at half the window puts the node origin at the window centre, so item
        // positions are offsets from the centre.
        setPosition(win.width / 2, win.height / 2);
        setIsTouchEnabled(true);
    }

    public void setMenuCount(int count) {
        items.ensureCapacity(count);
    }

    public void addMenuItems(MenuItem... items) {
        for (MenuItem item : items) {
            addMenuItem(item);
        }
    }

    public void addMenuItem(MenuItem item) {
        items.add(item);
        addChild(item);
    }

    // Total height of the column laid out by the last alignItemsVertically.
    public float getMenuHeight() {
        return menuHeight;
    }

    // Stacks the items top to bottom, centred on the menu's origin.
    public void alignItemsVertically(float padding) {
        // Starts at -padding so the n items add only n-1 gaps. With item heights 40 and 20 and
        // padding 10, the height is -10+50+30 = 70. With no items, the stored height is -padding.
        float height = -padding;
        for (MenuItem item : items) {
            height += item.getContentSizeRef().height * item.getScaleY() + padding;
        }
        menuHeight = height;
        float y = height / 2;
        for (MenuItem item : items) {
            float h = item.getContentSizeRef().height * item.getScaleY();
            // Each position is the middle of the item's slot, so items must anchor at their
            // centre. Continuing the example, y starts at 35: the first item lands at 15, y
            // becomes -15, and the second lands at -25, leaving a 10-unit gap.
            item.setPosition(0, y - h / 2);
            y -= h + padding;
        }
    }

    private MenuItem itemForTouch(MotionEvent event) {
        // Uses the pointer that caused the event, so a second finger's down is tested at its own
        // spot; for moves the index is 0.
        int i = event.getActionIndex();
        Point gl = new Point();
        GameDirector.sharedDirector().convertToGL(event.getX(i), event.getY(i), gl);
        // Goes from screen to GL to menu-local coordinates, the space the items' bounding boxes
        // are in, since the items are direct children.
        Point p = convertToNodeSpace(gl.x, gl.y);
        // Searches from the last item added, so the later item wins where boxes overlap.
        for (int k = items.size() - 1; k >= 0; k--) {
            MenuItem item = items.get(k);
            if (item.getVisible() && item.isEnabled() && Rect.containsPoint(item.getBoundingBox(), p)) {
                return item;
            }
        }
        return null;
    }

    private boolean isShown() {
        // Walks up the parent chain; one hidden ancestor is enough to ignore the touch.
        for (OverlayView v = this; v != null; v = v.getParent()) {
            if (!v.getVisible()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Clears any gesture still open, for example when another finger goes down, before a new
        // one starts.
        release();
        selectedItem = isShown() ? itemForTouch(event) : null;
        if (selectedItem == null) {
            // Not claiming a miss lets layers beneath the menu handle the touch.
            return false;
        }
        tracking = true;
        selectedItem.selected();
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        if (!tracking) {
            return false;
        }
        MenuItem item = itemForTouch(event);
        if (item != selectedItem) {
            if (selectedItem != null) {
                selectedItem.unselected();
            }
            selectedItem = item;
            if (item != null) {
                item.selected();
            }
        }
        // Claims every move while tracking, even off all items, so the gesture stays with the
        // menu.
        return true;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        if (!tracking) {
            return false;
        }
        // Unselects before activate runs, so the item's action sees it already unhighlighted.
        MenuItem item = release();
        // A release off the selected item, or after sliding away from all items, activates
        // nothing.
        if (item != null && itemForTouch(event) == item) {
            item.activate();
        }
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        if (!tracking) {
            return false;
        }
        release();
        return true;
    }

    // Ends the touch: unselects the selected item and returns it.
    private MenuItem release() {
        tracking = false;
        MenuItem item = selectedItem;
        selectedItem = null;
        if (item != null) {
            item.unselected();
        }
        return item;
    }
}
