package com.tc.closetshare.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getDateString(long timeStamp, String format) {
        Date date = new Date(timeStamp);
        // A new formatter is built on each call, using the default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static String getDateString(String dateStr, String format) {
        String str = "";
        try {
            // Input must match yyyyMMdd. A null, malformed or badly patterned input prints a stack
            // trace and returns an empty string.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(dateStr);
            SimpleDateFormat df = new SimpleDateFormat(format);
            str = df.format(date);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
