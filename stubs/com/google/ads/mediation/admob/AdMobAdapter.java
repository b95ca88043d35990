// Stand-in for the Google Mobile Ads SDK, which no registry serves: an ad service that never fills.
package com.google.ads.mediation.admob;

/** Names the AdMob network for AdRequest.Builder.addNetworkExtrasBundle. */
public final class AdMobAdapter {
}
