/*
 * A process-wide singleton, created eagerly when the class loads, that holds one pool of Point
 * objects. When the pool is empty, it makes a new Point. Callers take points with get and return
 * them with free.
 */
package utils;

import app.engine.geom.Point;
import pool.ObjectPool;

// The shared object pools.
public class PoolManager
{
    private static final PoolManager instance = new PoolManager();

    private final ObjectPool<Point> pointPool = new ObjectPool<Point>()
    {
        @Override
        protected Point newObject()
        {
            return new Point();
        }
    };

    public static PoolManager getInstance()
    {
        return instance;
    }

    public ObjectPool<Point> getCGPointPool()
    {
        return pointPool;
    }
}
