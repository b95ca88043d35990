// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
