/*
 * Root layer that run hands to the director. It holds at most one Scene, swaps it on runScene, and
 * forwards pause, resume and back presses to it.
 */
package app.scene;

import app.engine.GameDirector;
import layers.Layer;

// The director's root: keeps the title background and runs one scene at a time above it.
public class SceneContainer extends Layer {
    private Scene current;

    public void run() {
        GameDirector.sharedDirector().runWithScene(this);
    }

    // Replaces the running scene (z 1, above the background) and plays its show action.
    public void runScene(Scene scene) {
        if (current != null) {
            // The old scene is removed before the new one is added, so two scenes never share z 1;
            // passing null just clears the screen.
            removeChild(current, true);
        }
        current = scene;
        if (scene != null) {
            addChild(scene, 1);
            scene.runShowAction();
        }
    }

    public void onPause() {
        if (current != null) {
            current.onPause();
        }
    }

    public void onResume() {
        if (current != null) {
            current.onResume();
        }
    }

    // True when the running scene consumed the back press.
    public boolean onBackPressed() {
        return current != null && current.onBackPressed();
    }
}
