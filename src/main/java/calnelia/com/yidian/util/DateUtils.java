/*
 * Formats and parses dates for display, mostly as Chinese relative labels. Two thread-local
 * formatters fixed to GMT+8 back formatRelative and parseDateTime, and formatDate also uses GMT+8.
 * The other helpers build a new formatter per call in the device's default time zone. The smart
 * formatters classify a time with calendarDaysAgo and then choose a today, yesterday, weekday,
 * month-day or full-date form. The upcoming-date helpers produce fourteen yyyy-MM-dd strings from
 * today onward, which weekdayOf turns into weekday labels.
 */
package calnelia.com.yidian.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 描述： 日期处理工具
 */
public class DateUtils {
    /**
     * Each thread lazily gets its own formatter, because a SimpleDateFormat keeps mutable parse
     * state and cannot be shared across threads.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            SimpleDateFormat tmpFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            tmpFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return tmpFormat;
        }
    };
    /**
     * Date-only formatter that formatRelative uses to decide whether a time falls on today's GMT+8
     * date.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            SimpleDateFormat tmpFormat = new SimpleDateFormat("yyyy-MM-dd");
            tmpFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return tmpFormat;
        }
    };

    public static String formatDate(Date inputDate) {
        return formatDate(inputDate, null);
    }

    /**
     * Returns null for a null date; a null or empty pattern falls back to yyyy-MM-dd HH:mm:ss, and
     * output is always rendered in GMT+8.
     */
    public static String formatDate(Date inputDate, String dateFormat) {
        String strDatetime = null;
        if (inputDate != null) {
            String format = (dateFormat == null || dateFormat.length() == 0) ? "yyyy-MM-dd HH:mm:ss"
                    : dateFormat;
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            strDatetime = sdf.format(inputDate);
        }
        return strDatetime;
    }

