/*
 * Builds the title backdrop once, from the device size. The middle image is scaled separately in x
 * and y to fill the screen, while the edge images keep their aspect ratio.
 */
package app.title;

import app.engine.Sprite;
import app.screen.ScreenScale;
import layers.Layer;

// Title background: bg_middle stretched over the screen, bg_top and bg_bottom along its edges.
public class TitleScene extends Layer {
    public TitleScene() {
        float width = ScreenScale.getDeviceWidth();
        float height = ScreenScale.getDeviceHeight();
        Sprite middle = Sprite.sprite("images/bg_middle.png");
        middle.setAnchorPoint(0, 0);
        middle.setPosition(0, 0);
        middle.setScaleX(width / middle.getContentSizeRef().width);
        middle.setScaleY(height / middle.getContentSizeRef().height);
        addChild(middle);
        // Anchor y 1 at y = height pins the top image's upper edge to the screen top; the bottom
        // image uses anchor 0 at y 0.
        addChild(edge("images/bg_top.png", 1, height, width));
        addChild(edge("images/bg_bottom.png", 0, 0, width));
    }

    private static Sprite edge(String path, float anchorY, float y, float width) {
        Sprite sprite = Sprite.sprite(path);
        sprite.setAnchorPoint(0, anchorY);
        sprite.setPosition(0, y);
        // Uniform scale to the screen width: a 320-wide image on a 1080 screen scales by 3.375,
        // height included.
        sprite.setScale(width / sprite.getContentSizeRef().width);
        return sprite;
    }
}
