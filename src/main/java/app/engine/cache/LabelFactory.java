/*
 * Builds an atlas Label, loading the atlas image through the shared texture cache so that repeated
 * labels share it.
 */
package app.engine.cache;

import app.engine.Label;

// Makes number labels from atlas images.
public class LabelFactory
{
    public static Label label(String text, String charMapFile, char startChar, int itemCount, boolean scaled)
    {
        return new Label(text, TextureCache.sharedCache().addImage(charMapFile), startChar, itemCount, scaled);
    }
}
