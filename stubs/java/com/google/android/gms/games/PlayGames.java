// Stand-in for the Play Games Services v2 entry point.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    /**
     * Ignores the activity and returns a new client each call.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}
