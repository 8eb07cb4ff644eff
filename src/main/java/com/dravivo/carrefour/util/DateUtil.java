/*
 * Converts timestamps between database strings ("yyyy-MM-dd HH:mm:ss.SSS" or "yyyy-MM-dd"), epoch
 * milliseconds and readable labels. Parsing and database-style output go through two shared static
 * formatters, while every display formatter is built per call with the default locale. Parse
 * failures return an empty string, and null millis return "<unknown>". Relative labels are
 * measured against the device clock at call time, so the same input gives different text on
 * different days.
 */
package com.dravivo.carrefour.util;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class DateUtil {

    /**
     * Display patterns for dates and 12-hour times; the combined pattern joins them with one space
     * and backs getChatDateTimeFormatter.
     */
    public static final String DATE_FORMAT = "dd MMM yyyy";
    public static final String CHAT_TIME_FORMAT = "h:mm a";
    public static final String CHAT_DATE_TIME_FORMAT = DATE_FORMAT + " " + CHAT_TIME_FORMAT;

    /**
     * Shared parser for full timestamps; getNOW writes in this pattern, so its output can be
     * passed back into convertTime, convertDateTimeNew or convertDate(String).
     */
    static SimpleDateFormat dbDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Shared date-only pattern; getCurrentDate writes it and diffInDaysFromNow reads it.
     */
    static SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Millisecond units for getTimeAgo; DAY_MILLIS is 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Returns only the clock part of a full database timestamp with a zero-padded hour ("hh"), or
     * an empty string when parsing fails.
     */
    public static String convertTime(String dateTime) {
        Date date = null;
        try {
            date = dbDateTimeFormatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            return dateFormat.format(date);
        } else {
            return "";
        }
    }


    /**
     * Labels a timestamp by local calendar day: after today's midnight gives "Today" plus time,
     * between yesterday's and today's midnight gives "Yesterday" plus time, and anything else gets
     * "dd/MM/yy hh:mm a". The checks are strict, so a time exactly at either midnight falls
     * through to the full-date form.
     */
    public static String convertDateTimeNew(String dateTime) {
        // Midnight is taken in the default time zone, so the boundaries follow the device's zone.
        Date dateTimeToday = new DateTime(new Date()).withTimeAtStartOfDay().toDate();
        Date dateTimeYesterday = new DateTime(dateTimeToday).minusDays(1).withTimeAtStartOfDay().toDate();

        Date date = null;
        try {
            date = dbDateTimeFormatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            if (date.after(dateTimeToday)) {
                return "Today " + dateFormat.format(date);
            } else if ((date.after(dateTimeYesterday)) && (date.before(dateTimeToday))) {
                return "Yesterday " + dateFormat.format(date);
            } else {
                dateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.getDefault());
                return dateFormat.format(date);
            }
        } else {
            return "";
        }
    }

    /**
     * A string of 10 or fewer characters after trimming is treated as a bare date and padded to
     * the last millisecond of that day, so the whole day counts as that date. Android DateUtils
     * then phrases the gap at day resolution, and no finer.
     */
    public static String getRelativeTimeSpanDays(String dateTime) {
        if (dateTime != null && dateTime.length() > 0 && dateTime.trim().length() <= 10) {
            dateTime = dateTime + " 23:59:59.999";
        }

        Date date = null;
        try {
            date = dbDateTimeFormatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            long now = System.currentTimeMillis();
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.DAY_IN_MILLIS).toString();
        } else {
            return "";
        }
    }


    /**
     * Spells out the gap to a date as years, months, weeks, days and hours, with " ago" appended
     * when the date is already past. Minutes and seconds are never printed.
     */
    public static String getRelativeTimeSpanDetailed(String dateTime) {
        if (dateTime != null) {
            // Only the text before the first space is kept, so any time part is dropped and the
            // date is always padded to 23:59:59.999 below.
            String[] dateArr = dateTime.split(" ");
            dateTime = dateArr[0];
        }

        if (dateTime != null && dateTime.length() > 0 && dateTime.trim().length() <= 10) {
            dateTime = dateTime + " 23:59:59.999";
        }
        Date date = null;
        try {
            date = dbDateTimeFormatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            boolean isPast = false;

            Period period;
            DateTime start = new DateTime(date.getTime());
            DateTime end = new DateTime();
            // The period is always built from the earlier instant to the later one, so its fields
            // stay non-negative. The direction survives only in isPast.
            if (end.getMillis() > start.getMillis()) {
                isPast = true;
                period = new Period(start, end);

            } else {
                period = new Period(end, start);
            }

            // Each unit is given a singular and a plural suffix, so a gap of one week and two days
            // prints "1 week, 2 days, ".
            PeriodFormatter periodFormatter = new PeriodFormatterBuilder()
                    .appendYears().appendSuffix(" year, ", " years, ")
                    .appendMonths().appendSuffix(" month, ", " months, ")
                    .appendWeeks().appendSuffix(" week, ", " weeks, ")
                    .appendDays().appendSuffix(" day, ", " days, ")
                    .appendHours().appendSuffix(" hour ", " hours ")
                    .printZeroNever()
                    .toFormatter();

            if (isPast) {
                return periodFormatter.print(period) + " ago";
            } else {
                return periodFormatter.print(period);
            }
        } else {
            return "";
        }
    }

    /**
     * Current local time in the full database pattern, or an empty string if formatting throws.
     */
    public static String getNOW() {
        Date rightNow = Calendar.getInstance().getTime();
        String stringDate = "";
        try {
            stringDate = dbDateTimeFormatter.format(rightNow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringDate;
    }

    /**
     * Today's date in the date-only pattern that diffInDaysFromNow accepts.
     */
    public static String getCurrentDate() {
        Date rightNow = Calendar.getInstance().getTime();
        String stringDate = "";
        try {
            stringDate = dbDateFormatter.format(rightNow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringDate;
    }


    /**
     * Counts whole calendar days from a "yyyy-MM-dd" date to today, positive for past dates and
     * negative for future ones. On a parse failure it logs and returns -1, the same value that
     * tomorrow's date gives.
     */
    public static int diffInDaysFromNow(String specificDate) {
        Date date = null;
        try {
            date = dbDateFormatter.parse(specificDate);
        } catch (ParseException e) {
            Log.e("aa", e.getMessage());
        }

        if (date != null) {
            LocalDate dateStart = LocalDate.fromDateFields(date);
            LocalDate dateNow = LocalDate.now();
            return Days.daysBetween(dateStart, dateNow).getDays();
        } else {
            return -1;
        }
    }

    /**
     * Absolute difference in local calendar days, not in 24-hour spans. The arguments are ordered
     * so the count is never negative, and 23:59 one day against 00:01 the next gives 1.
     */
    public static int getDateDiff(long timeInDate) {
        long timeNow = Calendar.getInstance().getTimeInMillis();
        if (timeNow > timeInDate) {
            return Days.daysBetween(new LocalDate(timeInDate), new LocalDate(timeNow)).getDays();
        } else {
            return Days.daysBetween(new LocalDate(timeNow), new LocalDate(timeInDate)).getDays();
        }
    }

    /**
     * On the same calendar day only the time is shown, such as "3:05 PM". A one-day gap with
     * onlyDate shows "YESTERDAY". Any other gap shows the date, with the time appended when
     * onlyDate is false.
     */
    public static String convertTime(Long millis, boolean onlyDate) {
        if (millis == null) {
            return "<unknown>";
        } else {
            String shortDate = "";
            int dateDiff = getDateDiff(millis);
            Date date = new Date(millis);
            if (dateDiff == 0) {
                shortDate = getChatTimeFormatter().format(date);
            } else if ((dateDiff == 1) && onlyDate) {
                shortDate = "YESTERDAY";
            } else {
                if (onlyDate) {
                    shortDate = getChatDateFormatter().format(date);
                } else {
                    shortDate = getChatDateTimeFormatter().format(date);
                }
            }
            return shortDate;
        }
    }

    /**
     * Each getter returns a new instance, so callers can keep or change one without affecting
     * others.
     */
    public static SimpleDateFormat getChatTimeFormatter() {
        return new SimpleDateFormat(CHAT_TIME_FORMAT, Locale.getDefault());
    }

    public static SimpleDateFormat getChatDateFormatter() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    }

    public static SimpleDateFormat getChatDateTimeFormatter() {
        return new SimpleDateFormat(CHAT_DATE_TIME_FORMAT, Locale.getDefault());
    }

    /**
     * Formats epoch millis as "dd MMM yyyy", with the month abbreviated in the default locale.
     */
    public static String convertDate(Long millis) {
        if (millis == null) {
            return "<unknown>";
        } else {
            Date date = new Date(millis);
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            return dateFormat.format(date);
        }
    }

    /**
     * Tries the full timestamp pattern first and then the date-only pattern. It returns an empty
     * string only when both fail.
     */
    public static String convertDate(String dateTime) {
        Date date = null;
        try {
            date = dbDateTimeFormatter.parse(dateTime);
        } catch (ParseException e) {
            try {
                date = dbDateFormatter.parse(dateTime);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return "";
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Turns a past instant into a coarse phrase. Gaps under 1 minute give "just now", under 2
     * minutes "a minute ago", and under 50 minutes "N minutes ago", such as 45 minutes giving "45
     * minutes ago". Under 90 minutes gives "an hour ago", under 24 hours "N hours ago", and under
     * 48 hours "yesterday". Larger gaps print whole days up to 28, and anything older gets an
     * absolute date.
     */
    public static String getTimeAgo(Long timeMillis) {

        // values below 10^12 are taken as seconds
        if (timeMillis < 1000000000000L) {
            // For example, 1,500,000,000 is below the threshold, so it becomes 1,500,000,000,000
            // ms.
            timeMillis *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();

        // A future instant or a non-positive value cannot be phrased as "ago".
        if (timeMillis > now || timeMillis <= 0) {
            return "<unknown>";
        }

        final long diff = now - timeMillis;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Integer division truncates, so a gap of 179 minutes gives "2 hours ago".
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            long days = diff / DAY_MILLIS;
            if (days <= 28) {
                return days + " days ago";
            } else {
                return convertDate(timeMillis);
            }
        }
    }


}
