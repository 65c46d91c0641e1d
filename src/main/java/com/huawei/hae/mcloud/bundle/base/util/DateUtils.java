package com.huawei.hae.mcloud.bundle.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * True while now is less than the given number of days after the date time ("yyyy-MM-dd
     * HH:mm:ss"); false once that time has passed or when the text is not such a date.
     */
    public static boolean isInDateTime(String dateTime, int days) {
        Date date;
        try {
            date = new SimpleDateFormat(PATTERN, Locale.ENGLISH).parse(dateTime);
        } catch (ParseException e) {
            return false;
        }
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        end.add(Calendar.DAY_OF_MONTH, days);
        return System.currentTimeMillis() < end.getTimeInMillis();
    }
}
