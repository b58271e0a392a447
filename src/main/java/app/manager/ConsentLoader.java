/*
 * Consent check in two steps: request updated consent info, then let the platform show its form if
 * one is required, then report through the callback. A failed info update goes to the error
 * method. The form's error argument is not inspected, so completion still reports the current
 * canRequestAds.
 */
package app.manager;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

// Asks the User Messaging Platform for consent (showing its form when required), then reports whether ads may be requested.
public class ConsentLoader {
    public interface ConsentCallback {
        void onConsentInfoManagerCompleted(boolean canRequestAds);

        void onConsentInfoManagerError(int errorCode, String errorMessage);
    }

    public void load(Activity activity, ConsentCallback callback) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> callback.onConsentInfoManagerCompleted(info.canRequestAds())),
                error -> callback.onConsentInfoManagerError(error.getErrorCode(), error.getMessage()));
    }
}
