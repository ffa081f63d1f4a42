/*
 * Decides, when constructed, whether to show a drink-water reminder, then hands the same context
 * and intent to a new NotificationScheduler. It reads the stored preferences and skips the
 * reminder when the daily goal status is set for today. Otherwise it posts only if the current
 * minute of the day falls inside the configured window. Posting takes two steps in order:
 * createNotification cancels any earlier reminder and sets up the manager, builder and channel,
 * then postNotification shows the reminder. Because builder and channel are both silent,
 * postNotification plays the chosen sound itself.
 */
package com.weltevo.drinkwater.app2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.weltevo.drinkwater.MainActivity;
import com.weltevo.drinkwater.R;
import com.weltevo.drinkwater.prefs.WaterPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReminderNotifier {

    /**
     * Both stay null until createNotification runs; postNotification does nothing while
     * notificationManager is null.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private String waterAdd;
    private String progressPercent;

    private final int soundMode;
    private final int soundId;
    private final String soundUrl;
    private final Context context;

    public ReminderNotifier(Context context, Intent intent) {
        this.context = context;
        WaterPrefs settings = new WaterPrefs(context.getApplicationContext());

        // parseInt runs outside the try below, so a non-numeric stored value ends the constructor
        // with an exception.
        int reminderEnabled = Integer.parseInt(settings.notificationsEnabled);
        int notificationStart = Integer.parseInt(settings.notificationStart);
        int notificationEnd = Integer.parseInt(settings.notificationEnd);
        int goalStatus = settings.goalReached;
        long lastOpenDate = settings.startDate;
        this.soundMode = Integer.parseInt(settings.notificationSound);//-1 = silent
        this.soundId = settings.soundId; //0 = default, >0 = custom
        this.soundUrl = settings.soundUrl;
        this.waterAdd = settings.waterAdd;
        this.progressPercent = settings.progressPercent;




        if(reminderEnabled == 1){
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",  Locale.ENGLISH);

                String startDay = sdf.format(lastOpenDate);

                String currentDay = sdf.format(System.currentTimeMillis());

                // A goalReached other than -1 suppresses reminders only on the same calendar day
                // as startDate, so a status left from an earlier day does not block them.
                if (goalStatus != -1 && startDay.equals(currentDay)) {

                } else {
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Minutes since midnight, in the same unit as notificationStart and
                    // notificationEnd.
                    int minutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);

                    // the reminder window may wrap past midnight
                    if (notificationStart <= notificationEnd) {
                        if (minutes >= notificationStart && minutes <= notificationEnd) {
                            createNotification();
                            postNotification();
                        }
                    } else {
                        // Wrapping window: with start 1320 (22:00) and end 360 (06:00), minute
                        // 1400 or 100 posts while minute 700 does not; both ends are inclusive.
                        if (minutes >= notificationStart || minutes <= notificationEnd) {
                            createNotification();
                            postNotification();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Runs after the reminder check, whether or not a reminder was posted.
        new NotificationScheduler(context, intent);
    }

    private void updateTitle(){
        try{
            // A waterAdd of "0" shows 0% instead of the stored progressPercent text, which is
            // appended as is.
            if(waterAdd.equals("0")){
                builder.setContentTitle(context.getString(R.string.drink_water)+" | 0%");
            }else{
                builder.setContentTitle(context.getString(R.string.drink_water)+" | "+this.progressPercent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void playSound(){
        try{
            Ringtone ringtone;
            // soundId 0 plays the bundled raw notification resource through an android.resource
            // URI; any other id plays the stored soundUrl.
            if(soundId == 0){
                ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/"+R.raw.notification));
            }else{
                ringtone = RingtoneManager.getRingtone(context, Uri.parse(soundUrl));
            }
            ringtone.play();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void createNotification() {
        // Cancelling first removes a reminder left from an earlier run, even when this instance
        // returns just below.
        cancelNotification();
        try {
            if (notificationManager != null) {
                // An existing manager means the builder is already set up, so it is built at most
                // once per instance.
                return;
            }

            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent launchIntent;
            // FLAG_IMMUTABLE exists from API 23, so older versions use FLAG_UPDATE_CURRENT alone.
            if(Build.VERSION.SDK_INT >= 23){
                launchIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                launchIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder = new NotificationCompat.Builder(context.getApplicationContext(), "_1811881173");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_menu_48x48);

            builder.setPriority(Notification.PRIORITY_HIGH);

            builder.setLights(Color.WHITE, 300, 100);

            builder.setChannelId("_1811881173");

            builder.setContentIntent(launchIntent);

            // The notification itself is silent; postNotification plays the sound separately
            // according to soundMode.
            builder.setSound(null);
            builder.setOngoing(true);
            builder.setShowWhen(false);


            updateTitle();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("_1811881173", context.getString(R.string.drink_water), NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(true);
                mChannel.setSound(null, null);

                // Deleting and recreating the channel applies the settings above, since
                // createNotificationChannel does not change the importance or sound of an existing
                // channel.
                if(notificationManager != null) notificationManager.deleteNotificationChannel("_1811881173");

                if(notificationManager != null) notificationManager.createNotificationChannel(mChannel);

            }

            Notification n = builder.build();
            n.flags |= Notification.FLAG_NO_CLEAR;
            n.flags |= Notification.FLAG_AUTO_CANCEL;


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelNotification() {
        try {
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id that postNotification passes to notify, so it removes the posted
            // reminder.
            nm.cancel(1811881171);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void postNotification() {
        try {
            if (notificationManager != null) {
                updateTitle();
                // Posting under a fixed id replaces any previous reminder rather than adding
                // another.
                notificationManager.notify(1811881171, builder.build());

                // soundMode -1 means silent; any other value plays the ringtone chosen in
                // playSound.
                if(soundMode != -1){
                    playSound();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
