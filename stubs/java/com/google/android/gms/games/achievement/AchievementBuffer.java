// Stand-in for the Play Games v2 achievement buffer (always empty).
package com.google.android.gms.games.achievement;

public class AchievementBuffer {
    /**
     * Frees nothing here.
     */
    public void release() {
    }
}
