/*
 * Shows one texture stretched over its content size, which always follows the current frame's
 * texture size. The anchor is set to the centre at construction, so the position names the
 * sprite's centre.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL10;

import app.engine.cache.TextureCache;
import app.engine.geom.Point;
import app.engine.geom.Rect;

// A node showing an image (its displayed frame) over its content size, centred on its position.
public class Sprite extends OverlayView
{
    private SpriteFrame frame;

    public static Sprite sprite(String path)
    {
        return new Sprite(path);
    }

    public Sprite(String path)
    {
        this(TextureCache.sharedCache().addImage(path));
    }

    protected Sprite(Texture texture)
    {
        // The super calls set the base fields directly, bypassing any override in subclasses.
        super.setAnchorPoint(0.5f, 0.5f);
        frame = new SpriteFrame(texture);
        super.setContentSize(texture.getWidth(), texture.getHeight());
    }

    public void setDisplayFrame(SpriteFrame f)
    {
        frame = f;
        setContentSize(f.getTexture().getWidth(), f.getTexture().getHeight());
    }

    public String getTextureName()
    {
        return frame.getTexture().path;
    }

    public SpriteFrame displayedFrame()
    {
        return frame;
    }

    // Centre of the sprite in its parent's space.
    public Point getCenterPosition()
    {
        Rect r = getBoundingBox();
        // With the centre anchor and a relative anchor point this equals the position; other
        // anchors shift it.
        return Point.ccp(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
    }

    public void initAnchorPoint()
    {
        setAnchorPoint(0.5f, 0.5f);
    }

    @Override
    public void draw(GL10 gl)
    {
        applyColor(gl);
        // The whole image, columns 0 to 1.
        Primitives.drawTexture(gl, frame.getTexture(), 0, 0,
                getContentSizeRef().width, getContentSizeRef().height, 0, 1);
    }
}
