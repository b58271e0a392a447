/*
 * Implements the scene-graph node. Each node keeps its children sorted by z, a transform made of
 * position, anchor point, content size and scale, and a colour with opacity. onEnter and onExit
 * travel down the tree and resume or pause the node's actions in the shared ActionManager, and a
 * child added to a running node is entered at once. visit applies the node's transform to the GL
 * matrix and draws negative-z children, then the node's own draw, then the rest; subclasses supply
 * draw. The coordinate conversions use the same origin and scale maths as visit.
 */
package app.engine;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import action.Action;
import app.engine.geom.Color;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.geom.Size;

// The scene-graph node: children ordered by z, transform, colour, actions and lifecycle.
public class OverlayView
{
    private OverlayView parent;
    private final ArrayList<OverlayView> children = new ArrayList<OverlayView>();
    private final Point position = new Point();
    private final Point anchorPoint = new Point();
    private final Size contentSize = new Size();
    /**
     * When true, the position is where the anchor lands. When false, the node sits as if its
     * unscaled bottom-left corner were at the position, and it scales around its anchor.
     */
    private boolean relativeAnchorPoint = true;
    private float scaleX = 1, scaleY = 1;
    private boolean visible = true, running;
    /**
     * The tag starts at -1 and z at 0; addChild overwrites both.
     */
    private int tag = -1, zOrder;
    private int opacity = 255;
    private final Color color = new Color(255, 255, 255);

    public static OverlayView node()
    {
        return new OverlayView();
    }

    public OverlayView()
    {
    }

    public void addChild(OverlayView c)
    {
        addChild(c, c.zOrder, c.tag);
    }

    public void addChild(OverlayView c, int z)
    {
        addChild(c, z, c.tag);
    }

    public void addChild(OverlayView c, int z, int tag)
    {
        int i = children.size();
        // Walks back past children with a higher z, so the new child lands after all children of
        // equal z: zs [-1, 0, 2] plus a z 0 child give [-1, 0, new, 2].
        while (i > 0 && children.get(i - 1).zOrder > z)
            i--;
        children.add(i, c);
        c.zOrder = z;
        c.tag = tag;
        c.parent = this;
        // A child joining a running tree is entered now, which also resumes its actions.
        if (running)
            c.onEnter();
    }

    public void removeChild(OverlayView c, boolean cleanup)
    {
        // A node that is not this node's child is ignored.
        if (c != null && c.parent == this)
        {
            detach(c, cleanup);
            children.remove(c);
        }
    }

    public void removeAllChildren(boolean cleanup)
    {
        for (OverlayView c : new ArrayList<OverlayView>(children))
            detach(c, cleanup);
        children.clear();
    }

    private void detach(OverlayView c, boolean cleanup)
    {
        // Exit comes before cleanup and before the parent link is cleared, so the child still has
        // its parent during onExit.
        if (running)
            c.onExit();
        if (cleanup)
            c.cleanup();
        c.parent = null;
    }

    public void removeFromParentAndCleanup(boolean cleanup)
    {
        if (parent != null)
            parent.removeChild(this, cleanup);
    }

    // Stops this node's actions and its children's.
    public void cleanup()
    {
        stopAllActions();
        for (OverlayView c : new ArrayList<OverlayView>(children))
            c.cleanup();
    }

    public OverlayView getParent()
    {
        return parent;
    }

    public List<OverlayView> getChildren()
    {
        return children;
    }

    public int getZOrder()
    {
        return zOrder;
    }

    public void setPosition(float x, float y)
    {
        position.x = x;
        position.y = y;
    }

    public void setPosition(Point p)
    {
        setPosition(p.x, p.y);
    }

    /**
     * Returns the live point, so changing it moves the node; getPosition returns a copy instead.
     */
    public Point getPositionRef()
    {
        return position;
    }

    public Point getPosition()
    {
        return new Point(position.x, position.y);
    }

    public void setAnchorPoint(float x, float y)
    {
        anchorPoint.x = x;
        anchorPoint.y = y;
    }

    public void setAnchorPoint(Point p)
    {
        setAnchorPoint(p.x, p.y);
    }

    public Point getAnchorPoint()
    {
        return new Point(anchorPoint.x, anchorPoint.y);
    }

    public Point getAnchorPointRef()
    {
        return anchorPoint;
    }

    public void setRelativeAnchorPoint(boolean relative)
    {
        relativeAnchorPoint = relative;
    }

    public void setContentSize(float w, float h)
    {
        contentSize.width = w;
        contentSize.height = h;
    }

    public void setContentSize(Size s)
    {
        setContentSize(s.width, s.height);
    }

    public Size getContentSize()
    {
        return new Size(contentSize.width, contentSize.height);
    }

    public Size getContentSizeRef()
    {
        return contentSize;
    }

    public float getContentScaledWidth()
    {
        return contentSize.width * scaleX;
    }

    public float getContentScaledHeight()
    {
        return contentSize.height * scaleY;
    }

