// Stand-in for the User Messaging Platform consent form (only its dismissal listener is used).
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
