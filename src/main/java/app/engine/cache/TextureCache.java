/*
 * Loads asset images into Textures, decoding each path only once and handing the same Texture to
 * every later caller. The logical size is TextureScale.scale applied to the pixel size, while the
 * GL upload waits for the first bind. Loading needs the director's activity for its assets.
 */
package app.engine.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

import app.engine.GameDirector;
import app.engine.Texture;
import game.TextureScale;

// Textures of asset images (e.g. "images/block_1.png"), each decoded once and shared.
public class TextureCache
{
    private static TextureCache instance;
    private final HashMap<String, Texture> textures = new HashMap<String, Texture>();

    public static synchronized TextureCache sharedCache()
    {
        if (instance == null)
            instance = new TextureCache();
        return instance;
    }

    public static synchronized void purgeSharedCache()
    {
        instance = null;
    }

    public synchronized Texture addImage(String path)
    {
        Texture t = textures.get(path);
        if (t == null)
        {
            Bitmap b;
            try
            {
                InputStream in = GameDirector.sharedDirector().getActivity().getAssets().open(path);
                b = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e)
            {
                // A missing asset or a missing activity fails here, with the cause attached.
                throw new RuntimeException("cannot load image asset " + path, e);
            }
            if (b == null)
                throw new RuntimeException("cannot decode image asset " + path);
            t = new Texture(b, TextureScale.scale(b.getWidth()), TextureScale.scale(b.getHeight()));
            t.path = path;
            textures.put(path, t);
        }
        return t;
    }
}
