/*
 * Checks that the boot broadcast opens MainActivity only when cfg.runWithWindows is saved. boot()
 * saves the flag, sends ACTION_BOOT_COMPLETED, runs the main looper so the receiver handles it,
 * and returns the next recorded activity start, or null if there is none.
 */
package eu.talririo.GeoFencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import eu.talririo.GeoFencing.config.cfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityOnBootReceiverTest {

    private Intent boot(boolean runWithThePhone) {
        Application app = RuntimeEnvironment.getApplication();
        cfg.runWithWindows = runWithThePhone;
        cfg.SAVE(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsMainScreenOnlyWhenRunWithThePhoneIsSaved() {
        assertEquals(MainActivity.class.getName(), boot(true).getComponent().getClassName());
        // getNextStartedActivity() consumed the first start, so null here means this second boot
        // started nothing.
        assertNull(boot(false));
    }
}
