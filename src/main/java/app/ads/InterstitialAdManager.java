/*
 * Keeps one loaded interstitial. loadInterstitialAd requests one when none is held, the load
 * callback stores it, and showInterstitialAd takes it out of the field before showing it. A new
 * load must be requested after each show.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

// Loads one interstitial ad and shows it once.
public class InterstitialAdManager {
    private final String adUnitId;
    private InterstitialAd ad;

    public InterstitialAdManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isInterstitialAdLoaded() {
        return ad != null;
    }

    public void loadInterstitialAd(Activity activity) {
        if (ad == null) {
            InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd loaded) {
                    ad = loaded;
                }
            });
        }
    }

    public void showInterstitialAd(Activity activity) {
        InterstitialAd current = ad;
        if (current != null) {
            // Cleared first so the same ad is never shown twice.
            ad = null;
            current.show(activity);
        }
    }
}
