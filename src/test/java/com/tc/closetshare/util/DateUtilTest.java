/*
 * Checks DateUtil.getDateString for epoch milliseconds and for yyyyMMdd strings.
 */
package com.tc.closetshare.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;
import org.junit.Test;

public class DateUtilTest {
    @Test
    public void getDateString() {
        TimeZone tz = TimeZone.getDefault();
        // Forcing UTC, then restoring it in finally, makes 1614834360000 ms format as 2021-03-04
        // 05:06 on any machine, and other tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2021-03-04 05:06", DateUtil.getDateString(1614834360000L, "yyyy-MM-dd HH:mm"));
        } finally {
            TimeZone.setDefault(tz);
        }
        assertEquals("2021.03.04", DateUtil.getDateString("20210304", "yyyy.MM.dd"));
        // Input that cannot be parsed gives an empty string rather than an exception.
        assertEquals("", DateUtil.getDateString("bad", "yyyy.MM.dd"));
    }
}