    /**
     * 2012-09-10 13:39:11
     */
    public static String formatRelative(final String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return "";
        }
        String newText;
        Date date = parseDateTime(datetime);
        // Text that does not parse as yyyy-MM-dd HH:mm:ss yields "Unknown" instead of throwing.
        if (date == null)
            return "Unknown";
        Calendar calendar = Calendar.getInstance();// 当前时间
        String today = dateFormat.get().format(calendar.getTime());
        String targetDate = dateFormat.get().format(date);
        // On the same GMT+8 day the elapsed time is cut to whole hours: 2h40m ago gives "2小时前", 42
        // minutes ago gives "42分钟前", and 3 minutes ago gives "刚刚". A later time within the hour
        // makes the difference negative, so the max with 1 yields 1 minute and also "刚刚".
        if (today.equals(targetDate)) {
            int hours = Math.abs((int) ((calendar.getTimeInMillis() - date
                    .getTime()) / (60 * 60 * 1000)));
            if (hours == 0) {
                int minutes = (int) Math.abs(Math.max((calendar
                        .getTimeInMillis() - date.getTime()) / (60 * 1000), 1));
                newText = minutes < 5 ? "刚刚" : minutes + "分钟前";
            } else {
                newText = hours + "小时前";
            }
        } else {
            // Day numbers here are whole GMT+8 days since the epoch. A difference of
            // 1 to 59 gives "N天前"; anything else shows the first 10 characters of the input.
            long days = ((date.getTime() + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000));
            long todayDays = ((calendar.getTimeInMillis() + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000));
            int diffDay = (int) (todayDays - days);
            boolean isTwoMonths = diffDay < 60 & diffDay > 0;
            if (isTwoMonths) {
                newText = String.valueOf(diffDay) + "天前";
            } else {
                newText = datetime.substring(0, 10);
            }
        }
        return newText;
    }

    public static Date parseDateTime(String input) {
        return parseDateTime(input, null);
    }

    /**
     * Parses with the thread-local GMT+8 yyyy-MM-dd HH:mm:ss formatter. It returns null for null
     * or empty input and for unparsable text, printing the stack trace in the last case.
     */
    public static Date parseDateTime(String strDatetime, String stringFormat) {
        Date date = null;
        if (strDatetime != null && strDatetime.length() != 0) {
            try {
                date = dateTimeFormat.get().parse(strDatetime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * This and the fixed-pattern helpers below create a new formatter per call and use the
     * device's default time zone and locale, so their output can differ from the GMT+8 methods by
     * the zone offset.
     */
    public static String formatSlashDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    public static String formatSlashDate(long datetimeInMillis) {
        return new SimpleDateFormat("yyyy/MM/dd")
                .format(new Date(datetimeInMillis));
    }

    public static String formatMonthDay(long datetimeInMillis) {
        return new SimpleDateFormat("MM/dd")
                .format(new Date(datetimeInMillis));
    }

    /**
     * EEE gives the locale's short weekday name.
     */
    public static String formatWeekday(long datetimeInMillis) {
        return new SimpleDateFormat("EEE")
                .format(new Date(datetimeInMillis));
    }

    public static String formatWeekdayTime(long datetimeInMillis) {
        return new SimpleDateFormat("EEE HH:mm")
                .format(new Date(datetimeInMillis));
    }

    public static String formatMonthDayTime(long datetimeInMillis) {
        return new SimpleDateFormat("MM/dd HH:mm")
                .format(new Date(datetimeInMillis));
    }

    public static String formatSlashDateTime(long datetimeInMillis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm")
                .format(new Date(datetimeInMillis));
    }

    public static String formatCompact(long datetimeInMillis) {
        return new SimpleDateFormat("yyyyMMddHHmm")
                .format(new Date(datetimeInMillis));
    }

    /**
     * e.g. "2015-10-01 10:10:22"
     */
    public static String formatDateTime(long datetimeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(datetimeInMillis));
    }

    /**
     * e.g. "2015/08/20 18:30:00"
     */
    public static String formatSlashDateTimeSec(long datetimeInMillis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new Date(datetimeInMillis));
    }

    /**
     * e.g. "10:11"
     */
    public static String formatTime(long datetimeInMillis) {
        return new SimpleDateFormat("HH:mm")
                .format(new Date(datetimeInMillis));
    }

    /**
     * e.g. "10:11:22"
     */
    public static String formatTimeSec(long datetimeInMillis) {
        return new SimpleDateFormat("HH:mm:ss")
                .format(new Date(datetimeInMillis));
    }

    /**
     * e.g. "今天 17:21" --> "昨天 17:21" --> "周三 17:21" --> "02/12 17:20" -->
     * "2014/02/12 17:20"
     */
    public static String formatSmartDateTime(long datetimeInMillis) {
        // Calendar days are compared. Values below today's DAY_OF_WEEK minus 1 show the
        // weekday: on Thursday (5), daysAgo 2 or 3 shows the weekday and 4 falls through to the
        // date.
        Date now = new Date(System.currentTimeMillis());
        Date last = new Date(datetimeInMillis);
        int daysAgo = calendarDaysAgo(datetimeInMillis);
        if (daysAgo == 0) {
            return "今天 " + formatTime(datetimeInMillis);
        } else if (daysAgo == 1) {
            return "昨天 " + formatTime(datetimeInMillis);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            if (daysAgo < cal.get(Calendar.DAY_OF_WEEK) - 1) {
                return formatWeekdayTime(datetimeInMillis);
            } else {
                // The year digits of now and the given time are compared: the same year gives
                // MM/dd HH:mm, otherwise yyyy/MM/dd HH:mm.
                SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");// 只比较年
                int years = Integer.parseInt(yearSdf.format(now))
                        - Integer.parseInt(yearSdf.format(last));
                return years == 0 ? formatMonthDayTime(datetimeInMillis)
                        : formatSlashDateTime(datetimeInMillis);
            }
        }
    }

    /**
     * e.g. "17:21" --> "昨天" --> "周三" --> "02/12" --> "2014/02/12"
     */
    public static String formatSmartDate(long datetimeInMillis) {
        // Uses the same classification as formatSmartDateTime, but today shows only HH:mm and
        // earlier days drop the time.
        Date now = new Date(System.currentTimeMillis());
        Date last = new Date(datetimeInMillis);
        int daysAgo = calendarDaysAgo(datetimeInMillis);
        if (daysAgo == 0) {
            return formatTime(datetimeInMillis);
        } else if (daysAgo == 1) {
            return "昨天";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // On Sunday DAY_OF_WEEK is 1, so the bound is 0 and any day two or more back skips the
            // weekday form. Future times give a negative daysAgo, which is below the bound on
            // every day and so always shows the weekday.
            if (daysAgo < cal.get(Calendar.DAY_OF_WEEK) - 1) {
                return formatWeekday(datetimeInMillis);
            } else {
                SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");// 只比较年
                int years = Integer.parseInt(yearSdf.format(now))
                        - Integer.parseInt(yearSdf.format(last));
                return years == 0 ? formatMonthDay(datetimeInMillis)
                        : formatSlashDate(datetimeInMillis);
            }
        }
    }

    /**
     * Whole minutes between the two times, in either order; 10:58 and 11:02 give 4.
     */
    public static int minuteDifference(long millis1, long millis2) {
        return (int) Math.abs((millis1 - millis2) / 60000);
    }

    /**
     * A value of 0 counts as unset and yields false; otherwise the result is true only while now
     * is before the given instant, so one minute ahead gives true and one second ago gives false.
     */
    public static boolean isNotExpired(long datetimeInMillis) {
        return datetimeInMillis != 0
                && System.currentTimeMillis() < datetimeInMillis;
    }

    /**
     * Gives one label per entry of getDateList, so fourteen labels starting with today's weekday.
     */
    public static List<String> getUpcomingWeekdays() {
        List<String> weekDayList = new ArrayList<String>();
        List<String> dateList = getDateList();
        for (String date : dateList) {
            weekDayList.add(weekdayOf(date));
        }
        return weekDayList;
    }

    public static List<String> getDateList() {
        List<String> dateList = new ArrayList<String>();
        for (String date : upcomingDates(14)) {
            dateList.add(date);
        }
        return dateList;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch matches. If the
     * text does not parse, the calendar keeps the current time and today's label is returned.
     */
    public static String weekdayOf(String date) {
        String weekDay = "";
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(simpleDate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            weekDay += "周日";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            weekDay += "周一";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            weekDay += "周二";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            weekDay += "周三";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            weekDay += "周四";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            weekDay += "周五";
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            weekDay += "周六";
        }
        return weekDay;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns 0 when parsing fails.
     */
    public static long parseTime(String text) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = 0;
        try {
            Date date = sdf.parse(text);
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Parses yyyy-MM-dd in the default time zone, which gives local midnight; any failure returns
     * the current date and time instead.
     */
    public static Date parseDateOrNow(String text) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(text);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    private static List<String> upcomingDates(int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < days; i++) {
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so a DAY_OF_YEAR past the year's length rolls over:
            // on 30 December, i = 3 yields 2 January of the next year.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + i);
            list.add(sdf.format(calendar.getTime()));
        }
        return list;
    }

    /**
     * Both times are cut to local midnight before subtracting, and the quotient is rounded so that
     * a 23- or 25-hour daylight-saving day still counts as one. For example, yesterday at 23:59
     * gives 1, later today gives 0, and tomorrow gives -1.
     */
    private static int calendarDaysAgo(long datetimeInMillis) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(datetimeInMillis);
        for (Calendar c : new Calendar[]{today, day}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis())
                / (24d * 60 * 60 * 1000));
    }

    /**
     * Returns today's date as yyyy-MM-dd in the default time zone; adding 0 to DAY_OF_YEAR leaves
     * the calendar unchanged.
     */
    public static String today() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 0);
        return sdf.format(calendar.getTime());
    }

    /**
     * s holds epoch milliseconds as decimal text. Null, empty or the literal "null" give an empty
     * string, and non-numeric text makes Long.valueOf throw NumberFormatException. Output uses the
     * default time zone and the given pattern, which defaults to yyyy-MM-dd HH:mm:ss.
     */
    public static String formatTimestamp(String s, String pattern) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "";
        }

        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        long timeInMillis = Long.valueOf(s);

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(timeInMillis));
    }
}
