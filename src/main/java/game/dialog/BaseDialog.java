/*
 * Base for centered modal menus drawn over a tinted node. A subclass provides its items through
 * buildMenu, and init stacks them vertically, centers them on the device and builds a stretched
 * background and frame sized to the items. The decoration and menu go into an optional container
 * layer that subclasses can animate as one unit, or directly onto this node. Subclasses must set
 * their own fields before calling init, because buildMenu runs inside it.
 */
package game.dialog;

import java.util.List;

import app.screen.ScreenScale;

import layers.Layer;
import layers.Node;

import menus.Menu;

import app.engine.OverlayView;
import app.engine.Sprite;

import app.engine.geom.Color;

public abstract class BaseDialog extends Node {

    /**
     * The first menu item is treated as the header, placed partly above the background box.
     */
    final private int firstIndex = 0;
    final private int secondIndex = 1;

    /**
     * Spacing in dip, used both between menu items and around the background.
     */
    final private float padding = 4.0f;

    protected Menu menu;
    protected Layer container;

    /*==============================================================
     * Private
     *==============================================================*/

    private void addDialogBackground() {
        List<OverlayView> items = this.menu.getChildren();
        if (items == null) {
            return;
        }

        int count = items.size();
        if (count <= 0) {
            return;
        }

        // Example: with padding of 8 px and two non-header items 40 and 50 px tall at scale 1,
        // height is 8 + 48 + 58 = 114. A widest item of 200 px gives a width of 216.
        float padding = ScreenScale.dipToPixel(this.padding);

        float height = padding;
        float width = 0.0f;

        // Starts at the second item, so the header's height is left out of the box.
        for (int i = this.secondIndex; i < count; i++) {
            OverlayView child = items.get(i);

            // Height uses scaled item sizes, while width below compares unscaled widths.
            height += child.getContentSizeRef().height * child.getScaleY() + padding;

            if (width == 0.0f || width < child.getContentSizeRef().width) {
                width = child.getContentSizeRef().width;
            }
        }

        width = width + padding * 2.0f;

        OverlayView header = items.get(this.firstIndex);
        float x = this.menu.getPositionRef().x;
        // Moves the box down by half the header's height plus half a padding, so it frames the
        // items below the header.
        float y = this.menu.getPositionRef().y - header.getContentSizeRef().height / 2.0f - padding / 2.0f;

        Sprite bgSprite = Sprite.sprite("images/dialog_bg.png");
        bgSprite.setAnchorPoint(this.menu.getAnchorPointRef());
        bgSprite.setPosition(x, y);
        // Scale factors stretch the fixed image to the computed box size.
        bgSprite.setScaleX(width / bgSprite.getContentSizeRef().width);
        bgSprite.setScaleY(height / bgSprite.getContentSizeRef().height);

        // The frame extends one extra padding on each side beyond the background.
        width = width + padding + padding;
        height = height + padding + padding;

        Sprite bgFrameSprite = Sprite.sprite("images/dialog_bg_frame.png");
        bgFrameSprite.setAnchorPoint(this.menu.getAnchorPointRef());
        bgFrameSprite.setPosition(x, y);
        bgFrameSprite.setScaleX(width / bgSprite.getContentSizeRef().width);
        bgFrameSprite.setScaleY(height / bgSprite.getContentSizeRef().height);

        if (this.container != null) {
            // The frame is added before the background, both at z-order 0, while the menu goes in
            // at 1.
            this.container.addChild(bgFrameSprite, 0);
            this.container.addChild(bgSprite, 0);
        } else {
            super.addChild(bgFrameSprite, 0);
            super.addChild(bgSprite, 0);
        }
    }

    /*==============================================================
     * Init
     *==============================================================*/

    protected void init(boolean useContainer) {
        // The menu must exist before the background is computed, because the box is measured from
        // its children.
        this.menu = this.buildMenu();
        if (this.menu != null) {
            if (useContainer) {
                this.container = Layer.node();
                this.container.setAnchorPoint(0.0f, 0.0f);
                this.container.setPosition(0.0f, 0.0f);
            }

            // Aligning first sets each item's position, which the background sizing and offset
            // depend on.
            this.menu.alignItemsVertically(ScreenScale.dipToPixel(this.padding));
            this.menu.setPosition(ScreenScale.getDeviceHalfWidth(), ScreenScale.getDeviceHalfHeight());

            // Runs after the menu is centered, since the box is placed at the menu's position.
            this.addDialogBackground();

            if (this.container != null) {
                this.container.addChild(this.menu, 1);
                super.addChild(this.container);
            } else {
                super.addChild(this.menu, 1);
            }
        }
    }

    /*==============================================================
     * Public
     *==============================================================*/

    @Override
    public void setIsTouchEnabled(boolean value) {
        // Forwards only to the menu; the node itself is not touched.
        if (this.menu != null) {
            this.menu.setIsTouchEnabled(value);
        }
    }

    /*==============================================================
     * Protected
     *==============================================================*/

    protected abstract Menu buildMenu();

    /*==============================================================
     * Constructor
     *==============================================================*/

    public BaseDialog() {
        // Default overlay: black with alpha 90.
        this(new Color(0, 0, 0, 90));
    }

    public BaseDialog(Color color) {
        super(color);

        // init is not called here; each subclass calls it once its own fields are ready.
        this.menu = null;
        this.container = null;
    }
}
