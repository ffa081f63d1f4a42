/*
 * Handles actions that leave the WebView: store, share, email, privacy and settings screens opened
 * through intents, plus the rate, menu, back and exit dialog flags that MainActivity.onBackPressed
 * reads. Closing a dialog clears its flag and then calls a page function so the page hides it too.
 * The constructor builds both store links from the package name and updates a per-day key in
 * activity.settings, so settings must exist before it runs. Launch failures are caught and
 * printed, and store links fall back from the market scheme to the web address.
 */
package com.weltevo.drinkwater.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ShareCompat;

import com.weltevo.drinkwater.MainActivity;
import com.weltevo.drinkwater.R;

import java.security.MessageDigest;
import java.util.Calendar;

public class ActionHandler {

    /**
     * rateDialogOpen is set by onRateAccepted and cleared by sendFeedbackEmail, openRatePage and
     * dismissDialogs. The menu, back and exit flags are also set from the page through
     * JsBridge.call2.
     */
    public boolean rateDialogOpen = false;
    public boolean menuDialogOpen = false;
    public boolean backDialogOpen = false;
    public boolean exitDialogOpen = false;
    public boolean soundSelectionOpen = false;
    private final MainActivity activity;
    private String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    private String marketUrl = "market://details?id=";
    private final String languageCode;

    public ActionHandler(MainActivity activity) {
        this.activity = activity;
        String packageName = activity.getPackageName();
        // The package name completes both links: the market link is tried first, and the web link
        // is the fallback and the one put in share text.
        this.playStoreUrl = this.playStoreUrl + packageName;
        this.marketUrl = this.marketUrl + packageName;
        this.languageCode = activity.getString(R.string.lng);
        this.updateDayCounter();
    }

    // Short MD5-based hex key derived from a fixed prefix and the input.
    private String dateKey(String input) {
        try {
            String key = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY" + input;
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            // toHexString does not pad, so each byte gives one or two digits. The joined string is
            // therefore 16 to 32 characters long, and its first 10 are kept.
            for (byte b : digest) {
                hex.append(Integer.toHexString(b & 0xFF));
            }
            String hash = hex.toString();
            return hash.length() > 10 ? hash.substring(0, 10) : hash.substring(0, hash.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true at most once per 86400 seconds and stamps appRateTime when it does. Math.abs
     * lets a clock moved back by more than a day trigger it as well. Any exception yields false.
     */
    private boolean shouldRunDaily() {
        try {
            long now = System.currentTimeMillis() / 1000;
            if (Math.abs(now - this.activity.settings.appRateTime) > 86400L) {
                this.activity.settings.appRateTime = now;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void updateDayCounter() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            // Calendar months are 0-based, hence the +1. Year, month and day are joined without
            // padding before hashing, so the key changes with the day.
            String key = this.dateKey("" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DAY_OF_MONTH));
            // Once activityCount reaches 2, the first run on a new day (stored anonymousId
            // differs, or hashing failed) saves the new key and sets lastCount to 0. Later runs
            // that day, and every run before activityCount reaches 2, set lastCount to 1.
            if (this.activity.settings.activityCount >= 2L && (key.isEmpty() || !this.activity.settings.anonymousId.equals(key))) {
                this.activity.settings.anonymousId = key;
                this.activity.settings.savePreferences();
                this.activity.settings.lastCount = 0;
            } else {
                this.activity.settings.lastCount = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("BatteryLife")
    public void requestBatteryExemption() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent();
                String packageName = this.activity.getPackageName();
                PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(packageName)) {
                    this.activity.startActivity(new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS"));
                } else {
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.parse("package:" + packageName));
                    this.activity.startActivity(intent);
                }
            } else {
                this.activity.startActivity(new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeBackDialog() {
        this.backDialogOpen = false;
        this.activity.webView.loadUrl("javascript:js_back()");
    }

    /**
     * Resets appRate so maybeShowRatePrompt waits for five more pauses, and sets rateDialogOpen so
     * the back key is ignored while the page's rate dialog shows.
     */
    public void onRateAccepted() {
        this.activity.settings.appRate = 0;
        this.shouldRunDaily();
        this.rateDialogOpen = true;
        this.activity.webView.loadUrl("javascript:js_rate2()");
    }

    public void sendFeedbackEmail() {
        this.rateDialogOpen = false;
        this.backDialogOpen = false;

        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("mailto:support@app-maker.example?subject=&body="));
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeMenuDialog() {
        this.menuDialogOpen = false;
        this.activity.menuWebView.loadUrl("javascript:js_back_menu()");
    }

    /**
     * When no app handles the market scheme, startActivity throws and the web address is tried
     * instead.
     */
    public void openDeveloperPage() {
        this.closeBackDialog();

        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://apps/developer?id=example-developer")));
        } catch (Exception e) {
            try {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=example-developer")));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    public void closeExitDialog() {
        this.exitDialogOpen = false;
        this.activity.webView.loadUrl("javascript:js_back()");
    }

    public void openPrivacyPolicy() {
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://app.app-maker.example/privacy-policy/?l=" + this.languageCode)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openRatePage() {
        this.rateDialogOpen = false;
        this.backDialogOpen = false;
        // Set before launching, so the rate prompt stops even if neither link opens.
        this.activity.settings.rated = true;

        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.marketUrl)));
        } catch (Exception e) {
            try {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.playStoreUrl)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    public void dismissDialogs() {
        this.rateDialogOpen = false;
        this.backDialogOpen = false;
    }

    public void shareApp() {
        try {
            String shareText = this.activity.getString(R.string.app_name) + "\n" + this.playStoreUrl;
            ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this.activity);
            shareIntentBuilder.setType("text/plain");
            shareIntentBuilder.setText(shareText);
            shareIntentBuilder.startChooser();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
