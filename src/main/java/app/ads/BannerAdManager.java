/*
 * Owns one AdView, which the constructor creates hidden and loads at once; the listener makes it
 * visible only after an ad arrives. Callers show, hide and dock the outer container, while pause,
 * resume and destroy go to the AdView and follow the activity's lifecycle. Both views are looked
 * up in the activity, so its content view must be set before construction, or findViewById returns
 * null.
 */
package app.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// Banner ad placed in the placeholder of the banner container, which is docked at the top or the bottom.
public class BannerAdManager {
    private final View container;
    private final ViewGroup placeholder;
    private final AdView adView;

    public BannerAdManager(Activity activity, String adUnitId, int containerViewId, int placeholderViewId) {
        container = activity.findViewById(containerViewId);
        placeholder = activity.findViewById(placeholderViewId);
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Kept GONE until onAdLoaded, so a load that fails or is still pending leaves no empty
        // space in the placeholder.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // A missing placeholder leaves the AdView detached; the null checks let the rest of the
        // class run when views are missing.
        if (placeholder != null) {
            placeholder.addView(adView);
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void showTop() {
        dock(Gravity.TOP);
    }

    public void showBottom() {
        dock(Gravity.BOTTOM);
    }

    private void dock(int gravity) {
        // Gravity changes only when the container sits in a FrameLayout; otherwise dock just shows
        // it. TOP gives TOP | CENTER_HORIZONTAL, so the banner stays centred across the screen.
        if (container != null && container.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
        show();
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    /**
     * Removes the view from its parent before destroying it.
     */
    public void destroy() {
        if (placeholder != null) {
            placeholder.removeView(adView);
        }
        adView.destroy();
    }
}
