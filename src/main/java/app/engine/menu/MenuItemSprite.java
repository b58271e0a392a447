/*
 * Menu item that owns up to three image nodes and, on each draw, visits the one picked from the
 * enabled and selected flags. The factories either load images by path through Sprite.sprite or
 * take ready nodes. The item copies the normal image's content size, so that image is required.
 */
package app.engine.menu;

import javax.microedition.khronos.opengles.GL10;

import app.engine.OverlayView;
import app.engine.Sprite;

// Menu item drawn by image nodes (normal, selected, disabled): it draws the one matching its state.
public class MenuItemSprite extends MenuItem {
    private final OverlayView normalImage, selectedImage, disabledImage;

    public static MenuItemSprite item(String normal, String selected) {
        return item(normal, selected, null, null, null);
    }

    public static MenuItemSprite item(String normal, String selected, Object target, String selector) {
        return item(normal, selected, null, target, selector);
    }

    public static MenuItemSprite item(String normal, String selected, String disabled, Object target,
            String selector) {
        // A null disabled path leaves no disabled image, so a disabled item falls back to the
        // normal image.
        return new MenuItemSprite(Sprite.sprite(normal), Sprite.sprite(selected),
                disabled == null ? null : Sprite.sprite(disabled), target, selector);
    }

    public static MenuItemSprite item(OverlayView normal, OverlayView selected) {
        return new MenuItemSprite(normal, selected, null, null, null);
    }

    protected MenuItemSprite(OverlayView normal, OverlayView selected, OverlayView disabled, Object target,
            String selector) {
        super(target, selector);
        normalImage = normal;
        selectedImage = selected;
        disabledImage = disabled;
        // The images are not children (children, e.g. a held item, draw over them); each sits at the origin.
        for (OverlayView v : new OverlayView[] {normal, selected, disabled}) {
            if (v != null) {
                v.setAnchorPoint(0, 0);
                v.setPosition(0, 0);
            }
        }
        // The normal image must not be null here, because the item takes its size from it.
        setContentSize(normal.getContentSizeRef().width, normal.getContentSizeRef().height);
    }

    @Override
    public void draw(GL10 gl) {
        getShownImage().visit(gl);
    }

    public OverlayView getShownImage() {
        // Disabled wins over selected: a disabled, selected item shows disabledImage, or
        // normalImage if none was given. An enabled, selected item without a selected image also
        // shows normalImage.
        return !isEnabled() ? (disabledImage != null ? disabledImage : normalImage)
                : isSelected() && selectedImage != null ? selectedImage : normalImage;
    }
}
