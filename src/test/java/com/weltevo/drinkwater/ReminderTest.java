/*
 * Tests the reminders end to end. Settings sent through the bridge schedule an alarm, and the
 * alarm's saved intent is broadcast directly to run the receiver. Each test then checks the posted
 * notification, the sound played and the next alarm. Every MediaPlayer is recorded as it is
 * created, and a test content provider supplies the sound list.
 */
package com.weltevo.drinkwater;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.weltevo.drinkwater.app2.AlarmReceiver_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestBase {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Context context;
    private Intent alarmIntent;
    /**
     * Minutes since midnight when the test began; 14:30 gives 870, and the windows below add to it
     * modulo 1440.
     */
    private int now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Calendar cal = Calendar.getInstance();
        now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        start();
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Turns reminders on for the window start..end in minutes, every 60 minutes, with the given
     * sound and "40%" as the value shown in the title, then "nchange" applies them. Exact alarms
     * are allowed first. The scheduled alarm's intent is kept for deliverAlarm, so an alarm must
     * have been scheduled here or the peek returns null.
     */
    private void setReminders(int start, int end, String sound) {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        page.call3("ne", "1");
        page.call3("nst", String.valueOf(start));
        page.call3("net", String.valueOf(end));
        page.call3("ni", "60");
        page.call3("ns", sound);
        page.call3("pc", "40%");
        page.call("nchange", 0);
        alarmIntent = shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * Broadcasts the kept intent instead of waiting for the alarm time, then idles the main looper
     * so work posted there runs before the checks.
     */
    private void deliverAlarm() {
        context.sendBroadcast(alarmIntent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The data source of the first player in STARTED state, or null if none started.
     */
    private DataSource played() {
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return player.getDataSource();
            }
        }
        return null;
    }

    @Test
    public void settingRemindersSetsTheNextAlarmAndStoppingCancelsIt() {
        setReminders(0, 1439, "1");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // With the window covering the whole day, 0 to 1439, the alarm falls after now and within
        // the next 24 hours.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 24L * 3600 * 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver_.class.getName(), intent.getComponent().getClassName());

        page.call("nstop", 0);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        // With SDK_INT forced to 31, the restarted alarm's pending intent is immutable; "sg" with
        // 1 then cancels the alarm.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 31);
        page.call("nstart", 0);
        assertTrue(shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).isImmutable());
        page.call("sg", 1);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

        // "21:15:86400000" sets the alarm to 21:15:00.000 on the day 86400000 ms (one day) from
        // now, which is how the expected time is built below.
        page.call4("nstart_js", "21:15:86400000");
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(System.currentTimeMillis() + 86400000L);
        expected.set(Calendar.HOUR_OF_DAY, 21);
        expected.set(Calendar.MINUTE, 15);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).isImmutable());
    }

    @Test
    public void withoutExactAlarmsNoAlarmIsSetAndThePermissionIsAskedFor() {
        setReminders(0, 1439, "1");
        // Exact alarms are revoked after scheduling: the delivered alarm still posts its
        // notification but schedules no next one, and "nchange" schedules none either.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        deliverAlarm();
        assertEquals(1, posted().size());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        page.call("nchange", 0);
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

        // "npt" asks for what is missing: first the exact-alarm settings screen, then, once exact
        // alarms are allowed, the notification permission. A denied result sent back with request
        // code 33 makes the page receive js_npd('').
        page.call("npt", 0);
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(activity).getNextStartedActivity().getAction());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        page.call("npt", 0);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(33, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:js_npd('')", lastCall());
    }

    @Test
    public void theAlarmPostsTheReminderPlaysTheDefaultSoundAndSetsTheNextOne() {
        setReminders(0, 1439, "1");
        deliverAlarm();

        assertEquals(1, posted().size());
        // The title carries the "40%" set in setReminders, and sound "1" plays the app's raw
        // notification resource; delivery leaves exactly one alarm scheduled.
        assertEquals("Drink water | 40%", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DataSource.toDataSource(context, Uri.parse("android.resource://com.weltevo.drinkwater/" + R.raw.notification)), played());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

        page.call("nclose", 0);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void theReminderFollowsItsWindowTheGoalAndTheSilentSound() {
        // A window starting an hour from now excludes the current minute, so nothing is posted,
        // yet an alarm is still scheduled.
        setReminders((now + 60) % 1440, (now + 120) % 1440, "1");
        deliverAlarm();
        assertTrue(posted().isEmpty());
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());

        // A start one minute after the end wraps past midnight: with now at 870 the window runs
        // from 871 round to 870, so the current minute is inside and a notification is posted,
        // while sound "-1" plays nothing.
        setReminders((now + 1) % 1440, now, "-1");
        deliverAlarm();
        assertEquals(1, posted().size());
        assertNull(played());

        page.call("nclose", 0);
        // After "sg" with 1, even a restarted schedule posts nothing when the kept intent is
        // delivered.
        page.call("sg", 1);
        page.call("nstart", 0);
        deliverAlarm();
        assertTrue(posted().isEmpty());
    }

    @Test
    public void thePickedSoundIsListedSavedAndPlayedByTheNextReminder() {
        setReminders(0, 1439, "2");
        // The provider is registered under authority "media", and "slr" then lists Bell and Chime
        // from it after Default.
        Robolectric.setupContentProvider(SoundProvider.class, "media");
        page.call("slr", 0);
        assertEquals("javascript:js_sound_list(0,'Default#11#Bell#11#Chime')", lastCall());

        // Index 2 is Chime, so its internal media URI with id 12 is played, and "sls" saves it as
        // the reminder sound.
        page.call("slp", 2);
        DataSource chime = DataSource.toDataSource(context, Uri.parse("content://media/internal/audio/media/12"));
        assertEquals(chime, played());
        page.call("sls", 0);
        assertEquals("javascript:js_sound('Chime')", lastCall());

        // Clearing players lets played() see only players created by the next alarm.
        players.clear();
        page.call("nsnd", 0);
        deliverAlarm();
        assertEquals(chime, played());
    }

    /**
     * Serves two internal sounds, ids 11 and 12, and an empty cursor for any URI without
     * "internal". Each requested column is filled: _id, title, title_key as the lowercased title,
     * and any other column with its own name minus double quotes, so a quoted constant in the
     * projection reads back as that constant.
     */
    public static class SoundProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("internal")) {
                String[][] sounds = {{"11", "Bell"}, {"12", "Chime"}};
                for (String[] sound : sounds) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        row[i] = column.equals("_id") ? sound[0] : column.equals("title") ? sound[1]
                                : column.equals("title_key") ? sound[1].toLowerCase() : column.replace("\"", "");
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
