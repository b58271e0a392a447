/*
 * Lays out text as fixed-width cells cut from one horizontal atlas image, and each character picks
 * its column by its distance from startChar. The content size is always one cell per character,
 * including characters outside the atlas, which leave their cell empty.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL10;

// A text drawn from a character atlas: itemCount equal glyphs side by side, the first being startChar.
public class Label extends OverlayView
{
    private final Texture texture;
    private final char startChar;
    private final int itemCount;
    private final float glyphWidth, glyphHeight;
    private String string = "";

    // scaled: glyph sizes follow the texture's density scaling, else the image's pixels.
    public Label(String text, Texture texture, char startChar, int itemCount, boolean scaled)
    {
        this.texture = texture;
        this.startChar = startChar;
        this.itemCount = itemCount;
        // The ternary is float-typed, so the division keeps fractions: a 100-wide atlas of 10
        // items gives cells 10 wide.
        glyphWidth = (scaled ? texture.getWidth() : texture.getPixelsWide()) / itemCount;
        glyphHeight = scaled ? texture.getHeight() : texture.getPixelsHigh();
        setString(text);
    }

    public void setString(String s)
    {
        string = s;
        setContentSize(glyphWidth * s.length(), glyphHeight);
    }

    public String getString()
    {
        return string;
    }

    @Override
    public void draw(GL10 gl)
    {
        applyColor(gl);
        for (int i = 0; i < string.length(); i++)
        {
            // Example: with startChar '0', the character '4' has index 4 and uses columns 0.4 to
            // 0.5 of a 10-item atlas.
            int index = string.charAt(i) - startChar;
            if (index >= 0 && index < itemCount)
                Primitives.drawTexture(gl, texture, i * glyphWidth, 0, (i + 1) * glyphWidth, glyphHeight,
                        index / (float) itemCount, (index + 1) / (float) itemCount);
        }
    }
}
