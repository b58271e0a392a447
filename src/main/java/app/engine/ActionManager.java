/*
 * Keeps, for each scene node, the list of actions running on it and a paused flag, and steps them
 * all once per frame from update. A node's entry is created by its first added action and dropped
 * when its last action finishes or is removed, so the paused flag lasts only as long as the entry.
 * Every method locks the manager; Java locks are reentrant, so calls made from inside update on
 * the same thread do not block.
 */
package app.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import action.Action;

// Steps the running actions of every node each frame; a paused target's actions wait.
public class ActionManager
{
    private static ActionManager instance;

    private static class Entry
    {
        final ArrayList<Action> actions = new ArrayList<Action>();
        boolean paused;
    }

    private final LinkedHashMap<OverlayView, Entry> targets = new LinkedHashMap<OverlayView, Entry>();

    public static synchronized ActionManager sharedManager()
    {
        if (instance == null)
            instance = new ActionManager();
        return instance;
    }

    public static synchronized void purgeSharedManager()
    {
        instance = null;
    }

    /**
     * The paused argument takes effect only when the target has no entry yet; an existing entry
     * keeps its flag. The action starts at once, even when paused.
     */
    public synchronized void addAction(Action action, OverlayView target, boolean paused)
    {
        Entry e = targets.get(target);
        if (e == null)
        {
            e = new Entry();
            e.paused = paused;
            targets.put(target, e);
        }
        e.actions.add(action);
        action.start(target);
    }

    public synchronized void removeAction(Action action)
    {
        // Removing inside the loop is allowed only because the method returns right after it.
        for (Map.Entry<OverlayView, Entry> me : targets.entrySet())
        {
            if (me.getValue().actions.remove(action))
            {
                if (me.getValue().actions.isEmpty())
                    targets.remove(me.getKey());
                return;
            }
        }
    }

    public synchronized void removeAllActions(OverlayView target)
    {
        Entry e = targets.remove(target);
        if (e != null)
            e.actions.clear();
    }

    public synchronized void pauseTarget(OverlayView target)
    {
        Entry e = targets.get(target);
        if (e != null)
            e.paused = true;
    }

    public synchronized void resumeTarget(OverlayView target)
    {
        Entry e = targets.get(target);
        if (e != null)
            e.paused = false;
    }

    public synchronized void update(float dt)
    {
        // Both lists are copied, so actions added or removed during a step do not break the
        // iteration.
        for (Entry e : new ArrayList<Entry>(targets.values()))
        {
            for (Action a : new ArrayList<Action>(e.actions))
            {
                // An earlier callback may have paused the target or removed this action.
                if (e.paused || !e.actions.contains(a))
                    continue;
                a.step(dt);
                // A finished action is stopped and then removed, which may drop the target's
                // entry.
                if (e.actions.contains(a) && a.isDone())
                {
                    a.stop();
                    removeAction(a);
                }
            }
        }
    }
}