    // Where the node's local (0,0) lies in the parent's space; a local point p maps to origin + p * scale.
    private float originX()
    {
        float ax = anchorPoint.x * contentSize.width;
        // Example: position x 100, width 40, anchor 0.5, scale 2, relative anchor: ax is 20 and
        // the origin is 100 - 40 = 60, so the scaled content spans 60 to 140, centred on the
        // position.
        return position.x + (relativeAnchorPoint ? 0 : ax) - ax * scaleX;
    }

    private float originY()
    {
        float ay = anchorPoint.y * contentSize.height;
        return position.y + (relativeAnchorPoint ? 0 : ay) - ay * scaleY;
    }

    public Rect getBoundingBox()
    {
        float x = originX(), y = originY(), w = getContentScaledWidth(), h = getContentScaledHeight();
        // min and abs keep the box valid under a negative scale, which puts the origin at the far
        // edge.
        return Rect.make(Math.min(x, x + w), Math.min(y, y + h), Math.abs(w), Math.abs(h));
    }

    public Point convertToWorldSpace(float x, float y)
    {
        // The point starts in this node's local space, and each ancestor's transform is applied in
        // turn, up to the root.
        for (OverlayView n = this; n != null; n = n.parent)
        {
            x = n.originX() + x * n.scaleX;
            y = n.originY() + y * n.scaleY;
        }
        return new Point(x, y);
    }

    public Point convertToNodeSpace(float glX, float glY)
    {
        // Undoes the ancestors' transforms from the root down, then this node's own; a zero scale
        // gives infinite or NaN coordinates.
        Point p = (parent == null) ? new Point(glX, glY) : parent.convertToNodeSpace(glX, glY);
        p.x = (p.x - originX()) / scaleX;
        p.y = (p.y - originY()) / scaleY;
        return p;
    }

    public void setScale(float s)
    {
        scaleX = s;
        scaleY = s;
    }

    public void setScaleX(float s)
    {
        scaleX = s;
    }

    public void setScaleY(float s)
    {
        scaleY = s;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setVisible(boolean v)
    {
        visible = v;
    }

    public boolean getVisible()
    {
        return visible;
    }

    public void setTag(int t)
    {
        tag = t;
    }

    public int getTag()
    {
        return tag;
    }

    public void setOpacity(int o)
    {
        opacity = o;
    }

    public int getOpacity()
    {
        return opacity;
    }

    public void setColor(Color c)
    {
        color.r = c.r;
        color.g = c.g;
        color.b = c.b;
    }

    public Color getColor()
    {
        return new Color(color.r, color.g, color.b);
    }

    // Sets the GL colour from this node's colour and opacity (premultiplied alpha).
    protected void applyColor(GL10 gl)
    {
        // Example: red (255,0,0) at opacity 128 gives about (0.5, 0, 0, 0.5).
        float o = opacity / 255f;
        gl.glColor4f(color.r / 255f * o, color.g / 255f * o, color.b / 255f * o, o);
    }

    // Actions added while the node is not running stay paused until onEnter.
    public Action runAction(Action action)
    {
        ActionManager.sharedManager().addAction(action, this, !running);
        return action;
    }

    public void stopAllActions()
    {
        // Drops the node's whole entry, so its paused flag goes as well.
        ActionManager.sharedManager().removeAllActions(this);
    }

    public void pauseActions(boolean recursive)
    {
        ActionManager.sharedManager().pauseTarget(this);
        if (recursive)
            for (OverlayView c : new ArrayList<OverlayView>(children))
                c.pauseActions(true);
    }

    public void resumeActions(boolean recursive)
    {
        ActionManager.sharedManager().resumeTarget(this);
        if (recursive)
            for (OverlayView c : new ArrayList<OverlayView>(children))
                c.resumeActions(true);
    }

    public void onEnter()
    {
        running = true;
        // Children are copied and checked again because a child's onEnter may remove its siblings;
        // they enter before this node's actions resume.
        for (OverlayView c : new ArrayList<OverlayView>(children))
            if (c.parent == this)
                c.onEnter();
        ActionManager.sharedManager().resumeTarget(this);
    }

    public void onExit()
    {
        // This node's actions pause before its children exit.
        ActionManager.sharedManager().pauseTarget(this);
        running = false;
        for (OverlayView c : new ArrayList<OverlayView>(children))
            if (c.parent == this)
                c.onExit();
    }

    public boolean isRunning()
    {
        return running;
    }

    // Draws this node and its children (z < 0 behind, z >= 0 in front) in this node's space.
    public void visit(GL10 gl)
    {
        if (!visible)
            return;
        // Push and pop keep this node's transform from leaking to its siblings.
        gl.glPushMatrix();
        gl.glTranslatef(originX(), originY(), 0);
        if (scaleX != 1 || scaleY != 1)
            gl.glScalef(scaleX, scaleY, 1);
        int i = 0;
        // Relies on addChild keeping the children sorted by z.
        for (; i < children.size() && children.get(i).zOrder < 0; i++)
            children.get(i).visit(gl);
        draw(gl);
        for (; i < children.size(); i++)
            children.get(i).visit(gl);
        gl.glPopMatrix();
    }

    public void draw(GL10 gl)
    {
    }

    public boolean onProcessingTouchEvent(int action, Point p)
    {
        return false;
    }
}
