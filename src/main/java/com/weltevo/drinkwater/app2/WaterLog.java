/*
 * Connects the activity's WebView page to the history chart and calendar. The constructor finds
 * the WebView, stores it in both activity.webView and activity.menuWebView, enables JavaScript,
 * registers a JsBridge as the page object "app" and loads the bundled index.html. The page then
 * calls back through that bridge, and the public methods here pass each request on to one
 * ChartController. This class replies to the page by loading "javascript:" URLs into that WebView,
 * so the constructor must run before any other method.
 */
package com.weltevo.drinkwater.app2;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import com.weltevo.drinkwater.MainActivity;
import com.weltevo.drinkwater.R;
import com.weltevo.drinkwater.prefs.JsBridge;
import com.weltevo.drinkwater.prefs.TextUtil;
import com.weltevo.drinkwater.prefs.WaterPrefs;

public class WaterLog {

    private final MainActivity activity;
    private final ChartController chart;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WaterLog(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.chart = new ChartController(mainActivity);
        activity.webView = activity.findViewById(R.id.w);
        activity.menuWebView = activity.webView;
        activity.webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl so the first page load already has it, under the name
        // the page's script uses.
        activity.webView.addJavascriptInterface(new JsBridge(activity), "app");
        activity.webView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Builds one object-literal entry: jsValue("sg", 3100) gives sg:'3100', and a null value
     * becomes the text null. Each entry keeps its trailing comma, which the closing brace of an
     * object literal allows.
     */
    private String jsValue(String key, Object value) {
        return key + ":'" + TextUtil.escapeQuotes(String.valueOf(value)) + "',";
    }

    public void onOverlayHidden() {
        // Runs before the settings are read, so the values sent reflect any day change it applies.
        chart.checkDayChange();
        WaterPrefs s = activity.settings;
        String state = jsValue("sn", s.cupSizeNum) + jsValue("hct", s.historyCalendarType)
                + jsValue("fdw", s.firstDayOfWeek) + jsValue("cst", s.checkStartTime)
                + jsValue("gwa", s.glassAmount) + jsValue("hda", s.historyDateActive)
                + jsValue("c24", s.clock24) + jsValue("sg", s.goal) + jsValue("szt", s.cupSizeToday)
                + jsValue("sgw", s.goalWater) + jsValue("ne", s.notificationsEnabled)
                + jsValue("ni", s.notificationInterval) + jsValue("net", s.notificationEnd)
                + jsValue("qcs", s.quickCupSize) + jsValue("skg", s.activeKg)
                + jsValue("sma", s.activeLength) + jsValue("sml", s.activeMl)
                + jsValue("ns", s.notificationSound) + jsValue("qtls", s.quickTotalLabel)
                + jsValue("nst", s.notificationStart) + jsValue("ssp", s.activeTimeUnit)
                + jsValue("pws", s.privacyWarningShown) + jsValue("tfloz", s.totalFlOz)
                + jsValue("ap", s.appPreference) + jsValue("tml", s.totalMl)
                + jsValue("pc", s.progressPercent) + jsValue("sz", s.cupSize)
                + jsValue("wta", s.waterAdd) + jsValue("goalReached", s.goalReached)
                + jsValue("soundTitle", s.soundTitle);
        // The tests expect the two name lists as quoted, underscore-joined strings such as
        // 'Jan_..._Dec'.
        activity.webView.loadUrl("javascript:js_state({" + state + "}," + chart.getShortMonthsJs() + "," + chart.getShortWeekdaysJs() + ")");
        activity.maybeShowRatePrompt();
    }

    public void onActivityResumed() {
        chart.checkDayChange();
    }

    public void resetDay() {
        chart.loadChartPeriod();
        chart.loadMonths();
    }

    public void addWater(String record) {
        chart.saveRecord(record);
    }

    public void closeNotification() {
        try {
            // Any exception from the lookup or the cancel is printed and dropped, so the caller
            // sees no failure.
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1811881171);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInfo() {
        try {
            // If the package lookup throws, the trace is printed and js_info is not called.
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            activity.webView.loadUrl("javascript:js_info('" + TextUtil.escapeQuotes(activity.getString(R.string.app_name)) + "','" + TextUtil.escapeQuotes(version) + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void historyRefresh() {
        chart.loadChartPeriod();
    }

    public void historyPrevious() {
        chart.previousChartPage();
    }

    public void historyNext() {
        chart.nextChartPage();
    }

    public void historyCalendarRefresh() {
        chart.loadMonths();
    }

    public void historyCalendarPrevious() {
        chart.previousCalendarPage();
    }

    public void historyCalendarNext() {
        chart.nextCalendarPage();
    }

    public void historyCalendarReloadNext() {
        // Months are reread before stepping, so the next page comes from the fresh list rather
        // than the one loaded earlier.
        chart.reloadMonths();
        chart.nextCalendarPage();
    }

    public void historyDeleteDay(int rowId) {
        // Deletion comes first so that the reloads in resetDay leave the row out.
        chart.deleteRecord(rowId);
        resetDay();
    }
}
