/*
 * Wraps one MenuItemSprite in a container sized to it, so the container's bounding box is the tap
 * area. setInitPosition and setDestPosition store the two spots; init puts the button back at the
 * first, and show slides it to the second with a MoveTo. Touches come in through
 * onProcessingTouchEvent, which tracks a pressed flag and activates the sprite only on a release
 * that stays inside.
 */
package app.button;

import android.view.MotionEvent;

import action.interval.MoveTo;
import app.engine.OverlayView;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.menu.MenuItemSprite;

// Button that slides from its start position to its resting one, and calls target.selector(sender) on a tap.
public class AnimatedButton extends OverlayView {
    private static final float SLIDE_DURATION = 0.3f;
    private final MenuItemSprite button;
    private final Point initPosition = new Point();
    private final Point destPosition = new Point();
    private boolean pressed;

    public AnimatedButton(String normal, String selected, Object target, String selector) {
        button = MenuItemSprite.item(normal, selected, target, selector);
        button.setAnchorPoint(0, 0);
        button.setPosition(0, 0);
        // The content size is copied from the sprite, which is drawn from the container's origin,
        // so the bounding box covers the sprite exactly.
        setContentSize(button.getContentSizeRef().width, button.getContentSizeRef().height);
        addChild(button);
    }

    // Also places the button there, ready for show().
    public void setInitPosition(float x, float y) {
        initPosition.x = x;
        initPosition.y = y;
        setPosition(x, y);
    }

    public void setDestPosition(float x, float y) {
        destPosition.x = x;
        destPosition.y = y;
    }

    // Back to the start position, released.
    public void init() {
        stopAllActions();
        release();
        setPosition(initPosition.x, initPosition.y);
    }

    public void show() {
        // Stopping first keeps two slides from running at once. MoveTo starts from wherever the
        // button is now and reads destPosition when it is built, so later setDestPosition calls
        // don't steer this slide. From (0, -100) to (0, 50), the button is at (0, -25) halfway
        // through its 0.3 seconds.
        stopAllActions();
        runAction(MoveTo.action(SLIDE_DURATION, destPosition));
    }

    private void release() {
        pressed = false;
        button.unselected();
    }

    // The point is in the parent's space. Returns true when the touch is on the button.
    @Override
    public boolean onProcessingTouchEvent(int action, Point p) {
        // Leaving the button or hiding it while pressed drops the press, so lifting the finger
        // outside does not activate it.
        if (!getVisible() || !Rect.containsPoint(getBoundingBox(), p)) {
            if (pressed) {
                release();
            }
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pressed = true;
                button.selected();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A release counts only after a press seen inside. Releasing comes before
                // activate, so the sprite is unselected when the callback runs.
                if (pressed) {
                    release();
                    button.activate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
        // Moves and other actions inside the button are consumed with no change.
        return true;
    }
}
