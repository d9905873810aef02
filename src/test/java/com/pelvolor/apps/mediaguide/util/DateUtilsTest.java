/*
 * Pins the default TimeZone to America/New_York before each test and restores the zone that was
 * captured when the test instance was built. This makes every result that depends on the default
 * zone repeatable. The tests cover ISO 8601 parsing, formatting in the default zone, date
 * comparisons, and checks relative to the current clock. The utcIn and calendarAt helpers build
 * the inputs for those clock checks from System.currentTimeMillis. The last test covers clock
 * times read in a named zone.
 */
package com.pelvolor.apps.mediaguide.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;

public class DateUtilsTest {
    private static final long HOUR = 3600000L;
    /**
     * JUnit builds a new instance for each test, so this is read before fixZone changes the
     * default.
     */
    private final TimeZone original = TimeZone.getDefault();

    @Before
    public void fixZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void parsesIso8601WithAnyOffsetFormOrDateOnly() {
        // All four strings are the same instant: 18:30Z, 20:30 at +02:00 written two ways, and
        // 14:30 at -04.
        for (String s : new String[]{"2020-07-01T18:30:00.000Z", "2020-07-01T20:30:00+02:00", "2020-07-01T20:30:00+0200", "2020-07-01T14:30:00-04"}) {
            assertEquals(s, 1593628200000L, DateUtils.getIso8601AsMilli(s));
        }
        // 1593628200000 minus 1593561600000 is 18.5 hours, so the date-only form maps to midnight
        // UTC, not midnight in New York.
        assertEquals(1593561600000L, DateUtils.getIso8601AsMilli("2020-07-01"));
        assertEquals(1593561600000L, DateUtils.yearMonthDayToMilli("2020-07-01"));
    }

    @Test
    public void timesAreShownInTheDefaultZone() {
        String f = "yyyy-MM-dd HH:mm";
        // New York is UTC-4 in July, so 18:30Z is shown as 14:30.
        assertEquals("2020-07-01 14:30", DateUtils.iso8601ToFormattedString("2020-07-01T18:30:00.000Z", f));
        assertEquals("2020-07-01 14:30", DateUtils.iso8601ToFormattedString("2020-07-01T20:30:00+02:00", f));
        // At UTC-5 in winter, 02:00Z on 1 January is 21:00 on 31 December in New York, which is
        // the day shown.
        assertEquals("Dec 31, 2019", DateUtils.formatStringDate("2020-01-01T02:00:00.000Z"));
        // Kolkata is UTC+5:30, so 18:30Z becomes 00:00 on the next day; restoreZone still puts the
        // original zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("2020-07-02 00:00", DateUtils.iso8601ToFormattedString("2020-07-01T18:30:00+0000", f));
    }

    @Test
    public void yearMonthDayIsTakenAsGivenAndOnlyALaterDayIsGreater() {
        // Passing 3 yields Calendar.MARCH, which is 2, so the month argument is one-based.
        Calendar cal = DateUtils.createCalendarFromYearMonthDay(2020, 3, 1);
        assertArrayEquals(new int[]{2020, Calendar.MARCH, 1},
                new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)});
        assertTrue(DateUtils.isFirstiso8601StringGreaterThanSecond("2020-03-02", "2020-03-01"));
        assertFalse(DateUtils.isFirstiso8601StringGreaterThanSecond("2020-03-01", "2020-03-01"));
        LocalDate today = LocalDate.now();
        assertTrue(DateUtils.isIso8601StringGreaterThanNowUtc(today.plusDays(1) + "T00:00:00.000Z"));
        assertFalse(DateUtils.isIso8601StringGreaterThanNowUtc(today + "T23:00:00.000Z"));
    }

    @Test
    public void storedTimesAreComparedWithNowAndTodayInTheDefaultZone() {
        long now = System.currentTimeMillis();
        // A stored time of 0 counts as elapsed; 25 and 23 hours bracket the 24-hour limit, just as
        // 11 and 13 hours bracket the 12-hour one.
        assertTrue(DateUtils.twentyFourHoursHasElapsed(0));
        assertTrue(DateUtils.twentyFourHoursHasElapsed(now - 25 * HOUR));
        assertFalse(DateUtils.twentyFourHoursHasElapsed(now - 23 * HOUR));
        assertFalse(DateUtils.hasBeen12HoursSinceLast(calendarAt(now - 11 * HOUR)));
        assertTrue(DateUtils.hasBeen12HoursSinceLast(calendarAt(now - 13 * HOUR)));
        assertTrue(DateUtils.isCalendarToday(calendarAt(now)));
        assertFalse(DateUtils.isCalendarToday(calendarAt(now - 48 * HOUR)));
        assertTrue(DateUtils.isIso8601StringGreaterThanNowTimeZoneAdjusted(utcIn(HOUR)));
        assertFalse(DateUtils.isIso8601StringGreaterThanNowTimeZoneAdjusted(utcIn(-HOUR)));
        assertTrue(DateUtils.isIso8601Today(utcIn(0)));
        assertTrue(DateUtils.isIso8601TodayOrAfterToday(utcIn(0)));
        assertFalse(DateUtils.isIso8601TodayOrAfterToday(utcIn(-48 * HOUR)));
        assertTrue(DateUtils.isIso8601BeforeToday(utcIn(-48 * HOUR)));
        assertFalse(DateUtils.isIso8601BeforeToday(utcIn(0)));
        // days to air count across the end of a year
        assertEquals(400, DateUtils.iso8601StringDaysFromNow(utcIn(400 * 24 * HOUR)));
    }

    @Test
    public void clockHoursAreReadInTheirOwnZoneAndCarryIntoTheNextDay() {
        // The hour is read in the zone passed in: 04:00Z on 2 July is midnight in New York.
        assertEquals("12/11c", DateUtils.getShowTimeAiring("2020-07-02T04:00:00.000Z", "America/New_York"));

        Calendar alarm = Calendar.getInstance();
        // The calendar is set to 22:00 on 1 July in New York. Reading the result back gives 00:00
        // on 2 July, two hours later and past midnight, matching Berlin's summer offset of +2 from
        // UTC.
        alarm.set(2020, Calendar.JULY, 1, 22, 0, 0);
        alarm.setTimeInMillis(DateUtils.getTimeZoneAdjustedMilliForCalendar(alarm, TimeZone.getTimeZone("Europe/Berlin")));
        assertArrayEquals(new int[]{2, 0}, new int[]{alarm.get(Calendar.DAY_OF_MONTH), alarm.get(Calendar.HOUR_OF_DAY)});

        long now = System.currentTimeMillis();
        // Adding 2 modulo 24 wraps 22 to 0 and 23 to 1, so the target is always two clock hours
        // on, which the three-hour bound allows.
        int utcHour = (Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).getHour() + 2) % 24;
        long next = DateUtils.getNextUtcHourOccurance(utcHour);
        assertEquals(utcHour, Instant.ofEpochMilli(next).atZone(ZoneOffset.UTC).getHour());
        assertTrue(next > now && next - now < 3 * HOUR);
    }

    /**
     * Instant.toString gives an ISO 8601 UTC string ending in Z for now plus the offset.
     */
    private static String utcIn(long millis) {
        return Instant.ofEpochMilli(System.currentTimeMillis() + millis).toString();
    }

    private static Calendar calendarAt(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }
}
