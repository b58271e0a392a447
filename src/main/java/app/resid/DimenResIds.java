/*
 * Four compile-time int constants; callers inline these values, so changing one requires
 * recompiling them.
 */
package app.resid;

public abstract class DimenResIds
{
	public static final int firstId  = 2131165387;
    public static final int secondId = 2131165389;
    public static final int thirdId  = 2131165391;
    public static final int fourthId = 2131165471;
}
