/*
 * Wraps one Context and reads settings by key from a single private SharedPreferences file,
 * reopening it on every call. Each getter has a fixed-fallback form and an overload taking the
 * caller's default. Both return that fallback when the key is absent and also when reading throws,
 * for example on a value stored under another type. The exception is getStringValue(name,
 * defaultVal), which returns "" on failure. Doubles are kept as raw long bits, matching
 * writeCfg.setValue(String, double).
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads typed values from the "TALRIRIO_GeoFencing" preferences file in private mode; every getter
 * returns a fallback instead of throwing.
 */
class readCfg {
    private final Context kontekst;

    public readCfg(Context kontekst) {
        this.kontekst = kontekst;
    }

    /**
     * Gives the same result as getStringValue(name): "" both for a missing key and for a failed
     * read.
     */
    public String getValueFromCFG(String name) {
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            return prefs.getString(name, "");
        } catch (Exception ex) {
            return "";
        }
    }

    public String getStringValue(String name) {
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            return prefs.getString(name, "");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * A missing key yields defaultVal, but a failed read, such as a non-string value under name,
     * yields "" instead.
     */
    public String getStringValue(String name, String defaultVal) {
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            return prefs.getString(name, defaultVal);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * -1 serves as both the missing-key and the failure result, so a stored -1 cannot be told
     * apart from either case.
     */
    public long getLongValue(String name) {
        long retVal = -1;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getLong(name, -1);
        } catch (Exception ignored) {
        }
        return retVal;
    }

    public long getLongValue(String name, long defaultVal) {
        long retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getLong(name, defaultVal);
        } catch (Exception ignored) {
            retVal = defaultVal;
        }
        return retVal;
    }

    /**
     * As with longs, -1 means missing, unreadable, or a stored -1.
     */
    public int getIntValue(String name) {
        int retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getInt(name, -1);
        } catch (Exception ignored) {
            retVal = -1;
        }
        return retVal;
    }

    public int getIntValue(String name, int defaultVal) {
        int retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getInt(name, defaultVal);
        } catch (Exception ignored) {
            retVal = defaultVal;
        }
        return retVal;
    }

    /**
     * false is returned for a stored false, a missing key or a value of another type.
     */
    public boolean getBoolValue(String name) {
        boolean retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getBoolean(name, false);
        } catch (Exception ignored) {
            retVal = false;
        }
        return retVal;
    }

    public boolean getBoolValue(String name, boolean defaultVal) {
        boolean retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getBoolean(name, defaultVal);
        } catch (Exception ignored) {
            retVal = defaultVal;
        }
        return retVal;
    }

    /**
     * A key written through the double setter holds a long, so getFloat throws here and defaultVal
     * comes back.
     */
    public float getFloatValue(String name, float defaultVal) {
        float retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = prefs.getFloat(name, defaultVal);
        } catch (Exception ignored) {
            retVal = defaultVal;
        }
        return retVal;
    }

    /**
     * The default is encoded as bits so that a missing key decodes back to exactly defaultVal. For
     * example, a stored 52.0 is read as the long 0x404A000000000000 and decodes to 52.0. A key
     * written as a plain long would be decoded as a bit pattern instead.
     */
    public double getDoubleValue(String name, double defaultVal) {
        double retVal;
        try {
            SharedPreferences prefs = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = Double.longBitsToDouble(prefs.getLong(name, Double.doubleToRawLongBits(defaultVal)));
        } catch (Exception ignored) {
            retVal = defaultVal;
        }
        return retVal;
    }
}
