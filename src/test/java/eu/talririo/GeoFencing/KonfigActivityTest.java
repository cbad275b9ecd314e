package eu.talririo.GeoFencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.talririo.GeoFencing.FolderBrowser.FolderBrowser;
import eu.talririo.GeoFencing.GPS.gps;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.locale;
import eu.talririo.GeoFencing.config.select_lang;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import stubs.GateStub;

@RunWith(RobolectricTestRunner.class)
public class KonfigActivityTest {

    private Application app;
    private GateStub gate;
    private KonfigActivity konfig;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gate = Host.gate();
        Host.importSettings(app, gate);
        // Metres and the default language, which the distance and text checks below assume.
        cfg.metry = true;
        cfg.language = "default";
        konfig = Robolectric.buildActivity(KonfigActivity.class).setup().get();
        // the sections fold 100 ms after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @After
    public void tearDown() {
        gate.stop();
    }

    private void type(int id, String text) {
        ((EditText) konfig.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) konfig.findViewById(id)).getText().toString();
    }

    private void menu(int item) {
        // Opens the screen's overflow menu; the item is then picked by id.
        konfig.findViewById(R.id.imageViewMenu2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void formIsFilledFromCfgAndOkSavesCheckedValues() {
        // The values come from the imported ini, which picks PATCH as the method.
        assertEquals("Home gate", text(R.id.editTextZoneName));
        assertEquals(cfg.urlToOpen, text(R.id.editTextOpenLink));
        assertTrue(((RadioButton) konfig.findViewById(R.id.rPATCH)).isChecked());

        // Surrounding spaces are trimmed before the zone name is saved.
        type(R.id.editTextZoneName, " Back gate ");
        type(R.id.editTextPromienWe, "30");
        type(R.id.editTextPromienWy, "300");
        konfig.findViewById(R.id.buttonOK).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(konfig).getResultCode());
        assertTrue(konfig.isFinishing());
        // OK both saves to the app's preferences and updates cfg.
        assertEquals("Back gate", app.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).getString("zoneName", ""));
        assertEquals(30, cfg.promienStrefyWe);
    }

    @Test
    public void okRefusesRadiiThatAreNotPositiveOrNotInOrderAndBadNumbers() {
        // Each row holds entry radius, exit radius and the name of the expected toast string. The
        // cases are a zero entry radius, an exit radius no larger than the entry one, and text
        // that is not a number.
        String[][] refused = {{"0", "300", "promien_strefy_w0"}, {"300", "300", "promien_strefy_wy_wiekszy"}, {"3x", "300", "badNumberErr"}};
        for (String[] radii : refused) {
            type(R.id.editTextPromienWe, radii[0]);
            type(R.id.editTextPromienWy, radii[1]);
            konfig.findViewById(R.id.buttonOK).performClick();
            // The string is looked up by its resource name, since the array holds names.
            assertEquals(app.getString(app.getResources().getIdentifier(radii[2], "string", app.getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(konfig.isFinishing());
        // No refusal closed the screen or changed the imported entry radius of 50.
        assertEquals(50, cfg.promienStrefyWe);
    }

    @Test
    public void okReadsCommaDecimalsWithGpsOnAndUnsetsBadPointWithGpsOff() {
        // A comma decimal is read as a dot, so 52,5 becomes 52.5.
        type(R.id.editTextLat, "52,5");
        konfig.findViewById(R.id.buttonOK).performClick();
        assertEquals(52.5, cfg.latitudePoint, 0);

        ((CheckBox) konfig.findViewById(R.id.checkBoxGPS)).setChecked(false);
        // With GPS off, an unreadable latitude unsets the point instead of being refused.
        type(R.id.editTextLat, "north");
        konfig.findViewById(R.id.buttonOK).performClick();
        assertEquals(cfg.NULL_VALUE, cfg.latitudePoint, 0);
        assertTrue(cfg.noGPS);
    }

    @Test
    public void cancelLeavesCfgAndSectionsFoldWithTheirCheckBoxes() {
        ViewGroup.LayoutParams user = konfig.findViewById(R.id.constraintLayout5).getLayoutParams();
        // The authorisation section starts folded to a height of 2 and opens to WRAP_CONTENT when
        // its box is ticked.
        assertEquals(2, user.height);
        konfig.findViewById(R.id.checkBoxAuthorisation).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, konfig.findViewById(R.id.constraintLayout5).getLayoutParams().height);
        // The one-button choice folds constraintLayout3 to height 1 and relabels the first link as
        // open and close.
        konfig.findViewById(R.id.radioButtonOneButton).performClick();
        assertEquals(1, konfig.findViewById(R.id.constraintLayout3).getLayoutParams().height);
        assertEquals(app.getString(R.string.link_open_close), text(R.id.textViewOpen1));

        type(R.id.editTextZoneName, "Other");
        // Cancel finishes without storing the typed name.
        konfig.findViewById(R.id.buttonCancel).performClick();
        assertTrue(konfig.isFinishing());
        assertEquals("Home gate", cfg.zoneName);
    }

    @Test
    public void testButtonsSendTypedValuesAndShowStatus() {
        // The test buttons use what is typed, not what cfg holds.
        type(R.id.editTextOpenLink, "http://localhost:" + gate.port() + "/toggle");
        type(R.id.editTextDataToSendOpen, "typed");
        konfig.findViewById(R.id.rPOST).performClick();
        konfig.findViewById(R.id.buttonTestOpen).performClick();
        assertEquals("Otwórz\r\nOK", text(R.id.textViewStatus));
        assertTrue(gate.log.get(gate.log.size() - 1).matches("POST /toggle\\?TS=\\d+ .*body=typed"));

        type(R.id.editTextCloseLink, "http://localhost:" + gate.port() + "/missing");
        konfig.findViewById(R.id.buttonTestClose).performClick();
        // The status shows the button's label, a line break, and OK or ERR with the HTTP code.
        assertEquals("Zamknij\r\nERR:404", text(R.id.textViewStatus));
        assertEquals("cfg is left alone", 2, cfg.urlMethod);
    }

    @Test
    public void testToALinkWhereNothingListensShowsErrorAfterAGoodTest() throws Exception {
        int deadPort;
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        konfig.findViewById(R.id.buttonTestOpen).performClick();
        assertEquals("Otwórz\r\nOK", text(R.id.textViewStatus));

        type(R.id.editTextCloseLink, "http://localhost:" + deadPort + "/close");
        konfig.findViewById(R.id.buttonTestClose).performClick();
        // A connection that cannot be made reports -1 in place of an HTTP code.
        assertEquals("Zamknij\r\nERR:-1", text(R.id.textViewStatus));
    }

    @Test
    public void testTakesTimeStampAndAuthorisationFromTheBoxesOnScreen() {
        // saved: time stamp on, authorisation off
        konfig.findViewById(R.id.checkBoxAddTimeSpan).performClick();
        // The clicks flip both saved boxes: time stamp off, authorisation on.
        konfig.findViewById(R.id.checkBoxAuthorisation).performClick();
        type(R.id.editTextUserName, "admin");
        type(R.id.editTextPassword, "secret");
        type(R.id.editTextOpenLink, "https://localhost:" + gate.httpsPort() + "/open");
        konfig.findViewById(R.id.buttonTestOpen).performClick();

        String request = gate.log.get(gate.log.size() - 1);
        // The bare /open path shows no time stamp was added, and auth=true shows authorisation
        // went with the request. Both follow the boxes on screen.
        assertTrue(request, request.startsWith("PATCH /open ") && request.contains(" auth=true "));
    }

    @Test
    public void suplaPresetAndStatusCheckWorkOutTheGateState() {
        konfig.findViewById(R.id.rGET).performClick();
        // The fields are cleared and GET is picked, so the preset's effect can be seen.
        type(R.id.editTextIsCloseTest1, "");
        type(R.id.editTextContentType, "");
        // The preset fills the close marker and content type and switches the method back to
        // PATCH.
        konfig.findViewById(R.id.textViewSupla).performClick();
        assertEquals("\"connected\":true,\"hi\":true", text(R.id.editTextIsCloseTest1));
        assertEquals("application/json", text(R.id.editTextContentType));
        assertTrue(((RadioButton) konfig.findViewById(R.id.rPATCH)).isChecked());

        ((CheckBox) konfig.findViewById(R.id.checkBoxPrzepisz)).setChecked(true);
        // With checkBoxPrzepisz ticked, the check also copies a reply into the open test field.
        konfig.findViewById(R.id.buttonCheckStat).performClick();

        // Stat1 holds the worked-out gate state; Stat2 and Stat3 hold raw replies.
        assertEquals(app.getString(R.string.gate_closed), text(R.id.textViewStat1));
        assertEquals("{\"connected\":true,\"hi\":false}", text(R.id.textViewStat2));
        assertEquals("{\"connected\":true,\"hi\":true}", text(R.id.textViewStat3));
        assertEquals("{\"connected\":true,\"hi\":false}", text(R.id.editTextIsOpenTest1));
    }

    // an empty not-connected marker matches no reply
    @Test
    public void statusCheckWithEmptyNotConnectedMarkersReadsTheGate() {
        // Clearing both markers must not make every reply read as not connected.
        type(R.id.editTextIsOpenTest3, "");
        type(R.id.editTextIsCloseTest3, "");
        konfig.findViewById(R.id.buttonCheckStat).performClick();
        assertEquals(app.getString(R.string.gate_closed), text(R.id.textViewStat1));
    }

    // a closed settings screen takes no more GPS updates
    @Test
    public void destroyedSettingsScreenTakesNoMoreGpsUpdates() {
        // A separate screen, so the one from setUp keeps running.
        ActivityController<KonfigActivity> closed = Robolectric.buildActivity(KonfigActivity.class).setup();
        TextView position = closed.get().findViewById(R.id.textView2);
        String before = position.getText().toString();
        // Destroying the screen must drop its broadcast receiver.
        closed.pause().stop().destroy();
        gps.isGPS = true;
        gps.latitude = 12.5;
        gps.longtitude = 13.5;
        // Sent synchronously, so any receiver still registered would run before the check.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(notifyService.receiverMSG));
        assertEquals(before, position.getText().toString());
    }

    @Test
    public void gpsHelpersShowFixCopyItSetPointAndOpenMap() {
        gps.isGPS = true;
        gps.latitude = 52.1234567;
        gps.longtitude = 21.7654321;
        gps.distance = 1500;
        // An async broadcast; idling the main looper delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(notifyService.receiverMSG));
        shadowOf(Looper.getMainLooper()).idle();
        // The position is shown to 6 decimals, and a distance of 1500 m as 1.5 km.
        assertEquals("52.123457 / 21.765432", text(R.id.textView2));
        assertEquals("1.5 " + app.getString(R.string.km), text(R.id.textViewOdBramy));

        cfg.metry = false;
        gps.distance = 2000;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(notifyService.receiverMSG));
        shadowOf(Looper.getMainLooper()).idle();
        // In miles, 2000 m is 2000 / 1609.344 = 1.24, shown as 1.2.
        assertEquals("1.2 " + app.getString(R.string.mil), text(R.id.textViewOdBramy));

        konfig.findViewById(R.id.buttonGetCoord).performClick();
        // The fix is copied with 8 decimals.
        assertEquals("52.12345670", text(R.id.editTextLat));
        type(R.id.editTextPromienWe, "20");
        type(R.id.editTextPromienWy, "90");
        // Set puts the point and radii into cfg, while the preferences still hold the saved entry
        // radius of 50.
        konfig.findViewById(R.id.buttonSet).performClick();
        assertEquals(52.1234567, cfg.latitudePoint, 1e-9);
        assertEquals(90, cfg.promienStrefyWy);
        assertEquals(50, app.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).getInt("promienStrefyWe", 0));

        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")).setPackage("com.google.android.apps.maps");
        // A maps app that takes geo views is registered, so the button's intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.google.android.apps.maps", "Maps"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.google.android.apps.maps", "Maps"), new IntentFilter(Intent.ACTION_VIEW) {{
            addDataScheme("geo");
            addCategory(Intent.CATEGORY_DEFAULT);
        }});
        konfig.findViewById(R.id.buttonGMAP).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(maps.getPackage(), opened.getPackage());
        // Coordinates to 8 decimals and zoom 18.
        assertEquals("geo:52.12345670,21.76543210?z=18", opened.getDataString());
    }

    @Test
    public void exportWritesEverySettingAndImportLoadsPickedFileIntoForm() throws Exception {
        menu(R.id.popupExport);
        File[] exported = new File(PROCKI.getAppPath(app) + "EXPORT").listFiles();
        assertEquals(1, exported.length);
        // Config_ plus a date-time stamp with _ between all its parts, then .ini.jpg.
        assertTrue(exported[0].getName().matches("Config_\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.ini\\.jpg"));
        String ini = new String(Files.readAllBytes(exported[0].toPath()), "UTF-8");
        // The settings are held in 43 CRLF-separated lines.
        assertEquals(43, ini.split("\r\n").length);
        assertTrue(ini.contains("zoneName=Home gate\r\n"));

        String text = ini.replace("zoneName=Home gate", "zoneName=Imported").replace("useTestOpen=true", "useTestOpen=false");
        Files.write(exported[0].toPath(), text.getBytes("UTF-8"));
        menu(R.id.popupImport);
        // Import goes through FolderBrowser in INI mode; its result is fed back by hand with the
        // edited file's path.
        Intent browser = shadowOf(konfig).getNextStartedActivityForResult().intent;
        assertEquals(FolderBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(FolderBrowser.FileTypes.INI, FolderBrowser.fileType);
        shadowOf(konfig).receiveResult(browser, Activity.RESULT_OK, new Intent().putExtra(FolderBrowser.FOLDER_BROWSER_RETURN, exported[0].getPath()));

        assertEquals("Imported", text(R.id.editTextZoneName));
        assertFalse(((CheckBox) konfig.findViewById(R.id.checkBoxOpenTest)).isChecked());
        // useTestOpen=false unticks the box and folds its section to height 1.
        assertEquals(1, konfig.findViewById(R.id.constraintLayout6).getLayoutParams().height);
    }

    @Test
    public void languageAndUnitsAreSavedAndTextsFollowThem() {
        konfig.findViewById(R.id.textViewLanguage).performClick();
        Intent started = shadowOf(konfig).getNextStartedActivity();
        assertEquals(select_lang.class.getName(), started.getComponent().getClassName());
        // The language screen is built from the intent KonfigActivity started.
        select_lang lang = Robolectric.buildActivity(select_lang.class, started).setup().get();
        assertTrue(((RadioButton) lang.findViewById(R.id.radioButtonDefault)).isChecked());

        lang.findViewById(R.id.radioButtonPolska).performClick();
        lang.findViewById(R.id.radioButtonStopy).performClick();
        assertFalse(((RadioButton) lang.findViewById(R.id.radioButtonDefault)).isChecked());
        // OK saves pl and switches cfg to feet.
        lang.findViewById(R.id.buttonOK).performClick();

        assertEquals("pl", app.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE).getString("language", ""));
        assertFalse(cfg.metry);
        // A new settings screen now shows Polish texts and feet.
        KonfigActivity polish = Robolectric.buildActivity(KonfigActivity.class).setup().get();
        assertEquals("stóp", ((TextView) polish.findViewById(R.id.textViewM1)).getText().toString());
        assertEquals("Anuluj", ((TextView) polish.findViewById(R.id.buttonCancel)).getText().toString());
        // The language goes back to default and the locale is reapplied, so later tests see
        // default texts.
        cfg.language = "default";
        locale.setLocalefromCFG(app);
    }
}
