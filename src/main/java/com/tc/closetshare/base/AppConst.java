/*
 * Holds app-wide settings: a test-server switch, a log tag and flag, and two server base URLs that
 * a static initializer assigns.
 */
package com.tc.closetshare.base;

public class AppConst {
    public static final boolean TEST_SERVER = false;

    public static final String LOG_TAG = "MYAPP";
    public static final boolean LOG_FLAG = true;

    public static String server_url;
    public static String sg_server_url;

    static {
        server_url = "https://www.myapp.example";
        sg_server_url = "https://www.myapp-sg.example";
    }
}
