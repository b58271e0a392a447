/*
 * Draws 2D shapes through GL ES 1 client vertex arrays, in whatever transform the caller's node
 * has set. Two static direct buffers, each sized for four 2D vertices, are refilled on every call,
 * so all calls share them and each draw overwrites the previous data.
 */
package app.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.engine.geom.Point;

// GL ES 1 drawing in the current node space: lines, filled and textured rectangles.
public class Primitives
{
    private static final FloatBuffer vertices = buffer(), coords = buffer();

    private static FloatBuffer buffer()
    {
        // 8 floats of 4 bytes each; GL client arrays need native byte order. At most 8 values fit.
        return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static FloatBuffer fill(FloatBuffer b, float... v)
    {
        b.clear();
        b.put(v);
        // Rewinds so GL reads from the first vertex.
        b.position(0);
        return b;
    }

    public static void ccDrawLine(GL10 gl, Point a, Point b)
    {
        untextured(gl, GL10.GL_LINES, a.x, a.y, b.x, b.y);
    }

    // Filled rectangle in the current colour.
    public static void drawRect(GL10 gl, float x0, float y0, float x1, float y1)
    {
        untextured(gl, GL10.GL_TRIANGLE_STRIP, x0, y0, x1, y0, x0, y1, x1, y1);
    }

    private static void untextured(GL10 gl, int mode, float... v)
    {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fill(vertices, v));
        gl.glDrawArrays(mode, 0, v.length / 2);
        // Restores the texturing state that GameDirector's draw enables each frame.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    // The image columns from fraction s0 to s1 (whole height) drawn over the rectangle (x0,y0)-(x1,y1).
    public static void drawTexture(GL10 gl, Texture t, float x0, float y0, float x1, float y1, float s0, float s1)
    {
        t.bind(gl);
        float ms = t.getMaxS(), mt = t.getMaxT();
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fill(vertices, x0, y0, x1, y0, x0, y1, x1, y1));
        // t runs from mt at y0 down to 0 at y1 because bitmap row 0 is the top of the image, so
        // the image appears upright in y-up space; ms and mt leave out the power-of-two padding.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fill(coords, s0 * ms, mt, s1 * ms, mt, s0 * ms, 0, s1 * ms, 0));
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
