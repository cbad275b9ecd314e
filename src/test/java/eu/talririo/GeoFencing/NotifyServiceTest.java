/*
 * Robolectric tests that feed simulated GPS fixes to notifyService. They check its zone state, the
 * open and close requests it sends to a gate stub, its notification, its speech and its GPX track.
 * setUp imports the stub's settings, grants permissions, and turns on automatic open and close
 * with no test requests and no jump protection. A test may change cfg further before start(),
 * which saves cfg, launches MainActivity, takes the service intent the activity asked for and
 * creates the service from it. fix() places a location a given distance north of the gate point
 * and advances the main looper so the service handles it.
 */
package eu.talririo.GeoFencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.talririo.GeoFencing.GPS.gps;
import eu.talririo.GeoFencing.UTIL.PROCKI;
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
import org.robolectric.shadows.ShadowTextToSpeech;
import org.w3c.dom.Document;

import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.GateStub;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    private Application app;
    private GateStub gate;
    /**
     * Set by start(). tearDown calls destroy() on it, so each test has to call start().
     */
    private ActivityController<MainActivity> main;
    private notifyService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gate = Host.gate();
        Host.importSettings(app, gate);
        Host.grantAll(app);
        cfg.useTestOpen = cfg.useTestClose = false;
        // With both on, crossing the zone boundary sends the open or close request without user
        // input.
        cfg.autoOpen = cfg.autoClose = true;
        cfg.preventJump = false;
    }

    @After
    public void tearDown() {
        main.destroy();
        gate.stop();
    }

    /** Starts notifyService the way MainActivity starts it. */
    private void start() throws Exception {
        // cfg is saved first so the activity and the service both read this test's settings.
        cfg.SAVE(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(200);
        // Robolectric only records the start request, so the service is built here from that
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        service = Robolectric.buildService(notifyService.class, started).create().startCommand(0, 1).get();
        // Clears the recorded activity starts, so later checks see only the ones the service
        // makes.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A GPS fix that many metres north of the gate. */
    private void fix(double metres) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is taken as 111195 m, so 20 m north adds about 0.00018 degrees to
        // the gate's latitude.
        location.setLatitude(cfg.latitudePoint + metres / 111195.0);
        location.setLongitude(cfg.longtitudePoint);
        location.setTime(System.currentTimeMillis());
        // Wall time and elapsed realtime are both set to the current values, so the fix has a
        // present age.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // the tracker asks for a fix a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private long requests(String path) {
        // Counts log lines that contain " /open?" or " /close?", so each count covers that exact
        // path followed by a query.
        return gate.log.stream().filter(line -> line.contains(" /" + path + "?")).count();
    }

    private String notificationText() {
        // Reads EXTRA_TEXT of the last foreground notification the service posted.
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String spoken() {
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful init to the most recently created engine, then returns the last
        // text it spoke.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(speech).getLastSpokenText();
    }

    @Test
    public void autoOpensOnEntryAndClosesOnExitAndStopsOnKill() throws Exception {
        start();

        // The first fix, 300 m out, only sets the state to outside.
        fix(300);
        assertEquals(app.getString(R.string.user_over_zone), notificationText());
        // At 20 m the user is inside, so entering sends exactly one open request.
        fix(20);
        assertEquals(1, requests("open"));
        assertEquals(app.getString(R.string.enter_to_zone), notificationText());
        assertEquals(app.getString(R.string.enter_to_zone), ((TextView) main.get().findViewById(R.id.textViewZone)).getText().toString());
        // The spoken text is the gate name placed between two string resources.
        assertEquals(app.getString(R.string.wjechales_w_strefe) + "Home gate" + app.getString(R.string.otwieram), spoken());
        fix(300);
        assertEquals(1, requests("close"));
        assertEquals(app.getString(R.string.exit_from_zone), notificationText());

        // notifyMSG is the message that ends the service, and the service is expected to stop
        // itself.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(notifyService.notifyMSG));
        Host.idle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // without auto open, entry brings up the main screen with its text
    @Test
    public void entryWithoutAutoOpenBringsUpMainScreen() throws Exception {
        cfg.autoOpen = false;
        cfg.noVoice = true;
        start();
        // The main screen is paused, so entering the zone has to start it again through a new
        // activity start.
        main.pause();
        // Drops any engine created during start(), so a null below means no speech was set up
        // after entering.
        ShadowTextToSpeech.reset();

        fix(300);
        fix(20);

        assertEquals(0, requests("open"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), popup.getComponent().getClassName());
        // The start intent carries the text to show under the UPDATE_TEXT extra.
        assertEquals(app.getString(R.string.wejscie_w_strefe), popup.getStringExtra("UPDATE_TEXT"));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void preventJumpHoldsSecondActionFor10Seconds() throws Exception {
        cfg.preventJump = true;
        start();

        fix(300);
        // Each fix advances the looper by 1.1 s, so the exit fix comes about 1.1 s after entry,
        // well inside the 10 s hold.
        fix(20);
        fix(300);

        assertEquals(1, requests("open"));
        assertEquals(0, requests("close"));
    }

    @Test
    public void firstFixDecidesByEntryRadiusWithoutAction() throws Exception {
        start();

        // One metre past the entry radius counts as outside for a first fix.
        fix(cfg.promienStrefyWe + 1);
        assertEquals(gps.zoneStat.POZA_STREFA, gps.zoneStatus);

        // Resetting to unknown makes the next fix count as a first fix again.
        gps.zoneStatus = gps.zoneStat.NIEZNANY;
        fix(cfg.promienStrefyWe - 1);
        assertEquals(gps.zoneStat.W_STREFIE, gps.zoneStatus);
        // Neither first fix sends a request, whichever side it falls on.
        assertEquals(0, requests("open") + requests("close"));
    }

    @Test
    public void bandBetweenRadiiKeepsStateAndEntryAndExitActOnce() throws Exception {
        start();

        // The first fix at 100 m decides outside by the entry radius, and the second one, in the
        // band, keeps that state.
        fix(100);
        fix(100);
        assertEquals(gps.zoneStat.POZA_STREFA, gps.zoneStatus);
        fix(20);
        // Returning to the band and then to 20 m keeps the inside state without sending a second
        // open.
        fix(100);
        fix(20);
        assertEquals(gps.zoneStat.W_STREFIE, gps.zoneStatus);
        assertEquals(1, requests("open"));
        fix(300);
        // The same happens on the way out: one close for the 300 m exit, then none after the band
        // and 300 m again.
        fix(100);
        fix(300);
        assertEquals(gps.zoneStat.POZA_STREFA, gps.zoneStatus);
        assertEquals(1, requests("close"));
    }

    // GPS turned off in the settings stops the fixes and leaves every track closed
    @Test
    public void gpsOffInSettingsStopsGpsAndClosesTheTrack() throws Exception {
        // Recording goes to a track named Drive, so the fix at 300 m before the settings change is
        // written there.
        cfg.recordGPX = true;
        cfg.trasaGPX = "Drive";
        start();
        fix(300);

        main.get().findViewById(R.id.imageViewMenu5).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popupKonfig));
        Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The settings screen is built from the same intent and filled in through its views, as a
        // user would.
        KonfigActivity konfig = Robolectric.buildActivity(KonfigActivity.class, settings).setup().get();
        ((CheckBox) konfig.findViewById(R.id.checkBoxGPS)).setChecked(false);
        ((EditText) konfig.findViewById(R.id.editTextTrasaGPX)).setText("Drive 2");
        konfig.findViewById(R.id.buttonOK).performClick();
        // Delivering the OK result lets MainActivity act on the new settings.
        shadowOf(main.get()).receiveResult(settings, Activity.RESULT_OK, new Intent());
        Host.idle(100);
        // This fix comes after GPS is off, so it must not reach any track.
        fix(100);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // An empty listener list shows that location updates were removed.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Tracks are kept in the TRACKS folder under the app path, with one folder per track name.
        File tracks = new File(PROCKI.getAppPath(app) + "TRACKS");
        assertFalse(new File(tracks, "Drive 2").exists());
        File[] files = new File(tracks, "Drive").listFiles();
        // A single file holding a single trkpt means only the 300 m fix was written, and the track
        // was not reopened under the new name.
        assertEquals(1, files.length);
        Document track = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0]);
        assertEquals(1, track.getElementsByTagName("trkpt").getLength());
    }

    @Test
    public void lostGpsProviderReportsNoGps() throws Exception {
        start();
        fix(300);

        // Turning the provider off is expected to clear the static isGPS flag.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.idle(100);

        assertFalse(gps.isGPS);
    }
}
