/*
 * Turns each GPS fix from GPSTracker into a zone status and acts on entry and exit as a foreground
 * service. updateGPS stores the fix in the static gps fields, runs checkGeofencing against the
 * enter and exit radii in cfg, reposts the ongoing notification when the status changes, calls
 * openGate or closeGate on an entry or exit, sends a local receiverMSG broadcast and appends the
 * point to the track recorder. A gate action sends the configured HTTP request, or speaks and
 * raises MainActivity, or only speaks, and can be held off for 10 seconds. A local notifyMSG
 * broadcast stops GPS, the track and the service, and the static isStopped flag then makes later
 * start commands return early.
 */
package eu.talririo.GeoFencing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.talririo.GeoFencing.GPS.GPSTracker;
import eu.talririo.GeoFencing.GPS.gps;
import eu.talririo.GeoFencing.GPS.trackRecorder;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.locale;
import eu.talririo.GeoFencing.html.HTTPS;

public class notifyService extends Service {

    /**
     * Action of the local broadcast sent after every update; it carries no extras, and the new
     * values sit in the static gps fields.
     */
    public static final String receiverMSG = "TALRIRIO_GPS_UPDATES";
    /**
     * Action this service listens for locally; receiving it stops GPS, the track and the service.
     */
    public static final String notifyMSG = "TALRIRIO_GPS_NOTIFY_KILL";
    public static Intent intentService;
    /**
     * Static, so it outlives this instance; set by STOP_ME and stopSELF, after which
     * onStartCommand returns before starting GPS.
     */
    public static boolean isStopped = false;
    /**
     * Milliseconds of the last gate action while cfg.preventJump is on, or 0 when there was none
     * or the 10-second window has passed.
     */
    private long cTime = 0;
    private trackRecorder track = null;
    /**
     * Status from the previous update, compared so the notification is reposted only on a change.
     */
    private gps.zoneStat lastZoneStat = gps.zoneStat.NIEZNANY;
    private NotificationManager mNotificationManager;
    private RemoteViews contentView;
    private TextToSpeech textToSpeech;
    private NotifyBroadcastReceiver receiver;
    TextView title, sub;

    public notifyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The speech engine is rebuilt on every start command, stopped or not.
        initSpeech("");

