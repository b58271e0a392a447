/*
 * Holds a single public static int, starting at zero, readable and writable from anywhere.
 */
package app.state;

public class GlobalCounter
{
   public  static int  count=0;
}
