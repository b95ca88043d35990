// Stand-in for the Google Mobile Ads SDK, which no registry serves: an ad service that never fills.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
