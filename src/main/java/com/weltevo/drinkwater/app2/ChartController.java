/*
 * Drives the history chart and the monthly calendar shown in the app's web view. It pulls date
 * labels and per-period rows from activity.database and keeps the current page index for each
 * view. It then pushes the selected page to JavaScript by calling js_chart or js_calendar through
 * activity.webView.loadUrl. A label list must be loaded first (loadChartPeriod or loadMonths),
 * because each page index is bounded by its label list. The class also writes and deletes history
 * records, and checkDayChange closes the previous day's running total into the database and resets
 * today's counters in activity.settings.
 */
package com.weltevo.drinkwater.app2;

import android.text.TextUtils;

import com.weltevo.drinkwater.MainActivity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ChartController {

    private final MainActivity activity;

    /**
     * Period name passed to getDateList and getHistory; one of "week", "month" or "year", set by
     * loadChartPeriod.
     */
    private String chartPeriod = "week";


    /**
     * Positions within chartLabels and calendarLabels; the page methods keep them between 0 and
     * size-1, and loadChartPeriod resets chartIndex to 0.
     */
    private int chartIndex = 0;
    private int calendarIndex = 0;

    /**
     * Rows of the page last fetched for each view; they are only read while building the string
     * sent to JavaScript.
     */
    private ArrayList<String[]> chartData = new ArrayList<>();
    private ArrayList<String> chartLabels = new ArrayList<>();

    private ArrayList<String[]> calendarData = new ArrayList<>();
    private ArrayList<String> calendarLabels = new ArrayList<>();





    public ChartController(MainActivity mainActivity){
        this.activity = mainActivity;


    }


    //Formats a "yyyy-ww" week label as a date range
    private String formatWeekRange(String weekStr) {
        // Labels of five characters or fewer yield an empty range; otherwise the first four
        // characters are the year and everything after the separator is the week number.
        if(weekStr.length() > 5){
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            // With Monday as the first day and seven minimal days, week 1 is the first full
            // Monday-to-Sunday week of the year.
            c.setMinimalDaysInFirstWeek(7);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            c.set(Calendar.YEAR, Integer.parseInt(weekStr.substring(0,4)));
            c.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(weekStr.substring(5)));
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM", Locale.ENGLISH);
            SimpleDateFormat sdfy = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            String t1 = sdf.format(c.getTime());
            String t2 = sdfy.format(c.getTime());
            // Moves from the Monday to the Sunday of the same week, giving the form
            // dd_MM_yyyy-dd_MM_yyyy; each end carries its own year, so a week crossing New Year
            // shows both years.
            c.add(Calendar.DAY_OF_WEEK, 6);
            String t3 = sdf.format(c.getTime());
            String t4 = sdfy.format(c.getTime());
            return t1 + "_" + t2 +"-"+ t3 + "_" + t4;
        }else{
            return "";
        }
    }



    public void deleteRecord(int rowId) {
        activity.database.deleteRecord(rowId);
    }

    public void saveRecord(String r) {
        try {
            if(activity.database != null){
                // Expects "date#amount#floz"; with fewer than three parts the index exception is
                // caught and printed and nothing is saved, and parts beyond the third are ignored.
                String[] d = r.split("#");
                String date = d[0];
                String amount = d[1];
                String floz = d[2];
                activity.database.saveDay(date, amount, floz);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadMonths(){
        // calendarIndex is not reset here; updateCalendar returns early if the index is past the
        // end of the new list.
        calendarLabels = activity.database.getDateList("month", activity.settings.firstDayOfWeek);
        updateCalendar();
    }

    public void loadChartPeriod(){
        chartPeriod = "week";

        // Setting 2 selects months and 3 selects years; any other value keeps the week default.
        switch (activity.settings.historyDateActive){
            case 2:
                chartPeriod = "month";
                break;

            case 3:
                chartPeriod = "year";
                break;
        }

        // Starting at index 0 avoids keeping an index left over from a longer list for another
        // period.
        chartIndex = 0;
        chartLabels = activity.database.getDateList(chartPeriod, activity.settings.firstDayOfWeek);
        updateChart();
    }

    public void reloadMonths(){
        calendarLabels = activity.database.getDateList("month", activity.settings.firstDayOfWeek);
    }

    public String getShortMonthsJs(){
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getShortMonths returns thirteen entries, the last empty for twelve-month calendars, so
        // empty names are dropped before joining, e.g. 'Jan_Feb_..._Dec'.
        String[] months = dfs.getShortMonths();
        ArrayList<String> newMonths = new ArrayList<>();
        for (String s : months) {
            if (!s.trim().isEmpty()) {
                newMonths.add(s);
            }
        }

        return "'" + TextUtils.join("_", newMonths) + "'";
    }

   public String getShortWeekdaysJs(){
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7) with an empty entry
        // 0, so after filtering, newDays starts at Sunday.
        String[] weekdays = dfs.getShortWeekdays();
        ArrayList<String> newDays = new ArrayList<>();
        ArrayList<String> wd = new ArrayList<>();
        for (String s : weekdays) {
            if (!s.trim().isEmpty()) {
                newDays.add(s);
            }
        }

        // Moves Sunday to the end, giving a Monday-first list such as
        // 'Mon_Tue_Wed_Thu_Fri_Sat_Sun'.
        for (int i = 0; i < newDays.size(); i++) {
            if (i > 0) wd.add(newDays.get(i));
        }
        wd.add(newDays.get(0));

        return "'" + TextUtils.join("_", wd) + "'";
    }

    public void previousChartPage(){
        if(chartIndex > 0){
            chartIndex--;
            updateChart();
        }
    }

    public void previousCalendarPage(){
        if(calendarIndex > 0){
            calendarIndex--;
            updateCalendar();
        }
    }

    public void nextChartPage(){
        // With no labels, size()-1 is -1, so no page can be turned.
        if(chartIndex < chartLabels.size()-1){
            chartIndex++;
            updateChart();
        }
    }

    public void nextCalendarPage(){
        if(calendarIndex < calendarLabels.size()-1){
            calendarIndex++;
            updateCalendar();
        }
    }

    public void updateCalendar(){

        // Both early returns below leave the web view showing its previous page.
        if(calendarData.size() > 0) calendarData.clear();

        if(calendarLabels.size() == 0) return;
        if(calendarIndex > calendarLabels.size()-1) return;

        calendarData = activity.database.getHistory("month_calendar", calendarLabels.get(calendarIndex), activity.settings.firstDayOfWeek);
        String cDate = calendarLabels.get(calendarIndex);
        StringBuilder values = new StringBuilder();

        if(!calendarData.isEmpty()){
            // Each row is sent as its first five fields joined by commas and ended with "?#", so
            // two rows give "a,b,c,d,e?#f,g,h,i,j?#"; JavaScript receives the label, index, label
            // count and this string.
            for (int i = 0; i < calendarData.size(); i++ ) {
                values.append(calendarData.get(i)[0]);
                values.append(",");
                values.append(calendarData.get(i)[1]);
                values.append(",");
                values.append(calendarData.get(i)[2]);
                values.append(",");
                values.append(calendarData.get(i)[3]);
                values.append(",");
                values.append(calendarData.get(i)[4]);
                values.append("?#");
            }

        }

        activity.webView.loadUrl("javascript:js_calendar('"+cDate+"',"+calendarIndex+","+calendarLabels.size()+",'"+values+"')");
    }

    public void updateChart(){

        if(chartData.size() > 0) chartData.clear();

        if(chartLabels.size() == 0) return;
        if(chartIndex > chartLabels.size()-1) return;

        chartData = activity.database.getHistory(chartPeriod, chartLabels.get(chartIndex), activity.settings.firstDayOfWeek);
        String cDate = chartLabels.get(chartIndex);
        // Week labels are shown as a date range rather than in "yyyy-ww" form.
        if(chartPeriod.equals("week")){
            cDate = formatWeekRange(chartLabels.get(chartIndex));
        }
        StringBuilder values = new StringBuilder();

        if(!chartData.isEmpty()){
            // Same encoding as the calendar, but with four fields per row.
            for (int i = 0; i < chartData.size(); i++ ) {
                values.append(chartData.get(i)[0]);
                values.append(",");
                values.append(chartData.get(i)[1]);
                values.append(",");
                values.append(chartData.get(i)[2]);
                values.append(",");
                values.append(chartData.get(i)[3]);
                values.append("?#");
            }

        }

        activity.webView.loadUrl("javascript:js_chart('"+cDate+"',"+chartIndex+","+chartLabels.size()+",'"+values+"')");
    }

    public void checkDayChange(){

        long timeNow = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Both times are reduced to yyyy-MM-dd in the default time zone, so any change of calendar
        // date counts as a new day.
        String startDay = sdf.format(activity.settings.startDate);
        String currentDay = sdf.format(timeNow);

        //Checks to see if it's a new day, if it is, closes the day by saving the total for that day in the history

        if(activity.settings.firstLaunch){
            // the first check after launch never closes the day
        }else if(!startDay.equals(currentDay)){

            // Stores the closed day's cup size and totals under the start date; counters are reset
            // and startDate advanced only if this save succeeds, so a failed save is tried again
            // on the next check.
            boolean saved = activity.database.saveWaterRecord(sdf2.format(activity.settings.startDate), sdf.format(activity.settings.startDate), activity.settings.cupSizeToday, activity.settings.totalMl, activity.settings.totalFlOz);

            if(saved){

                activity.settings.cupSizeToday = "-1";
                activity.settings.totalMl = "0";
                activity.settings.totalFlOz = "0";
                activity.settings.goalReached = -1;
                // Pushes the reset cup size ("-1") to the page before the in-memory log is
                // cleared.
                activity.webView.loadUrl("javascript:js_today_save('"+ activity.settings.cupSizeToday +"')");
                activity.waterLog.resetDay();

                activity.settings.startDate = timeNow;
                activity.settings.savePreferences();
            }

        }

        // Clearing the flag here lets the next call close the day.
        activity.settings.firstLaunch = false;

        // A startDate of 0 means no day has been started yet; setting it to now gives later checks
        // a day to compare against.
        if(activity.settings.startDate == 0){
            activity.settings.startDate = timeNow;
            activity.settings.savePreferences();
        }
    }

}
