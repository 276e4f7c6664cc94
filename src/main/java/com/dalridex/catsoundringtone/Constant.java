/*
 * Process-wide, mutable ad settings filled in by SplashScreen from the server reply. Until then,
 * the status is true and every id is empty.
 */
package com.dalridex.catsoundringtone;

public class Constant {

    public static boolean ADS_STATUS = true;
    public static String ADS_TYPE = "";
    public static String ADS_ADMOB_FULLSCREEN_ID = "";
    public static String ADS_ADMOB_BANNER_ID = "";

    public static String ADS_FACEBOOK_FULLSCREEN_ID = "";
    public static String ADS_FACEBOOK_BANNER_ID = "";

}
