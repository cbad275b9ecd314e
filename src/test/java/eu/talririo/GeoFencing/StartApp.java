/*
 * Runs the app from start to finish in one Robolectric test with native graphics, so the main
 * screen can be drawn into a real bitmap. The steps depend on their order: settings are imported
 * and saved before launch, and the service is created only after the activity has asked for it.
 * About five seconds of real time and looper time let polling settle before the visible texts and
 * the gate picture are printed. The car part builds a test car context, moves a session from
 * CarService to resumed, and prints the message template of its top screen.
 */
package eu.talririo.GeoFencing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.lifecycle.Lifecycle;

import eu.talririo.GeoFencing.carAudio.CarService;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.importConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its Android host (not part of the test run): imports the INI
 * file given as -Dini=..., grants the permissions, launches MainActivity, creates the notifyService
 * it started, prints the main screen and writes it to target/main-screen.png, then shows the car
 * screen through CarService's own Session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Called before the import and the launch, so it is in place for everything that follows.
        AndroidHttp.install();
        Application app = RuntimeEnvironment.getApplication();
        // the user imports the settings file, as from the settings menu
        new importConfig().IMPORT(app, System.getProperty("ini", "stubs/gate.ini"));
        // Saved right after the import so the activity launched below reads the imported values.
        cfg.SAVE(app);
        // Grants five permissions up front, so the activity starts the service instead of asking
        // for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.FOREGROUND_SERVICE);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Intent service = shadowOf(app).getNextStartedService();
        // The service start may be recorded late, so the looper is advanced in 100 ms steps up to
        // 20 times, about 2 s, until one appears.
        for (int i = 0; i < 20 && service == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            service = shadowOf(app).getNextStartedService();
        }
        // The service is created only if it was asked for; otherwise the run goes on and prints
        // false below.
        if (service != null) Robolectric.buildService(notifyService.class, service).create().startCommand(0, 1);
        // the polling thread reads the gate state from the controller every 1.5 s
        for (int i = 0; i < 25; i++) {
            // The real sleep lets the polling thread run, and the looper idle runs what it posts
            // back. Twenty-five rounds of 200 ms give about 5 s, which is several polls.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }

        View root = main.getWindow().getDecorView();
        System.out.println("=== main screen ===");
        System.out.println("notifyService started: " + (service != null));
        for (int id : new int[]{R.id.textViewTALRIRIO, R.id.textViewInfo, R.id.textViewStanGeo, R.id.textViewZone,
                R.id.textViewGateStatusErr, R.id.textViewErrLaunch, R.id.textViewWhy, R.id.buttonOpenGate,
                R.id.buttonCloseGate, R.id.buttonOpenGate2, R.id.buttonCloseGate2, R.id.buttonHide, R.id.buttonClose}) {
            TextView view = root.findViewById(id);
            // Only views that are visible and have text are printed, listed by their resource
            // entry name.
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0)
                System.out.println(main.getResources().getResourceEntryName(id) + ": " + view.getText());
        }
        ImageView gate = root.findViewById(R.id.imageViewGate);
        System.out.println("gate picture: " + main.getResources().getResourceEntryName(shadowOf(gate.getDrawable()).getCreatedFromResId()));

        // The bitmap takes the laid-out size of the decor view, and createBitmap throws if either
        // size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output file is closed by try-with-resources, and writing fails if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the main screen: target/main-screen.png");

        TestCarContext carContext = TestCarContext.createCarContext(app);
        // Moving the session to RESUMED runs it through its lifecycle, so the screen manager has a
        // top screen to read.
        new SessionController(new CarService().onCreateSession(), carContext, new Intent()).moveToState(Lifecycle.State.RESUMED);
        // The cast assumes the top screen returns a MessageTemplate; any other template type
        // throws ClassCastException here.
        MessageTemplate template = (MessageTemplate) carContext.getCarService(ScreenManager.class).getTop().onGetTemplate();
        System.out.println("=== car screen ===");
        System.out.println("title: " + template.getTitle());
        System.out.println("zone: " + template.getMessage());
        for (Action action : template.getActions())
            System.out.println("action: " + action.getTitle());
        // Destroying the activity at the end ends its polling thread.
        controller.pause().stop().destroy();
    }
}
