/*
 * Holds the application's settings as static fields shared across the process, with in-code
 * defaults used until LOAD fills them. LOAD delegates to loadConfig, which overwrites these
 * fields, and only then sets isLoaded. Callers such as the car screen check isLoaded before they
 * load. SAVE delegates to saveConfig.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class cfg {

    public static final String DEBUG_TAG = "TALRIRIO_GeoFencing";
    public static final String APP_NAME = "TALRIRIO_GeoFencing";
    // This sentinel is stored in latitudePoint and longtitudePoint while no point is set, and
    // loadConfig uses it as their default too.
    public static final int NULL_VALUE = -99999;

    //zmienne do wgrania
    public static String pass;
    public static String userName;
    // These radius defaults match the fallbacks in loadConfig (500 and 50), so a missing key
    // yields the same values as a fresh start.
    public static int promienStrefyWy = 500;
    public static int promienStrefyWe = 50;
    public static double longtitudePoint = NULL_VALUE;
    public static double latitudePoint = NULL_VALUE;
    public static boolean autoOpen;
    public static boolean autoClose;
    public static boolean runWithWindows;
    public static boolean noShowOpenDialog;
    public static boolean noShowCloseDialog;
    public static boolean addTimeSpan;
    public static boolean autoHideIfGPS;
    public static boolean noGPS = true;
    public static boolean noVoice;
    public static String urlToOpen = "";
    public static String urlToClose = "";
    public static String urlDataToOpen = "";
    public static String urlDataToClose = "";
    public static String zoneName = "Brama Wjazdowa";
    public static String urlContentType = "";
    public static int urlMethod;
    public static boolean useTestOpen;
    public static boolean useTestClose;
    public static String urlTestOpen = "";
    public static String urlTestClose = "";
    public static String urlTestOpenData = "";
    public static String urlTestCloseData = "";
    public static String urlIsOpen1 = "";
    public static String urlIsClose1 = "";
    public static String urlIsOpen2 = "";
    public static String urlIsClose2 = "";
    public static String urlIsOpen3 = "";
    public static String urlIsClose3 = "";
    public static boolean preventJump = true;
    public static boolean oneButton;
    public static boolean autoHideClickAlways;
    public static boolean autoHideClickOnPopup = true;
    public static boolean authorisation;
    public static boolean recordGPX;
    public static String trasaGPX = "";
    public static String language = "default";
    public static boolean metry = true;
    // This flag is set only after LOAD completes. Nothing shown resets it, so any later reload
    // must call LOAD explicitly.
    public static boolean isLoaded;

    public static void SAVE(Context context) {
        new saveConfig().SAVE(context);
    }

    public static void LOAD(Context context) {
        new loadConfig().LOAD(context);
        isLoaded = true;
    }

}
