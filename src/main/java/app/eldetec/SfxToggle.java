/*
 * Shows a two-image speaker button for sound effects and flips that stored setting on each
 * completed tap. The image starts from the saved setting, and a tap is a down and then an up, both
 * inside the button. Each tap writes the new value back to the settings store at the same moment
 * the image changes.
 */
package app.eldetec;

import android.view.MotionEvent;

import app.assets.AssetResolver;
import app.engine.OverlayView;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.menu.MenuItem;
import app.engine.menu.MenuItemSprite;
import app.game.core.SettingsStore;

public class SfxToggle extends OverlayView {
    
    private final int idleState = 0;
    private final int pressedState = 1;
    
    private final MenuItem toggleButton;
    private boolean enabled;
    private int touchState = idleState;
    
    public SfxToggle() {
        //setup
        AssetResolver assetResolver = AssetResolver.getInstance();
        // Off is the normal image and on is the selected one, so selected() marks effects as
        // enabled.
        toggleButton = MenuItemSprite.item(
                assetResolver.get("button_speaker_effect_off.png"),
                assetResolver.get("button_speaker_effect_on.png"));
        toggleButton.setAnchorPoint(0, 0);
        toggleButton.setPosition(0, 0);
        enabled = SettingsStore.getInstance().isSFXEnabled();
        if (enabled) {
            toggleButton.selected();
        } else {
            toggleButton.unselected();
        }
        super.setContentSize(
                toggleButton.getContentSizeRef().width,
                toggleButton.getContentSizeRef().height);
        super.addChild(toggleButton);
    }
    
    @Override
    public boolean onProcessingTouchEvent(int eventType, Point point) {
        if (Rect.containsPoint(super.getBoundingBox(), point)) {
            switch (eventType) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A press does not change the image; only the release that completes a tap
                    // does.
                    if (touchState == idleState) {
                        touchState = pressedState;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // An up with no matching down inside the button is ignored, though it is still
                    // consumed.
                    if (touchState == pressedState) {
                        touchState = idleState;
                        if (enabled) {
                            enabled = false;
                            toggleButton.unselected();
                        } else {
                            enabled = true;
                            toggleButton.selected();
                        }
                        SettingsStore.getInstance().enableSFX(enabled);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (touchState == pressedState) {
                        touchState = idleState;
                    }
                    break;
            }
            return true;
        } else if (touchState == pressedState) {
            touchState = idleState;
        }
        return false;
    }
    
}
