/*
 * Text node built in two phases. Setters and addText collect the colours, size and text; then init
 * replaces all children with a new front label and, if a shadow colour is set, a shadow label
 * under it.
 */
package app.widget;

import app.engine.GameDirector;
import app.engine.OverlayView;
import app.engine.TextLabel;
import app.engine.geom.Color;
import app.screen.ScreenScale;

// Text from string resources, drawn with TextLabel over an optional drop shadow.
public class Label extends OverlayView {
    private static final String FONT = "DroidSans";
    private final StringBuilder text = new StringBuilder();
    private Color textColor = Color.normalColor;
    private Color shadowColor;
    private int textSize = 12;

    public void setTextColor(Color color) {
        textColor = color;
    }

    public void setTextShadowColor(Color color) {
        shadowColor = color;
    }

    // In dip.
    public void setTextSize(int size) {
        textSize = size;
    }

    public void addText(int resId) {
        // Appends rather than replaces, so repeated calls join strings; init must run afterwards
        // for the change to show.
        text.append(GameDirector.sharedDirector().getActivity().getString(resId));
    }

    // Builds the text images; the shadow sits one step right and down.
    public void init() {
        removeAllChildren(true);
        float size = ScreenScale.dipToPixel((float) textSize);
        // The offset is a twelfth of the pixel size, rounded, and at least 1: 36 px gives 3, and 6
        // px gives 1.
        float offset = shadowColor == null ? 0 : Math.max(1, Math.round(size / 12));
        TextLabel front = TextLabel.makeLabel(text.toString(), FONT, size);
        front.setColor(textColor);
        front.setAnchorPoint(0, 0);
        // The front is raised by the offset and the shadow moved right by it, so the shadow shows
        // to the lower right.
        front.setPosition(0, offset);
        if (shadowColor != null) {
            TextLabel shadow = TextLabel.makeLabel(text.toString(), FONT, size);
            shadow.setColor(shadowColor);
            shadow.setAnchorPoint(0, 0);
            shadow.setPosition(offset, 0);
            addChild(shadow);
        }
        // Added after the shadow, so it draws on top.
        addChild(front);
        setContentSize(front.getContentSizeRef().width + offset, front.getContentSizeRef().height + offset);
    }
}
