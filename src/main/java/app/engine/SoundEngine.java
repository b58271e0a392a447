/*
 * Plays short effects through one shared SoundPool of up to eight simultaneous streams, and
 * remembers the pool's sound ID for each raw resource so that each resource is loaded only once.
 */
package app.engine;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

// Short sound effects from raw resources, played through a SoundPool.
public class SoundEngine
{
    private static SoundEngine instance;
    private final SoundPool pool = new SoundPool.Builder().setMaxStreams(8).build();
    private final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

    public static synchronized SoundEngine sharedEngine()
    {
        if (instance == null)
            instance = new SoundEngine();
        return instance;
    }

    public static synchronized void purgeSharedEngine()
    {
        instance = null;
    }

    public synchronized void preloadEffect(Context context, int resId)
    {
        if (!sounds.containsKey(resId))
            sounds.put(resId, pool.load(context, resId, 1));
    }

    public synchronized void playEffect(Context context, int resId)
    {
        preloadEffect(context, resId);
        // Full volume on both channels, priority 0, no loop, normal rate.
        pool.play(sounds.get(resId), 1, 1, 0, 0, 1);
    }

    // Unloads every effect and releases the pool.
    public synchronized void releaseAllEffects()
    {
        for (int id : sounds.values())
            pool.unload(id);
        sounds.clear();
        // The released pool stays with the shared instance; purgeSharedEngine drops it, so the
        // next sharedEngine builds a new one.
        pool.release();
    }
}
