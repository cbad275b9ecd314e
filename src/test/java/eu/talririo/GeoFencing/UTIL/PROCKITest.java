/*
 * Plain JUnit checks of PROCKI's static helpers, run without the Android runtime: validation and
 * cleaning of file names, number formatting that ignores the default locale, folder-separator and
 * extension handling on paths, and the layout of the date-time stamp.
 */
package eu.talririo.GeoFencing.UTIL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class PROCKITest {

    @Test
    public void badCharactersOfFileNamesAreFoundAndDropped() {
        assertTrue(PROCKI.stringIsNullOrEmptyOrBAD(null, "a/b"));
        assertTrue(PROCKI.stringIsNullOrEmptyOrBAD(null, "what?"));
        assertTrue(PROCKI.stringIsNullOrEmptyOrBAD(null, "  "));
        assertTrue(PROCKI.stringIsNullOrEmptyOrBAD(null, null));
        assertFalse(PROCKI.stringIsNullOrEmptyOrBAD(null, "Trip 1.gpx"));
        // Removing the bad characters turns " Trip: <1>*| " into " Trip 1 ", and trimming then
        // leaves "Trip 1".
        assertEquals("Trip 1", PROCKI.removeBeginAndEndSpaces(PROCKI.removeBadChars(null, " Trip: <1>*| ")));
    }

    @Test
    public void numbersUseADotUnderACommaLocale() {
        Locale before = Locale.getDefault();
        // The Polish locale uses a comma as decimal separator, so passing results prove the
        // formatters write a dot anyway; finally restores the locale for later tests.
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            // Rounding, not truncation: 1.49999 at one decimal gives "1.5", 52.1234567 at six
            // gives 52.123457, -0.123456789 at eight gives -0.12345679.
            assertEquals("1.5", PROCKI.doubleToString_1DOTDOT(1.49999));
            assertEquals("52.123457", PROCKI.doubleToString_6DOTDOT(52.1234567));
            assertEquals("-0.12345679", PROCKI.doubleToString_8DOTDOT(-0.123456789));
            assertEquals(52.5, Double.parseDouble(PROCKI.ConvDecimalSepToDot("52,5")), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void pathHelpers() {
        assertEquals("/a/", PROCKI.addFolderSeparator("/a"));
        assertEquals("/a/", PROCKI.addFolderSeparator("/a/"));
        assertEquals("/a", PROCKI.removeFolderSeparator("/a/"));
        // The root "/" keeps its separator rather than becoming an empty string.
        assertEquals("/", PROCKI.removeFolderSeparator("/"));
        assertEquals("/a/b/", PROCKI.getDirectoryFromPath("/a/b/c.gpx"));
        assertEquals("c.gpx", PROCKI.getFileNameFromPath("/a/b/c.gpx"));
        // The comparison ignores case and matches a double extension; "a.ini.txt" does not end
        // with ".ini", so it fails.
        assertTrue(PROCKI.compareExtensions("X.GPX.JPG", ".gpx.jpg"));
        assertFalse(PROCKI.compareExtensions("a.ini.txt", ".ini"));
        // The three arguments separate the date fields, the date from the time, and the time
        // fields, giving a form such as dddd_dd_dd-dd.dd.dd.
        assertTrue(PROCKI.getDateTime("_", "-", ".").matches("\\d{4}_\\d\\d_\\d\\d-\\d\\d\\.\\d\\d\\.\\d\\d"));
    }
}
