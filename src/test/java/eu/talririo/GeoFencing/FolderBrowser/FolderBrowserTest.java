/*
 * Robolectric tests that drive FolderBrowser as a user would, over a small tree built under the
 * app folder before each test. open sets the static file type and starts the screen. Helpers then
 * idle and lay out the list, read its rows as name|size, click rows, long-press them for the item
 * menu and confirm dialogs. The tests check the listing, navigation, picked results and file
 * operations on disk.
 */
package eu.talririo.GeoFencing.FolderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import eu.talririo.GeoFencing.GPS.trackRecorder;
import eu.talririo.GeoFencing.R;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

    private Application app;
    private String root;
    private FolderBrowser browser;
    private ListView list;

    /**
     * Writes size zero bytes at a path relative to the app folder, making its parent folders
     * first.
     */
    private File file(String path, int size) throws Exception {
        File file = new File(root + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // getAppPath also creates the app folder, so the files below have a parent.
        root = PROCKI.getAppPath(app);
        file("EXPORT/Config_1.ini.jpg", 1536);
        file("b.INI", 10);
        file("notes.txt", 10);
        file("TRACKS/Trip/2024-01-01_10-00-00.gpx", 100);
        new File(root + "zeta").mkdirs();
        new File(root + "Alpha").mkdirs();
        // GPX_FOLDER is static, so it is cleared for each test, and the track name points the GPX
        // browser at TRACKS/Trip.
        trackRecorder.GPX_FOLDER = "";
        cfg.trasaGPX = "Trip";
    }

    private void open(FolderBrowser.FileTypes type) {
        // Set before the activity is built, so the new screen sees it.
        FolderBrowser.fileType = type;
        browser = Robolectric.buildActivity(FolderBrowser.class).setup().get();
        list = browser.findViewById(R.id.lista);
    }

    private void idle() {
        // Runs pending main-looper work, then measures and lays out the list so it has child views
        // for getChildAt and the clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private List<String> rows() {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FolderItem item = (FolderItem) list.getAdapter().getItem(i);
            // Folders show an item count as their size and files a byte size; the up row has none.
            rows.add(item.fileName + "|" + item.fileSize);
        }
        return rows;
    }

    private int row(String name) {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(name + "|")) return i;
        throw new AssertionError(name + " not in " + rows);
    }

    private void click(String name) {
        int position = row(name);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private void menu(String name, int item) {
        int position = row(name);
        // The long-press opens the row's popup menu, and the latest popup is then driven by item
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // null skips the text field, for dialogs that only confirm.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void iniBrowserListsFoldersFirstAndReturnsPickedFile() {
        open(FolderBrowser.FileTypes.INI);
        assertEquals("[HOME]", ((TextView) browser.findViewById(R.id.textViewCurrentFolder)).getText().toString());
        // Folders come first, sorted by name, then only files of the INI type, so notes.txt is
        // hidden. A folder shows what it holds: EXPORT 1 file, TRACKS 1 folder, an empty one 0
        // items.
        assertEquals("[Alpha|0 items, EXPORT|1 file, TRACKS|1 folder, zeta|0 items, b.INI|10 B]", rows().toString());

        click("EXPORT");
        // Inside a folder, the first row (...) leads back up. 1536 bytes show as 1536 / 1024 = 1.5
        // KB, and the .ini.jpg file is listed as INI.
        assertEquals("[...|, Config_1.ini.jpg|1.5 KB]", rows().toString());
        click("...");
        assertEquals(5, rows().size());
        click("EXPORT");
        // Picking a file ends the screen with RESULT_OK and the file's full path.
        click("Config_1.ini.jpg");

        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(root + "EXPORT/Config_1.ini.jpg", shadowOf(browser).getResultIntent().getStringExtra(FolderBrowser.FOLDER_BROWSER_RETURN));
    }

    @Test
    public void gpxBrowserStartsInTrackFolderAndOpensTrackThroughFileProvider() {
        open(FolderBrowser.FileTypes.GPX);
        // The GPX browser opens in the folder of cfg.trasaGPX, and the label shows it as /Trip.
        assertEquals("/Trip", ((TextView) browser.findViewById(R.id.textViewCurrentFolder)).getText().toString());

        click("2024-01-01_10-00-00.gpx");

        // A track is not returned; it is opened in a viewer through the app's FileProvider URI.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/gpx", viewer.getType());
        assertEquals("eu.talririo.GeoFencing.provider", viewer.getData().getAuthority());
        browser.findViewById(R.id.imageViewHome).performClick();
        // After Home, the list shows Trip alone, so this browser's home is TRACKS.
        assertEquals("[Trip|1 file]", rows().toString());
    }

    @Test
    public void allBrowserShowsEveryFile() {
        open(FolderBrowser.FileTypes.ALL);
        assertTrue(rows().contains("notes.txt|10 B"));
        click("notes.txt");
        // In ALL mode, a file click leaves the screen open.
        assertFalse(browser.isFinishing());
    }

    @Test
    public void foldersOnlyBrowserListsFoldersFromHome() {
        open(FolderBrowser.FileTypes.ONLY_FOLDERS);
        // Files are neither listed nor counted here, so EXPORT shows 0 items.
        assertEquals("[Alpha|0 items, EXPORT|0 items, TRACKS|1 folder, zeta|0 items]", rows().toString());
        click("EXPORT");
        browser.findViewById(R.id.imageViewCurrent).performClick();
        assertEquals(4, rows().size());
    }

    @Test
    public void newFolderRenameAndDeleteOnlyEmptyFolders() {
        open(FolderBrowser.FileTypes.INI);
        browser.findViewById(R.id.imageViewMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // With no row chosen, the main menu hides Rename.
        assertFalse(popup.getMenu().findItem(R.id.folderBrowserRename).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.folderBrowserNewFolder));
        // ':' is not allowed in a name, so no folder appears.
        answer("bad:name");
        assertFalse(new File(root + "bad:name").exists());
        browser.findViewById(R.id.imageViewMenu).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.folderBrowserNewFolder));
        answer("New");
        assertTrue(new File(root + "New").isDirectory());

        menu("New", R.id.folderBrowserRename);
        answer("Renamed");
        assertTrue(new File(root + "Renamed").isDirectory());

        menu("EXPORT", R.id.folderBrowserDelete);
        answer(null);
        // EXPORT holds a file, so deleting it is refused, while the empty Renamed is deleted.
        assertTrue(new File(root + "EXPORT").exists());
        menu("Renamed", R.id.folderBrowserDelete);
        answer(null);
        assertFalse(new File(root + "Renamed").exists());
    }

    @Test
    public void cutCopyAndPasteFollowTheirRules() {
        open(FolderBrowser.FileTypes.ALL);
        int position = row("Alpha");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // For a folder, Copy is off, and Paste is off while nothing has been copied or cut.
        assertFalse(popup.getMenu().findItem(R.id.folderBrowserCopy).isEnabled());
        assertFalse(popup.getMenu().findItem(R.id.folderBrowserPaste).isEnabled());

        menu("notes.txt", R.id.folderBrowserCopy);
        menu("notes.txt", R.id.folderBrowserPaste);
        // Pasting a file onto itself only shows a toast.
        assertEquals(app.getString(R.string.copy_to_itself), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        menu("Alpha", R.id.folderBrowserPaste);
        // Pasting a copy onto a folder copies into it and keeps the source.
        assertTrue(new File(root + "Alpha/notes.txt").exists() && new File(root + "notes.txt").exists());

        menu("b.INI", R.id.folderBrowserCut);
        menu("zeta", R.id.folderBrowserPaste);
        assertTrue(new File(root + "zeta/b.INI").exists());
        assertFalse(new File(root + "b.INI").exists());
        position = row("zeta");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        // Once the cut has been pasted, nothing is left to paste.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.folderBrowserPaste).isEnabled());
    }
}
