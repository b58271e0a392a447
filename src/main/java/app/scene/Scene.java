/*
 * Base for game screens: a touch-enabled layer that turns each touch callback into a GL-space
 * point and passes it, with the masked action, to onProcessingTouchEvent. SceneContainer adds the
 * scene and calls runShowAction, which ends by calling onSceneShowActionCompleted by name. onPause
 * and onResume freeze and restart its actions.
 */
package app.scene;

import action.instant.CallFunc;
import action.interval.MoveTo;
import action.interval.Sequence;
import android.view.MotionEvent;
import app.engine.GameDirector;
import app.engine.OverlayView;
import app.engine.geom.Point;
import app.screen.ScreenScale;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import layers.Layer;

// Scene base: a touch layer handing GL-space touches to onProcessingTouchEvent, with show, pause, back and save hooks.
public class Scene extends Layer {
    // Show action kind: 1 appears in place (the menu slides its own panels), 2 slides in from the right.
    protected final int showKind;
    protected boolean suspended = false;

    public Scene(int showKind) {
        this.showKind = showKind;
        setIsTouchEnabled(true);
    }

    // Called by the container once the scene is added; onSceneShowActionCompleted runs when the show ends.
    void runShowAction() {
        if (showKind == 2) {
            setPosition(ScreenScale.getDeviceWidth(), 0);
            // Starts one screen width to the right and moves to (0, 0) over 0.3 s; the callback
            // runs only after the move ends.
            runAction(Sequence.actions(MoveTo.action(0.3f, Point.make(0, 0)),
                    CallFunc.action(this, "onSceneShowActionCompleted")));
        } else {
            setPosition(0, 0);
            runAction(CallFunc.action(this, "onSceneShowActionCompleted"));
        }
    }

    /**
     * The show actions call this by name, so renaming it breaks them.
     */
    public void onSceneShowActionCompleted() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onPause() {
        suspended = true;
        pauseActions(true);
    }

    public void onResume() {
        suspended = false;
        resumeActions(true);
    }

    public void serialize(ObjectOutputStream oos) {
    }

    public void deserialize(ObjectInputStream ois) {
    }

    // Invoked by name from CallFuncWithData actions; data is the node to remove.
    public void removeNodeCleanUpByObject(Object sender, Object data) {
        removeChild((OverlayView) data, true);
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        return touch(event);
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return touch(event);
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        return touch(event);
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return touch(event);
    }

    private boolean touch(MotionEvent event) {
        // Uses the pointer that caused the event, so a second finger going down reads its own
        // coordinates; for moves the index is 0.
        int i = event.getActionIndex();
        Point p = GameDirector.sharedDirector().convertToGL(event.getX(i), event.getY(i), new Point());
        // The masked action drops the pointer-index bits, so subclasses compare against plain
        // constants such as ACTION_POINTER_DOWN.
        return onProcessingTouchEvent(event.getActionMasked(), p);
    }
}
