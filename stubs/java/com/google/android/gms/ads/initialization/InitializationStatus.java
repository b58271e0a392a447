// Stand-in for the Google Mobile Ads SDK initialization status (carries nothing).
package com.google.android.gms.ads.initialization;

/**
 * Holds no adapter states, unlike the SDK's status.
 */
public class InitializationStatus {
}
