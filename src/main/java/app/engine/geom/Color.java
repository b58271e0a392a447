/*
 * Mutable RGBA holder whose constructors only store the given channels, with alpha set to 255 when
 * omitted; ccc3 matches the three-argument constructor.
 */
package app.engine.geom;

// An RGBA colour, 0..255 per channel.
public class Color
{
    public static final Color normalColor = new Color(255, 255, 255);

    public int r, g, b, a;

    public Color(int r, int g, int b)
    {
        this(r, g, b, 255);
    }

    public Color(int r, int g, int b, int a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public static Color ccc3(int r, int g, int b)
    {
        return new Color(r, g, b);
    }
}
