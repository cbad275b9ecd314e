/*
 * Stores single values by key in the same private preferences file that readCfg reads. Each call
 * opens a fresh editor and applies it, so every value is a separate asynchronous commit. The
 * overload is chosen by the Java type of value. A double goes in as its raw long bits, sharing the
 * long storage type, so it must be read back with readCfg.getDoubleValue.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes typed values to the "TALRIRIO_GeoFencing" preferences file. apply() saves asynchronously,
 * and any error is swallowed without notice.
 */
class writeCfg {
    private final Context kontekst;

    public writeCfg(Context kontekst) {
        this.kontekst = kontekst;
    }

    /**
     * Passing a null value removes the key, because SharedPreferences treats putString with null
     * as remove.
     */
    public void setValue(String name, String value) {
        try {
            SharedPreferences.Editor edit = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).edit();
            edit.putString(name, value);
            edit.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * A key written under one type and later read with a different typed getter makes readCfg
     * return its fallback.
     */
    public void setValue(String name, int value) {
        try {
            SharedPreferences.Editor edit = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).edit();
            edit.putInt(name, value);
            edit.apply();
        } catch (Exception ignored) {
        }
    }
    public void setValue(String name, float value) {
        try {
            SharedPreferences.Editor edit = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).edit();
            edit.putFloat(name, value);
            edit.apply();
        } catch (Exception ignored) {
        }
    }
    /**
     * Example: 52.0 is stored as the long 0x404A000000000000. Keeping the raw bits preserves the
     * exact value, NaN patterns included.
     */
    public void setValue(String name, double value) {
        try {
            SharedPreferences.Editor edit = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).edit();
            edit.putLong(name, Double.doubleToRawLongBits(value));
            edit.apply();
        } catch (Exception ignored) {
        }
    }

    public void setValue(String name, boolean value) {
        try {
            SharedPreferences.Editor edit = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).edit();
            edit.putBoolean(name, value);
            edit.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same long storage type as the double setter, so the stored type alone does not show
     * which of the two wrote a key.
     */
    public void setValue(String name, long value) {
        try {
            SharedPreferences.Editor edit = kontekst.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).edit();
            edit.putLong(name, value);
            edit.apply();
        } catch (Exception ignored) {
        }
    }

}
