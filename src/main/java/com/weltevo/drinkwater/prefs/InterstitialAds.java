/*
 * Loads and shows at most one interstitial ad per instance. loadAd starts an asynchronous load
 * that stores the ad in interstitialAd when it arrives. showAd displays it once and sets adShown,
 * after which loadAd and showAd do nothing. The enabled flag stays true until
 * MainActivity.hideOverlay clears it, and onAdFinished, reached from ConsentManager, performs that
 * hide before requesting a load.
 */
package com.weltevo.drinkwater.prefs;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.weltevo.drinkwater.MainActivity;

public class InterstitialAds {

    private final MainActivity activity;
    public boolean enabled = true;
    public boolean adShown = false;
    private InterstitialAd interstitialAd;

    public InterstitialAds(MainActivity activity) {
        this.activity = activity;
    }

    // Allows a new load at most once a minute.
    private boolean canLoadAd() {
        try {
            long now = System.currentTimeMillis() / 1000;
            // Math.abs also allows a load when appTime lies in the future, for example after the
            // clock moved back. appTime is stamped whenever a load is allowed, even if that load
            // later fails.
            if (Math.abs(now - this.activity.settings.appTime) > 60L) {
                this.activity.settings.appTime = now;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void loadAd() {
        try {
            // canLoadAd comes last, so its timestamp is used up only when no ad is held and none
            // has been shown yet.
            if (this.interstitialAd == null && !this.adShown && this.canLoadAd()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this.activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        InterstitialAds.this.interstitialAd = ad;
                        InterstitialAds.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Drops the used ad. Because adShown stays true, no replacement is
                                // loaded afterwards.
                                InterstitialAds.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError ignored) {
                                InterstitialAds.this.interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError ignored) {
                        InterstitialAds.this.interstitialAd = null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showAd() {
        try {
            if (this.interstitialAd != null && !this.adShown) {
                this.interstitialAd.show(this.activity);
                this.adShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onAdFinished() {
        this.activity.hideOverlay();
        this.loadAd();
    }
}
