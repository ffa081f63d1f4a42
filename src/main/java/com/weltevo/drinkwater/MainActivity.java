/*
 * Hosts the app's main screen. It builds helpers that each take this activity and reach one
 * another through its public fields, then passes system events (back key, pause, resume,
 * permission results) to them and to scripts in webView. Each pause raises a counter that
 * maybeShowRatePrompt compares with five. Notification setup starts in requestExactAlarm, moves on
 * to requestNotifications, and ends in onRequestPermissionsResult.
 */
package com.weltevo.drinkwater;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.weltevo.drinkwater.prefs.ActionHandler;
import com.weltevo.drinkwater.prefs.ConsentManager;
import com.weltevo.drinkwater.prefs.InterstitialAds;
import com.weltevo.drinkwater.prefs.WaterPrefs;
import com.weltevo.drinkwater.app2.NotificationScheduler;
import com.weltevo.drinkwater.app2.WaterDatabase;
import com.weltevo.drinkwater.app2.WaterLog;
import com.weltevo.drinkwater.app2.SoundPicker;

public class MainActivity extends Activity {
    public WebView webView = null;
    public WebView menuWebView = null;
    public WaterPrefs settings = null;
    public ConsentManager consentManager = null;
    public NotificationScheduler notificationScheduler = null;
    public ActionHandler actions = null;
    public WaterDatabase database = null;
    public WaterLog waterLog = null;
    public SoundPicker soundPicker = null;
    public InterstitialAds interstitialAds = null;

    /**
     * Set to true only in onPause, so onResume can tell a return from the background apart from
     * the first resume after creation.
     */
    public boolean paused = false;
    public boolean ratePromptShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        // The consent request started here finishes later, and its callbacks reach interstitialAds
        // and waterLog only after checking them for null.
        this.consentManager = new ConsentManager(this);
        // This must come before initHelpers, because the ActionHandler constructor calls
        // updateDayCounter, which reads and writes activity.settings.
        this.settings = new WaterPrefs(this.getApplicationContext());
        this.initHelpers();
    }

    /**
     * Reached from InterstitialAds.onAdFinished when the consent flow ends. Clearing enabled is
     * what lets onBackPressed react again; until then the back key is ignored.
     */
    public void hideOverlay() {
        this.interstitialAds.enabled = false;
        LinearLayout overlay = this.findViewById(R.id.l);
        overlay.setVisibility(View.GONE);
        this.waterLog.onOverlayHidden();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Copies the incoming configuration with fontScale pinned to 1.0, so the system font size
        // does not enlarge text in this activity.
        try {
            Configuration cfg = new Configuration(base.getResources().getConfiguration());
            cfg.fontScale = 1.0F;
            this.applyOverrideConfiguration(cfg);
            super.attachBaseContext(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires once appRate, raised by one in each onPause, reaches 5 and the user has not rated.
     * onRateAccepted then resets appRate to 0, so the next prompt needs five more pauses.
     */
    public void maybeShowRatePrompt() {
        if (this.settings != null
                && !this.settings.rated
                && this.settings.appRate >= 5
                && this.actions != null
                && !this.ratePromptShown) {
            this.actions.onRateAccepted();
        }
    }

    /**
     * On API 31 and later, if exact alarms are not allowed, it opens the system page for that
     * permission and returns without asking for notifications. Older versions go straight to
     * requestNotifications.
     */
    public void requestExactAlarm() {
        try {
            AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= 31) {
                if (!am.canScheduleExactAlarms()) {
                    Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                    this.startActivity(intent);
                    return;
                }
            }

            this.requestNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions return at
     * once. Request code 33 is the one onRequestPermissionsResult matches.
     */
    public void requestNotifications() {
        try {
            if (Build.VERSION.SDK_INT <= 32) {
                return;
            }

            if (this.shouldShowRequestPermissionRationale("33")) {
                try {
                    this.webView.loadUrl("javascript:js_npd('')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Build.VERSION.SDK_INT > 32) {
                try {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 33);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initHelpers() {
        this.actions = new ActionHandler(this);
        this.database = new WaterDatabase(this);
        this.soundPicker = new SoundPicker(this);
        this.notificationScheduler = new NotificationScheduler(this, this);
        this.waterLog = new WaterLog(this);
        this.interstitialAds = new InterstitialAds(this);
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing while the overlay's enabled flag is set or the rate dialog is
        // open. Otherwise an open menu dialog is closed first, then an open back dialog. Since &&
        // binds tighter than ||, the activity finishes when appPreference is "1" or "2", when
        // actions is null, or when no exit dialog is open. Only an open exit dialog with any other
        // appPreference is closed instead.
        if (this.interstitialAds == null || !this.interstitialAds.enabled) {
            if (this.actions == null || !this.actions.rateDialogOpen) {
                if (this.actions != null && this.actions.menuDialogOpen) {
                    this.actions.closeMenuDialog();
                } else if (this.actions != null && this.actions.backDialogOpen) {
                    this.actions.closeBackDialog();
                } else if (this.settings != null
                        && (this.settings.appPreference.equals("1") || this.settings.appPreference.equals("2"))
                        || this.actions == null || !this.actions.exitDialogOpen) {
                    super.onBackPressed();
                    this.finish();
                } else {
                    this.actions.closeExitDialog();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ++this.settings.appRate;
        this.settings.savePreferences();
        if (this.database != null) {
            this.database.close();
        }

        this.paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as for a cancelled request, counts as a denial and also
        // calls js_npd.
        if (requestCode == 33) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                try {
                    this.webView.loadUrl("javascript:js_npd('')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        // Skipped on the first resume after onCreate, since paused is still false then.
        if (this.paused && this.waterLog != null) {
            this.waterLog.onActivityResumed();
        }

        super.onResume();
    }
}
