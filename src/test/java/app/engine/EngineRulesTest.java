/*
 * Checks engine rules on a bare GameDirector. Each test destroys the singleton, gives it a fresh
 * Robolectric activity and a 320x470 surface with a GL10 from NullGL, and destroys it again
 * afterwards. frame() idles the main looper for the given milliseconds and then draws one frame;
 * touch() queues a motion event with the dispatcher before a 16 ms frame. Target records the calls
 * that actions and the button make by method name.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import action.instant.CallFunc;
import action.instant.CallFuncWithData;
import action.interval.DelayTime;
import action.interval.MoveTo;
import action.interval.Sequence;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import buttons.ButtonItem;
import host.NullGL;
import input.TouchDispatcher;
import menus.Menu;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EngineRulesTest {
    /**
     * Methods are given to actions and the button as strings, so these names and parameter lists
     * must match: withData gets the sender and the data, onTap only the sender.
     */
    public static class Target {
        public final List<Object> calls = new ArrayList<>();

        public void noArg() {
            calls.add("noArg");
        }

        public void withData(Object sender, Object data) {
            calls.add(sender);
            calls.add(data);
        }

        public void onTap(Object sender) {
            calls.add(sender);
        }
    }

    private final GL10 gl = NullGL.create();
    private final Target target = new Target();
    private GameDirector director;

    @Before
    public void setUp() {
        GameDirector.destroyInstance();
        GameDirector.activity = Robolectric.buildActivity(Activity.class).setup().get();
        director = GameDirector.sharedDirector();
        director.onSurfaceChanged(gl, 320, 470);
    }

    @After
    public void tearDown() {
        GameDirector.destroyInstance();
    }

    private void frame(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        director.onDrawFrame(gl);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        TouchDispatcher.sharedDispatcher().queueMotionEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        frame(16);
    }

    @Test
    public void sequenceWaitsAndThenCallsByName() {
        OverlayView root = OverlayView.node();
        director.runWithScene(root);
        root.runAction(Sequence.actions(DelayTime.action(0.5f), MoveTo.action(1, Point.make(10, 0)),
                CallFuncWithData.action(target, "withData", 7), CallFunc.action(target, "noArg")));
        // Timeline: at 0.4 s the delay still runs. At 1.0 s the move is halfway (x = 5) and no
        // calls have run. At 1.6 s x = 10 and both calls have run once, and a further frame adds
        // none.
        frame(0);
        frame(400);
        frame(600);
        assertEquals(5, root.getPositionRef().x, 0.01f);
        assertEquals(0, target.calls.size());
        frame(600);
        assertEquals(10, root.getPositionRef().x, 0.01f);
        assertEquals(List.of(root, 7, "noArg"), target.calls);
        frame(600);
        assertEquals(3, target.calls.size());
    }

    @Test
    public void menuItemActivatesOnlyOnTouchUpInsideWhenEnabled() {
        ButtonItem item = ButtonItem.item("button_back", target, "onTap");
        director.runWithScene(Menu.menu(item));
        // 160,235 is the middle of the 320x470 screen, where the lone item is hit. Moving off to
        // 5,5 before lifting does not activate it, nor does a tap while it is disabled. Only an
        // enabled down and up inside calls onTap, once, with the item as sender.
        touch(MotionEvent.ACTION_DOWN, 160, 235);
        touch(MotionEvent.ACTION_MOVE, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(0, target.calls.size());
        item.setIsEnabled(false);
        touch(MotionEvent.ACTION_DOWN, 160, 235);
        touch(MotionEvent.ACTION_UP, 160, 235);
        assertEquals(0, target.calls.size());
        item.setIsEnabled(true);
        touch(MotionEvent.ACTION_DOWN, 160, 235);
        touch(MotionEvent.ACTION_UP, 160, 235);
        assertEquals(1, target.calls.size());
        assertSame(item, target.calls.get(0));
    }

    @Test
    public void convertToGLFlipsY() {
        Point p = new Point();
        // convertToGL flips y against the 470 height: y 20 becomes 470 - 20 = 450.
        assertSame(p, director.convertToGL(10, 20, p));
        assertEquals(10, p.x, 0);
        assertEquals(450, p.y, 0);
    }

    @Test
    public void boundingBoxFollowsAnchorAndScale() {
        OverlayView n = OverlayView.node();
        n.setContentSize(40, 20);
        n.setAnchorPoint(0.5f, 0.5f);
        n.setPosition(100, 50);
        n.setScale(2);
        // 40x20 at scale 2 is 80x40; with the anchor centred the origin is 100 - 40 = 60 and 50 -
        // 20 = 30. Without the relative anchor point the unscaled anchor offset is added back: 100
        // + 20 - 40 = 80 and 50 + 10 - 20 = 40.
        assertBox(n.getBoundingBox(), 60, 30, 80, 40);
        n.setRelativeAnchorPoint(false);
        assertBox(n.getBoundingBox(), 80, 40, 80, 40);
    }

    private static void assertBox(Rect r, float x, float y, float w, float h) {
        assertEquals(x, r.origin.x, 0.01f);
        assertEquals(y, r.origin.y, 0.01f);
        assertEquals(w, r.size.width, 0.01f);
        assertEquals(h, r.size.height, 0.01f);
    }
}
