package action;

import action.interval.FiniteTimeAction;

import app.engine.OverlayView;

/**
 * Restarts its inner action every time it finishes and never reports done, so it runs until
 * stopped.
 */
public class RepeatForever extends Action
{
    public static RepeatForever action(FiniteTimeAction action)
    {
    	return new RepeatForever(action);
    }
    
    protected RepeatForever(FiniteTimeAction _action)
    {
        innerAction = _action;
    }
    
    protected FiniteTimeAction innerAction;

    
    @Override
    public boolean isDone()
    {
    	return false;
    }
    
    public RepeatForever reverse()
    {	
    	return RepeatForever.action(innerAction.reverse());
    }

    
    @Override
    public void start(OverlayView aTarget)
    {
    	super.start(aTarget);
        innerAction.start(target);
    }
    
    @Override
    public void step(float dt)
    {
        innerAction.step(dt);
        
        if(innerAction.isDone())
        {
			// Carries the overshoot into the next cycle. With duration 1.0, dt 0.3 and elapsed
			// 1.2, diff is 0.2. The step of 0 is the restarted cycle's first tick (time zero).
			// Only one restart happens per step.
			float diff = innerAction.getElapsed() - innerAction.duration;
	        innerAction.start(target);
	        
	        innerAction.step(0);
	        innerAction.step(diff);
        }
    }

    @Override
    
    public Action copy()
    {
    	return new RepeatForever(innerAction.copy());
    }

	@Override
	public void update(float time)
	{	
		
	}
}
