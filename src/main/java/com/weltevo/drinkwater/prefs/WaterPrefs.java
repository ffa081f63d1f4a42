/*
 * Keeps the water app's settings and counters as public fields that mirror one private
 * SharedPreferences file named "data_state". The constructor opens that file, creates a single
 * reusable editor and then calls load, so each field holds either its stored value or its
 * initializer default. Callers read and change the fields directly, then call savePreferences to
 * write every field back in one synchronous commit. Each field is tied to a fixed key string, and
 * load and savePreferences must use the same key and the same value type for it.
 */
package com.weltevo.drinkwater.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class WaterPrefs {
    /**
     * Initializers act as defaults: load passes each field's current value as the fallback, so a
     * key absent from the file, as on a first launch, leaves the value written here.
     */
    public long appTime = 0;
    public int appRate = 4;
    public long appRateTime = 0;
    public boolean rated = false;
    public long activityCount = 0;
    public String anonymousId = "";
    public int lastCount = 0;
    /**
     * Several numeric settings are held as strings and stored with putString, so a reader needing
     * a number must parse them; changing one to another type means changing both its get and put
     * calls, since old files still hold a string under that key.
     */
    public String activeMl = "1";
    public String activeKg = "1";
    public String activeLength = "1";
    public String activeTimeUnit = "1";
    public String goal = "2600";
    public String goalWater = "80";
    public String waterAdd = "2000";
    public String progressPercent = "0%";
    public int goalReached = -1;
    public String notificationsEnabled = "-1";
    public String notificationStart = "480";
    public String notificationEnd = "1200";
    public String notificationInterval = "60";
    public String notificationSound = "-1";
    public String notificationSoundVolume = "5";
    public String cupSize = "-1";
    public String cupSizeToday = "-1";
    public String totalMl = "0";
    public String totalFlOz = "0";
    public int cupSizeNum = 1;
    public int historyDateActive = 2;
    public int historyCalendarType = 1;
    public long startDate = 0;
    public boolean alarmEnabled = false;
    public String soundTitle = "Default";
    public String soundUrl = "";
    public int soundId = 0;
    public int glassAmount = 4;
    public long checkStartTime = 840;
    public int firstDayOfWeek = 3;
    public int clock24 = 1;
    public long checkTime = 0;
    public String quickCupSize = "y";
    public String quickTotalLabel = "y";
    public String privacyWarningShown = "n";
    public boolean firstLaunch = true;
    public String appPreference = "-1";

    /**
     * Assigned once in the constructor; it stays null only if opening the file threw there.
     */
    private SharedPreferences prefs = null;
    /**
     * One editor is created per instance and reused by every savePreferences call; puts accumulate
     * in it until commit writes them.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * Lint flags an edit() whose changes are not committed in the same method; here the editor is
     * kept as a field and committed later in savePreferences.
     */
    @SuppressLint("CommitPrefEdits")
    public WaterPrefs(Context c) {
        // Any exception while opening the file or loading is printed and swallowed, so the object
        // is still built and the fields keep whatever values were assigned before the failure.
        try {
            prefs = c.getSharedPreferences("data_state", Context.MODE_PRIVATE);
            editor = prefs.edit();
            // Runs after the editor exists, so a new instance starts with fields matching the
            // stored data.
            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each key with the field's current value as fallback, so calling load again overwrites
     * in-memory changes only for keys that exist in the file. SharedPreferences throws
     * ClassCastException when a key holds a different type than requested, and load does not catch
     * it, so a direct caller sees that exception.
     */
    public void load() {
        appTime = prefs.getLong("APP_T", appTime);
        appRate = prefs.getInt("APP_RATE", appRate);
        appRateTime = prefs.getLong("APP_RATE_T", appRateTime);
        rated = prefs.getBoolean("RATED", rated);
        activityCount = prefs.getLong("AC", activityCount);
        anonymousId = prefs.getString("ANO1", anonymousId);
        activeMl = prefs.getString("ACTIVE_ml", activeMl);
        activeKg = prefs.getString("ACTIVE_kg", activeKg);
        activeLength = prefs.getString("ACTIVE_m", activeLength);
        activeTimeUnit = prefs.getString("ACTIVE_s", activeTimeUnit);
        // For example, with no GOAL key stored goal stays "2600"; after goal is set to "3000" and
        // saved, the next load returns "3000".
        goal = prefs.getString("GOAL", goal); //default daily goal
        goalWater = prefs.getString("GOAL_W", goalWater);
        goalReached = prefs.getInt("GOAL_REACH", goalReached); //goal not reached
        waterAdd = prefs.getString("WATER_ADD", waterAdd); //water glass add
        notificationsEnabled = prefs.getString("N_ENABLED", notificationsEnabled); //notifications enabled
        notificationStart = prefs.getString("N_START", notificationStart); //notify start time after midnight in minutes (8h - 480)
        notificationEnd = prefs.getString("N_END", notificationEnd); //notify end time after midnight in minutes (20h - 1200)
        notificationInterval = prefs.getString("N_INTERVAL", notificationInterval); //1 hour
        notificationSound = prefs.getString("N_SOUND", notificationSound); //sound
        notificationSoundVolume = prefs.getString("N_SOUNDVOL", notificationSoundVolume);
        cupSize = prefs.getString("SIZE", cupSize); //cup size custom
        cupSizeToday = prefs.getString("SIZE_TODAY", cupSizeToday); //glass size today
        totalMl = prefs.getString("TOTAL_ML", totalMl);
        totalFlOz = prefs.getString("TOTAL_FLOZ", totalFlOz);
        cupSizeNum = prefs.getInt("SIZE_NUM", cupSizeNum); 
        historyDateActive = prefs.getInt("HISTORY_DATE_ACTIVE", historyDateActive); //history active date
        historyCalendarType = prefs.getInt("HISTORY_CALENDAR_TYPE", historyCalendarType); //history calendar view
        startDate = prefs.getLong("START_DATE", startDate); //start date
        alarmEnabled = prefs.getBoolean("ALARM", alarmEnabled);
        soundTitle = prefs.getString("SOUND_TITLE", soundTitle);
        soundUrl = prefs.getString("SOUND_URL", soundUrl);
        soundId = prefs.getInt("SOUND_ID", soundId);
        glassAmount = prefs.getInt("GWA", glassAmount);
        checkStartTime = prefs.getLong("CST", checkStartTime);
        firstDayOfWeek = prefs.getInt("FDW", firstDayOfWeek);
        clock24 = prefs.getInt("C24", clock24);
        checkTime = prefs.getLong("CT", checkTime);
        quickCupSize = prefs.getString("QCS", quickCupSize);
        quickTotalLabel = prefs.getString("QTLS", quickTotalLabel);
        privacyWarningShown = prefs.getString("PWS", privacyWarningShown);
        firstLaunch = prefs.getBoolean("FIRST", firstLaunch);
        appPreference = prefs.getString("ap", appPreference);
        progressPercent = prefs.getString("pc", progressPercent);
    }

    /**
     * Writes every field, not only changed ones, so after a successful commit the file reflects
     * the whole object.
     */
    public void savePreferences() {
        // Exceptions during the puts or commit are printed and not rethrown, so callers continue
        // as if the save ran.
        try {
            editor.putLong("APP_T", appTime);
            editor.putInt("APP_RATE", appRate);
            editor.putLong("APP_RATE_T", appRateTime);
            editor.putBoolean("RATED", rated);
            editor.putLong("AC", activityCount);
            editor.putString("ANO1", anonymousId);
            editor.putString("ACTIVE_ml", activeMl);
            editor.putString("ACTIVE_kg", activeKg);
            editor.putString("ACTIVE_m", activeLength);
            editor.putString("ACTIVE_s", activeTimeUnit);
            editor.putString("GOAL", goal); //default daily goal
            editor.putString("GOAL_W", goalWater);
            editor.putInt("GOAL_REACH", goalReached); //goal not reached
            editor.putString("WATER_ADD", waterAdd); //water glass add
            editor.putString("N_ENABLED", notificationsEnabled); //notifications enabled
            editor.putString("N_START", notificationStart); //notify start time after midnight in minutes (8h - 480)
            editor.putString("N_END", notificationEnd); //notify end time after midnight in minutes (20h - 1200)
            editor.putString("N_INTERVAL", notificationInterval); //1 hour
            editor.putString("N_SOUND", notificationSound); //sound
            editor.putString("N_SOUNDVOL", notificationSoundVolume);
            editor.putString("SIZE", cupSize); //cup size custom
            editor.putString("SIZE_TODAY", cupSizeToday); //glass size today
            editor.putString("TOTAL_ML", totalMl);
            editor.putString("TOTAL_FLOZ", totalFlOz);
            editor.putInt("SIZE_NUM", cupSizeNum);
            editor.putInt("HISTORY_DATE_ACTIVE", historyDateActive); //history active date
            editor.putInt("HISTORY_CALENDAR_TYPE", historyCalendarType); //history calendar view
            editor.putLong("START_DATE", startDate); //start date
            editor.putBoolean("ALARM", alarmEnabled);
            editor.putString("SOUND_TITLE", soundTitle);
            editor.putString("SOUND_URL", soundUrl);
            editor.putInt("SOUND_ID", soundId);
            editor.putInt("GWA", glassAmount);
            editor.putLong("CST", checkStartTime);
            editor.putInt("FDW", firstDayOfWeek);
            editor.putInt("C24", clock24);
            editor.putLong("CT", checkTime);
            editor.putString("QCS", quickCupSize);
            editor.putString("QTLS", quickTotalLabel);
            editor.putString("PWS", privacyWarningShown);
            editor.putBoolean("FIRST", firstLaunch);
            editor.putString("ap", appPreference);
            editor.putString("pc", progressPercent);
            // commit writes synchronously, unlike apply, so on success the values are stored
            // before this method returns, at the cost of blocking the calling thread.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
