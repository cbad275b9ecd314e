/*
 * Robolectric tests that drive MainActivity against a local gate stub and check what it shows and
 * what it sends. setUp gets a stub from Host and imports that stub's settings into the app. Each
 * test then changes static cfg fields and calls cfg.SAVE before launching, so the activity starts
 * with those values. The activity runs through a controller kept in a field, so tearDown can
 * pause, stop and destroy it. Requests are checked through the stub's log, and the notify service
 * is checked through the shadow application's records of started and stopped services.
 */
package eu.talririo.GeoFencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.talririo.GeoFencing.GPS.gps;
import eu.talririo.GeoFencing.config.cfg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import stubs.GateStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private GateStub gate;
    /**
     * Null until launch() runs. A test that destroys the activity itself sets it back to null, so
     * tearDown does not destroy it a second time.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The imported settings are the base that each test then changes through cfg fields.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gate = Host.gate("move=4");
        Host.importSettings(app, gate);
    }

    @After
    public void tearDown() {
        // ends the activity's polling thread
        if (controller != null) controller.pause().stop().destroy();
        // Stops whichever stub is current, including one a test swapped in after stopping the
        // first.
        gate.stop();
    }

    private MainActivity launch() {
        // setup() runs create, start and resume and makes the window visible, so views can be read
        // and clicked as soon as this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Launched with the permissions and no gate tests, so only notifyService talks. */
    private MainActivity launchWithService() throws Exception {
        // The chained assignment sets both flags to false, and the save must come before launch so
        // these are the values in effect.
        cfg.useTestOpen = cfg.useTestClose = false;
        cfg.SAVE(app);
        Host.grantAll(app);
        MainActivity main = launch();
        // Lets 200 ms of posted work run, so the service start the activity asks for is recorded
        // before a test checks it.
        Host.idle(200);
        return main;
    }

    private static String text(Activity activity, int id) {
        // The cast throws ClassCastException if the id is not a TextView; buttons pass because
        // Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int picture(Activity activity) {
        // Returns the drawable resource id that the gate image was created from, as the
        // Robolectric shadow records it, so tests can compare it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageViewGate)).getDrawable()).getCreatedFromResId();
    }

    private static void menu(MainActivity main, int item) {
        // Clicking the menu icon opens the popup. The item is then chosen by calling the popup's
        // click listener directly with the MenuItem found by id.
        main.findViewById(R.id.imageViewMenu5).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private String lastRequest() {
        // Takes the newest entry of the stub's log. It throws if the stub has received nothing, so
        // a click that sent no request fails here.
        return gate.log.get(gate.log.size() - 1);
    }

    @Test
    public void withoutLocationPermissionAsksForItAndTellsToRunAgain() {
        // No permissions are granted in this test, so the activity asks for them instead of
        // starting the service.
        MainActivity main = launch();

        assertEquals(app.getString(R.string.runAgain), text(main, R.id.textViewErrLaunch));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Null means no service start was recorded at all.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void withPermissionShowsZoneAndStartsNotifyService() throws Exception {
        Host.grantAll(app);
        MainActivity main = launch();
        Host.idle(200);

        // The info line shows the gate name from the imported settings, and the zone stays unknown
        // because no GPS fix has arrived.
        assertEquals("Home gate", text(main, R.id.textViewInfo));
        assertEquals(app.getString(R.string.unknown), text(main, R.id.textViewZone));
        assertEquals(notifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // the zone text follows GPS after a stop and start, and no more once the screen is destroyed
    @Test
    public void zoneTextFollowsGpsUntilTheScreenIsDestroyed() {
        MainActivity main = launch();
        // A full stop and restart comes first, so the check below covers a receiver that is still
        // working after the activity came back.
        controller.pause().stop().restart().start().resume();
        gps.geoName = "In the zone";
        // sendBroadcastSync delivers on this thread before returning, so the text can be asserted
        // on the next line.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(notifyService.receiverMSG));
        assertEquals("In the zone", text(main, R.id.textViewZone));

        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity twice.
        controller = null;
        gps.geoName = "?";
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(notifyService.receiverMSG));
        // The text keeps the old name, which shows that the destroyed screen no longer reacts to
        // the broadcast.
        assertEquals("In the zone", text(main, R.id.textViewZone));
    }

    @Test
    public void openButtonSendsOpenLinkWithDataByChosenMethod() {
        cfg.useTestOpen = cfg.useTestClose = false;
        cfg.SAVE(app);
        MainActivity main = launch();

        main.findViewById(R.id.buttonOpenGate).performClick();

        String request = lastRequest();
        // The logged request line starts with the method and path, followed by a TS query
        // parameter.
        assertTrue(request, request.startsWith("PATCH /open?TS="));
        assertTrue(request, request.contains("Content-Type=application/json") && request.endsWith("body={\"action\":\"OPEN\"}"));
    }

    // one-button mode and the landscape button
    @Test
    public void oneButtonReadsOpenCloseAndLandscapeOpenButtonSends() throws Exception {
        cfg.useTestOpen = cfg.useTestClose = false;
        cfg.oneButton = true;
        cfg.SAVE(app);
        MainActivity main = launch();
        Host.idle(200);
        assertEquals(app.getString(R.string.open_close_gate), text(main, R.id.buttonOpenGate));
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.buttonCloseGate).getVisibility());

        // Cleared in memory only, without SAVE, before the landscape change.
        cfg.oneButton = false;
        // The +land qualifier switches the orientation, and configurationChange() delivers the
        // change to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.buttonOpenGate2).getVisibility());
        main.findViewById(R.id.buttonOpenGate2).performClick();
        assertTrue(lastRequest(), lastRequest().startsWith("PATCH /open?"));
        // Puts the orientation back to portrait after the check.
        RuntimeEnvironment.setQualifiers("+port");
    }

    @Test
    public void closeButtonSendsCloseLinkWithBasicAuthorisationOverHttps() throws Exception {
        // The stub from setUp is stopped before a new one is started with a user name and
        // password.
        gate.stop();
        gate = Host.gate("user=admin", "pass=secret");
        cfg.useTestOpen = cfg.useTestClose = false;
        // The close URL points at the new stub's HTTPS port on localhost.
        cfg.urlToClose = "https://localhost:" + gate.httpsPort() + "/close";
        cfg.authorisation = true;
        cfg.userName = "admin";
        cfg.pass = "secret";
        cfg.SAVE(app);
        MainActivity main = launch();

        main.findViewById(R.id.buttonCloseGate).performClick();

        // The auth=true part of the logged line shows that the stub received the credentials.
        assertTrue(lastRequest(), lastRequest().startsWith("PATCH /close?TS=") && lastRequest().contains("auth=true"));
        assertEquals(R.drawable.gate_close, picture(main));
    }

    @Test
    public void pollingShowsClosedMovingAndOpenGate() throws Exception {
        MainActivity main = launch();
        // Host.waitFor keeps testing the condition. The first poll is expected to show the closed
        // gate.
        assertTrue(Host.waitFor(() -> picture(main) == R.drawable.gate_close));

        main.findViewById(R.id.buttonOpenGate).performClick();

        // After the open click, polling is expected to show the moving picture and then the open
        // one, in that order.
        assertTrue(Host.waitFor(() -> picture(main) == R.drawable.gate_move));
        assertTrue(Host.waitFor(() -> picture(main) == R.drawable.gate_open));
    }

    // an empty not-connected marker matches no answer
    @Test
    public void pollingWithEmptyNotConnectedMarkersShowsTheGate() throws Exception {
        // Both third markers are set to the empty string, and saved, before launch.
        cfg.urlIsOpen3 = cfg.urlIsClose3 = "";
        cfg.SAVE(app);
        MainActivity main = launch();
        // About two seconds of polling run before the picture is checked.
        Host.idle(2000);

        assertEquals(R.drawable.gate_close, picture(main));
    }

    @Test
    public void pollingShowsNotConnectedSensors() throws Exception {
        gate.stop();
        // The replacement stub reports its sensors as unplugged, and its settings are imported
        // again before launch.
        gate = Host.gate("unplugged=true");
        Host.importSettings(app, gate);
        MainActivity main = launch();

        // Waits for the not-connected error text first, so the picture below is checked after that
        // poll has been handled.
        assertTrue(Host.waitFor(() -> text(main, R.id.textViewGateStatusErr).equals(app.getString(R.string.err_not_conn))));
        assertEquals(R.drawable.gate_err, picture(main));
    }

    @Test
    public void hideSendsTaskBackAndEndStopsServiceAndFinishes() throws Exception {
        MainActivity main = launchWithService();
        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards.
        boolean[] killed = {false};
        // Listens for notifyMSG, the broadcast the end menu item is checked to send.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                killed[0] = true;
            }
        }, new android.content.IntentFilter(notifyService.notifyMSG));

        main.findViewById(R.id.buttonHide).performClick();
        Host.idle(300);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // The popupKoniec item should send notifyMSG, stop the service and finish the activity;
        // the three asserts below check each of these.
        menu(main, R.id.popupKoniec);
        Host.idle(100);

        assertTrue(killed[0]);
        assertEquals(notifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void motoAndCarPresetsSetAndSaveOptions() {
        cfg.useTestOpen = cfg.useTestClose = false;
        cfg.SAVE(app);
        MainActivity main = launch();
        // This is the preferences file that cfg.SAVE writes. It is read back to prove the presets
        // were saved and not only set in memory.
        android.content.SharedPreferences saved = app.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);

        menu(main, R.id.popupMoto);
        assertTrue(cfg.autoOpen && cfg.autoClose && cfg.noShowOpenDialog && cfg.autoHideIfGPS && !cfg.noGPS);
        assertTrue(saved.getBoolean("autoOpen", false) && saved.getBoolean("noShowCloseDialog", false));

        // The car preset clears all four automatic options, but autoHideIfGPS stays true in the
        // saved file.
        menu(main, R.id.popupCar);
        assertFalse(cfg.autoOpen || cfg.autoClose || cfg.noShowOpenDialog || cfg.noShowCloseDialog);
        assertFalse(saved.getBoolean("autoOpen", true) || saved.getBoolean("noShowCloseDialog", true));
        assertTrue(saved.getBoolean("autoHideIfGPS", false));
    }

    // a saved config starts or stops the service as GPS is set
    @Test
    public void savedSettingsStopServiceWhenGpsIsOff() throws Exception {
        MainActivity main = launchWithService();
        // Takes the launch's service start off the queue, so only the records made after the
        // settings result are left.
        shadowOf(app).getNextStartedService();

        menu(main, R.id.popupKonfig);
        // The settings item opens KonfigActivity for a result, and its intent is kept to deliver
        // that result back.
        Intent konfig = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(KonfigActivity.class.getName(), konfig.getComponent().getClassName());

        // GPS is switched off directly in cfg rather than through KonfigActivity's views.
        cfg.noGPS = true;
        // An OK result makes the activity act on the current cfg, and with GPS off it stops the
        // service.
        shadowOf(main).receiveResult(konfig, Activity.RESULT_OK, new Intent());
        assertEquals(notifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
