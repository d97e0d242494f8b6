package com.zenlator.urdunews.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

public class StringUtils {

    /**
     * Today's times show the time alone, older ones the date and the time.
     */
    public static String formatDateTime(long timestamp) {
        Date date = new Date(timestamp);
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        if (DateUtils.isToday(timestamp)) {
            return time;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + time;
    }
}
