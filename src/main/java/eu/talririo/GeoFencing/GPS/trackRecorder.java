/*
 * Writes GPX track files. OpenGPX starts a file and writes its header, addPoint appends one
 * flushed trkpt per fix, and CloseGPX writes the footer and hands the file to the media scanner.
 * Each instance owns its writer, but the change flag and the file names are static. So someChanges
 * reaches every instance, and the next addPoint restarts the file in the folder for the current
 * cfg.trasaGPX.
 */
package eu.talririo.GeoFencing.GPS;

import android.content.Context;

import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Records the fixes to a GPX 1.1 track under <app folder>/TRACKS/<cfg.trasaGPX>/, one file per
 * recording, named by its date and time.
 */
public class trackRecorder {

    public static String GPX_FOLDER = "";
    // "" while no file is open
    public static String currentFileName = "";
    // Set by someChanges; the next point then closes the file and opens the next one.
    private static boolean changed = false;
    private final Context context;
    private Writer writer;

    public trackRecorder(Context context) {
        this.context = context;
    }

    public static void someChanges() {
        changed = true;
    }

    /**
     * The track folder for cfg.trasaGPX, made when missing.
     */
    public static String newGPXFolder(Context context) {
        String folder = PROCKI.addFolderSeparator(PROCKI.getAppPath(context)) + "TRACKS";
        // A blank track name leaves the files directly in TRACKS.
        if (!PROCKI.stringIsNullOrEmptyOrWhiteSpace(cfg.trasaGPX))
            folder = PROCKI.addFolderSeparator(folder) + cfg.trasaGPX;
        PROCKI.createDir(context, folder);
        return folder;
    }

    public void OpenGPX() {
        CloseGPX();
        // Cleared even when recording is off, so addPoint does not try to reopen on every point.
        changed = false;
        if (!cfg.recordGPX) return;
        GPX_FOLDER = newGPXFolder(context);
        // The stamp gives names such as 2024-01-01_10-00-00.gpx.
        String fileName = PROCKI.addFolderSeparator(GPX_FOLDER) + PROCKI.getDateTime("-", "_", "-") + ".gpx";
        try {
            writer = new FileWriter(fileName);
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<gpx version=\"1.1\" creator=\"" + cfg.APP_NAME + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                    + "<trk><name>" + cfg.trasaGPX + "</name><trkseg>\n");
            currentFileName = fileName;
        } catch (IOException e) {
            PROCKI.LogException(e);
            // With no writer, addPoint skips every point until the next OpenGPX.
            writer = null;
        }
    }

    public void addPoint(double lat, double lon, double alt) {
        if (changed) OpenGPX();
        if (writer == null) return;
        // Time is written in UTC with a literal Z.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Uses dot decimals whatever the device locale: a latitude of 52.5 gives 52.50000000,
            // and an altitude of 101.26 gives 101.3.
            writer.write("<trkpt lat=\"" + PROCKI.doubleToString_8DOTDOT(lat) + "\" lon=\"" + PROCKI.doubleToString_8DOTDOT(lon) + "\"><ele>"
                    + PROCKI.doubleToString_1DOTDOT(alt) + "</ele><time>" + time.format(new Date()) + "</time></trkpt>\n");
            // Flushed per point, so the file keeps every point written so far, though it lacks the
            // closing tags until CloseGPX runs.
            writer.flush();
        } catch (IOException e) {
            PROCKI.LogException(e);
        }
    }

    public void CloseGPX() {
        if (writer == null) return;
        try {
            writer.write("</trkseg></trk>\n</gpx>\n");
            writer.close();
            PROCKI.makeFilePCReadable(context, currentFileName);
        } catch (IOException e) {
            PROCKI.LogException(e);
        }
        // Reset even when closing failed, so a second CloseGPX does nothing.
        writer = null;
        currentFileName = "";
    }
}
