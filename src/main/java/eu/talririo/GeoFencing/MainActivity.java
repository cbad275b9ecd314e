/*
 * Main screen of a gate controller: it shows the current geo zone and a picture of the gate, sends
 * HTTP requests to open or close the gate when a button is pressed, and starts or stops
 * notifyService according to GPS and the configuration. onCreate loads cfg, applies the locale,
 * wires the views and checks permissions, then calls STATUSEK, which decides whether the service
 * should run and redraws the status. When gate test inputs are configured, a background thread
 * polls their URLs every 1.5 s while the screen is visible and hands state changes to UPDATE_UI on
 * the UI thread. Zone-name updates arrive as local broadcasts, and results from the settings
 * screens and KonfigActivity come back through onActivityResult, which refreshes the status and
 * may restart or kill the service.
 */
package eu.talririo.GeoFencing;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.talririo.GeoFencing.FolderBrowser.FolderBrowser;
import eu.talririo.GeoFencing.GPS.GPSTracker;
import eu.talririo.GeoFencing.GPS.gps;
import eu.talririo.GeoFencing.GPS.stanBramy;
import eu.talririo.GeoFencing.GPS.stanWejscia;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.locale;
import eu.talririo.GeoFencing.html.HTTPS;

import java.util.Locale;

/**
 * The activity is its own click listener, so every button and the menu image go through onClick,
 * which tells them apart by object identity.
 */
public class MainActivity extends AppCompatActivity implements  View.OnClickListener
{
    private static final int REQUEST_ENABLE_GPS = 8892;
    private static final int REQUEST_KONFIG = 997;


    /**
     * Used both for the runtime permission request and for the overlay settings screen, and
     * onActivityResult never tests for it by name, so results under this code take the general
     * STATUSEK(false) branch.
     */
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 101;

private ImageView imageMenu;
private Button open, open2;
private Button close, close2;
private Button hideApp;
private Button closeApp;
private ImageView gate;
private TextView zone;
private TextView zoneStat_2;
private TextView gateStatusErr;
private TextView run;
private TextView talririo;
private TextView info;
private TextView why;
private TextView err;

private LocalBroadcastReceiver receiver;
private Thread runner = null;
/**
 * Set on the UI thread in onDestroy and read by the polling loop on the worker thread, which is
 * why it is volatile.
 */
private volatile boolean stopIt = false;

    private int PERMISSION_REQUEST_CODE = 123;

    /**
     * Last state drawn by UPDATE_UI. Because it is static it outlives this activity instance, and
     * STATUSEK redraws it on every refresh. It is reset to UDNEFINED whenever the service is
     * started again or GPS is not available.
     */
    private static stanBramy lastBrama = stanBramy.UDNEFINED;

    /**
     * State last produced by the polling thread, which posts a redraw only when a new result
     * differs from it. onActivityResult sets it to CFG, a value testGate never produces, so the
     * next poll always redraws.
     */
    volatile stanBramy lastGateState = stanBramy.UDNEFINED;

    /**
     * Tracks whether the gate error label is shown, so setERR and clearERR change visibility only
     * on a transition.
     */
    private boolean isErrVisible = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The device language is stored before cfg.LOAD, so it serves as the starting value that
        // the loaded configuration can then override.
        cfg.language = Locale.getDefault().getLanguage();
        // The default zone name is read before the configured locale is applied. If the saved name
        // still equals that default, it is read again afterwards, so the label takes the default
        // from the resources as they stand after the locale call.
        String brama_wjazdowa = getString(R.string.brama_wjazdowa);


        cfg.LOAD(this);
        locale.setLocalefromCFG(getBaseContext());


        if (cfg.zoneName.equals(brama_wjazdowa))
        {
            cfg.zoneName = getString(R.string.brama_wjazdowa);
        }

        // "?" is the placeholder that finito puts back, so after a restart the zone label shows
        // the localized unknown text instead.
        if (gps.geoName.equals("?"))
        {
            gps.geoName = getString(R.string.unknown);
        }


        setContentView(R.layout.activity_main);
        receiver = new LocalBroadcastReceiver();
        // Each "TALRIRIO_GPS_UPDATES" broadcast refreshes the zone name label.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("TALRIRIO_GPS_UPDATES"));

        err = findViewById(R.id.textViewErrLaunch);

