/*
 * Keeps a process-wide Locale and language code in static fields and applies the chosen locale to
 * the app's resource configuration. The getLocale variants either return the cached locale or
 * build it through setLocale. setLocale maps a null, empty or "default" code to the device default
 * and any other code to a new Locale. setLocalefromCFG takes the code from cfg.language.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;
import android.content.res.Configuration;

import eu.talririo.GeoFencing.UTIL.PROCKI;

import java.util.Locale;

public class locale {

    public static Locale locale;
    public static String language;

    /**
     * Returns the device default without caching it, so locale stays null until setLocale runs.
     */
    public static Locale getLocale() {
       if (locale != null) return locale;
       return Locale.getDefault();
    } //getLocale

    /**
     * Only the first call, while locale is null, builds the locale from language; later calls
     * return the cached value unchanged.
     */
    public static Locale getLocale(Context context) {
        if (locale == null) {
            setLocale(context, language);
        }
        return locale;
    }

    /**
     * The new code is stored in language, but it only takes effect when no locale has been cached
     * yet.
     */
    public static Locale getLocale(Context context, String jezyk) {
        language = jezyk;
        return getLocale(context);
    }

    public static void setLocale(Context context, String jezyk) {
        try {
            language = jezyk;
            if (PROCKI.stringIsNullOrEmpty(jezyk) || language.equalsIgnoreCase("default")) locale = Locale.getDefault();
            else locale = new Locale(language);
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        // Failures while updating the resources are ignored; locale and language keep the values
        // set above.
        try {
            Configuration config = new Configuration();
            config.setLocale(locale);
            context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
        } catch (Exception ignored) {}
    }

    public static void setLocalefromCFG(Context context) {
        setLocale(context, cfg.language);
    }

} //class
