package eu.talririo.GeoFencing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.importConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.GateStub;

/**
 * The host's and the user's part shared by the tests: the gate controller stand-in, the settings
 * imported from stubs/gate.ini, the granted permissions, and time passing on the main looper.
 */
final class Host {

    /** Starts the stand-in on free ports and trusts its HTTPS key. */
    static GateStub gate(String... options) throws Exception {
        // Installed first, so every connection to the gate uses Android's handlers.
        AndroidHttp.install();
        File trust = File.createTempFile("gate-trust", ".p12");
        // port=0 lets the OS choose free ports.
        String[] args = new String[options.length + 3];
        args[0] = "port=0";
        args[1] = "httpsPort=0";
        args[2] = "trust=" + trust;
        System.arraycopy(options, 0, args, 3, options.length);
        GateStub gate = GateStub.start(args);
        // Read after start has returned, once the trust file has been written.
        AndroidHttp.trust(trust.getPath(), "gatestub");
        return gate;
    }

    /** Imports stubs/gate.ini, pointed at the stand-in's port, and saves it, as a user would. */
    static void importSettings(Application app, GateStub gate) throws Exception {
        // The settings then point at the port actually bound.
        String ini = new String(Files.readAllBytes(new File("stubs/gate.ini").toPath()), "UTF-8")
                .replace("localhost:8080", "localhost:" + gate.port());
        File file = File.createTempFile("gate", ".ini");
        Files.write(file.toPath(), ini.getBytes("UTF-8"));
        new importConfig().IMPORT(app, file.getPath());
        cfg.SAVE(app);
    }

    static void grantAll(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.FOREGROUND_SERVICE);
    }

    /** Lets ms of time pass, in real time for the app's threads and on the main looper. */
    static void idle(long ms) throws InterruptedException {
        // Rounds up to whole 100 ms steps: 250 runs three steps, 300 ms.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 80 × 100 ms = 8 s, then checks once more.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) idle(100);
        return condition.getAsBoolean();
    }
}
