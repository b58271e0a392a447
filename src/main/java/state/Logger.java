/*
 * Passes the tag and message unchanged to the Android log at debug priority.
 */
package state;

import android.util.Log;

// Debug log of the engine.
public class Logger
{
    public static void CCLOG(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
