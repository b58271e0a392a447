/*
 * Three compile-time int constants, inlined into callers when they are compiled.
 */
package app.resid;

public abstract class LayoutResIds
{
	public static final int firstId  = 2131427440;
    public static final int secondId = 2131427441;
    public static final int thirdId  = 2131427442;
}
