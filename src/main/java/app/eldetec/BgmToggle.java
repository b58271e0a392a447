/*
 * Shows a two-image speaker button for background music and flips that setting on each completed
 * tap. The starting image comes from the stored setting. A tap is a down inside the button's
 * bounds followed by an up still inside them, tracked with a two-value touch state. On each tap
 * the new value is saved to the settings store and the sound manager is then called, so the stored
 * setting and the image change together.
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
import app.game.core.SoundManager;

public class BgmToggle extends OverlayView {
    
    private final int idleState = 0;
    private final int pressedState = 1;
    
    private final MenuItem toggleButton;
    private boolean enabled;
    private int touchState = idleState;
    
    public BgmToggle() {
        //setup
        AssetResolver assetResolver = AssetResolver.getInstance();
        // Built with the off image as normal and the on image as selected, so selected() here
        // means music enabled.
        toggleButton = MenuItemSprite.item(assetResolver.get("button_speaker_bgm_off.png"),
                assetResolver.get("button_speaker_bgm_on.png"));
        toggleButton.setAnchorPoint(0, 0);
        toggleButton.setPosition(0, 0);
        enabled = SettingsStore.getInstance().isBGMEnabled();
        if (enabled) {
            toggleButton.selected();
        } else {
            toggleButton.unselected();
        }
        // The view takes the button's own size so that its bounding box, used for hit testing,
        // matches the button drawn at its origin.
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
                    if (touchState == idleState) {
                        touchState = pressedState;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Only an up that follows a down in this button counts; an up with no earlier
                    // press is ignored but still consumed by the true return below.
                    if (touchState == pressedState) {
                        touchState = idleState;
                        if (enabled) {
                            enabled = false;
                            toggleButton.unselected();
                        } else {
                            enabled = true;
                            toggleButton.selected();
                        }
                        SettingsStore.getInstance().enableBGM(enabled);
                        SoundManager.getInstance().playPauseBgm(false);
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
