/*
 * Passes touches from the UI thread to the frame loop. queueMotionEvent stores a copy of each
 * input event, and dispatchQueued later drains the queue and hands each event to the registered
 * layers, newest first, until one returns true. The queue has its own lock, separate from the
 * instance lock that guards the handler list, so queuing never waits on a dispatch in progress.
 * The single instance is made lazily under the class lock.
 */
package input;

import android.view.MotionEvent;

import java.util.ArrayList;

import layers.Layer;

// Touches queued on the UI thread, handed each frame to the touch-enabled layers (latest registered first).
public class TouchDispatcher
{
    private static TouchDispatcher instance;
    private final ArrayList<MotionEvent> queue = new ArrayList<MotionEvent>();
    private final ArrayList<Layer> handlers = new ArrayList<Layer>();

    public static synchronized TouchDispatcher sharedDispatcher()
    {
        if (instance == null)
            instance = new TouchDispatcher();
        return instance;
    }

    public void queueMotionEvent(MotionEvent event)
    {
        synchronized (queue)
        {
            // Android may recycle the event it passed in once the input callback returns, so a
            // copy is queued; dispatchQueued recycles that copy after use.
            queue.add(MotionEvent.obtain(event));
        }
    }

    public synchronized void addDelegate(Layer layer)
    {
        // Removing first keeps each layer in the list at most once, and moves a layer that is
        // added again to the end, where dispatch looks first.
        handlers.remove(layer);
        handlers.add(layer);
    }

    public synchronized void removeDelegate(Layer layer)
    {
        handlers.remove(layer);
    }

    public void dispatchQueued()
    {
        MotionEvent[] events;
        synchronized (queue)
        {
            // The queue is swapped out under its lock and the events are dispatched outside it, so
            // touches that arrive during handling wait for the next drain and do not block.
            events = queue.toArray(new MotionEvent[queue.size()]);
            queue.clear();
        }
        for (MotionEvent e : events)
        {
            dispatch(e);
            e.recycle();
        }
    }

    // A handler returning true stops the event.
    private synchronized void dispatch(MotionEvent e)
    {
        // Iterates a snapshot so a handler can add or remove layers during its callback; the
        // instance lock is reentrant, so such calls from the same thread do not deadlock.
        ArrayList<Layer> list = new ArrayList<Layer>(handlers);
        for (int i = list.size() - 1; i >= 0; i--)
        {
            Layer l = list.get(i);
            // Skips layers that were removed by an earlier handler for this same event.
            if (!handlers.contains(l))
                continue;
            boolean handled;
            switch (e.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    handled = l.ccTouchesBegan(e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handled = l.ccTouchesMoved(e);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    handled = l.ccTouchesEnded(e);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handled = l.ccTouchesCancelled(e);
                    break;
                default:
                    handled = false;
            }
            if (handled)
                break;
        }
    }
}
