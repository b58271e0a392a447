// Stand-in for the Play Games v2 leaderboards client: submissions succeed; screens are plain Intents.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    /**
     * Only logs, where Play Games would record the score on its servers.
     */
    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        Log.i("Games", "score " + score + " submitted to " + leaderboardId);
        return Tasks.forResult(null);
    }
}
