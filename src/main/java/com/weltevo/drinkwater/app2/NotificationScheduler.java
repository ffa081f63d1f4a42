/*
 * Computes the next reminder time from the stored notification window and interval, and registers
 * it as a single exact AlarmManager alarm whose broadcast goes to AlarmReceiver_. Settings come
 * either from the activity's settings (activity constructor and loadSettings) or straight from
 * WaterPrefs (intent constructor), and are held in fields that scheduleAlarm and scheduleFromTime
 * read. Every path builds its PendingIntent with the same receiver class and request code, so
 * cancelAlarm removes whichever alarm is pending. refresh and scheduleFromTime cancel first, then
 * reload settings, then schedule. scheduleAlarm records the chosen slot in scheduledKey as
 * "hour:minute:offsetMillis", the same form scheduleFromTime parses.
 */
package com.weltevo.drinkwater.app2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.weltevo.drinkwater.MainActivity;
import com.weltevo.drinkwater.prefs.WaterPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationScheduler {

    private final Context context;
    /**
     * Only set by the activity constructor; loadSettings reads every setting through it.
     */
    private MainActivity activity;

    /**
     * Reminders are scheduled only when this equals 1; it stays -1 until a setting has been
     * parsed.
     */
    private int notifyEnabled = -1;
    /**
     * Window bounds are minutes after midnight, so the defaults 480 and 1200 are 08:00 and 20:00;
     * the end may be smaller than the start for a window that crosses midnight.
     */
    private int startMinutes = 480;
    private int endMinutes = 1200;
    private int intervalMinutes = 60;

    /**
     * While this is -1, scheduleAlarm proceeds regardless of startDate.
     */
    private int goalReachedFlag = -1;
    /**
     * Epoch milliseconds; only its calendar day is compared with today's.
     */
    private long startDate = 0;

    /**
     * Holds "hour:minute:offsetMillis" of the last scheduled alarm, or "-1" before any;
     * scheduleFromTime accepts the same string back.
     */
    public String scheduledKey = "-1";


    /**
     * Only loads settings, so no alarm is set until scheduleAlarm, refresh or scheduleFromTime
     * runs.
     */
    public NotificationScheduler(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        loadSettings();
    }

    /**
     * Reads settings from WaterPrefs rather than an activity, then replaces any pending alarm with
     * a newly computed one; the intent argument is not read. A parse failure stops the remaining
     * assignments, leaving the later fields at their defaults.
     */
    public NotificationScheduler(Context context, Intent intent) {
        this.context = context;
        try {
            WaterPrefs settings = new WaterPrefs(context.getApplicationContext());
            notifyEnabled = Integer.parseInt(settings.notificationsEnabled);
            startMinutes = Integer.parseInt(settings.notificationStart);
            endMinutes = Integer.parseInt(settings.notificationEnd);
            intervalMinutes = Integer.parseInt(settings.notificationInterval);
            goalReachedFlag = settings.goalReached;
            startDate = settings.startDate;
        } catch (Exception e) { e.printStackTrace(); }
        cancelAlarm();
        scheduleAlarm();
    }

    /**
     * Each value is parsed in order inside one try, so a non-numeric string leaves that field and
     * every later one unchanged.
     */
    public void loadSettings() {
        try {
            notifyEnabled = Integer.parseInt(activity.settings.notificationsEnabled);
            startMinutes = Integer.parseInt(activity.settings.notificationStart);
            endMinutes = Integer.parseInt(activity.settings.notificationEnd);
            intervalMinutes = Integer.parseInt(activity.settings.notificationInterval);
            goalReachedFlag = activity.settings.goalReached;
            startDate = activity.settings.startDate;
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Nothing is scheduled unless notifications are on and either goalReachedFlag is -1 or
     * startDate falls on a different day than today.
     */
    public void scheduleAlarm() {
        try {
            if (notifyEnabled == 1) {
                // SimpleDateFormat.format accepts the long as a Number, so both sides become
                // yyyy-MM-dd strings and only the day is compared.
                if (goalReachedFlag == -1 || !(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(startDate)).equals((new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis())))) {

                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    cal.setTimeInMillis(System.currentTimeMillis());
                    int current = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

                    boolean cross = false; //true when the current time is outside the notification window
                    // For a normal window such as 480 to 1200, 07:00 (420) is outside. For an
                    // overnight window such as 1320 to 360, 12:00 (720) is below the start and
                    // above the end, so it is outside too.
                    if (startMinutes <= endMinutes) {
                        if (current < startMinutes || current > endMinutes) {
                            cross = true;
                        }
                    } else {
                        if (current < startMinutes && current > endMinutes) {
                            cross = true;
                        }
                    }

                    int interval = intervalMinutes;

                    Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);
                    cal2.setTimeInMillis(System.currentTimeMillis());
                    int hourNow = cal2.get(Calendar.HOUR_OF_DAY);
                    int minutesNow = hourNow * 60 + cal2.get(Calendar.MINUTE);

                    //find start time
                    int startHour = startMinutes / 60;
                    int startMinute = startMinutes % 60;

                    // Steps from the window start by whole intervals to the first slot strictly
                    // later than now. With start 480, interval 60 and now 10:15 (615), the steps
                    // are 540, 600 and 660, giving 11:00.
                    int nextMinutes = 0;
                    if (startMinutes <= endMinutes) {
                        nextMinutes = startMinutes;
                        while (nextMinutes <= minutesNow) { nextMinutes += interval; }
                    } else {
                        if (current >= startMinutes) { // start to end
                            nextMinutes = startMinutes;
                            while (nextMinutes <= minutesNow) { nextMinutes += interval; }
                        } else { // 00:00 to end
                            // In the after-midnight part of an overnight window, counting restarts
                            // from hour 0 at the start's minute; a start of 22:30 gives 00:30,
                            // 01:30 and so on.
                            nextMinutes = startMinute % 60;
                            while (nextMinutes <= minutesNow) { nextMinutes += interval; }
                        }
                    }

                    int hourStart = nextMinutes / 60;
                    int minuteStart = nextMinutes % 60;

                    // A slot past the end of the day, such as 1500 minutes, gives hour 25, which
                    // is wrapped to 01.
                    if (hourStart >= 24) {
                        hourStart -= 24;
                    }

                    // Outside the window, the next reminder is the window start itself rather than
                    // an interval slot.
                    if (cross) {
                        hourStart = startHour;
                        if (hourStart >= 24) {
                            hourStart -= 24;
                        }
                        minuteStart = startMinute;
                    }

                    // move the alarm to the next day when its hour has already passed
                    int difference = 0;
                    // At 22:xx with hourStart 8, the offset is (24 - 22 + 8) = 10 hours, landing
                    // on the next day, whose hour and minute are then set to 08:00. Only hours are
                    // compared, so an equal hour adds no offset.
                    if (hourNow > hourStart) {
                        difference = ((24 - hourNow + hourStart) * 60 * 60 * 1000);
                    }

                    String schedule = hourStart + ":" + minuteStart + ":" + difference;
                    scheduledKey = schedule;

                    Intent intent = new Intent(context, AlarmReceiver_.class);
                    // AlarmReceiver_ only acts on intents carrying this extra.
                    intent.putExtra("N_E", notifyEnabled);
                    PendingIntent alarmIntent;
                    // Android 12 (API 31) and later require an explicit mutability flag on
                    // PendingIntents. The fixed request code and receiver class identify the one
                    // alarm that cancelAlarm and later schedules replace.
                    if (Build.VERSION.SDK_INT > 30) {
                        alarmIntent = PendingIntent.getBroadcast(context, 1811881172,
                                intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        alarmIntent = PendingIntent.getBroadcast(context, 1811881172,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    // Adding the offset first moves the date forward when needed; the set calls
                    // then pin the exact hour and minute with zero seconds.
                    calendar.setTimeInMillis(System.currentTimeMillis() + difference);
                    calendar.set(Calendar.HOUR_OF_DAY, hourStart);
                    calendar.set(Calendar.MINUTE, minuteStart);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    long selectedTimeMillis = calendar.getTimeInMillis();
                    // From API 31 on, the alarm is set only when exact alarms are permitted;
                    // otherwise no alarm is registered. setExactAndAllowWhileIdle lets the alarm
                    // fire while the device is idling.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (alarmManager.canScheduleExactAlarms()) {
                            if (Build.VERSION.SDK_INT < 19) {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                            } else if (Build.VERSION.SDK_INT < 23) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                            } else {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < 19) {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                        } else if (Build.VERSION.SDK_INT < 23) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                        } else {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                        }
                    }

                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * The old alarm is removed before settings are reloaded and a new time is computed from them.
     */
    public void refresh() {
        cancelAlarm();
        loadSettings();
        scheduleAlarm();
    }

    /**
     * Re-registers an alarm at a slot stored earlier in scheduledKey without recomputing it from
     * the window. A string with fewer than three colon-separated parts leaves no alarm, because
     * the old one was already cancelled.
     */
    public void scheduleFromTime(String schedule) {
        cancelAlarm();
        loadSettings();
        try {
            if (notifyEnabled == 1) {
                String[] scheduleData = schedule.split(":");
                if (scheduleData.length > 2) {
                    int hour = Integer.parseInt(scheduleData[0]);
                    int minute = Integer.parseInt(scheduleData[1]);
                    // Offset in milliseconds, under one day, so it fits in an int; it is added to
                    // now before the hour and minute are set, as in scheduleAlarm.
                    int difference = Integer.parseInt(scheduleData[2]);

                    if (goalReachedFlag > -1) {
                        if (difference > 0) {
                            scheduledKey = "-1";
                        }
                    }

                    String sch = hour + ":" + minute + ":" + difference;
                    scheduledKey = sch;

                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(System.currentTimeMillis() + difference);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    long selectedTimeMillis = calendar.getTimeInMillis();

                    Intent intent = new Intent(context, AlarmReceiver_.class);
                    intent.putExtra("N_E", notifyEnabled);
                    PendingIntent alarmIntent;
                    if (Build.VERSION.SDK_INT > 30) {
                        alarmIntent = PendingIntent.getBroadcast(context, 1811881172,
                                intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        alarmIntent = PendingIntent.getBroadcast(context, 1811881172,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    // Same API-level gating as in scheduleAlarm.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (alarmManager.canScheduleExactAlarms()) {
                            if (Build.VERSION.SDK_INT < 19) {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                            } else if (Build.VERSION.SDK_INT < 23) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                            } else {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < 19) {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                        } else if (Build.VERSION.SDK_INT < 23) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                        } else {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedTimeMillis, alarmIntent);
                        }
                    }

                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Rebuilds an equal PendingIntent from the same receiver class and request code (extras are
     * not part of PendingIntent matching). It then cancels both the AlarmManager entry and the
     * PendingIntent itself, even when no alarm is pending.
     */
    public void cancelAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver_.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1811881172, intent, Build.VERSION.SDK_INT > 30 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
            if (pendingIntent != null) { pendingIntent.cancel(); }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

}
