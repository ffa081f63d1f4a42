// Stand-in for Google's ads SDK, an ad service that no registry here serves.
package com.google.android.gms.ads;

/**
 * Google's class also has onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
