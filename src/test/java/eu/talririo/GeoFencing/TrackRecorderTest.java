/*
 * Drives notifyService with GPS fixes under Robolectric and checks the GPX files that result in
 * the app's TRACKS folder. Fixes recorded under one track name go into one file, and after the
 * track name is changed and saved in KonfigActivity the next fix goes into a new file in a second
 * folder. The cfg fields are set and saved before the service is built, and the files are parsed
 * only after the service is destroyed.
 */
package eu.talririo.GeoFencing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import eu.talririo.GeoFencing.GPS.trackRecorder;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.w3c.dom.Document;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class TrackRecorderTest {

    /**
     * Lists only the ".gpx" files in TRACKS/<name> under the app path; listFiles returns null when
     * that folder does not exist, so indexing the result would then throw.
     */
    private static File[] tracks(Application app, String name) {
        return new File(PROCKI.getAppPath(app) + "TRACKS/" + name).listFiles((dir, file) -> file.endsWith(".gpx"));
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for the getElementsByTagNameNS lookup below to match the
        // GPX 1.1 namespace; without it that lookup finds no elements.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    @Test
    public void recordsFixesToGpxAndStartsNewFileWhenTrackNameChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cfg.noGPS = false;
        cfg.recordGPX = true;
        cfg.trasaGPX = "Trip";
        cfg.latitudePoint = 52;
        cfg.longtitudePoint = 21;
        cfg.SAVE(app);
        notifyService.isStopped = false;
        ServiceController<notifyService> service = Robolectric.buildService(notifyService.class, new Intent(app, notifyService.class)).create().startCommand(0, 1);
        // Both of these fixes are recorded under "Trip", so the first file is expected to hold
        // exactly two trkpt elements.
        service.get().updateGPS(true, 52.1, 21.1, 100, 500);
        service.get().updateGPS(true, 52.2, 21.2, 110, 400);

        KonfigActivity konfig = Robolectric.buildActivity(KonfigActivity.class).setup().get();
        File first = tracks(app, "Trip")[0];
        // The activity shows the current file as ".../Trip/" followed by the file name rather than
        // the full path.
        assertEquals(".../Trip/" + first.getName(), ((TextView) konfig.findViewById(R.id.textViewCurrentGPXFile)).getText().toString());
        ((EditText) konfig.findViewById(R.id.editTextTrasaGPX)).setText("Trip 2");
        // Pressing OK saves "Trip 2" as the track name, so the next fix is expected in a separate
        // "Trip 2" folder.
        konfig.findViewById(R.id.buttonOK).performClick();

        service.get().updateGPS(true, 52.3, 21.3, 120, 300);
        // After destroy, the last assertion expects currentFileName to be an empty string.
        service.destroy();

        Document track = parse(first);
        assertEquals("1.1", track.getDocumentElement().getAttribute("version"));
        assertEquals(2, track.getElementsByTagNameNS("http://www.topografix.com/GPX/1/1", "trkpt").getLength());
        // Latitude is written with eight decimals, so 52.2 appears as "52.20000000"; item(1) is
        // the second fix.
        assertEquals("52.20000000", ((org.w3c.dom.Element) track.getElementsByTagName("trkpt").item(1)).getAttribute("lat"));
        File[] second = tracks(app, "Trip 2");
        assertEquals(1, second.length);
        // Only the third fix (52.3, 21.3) reaches the "Trip 2" file.
        assertEquals(1, parse(second[0]).getElementsByTagName("trkpt").getLength());
        assertEquals("", trackRecorder.currentFileName);
    }
}
