// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScoreBuffer {
    int getCount();

    LeaderboardScore get(int position);
}
