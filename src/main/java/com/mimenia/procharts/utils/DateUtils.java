/*
 * Converts dates between strings, java.util.Date and Joda DateTime using SimpleDateFormat
 * patterns, several of them held as constants here. The parsing helpers catch ParseException and
 * report failure through null, an empty string or zero instead of throwing. Each call builds its
 * own SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.mimenia.procharts.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class DateUtils {

    public static final String fullFormat = "EEEE, dd MMMM yyyy";
    public static final String slashFormat = "yyyy/MM/dd";
    public static final String dashFormat = "yyyy-MM-dd";
    public static final String generalFormat = "MM/dd/yyyy hh:mm a";
    public static final String m3Format = "MMM dd, yyyy";
    public static final String m3hFormat = "hh:mm";
    public static final String generalDateFormat = "MMMM dd, yyyy";
    public static final String generalTimeFormat = "hh:mm a";

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Turns a fractional day count into whole seconds from now, truncating the fraction, so 1.5
     * becomes 129600 seconds; the result reads as the m3Format date, then " at ", then the
     * m3hFormat time.
     */
    public static String getExpireDate(float fDay) {
        int seconds = (int) (fDay * (60 * 60 * 24));
        DateTime dt = new DateTime();
        dt = dt.plusSeconds(seconds);
        return DateUtils.datetimeToString(dt, DateUtils.m3Format) + " at " + DateUtils.datetimeToString(dt, DateUtils.m3hFormat);
    }

    public static String getDateStringWithOffset(DateTime dateTime, int offset) {
        // Shifts by whole days in milliseconds, then resets to midnight in the default zone, so an
        // offset of -1 gives the previous day as yyyy/MM/dd.
        return DateUtils.datetimeToString(new DateTime(dateTime.getMillis() + DAY_MILLIS * offset).withTime(0, 0, 0, 0), DateUtils.slashFormat);
    }

    public static DateTime getDateAfterTimeStamp(int timeStamp) {
        // timeStamp is in seconds.
        return new DateTime().plusSeconds(timeStamp);
    }

    /**
     * Returns null when parsing fails; otherwise keeps only year, month and day and drops the
     * parsed time of day.
     */
    public static DateTime convertStringToDateTime(String strDate, SimpleDateFormat simpleDateFormat){
        Date date = null;

        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return null;
        }

        Calendar calendarStartDate = Calendar.getInstance();
        calendarStartDate.setTime(date);

        int year = calendarStartDate.get(Calendar.YEAR);
        int month = calendarStartDate.get(Calendar.MONTH);
        int dayOfMonth = calendarStartDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0 while Joda counts from 1, hence the +1: January comes back
        // as 0 and becomes 1.
        return new DateTime().withDate(year, month + 1, dayOfMonth).withTime(0, 0, 0, 0);
    }

    public static Date convertStringToDate(String strDate, SimpleDateFormat simpleDateFormat){
        Date date = null;

        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String getStringFromDate(Date theDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm aa");
        return simpleDateFormat.format(theDate);
    }

    public static int compareTime(String time1, String time2, String format) {
        DateFormat f = new SimpleDateFormat(format);
        int compareValue = 0;
        try {
            Date date1 = f.parse(time1);
            Date date2 = f.parse(time2);
            // If either string fails to parse, compareValue stays 0, so a parse failure reads the
            // same as equal times.
            compareValue = date1.compareTo(date2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return compareValue;
    }

    /**
     * Parses an "h:mm aa" time and prints it as yyyy/MM/dd; because only a time is parsed, the
     * formatter's default date fields supply the date, and an unparsable input gives "".
     */
    public static String dateToStringForMenuDate(String dateString) {
        DateFormat parseFormat = new SimpleDateFormat("h:mm aa");
        DateFormat formatter = new SimpleDateFormat(slashFormat);
        String date = "";
        try {
            date =  formatter.format(parseFormat.parse(dateString));
        } catch (ParseException ignored) {}
        return date;
    }

    /**
     * Converts through epoch milliseconds, so the output uses the formatter's default zone and
     * locale rather than the DateTime's own zone.
     */
    public static String datetimeToString(DateTime dateTime, String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(new Date(dateTime.getMillis()));
    }

    public static String convertDateString (String fromDate, String fromFormat, String toFormat) {
        DateFormat parseFormat = new SimpleDateFormat(fromFormat);
        DateFormat formatter = new SimpleDateFormat(toFormat);
        String date = "";
        try {
            date =  formatter.format(parseFormat.parse(fromDate));
        } catch (ParseException ignored) {}
        return date;
    }

    public static String getDateStringWith(int month, int day, int year) {
        // Builds an unpadded "year/month/day" string that the slash pattern still parses, so month
        // 3 and day 7 come out as 07/03/ followed by the year.
        return convertDateString(year + "/" + month + "/" + day, slashFormat, "dd/MM/yyyy");
    }
}
