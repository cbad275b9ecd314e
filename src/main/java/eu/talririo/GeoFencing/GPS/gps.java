package eu.talririo.GeoFencing.GPS;

import eu.talririo.GeoFencing.config.cfg;

/**
 * The shared GPS state: the last fix, its distance to the gate point and the zone status. -99999
 * marks a value that is not known yet.
 */
public class gps {

    /**
     * zoneStatus starts as NIEZNANY.
     */
    public enum zoneStat {NIEZNANY, POZA_STREFA, W_STREFIE, WEJSCIE_DO_STREFY, WYJSCIE_ZE_STREFY}

    /**
     * These stay -99999 until a fix is stored, and readers must check for it.
     */
    public static double latitude = cfg.NULL_VALUE;
    public static double longtitude = cfg.NULL_VALUE;
    public static double distance = cfg.NULL_VALUE;
    /**
     * false until a fix is reported.
     */
    public static boolean isGPS;
    // "?" until the zone is known; MainActivity shows it as the localized "unknown".
    public static String geoName = "?";
    public static zoneStat zoneStatus = zoneStat.NIEZNANY;
}