        // Registered on the first start command only, so onDestroy unregisters it.
        if (receiver == null) {
            receiver = new NotifyBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(notifyMSG));
        }

        locale.setLocalefromCFG(getBaseContext());

        // Once stopped, it returns without the notification or GPS, and START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        if (isStopped) {
            return START_NOT_STICKY;
        }

        //CREATE NOTIFY BAR
        Notifka("?");

        //INIT GPS FOR SEARCHING NEW LOCATION
        GPSTracker.INITGPS(this, this);

        if (cfg.recordGPX) {
            // The recorder is created once and reused, but OpenGPX runs on each start command.
            if (track == null) {
                track = new trackRecorder(getApplicationContext());
            }
            track.OpenGPX();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            //NOTHING
        }
        // false because the service is already being destroyed, so it must not stop itself again;
        // the speech engine is released after GPS and the track.
        STOP_ME(false);
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroy();
    }

    //CALL FOR STOP GPS AND OTHERS
    private void STOP_ME(boolean stopSelfToo) {
        // Errors while closing the track are swallowed so the stop always completes and isStopped
        // is set.
        GPSTracker.STOPGPS();
        try {
            if (track != null)
                track.CloseGPX();
        } catch (Exception e) {
            //NOTHING
        }

        if (stopSelfToo)
            stopSELF();
        isStopped = true;
    }


    //INIT TEXT TO SPEECH - FOR VOICE
    private void initSpeech(String toTalk) {
        // Each call shuts down the previous engine and builds a new one.
        if (textToSpeech != null) textToSpeech.shutdown();
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The text is spoken only after initialization succeeds, and QUEUE_FLUSH drops
                // anything queued; an empty text only prepares the engine.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(locale.getLocale());
                    if (!PROCKI.stringIsNullOrEmpty(toTalk))
                        textToSpeech.speak(toTalk, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        });
    }

    // Enter radius decides entering the zone, exit radius decides leaving it
    private void checkGeofencing() {
        // NULL_VALUE marks an unset distance or radius; with any of them unset the status is left
        // unchanged.
        if (gps.distance != cfg.NULL_VALUE && cfg.promienStrefyWe != cfg.NULL_VALUE && cfg.promienStrefyWy != cfg.NULL_VALUE) {
            // The first classification uses the enter radius alone: a distance equal to it counts
            // as outside.
            if (gps.zoneStatus == gps.zoneStat.NIEZNANY) {
                if ((gps.distance - cfg.promienStrefyWe) >= 0)
                    gps.zoneStatus = gps.zoneStat.POZA_STREFA;
                else
                    gps.zoneStatus = gps.zoneStat.W_STREFIE;
            } else {
                // The last one-shot entry or exit event falls back to plain inside or outside.
                if (gps.zoneStatus == gps.zoneStat.WEJSCIE_DO_STREFY) gps.zoneStatus = gps.zoneStat.W_STREFIE;
                if (gps.zoneStatus == gps.zoneStat.WYJSCIE_ZE_STREFY) gps.zoneStatus = gps.zoneStat.POZA_STREFA;
                gps.zoneStat before = gps.zoneStatus;
                // Between the radii the status holds. Example with enter 50 and exit 100: outside,
                // then 40 gives inside, turned into entry below; next 70 makes entry plain inside
                // and keeps it; 120 gives outside, turned into exit; the update after that makes
                // it plain outside.
                if (gps.distance > cfg.promienStrefyWy) gps.zoneStatus = gps.zoneStat.POZA_STREFA;
                // Runs after the exit test, so when both match, as with an enter radius above the
                // exit radius, inside wins.
                if (gps.distance < cfg.promienStrefyWe) gps.zoneStatus = gps.zoneStat.W_STREFIE;

                // Entry or exit is set only for a direct change between outside and inside, and
                // lasts for this one update.
                if (before != gps.zoneStatus) {
                    if (gps.zoneStatus == gps.zoneStat.W_STREFIE && before == gps.zoneStat.POZA_STREFA)
                        gps.zoneStatus = gps.zoneStat.WEJSCIE_DO_STREFY;
                    if (gps.zoneStatus == gps.zoneStat.POZA_STREFA && before == gps.zoneStat.W_STREFIE)
                        gps.zoneStatus = gps.zoneStat.WYJSCIE_ZE_STREFY;
                }
            }
        }
    }

    //CALLED FROM GPSTRACKER
    public void updateGPS(boolean isGPS, double latitude, double longtitude, double altitude, double distance) {
        // The fix is stored before classification, so the broadcast below carries fresh values
        // even when classification is skipped.
        gps.latitude = latitude;
        gps.longtitude = longtitude;
        gps.isGPS = isGPS;
        gps.distance = distance;
        try {
            // Without a GPS fix, or with cfg.noGPS set, the zone status stays as it was.
            if (gps.isGPS && !cfg.noGPS) {
                checkGeofencing(); // IN or OUT or NONE
                switch (gps.zoneStatus) {
                    case W_STREFIE:
                        gps.geoName = getString(R.string.user_in_zone);
                        // Reposted only when the status differs from the previous update's.
                        if (lastZoneStat != gps.zoneStat.W_STREFIE)
                            Notifka(gps.geoName);
                        break;
                    case POZA_STREFA:
                        gps.geoName = getString(R.string.user_over_zone);
                        if (lastZoneStat != gps.zoneStat.POZA_STREFA)
                            Notifka(gps.geoName);
                        break;
                    case WEJSCIE_DO_STREFY:
                        gps.geoName = getString(R.string.enter_to_zone);
                        if (lastZoneStat != gps.zoneStat.WEJSCIE_DO_STREFY)
                            Notifka(gps.geoName);
                        // Entry lasts one update, so each transition calls openGate once; the
                        // 10-second guard may still drop the action.
                        openGate();
                        break;
                    case WYJSCIE_ZE_STREFY:
                        gps.geoName = getString(R.string.exit_from_zone);
                        if (lastZoneStat != gps.zoneStat.WYJSCIE_ZE_STREFY)
                            Notifka(gps.geoName);
                        closeGate();
                        break;
                    default:
                        gps.geoName = getString(R.string.unknown);
                        if (lastZoneStat != gps.zoneStat.NIEZNANY)
                            Notifka(gps.geoName);
                        break;
                }
            }
        } catch (Exception e) {
            //NON
        }

        // Stored even when the block above threw, since the catch swallows it.
        lastZoneStat = gps.zoneStatus;

        sendMessageToActivity();
        // The point is appended on every update, with or without a GPS fix.
        if (track != null)
            track.addPoint(latitude, longtitude, altitude);
    }

    private void sendMessageToActivity() {
        Intent intent = new Intent(receiverMSG);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Each spoken text builds a new speech engine through initSpeech; cfg.noVoice silences it.
     */
    private void speak(String text) {
        try {
            if (!cfg.noVoice) {
                initSpeech(text);
            }
        } catch (Exception e) {
        }
    }

    private void RUN_MAIN_ACTIVITY(String text) {
        // Does nothing while MainActivity reports itself visible.
        if (!MainActivity.isVisible) {
            Intent popupIntent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
            // replaces any task MainActivity already had.
            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            popupIntent.putExtra("UPDATE_TEXT", text);
            // Copied into MainActivity's static field before the activity starts.
            MainActivity.autoHide = cfg.autoHideClickOnPopup;
            getApplication().startActivity(popupIntent);
        }
    }

    //CALL FOR COMAND CLOSE OR POPUP QUESTION
    private void closeGate() {
        //DISABLE IF INTERVAL NOT COMPLETE
        if (cfg.preventJump && cTime != 0) {
            // A gate action within 10,000 ms of the last is dropped: after an open at 0 s a close
            // at 4 s is ignored, while one at 12 s passes and clears the stamp. cTime is shared
            // with openGate, so opens and closes block each other.
            if ((System.currentTimeMillis() - cTime) < 10000) return;
            else cTime = 0;
        }

        //WITHOUT POPUP - REALY DO IT
        if (cfg.autoClose && !cfg.oneButton) {
            // Automatic mode needs autoClose and not oneButton; it speaks and sends the close
            // request with its configured data.
            speak(getString(R.string.wyjechales_ze_strefy) + cfg.zoneName + getString(R.string.zamykam_brame));
            HTTPS.getWebPage(cfg.urlToClose, cfg.urlDataToClose);
        }
        //QUESTION RULES
        else if (!cfg.noShowCloseDialog) {
            speak(getString(R.string.wyjechales_ze_strefy) + cfg.zoneName + getString(R.string.czy_zamknac));
            // The screen is woken before the popup here; openGate wakes it after.
            onScreen();
            RUN_MAIN_ACTIVITY(getString(R.string.exit_from_zone));
        }
        //NO ACTION
        else {
            // Neither automatic nor a dialog: the exit is only announced.
            speak(getString(R.string.wyjechales_ze_strefy) + cfg.zoneName + " ");
        }
        // Stamped after every branch, the voice-only one included, so each starts the 10-second
        // window.
        if (cfg.preventJump) cTime = System.currentTimeMillis();
    }

    //WAKE UP A SMARTPHONE
    private void onScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only when the screen is off; ACQUIRE_CAUSES_WAKEUP turns it on, and the 3000 ms timeout
        // releases the lock.
        if (!pm.isInteractive()) // if screen is not already on, turn it on (get wake_lock)
        {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
            wl.acquire(3000);
        }
    }

    //CALL FOR COMAND OPEN OR POPUP QUESTION
    private void openGate() {
        //DISABLE IF INTERVAL NOT COMPLETE
        if (cfg.preventJump && cTime != 0) {
            // Same 10-second guard as closeGate, on the shared cTime.
            if ((System.currentTimeMillis() - cTime) < 10000) return;
            else cTime = 0;
        }

        //WITHOUT POPUP - REALY DO IT
        if (cfg.autoOpen && !cfg.oneButton) {
            // Automatic open needs autoOpen and not oneButton.
            speak(getString(R.string.wjechales_w_strefe) + cfg.zoneName + getString(R.string.otwieram));
            HTTPS.getWebPage(cfg.urlToOpen, cfg.urlDataToOpen);
        }
        //QUESTION RULES
        else if (!cfg.noShowOpenDialog) {
            speak(getString(R.string.wjechales_w_strefe) + cfg.zoneName + getString(R.string.czy_otworzyc));
            RUN_MAIN_ACTIVITY(getString(R.string.wejscie_w_strefe));
            onScreen();
        } else //NO ACTION
		{
            speak(getString(R.string.wjechales_w_strefe) + cfg.zoneName + " ");
        }

        if (cfg.preventJump) cTime = System.currentTimeMillis();

    }

    /**
     * Plays the default notification sound once; a failure is printed and ignored.
     */
    void DING() {
        try {
            Uri data = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), data);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //SET NOTIFY STATUS MESSAGE
    private void Notifka(String _inMsg) {
        // A fixed ID, so each call replaces the one ongoing notification rather than adding
        // another.
        int nID = 12345678;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "TALRIRIO-GeoFencing");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification opens MainActivity in a fresh task; FLAG_UPDATE_CURRENT keeps a
        // single PendingIntent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setSmallIcon(R.drawable.notify);
        mBuilder.setContentTitle(getString(R.string.geo_status));
        mBuilder.setContentText(_inMsg);
        mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        mBuilder.setOngoing(true);
        mBuilder.setSubText(cfg.zoneName);

        mBuilder.setContent(contentView);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "TALRIRIO-GeoFencing";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                cfg.zoneName,
                NotificationManager.IMPORTANCE_LOW);
        // Creating a channel whose ID already exists only updates its name, so calling this on
        // each status change keeps one channel named after cfg.zoneName.
        mNotificationManager.createNotificationChannel(channel);

        mBuilder.setChannelId(CHANNEL_ID);

        channel.setSound(null, null);

        // Makes this a foreground service showing the notification; later calls with the same ID
        // update it.
        startForeground(nID, mBuilder.build());
    }

    /**
     * Cancels all notifications, deletes two other channels, leaves the foreground state and
     * removes its notification, then stops; stopSelf(-1) stops whatever start IDs came later, as
     * stopSelf() does.
     */
    public void stopSELF() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        mNotificationManager.cancel(0);
        mNotificationManager.cancel(0);
        mNotificationManager.deleteNotificationChannel("Otworz_brame_DING");
        mNotificationManager.deleteNotificationChannel("Otworz_brame");

        stopForeground(true);
        stopSelf(-1);
        isStopped = true;
        intentService = null;
    }

    /**
     * Returning null makes the service start-only; it cannot be bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registered for notifyMSG in onStartCommand; it passes true so the service also stops itself.
     */
    private class NotifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                PROCKI.Log("GET KILL MSG");
                STOP_ME(true);
            } catch (Exception e) {

            }
        }
    }
}
