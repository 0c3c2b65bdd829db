package calnelia.com.yidian.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils2 {

    /**
     * s is epoch milliseconds as decimal text. Null, empty or the literal "null" yields "".
     * Non-numeric text throws NumberFormatException. Output uses the default time zone.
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
        Date parsedDate = new Date(timeInMillis);
        return dateFormat.format(parsedDate);
    }
}
