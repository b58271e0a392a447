// Stand-in for the Play Games v2 achievements client: every call succeeds; the screen is a plain Intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        Log.i("Games", "achievement unlocked " + id);
    }

    /**
     * Always reports true and only logs, whereas Play Games reports whether this increment
     * unlocked the achievement.
     */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        Log.i("Games", "achievement " + id + " incremented by " + numSteps);
        return Tasks.forResult(true);
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer()));
    }
}
