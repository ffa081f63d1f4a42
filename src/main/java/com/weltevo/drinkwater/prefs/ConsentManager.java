/*
 * Runs the ad consent flow at startup. The constructor requests consent info, a form is loaded if
 * one is available, and it is shown only when consent is REQUIRED. Every path that ends the flow,
 * except dismissing the form without consent being obtained, calls interstitialAds.onAdFinished.
 * That call hides the start overlay and requests an ad load, and is made only after a null check.
 * After each dismissal a fresh form is loaded so showPrivacyOptions can reopen it.
 */
package com.weltevo.drinkwater.prefs;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import com.weltevo.drinkwater.MainActivity;

public class ConsentManager {

    public ConsentInformation consentInfo;
    private final MainActivity activity;
    private ConsentForm consentForm;

    public ConsentManager(MainActivity activity) {
        this.activity = activity;

        try {
            ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
            builder.setTagForUnderAgeOfConsent(false);
            ConsentRequestParameters params = builder.build();
            this.consentInfo = UserMessagingPlatform.getConsentInformation(activity);
            // Both callbacks run later: success goes to onConsentInfoUpdated, and failure ends the
            // flow through onConsentInfoError.
            this.consentInfo.requestConsentInfoUpdate(activity, params, this::onConsentInfoUpdated, this::onConsentInfoError);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showConsentForm(ConsentForm form) {
        this.consentForm = form;
        // A form loaded while consent is not required is kept for showPrivacyOptions but not
        // shown, and the flow ends.
        if (this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            this.consentForm.show(this.activity, this::onConsentFormDismissed);
        } else {
            if (this.activity.interstitialAds != null) {
                this.activity.interstitialAds.onAdFinished();
            }
        }

    }

    private void onFormError(FormError ignored) {
        if (this.activity.interstitialAds != null) {
            this.activity.interstitialAds.onAdFinished();
        }
    }

    private void onConsentInfoUpdated() {
        if (this.consentInfo.isConsentFormAvailable()) {
            this.loadConsentForm();

            try {
                if (this.activity.waterLog != null) {
                    this.notifyConsentStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.activity.interstitialAds != null) {
                this.activity.interstitialAds.onAdFinished();
            }
        }

    }

    private void onConsentInfoError(FormError ignored) {
        if (this.activity.interstitialAds != null) {
            this.activity.interstitialAds.onAdFinished();
        }
    }

    private void onConsentFormDismissed(FormError formError) {
        // If consent is still not obtained after dismissal, the overlay stays up; the form is
        // reloaded either way.
        if (this.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && this.activity.interstitialAds != null) {
            this.activity.interstitialAds.onAdFinished();
        }

        this.loadConsentForm();
    }

    private void onPrivacyFormDismissed(FormError formError) {
        this.loadConsentForm();
    }

    public void notifyConsentStatus() {
        try {
            this.activity.webView.loadUrl("javascript:js_cs()");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadConsentForm() {
        try {
            UserMessagingPlatform.loadConsentForm(this.activity, this::showConsentForm, this::onFormError);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showPrivacyOptions() {
        try {
            if (this.consentInfo != null && this.consentInfo.isConsentFormAvailable()) {
                // consentForm is assigned only in showConsentForm, after a load succeeds.
                this.consentForm.show(this.activity, this::onPrivacyFormDismissed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
