// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {
    private Games() {
    }

    /**
     * Every Play Games load here gives a task already failed with IllegalStateException, where the
     * real library queries its service.
     */
    static <T> Task<T> unavailable() {
        return Tasks.forException(new IllegalStateException("Play Games is not available"));
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }
}
