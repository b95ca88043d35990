// Stand-in for Google Play Games, which no registry serves: the app is never signed in, so nothing is loaded.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
