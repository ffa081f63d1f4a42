/*
 * Drives the history chart and calendar through bridge keys and checks the js_chart and
 * js_calendar calls they send: a period label, the page index, the page count, then the rows, each
 * ending in "?#". Tests that record first add two days of one past week, so page 0 is the current,
 * empty period and the records sit on later pages.
 */
package com.weltevo.drinkwater;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends AppTestBase {
    /**
     * Rows as the week chart sends them: the day's place in a Monday-first week (Wednesday 3,
     * Sunday 7), the date, then the two amounts given to wtadd.
     */
    private static final String WED = "3,2025-03-05,1200,40.6";
    private static final String SUN = "7,2025-03-09,800,27";

    @Before
    public void setUp() {
        start();
    }

    private void record() {
        page.call3("wtadd", "2025-03-05#1200#40.6");
        page.call3("wtadd", "2025-03-09#800#27");
    }

    /**
     * Label of the Monday-to-Sunday week holding today; on a Thursday the loop steps back three
     * days, and the end is that Monday plus six.
     */
    private static String currentWeek() {
        Calendar monday = Calendar.getInstance();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        SimpleDateFormat label = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);
        String first = label.format(monday.getTime());
        monday.add(Calendar.DAY_OF_MONTH, 6);
        return first + "-" + label.format(monday.getTime());
    }

    private static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(System.currentTimeMillis());
    }

    /**
     * Sends "i" first so the last call is a known js_info; if key sends nothing, the last call
     * stays equal.
     */
    private void showsNothingNew(String key) {
        page.call("i", 0);
        String before = lastCall();
        page.call(key, 0);
        assertEquals(before, lastCall());
    }

    @Test
    public void theWeekChartPagesThroughTheRecordedWeeksAndStopsAtEitherEnd() {
        record();
        page.call2("hda", 1);
        page.call("hr", 0);
        assertEquals("javascript:js_chart('" + currentWeek() + "',0,2,'')", lastCall());
        // "hn" moves to page 1, the recorded week, while "hp" on page 0 and "hn" on the last page
        // send nothing.
        showsNothingNew("hp");
        page.call("hn", 0);
        assertEquals("javascript:js_chart('03_03_2025-09_03_2025',1,2,'" + WED + "?#" + SUN + "?#')", lastCall());
        showsNothingNew("hn");
        page.call("hp", 0);
        assertTrue(lastCall().startsWith("javascript:js_chart('" + currentWeek() + "',0,2,"));
    }

    @Test
    public void theFirstDayOfTheWeekMovesSundayIntoTheNextWeek() {
        record();
        page.call2("hda", 1);
        // With first day 2 the Sunday row moves to the following week's page, so the records span
        // two pages and the count is 3.
        page.call2("fdw", 2);
        page.call("hr", 0);
        page.call("hn", 0);
        assertEquals("javascript:js_chart('10_03_2025-16_03_2025',1,3,'" + SUN + "?#')", lastCall());
    }

    @Test
    public void theMonthAndYearChartsGroupTheDays() {
        record();
        page.call2("hda", 2);
        page.call("hr", 0);
        assertEquals("javascript:js_chart('" + currentMonth() + "',0,2,'')", lastCall());
        page.call("hn", 0);
        assertEquals("javascript:js_chart('2025-03',1,2,'05,2025-03-05,1200,40.6?#09,2025-03-09,800,27?#')", lastCall());
        // Month rows start with the day of the month. In the year chart the two days merge into
        // one month row with summed amounts: 1200 + 800 = 2000 and 40.6 + 27 = 67.6.
        page.call2("hda", 3);
        page.call("hr", 0);
        page.call("hn", 0);
        assertTrue(lastCall(), lastCall().startsWith("javascript:js_chart('2025',1,2,'03,2025-03-0"));
        assertTrue(lastCall(), lastCall().contains(",2000,67.6?#"));
    }

    @Test
    public void anEmptyHistoryShowsTheCurrentPeriodWithNoValues() {
        page.call2("hda", 1);
        page.call("hr", 0);
        // With no records the count is still 1: the current period with no rows.
        assertEquals("javascript:js_chart('" + currentWeek() + "',0,1,'')", lastCall());
        page.call("hcr", 0);
        assertEquals("javascript:js_calendar('" + currentMonth() + "',0,1,'')", lastCall());
    }

    @Test
    public void theCalendarPagesThroughTheMonthsAndReadsThemAnewOnItsSecondNext() {
        record();
        page.call2("hct", 2);
        page.call("hcr", 0);
        assertEquals("javascript:js_calendar('" + currentMonth() + "',0,2,'')", lastCall());
        showsNothingNew("hcp");
        page.call("hcn", 0);
        // Calendar rows add a trailing number, which the delete test sends back to "htbd".
        assertTrue(lastCall(), lastCall().matches("javascript:js_calendar\\('2025-03',1,2,'05,2025-03-05,1200,40.6,\\d+\\?#09,2025-03-09,800,27,\\d+\\?#'\\)"));

        // This record falls in a month the calendar has not read yet. "hcn" on the last page still
        // sends nothing, while "hcn2" rereads and reaches that month as page 2 of 3.
        page.call3("wtadd", "2024-07-01#500#16.9");
        showsNothingNew("hcn");
        page.call("hcn2", 0);
        assertEquals("javascript:js_calendar('2024-07',2,3,'01,2024-07-01,500,16.9," + 3 + "?#')", lastCall());
        page.call("hcp", 0);
        assertTrue(lastCall().startsWith("javascript:js_calendar('2025-03',1,3,"));
        page.call("sv", 0);
        assertEquals(2, savedPrefs().historyCalendarType);
    }

    @Test
    public void aDayDeletedFromTheCalendarLeavesTheHistory() {
        record();
        page.call("hcr", 0);
        page.call("hcn", 0);
        // The Wednesday row comes first; its trailing number goes to "htbd", after which the month
        // holds only the Sunday row.
        String[] wednesday = lastCall().split("\\?#")[0].split(",");
        page.call("htbd", Integer.parseInt(wednesday[wednesday.length - 1]));
        assertTrue(lastCall(), lastCall().matches("javascript:js_calendar\\('2025-03',1,2,'09,2025-03-09,800,27,\\d+\\?#'\\)"));
    }

    @Test
    public void thePageGetsTheMonthAndWeekdayNamesWhenTheContentStarts() {
        assertTrue(lastCall(), lastCall().endsWith("},'Jan_Feb_Mar_Apr_May_Jun_Jul_Aug_Sep_Oct_Nov_Dec','Mon_Tue_Wed_Thu_Fri_Sat_Sun')"));
    }
}
