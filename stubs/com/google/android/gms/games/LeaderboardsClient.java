// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public interface LeaderboardScores {
        LeaderboardScoreBuffer getScores();

        void release();
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(
            String leaderboardId, int span, int collection) {
        return Games.unavailable();
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId,
            int span, int collection, int maxResults, boolean forceReload) {
        return Games.unavailable();
    }

    /**
     * Ignored; Play Games would submit the score.
     */
    public void submitScore(String leaderboardId, long score) {
    }
}
