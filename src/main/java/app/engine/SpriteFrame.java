/*
 * Wraps one texture; frame(path) gets it through the texture cache, so frames of the same file
 * share one texture.
 */
package app.engine;

import app.engine.cache.TextureCache;

// One image a sprite can show.
public class SpriteFrame
{
    private final Texture texture;

    public SpriteFrame(Texture texture)
    {
        this.texture = texture;
    }

    public static SpriteFrame frame(String path)
    {
        return new SpriteFrame(TextureCache.sharedCache().addImage(path));
    }

    public Texture getTexture()
    {
        return texture;
    }
}
