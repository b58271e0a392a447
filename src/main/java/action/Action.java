/*
 * Base for actions run against an OverlayView: start stores the view in both target and
 * originalTarget, subclasses supply step, update and copy, and the tag stays -1 until setTag sets
 * it.
 */
package action;

import app.engine.OverlayView;

import types.ActionInterface;

public abstract class Action implements ActionInterface
{
    /**
     * Static factory that gives null here; DurationAction declares its own action(float) factory.
     */
    public static Action action()
    {
        return null;
    }

    private OverlayView originalTarget;
    public OverlayView target;
    private int tag;

    public Action()
    {
        originalTarget = null;
        target = null;

        tag = -1;
    }

    /**
     * Counts as finished by default, so a subclass that doesn't override it completes at once.
     */
    public boolean isDone()
    {
        return true;
    }

    public void start(OverlayView _target)
    {
        target = _target;
        // After start both fields name the same view; setTarget can later move target while
        // originalTarget keeps the first.
        originalTarget = target;
    }

    public void stop()
    {
    }

    public abstract void step(float dt);

    public abstract void update(float time);

    @Override
    public abstract Action copy();

    public OverlayView getOriginalTarget()
    {
        return originalTarget;
    }

    public int getTag()
    {
        return tag;
    }

    public OverlayView getTarget()
    {
        return target;
    }

    public void setOriginalTarget(OverlayView _originalTarget)
    {
        originalTarget = _originalTarget;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public void setTarget(OverlayView target)
    {
        this.target = target;
    }

}
