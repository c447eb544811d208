package com.lanravik.crbt2.utils.calendar;

/**
 * A Persian (Solar Hijri) date and its conversion from the Gregorian calendar by day count over
 * the 33-year cycle of 8 leap years.
 */
public class PersianDate {
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int persianYear;
    private final int persianMonth;
    private final int persianDay;

    public PersianDate(int persianYear, int persianMonth, int persianDay) {
        this.persianYear = persianYear;
        this.persianMonth = persianMonth;
        this.persianDay = persianDay;
    }

    /**
     * month is 1 to 12.
     */
    public static PersianDate fromGregorian(int year, int month, int day) {
        // Counting leap days up to this date: January and February belong to the year before.
        int leapYear = month > 2 ? year + 1 : year;
        int days = 355666 + 365 * year + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + day + GREGORIAN_DAYS_BEFORE_MONTH[month - 1];
        // 12053 days = one 33-year cycle; 1461 days = four years starting with a leap year.
        int persianYear = -1595 + 33 * (days / 12053);
        days %= 12053;
        persianYear += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            persianYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the rest 30 (Esfand 29, or 30 in a leap year).
        if (days < 186)
            return new PersianDate(persianYear, 1 + days / 31, 1 + days % 31);
        return new PersianDate(persianYear, 7 + (days - 186) / 30, 1 + (days - 186) % 30);
    }

    /**
     * Leap years are those the conversion above gives 366 days: every fourth year of the 33-year
     * cycle from its first, the cycle's 33rd year excepted (1399, 1403, 1408 ...).
     */
    public static boolean isLeapYear(int persianYear) {
        int yearOfCycle = (persianYear + 11) % 33;
        return yearOfCycle % 4 == 0 && yearOfCycle != 32;
    }

    public static int getMonthLength(int persianYear, int persianMonth) {
        if (persianMonth <= 6)
            return 31;
        if (persianMonth < 12 || isLeapYear(persianYear))
            return 30;
        return 29;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
