/*
 * Builds one option row from images. setLabel and addValue must come before init, which lays out
 * the row, adds the sprites as children and shows the first value. Every value image sits stacked
 * at the same spot, and only the one at the current index is visible. getValue, setValue and a tap
 * all move through that index, which wraps around. The row needs a label and at least one value:
 * init reads the label, and getValue and the modulo step need a non-empty list.
 */
package ui;

import java.util.ArrayList;

import android.view.MotionEvent;

import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.geom.Point;
import app.engine.geom.Rect;

// Option row: a label image with the current value's image to its right; a tap steps to the next value.
public class OptionItem extends OverlayView {
    private Sprite label;
    private final ArrayList<Sprite> images = new ArrayList<>();
    private final ArrayList<Integer> values = new ArrayList<>();
    private int index;

    // Image names are under images/, e.g. "option_bgm.png".
    public void setLabel(String image) {
        label = Sprite.sprite("images/" + image);
    }

    public void addValue(String image, int value) {
        images.add(Sprite.sprite("images/" + image));
        values.add(value);
    }

    // Lays out the label and the value images, and shows the first value.
    public void init() {
        // The value column is as wide as the widest value image, and the row is as tall as the
        // tallest image. Example: a label of 100x30 and values of 40x20 and 60x36 give a width of
        // 60 and a height of 36.
        float valueWidth = 0;
        float height = label.getContentSizeRef().height;
        for (Sprite s : images) {
            valueWidth = Math.max(valueWidth, s.getContentSizeRef().width);
            height = Math.max(height, s.getContentSizeRef().height);
        }
        float labelWidth = label.getContentSizeRef().width;
        label.setAnchorPoint(0, 0.5f);
        // The label is anchored left-middle, so its left edge sits at x 0, vertically centred in
        // the row.
        label.setPosition(0, height / 2);
        addChild(label);
        for (Sprite s : images) {
            s.setAnchorPoint(0.5f, 0.5f);
            // Every value is centred in the column just right of the label: x 130, y 18 in the
            // example. Content size becomes 160x36.
            s.setPosition(labelWidth + valueWidth / 2, height / 2);
            addChild(s);
        }
        setContentSize(labelWidth + valueWidth, height);
        show(0);
    }

    private void show(int i) {
        index = i;
        for (int k = 0; k < images.size(); k++) {
            images.get(k).setVisible(k == i);
        }
    }

    public int getValue() {
        return values.get(index);
    }

    // Unknown values are ignored.
    public void setValue(int value) {
        // indexOf compares the boxed Integers with equals and takes the first match, so a
        // duplicate value always selects its first image.
        int i = values.indexOf(value);
        if (i >= 0) {
            show(i);
        }
    }

    // The point is in the parent's space. A release on the row steps to the next value.
    @Override
    public boolean onProcessingTouchEvent(int action, Point p) {
        // The bounding box is in the parent's space, the same space as p, so touches outside the
        // row are left to others.
        if (!Rect.containsPoint(getBoundingBox(), p)) {
            return false;
        }
        // Downs and moves inside the row are claimed but change nothing; only the release steps.
        // With three values at index 2, it wraps to 0.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            show((index + 1) % values.size());
        }
        return true;
    }
}
