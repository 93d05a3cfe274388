/*
 * Stand-in for the ad SDK, which is not served here: no network and no ad content; a load
 * succeeds at once with an ad that shows nothing.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
