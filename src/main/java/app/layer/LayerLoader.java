/*
 * Static helper that adds each named image under one asset folder to the shared texture cache. It
 * also declares the listener interface that GameLauncher calls when loading ends.
 */
package app.layer;

import app.engine.cache.TextureCache;

// Loads images into the engine's texture cache (assetPath/name for each name) and names the completion callback.
public class LayerLoader {
    public interface LayerListener {
        void onLayerLoadingCompleted();
    }

    public static void load(String assetPath, String[] names) {
        for (String name : names) {
            TextureCache.sharedCache().addImage(assetPath + "/" + name);
        }
    }
}
