/*
 * Mutable 2D float pair; ccp and make are identical factories that wrap the constructor, and the
 * no-argument form leaves both coordinates at 0.
 */
package app.engine.geom;

// A 2D point or vector.
public class Point
{
    public float x, y;

    public Point()
    {
    }

    public Point(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public static Point ccp(float x, float y)
    {
        return new Point(x, y);
    }

    public static Point make(float x, float y)
    {
        return new Point(x, y);
    }
}