        info = findViewById(R.id.textViewInfo);
        open = findViewById(R.id.buttonOpenGate);
        close = findViewById(R.id.buttonCloseGate);
        open.setOnClickListener(this);
        close.setOnClickListener(this);
        open2 = findViewById(R.id.buttonOpenGate2);
        close2 = findViewById(R.id.buttonCloseGate2);
        open2.setOnClickListener(this);
        close2.setOnClickListener(this);
        imageMenu = findViewById(R.id.imageViewMenu5);
        imageMenu.setOnClickListener(this);

        gate = findViewById(R.id.imageViewGate);
        run = findViewById(R.id.textViewRun);
        closeApp = findViewById(R.id.buttonClose);
        closeApp.setOnClickListener(this);
        hideApp = findViewById(R.id.buttonHide);
        hideApp.setOnClickListener(this);
        talririo = findViewById(R.id.textViewTALRIRIO);

        ConstraintLayout layout = findViewById(R.id.constr1);
        zone = findViewById(R.id.textViewZone);
        zoneStat_2 = findViewById(R.id.textViewStanGeo);


        gateStatusErr = findViewById(R.id.textViewGateStatusErr);
        why = findViewById(R.id.textViewWhy);

        try
        {

            info.setText(cfg.zoneName);
            // Lifting the thread policy stops StrictMode from rejecting network access on the main
            // thread, and onClick sends its gate requests from the UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The service is started only when all five permissions are already granted. Otherwise
            // they are requested and the user is told to launch again, because no
            // permission-result callback continues the startup here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED)
            {
                STATUSEK(true);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.FOREGROUND_SERVICE}, REQUEST_LOCATION_PERMISSION_CODE);
                err.setText(R.string.runAgain);

            }


            // From Android 11 on, broad file access is a separate settings page, which is opened
            // when that access is not granted yet.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            {
                if (!Environment.isExternalStorageManager())
                {
                    Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivity(i);
                }
                else
                {
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                }
            }
            else
            {
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                // Below Android 11 the legacy write-storage permission is requested at runtime
                // instead.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
        catch (
                Exception ex)
        {


        }


        // Layout adjustment is posted rather than run inline, so it happens after onCreate has
        // returned.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                orientujSie();

            }
        }, 100);

        // May open the overlay settings screen, whose result is handled in onActivityResult.
        checkDrawOverlayPermission();

        // Starts the polling thread only when a gate test input is configured.
        START_THREAD();

        // A launching intent can carry an UPDATE_TEXT message, which is shown briefly in the why
        // label.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String msg = extras.getString("UPDATE_TEXT");
            if (!PROCKI.stringIsNullOrEmpty(msg))

                INFO_TEXT(msg);
        }
    }



    /**
     * Chooses the layout for the current orientation and then sets the open button text. The text
     * changes because the single-button mode turns the open button into a combined open/close
     * button.
     */
    private void orientujSie()
    {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            landscape();
        }
        else
        {
            portrait();
        }
        oneButton();


    }

    /**
     * Refreshes GPS, service and visibility state. startSrv is true only from onCreate with
     * permissions granted; onActivityResult passes false, so those calls redraw without starting
     * the service or resetting lastBrama.
     */
    private void STATUSEK(boolean startSrv)
    {
        boolean isGPSon = false;
        // checkGPS shows an enable-GPS dialog as a side effect when the provider is off. The
        // service is started only when GPS is already on, and START2 skips it if it is running.
        if (!cfg.noGPS)
        {
            isGPSon = checkGPS();
            if (isGPSon)
            {
                run.setVisibility(View.GONE);
                zone.setText(gps.geoName);
                if (startSrv)
                {
                    START2();
                }

            }
            else
            {
                run.setVisibility(View.GONE);
                // Without GPS the zone status becomes unknown, so a stale zone is not kept.
                gps.zoneStatus = gps.zoneStat.NIEZNANY;
                if (startSrv)
                {
                    lastBrama = stanBramy.UDNEFINED;
                }
            }
        }
        else
        {
            run.setVisibility(View.GONE);
            gps.zoneStatus = gps.zoneStat.NIEZNANY;
            if (startSrv)
            {
                lastBrama = stanBramy.UDNEFINED;
            }
        }

        // In the no-GPS mode the hide button and both zone labels are invisible but still take
        // their space in the layout.
        if (cfg.noGPS)
        {
            hideApp.setVisibility(View.INVISIBLE);
            zone.setVisibility(View.INVISIBLE);
            zoneStat_2.setVisibility(View.INVISIBLE);

        }
        else
        {
            hideApp.setVisibility(View.VISIBLE);
            zone.setVisibility(View.VISIBLE);
            zoneStat_2.setVisibility(View.VISIBLE);
        }

        err.setVisibility(View.GONE);

        info.setText(cfg.zoneName);
        // Redraws the gate from the stored state, because the polling thread posts only changes.
        UPDATE_UI(lastBrama);
        orientujSie();

    }

    /**
     * Shows a message in the why label and clears it 4000 ms later. An empty or null message just
     * clears the label and schedules nothing. A later message can be cleared early by the timer of
     * an earlier one.
     */
    private void INFO_TEXT(String msg)
    {
        try
        {
            why.setText(msg);
            if (!PROCKI.stringIsNullOrEmpty(msg))
            {
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        why.setText("");
                    }
                }, 4000);
            }
        }
        catch (Exception e)
        {


        }

    }


    private void checkDrawOverlayPermission()
    {
        try
        {
            // Opens the overlay settings screen when the permission is missing. Its result comes
            // back through onActivityResult under REQUEST_LOCATION_PERMISSION_CODE, which takes
            // the STATUSEK(false) branch.
            if (!Settings.canDrawOverlays(this))
            {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, REQUEST_LOCATION_PERMISSION_CODE);
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(this, R.string.overayErr, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Creates at most one worker, guarded by runner being null. onDestroy sets runner back to null
     * when it stops the worker.
     */
    private void START_THREAD()
    {

        if (cfg.useTestOpen || cfg.useTestClose)
        {
            if (runner == null)
            {
                runner = new Thread(new thread());
                runner.start();
                stopIt = false;
            }
        }

    }

    /**
     * Worker that polls the configured gate test URLs in a loop and turns the responses into a
     * stanBramy value for the UI.
     */
    class thread implements Runnable
    {
        /**
         * Reads one or two test inputs and turns them into a gate state. isSingleTest is true when
         * exactly one of useTestOpen and useTestClose is set. The case where both are set is
         * combined below.
         */
        void testGate()
        {

            stanWejscia wejscia1 = stanWejscia.NOT_USED;
            stanWejscia wejscia2 = stanWejscia.NOT_USED;
            stanBramy statusBramy = stanBramy.UDNEFINED;
            boolean isSingleTest = false;

            String res1;


            // Each response is classified in a fixed order: empty, then marker 3 (only if it is
            // configured), then marker 1, then marker 2, otherwise ERROR. If a page contains both
            // marker 1 and marker 2, marker 1 wins and gives INP_CLOSED.
            if (cfg.useTestOpen)
            {
                isSingleTest = !cfg.useTestClose;

                res1 = HTTPS.getWebPage(cfg.urlTestOpen, cfg.urlTestOpenData);

                // Line breaks are removed so that a marker split across lines in the response can
                // still be matched by contains.
                res1 = res1.replaceAll("\n", "").replaceAll("\r", "");

                if (PROCKI.stringIsNullOrEmpty(res1))
                {
                    wejscia1 = stanWejscia.EMPTY;
                }
                else
                {
                    if (!PROCKI.stringIsNullOrEmpty(cfg.urlIsOpen3) && res1.contains(cfg.urlIsOpen3))
                    {
                        wejscia1 = stanWejscia.NOT_CONNECTED;
                    }
                    else
                    {

                        if (res1.contains(cfg.urlIsOpen1))
                        {
                            wejscia1 = stanWejscia.INP_CLOSED;
                        }
                        else
                        {
                            if (res1.contains(cfg.urlIsOpen2))
                            {
                                wejscia1 = stanWejscia.INP_OPENED;
                            }
                            else
                            {
                                wejscia1 = stanWejscia.ERROR;
                            }
                        }
                    }
                }
            }


            // The close input is classified the same way as the open input, using the urlIsClose
            // markers.
            if (cfg.useTestClose)
            {

                if (!cfg.useTestOpen)
                {
                    isSingleTest = true;
                }

                res1 = HTTPS.getWebPage(cfg.urlTestClose, cfg.urlTestCloseData);

                res1 = res1.replaceAll("\n", "").replaceAll("\r", "");

                if (PROCKI.stringIsNullOrEmpty(res1))
                {
                    wejscia2 = stanWejscia.EMPTY;
                }
                else
                {

                    if (!PROCKI.stringIsNullOrEmpty(cfg.urlIsClose3) && res1.contains(cfg.urlIsClose3))
                    {
                        wejscia2 = stanWejscia.NOT_CONNECTED;
                    }
                    else
                    {
                        if (res1.contains(cfg.urlIsClose1))
                        {
                            wejscia2 = stanWejscia.INP_CLOSED;
                        }
                        else
                        {
                            if (res1.contains(cfg.urlIsClose2))
                            {
                                wejscia2 = stanWejscia.INP_OPENED;
                            }
                            else
                            {
                                wejscia2 = stanWejscia.ERROR;
                            }
                        }
                    }
                }
            }

            if (!cfg.useTestClose && !cfg.useTestOpen)
            {
                statusBramy = stanBramy.NOT_USED;
            }
            else
            {
                // With a single input, sprawdz1 maps it alone. Only one of the two flags is set
                // here, so only one of the two branches runs.
                if (isSingleTest)
                {
                    if (cfg.useTestClose)
                    {
                        statusBramy = sprawdz1(wejscia2, false);
                    }

                    if (cfg.useTestOpen)
                    {
                        statusBramy = sprawdz1(wejscia1, true);
                    }
                }
                else
                {
                    if (wejscia1 == stanWejscia.NOT_USED || wejscia2 == stanWejscia.NOT_USED)
                    {
                        statusBramy = stanBramy.ERROR;

                    }
                    else // dwa testy zmiana
                    {
                        if (wejscia1 == stanWejscia.ERROR || wejscia1 == stanWejscia.EMPTY ||wejscia2 == stanWejscia.ERROR || wejscia2 == stanWejscia.EMPTY)
                        {
                            statusBramy = stanBramy.ERROR;
                        }
                        else
                        {
                            if (wejscia1 == stanWejscia.NOT_CONNECTED || wejscia2 == stanWejscia.NOT_CONNECTED)
                            {
                                statusBramy = stanBramy.NOT_CONNECTED;
                            }
                            else
                            {
                                // With both inputs read, an active (INP_CLOSED) open input means
                                // OPENED and an active close input means CLOSED. For example, open
                                // input INP_CLOSED with close input INP_OPENED gives OPENED.
                                // Neither active gives MOVE, and both active give OPENANDCLOSE.
                                if (wejscia1 == stanWejscia.INP_CLOSED && wejscia2 != stanWejscia.INP_CLOSED)
                                {
                                    statusBramy = stanBramy.OPENED;
                                }

                                if (wejscia1 != stanWejscia.INP_CLOSED && wejscia2 == stanWejscia.INP_CLOSED)
                                {
                                    statusBramy = stanBramy.CLOSED;
                                }

                                if (wejscia1 != stanWejscia.INP_CLOSED && wejscia2 != stanWejscia.INP_CLOSED)
                                {
                                    statusBramy = stanBramy.MOVE;
                                }

                                if (wejscia1 == stanWejscia.INP_CLOSED && wejscia2 == stanWejscia.INP_CLOSED)
                                {
                                    statusBramy = stanBramy.OPENANDCLOSE;
                                }
                            }
                        }
                    }
                }
            }

            // Posting only on change keeps the UI thread from redrawing every 1.5 s when the gate
            // is steady.
            if (lastGateState != statusBramy)
            {
                updateUI(statusBramy);
                lastGateState = statusBramy;
            }
        }

        /**
         * Maps one input to a gate state, and the meaning depends on which input it is. For the
         * open test, INP_CLOSED means OPENED and INP_OPENED means CLOSED. For the close test the
         * mapping is direct, so INP_CLOSED means CLOSED.
         */
        private stanBramy sprawdz1(stanWejscia wej, boolean isTestOpen)
        {
            switch (wej)
            {
                case EMPTY:
                case ERROR:
                    return stanBramy.ERROR;
                case INP_CLOSED:
                    if (isTestOpen)
                    {
                        return stanBramy.OPENED;
                    }
                    else
                    {
                        return stanBramy.CLOSED;
                    }
                case INP_OPENED:
                    if (isTestOpen)
                    {
                        return stanBramy.CLOSED;
                    }
                    else
                    {
                        return stanBramy.OPENED;
                    }
                case NOT_CONNECTED:
                    return stanBramy.NOT_CONNECTED;
                case NOT_USED:
                    return stanBramy.NOT_USED;
                default:
                    return stanBramy.ERROR;
            }
        }

        @Override
        public void run()
        {
            // The loop ends when stopIt is set, and interrupting the sleep in onDestroy lets it
            // exit without waiting out the pause.
            while (!stopIt)
            {
                try
                {
                    // Nothing is polled while the screen is hidden; isVisible is static and
                    // changed by the lifecycle callbacks and Finea.
                    if (isVisible && (cfg.useTestOpen || cfg.useTestClose))
                    {
                        testGate();
                    }
                }
                catch (Exception e)
                {
                    // A failed poll is only logged, so the loop keeps running and tries again
                    // after the pause.
                    PROCKI.LogException(e);
                }

                try
                {
                    Thread.sleep(1500);
                }
                catch (Exception ex)
                {

                }

            }
        }

        /**
         * testGate runs on the worker thread, so view changes are handed to the UI thread.
         */
        void updateUI(final stanBramy msg)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    UPDATE_UI(msg);
                }
            });
        }
    }

    /**
     * Draws the gate picture or the error label for a state and records it in lastBrama. Error
     * states go through setERR, which also switches the picture to the error image. CFG and any
     * other unlisted state only update lastBrama.
     */
    private void UPDATE_UI(stanBramy msg)
    {

        switch (msg)
        {
            case ERROR:
                setERR(getString(R.string.error));
                break;
            case CLOSED:
                clearERR();
                gate.setImageResource(R.drawable.gate_close);
                break;
            case MOVE:
                clearERR();
                gate.setImageResource(R.drawable.gate_move);
                break;
            case NOT_CONNECTED:
                setERR(getString(R.string.err_not_conn));
                break;
            case NOT_USED:
                setERR(getString(R.string.gate_status_not_checked));

                break;
            case OPENED:
                clearERR();
                gate.setImageResource(R.drawable.gate_open);
                break;
            case OPENANDCLOSE:
                setERR(getString(R.string.niejednoznaczne_pol));
                break;
            case UDNEFINED:
                clearERR();
                gate.setImageResource(R.drawable.gate_err);
                break;
            default:
                break;
        }

        lastBrama = msg;
    }

    /**
     * Hides the error label only if setERR showed it.
     */
    private void clearERR()
    {
        if (isErrVisible)
        {
            isErrVisible = false;
            gateStatusErr.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While the label is already visible, later calls leave its text and the picture as they are,
     * until clearERR runs.
     */
    private void setERR(String err)
    {
        if (!isErrVisible)
        {
            isErrVisible = true;
            gateStatusErr.setText(err);
            gateStatusErr.setVisibility(View.VISIBLE);
            gate.setImageResource(R.drawable.gate_err);
        }
    }

    /**
     * Looks through the running services for one whose class name matches notifyService.
     */
    private boolean isMyServiceRunning()
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (notifyService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the service only if it is not running, so repeated refreshes do not start it twice.
     */
    private void START2()
    {
        if (!isMyServiceRunning())
        {
            RUNService();
        }
    }

    /**
     * Shared with the polling thread and changed by the lifecycle callbacks and Finea, hence
     * static and volatile.
     */
    public static volatile boolean isVisible = true;

    @Override
    protected void onResume()
    {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy()
    {
        isVisible = false;
        // Registered in onCreate with the local broadcast manager, so released here with it.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception ex) {
        }

        try
        {
            if (runner != null)
            {
                // stopIt is set before the interrupt, so when the loop wakes from its sleep it
                // sees the flag and ends.
                stopIt = true;
                runner.interrupt();
                runner = null;
            }
        }
        catch (Exception ex)
        {


        }

        super.onDestroy();
    }

    /**
     * Resets the service flag, the zone status and the gate state, then starts notifyService. The
     * shared intent stored in notifyService.intentService is what killSERVICE later uses to stop
     * it.
     */
    private void RUNService()
    {
        try
        {
            PROCKI.Log("RUNService funct");

            notifyService.isStopped = false;
            notifyService.intentService = new Intent(this, notifyService.class);

            gps.zoneStatus = gps.zoneStat.NIEZNANY;

            lastBrama = stanBramy.UDNEFINED;

            // The actual start is delayed by 100 ms and runs on the main looper after this method
            // returns.
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    startService(notifyService.intentService);

                }
            }, 100);

            // With auto-hide on GPS, the screen is sent to the background right after the service
            // is scheduled.
            if (cfg.autoHideIfGPS)
                Finea();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, R.string.service_run_err, Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Hides the app 200 ms later. autoHide is cleared first, so a click-triggered hide in onClick
     * happens only once per setting unless cfg.autoHideClickAlways is on.
     */
    private void Finea()
    {
        autoHide = false;
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {

                isVisible = false;
                // With false, the task moves back only if this activity is the root of its task.
                // isVisible is set first so the poller stops at once.
                moveTaskToBack(false);
            }
        }, 200);

    }

    /**
     * Returns true only when the GPS provider is enabled. Otherwise it shows a dialog that cannot
     * be cancelled from outside, offering the location settings, and returns false right away
     * without waiting for the answer.
     */
    private boolean checkGPS()
    {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("UWAGA !!!")
                    .setMessage("GPS jest wyłączony czy chcesz go włączyć ?");
            builder.setCancelable(false);
            builder.setPositiveButton("TAK", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    // The settings result comes back as REQUEST_ENABLE_GPS, which makes
                    // onActivityResult try to start the service.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
                }
            });

            builder.setNegativeButton("NIE", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();

            alert.show();

            return false;
        }
        else
        {
            return true;
        }

    }

    /**
     * Read by onClick to hide the screen after a gate button press, and cleared by Finea.
     */
    public static volatile boolean autoHide = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_ENABLE_GPS)
        {
            START2();
        }
        else
        {
            STATUSEK(false);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_KONFIG)
        {
            // CFG forces the polling thread to redraw on its next result, because testGate never
            // yields CFG.
            lastGateState = stanBramy.CFG;
            if (cfg.noGPS)
            {
                killSERVICE();
            }
            else
            {
                START2();
            }
            STATUSEK(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            landscape();

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            portrait();

        }
    }

    /**
     * Portrait uses the open/close buttons and restores the header label height. In single-button
     * mode only the open button stays visible.
     */
    private void portrait()
    {
        setTalririoH(ConstraintLayout.LayoutParams.WRAP_CONTENT);
        if (cfg.oneButton)
        {
            open2.setVisibility(View.INVISIBLE);
            close2.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The close button takes the open button's layout height, which undoes the 1-pixel
            // height set by landscape.
            ViewGroup.LayoutParams lp = open.getLayoutParams();
            ViewGroup.LayoutParams lp2 = close.getLayoutParams();
            lp2.height = lp.height;
            close.setLayoutParams(lp2);

            open2.setVisibility(View.INVISIBLE);
            close2.setVisibility(View.INVISIBLE);

            open.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);

            close.setHeight(open.getHeight());
        }
    }

    /**
     * Sets the header label height, where 1 collapses it to a single pixel and WRAP_CONTENT
     * restores it.
     */
    private void setTalririoH(int size)
    {
        ViewGroup.LayoutParams lp = talririo.getLayoutParams();
        lp.height = size;
        talririo.setLayoutParams(lp);
    }

    private void oneButton()
    {
        if (cfg.oneButton)
        {
            open.setText(R.string.open_close_gate);
        }
        else
        {
            open.setText(R.string.otworz_brame);
        }
    }


    /**
     * Landscape collapses the header label and swaps to the second pair of buttons, open2 and
     * close2.
     */
    private void landscape()
    {
        setTalririoH(1);
        if (cfg.oneButton)
        {
            open2.setVisibility(View.INVISIBLE);
            close2.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
        }
        else
        {
            ViewGroup.LayoutParams lp2 = close.getLayoutParams();
            // The hidden close button is also shrunk to 1 pixel, which portrait undoes by copying
            // the open button's height.
            lp2.height = 1;
            close.setLayoutParams(lp2);

            open.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
            open2.setVisibility(View.VISIBLE);
            close2.setVisibility(View.VISIBLE);

            close.setHeight(1);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each branch tests a different view, so only one of them acts on a click.
        if (v == hideApp)
        {
            Finea();
        }

        if (v == closeApp)
        {
            finito();
        }
        if (v == open || v == open2)
        {
            // The request is sent synchronously on the UI thread, which the permissive StrictMode
            // policy set in onCreate allows.
            HTTPS.getWebPage(cfg.urlToOpen, cfg.urlDataToOpen);
            if (!cfg.useTestOpen && cfg.useTestClose)
            {
                if (HTTPS.isRequestOK())
                {
                    gate.setImageResource(R.drawable.gate_open);
                }
                else
                {
                    gate.setImageResource(R.drawable.gate_err);
                }
            }

            // Hiding after a press happens if auto-hide is pending or always forced by config.
            if (autoHide || cfg.autoHideClickAlways)
            {
                Finea();
            }
        }
        if (v == close || v == close2)
        {
            HTTPS.getWebPage(cfg.urlToClose, cfg.urlDataToClose);
            if (!cfg.useTestOpen && !cfg.useTestClose)
            {
                if (HTTPS.isRequestOK())
                {
                    gate.setImageResource(R.drawable.gate_close);
                }
                else
                {
                    gate.setImageResource(R.drawable.gate_err);
                }
            }

            if (autoHide || cfg.autoHideClickAlways)
            {
                Finea();
            }
        }

        if (v == imageMenu)
        {
            // The popup offers quit, two saved configuration presets, a route file browser and the
            // configuration screen.
            PopupMenu popup = new PopupMenu(v.getContext(), imageMenu);

            popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    switch (item.getItemId())
                    {
                        case R.id.popupKoniec:
                            finito();
                            break;
                        // This preset turns on automatic open and close with no confirmation
                        // dialogs. The car preset below turns them off and asks for confirmation.
                        // Both presets turn GPS on and are saved at once.
                        case R.id.popupMoto:
                            cfg.noShowCloseDialog = true;
                            cfg.noShowOpenDialog = true;
                            cfg.autoClose = true;
                            cfg.autoOpen = true;
                            cfg.autoHideIfGPS = true;
                            cfg.noGPS = false;
                            cfg.SAVE(getApplicationContext());


                            break;
                        case R.id.popupCar:
                            cfg.noShowCloseDialog = false;
                            cfg.noShowOpenDialog = false;
                            cfg.autoClose = false;
                            cfg.autoOpen = false;
                            cfg.autoHideIfGPS = true;
                            cfg.noGPS = false;
                            cfg.SAVE(getApplicationContext());


                            break;
                        // The browser reads its file filter from a static field, so the field must
                        // be set before the activity starts.
                        case R.id.popupTrasa:
                            FolderBrowser.fileType = FolderBrowser.FileTypes.GPX;
                            Intent intent2 = new Intent(getApplicationContext(), FolderBrowser.class);
                            startActivity(intent2);
                            break;

                        // Started for a result so that onActivityResult can apply the new
                        // configuration under REQUEST_KONFIG.
                        case R.id.popupKonfig:
                            Intent intent3 = new Intent(getApplicationContext(), KonfigActivity.class);
                            startActivityForResult(intent3, REQUEST_KONFIG);
                            break;
                    }
                    return true;
                }
            });


            popup.show();

        }
    }


    /**
     * Full shutdown: stops GPS tracking and the service, then clears the static locale and zone
     * name so the next launch starts fresh.
     */
    private void finito()
    {
        GPSTracker.STOPGPS();
        killSERVICE();
        locale.locale = null;
        locale.language = "";
        gps.geoName = "?";
        finish();
    }

    private void killSERVICE()
    {
        try
        {
            // The local kill broadcast asks the service to stop itself. stopService is also called
            // when a start intent exists, and any failure is ignored.
            Intent intent = new Intent("TALRIRIO_GPS_NOTIFY_KILL");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            PROCKI.Log("SEND KILL MSG");
            if (notifyService.intentService != null)
                stopService(notifyService.intentService);

        }
        catch (Exception ex)
        {

        }


    }

    /**
     * Shows the zone name that the GPS code keeps in gps.geoName.
     */
    private void updateGPS()
    {
        zone.setText(gps.geoName);
    }


    /**
     * Receives the TALRIRIO_GPS_UPDATES broadcasts. LocalBroadcastManager delivers them on the
     * main thread, so the view can be changed directly in onReceive.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                updateGPS();
            }
            catch (Exception ex)
            {


            }


        }
    }


}
