/*
 * Lazy singleton around a main-looper Handler. run sets running and posts the task, and the task
 * clears the flag when it finishes, even if it throws.
 */
package app.manager;

import android.os.Handler;
import android.os.Looper;

// Runs UI work for the game on the main looper; isRunning while a task is queued.
public class GameEngine {
    private static GameEngine instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    public static synchronized GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    public static synchronized void purgeInstance() {
        if (instance != null) {
            // Drops queued tasks so none runs after the purge; the next getInstance builds a fresh
            // engine.
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void run(Runnable task) {
        running = true;
        handler.post(() -> {
            try {
                task.run();
            } finally {
                running = false;
            }
        });
    }
}
