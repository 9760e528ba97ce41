/*
 * Adds a signed amount of one calendar unit to a Date and returns a new Date, leaving the argument
 * unchanged. Each public add method forwards to addCalendarField with a java.util.Calendar field
 * constant, and Calendar.add applies the amount in the default time zone and locale. A null date
 * raises IllegalArgumentException with a message built once at class load by XOR-ing characters
 * with a repeating seven-value key.
 */
package com.norviren.android.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    private static final String nullArgMessage;

    static {
        // decodes the obfuscated error message
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int position = 0;
        // Each pass XORs the character at position with the key for position mod 7 and advances
        // until position reaches the length, e.g. index 3 uses key 125 and index 7 wraps to 71.
        if(charCount <= 1 || charCount > position) {
            do {
                int keyIndex = position;
                char[] target = chars;

                while(true) {
                    char original = target[position];
                    int key;
                    switch(keyIndex % 7) {
                        case 0:
                            key = 71;
                            break;
                        case 1:
                            key = 46;
                            break;
                        case 2:
                            key = 40;
                            break;
                        case 3:
                            key = 125;
                            break;
                        case 4:
                            key = 46;
                            break;
                        case 5:
                            key = 40;
                            break;
                        default:
                            key = 96;
                    }

                    target[position] = (char)(key ^ original);
                    position = keyIndex + 1;
                    if(charCount != 0) {
                        break;
                    }

                    target = chars;
                    keyIndex = position;
                    position = charCount;
                }
            } while(charCount > position);
        }

        nullArgMessage = (new String(chars)).intern();
    }

    /**
     * A negative amount subtracts; Calendar.add carries into larger fields and clamps the day when
     * needed, so adding one month to the 31st of a month followed by a 30-day month gives the
     * 30th.
     */
    private static Date addCalendarField(Date date, int field, int amount) {
        if(date == null) {
            throw new IllegalArgumentException(nullArgMessage);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(field, amount);
            return calendar.getTime();
        }
    }

    /**
     * Field 5 is Calendar.DAY_OF_MONTH, which rolls over month and year ends.
     */
    public static Date addDays(Date date, int amount) {
        return addCalendarField(date, 5, amount);
    }

    /**
     * Field 11 is Calendar.HOUR_OF_DAY.
     */
    public static Date addHours(Date date, int amount) {
        return addCalendarField(date, 11, amount);
    }

    /**
     * Field 14 is Calendar.MILLISECOND.
     */
    public static Date addMilliseconds(Date date, int amount) {
        return addCalendarField(date, 14, amount);
    }

    /**
     * Field 12 is Calendar.MINUTE.
     */
    public static Date addMinutes(Date date, int amount) {
        return addCalendarField(date, 12, amount);
    }

    /**
     * Field 2 is Calendar.MONTH.
     */
    public static Date addMonths(Date date, int amount) {
        return addCalendarField(date, 2, amount);
    }

    /**
     * Field 13 is Calendar.SECOND.
     */
    public static Date addSeconds(Date date, int amount) {
        return addCalendarField(date, 13, amount);
    }

    /**
     * Field 3 is Calendar.WEEK_OF_YEAR, so each unit moves the date by seven days.
     */
    public static Date addWeeks(Date date, int amount) {
        return addCalendarField(date, 3, amount);
    }

    /**
     * Field 1 is Calendar.YEAR; a 29 February start clamps to 28 February in a non-leap year.
     */
    public static Date addYears(Date date, int amount) {
        return addCalendarField(date, 1, amount);
    }
}
