package calnelia.com.yidian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The date rules behind the party time picker, the update check and the goods expiry checks. */
public class DateUtilsTest {

    @Test
    public void partyTimePickerDatesAndTimestamps() {
        // PartyTimeScrollView pairs the two lists by index, starting from today.
        List<String> dates = DateUtils.getDateList();
        List<String> weekdays = DateUtils.getUpcomingWeekdays();
        assertEquals(14, dates.size());
        assertEquals(14, weekdays.size());
        assertEquals(DateUtils.today(), dates.get(0));
        for (int i = 1; i < dates.size(); i++) {
            long step = DateUtils.parseTime(dates.get(i) + " 12:00:00")
                    - DateUtils.parseTime(dates.get(i - 1) + " 12:00:00");
            assertEquals(dates.get(i), 24 * 60 * 60 * 1000L, step);
            assertEquals(DateUtils.weekdayOf(dates.get(i)), weekdays.get(i));
        }
        assertEquals("周一", DateUtils.weekdayOf("2024-01-01"));
        assertEquals("周日", DateUtils.weekdayOf("2023-12-31"));

        // PartyTimeChoseActivity: picked date + clock text -> start time -> text sent to the server.
        String picked = dates.get(13) + " " + "18:30:00";
        long start = DateUtils.parseTime(picked);
        assertEquals(picked, DateUtils.formatDateTime(start));
        assertEquals("18:30", DateUtils.formatTime(start));
        assertEquals(picked.substring(0, 16).replace('-', '/'), DateUtils.formatSlashDateTime(start));
        assertEquals(0, DateUtils.parseTime("18:30"));
    }

    @Test
    public void savedCheckTimeReadsBack() {
        // AppUpdater stores formatDate(now) and later reads it with parseDateTime.
        Date now = new Date();
        Date read = DateUtils.parseDateTime(DateUtils.formatDate(now));
        assertEquals(now.getTime() / 1000, read.getTime() / 1000);
        assertNull(DateUtils.formatDate(null));
        assertNull(DateUtils.parseDateTime(""));
        assertNull(DateUtils.parseDateTime("not a date"));
        assertTrue(DateUtils.formatSmartDateTime(now.getTime()).startsWith("今天 "));
    }

    @Test
    public void goodsAvailableOnlyUntilTheirTime() {
        long now = System.currentTimeMillis();
        assertFalse(DateUtils.isNotExpired(0));
        assertFalse(DateUtils.isNotExpired(now - 1000));
        assertTrue(DateUtils.isNotExpired(now + 60000));
    }

    @Test
    public void chatDateShowsAfterAGapOfMinutes() {
        // ChattingAdapter hides a row's date when it came within a few minutes of the one before.
        long before = DateUtils.parseTime(DateUtils.today() + " 10:58:00");
        assertEquals(4, DateUtils.minuteDifference(before, before + 4 * 60000));
        assertEquals(120, DateUtils.minuteDifference(before + 2 * 3600000, before));
    }
}
