/*
 * Rectangle made from a new Point origin and a new Size, with a static hit test that takes any
 * rectangle and point.
 */
package app.engine.geom;

// An axis-aligned rectangle: origin (lower left) and size.
public class Rect
{
    public Point origin;
    public Size size;

    public Rect(float x, float y, float w, float h)
    {
        origin = new Point(x, y);
        size = new Size(w, h);
    }

    public static Rect make(float x, float y, float w, float h)
    {
        return new Rect(x, y, w, h);
    }

    public static boolean containsPoint(Rect r, Point p)
    {
        // The left and bottom edges count as inside, the right and top edges don't: with origin
        // (0,0) and size 10x10, (10,5) is outside.
        return p.x >= r.origin.x && p.y >= r.origin.y
                && p.x < r.origin.x + r.size.width && p.y < r.origin.y + r.size.height;
    }
}
