/*
 * Base layer, sized to the window when it is built, that ties nodes to TouchDispatcher.
 * Registration follows both the touch flag and the running state, so a layer receives touches only
 * between onEnter and onExit, and only while enabled. Subclasses override the four ccTouches
 * methods and return true to stop an event from reaching layers that registered earlier.
 */
package layers;

import android.view.MotionEvent;

import app.engine.GameDirector;
import app.engine.OverlayView;
import app.engine.geom.Size;
import input.TouchDispatcher;

// A screen-sized node that, when touch-enabled and running, receives touches from the TouchDispatcher.
public class Layer extends OverlayView
{
    private boolean touchEnabled;

    public static Layer node()
    {
        return new Layer();
    }

    public Layer()
    {
        // winSize is read once, so a layer keeps the size the window had at construction.
        Size s = GameDirector.sharedDirector().winSize();
        super.setRelativeAnchorPoint(false);
        super.setAnchorPoint(0.5f, 0.5f);
        super.setContentSize(s.width, s.height);
    }

    public void setIsTouchEnabled(boolean enabled)
    {
        if (touchEnabled != enabled)
        {
            touchEnabled = enabled;
            // While not running, only the flag changes; onEnter registers the layer later.
            if (isRunning())
            {
                if (enabled)
                    TouchDispatcher.sharedDispatcher().addDelegate(this);
                else
                    TouchDispatcher.sharedDispatcher().removeDelegate(this);
            }
        }
    }

    // The game reads no sensors; callers only switch it off.
    public void setIsAccelerometerEnabled(boolean enabled)
    {
    }

    @Override
    public void onEnter()
    {
        // Registers before the parent's onEnter, so the layer is in the dispatcher by the time its
        // children enter.
        if (touchEnabled)
            TouchDispatcher.sharedDispatcher().addDelegate(this);
        super.onEnter();
    }

    @Override
    public void onExit()
    {
        // Removal runs whatever the flag is; removing a layer that is absent leaves the list
        // unchanged.
        TouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    /**
     * Each default returns false, so an event passes on to older layers unless a subclass claims
     * it.
     */
    public boolean ccTouchesBegan(MotionEvent event)
    {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event)
    {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event)
    {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event)
    {
        return false;
    }
}
