// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games;

public class AchievementsClient {
    /**
     * Ignored here; nothing is unlocked.
     */
    public void unlockImmediate(String id) {
    }

    public void setStepsImmediate(String id, int steps) {
    }
}
