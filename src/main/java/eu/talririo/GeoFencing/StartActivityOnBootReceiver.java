/*
 * When a broadcast arrives and the saved "runWithWindows" preference is on, starts MainActivity.
 */
package eu.talririo.GeoFencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartActivityOnBootReceiver extends BroadcastReceiver {

    /**
     * Reads the flag from the private "TALRIRIO_GeoFencing" preferences; a missing key or any
     * error gives false.
     */
    private boolean getBoolValue(Context context) {
        boolean retVal = false;
        try {
            SharedPreferences sp = context.getSharedPreferences("TALRIRIO_GeoFencing", Context.MODE_PRIVATE);
            retVal = sp.getBoolean("runWithWindows",false);
        } catch (Exception e) {
            //NOTHING
        }
        return retVal;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean runWithWindows = getBoolValue(context);

        if (runWithWindows) {
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
