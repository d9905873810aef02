/*
 * Converts between the app's date forms: ISO-8601 strings, java.util.Calendar, epoch milliseconds,
 * ThreeTen backport types and display strings. String inputs pass through
 * checkThreeTenCompliantIso8601 so OffsetDateTime.parse accepts them. They are then re-expressed
 * in the device zone or a named zone, or turned into a Calendar by getCalendarFromIso8601 and
 * shifted by iso8601ToCorrectTimezone. Builders take a 1-based month and subtract one for
 * Calendar's 0-based MONTH field, and readers add it back. Many results depend on the device clock
 * and default zone, and there is no shared state because every method is static.
 */
package com.pelvolor.apps.mediaguide.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class DateUtils {

    /**
     * Starts from the current instant, so hour, minute, second and millisecond keep the current
     * time of day and only the date changes. Month 3 becomes Calendar.MONTH 2, which is March.
     * Calendar is lenient by default, so day 30 of month 2 rolls over into early March.
     */
    public static Calendar createCalendarFromYearMonthDay(int year, int month, int day){
        Calendar calToSet = Calendar.getInstance();
        calToSet.set(Calendar.YEAR, year);
        calToSet.set(Calendar.MONTH, month - 1);
        calToSet.set(Calendar.DAY_OF_MONTH, day);
        return calToSet;
    }

    /**
     * Sets every field except milliseconds as wall time in the default zone, then shifts by that
     * zone's offset. In a UTC-5 zone the returned instant is five hours earlier than the fields
     * passed in.
     */
    public static Calendar createCalendarFromYearMonthDayHourMinSecTimeZoneAdjusted(int year, int month, int day,
            int hour, int minute, int second){
        Calendar calToSet = Calendar.getInstance();
        calToSet.set(Calendar.YEAR, year);
        calToSet.set(Calendar.MONTH, month - 1);
        calToSet.set(Calendar.DAY_OF_MONTH, day);
        calToSet.set(Calendar.HOUR_OF_DAY, hour);
        calToSet.set(Calendar.MINUTE, minute);
        calToSet.set(Calendar.SECOND, second);
        return iso8601ToCorrectTimezone(calToSet);
    }

    /**
     * Same shift as the method above, but the time of day is the current one, since only the date
     * fields are set.
     */
    public static Calendar createCalendarFromYearMonthDayWithTimezone(int year, int month, int day){
        Calendar calToSet = Calendar.getInstance();
        calToSet.set(Calendar.YEAR, year);
        calToSet.set(Calendar.MONTH, month - 1);
        calToSet.set(Calendar.DAY_OF_MONTH, day);
        return iso8601ToCorrectTimezone(calToSet);
    }

    /**
     * Reverses createCalendarFromYearMonthDay, giving {year, 1-based month, day}; a Calendar on 9
     * March 2024 gives {2024, 3, 9}.
     */
    public static int[] calendarToYearMonthDayArr(Calendar cal){
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int[] yearMonthDay = new int[3];
        yearMonthDay[0] = year;
        yearMonthDay[1] = month;
        yearMonthDay[2] = day;
        return yearMonthDay;
    }

    /**
     * Takes three separate ints, not an array, and builds the same Calendar as
     * createCalendarFromYearMonthDay.
     */
    public static Calendar createCalendarFromYearMonthDayArr(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal;
    }
    /**
     * (2024, 3, 9) gives "Mar 9". The year only matters when a day rolls over into another month.
     */
    public static String formatToMonthDay(int year, int month, int day){
        Calendar calToSet = Calendar.getInstance();
        calToSet.set(Calendar.YEAR, year);
        calToSet.set(Calendar.MONTH, month - 1);
        calToSet.set(Calendar.DAY_OF_MONTH, day);
        return formatCalendarToString(calToSet, "MMM d");
    }

    /**
     * Mutates and returns the same Calendar. The offset is the default zone's offset in
     * milliseconds at that instant, daylight saving included. UTC+2 adds 7,200,000 ms and UTC-5
     * subtracts 18,000,000 ms, so callers that still need the original must clone it first.
     */
    public static Calendar iso8601ToCorrectTimezone(Calendar cal){
        int offset = TimeZone.getDefault().getOffset(cal.getTimeInMillis());
        cal.add(Calendar.MILLISECOND, offset);
        return cal;
    }
    /**
     * Uses the part after "T" if there is one, otherwise the whole string, and reads the first two
     * colon-separated fields. "2024-03-09T20:30:00Z" gives {20, 30}. A time with no colon throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static int[] iso8601ToHourMin(String iso8601){
        String[] timeString;
        int[] arr;
        String date;
        if (iso8601 != null && !iso8601.equals("")){
            if(iso8601.contains("T")){
                date = iso8601.split("T")[1];
            } else {
                date = iso8601;
            }

            timeString = date.split(":");
            Log.i("hour min crash", "0: " + timeString[0] + " 1: " + timeString[1]);
            arr = new int[]{Integer.valueOf(timeString[0]), Integer.valueOf(timeString[1])};
        } else {
            arr = new int[]{0, 0, 0};
        }
        return arr;
    }

    /**
     * Uses the part before "T", so a trailing "-05:00" offset never reaches the dash split.
     * "2024-03-09T20:30:00Z" gives {2024, 3, 9}. Null or empty gives zeros, and fewer than three
     * dash-separated parts throws ArrayIndexOutOfBoundsException.
     */
    public static int[] iso8601ToYearMonthDayArr(String iso8601){
        String date;
        String[] yearMonthDay;
        int[] result;
        if (iso8601 != null && !iso8601.equals("")) {

            if(iso8601.contains("T")){
                date = iso8601.split("T")[0];
            } else {
                date = iso8601;
            }

            yearMonthDay = date.split("-");
            result = new int[]{Integer.valueOf(yearMonthDay[0]), Integer.valueOf(yearMonthDay[1]), Integer.valueOf(yearMonthDay[2])};
        } else {
            result = new int[] {0, 0, 0};
        }
        return result;
    }

    /**
     * Compares calendar dates only. The time of day and offset in either string are dropped by
     * iso8601ToYearMonthDayArr before the Calendars are built.
     */
    public static boolean isFirstiso8601StringGreaterThanSecond(String first, String second){
        int[] firstArr = iso8601ToYearMonthDayArr(first);
        Calendar firstCal = createCalendarFromYearMonthDay(firstArr[0], firstArr[1], firstArr[2]);

        int[] secondArr = iso8601ToYearMonthDayArr(second);
        Calendar secondCal = createCalendarFromYearMonthDay(secondArr[0], secondArr[1], secondArr[2]);

        long firstTime = firstCal.getTimeInMillis();
        long secondTime = secondCal.getTimeInMillis();

        return firstTime > secondTime;
    }

    /**
     * A new SimpleDateFormat is built per call because instances are not thread-safe. The English
     * locale fixes month and day names whatever the device language. The formatter's default zone,
     * not the Calendar's own zone, decides the printed fields.
     */
    public static String formatCalendarToString(Calendar cal, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    /**
     * Expects "yyyy-MM-dd" and appends midnight UTC, so "2024-03-09" parses as
     * 2024-03-09T00:00:00Z and returns 1709942400000. Null or empty returns the current time, and
     * any other shape makes Instant.parse throw DateTimeParseException.
     */
    public static long yearMonthDayToMilli(String yearMonthDay){
        if(yearMonthDay == null || yearMonthDay.equals("")){
            return System.currentTimeMillis();
        }else {
            yearMonthDay +="T00:00:00.00Z";
            Instant instant = Instant.parse(yearMonthDay);
            return instant.toEpochMilli();
        }
    }

    /**
     * Returns the UTC calendar date, which can differ from the local date. At 20:00 in a UTC-5
     * zone, zero days back gives the next day's date.
     */
    public static String yearMonthDayXDaysBackUTC(int xDaysBack){
        ZonedDateTime utcDateTime = localTimeToUtc(xDaysBack);
        return formatZonedDateTime(utcDateTime, "yyyy-MM-dd");
    }

    /**
     * minusDays keeps the device's current offset, and the instant is then re-expressed at offset
     * zero.
     */
    private static ZonedDateTime localTimeToUtc(int xDaysBack){
        OffsetDateTime currentTime = OffsetDateTime.now();
        OffsetDateTime xDaysBackTime = currentTime.minusDays(xDaysBack);
        return xDaysBackTime.atZoneSameInstant(ZoneId.ofOffset("", ZoneOffset.UTC));
    }

    /**
     * Normalises, parses, then multiplies whole epoch seconds by 1000, so fractions of a second
     * are dropped. An input ending ".750Z" returns a value ending in 000. Empty input becomes ""
     * and parse throws DateTimeParseException.
     */
    public static long getIso8601AsMilli(String iso8601){
        String iso8601Compliant = checkThreeTenCompliantIso8601(iso8601);
        return OffsetDateTime.parse(iso8601Compliant).toEpochSecond() * 1000L;
    }

    /**
     * Existing commas are stripped first so already-grouped input parses again. "#,###" rounds to
     * a whole number with DecimalFormat's default HALF_EVEN, so "1234.5" gives "1,234". The
     * grouping symbol follows the device locale. On a parse failure val is still 0, so the catch
     * returns "0.0".
     */
    public static String formatStringWithCommas(String input){
        if (input == null || input.isEmpty()){
            return "0";
        } else {
            input = input.replace(",", "");
        }
        double val = 0;
        try{
            val = Double.parseDouble(input);
            DecimalFormat df = new DecimalFormat("#,###");
            return df.format(val);
        } catch (Exception e){
            return String.valueOf(val);
        }
    }

    /**
     * Compares era, year and day-of-year in the default zone. The era check keeps the same year
     * number in different eras apart.
     */
    public static boolean isCalendarToday(Calendar lastChecked){
        Calendar today = Calendar.getInstance();
        return (lastChecked.get(Calendar.ERA)==today.get(Calendar.ERA) &&
                lastChecked.get(Calendar.YEAR)==today.get(Calendar.YEAR) &&
                lastChecked.get(Calendar.DAY_OF_YEAR)==today.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Twelve hours is 43,200,000 ms, which fits in int. Because the test is <=, exactly twelve
     * hours already counts as elapsed.
     */
    public static boolean hasBeen12HoursSinceLast(Calendar lastChecked){
        Calendar today = Calendar.getInstance();
        long milliLastChecked = lastChecked.getTimeInMillis();
        long halfDayMillis = 1000 * 60 * 60 * 12;
        long nextEpisodeCheckTime = milliLastChecked + halfDayMillis;

        return nextEpisodeCheckTime <= today.getTimeInMillis();
    }

    /**
     * (2024, 3, 9) gives "Mar 9, 2024" with English month names.
     */
    public static String formatFromYearMonthDay(int year, int month, int day) {
        Calendar calToSet = Calendar.getInstance();
        calToSet.set(Calendar.YEAR, year);
        calToSet.set(Calendar.MONTH, month - 1);
        calToSet.set(Calendar.DAY_OF_MONTH, day);
        return formatCalendarToString(calToSet, "MMM d, yyyy");
    }

    /**
     * Expects "yyyy-MM-dd". The returned Date carries the current time of day, and a null string
     * throws NullPointerException.
     */
    public static Date formatYearMonthDayStringToDate(String dateString){
        String[] yearMonthDay = dateString.split("-");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.valueOf(yearMonthDay[0]));
        cal.set(Calendar.MONTH, Integer.valueOf(yearMonthDay[1]) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(yearMonthDay[2]));
        return cal.getTime();
    }

    /**
     * 1500 gives 0 minutes (1500 % 60), 25 total hours, 1 hour (25 % 24) and 1 day, printed as
     * "1days 1hr 0min". Negative input yields negative parts because Java's % keeps the sign.
     */
    public static String formatMinutesToDaysHoursMinutes(int time){
        int minutes = time % 60;
        int totalHours = time / 60;
        int hours = totalHours % 24;
        int days = totalHours / 24;

        return String.valueOf(days) + "days " + String.valueOf(hours) + "hr " + String.valueOf(minutes) + "min";
    }

    public static Calendar calFromIso8601AdjustedForLocalTimeZone(String iso8601Utc){
        return determineShowTimeByCustomTimeZone(iso8601Utc, TimeZone.getDefault());
    }

    /**
     * setTimeZone keeps the instant and only changes how later field reads are resolved. Null or
     * empty input, or a null zone, returns the current time instead.
     */
    public static Calendar determineShowTimeByCustomTimeZone(String iso8601Utc, TimeZone desiredTimeZone) {
        Calendar cal;
        if(iso8601Utc != null && desiredTimeZone != null && !iso8601Utc.equals("")) {
            cal = getCalendarFromIso8601(iso8601Utc);
            cal.setTimeZone(desiredTimeZone);
        } else {
            cal = Calendar.getInstance();
        }
        return cal;
    }

    /**
     * ofPattern(String) uses the default locale, so "MMM" here follows the device language, unlike
     * formatCalendarToString which is fixed to English.
     */
    private static String formatZonedDateTime(ZonedDateTime zonedDateTime, String format){
        org.threeten.bp.format.DateTimeFormatter formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern(format);
        return zonedDateTime.format(formatter);
    }

    private static String formatOffsetDateTime(OffsetDateTime offsetDateTime, String format){
        org.threeten.bp.format.DateTimeFormatter formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern(format);
        return offsetDateTime.format(formatter);
    }

    public static String formatLocalDateTime(LocalDateTime localDateTime, String format){
        org.threeten.bp.format.DateTimeFormatter formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern(format);
        return localDateTime.format(formatter);
    }

    public static String formatLocalDate(org.threeten.bp.LocalDate localDate, String format){
        org.threeten.bp.format.DateTimeFormatter formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern(format);
        return localDate.format(formatter);
    }

    /**
     * Changing zone does not move the instant, so for the same string this matches
     * getIso8601AsMilli. Null or empty input differs: it returns now instead of throwing.
     */
    public static long getIso8601AsMilliTimeZoneAdjusted(String iso8601){

        ZonedDateTime zonedDateTime = getLocalAdjustedZonedDateTimeFromIso8601(iso8601);
        return  zonedDateTime.toEpochSecond() * 1000L;
    }

    /**
     * Strict comparison, so a value equal to the current millisecond returns false.
     */
    public static boolean isMillisecondInFuture(long milli){
        long now = System.currentTimeMillis();
        return now < milli;
    }

    // Normalises the offset part so the ThreeTen parser accepts the string
    private static String checkThreeTenCompliantIso8601(String iso8601){
        // Returning "" makes a later OffsetDateTime.parse throw, so callers that need a value
        // check for empty first.
        if(iso8601 == null || iso8601.equals("")){
            return "";
        }
        String finalIso8601;
        // The last three characters reveal a bare hour offset such as "-05". Strings shorter than
        // three characters throw StringIndexOutOfBoundsException here.
        String checkColon = iso8601.substring(iso8601.length() -3, iso8601.length());

        // A date-only string gets midnight UTC, so "2024-03-09" becomes
        // "2024-03-09T00:00:00.000+00:00".
        if (!iso8601.contains("T")){
            finalIso8601 = iso8601 + "T00:00:00.000+00:00";
        } else if(checkColon.contains("-") || checkColon.contains("+")){
            finalIso8601 = iso8601 + ":00";
        } else if(iso8601.contains("Z")){
            finalIso8601 = iso8601.replace("Z", "+00:00");
        }else {
            // A colon in the last five characters means the tail is already "+hh:mm" or is a
            // seconds field, so the string is kept. Otherwise a four-digit offset is split, so
            // "+0530" becomes "+05:30".
            if(iso8601.substring(iso8601.length() - 5, iso8601.length()).contains(":")){
                finalIso8601 = iso8601;
            }else {
                finalIso8601 = iso8601.substring(0, iso8601.length()-2) + ":" + iso8601.substring(iso8601.length() - 2, iso8601.length());
            }
        }
        return finalIso8601;
    }

    /**
     * Converts the UTC air time into the show's zone first. For zone ids containing "America" only
     * the hour is used and minutes are dropped. Other zones get "h:mm a z", with zone and text
     * names in the device locale.
     */
    public static String getShowTimeAiring(String airDate, String timeZoneId){
        ZonedDateTime timeZoneAdjustedTime = iso8601UtcToCorrectAirsTimeZone(timeZoneId, airDate);
        String formattedShowtime;
        if(timeZoneId.contains("America")){
            int hours = timeZoneAdjustedTime.getHour();
            // Values above 12 are reduced by 12 and midnight reads 12, and the second number is one
            // lower, with 1 wrapping to 12. For example, 20 gives "8/7c", 13 gives "1/12c" and 0
            // gives "12/11c".
            if (hours > 12){
                hours -= 12;
            } else if (hours == 0){
                hours = 12;
            }
            String converted = hours == 1 ? "1" : String.valueOf(hours - 1);
            String centralHour = hours - 1 == 0 ? "12" : converted;
            formattedShowtime = hours + "/" + centralHour + "c";

        }else{
            String dateFormat = "h:mm a z";
            formattedShowtime = formatZonedDateTime(timeZoneAdjustedTime, dateFormat);
        }
        return formattedShowtime;
    }

    /**
     * Only the date part of the string is kept, combined with the current time of day. The
     * Calendar built from the string is read first, so a future date gives true and today's or an
     * earlier date gives false.
     */
    public static boolean isIso8601StringGreaterThanNowUtc(String dateFromApi){
        int[] splitDate = iso8601ToYearMonthDayArr(dateFromApi);
        Calendar notificationDate = createCalendarFromYearMonthDay(splitDate[0], splitDate[1], splitDate[2]);
        Calendar now = Calendar.getInstance();
        return notificationDate.getTimeInMillis() > now.getTimeInMillis();
    }

    /**
     * Null or empty gives now in the device zone. Otherwise the instant is kept and re-expressed
     * in the system zone. "2024-03-09T02:00:00Z" in a UTC-5 zone becomes 21:00 on 8 March, so its
     * local date is the 8th.
     */
    private static ZonedDateTime getLocalAdjustedZonedDateTimeFromIso8601(String iso8601){
        ZonedDateTime zonedDateTime;
        if(iso8601 == null || iso8601.length() == 0){
            zonedDateTime = ZonedDateTime.now();
        }else {

            String iso8601Compliant = checkThreeTenCompliantIso8601(iso8601);
            OffsetDateTime offsetDateTime =  OffsetDateTime.parse(iso8601Compliant);

            zonedDateTime = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault());
        }
        return zonedDateTime;
    }

    private static ZonedDateTime milliToUtcTime(long millis){
        return ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(millis), ZoneId
                        .of("UTC")
                        .normalized());
    }

    /**
     * No locale is given, so day and month names follow the device locale. The UTC zone makes "z"
     * print UTC and sets the clock fields, as in "Sat, Mar 9, 2024 08:05:00 PM UTC".
     */
    public static String getNowInUtcFormat(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Zero means no submission was recorded, which counts as elapsed. Otherwise the gap must
     * exceed 86,400,000 ms.
     */
    public static boolean twentyFourHoursHasElapsed(long milliSubmittedToServer){
        if (milliSubmittedToServer == 0){
            return true;
        }
        return (System.currentTimeMillis() - milliSubmittedToServer) > (1000 * 60 * 60 * 24);
    }

    /**
     * Mutates the argument. Integer division keeps whole hours only, so a UTC+5:30 offset of
     * 19,800,000 ms adds 5 hours.
     */
    public static long getTimeZoneAdjustedMilliForCalendar(Calendar alarmTime, TimeZone timeZone) {
        int offset = timeZone.getOffset(alarmTime.getTimeInMillis()) / 1000 / 60 / 60;
        alarmTime.add(Calendar.HOUR_OF_DAY, offset);

        return alarmTime.getTimeInMillis();
    }

    /**
     * Reads the milliseconds in the device zone and prints with English month names, for example
     * "Mar 9, 2024".
     */
    public static String millisecondsToYearMonthDay(long milliseconds){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        return formatCalendarToString(cal, "MMM d, yyyy");
    }

    public static String getTimeFromIso8601(String iso8601){
        // Keeps the text between "T" and the first dot, so "…T20:30:00.000Z" gives "20:30:00" and
        // then "8:30 PM". Without a fraction the piece keeps its "Z", which is harmless because
        // only hour and minute are read. A string with no "T" throws
        // ArrayIndexOutOfBoundsException.
        String iso8601TimeStamp = iso8601.split("T")[1].split("\\.")[0];
        return militaryTimeToRegular(iso8601TimeStamp);
    }

    /**
     * Only the first two colon-separated fields are set, on a Calendar for today. "00:15" gives
     * "12:15 AM" and "13:05" gives "1:05 PM".
     */
    public static String militaryTimeToRegular(String militaryFormatHHmmssTime){
        if(militaryFormatHHmmssTime == null || militaryFormatHHmmssTime.isEmpty()){
            return "?";
        }
        Calendar cal = Calendar.getInstance();
        String[] splitTime = militaryFormatHHmmssTime.split(":");
        cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(splitTime[0]));
        cal.set(Calendar.MINUTE, Integer.valueOf(splitTime[1]));
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    public static String iso8601AdjustedForLocalTimeZone(String iso8601Utc){
        Calendar cal = determineShowTimeByCustomTimeZone(iso8601Utc, TimeZone.getDefault());
        // The trailing Z pattern prints the device zone's RFC 822 offset, such as "-0500", because
        // the formatter formats in the default zone.
        return formatCalendarToString(cal, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    /**
     * LocalDate.toString prints "yyyy-MM-dd" for the device-local date. In a UTC-5 zone
     * "…-09T02:00:00Z" gives the 8th.
     */
    public static String iso8601LocalAdjustedYearMonthDay(String iso8601){
        ZonedDateTime localDateTime = getLocalAdjustedZonedDateTimeFromIso8601(iso8601);
        org.threeten.bp.LocalDate localDate = localDateTime.toLocalDate();
        return localDate.toString();
    }

    /**
     * Compares local dates only. Empty input resolves to now, so it returns false.
     */
    public static boolean isIso8601BeforeToday(String iso8601){
        ZonedDateTime localDateTime = getLocalAdjustedZonedDateTimeFromIso8601(iso8601);
        org.threeten.bp.LocalDate localDate = localDateTime.toLocalDate();
        return localDate.isBefore(org.threeten.bp.LocalDate.now());
    }
    public static boolean isIso8601TodayOrAfterToday(String iso8601){
        ZonedDateTime dateTime = getLocalAdjustedZonedDateTimeFromIso8601(iso8601);
        org.threeten.bp.LocalDate localDate = dateTime.toLocalDate();
        // "After yesterday" means today or later. Empty input resolves to now, so it returns true.
        org.threeten.bp.LocalDate today = org.threeten.bp.LocalDate.now().minusDays(1L);
        return localDate.isAfter(today);
    }
    public static boolean isIso8601Today(String iso8601){
        ZonedDateTime dateTime = getLocalAdjustedZonedDateTimeFromIso8601(iso8601);
        org.threeten.bp.LocalDate localDate = dateTime.toLocalDate();
        org.threeten.bp.LocalDate today = org.threeten.bp.LocalDate.now();
        return today.isEqual(localDate);
    }

    /**
     * Compares instants, not wall times, so offsets do not matter. "…T20:00-05:00" and 01:00Z on
     * the following day are equal.
     */
    public static boolean isIso8601StringGreaterThanNowTimeZoneAdjusted(String iso8601) {
        if (iso8601 == null || iso8601.equals("")) {
            return false;
        }
        String iso8601Compliant = checkThreeTenCompliantIso8601(iso8601);
        OffsetDateTime offsetDateTime = OffsetDateTime.parse(iso8601Compliant);
        OffsetDateTime localOffsetDateTime = OffsetDateTime.now();

        return offsetDateTime.isAfter(localOffsetDateTime);
    }

    /**
     * Formats the date in the show's own zone. A 02:00 UTC air time on the 9th in a UTC-5 zone
     * prints as the 8th, with month names in the device locale.
     */
    public static String getEpisodeAirDate(String timeZoneId, String airDateTimeIso8601){
        return formatZonedDateTime(iso8601UtcToCorrectAirsTimeZone(timeZoneId, airDateTimeIso8601),
                "MMM d, yyyy");
    }

    private static ZonedDateTime iso8601UtcToCorrectAirsTimeZone(String timeZoneId, String utcAirDate){
        // The string is parsed before the zone id is checked, so a malformed date throws even when
        // no zone is given.
        String iso8601Compliant = checkThreeTenCompliantIso8601(utcAirDate);
        OffsetDateTime utcTime = OffsetDateTime.parse(iso8601Compliant);
        // without a zone id the current device zone time is returned
        ZonedDateTime zoneTime = ZonedDateTime.now();
        if(timeZoneId!= null && timeZoneId.length() > 0){
            // ZoneId.of throws for an unknown or malformed id.
            ZoneId desiredZone = ZoneId.of(timeZoneId);
            zoneTime = utcTime.atZoneSameInstant(desiredZone);
        }
        return zoneTime;
    }


    private static Calendar getCalendarFromIso8601(String iso8601){
        Calendar cal;
        // Null or empty input gives the current time instead of parsing.
        if(iso8601 != null && !iso8601.isEmpty()){
            String iso8601Compliant = checkThreeTenCompliantIso8601(iso8601);
            OffsetDateTime offsetDateTime = OffsetDateTime.parse(iso8601Compliant);
            cal = offsetDateTimeToCalendar(offsetDateTime);
        }else {
            cal = Calendar.getInstance();
        }
        return cal;
    }

    /**
     * Reads the instant at UTC, so the printed date is the UTC date whatever the device zone is.
     * Month names follow the device locale.
     */
    public static String getDrillDownFirstAirs(long milliLong) {
        LocalDateTime dateTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(milliLong),
                ZoneId.of("UTC"));
        return formatLocalDateTime(dateTime, "MMM d, yyyy");
    }

    /**
     * Empty input resolves to a now taken before localZoneNow, so it returns false.
     */
    public static boolean isIso8601AfterNow(String iso8601){
        ZonedDateTime localZoneDateTime = getLocalAdjustedZonedDateTimeFromIso8601(iso8601);
        ZonedDateTime localZoneNow = ZonedDateTime.now();
        return localZoneDateTime.isAfter(localZoneNow);
    }

    public static String iso8601ToFormattedString(String iso8601, String format){
        // The Calendar holds UTC wall-clock fields placed in the device zone, and adding the
        // device offset restores the true instant. For 02:00Z in UTC-5, the fields read 02:00
        // local (07:00Z), and after the shift the instant is 02:00Z, printed as 21:00 the day
        // before.
        Calendar cal = iso8601ToCorrectTimezone(getCalendarFromIso8601(iso8601));
        return formatCalendarToString(cal, format);
    }

    public static String getShortTimezone(String timezone){
        if (timezone == null || timezone.equals("")) {
            return "";
        }

        // TimeZone.getTimeZone falls back to GMT for an unrecognised id. Passing false selects the
        // standard-time short name even during daylight saving.
        TimeZone t = TimeZone.getTimeZone(timezone);
        return t.getDisplayName(false, TimeZone.SHORT);
    }

    private static Calendar offsetDateTimeToCalendar(OffsetDateTime offsetDateTime){
        // Moving to UTC first makes the copied fields UTC wall-clock values. DAY_OF_YEAR is set
        // after MONTH, and Calendar resolves the date from the most recently set field
        // combination, so YEAR with DAY_OF_YEAR fixes the date. Seconds and milliseconds keep the
        // current values.
        offsetDateTime = offsetDateTime.withOffsetSameInstant(ZoneOffset.UTC);
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, offsetDateTime.getYear());
        cal.set(Calendar.MONTH, offsetDateTime.getMonthValue());
        cal.set(Calendar.DAY_OF_YEAR, offsetDateTime.getDayOfYear());
        cal.set(Calendar.HOUR_OF_DAY, offsetDateTime.getHour());
        cal.set(Calendar.MINUTE, offsetDateTime.getMinute());

        return cal;
    }

    public static int iso8601StringDaysFromNow(String iso8601){
        if(iso8601 == null || iso8601.length() <= 0){
            return -1;
        }else {
            // The difference is counted from the local today to the offset-adjusted date. Tomorrow
            // gives 1, today 0 and past dates are negative, and empty input gives -1.
            Calendar iso8601Cal = iso8601ToCorrectTimezone(getCalendarFromIso8601(iso8601));
            Calendar now = Calendar.getInstance();
            return (int) ChronoUnit.DAYS.between(LocalDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
                    LocalDate.of(iso8601Cal.get(Calendar.YEAR), iso8601Cal.get(Calendar.MONTH) + 1, iso8601Cal.get(Calendar.DAY_OF_MONTH)));
        }
    }

    public static String formatStringDate(String iso8601){
        // Uses the same offset-restored Calendar as iso8601ToFormattedString and reformats it as
        // "MMM d, yyyy". 02:00Z on the 9th prints as the 8th in a UTC-5 zone.
        Calendar iso8601TimeZoneAdjustedCal = iso8601ToCorrectTimezone(getCalendarFromIso8601(iso8601));
        String yearMonthDayTimeZoneAdjustedStr = formatFromYearMonthDay(
                iso8601TimeZoneAdjustedCal.get(Calendar.YEAR),
                iso8601TimeZoneAdjustedCal.get(Calendar.MONTH) + 1,
                iso8601TimeZoneAdjustedCal.get(Calendar.DAY_OF_MONTH));
        return yearMonthDayTimeZoneAdjustedStr;
    }

    public static String formatStringToMonthDay(String iso8601){
        // No zone shift is applied here: "…-09T02:00:00Z" gives "Mar 9" even where the local date
        // is the 8th.
        int[] timeArr = iso8601ToYearMonthDayArr(iso8601);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, timeArr[0]);
        cal.set(Calendar.MONTH, timeArr[1] - 1);
        cal.set(Calendar.DAY_OF_MONTH, timeArr[2]);
        return formatCalendarToString(cal, "MMM d");
    }

    /**
     * Builds the next moment at the given UTC hour, with minute and second zeroed but milliseconds
     * kept. If the current UTC hour equals or passes the target, the date moves on one day. At
     * 14:20 UTC, 18 gives today 18:00, while 14 and 9 give tomorrow.
     */
    public static long getNextUtcHourOccurance(int desiredUtcHour){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        if (desiredUtcHour == cal.get(Calendar.HOUR_OF_DAY)
                || desiredUtcHour < cal.get(Calendar.HOUR_OF_DAY)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        cal.set(Calendar.HOUR_OF_DAY, desiredUtcHour);
        return cal.getTimeInMillis();
    }

    public static String getYear(String date){
        // Spaces are removed, then the first four-character dash-separated part is returned, so
        // "2024-03-09" gives "2024".
        date = date.replace(" ", "");

        for(String number : date.split("-")){
            if(number.length() == 4){
                return number;
            }
        }
        return "1987";
    }

    public static String shortenDay(String day){
        if (day == null || day.isEmpty()) {
            return "?";
        }
        // "Monday" gives "Mon". A string shorter than three characters throws
        // StringIndexOutOfBoundsException.
        return day.substring(0, 3);
    }

    public static String Iso8601DateWithStartingDate(int yearFromApi, int monthFromApi){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, yearFromApi);
        // The month goes straight into Calendar.MONTH, so callers must pass it 0-based: 2 gives
        // March and "2024-03-01". Digits follow the device locale.
        cal.set(Calendar.MONTH, monthFromApi);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }
}
