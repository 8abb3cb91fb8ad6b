package org.ta.easy.instances;

import java.util.Calendar;
import java.util.Locale;

/**
 * A pre-order date and time. Months run from 1 to 12; a year of 0 means no date was chosen. Only
 * setPreOrderTime makes it a pre-order.
 */
public class PreOrderTime {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private boolean preOrder;

    /**
     * Today's date and time, not a pre-order.
     */
    public PreOrderTime atNow() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        preOrder = false;
        return this;
    }

    public void setPreOrderTime(int hour, int minute, int day, int month, int year) {
        this.hour = hour;
        this.minute = minute;
        this.day = day;
        this.month = month;
        this.year = year;
        preOrder = true;
    }

    public boolean isPreOrder() {
        return preOrder;
    }

    public long getInMilliseconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * The time as the server takes it in "advanced": "yyyy-MM-dd HH:mm:00".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, minute);
    }
}
