/*
 * Checks the day's figures: values sent through the bridge and saved with "sv", and the history
 * row written for a day. It also checks the rollover that closes the last day and resets today's
 * total when the app starts or resumes on a later day.
 */
package com.weltevo.drinkwater;

import com.weltevo.drinkwater.prefs.WaterPrefs;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TodayTest extends AppTestBase {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * History rows for the month holding time, keyed by the first seven characters of its
     * yyyy-MM-dd form; in a row, index 1 is the date and 2 and 3 are the two amounts.
     */
    private List<String[]> monthRows(long time) {
        return activity.database.getHistory("month_calendar", day.format(time).substring(0, 7), 3);
    }

    @Test
    public void recordingTodaySavesTheFiguresAndOneHistoryRowForTheDay() {
        start();
        page.call3("tml", "750");
        page.call3("tfloz", "25.4");
        page.call3("pc", "29%");
        page.call3("szt", "3");
        page.call3("wta", "250");
        page.call3("sg", "2600");
        page.call2("sn", 3);
        String today = day.format(System.currentTimeMillis());
        page.call3("wtadd", today + "#500#16.9");
        // Two records for the same date leave one row holding the later figures, 750 and 25.4.
        page.call3("wtadd", today + "#750#25.4");
        page.call("sv", 0);

        WaterPrefs saved = savedPrefs();
        assertEquals("750", saved.totalMl);
        assertEquals("29%", saved.progressPercent);
        assertEquals("3", saved.cupSizeToday);
        assertEquals(3, saved.cupSizeNum);
        List<String[]> rows = monthRows(System.currentTimeMillis());
        assertEquals(1, rows.size());
        assertEquals(today, rows.get(0)[1]);
        assertEquals("750", rows.get(0)[2]);
        assertEquals("25.4", rows.get(0)[3]);
    }

    @Test
    public void theSavedStateIsHandedBackToThePageAfterARestart() {
        start();
        page.call3("sg", "3100");
        page.call3("ne", "1");
        page.call2("fdw", 2);
        page.call("sv", 0);

        start();
        // After "sv" and a second start, the stored values reach the page in js_state, and a sound
        // title never set arrives as 'Default'.
        assertTrue(lastCall(), lastCall().contains("sg:'3100'"));
        assertTrue(lastCall().contains("ne:'1'"));
        assertTrue(lastCall().contains("fdw:'2'"));
        assertTrue(lastCall().contains("soundTitle:'Default'"));
    }

    @Test
    public void theFirstLaunchClosesNoDayAndStartsToday() {
        start();
        // A first launch writes no history row and sets the start date to today.
        assertTrue(monthRows(System.currentTimeMillis()).isEmpty());
        WaterPrefs saved = savedPrefs();
        assertEquals(day.format(System.currentTimeMillis()), day.format(saved.startDate));
        assertEquals(false, saved.firstLaunch);
    }

    @Test
    public void comingBackOnALaterDayClosesTheLastDayAndResetsToday() {
        long yesterday = System.currentTimeMillis() - DAY;
        WaterPrefs prefs = savedPrefs();
        prefs.firstLaunch = false;
        prefs.startDate = yesterday;
        prefs.totalMl = "1800";
        prefs.totalFlOz = "60.9";
        prefs.goalReached = 1;
        prefs.savePreferences();
        // A stored start date of yesterday makes this start write yesterday's totals as a history
        // row, reset the total to "0" and goalReached to -1, and move the start date to today.
        start();

        List<String[]> rows = monthRows(yesterday);
        assertEquals(1, rows.size());
        assertEquals(day.format(yesterday), rows.get(0)[1]);
        assertEquals("1800", rows.get(0)[2]);
        assertEquals("0", activity.settings.totalMl);
        assertEquals(-1, activity.settings.goalReached);
        assertEquals(day.format(System.currentTimeMillis()), day.format(savedPrefs().startDate));
        assertTrue(lastCall().contains("tml:'0'"));
    }

    @Test
    public void resumingOnALaterDayClosesTheDayAndShowsTheHistoryAnew() {
        start();
        activity.settings.totalMl = "900";
        activity.settings.startDate = System.currentTimeMillis() - DAY;
        // Pausing and resuming with an in-memory start date a day back closes that day: 900
        // reaches the history and the calendar call, the total resets, and the stored total is
        // never 900.
        controller.pause().resume();

        assertEquals("0", activity.settings.totalMl);
        assertTrue(lastCall(), lastCall().startsWith("javascript:js_calendar("));
        assertTrue(lastCall().contains(",900,"));
        assertNotEquals("900", savedPrefs().totalMl);
    }
}
