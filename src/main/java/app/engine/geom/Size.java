/*
 * Mutable float width and height; make wraps the constructor, the no-argument form leaves both at
 * 0, and getWidth returns the field.
 */
package app.engine.geom;

// A width and a height.
public class Size
{
    public float width, height;

    public Size()
    {
    }

    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public static Size make(float width, float height)
    {
        return new Size(width, height);
    }

    public float getWidth()
    {
        return width;
    }
}
