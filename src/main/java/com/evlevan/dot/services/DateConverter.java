package com.evlevan.dot.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's "yyyy-MM-dd" dates (a time part after a space or "T" is ignored; "dd-MM-yyyy"
 * is read too) into display text. Text that is not such a date comes back unchanged.
 */
public class DateConverter {

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        String day = date.trim().split("[ T]")[0];
        String pattern = day.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? "yyyy-MM-dd"
                : day.matches("\\d{1,2}-\\d{1,2}-\\d{4}") ? "dd-MM-yyyy" : null;
        if (pattern == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String date, String pattern) {
        Date parsed = parse(date);
        if (parsed == null) {
            return date;
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parsed);
    }

    public static String dateConvert(String date) {
        return format(date, "dd MMM yyyy");
    }

    public static String displayDay(String date) {
        return format(date, "dd");
    }

    public static String displayMonth(String date) {
        return format(date, "MMM");
    }
}
