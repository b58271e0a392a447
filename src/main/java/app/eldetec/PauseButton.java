/*
 * Draws a pause button that swaps to its pressed image while held and tells a listener when a
 * press inside the button is released inside it. Press state is a two-value field that is set on
 * down and cleared on up or cancel. It is also cleared when a touch moves outside, so a release
 * elsewhere never fires the listener.
 */
package app.eldetec;

import android.view.MotionEvent;

import app.engine.OverlayView;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.menu.MenuItemSprite;

public class PauseButton extends OverlayView {
    
    public static interface PauseListener {
        
        public void onOptionPauseButtonClick();
    }
    
    private final int idleState = 0;
    private final int pressedState = 1;
    
    private final PauseListener listener;
    private final MenuItemSprite pauseButton;
    private int touchState = idleState;
    
    public PauseButton(PauseListener listener) {
        this.listener = listener;
        
        //setup
        pauseButton = MenuItemSprite.item("images/button_pause.png",
                "images/button_pause_on.png");
        pauseButton.setAnchorPoint(0, 0);
        pauseButton.setPosition(0, 0);
        // The view's size equals the button's, so its bounding box matches the drawn button for
        // hit testing.
        super.setContentSize(
                pauseButton.getContentSizeRef().width,
                pauseButton.getContentSizeRef().height);
        super.addChild(pauseButton);
    }
    
    @Override
    public boolean onProcessingTouchEvent(int eventType, Point point) {
        if (Rect.containsPoint(super.getBoundingBox(), point)) {
            switch (eventType) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (touchState == idleState) {
                        touchState = pressedState;
                        pauseButton.selected();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (touchState == pressedState) {
                        touchState = idleState;
                        pauseButton.unselected();
                        // The listener may be null, in which case the tap only restores the normal
                        // image.
                        if (listener != null) {
                            listener.onOptionPauseButtonClick();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (touchState == pressedState) {
                        touchState = idleState;
                        pauseButton.unselected();
                    }
                    break;
            }
            // Any event inside the bounds returns true, even one that changes no state; events
            // outside return false.
            return true;
        } else if (touchState == pressedState) {
            touchState = idleState;
            pauseButton.unselected();
        }
        return false;
    }
    
}
