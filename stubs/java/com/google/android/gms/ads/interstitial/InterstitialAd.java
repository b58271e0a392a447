// Stand-in for the Google Mobile Ads SDK interstitial: loads at once; showing it only logs.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    /**
     * Only logs; the SDK opens a screen and calls back.
     */
    public void show(Activity activity) {
        Log.i("Ads", "interstitial ad shown and dismissed");
    }
}
