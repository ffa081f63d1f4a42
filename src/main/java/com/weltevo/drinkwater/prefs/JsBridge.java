/*
 * Receives string commands from page scripts in the WebView and applies them to the activity's
 * helpers and settings. Methods marked @JavascriptInterface are invoked on a background thread, so
 * call and call4 hand their work to the UI thread, where the handlers touch views and start
 * activities. call2 and call3 run on that background thread directly; call2 only assigns fields,
 * and call3 does too except for "wtadd". Each method has its own command names, so the same name
 * can mean different things, as "sg" and "pc" do. Names that match no case are ignored.
 */
package com.weltevo.drinkwater.prefs;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.weltevo.drinkwater.MainActivity;

public class JsBridge {

    private final MainActivity activity;

    public JsBridge(Context context) {
        // The context must be the MainActivity instance; any other context fails this cast.
        this.activity = (MainActivity) context;
    }

    @JavascriptInterface
    public void call(final String name, final int value) {
        // Dispatch happens later on the UI thread, so call returns to the page before the command
        // has run.
        this.activity.runOnUiThread(() -> dispatchCommand(name, value));
    }

    /**
     * Runs on the UI thread. value is used only by sg, slp and htbd.
     */
    private void dispatchCommand(String name, int value) {
        switch (name) {
            case "nclose":
                this.activity.waterLog.closeNotification();
                break;
            case "al":
                // The page asks for a load and a show separately, and showAd does nothing if no ad
                // has loaded yet.
                if (this.activity.interstitialAds != null) {
                    this.activity.interstitialAds.loadAd();
                }
                break;
            case "as":
                if (this.activity.interstitialAds != null) {
                    this.activity.interstitialAds.showAd();
                }
                break;
            // nsnd and nchange behave the same way: both save settings and then refresh the
            // notification scheduler.
            case "nsnd":
                if (this.activity.notificationScheduler != null) {
                    this.activity.settings.savePreferences();
                    this.activity.notificationScheduler.refresh();
                }
                break;
            case "bso":
                this.activity.actions.requestBatteryExemption();
                break;
            case "bso2":
                this.activity.actions.openAppSettings();
                break;
            case "rla":
                if (this.activity.actions != null) {
                    this.activity.actions.dismissDialogs();
                }
                break;
            case "fe":
                if (this.activity.actions != null) {
                    this.activity.actions.sendFeedbackEmail();
                }
                break;
            case "cs":
                if (this.activity.consentManager != null) {
                    this.activity.consentManager.showPrivacyOptions();
                }
                break;
            case "hp":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyPrevious();
                }
                break;
            case "nchange":
                if (this.activity.notificationScheduler != null) {
                    this.activity.settings.savePreferences();
                    this.activity.notificationScheduler.refresh();
                }
                break;
            case "nstart":
                this.activity.notificationScheduler.refresh();
                break;
            case "nstop":
                this.activity.notificationScheduler.scheduledKey = "-1";
                this.activity.notificationScheduler.cancelAlarm();
                break;
            case "hn":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyNext();
                }
                break;
            case "hcp":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyCalendarPrevious();
                }
                break;
            case "hcn":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyCalendarNext();
                }
                break;
            case "hcn2":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyCalendarReloadNext();
                }
                break;
            case "hcr":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyCalendarRefresh();
                }
                break;
            case "ma":
                if (this.activity.actions != null) {
                    this.activity.actions.openDeveloperPage();
                }
                break;
            case "hr":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyRefresh();
                }
                break;
            case "sh":
                if (this.activity.actions != null) {
                    this.activity.actions.shareApp();
                }
                break;
            case "i":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.showInfo();
                }
                break;
            case "pp":
                if (this.activity.actions != null) {
                    this.activity.actions.openPrivacyPolicy();
                }
                break;
            case "ra":
                if (this.activity.actions != null) {
                    this.activity.actions.openRatePage();
                }
                break;
            // sv only saves, which persists values set earlier through call2 and call3.
            case "sv":
                this.activity.settings.savePreferences();
                break;
            case "sg":
                // The integer sg stores goalReached, saves it and cancels the pending alarm. The
                // string sg in call3 sets goal instead.
                this.activity.settings.goalReached = value;
                this.activity.settings.savePreferences();
                this.activity.notificationScheduler.cancelAlarm();
                break;
            case "slp":
                this.activity.soundPicker.previewSound(value);
                break;
            case "slr":
                this.activity.soundPicker.loadSoundList();
                break;
            case "sls":
                this.activity.soundPicker.saveSelectedSound();
                break;
            case "npt":
                // Starts the permission chain in MainActivity.requestExactAlarm, which asks for
                // exact alarms first and notifications after that.
                this.activity.requestExactAlarm();
                break;
            case "htbd":
                if (this.activity.waterLog != null) {
                    this.activity.waterLog.historyDeleteDay(value);
                }
        }

    }

    @JavascriptInterface
    public void call2(String name, int value) {
        // The do/dc, mo/mc and po/pc pairs set the back, menu and exit dialog flags that
        // MainActivity.onBackPressed reads, so the page must report each open and close. The other
        // cases store integer settings, which are not saved here.
        switch (name) {
            case "sn":
                this.activity.settings.cupSizeNum = value;
                break;
            case "dc":
                this.activity.actions.backDialogOpen = false;
                break;
            case "do":
                this.activity.actions.backDialogOpen = true;
                break;
            case "mc":
                this.activity.actions.menuDialogOpen = false;
                break;
            case "mo":
                this.activity.actions.menuDialogOpen = true;
                break;
            case "pc":
                this.activity.actions.exitDialogOpen = false;
                break;
            case "po":
                this.activity.actions.exitDialogOpen = true;
                break;
            case "hct":
                this.activity.settings.historyCalendarType = value;
                break;
            case "fdw":
                this.activity.settings.firstDayOfWeek = value;
                break;
            case "cst":
                this.activity.settings.checkStartTime = value;
                break;
            case "gwa":
                this.activity.settings.glassAmount = value;
                break;
            case "hda":
                this.activity.settings.historyDateActive = value;
                break;
            case "c24":
                this.activity.settings.clock24 = value;
        }

    }

    @JavascriptInterface
    public void call3(String name, String value) {
        // Stores each string as given, without parsing. Nothing is saved until savePreferences
        // runs, for example through the sv command or onPause.
        switch (name) {
            case "sg":
                this.activity.settings.goal = value;
                break;
            case "szt":
                this.activity.settings.cupSizeToday = value;
                break;
            case "sgw":
                this.activity.settings.goalWater = value;
                break;
            case "ne":
                this.activity.settings.notificationsEnabled = value;
                break;
            case "ni":
                this.activity.settings.notificationInterval = value;
                break;
            case "net":
                this.activity.settings.notificationEnd = value;
                break;
            case "qcs":
                this.activity.settings.quickCupSize = value;
                break;
            case "skg":
                this.activity.settings.activeKg = value;
                break;
            case "sma":
                this.activity.settings.activeLength = value;
                break;
            case "sml":
                this.activity.settings.activeMl = value;
                break;
            case "ns":
                this.activity.settings.notificationSound = value;
                break;
            case "qtls":
                this.activity.settings.quickTotalLabel = value;
                break;
            case "nst":
                this.activity.settings.notificationStart = value;
                break;
            case "ssp":
                this.activity.settings.activeTimeUnit = value;
                break;
            case "pws":
                this.activity.settings.privacyWarningShown = value;
                break;
            case "tfloz":
                this.activity.settings.totalFlOz = value;
                break;
            case "ap":
                // MainActivity.onBackPressed checks this value: "1" or "2" lets the back key
                // finish the activity even while the exit dialog is open.
                this.activity.settings.appPreference = value;
                break;
            case "tml":
                this.activity.settings.totalMl = value;
                break;
            case "wtadd":
                this.activity.waterLog.addWater(value);
                break;
            case "pc":
                this.activity.settings.progressPercent = value;
                break;
            case "sz":
                this.activity.settings.cupSize = value;
                break;
            case "wta":
                this.activity.settings.waterAdd = value;
        }

    }

    private void handleStartJs(String key, String schedule) {
        // Only the key nstart_js schedules notifications from the schedule string; any other key
        // is ignored.
        if (key.equals("nstart_js")) {
            this.activity.notificationScheduler.scheduleFromTime(schedule);
        }
    }

    @JavascriptInterface
    public void call4(final String key, final String schedule) {
        // Moved to the UI thread like call, since this method is otherwise invoked on the
        // JavaScript bridge thread.
        this.activity.runOnUiThread(() -> handleStartJs(key, schedule));
    }
}
