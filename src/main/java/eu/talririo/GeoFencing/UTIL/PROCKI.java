package eu.talririo.GeoFencing.UTIL;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Environment;

import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.locale;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the config package, HTTPS and the folder browser.
 */
public class PROCKI {

    // Characters that a file or folder name cannot hold.
    private static final String BAD_CHARS = "\\/:*?\"<>|";

    public static boolean stringIsNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean stringIsNullOrEmptyOrWhiteSpace(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean stringIsNullOrEmptyOrBAD(Context context, String s) {
        // A name is bad if it is blank or has any character that removeBadChars drops, e.g.
        // "bad:name".
        return stringIsNullOrEmptyOrWhiteSpace(s) || !s.equals(removeBadChars(context, s));
    }

    public static String removeBadChars(Context context, String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Drops control characters below space and the BAD_CHARS ones: "a:b\t" gives "ab".
            if (c >= ' ' && BAD_CHARS.indexOf(c) < 0) sb.append(c);
        }
        return sb.toString();
    }

    public static String removeBeginAndEndSpaces(String s) {
        // null gives "".
        return s == null ? "" : s.trim();
    }

    public static String ConvDecimalSepToDot(String s) {
        // Every comma becomes a dot: "52,5" gives "52.5". s must not be null.
        return s.replace(',', '.');
    }

    public static String doubleToString_1DOTDOT(double d) {
        // Locale.ROOT gives a dot separator whatever the device language: 2.0 gives "2.0".
        return String.format(Locale.ROOT, "%.1f", d);
    }

    public static String doubleToString_6DOTDOT(double d) {
        // 52.1234567 gives "52.123457".
        return String.format(Locale.ROOT, "%.6f", d);
    }

    public static String doubleToString_8DOTDOT(double d) {
        // 52.1234567 gives "52.12345670".
        return String.format(Locale.ROOT, "%.8f", d);
    }

    /**
     * Date and time stamp: dateSep between the date's parts, sep between date and time, timeSep
     * between the time's parts, e.g. 2024_05_17_13_45_02 for ("_", "_", "_").
     */
    public static String getDateTime(String dateSep, String sep, String timeSep) {
        // The separators are quoted so the pattern takes them literally.
        return new SimpleDateFormat("yyyy'" + dateSep + "'MM'" + dateSep + "'dd'" + sep + "'HH'" + timeSep + "'mm'" + timeSep + "'ss", Locale.ROOT).format(new Date());
    }

    /**
     * The app's own folder on shared storage, ending with "/", made when missing.
     */
    public static String getAppPath(Context context) {
        // Every caller gets a path ending in "/".
        String path = addFolderSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + cfg.APP_NAME + "/";
        createDir(context, path);
        return path;
    }

    public static String addFolderSeparator(String path) {
        // "/a" gives "/a/"; "/a/" stays.
        return path.endsWith("/") ? path : path + "/";
    }

    public static String removeFolderSeparator(String path) {
        // The root "/" is kept as is; "/a/" gives "/a".
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    // "/a/b/c" gives "/a/b/"
    public static String getDirectoryFromPath(String path) {
        // A path without "/" gives "".
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromPath(String path) {
        // A path without "/" gives the whole string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean compareExtensions(String name, String ext) {
        // Compares endings ignoring case, so "b.INI" matches ".ini".
        return name.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT));
    }

    public static boolean createDir(Context context, String path) {
        File dir = new File(path);
        // true if the folder already existed or was made, parents included.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        // File.delete returns false for a folder that is not empty.
        return new File(path).delete();
    }

    public static boolean renameFile(Context context, String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Asks the media scanner for the file, so a PC over USB sees it.
     */
    public static void makeFilePCReadable(Context context, String path) {
        // With null MIME types the scanner works the type out itself. No callback is wanted.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Asks the media scanner to drop its entry for the file; the scanner removes an entry whose
     * file is gone and refreshes one whose file is there.
     */
    public static void unMakeFilePCReadable(Context context, String path) {
        makeFilePCReadable(context, path);
    }

    public static void Log(String msg) {
        android.util.Log.d(cfg.DEBUG_TAG, msg);
    }

    public static void LogException(Exception e) {
        // String.valueOf turns a missing message into "null".
        android.util.Log.e(cfg.DEBUG_TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * The string in the language chosen in the app, not the device's.
     */
    public static String getString(Context context, int id) {
        // Works on a copy, so the context's own configuration is left unchanged.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale.getLocale(context));
        return context.createConfigurationContext(conf).getString(id);
    }
}
