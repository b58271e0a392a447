/*
 * Solid-colour layer: opacity comes from the colour's alpha at construction, and each draw applies
 * that colour and fills a rectangle from the origin over the content size.
 */
package layers;

import javax.microedition.khronos.opengles.GL10;

import app.engine.Primitives;
import app.engine.geom.Color;

// A colour layer: fills its content size with its colour and opacity.
public class Node extends Layer
{
    public Node(Color color)
    {
        super.setColor(color);
        super.setOpacity(color.a);
    }

    @Override
    public void draw(GL10 gl)
    {
        applyColor(gl);
        Primitives.drawRect(gl, 0, 0, getContentSizeRef().width, getContentSizeRef().height);
    }
}
