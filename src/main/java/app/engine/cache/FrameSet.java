/*
 * An animation whose frames are added one image file at a time, in call order, each loaded through
 * the shared texture cache.
 */
package app.engine.cache;

import app.engine.Animation;
import app.engine.SpriteFrame;

// An animation built from image files, one frame per file.
public class FrameSet extends Animation
{
    protected FrameSet(String name)
    {
        super(name);
    }

    public static FrameSet createInstance(String name)
    {
        return new FrameSet(name);
    }

    public void addFrame(String fileName)
    {
        frames.add(SpriteFrame.frame(fileName));
    }
}
