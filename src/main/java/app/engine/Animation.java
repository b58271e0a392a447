/*
 * Holds a name and an ordered list of sprite frames; frames() hands out the live list, so changes
 * made by callers alter the animation.
 */
package app.engine;

import java.util.ArrayList;

// A named list of sprite frames.
public class Animation
{
    private final String name;
    protected final ArrayList<SpriteFrame> frames = new ArrayList<SpriteFrame>();

    public Animation(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<SpriteFrame> frames()
    {
        return frames;
    }
}
