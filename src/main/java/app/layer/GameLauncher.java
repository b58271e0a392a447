/*
 * Defers texture loading to the main looper. run only posts and returns at once, so the loading
 * and the single listener callback happen later on the main thread. The callback follows the last
 * image added.
 */
package app.layer;

import android.os.Handler;
import android.os.Looper;

// Preloads the start-up images on the main looper, then tells the listener once.
public class GameLauncher {
    private final String assetPath;
    private final String[] names;
    private final LayerLoader.LayerListener listener;

    public GameLauncher(String assetPath, String[] names, LayerLoader.LayerListener listener) {
        this.assetPath = assetPath;
        this.names = names;
        this.listener = listener;
    }

    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            LayerLoader.load(assetPath, names);
            listener.onLayerLoadingCompleted();
        });
    }
}
