package com.lemon.coolchat.utils;

/**
 * Star sign of a birthday.
 */
public class ZodiacUtils {

    /**
     * First day of the second sign of each month: before it, the month's date falls in the sign
     * that began the previous month.
     */
    private static final int[] signStartDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * month is 1..12. signs are in calendar order starting with Capricorn (Capricorn, Aquarius,
     * Pisces, Aries, ... Sagittarius); a 13th entry (Capricorn again) may follow.
     */
    public static String getZodiac(int month, int day, String[] signs) {
        // Example: 25 January gives index 1 (Aquarius), 10 March gives 2 (Pisces). 25 December
        // gives 12, which wraps to 0 with 12 signs or hits the 13th entry. A month outside 1..12
        // throws.
        int index = day < signStartDays[month - 1] ? month - 1 : month;
        return signs[index % signs.length];
    }
}
