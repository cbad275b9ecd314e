/*
 * Exports cfg's static fields to an INI file with exportConfig, overwrites them, then imports the
 * file with importConfig and checks each value came back. It also pins the file format. A newline
 * inside a value is written as a backslash followed by n, and lines end in CRLF. urlIsOpen1 is
 * written under the key "urlIsOpen", ahead of "urlIsOpen2". An empty exported value leaves the
 * field's current value unchanged on import.
 */
package eu.talririo.GeoFencing.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigINITest {

    @Test
    public void exportThenImportRestoresMarkersByPrefixOrderAndMultiLineData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("Config_", ".ini.jpg");
        cfg.urlIsOpen1 = "open1";
        cfg.urlIsOpen2 = "open2";
        // Exported empty; the import below is expected to leave the "kept" value in place rather
        // than clear it.
        cfg.urlIsClose1 = "";
        cfg.urlIsClose2 = "close2";
        cfg.urlDataToOpen = "{\n\"a\":1\n}";
        cfg.urlTestOpen = "http://gate/sensor";
        cfg.urlTestOpenData = "read";
        cfg.latitudePoint = 52.25;
        cfg.urlMethod = 3;
        assertTrue(new exportConfig().EXPORT(app, file.getPath()));

        String ini = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // In the Java literal, "\\n" is a backslash and an n in the file, so the multi-line value
        // sits on one INI line ending in \r\n.
        assertTrue(ini.contains("urlDataToOpen={\\n\"a\":1\\n}\r\n"));
        assertTrue(ini.indexOf("urlIsOpen=") < ini.indexOf("urlIsOpen2="));

        // Every field is overwritten so the equality checks below can only pass with values read
        // back from the file.
        cfg.urlIsOpen1 = cfg.urlIsOpen2 = cfg.urlIsClose2 = cfg.urlDataToOpen = cfg.urlTestOpen = cfg.urlTestOpenData = "x";
        cfg.urlIsClose1 = "kept";
        cfg.latitudePoint = 0;
        cfg.urlMethod = 0;
        assertTrue(new importConfig().IMPORT(app, file.getPath()));

        assertEquals("open1", cfg.urlIsOpen1);
        assertEquals("open2", cfg.urlIsOpen2);
        assertEquals("kept", cfg.urlIsClose1);
        assertEquals("close2", cfg.urlIsClose2);
        assertEquals("{\n\"a\":1\n}", cfg.urlDataToOpen);
        assertEquals("http://gate/sensor", cfg.urlTestOpen);
        assertEquals("read", cfg.urlTestOpenData);
        // Numbers round-trip as well: the double 52.25 and the int 3 come back exactly.
        assertEquals(52.25, cfg.latitudePoint, 0);
        assertEquals(3, cfg.urlMethod);
    }
}
