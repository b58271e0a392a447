/*
 * Draws a string once into a white bitmap with Android's Paint and Canvas, then shows it as a
 * sprite. The font is looked up in assets by its name, with or without .ttf, and falls back to the
 * default typeface.
 */
package app.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

// A sprite showing a text drawn in white from a font (assets/fonts/NAME[.ttf], else the default), tinted by setColor.
public class TextLabel extends Sprite
{
    private final String text;

    protected TextLabel(String text, String fontName, float size)
    {
        super(render(text, fontName, size));
        this.text = text;
    }

    public String getString()
    {
        return text;
    }

    public static TextLabel makeLabel(String text, String fontName, float size)
    {
        return new TextLabel(text, fontName, size);
    }

    private static Texture render(String text, String fontName, float size)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(size);
        paint.setTypeface(typeface(fontName));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // Height runs from the negative ascent to the descent: ascent -18.5 and descent 4.9 give
        // 24 rows, with the baseline at y 18.5. The floor of 1 keeps an empty string from asking
        // for a zero-size bitmap.
        int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawText(text, 0, -fm.ascent, paint);
        // The size is in bitmap pixels, without the scaling TextureCache applies.
        return new Texture(b, w, h);
    }

    private static Typeface typeface(String name)
    {
        for (String file : new String[] { "fonts/" + name, "fonts/" + name + ".ttf" })
        {
            try
            {
                AssetManager assets = GameDirector.sharedDirector().getActivity().getAssets();
                // Opening the file first tests that it exists; any failure, including having no
                // activity yet, moves on to the next name.
                assets.open(file).close();
                return Typeface.createFromAsset(assets, file);
            }
            catch (Exception e)
            {
                // not there: try the next name, then the default font
            }
        }
        return Typeface.DEFAULT;
    }
}
