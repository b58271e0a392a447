/*
 * A shared registry of frame sets by name: add stores a set under its own name and replaces any
 * earlier set of that name, and get returns null for unknown names.
 */
package app.engine.cache;

import java.util.HashMap;

// Animation cache: frame sets by name.
public class TaskManager
{
    private static TaskManager instance;
    private final HashMap<String, FrameSet> sets = new HashMap<String, FrameSet>();

    public static synchronized TaskManager getInstance()
    {
        if (instance == null)
            instance = new TaskManager();
        return instance;
    }

    public static synchronized void purgeInstance()
    {
        // The next getInstance starts with an empty registry.
        instance = null;
    }

    public synchronized FrameSet get(String name)
    {
        return sets.get(name);
    }

    public synchronized void add(FrameSet set)
    {
        sets.put(set.getName(), set);
    }
}
