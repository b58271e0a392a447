/*
 * Three compile-time int constants, inlined into callers when they are compiled.
 */
package app.resid;

public abstract class ValueResIds
{
    public static final int firstId  = 2131034157;
    public static final int secondId = 2131034158;
    public static final int thirdId  = 2131034886;
}
