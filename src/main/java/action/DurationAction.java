/*
 * Holds a duration in seconds-style float for a timed action, where step and update do nothing,
 * copy builds a new instance with the same duration, and reverse logs a message and returns null.
 */
package action;

import state.Logger;

public class DurationAction extends Action
{	
	private static final String LOG_TAG = "DurationAction";

	public static DurationAction action(float duration)
    {
    	return new DurationAction(duration);
    }
    
    /**
     * Protected, so instances come from the static action factory or from subclasses.
     */
    protected DurationAction(float _duration)
    {
    	duration = _duration;
    }
    
    protected float duration;

    public float getDuration()
    {
    	return duration;
    }
    
    public DurationAction reverse()
    {
    	Logger.CCLOG(LOG_TAG, "Override me");
    	return null;
    }
    
    public void setDuration(float d)
    {
    	duration = d;
    }

	@Override
	public DurationAction copy()
	{
		return new DurationAction(duration);
	}

	@Override
	public void step(float dt)
	{
		
	}

	@Override
	public void update(float time)
	{

	}
    
}
