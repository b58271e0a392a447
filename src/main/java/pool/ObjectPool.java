/*
 * get hands back the most recently freed object, and makes a new one only when none are free; both
 * methods lock the pool. free does not check for duplicates or reset fields, so callers must
 * return each object only once and clear its state themselves.
 */
package pool;

import java.util.ArrayList;

// Reuses objects: get() takes a free one (or makes one), free() gives it back.
public abstract class ObjectPool<T>
{
    private final ArrayList<T> free = new ArrayList<T>();

    protected abstract T newObject();

    public synchronized T get()
    {
        return free.isEmpty() ? newObject() : free.remove(free.size() - 1);
    }

    public synchronized void free(T o)
    {
        free.add(o);
    }
}
