/*
 * Holds at most one loaded app-open ad. fetchAd starts a load unless one is held or in flight, the
 * load callback stores the ad, and show hands it out and clears the slot so it is used once.
 * showOrFetchAd shows an ad when one is ready and otherwise starts a fetch. After a show, nothing
 * refetches until fetchAd is called again. The Builder carries the application, unit id and
 * orientation into the private constructor.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

// App-open style full-screen ad: fetched ahead, shown once, then fetched again on demand.
public class FullScreenAd {
    private final Application application;
    private final String adUnitId;
    private final int orientation;
    private AppOpenAd ad;
    /**
     * True while a request is in flight, so repeated fetches send only one request.
     */
    private boolean loading;

    private FullScreenAd(Builder builder) {
        application = builder.application;
        adUnitId = builder.adUnitId;
        orientation = builder.orientation;
    }

    public void fetchAd() {
        if (loading || ad != null) {
            return;
        }
        loading = true;
        AppOpenAd.load(application, adUnitId, new AdRequest.Builder().build(), orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd loaded) {
                ad = loaded;
                loading = false;
            }
        });
    }

    public boolean isAdAvailableToShow() {
        return ad != null;
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        AppOpenAd current = ad;
        if (current != null) {
            // Cleared before showing, so a second call shows nothing until a new ad loads.
            ad = null;
            // The callback is set per show and receives the events of this ad.
            current.setFullScreenContentCallback(callback);
            current.show(activity);
        }
    }

    public void showOrFetchAd(Activity activity, FullScreenContentCallback callback) {
        if (isAdAvailableToShow()) {
            show(activity, callback);
        } else {
            fetchAd();
        }
    }

    public static class Builder {
        private final Application application;
        private final String adUnitId;
        /**
         * Stays at the int default unless setOrientation is called.
         */
        private int orientation;

        public Builder(Application application, String adUnitId) {
            this.application = application;
            this.adUnitId = adUnitId;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public FullScreenAd build() {
            return new FullScreenAd(this);
        }
    }
}
