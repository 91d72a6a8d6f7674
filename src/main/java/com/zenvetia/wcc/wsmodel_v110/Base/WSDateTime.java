/*
 * Holds a date-time as separate fields and converts it to and from java.util.Date and text in the
 * yyyy-MM-dd HH:mm:ss form. The static factories fill a new instance from a GregorianCalendar,
 * either in the JVM default zone or in GMT. toString and toDate convert back the other way and
 * drop the milliseconds. Parse failures are printed and yield null.
 */
package com.zenvetia.wcc.wsmodel_v110.Base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class WSDateTime {
    public int Year;
    public int Month;
    public int Day;
    public int Hour;
    public int Minute;
    public int Second;
    public int MilliSecond;

    /**
     * Year uses %s, so it is not zero-padded, while the other fields are padded to two digits, so
     * Month 3 renders as 03; MilliSecond is left out.
     */
    private static final String DATE_STRING_FORMAT = "%s-%02d-%02d %02d:%02d:%02d";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Used only by the static factories, which set every field themselves.
     */
    private WSDateTime() {
    }

    /**
     * Stores the date's fields as seen in GMT by copying them from toWSDateUTC.
     */
    public WSDateTime(java.util.Date date) {
        WSDateTime dateTime = toWSDateUTC(date);
        this.Year = dateTime.Year;
        this.Month = dateTime.Month;
        this.Day = dateTime.Day;
        this.Hour = dateTime.Hour;
        this.Minute = dateTime.Minute;
        this.Second = dateTime.Second;
        this.MilliSecond = dateTime.MilliSecond;
    }

    public static WSDateTime toWSDate(Date date) {
        WSDateTime res = new WSDateTime();

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        res.Year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January (0) is stored as 1.
        res.Month = cal.get(Calendar.MONTH) + 1;
        res.Day = cal.get(Calendar.DATE);
        res.Hour = cal.get(Calendar.HOUR_OF_DAY);
        res.Minute = cal.get(Calendar.MINUTE);
        res.Second = cal.get(Calendar.SECOND);
        res.MilliSecond = cal.get(Calendar.MILLISECOND);

        return res;
    }

    public static WSDateTime toWSDateUTC(java.util.Date date) {
        WSDateTime res = new WSDateTime();

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);

        res.Year = cal.get(Calendar.YEAR);
        res.Month = cal.get(Calendar.MONTH) + 1;
        res.Day = cal.get(Calendar.DATE);
        res.Hour = cal.get(Calendar.HOUR_OF_DAY);
        res.Minute = cal.get(Calendar.MINUTE);
        res.Second = cal.get(Calendar.SECOND);
        res.MilliSecond = cal.get(Calendar.MILLISECOND);

        return res;
    }

    /**
     * Parses the toString text in the JVM default time zone, so milliseconds are lost; returns
     * null if parsing fails.
     */
    public java.util.Date toDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        java.util.Date date = null;
        try {
            date = sdf.parse(toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    @Override
    public String toString() {
        return String.format(DATE_STRING_FORMAT, this.Year, this.Month, this.Day, this.Hour, this.Minute, this.Second);
    }

    public static WSDateTime utcFromString(String dateString) {
        WSDateTime time;
        // Null or empty input falls back to the epoch string read through DateFromString, so the
        // fields keep those values without a GMT shift.
        if(dateString == null || dateString.length() == 0){
            dateString = "1970-01-01 00:00:00";
            time = DateFromString(dateString);
        }else {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            try {
                // The text is read as local time and then re-expressed in GMT; with a default zone
                // of UTC+2, 10:00:00 becomes Hour 8.
                java.util.Date d = sdf.parse(dateString);
                time = toWSDateUTC(d);
            } catch (ParseException e) {
                e.printStackTrace();
                time = null;
            }
        }

        return time;
    }

    public static WSDateTime DateFromString(String dateString) {
        WSDateTime time;
        if(dateString == null || dateString.length() == 0){
            dateString = "1970-01-01 00:00:00";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        try {
            java.util.Date d = sdf.parse(dateString);
            time = toWSDate(d);
        } catch (ParseException e) {
            e.printStackTrace();
            time = null;
        }

        return time;
    }

    /**
     * Compares through toDate, so two values that differ only in MilliSecond compare as equal.
     */
    public int compareTo(WSDateTime date) {
        Date date1 = this.toDate();
        Date date2 = date.toDate();

        return date1.compareTo(date2);
    }
}
