package com.milerix.albuz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Reads a date as the database stores it, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
     *
     * @return the date, or null when the text is missing or not a date
     */
    public static Calendar getDateFromISOBDD(String text) {
        if (text == null)
            return null;
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
                return calendar;
            } catch (ParseException e) {
                // Try the next form.
            }
        }
        return null;
    }
}
