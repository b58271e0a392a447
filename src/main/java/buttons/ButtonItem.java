/*
 * Factories for menu buttons built by name from the images folder. They make a label item that
 * reuses one sprite for every state, a button with a pressed image and an optional dimmed disabled
 * image, and empty spacers sized from the back-button image.
 */
package buttons;

import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.geom.Size;
import app.engine.menu.MenuItemSprite;

// Game button: images/NAME.png, images/NAME_on.png while pressed; also labels and empty spacers.
public class ButtonItem extends MenuItemSprite {
    // Spacers take their size from this button.
    private static final String SPACER_SIZE_IMAGE = "images/button_back.png";

    // Label item: one image for every state, no callback.
    public static ButtonItem item(String name) {
        Sprite image = Sprite.sprite("images/" + name + ".png");
        // The same sprite is both normal and selected, so pressing changes nothing visible; with
        // no target, activate does nothing.
        return new ButtonItem(image, image, null, null, null);
    }

    public static ButtonItem item(String name, Object target, String selector) {
        // With no dimmed image, a disabled button shows its normal image unchanged.
        return item(name, false, true, target, selector);
    }

    // dimDisabled: while disabled, the normal image is shown at half opacity; enabled: the initial state.
    public static ButtonItem item(String name, boolean dimDisabled, boolean enabled, Object target,
            String selector) {
        String normal = "images/" + name + ".png";
        Sprite disabled = null;
        if (dimDisabled) {
            // A separate sprite from the normal one, so its opacity leaves the normal image
            // untouched; 128 is about half of 255.
            disabled = Sprite.sprite(normal);
            disabled.setOpacity(128);
        }
        ButtonItem item = new ButtonItem(Sprite.sprite(normal), Sprite.sprite("images/" + name + "_on.png"),
                disabled, target, selector);
        item.setIsEnabled(enabled);
        return item;
    }

    // Empty spacer, one button high.
    public static ButtonItem item() {
        return spacer(1);
    }

    // Empty spacer, a quarter of a button high.
    public static ButtonItem itemQuadHeight() {
        return spacer(0.25f);
    }

    private static ButtonItem spacer(float part) {
        Size size = Sprite.sprite(SPACER_SIZE_IMAGE).getContentSizeRef();
        OverlayView space = OverlayView.node();
        // The height is scaled by part: a 60-high back image gives 60 for item() and 15 for
        // itemQuadHeight.
        space.setContentSize(size.width, size.height * part);
        return new ButtonItem(space, space, null, null, null);
    }

    protected ButtonItem(OverlayView normal, OverlayView selected, OverlayView disabled, Object target,
            String selector) {
        super(normal, selected, disabled, target, selector);
    }
}
