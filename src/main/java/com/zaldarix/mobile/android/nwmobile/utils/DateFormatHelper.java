package com.zaldarix.mobile.android.nwmobile.utils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class to format dates.
 */
public class DateFormatHelper {

    /**
     * Date Helper default constructor.
     */
    private DateFormatHelper() {
    }

    /**
     * This method will return a formatted date if the date entered is in a
     * valid date format, else it will return null.
     *
     * @param stringToFormat
     *            - date to format
     * @param dateFromFormat
     *            - original date format
     * @param dateToFormat
     *            - format to return
     * @return The formatted date
     */
    public static String formatDate(String stringToFormat, String dateFromFormat,
            String dateToFormat) {

        // The parse uses Locale.US while the output format uses the device default locale, so
        // month names in the result follow the device.
        DateFormat df = new SimpleDateFormat(dateFromFormat, Locale.US);

        Date date = null;
        try {
            date = df.parse(stringToFormat);
        } catch (ParseException e) {
            // A parse failure is swallowed and the method returns null instead of throwing.
            e.printStackTrace();
        }
        Format formatter = new SimpleDateFormat(dateToFormat);

        return date != null ? formatter.format(date) : null;
    }

    /**
     * This method will return a formatted time if the time entered is in a
     * valid time format, else it will return null.
     *
     * @param stringToFormat
     *            - time to format
     * @param timeFromFormat
     *            - original time format
     * @param timeToFormat
     *            - format to return
     * @return The formatted time
     */
    public static String formatTime(String stringToFormat,
            String timeFromFormat,  String timeToFormat) {

        // A fixed date is prepended so only the time part is parsed
        SimpleDateFormat df = new SimpleDateFormat(
                "MM/dd/yyyy " + timeFromFormat, Locale.US);

        DateFormatSymbols dfs = df.getDateFormatSymbols();
        // The a.m./p.m. markers replace the default AM/PM, so input must use that spelling, e.g.
        // "3:15 p.m.", or parsing fails and null is returned.
        dfs.setAmPmStrings(new String[] {
                "a.m.",
                "p.m."});
        df.setDateFormatSymbols(dfs);

        Date date = null;
        try {
            date = df.parse("01/01/2010 " + stringToFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The output format must get the same symbols too, or it would print the default AM/PM
        // text.
        SimpleDateFormat formatter = new SimpleDateFormat(timeToFormat);

        DateFormatSymbols dsf2 = formatter.getDateFormatSymbols();
        dsf2.setAmPmStrings(new String[] {
                "a.m.",
                "p.m."
        });
        formatter.setDateFormatSymbols(dsf2);

        return date != null ? formatter.format(date) : null;
    }

    /**
     * Generate the current date e.g. yyyy-MM-dd
     *
     * @return The formatted date yyyy-mm-dd
     */
    public static String generateAccidentDateString() {

        return formatAccidentDate(new Date(), "yyyy-MM-dd");
    }

    /**
     * Generate the current time (24hr) e.g. HH:MM:SS
     *
     * @return The formatted time
     */
    public static String generateAccidentTimeString() {

        String returnValue;

        // HH gives a 24-hour clock, e.g. 3:05 pm becomes "15:05:06".
        SimpleDateFormat dateFormat = new SimpleDateFormat(
            "HH:mm:ss");

        returnValue = dateFormat.format(new Date());

        return returnValue;
    }

    /**
     * Formats the date of the given calendar.
     *
     * @param dateToFormat
     *            - date to format
     * @return The formatted date in the MM/DD/YYYY format.
     */
    public static String formatAccidentDateToString(Calendar dateToFormat) {

        return formatAccidentDate(
            dateToFormat.getTime(), "MM/dd/yyyy");
    }

    /**
     * Formats the time of the given calendar as h:mm a.m./p.m.
     * @param dateToFormat
     *            - date to format
     * @return The formatted time
     */
    public static String formatAccidentTimeToString(Calendar dateToFormat) {

        return formatAccidentTime(dateToFormat.getTime());
    }

    /**
     * This method will return a Calendar in a valid
     * time format, else it will return null.
     *
     * @param accidentDate
     *            - date to format MM/dd/yyyy
     * @param accidentTime
     *            - time to format hh:mm a
     * @return The formatted date
     */
    public static Calendar formatAccidentCalendarDate(String accidentDate,
            String accidentTime) {

        // Date and time are joined with " - " to match this pattern, e.g. "06/01/2011" and "3:15
        // p.m." become "06/01/2011 - 3:15 p.m.".
        SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM/dd/yyyy - h:mm a", Locale.US);

        DateFormatSymbols dfs = dateFormat.getDateFormatSymbols();
        dfs.setAmPmStrings(new String[] {
                "a.m.",
                "p.m."});
        dateFormat.setDateFormatSymbols(dfs);

        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(dateFormat.parse(accidentDate
                + " - " + accidentTime));
        } catch (ParseException e) {
            // Null is returned on a bad date or time, so callers must check before using the
            // calendar.
            calendar = null;
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Formats the given date with the given pattern.
     *
     * @param dateToFormat
     *            - date to format
     * @param dateFormat
     *            - pattern to use
     * @return The formatted date
     */
    private static String formatAccidentDate(Date dateToFormat,
            String dateFormat) {

        SimpleDateFormat returnDate = new SimpleDateFormat(
            dateFormat);

        return returnDate.format(dateToFormat);
    }

    /**
     * Formats the time of the given date as h:mm a.m./p.m.
     *
     * @param dateToFormat
     *            - date to format
     * @return The formatted time
     */
    private static String formatAccidentTime(Date dateToFormat) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
            "h:mm a");

        DateFormatSymbols dfs = dateFormat.getDateFormatSymbols();
        dfs.setAmPmStrings(new String[] {
                "a.m.",
                "p.m."});
        dateFormat.setDateFormatSymbols(dfs);

        return dateFormat.format(dateToFormat);
    }
}
