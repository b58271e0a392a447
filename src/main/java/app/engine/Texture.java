/*
 * Holds a decoded bitmap, its logical size and its GL texture name. bind uploads lazily: each
 * instance records the generation it was uploaded in, and contextLost bumps the shared generation
 * so every texture uploads again on its next bind in the new context. When needed, the image is
 * copied into the top left of a power-of-two bitmap, and getMaxS and getMaxT tell drawing code
 * what fraction of the texture holds the image.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

// A bitmap and its GL texture, uploaded on first use on the GL thread (padded to power-of-two sides).
public class Texture
{
    /**
     * Starts at 1 while uploaded starts at 0, so the first bind always uploads.
     */
    private static int generation = 1;

    private final Bitmap bitmap;
    private final float width, height;
    private final int potWidth, potHeight;
    private final int[] name = new int[1];
    private int uploaded;
    public String path; // the asset it was loaded from, if any

    public Texture(Bitmap bitmap, float width, float height)
    {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        potWidth = pot(bitmap.getWidth());
        potHeight = pot(bitmap.getHeight());
    }

    private static int pot(int n)
    {
        int p = 1;
        // Example: 100 gives 128, 128 stays 128, and 0 or 1 give 1.
        while (p < n)
            p <<= 1;
        return p;
    }

    // Called when a new GL context is created: every texture uploads again on its next use.
    public static synchronized void contextLost()
    {
        generation++;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public int getPixelsWide()
    {
        return bitmap.getWidth();
    }

    public int getPixelsHigh()
    {
        return bitmap.getHeight();
    }

    // Fractions of the GL texture covered by the image.
    public float getMaxS()
    {
        // Example: a 100-wide image in a 128-wide texture gives 0.78125.
        return bitmap.getWidth() / (float) potWidth;
    }

    public float getMaxT()
    {
        return bitmap.getHeight() / (float) potHeight;
    }

    public void bind(GL10 gl)
    {
        if (uploaded == generation)
        {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
            return;
        }
        gl.glGenTextures(1, name, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        Bitmap up = bitmap;
        if (potWidth != bitmap.getWidth() || potHeight != bitmap.getHeight())
        {
            up = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
            // The rest of the padded bitmap stays transparent, and the edges clamp instead of
            // wrapping.
            new Canvas(up).drawBitmap(bitmap, 0, 0, null);
        }
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, up, 0);
        // Only the temporary padded copy is recycled; the original bitmap is kept for later
        // uploads.
        if (up != bitmap)
            up.recycle();
        uploaded = generation;
    }
}
