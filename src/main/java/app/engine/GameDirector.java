/*
 * Acts as the GL renderer and the one shared director, holding the running root node, the surface
 * size and the frame clock. Each onDrawFrame measures the time step, dispatches touches queued by
 * the UI thread, advances all actions unless paused, then draws the scene with a pixel-sized
 * orthographic projection. The activity is a public static field read by winSize and asset
 * loading; destroyInstance clears it together with the shared action manager and texture cache.
 * onPause and onResume pass through to the view given to attachInView.
 */
package app.engine;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.engine.cache.TextureCache;
import app.engine.geom.Point;
import app.engine.geom.Size;
import input.TouchDispatcher;
import state.Logger;

// Drives the game from the GL renderer: each frame the time step, queued touches, actions, then the root node drawn.
public class GameDirector implements GLSurfaceView.Renderer
{
    public static Activity activity;
    private static GameDirector instance;

    private GLSurfaceView view;
    private OverlayView runningScene;
    private final Size surfaceSize = new Size();
    private boolean landscape, displayFPS, paused;
    private long lastTime = -1, fpsTime = SystemClock.uptimeMillis();
    private int frames;

    public static synchronized GameDirector sharedDirector()
    {
        if (instance == null)
            instance = new GameDirector();
        return instance;
    }

    // Ends the running scene and drops the director, its activity, actions and textures.
    public static synchronized void destroyInstance()
    {
        // The scene exits while the action manager still exists, so its actions are paused before
        // the manager itself is dropped.
        if (instance != null && instance.runningScene != null && instance.runningScene.isRunning())
            instance.runningScene.onExit();
        instance = null;
        activity = null;
        ActionManager.purgeSharedManager();
        TextureCache.purgeSharedCache();
    }

    public Activity getActivity()
    {
        return activity;
    }

    // The GL surface size; before the surface exists, the display's size in the set orientation.
    public Size winSize()
    {
        if (surfaceSize.width > 0)
            return new Size(surfaceSize.width, surfaceSize.height);
        if (activity == null)
            return new Size();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        float a = m.widthPixels, b = m.heightPixels;
        // Example: a 1080x1920 display with landscape set gives a >= b false, which differs from
        // landscape, so the sides swap to 1920x1080.
        return (landscape == (a >= b)) ? new Size(a, b) : new Size(b, a);
    }

    // Screen coordinates (y down) to GL coordinates (y up).
    public Point convertToGL(float x, float y, Point out)
    {
        if (out == null)
            out = new Point();
        out.x = x;
        // Example: with a window 800 high, screen y 100 becomes GL y 700.
        out.y = winSize().height - y;
        return out;
    }

    public void onResume()
    {
        paused = false;
        // Resetting the clock makes the first frame after a resume step by zero rather than by the
        // whole time spent paused.
        lastTime = -1;
        if (view != null)
            view.onResume();
    }

    public void onPause()
    {
        paused = true;
        if (view != null)
            view.onPause();
    }

    public void setLandscape(boolean landscape)
    {
        this.landscape = landscape;
    }

    public void setDisplayFPS(boolean display)
    {
        displayFPS = display;
    }

    // Frames come at the display's pace (continuous rendering); no further limit is applied.
    public void setAnimationInterval(double seconds)
    {
    }

    public void attachInView(GLSurfaceView v)
    {
        view = v;
        v.setRenderer(this);
    }

    public void runWithScene(OverlayView root)
    {
        if (runningScene != null && runningScene.isRunning())
            runningScene.onExit();
        runningScene = root;
        // The new root is entered only after the old one has exited, and entering resumes actions
        // queued on it.
        root.onEnter();
    }

    public OverlayView getRunningScene()
    {
        return runningScene;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // A new context has none of the old GL textures, so every texture is marked to upload
        // again.
        Texture.contextLost();
        gl.glClearColor(0, 0, 0, 1);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        surfaceSize.width = width;
        surfaceSize.height = height;
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        long now = SystemClock.uptimeMillis();
        // Milliseconds become seconds; the first frame uses 0, and a clock that goes backwards is
        // clamped to 0.
        float dt = (lastTime < 0) ? 0 : Math.max(0, (now - lastTime) / 1000f);
        lastTime = now;
        TouchDispatcher.sharedDispatcher().dispatchQueued();
        if (!paused)
            ActionManager.sharedManager().update(dt);
        draw(gl);
        if (displayFPS && ++frames % 60 == 0)
        {
            // Sixty frames over the elapsed milliseconds: 60 frames in 1000 ms logs 60. The floor
            // of 1 ms prevents division by zero.
            Logger.CCLOG("GameDirector", "fps " + 60000f / Math.max(1, now - fpsTime));
            fpsTime = now;
        }
        // wakes the UI thread, which waits briefly after queueing a touch
        synchronized (this)
        {
            notifyAll();
        }
    }

    private void draw(GL10 gl)
    {
        Size s = winSize();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // One unit is one pixel, with the origin at the bottom left, matching convertToGL.
        gl.glOrthof(0, s.width, 0, s.height, -1024, 1024);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnable(GL10.GL_BLEND);
        // The source colour is added without being multiplied by alpha, which suits the
        // premultiplied colour set by OverlayView.applyColor.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (runningScene != null)
            runningScene.visit(gl);
    }
}
