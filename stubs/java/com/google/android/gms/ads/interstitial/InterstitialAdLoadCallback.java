// Stand-in for the Google Mobile Ads SDK interstitial load callback.
package com.google.android.gms.ads.interstitial;

/**
 * No onAdFailedToLoad here, unlike the SDK.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
