// Stand-in for the User Messaging Platform consent information: updates succeed at once, ads may be requested.
// A test may set failure (the update fails with it) or adsAllowed (false: the user declined).
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static FormError failure;
    public static boolean adsAllowed = true;

    /**
     * Answers synchronously from the static failure field, unlike UMP's asynchronous network
     * request.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (failure != null) {
            onFailure.onConsentInfoUpdateFailure(failure);
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }

    public boolean canRequestAds() {
        return adsAllowed;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
