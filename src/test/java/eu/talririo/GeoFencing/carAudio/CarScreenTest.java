/*
 * Runs CarService's Session in the androidx.car.app test host and clicks the actions on its first
 * screen, checking the toast each click shows and the PATCH requests the local GateStub server
 * logs. setUp starts the server through HostAccess and passes it to HostAccess.importSettings, and
 * tearDown stops it. show() has to run before click(), because click reads toasts from the car
 * context that show() creates.
 */
package eu.talririo.GeoFencing.carAudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.lifecycle.Lifecycle;

import eu.talririo.GeoFencing.HostAccess;
import eu.talririo.GeoFencing.R;
import eu.talririo.GeoFencing.config.cfg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.GateStub;

@RunWith(RobolectricTestRunner.class)
public class CarScreenTest {

    private Application app;
    private GateStub gate;
    private TestCarContext car;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept in a field so tearDown can stop the same server after each test.
        gate = HostAccess.gate();
        HostAccess.importSettings(app, gate);
    }

    @After
    public void tearDown() {
        gate.stop();
    }

    /** The host binds CarService and shows its Session's first screen. */
    private List<Action> show() {
        car = TestCarContext.createCarContext(app);
        // Moving the session to RESUMED has it push its first screen, so getTop() below returns
        // that screen.
        new SessionController(new CarService().onCreateSession(), car, new Intent()).moveToState(Lifecycle.State.RESUMED);
        MessageTemplate template = (MessageTemplate) car.getCarService(ScreenManager.class).getTop().onGetTemplate();
        assertEquals("Home gate", template.getMessage().toString());
        return template.getActions();
    }

    private long requests(String path) {
        // Counts logged PATCH requests to the given path; the "?" right after the path means the
        // links are expected to carry a query string.
        return gate.log.stream().filter(line -> line.startsWith("PATCH /" + path + "?")).count();
    }

    private String click(Action action) {
        // OnDoneCallback's methods have default bodies, so an empty anonymous class is enough
        // here.
        action.getOnClickDelegate().sendClick(new OnDoneCallback() {
        });
        // Idling the main looper runs the work queued by the click before the toast list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<CharSequence> toasts = car.getCarService(TestAppManager.class).getToastsShown();
        // Returns only the most recent toast; if no toast was shown, indexing the empty list
        // throws IndexOutOfBoundsException.
        return toasts.get(toasts.size() - 1).toString();
    }

    @Test
    public void openAndCloseActionsSendTheirLinksAndShowToasts() {
        List<Action> actions = show();
        assertEquals(app.getString(R.string.otworz_brame), actions.get(0).getTitle().toString());

        assertEquals("Opening the gate", click(actions.get(0)));
        // Each click is expected to send exactly one request to its own link.
        assertEquals(1, requests("open"));
        assertEquals("Closing the gate", click(actions.get(1)));
        assertEquals(1, requests("close"));
    }

    // one-button mode
    @Test
    public void oneButtonModeHasOneOpenCloseAction() {
        // Set before show(), which builds the screen under test; it is put back to false at the
        // end of the test.
        cfg.oneButton = true;
        List<Action> actions = show();

        assertEquals(1, actions.size());
        assertEquals(app.getString(R.string.open_close_gate), actions.get(0).getTitle().toString());
        // The single combined action shows the "moving" string and sends the open link.
        assertEquals(app.getString(R.string.moving), click(actions.get(0)));
        assertEquals(1, requests("open"));
        cfg.oneButton = false;
    }
}
