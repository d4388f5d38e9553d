/*
 * Replacement for the calendar view library (com.haibin:calendarview is not served): one day of
 * the month grid. The one-letter getters are the names the app's code calls.
 */
package com.haibin.calendarview;

public class Calendar {

    private final int year;
    private final int month;
    private final int day;
    private final boolean today;
    private final boolean shownMonth;

    Calendar(int year, int month, int day, boolean today, boolean shownMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.today = today;
        this.shownMonth = shownMonth;
    }

    /** The year. */
    public int j() {
        return year;
    }

    /** The month, 1 to 12. */
    public int d() {
        return month;
    }

    /** The day of the month. */
    public int b() {
        return day;
    }

    /** True for today. */
    public boolean m() {
        return today;
    }

    /** True for a day of the month shown that lies in the range; other days draw greyed. */
    public boolean n() {
        return shownMonth;
    }

    int key() {
        return year * 10000 + month * 100 + day;
    }
}
