/*
 * Lets the user edit the app's configuration, which lives in static fields of cfg, and tries the
 * gate URLs from the same screen. LOAD copies cfg into the widgets. After a 100 ms delay, sets
 * records each collapsible section's layout height and collapses the sections whose switch is off.
 * Clicks go to onClick, which re-applies those heights through setLayout, fires test requests or
 * saves. SAVE validates the radii and copies every widget back into cfg before calling cfg.SAVE. A
 * local broadcast named "TALRIRIO_GPS_UPDATES" drives updateGPS, and getHTML changes the static
 * HTTPS settings for one request and then puts them back.
 */
package eu.talririo.GeoFencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.talririo.GeoFencing.FolderBrowser.FolderBrowser;
import eu.talririo.GeoFencing.GPS.gps;
import eu.talririo.GeoFencing.GPS.stanBramy;
import eu.talririo.GeoFencing.GPS.stanWejscia;
import eu.talririo.GeoFencing.GPS.trackRecorder;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.config.exportConfig;
import eu.talririo.GeoFencing.config.importConfig;
import eu.talririo.GeoFencing.config.locale;
import eu.talririo.GeoFencing.config.select_lang;
import eu.talririo.GeoFencing.html.HTTPS;

public class KonfigActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared with FolderBrowser so that onActivityResult can pick out the result of the
     * config-import browse started from the popup menu.
     */
    private static final int FOLDER_BROWSER_REQUEST_CODE = FolderBrowser.FOLDER_BROWSER_ACTIVITY_FOR_RESULT;

    private TextView gpsCoord, odBramy, zone, stat1, stat2, stat3, textViewGpxPath, textViewCurrentGPXFile, metry1, metry2;
    private CheckBox runWithWindows, autoOpen, autoClose, noShowOpenDialog, noShowCloseDialog, authorisation, noVoice;
    private CheckBox useTestOpen, useTestClose, checkBoxPrzepisz, checkBoxAutoHideClikAlways;
    private CheckBox checkBoxAutoHideClickOnPopup, checkBoxAddTimeSpan, checkBoxPreventJump, checkBoxGPS, checkBoxAutoHide, checkBoxRecordGPX;
    private EditText editTextLat, editTextLong, editTextPromienWe, editTextPromienWy, editTextUserName, editTextPass;
    private EditText editTextZoneName, editTextOpenURL, editTextCloseURL, bramaOtw, bramaZamk, content, editTextTrasaGPX;
    private EditText urlTestOpen, urlTestClose, urlTestOpenData, urlTestCloseData, urlIsOpen1, urlIsClose1, urlIsOpen2;
    private EditText urlIsOpen3, urlIsClose2, urlIsClose3;
    private TextView SUPLA, textViewOpen1, textViewOpen2, textViewStatus, textViewLanguage;
    private Button buttonOK, buttonCancel, buttonGetCoord, buttonSet, buttonBrowseGPX;
    private ImageView imageViewMenu2;
    private RadioButton rPUT, rGET, rPOST, rPATCH, radioButtonOneButton, radioButtonTwoButtons;
    private Button buttonGMAP, buttonCheckStatus, buttonTestO, buttonTestC;
    private ConstraintLayout constraintLayout3, constraintLayout4, constraintLayout, constraintLayout5, constraintLayout6, constraintLayout7, constraintLayout8;
    /**
     * Layout heights captured by sets before any collapse; setLayout restores a section to these
     * values, so they only hold real heights once sets has run.
     */
    private int constraintLayout3Height, constraintLayout4Height, constraintLayoutHeight, constraintLayout5Height, constraintLayout6Height, constraintLayout7Height, constraintLayout8Height;
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private LocalBroadcastReceiver receiver;

    /**
     * Any broadcast passing the "TALRIRIO_GPS_UPDATES" filter refreshes the coordinate, distance
     * and zone views; the intent's extras are not read. Exceptions are swallowed, so a failed
     * refresh leaves the views unchanged instead of propagating out of onReceive.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {
                updateGPS();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate with the local broadcast manager, so released here with it.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applies the configured locale before setContentView, so the inflated layout and later
        // getString calls use that language.
        locale.setLocalefromCFG(getBaseContext());
        setContentView(R.layout.activity_konfig);


        receiver = new LocalBroadcastReceiver();
        // The receiver only gets broadcasts sent through LocalBroadcastManager with this exact
        // action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("TALRIRIO_GPS_UPDATES"));


        gpsCoord = findViewById(R.id.textView2);
        buttonOK = findViewById(R.id.buttonOK);
        buttonCancel = findViewById(R.id.buttonCancel);
        buttonGetCoord = findViewById(R.id.buttonGetCoord);
        editTextLat = findViewById(R.id.editTextLat);
        editTextLong = findViewById(R.id.editTextLong);
        editTextCloseURL = findViewById(R.id.editTextCloseLink);
        editTextOpenURL = findViewById(R.id.editTextOpenLink);
        odBramy = findViewById(R.id.textViewOdBramy);
        zone = findViewById(R.id.textViewZoneStat);
        buttonSet = findViewById(R.id.buttonSet);
        editTextPromienWe = findViewById(R.id.editTextPromienWe);
        editTextPromienWy = findViewById(R.id.editTextPromienWy);
        editTextUserName = findViewById(R.id.editTextUserName);
        editTextPass = findViewById(R.id.editTextPassword);
        editTextZoneName = findViewById(R.id.editTextZoneName);
        editTextOpenURL = findViewById(R.id.editTextOpenLink);
        editTextCloseURL = findViewById(R.id.editTextCloseLink);
        runWithWindows = findViewById(R.id.checkBoxRunWithWindows);
        autoOpen = findViewById(R.id.checkBoxAutoOpen);
        autoClose = findViewById(R.id.checkBoxAutoClose);
        noShowOpenDialog = findViewById(R.id.checkBoxNoOpenDialog);
        noShowCloseDialog = findViewById(R.id.checkBoxNoCloseDialog);
        authorisation = findViewById(R.id.checkBoxAuthorisation);
        textViewStatus = findViewById(R.id.textViewStatus);
        textViewOpen1 = findViewById(R.id.textViewOpen1);
        textViewOpen2 = findViewById(R.id.textViewOpen2);
        rPUT = findViewById(R.id.rPUT);
        rGET = findViewById(R.id.rGET);
        rPOST = findViewById(R.id.rPOST);
        rPATCH = findViewById(R.id.rPATCH);
        bramaOtw = findViewById(R.id.editTextDataToSendOpen);
        bramaZamk = findViewById(R.id.editTextDataToSendClose);
        content = findViewById(R.id.editTextContentType);
        checkBoxAutoHideClikAlways = findViewById(R.id.checkBoxAutoHideClikAlways);
        checkBoxAutoHideClickOnPopup = findViewById(R.id.checkBoxAutoHideClickOnPopup);
        radioButtonOneButton = findViewById(R.id.radioButtonOneButton);
        radioButtonTwoButtons = findViewById(R.id.radioButtonTwoButtons);
        constraintLayout3 = findViewById(R.id.constraintLayout3);
        constraintLayout4 = findViewById(R.id.constraintLayout4);
        constraintLayout = findViewById(R.id.constraintLayout);
        constraintLayout5 = findViewById(R.id.constraintLayout5);
        constraintLayout6 = findViewById(R.id.constraintLayout6);
        constraintLayout7 = findViewById(R.id.constraintLayout7);
        constraintLayout8 = findViewById(R.id.constraintLayout8);
        editTextTrasaGPX = findViewById(R.id.editTextTrasaGPX);
        textViewGpxPath = findViewById(R.id.textViewGpxPath);
        checkBoxRecordGPX = findViewById(R.id.checkBoxRecordGPX);
        imageViewMenu2 = findViewById(R.id.imageViewMenu2);
        textViewCurrentGPXFile = findViewById(R.id.textViewCurrentGPXFile);

        buttonGMAP = findViewById(R.id.buttonGMAP);
        buttonCheckStatus = findViewById(R.id.buttonCheckStat);
        useTestOpen = findViewById(R.id.checkBoxOpenTest);
        useTestClose = findViewById(R.id.checkBoxCloseTest);
        urlTestOpen = findViewById(R.id.editTextLinkOpenTest);
        urlTestClose = findViewById(R.id.editTextLinkCloseTest);
        urlTestOpenData = findViewById(R.id.editTextDataToSendOpenTest);
        urlTestCloseData = findViewById(R.id.editTextDataToSendCloseTest);
        urlIsOpen1 = findViewById(R.id.editTextIsOpenTest1);
        urlIsClose1 = findViewById(R.id.editTextIsCloseTest1);
        urlIsOpen2 = findViewById(R.id.editTextIsOpenTest2);
        urlIsClose2 = findViewById(R.id.editTextIsCloseTest2);
        urlIsOpen3 = findViewById(R.id.editTextIsOpenTest3);
        urlIsClose3 = findViewById(R.id.editTextIsCloseTest3);
        SUPLA = findViewById(R.id.textViewSupla);
        stat1 = findViewById(R.id.textViewStat1);
        stat2 = findViewById(R.id.textViewStat2);
        stat3 = findViewById(R.id.textViewStat3);
        checkBoxPrzepisz = findViewById(R.id.checkBoxPrzepisz);
        buttonTestO = findViewById(R.id.buttonTestOpen);
        buttonTestC = findViewById(R.id.buttonTestClose);

        metry1 = findViewById(R.id.textViewM1);
        metry2 = findViewById(R.id.textViewM2);
        // cfg.metry picks the unit label beside both radius fields; the radius values themselves
        // are shown as stored, with no conversion.
        if (cfg.metry) {
            metry1.setText(getString(R.string.m));
            metry2.setText(getString(R.string.m));
        } else {
            metry1.setText(getString(R.string.feet));
            metry2.setText(getString(R.string.feet));
        }

        checkBoxAddTimeSpan = findViewById(R.id.checkBoxAddTimeSpan);
        checkBoxPreventJump = findViewById(R.id.checkBoxPreventJump);
        checkBoxGPS = findViewById(R.id.checkBoxGPS);
        checkBoxAutoHide = findViewById(R.id.checkBoxAutoHideIfGPS);
        textViewLanguage = findViewById(R.id.textViewLanguage);

        buttonBrowseGPX = findViewById(R.id.buttonBrowseGPX);
        buttonBrowseGPX.setOnClickListener(this);

        textViewLanguage.setOnClickListener(this);
        checkBoxGPS.setOnClickListener(this);
        authorisation.setOnClickListener(this);
        useTestClose.setOnClickListener(this);
        useTestOpen.setOnClickListener(this);

        buttonGMAP.setOnClickListener(this);
        SUPLA.setOnClickListener(this);
        buttonCheckStatus.setOnClickListener(this);
        imageViewMenu2.setOnClickListener(this);
        checkBoxRecordGPX.setOnClickListener(this);
        radioButtonOneButton.setOnClickListener(this);
        radioButtonTwoButtons.setOnClickListener(this);

        // LOAD must come first so that sets, run 100 ms later on this thread's handler, collapses
        // sections according to the checkbox and radio states LOAD has just set.
        LOAD();
        updateGPS();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sets();
            }
        }, 100);
    }

    /**
     * Copies every cfg value into its widget. It is called from onCreate and again after a
     * successful import, and it only writes to widgets, never back to cfg.
     */
    private void LOAD() {

        bramaOtw.setText(cfg.urlDataToOpen);
        bramaZamk.setText(cfg.urlDataToClose);
        content.setText(cfg.urlContentType);
        // Tracks folder path, shown as a label and also used below as the prefix that is shortened
        // in the current file name.
        String s = PROCKI.addFolderSeparator(PROCKI.getAppPath(this)) + "TRACKS/";
        this.textViewGpxPath.setText(s);
        this.editTextTrasaGPX.setText(cfg.trasaGPX);
        radioButtonOneButton.setChecked(cfg.oneButton);
        radioButtonTwoButtons.setChecked(!cfg.oneButton);
        checkBoxAutoHideClikAlways.setChecked(cfg.autoHideClickAlways);
        checkBoxAutoHideClickOnPopup.setChecked(cfg.autoHideClickOnPopup);
        this.checkBoxRecordGPX.setChecked(cfg.recordGPX);
        String s1 = "(brak pliku)";
        // While recording, the current track file name is shown with the tracks folder replaced by
        // ".../"; for example, the folder plus "a.gpx" is shown as ".../a.gpx".
        if (cfg.recordGPX)
            s1 = trackRecorder.currentFileName.replace(s, ".../");
        this.textViewCurrentGPXFile.setText(s1);

        // Any other value leaves all four radio buttons as they were.
        switch (cfg.urlMethod) {
            case HTTPS.REQUEST_METHOD_GET:
                rGET.setChecked(true);
                rPUT.setChecked(false);
                rPOST.setChecked(false);
                rPATCH.setChecked(false);
                break;
            case HTTPS.REQUEST_METHOD_PUT:
                rGET.setChecked(false);
                rPUT.setChecked(true);
                rPOST.setChecked(false);
                rPATCH.setChecked(false);
                break;
            case HTTPS.REQUEST_METHOD_PATCH:
                rGET.setChecked(false);
                rPUT.setChecked(false);
                rPOST.setChecked(false);
                rPATCH.setChecked(true);
                break;
            case HTTPS.REQUEST_METHOD_POST:
                rGET.setChecked(false);
                rPUT.setChecked(false);
                rPOST.setChecked(true);
                rPATCH.setChecked(false);
                break;
        }

        useTestOpen.setChecked(cfg.useTestOpen);
        useTestClose.setChecked(cfg.useTestClose);
        urlTestOpen.setText(cfg.urlTestOpen);
        urlTestClose.setText(cfg.urlTestClose);
        urlTestOpenData.setText(cfg.urlTestOpenData);
        urlTestCloseData.setText(cfg.urlTestCloseData);
        urlIsOpen1.setText(cfg.urlIsOpen1);
        urlIsClose1.setText(cfg.urlIsClose1);
        urlIsOpen2.setText(cfg.urlIsOpen2);
        urlIsClose2.setText(cfg.urlIsClose2);
        urlIsOpen3.setText(cfg.urlIsOpen3);
        urlIsClose3.setText(cfg.urlIsClose3);


        editTextUserName.setText(cfg.userName);
        editTextPass.setText(cfg.pass);
        editTextZoneName.setText(cfg.zoneName);
        editTextOpenURL.setText(cfg.urlToOpen);
        editTextCloseURL.setText(cfg.urlToClose);
        editTextPromienWe.setText(Integer.toString(cfg.promienStrefyWe));
        editTextPromienWy.setText(Integer.toString(cfg.promienStrefyWy));
        // NULL_VALUE marks a coordinate as not set, and then the field is left empty.
        if (cfg.latitudePoint != cfg.NULL_VALUE)
            editTextLat.setText(PROCKI.doubleToString_8DOTDOT(cfg.latitudePoint));
        if (cfg.longtitudePoint != cfg.NULL_VALUE)
            editTextLong.setText(PROCKI.doubleToString_8DOTDOT(cfg.longtitudePoint));
        runWithWindows.setChecked(cfg.runWithWindows);
        autoOpen.setChecked(cfg.autoOpen);
        autoClose.setChecked(cfg.autoClose);
        noShowOpenDialog.setChecked(cfg.noShowOpenDialog);
        noShowCloseDialog.setChecked(cfg.noShowCloseDialog);
        authorisation.setChecked(cfg.authorisation);
        checkBoxAddTimeSpan.setChecked(cfg.addTimeSpan);

        // noVoice is looked up here and not in onCreate, so SAVE relies on LOAD having run first,
        // which onCreate guarantees.
        noVoice = findViewById(R.id.checkBoxNoVoice);
        noVoice.setChecked(cfg.noVoice);

        checkBoxPreventJump.setChecked(cfg.preventJump);
        checkBoxGPS.setChecked(!cfg.noGPS);
        checkBoxAutoHide.setChecked(cfg.autoHideIfGPS);

    }

    /**
     * Runs once, after the delay set up in onCreate. For each section it stores the current layout
     * height and then shrinks the section if its controlling option is off. Most sections shrink
     * to 2 px, and constraintLayout shrinks to 4 px.
     */
    private void sets() {
        ViewGroup.LayoutParams l = constraintLayout3.getLayoutParams();
        constraintLayout3Height = l.height;
        // The one-button mode hides constraintLayout3; the other sections are hidden when their
        // checkbox is unchecked.
        if (radioButtonOneButton.isChecked()) {
            l.height = 2;
            constraintLayout3.setLayoutParams(l);
        }

        l = constraintLayout4.getLayoutParams();
        constraintLayout4Height = l.height;
        if (!checkBoxGPS.isChecked()) {
            l.height = 2;
            constraintLayout4.setLayoutParams(l);
        }

        l = constraintLayout.getLayoutParams();
        constraintLayoutHeight = l.height;
        if (!checkBoxGPS.isChecked()) {
            l.height = 4;
            constraintLayout.setLayoutParams(l);
        }
        l = constraintLayout5.getLayoutParams();
        constraintLayout5Height = l.height;
        if (!authorisation.isChecked()) {
            l.height = 2;
            constraintLayout5.setLayoutParams(l);
        }
        l = constraintLayout6.getLayoutParams();
        constraintLayout6Height = l.height;
        if (!useTestOpen.isChecked()) {
            l.height = 2;
            constraintLayout6.setLayoutParams(l);
        }
        l = constraintLayout7.getLayoutParams();
        constraintLayout7Height = l.height;
        if (!useTestClose.isChecked()) {
            l.height = 2;
            constraintLayout7.setLayoutParams(l);
        }
        l = constraintLayout8.getLayoutParams();
        constraintLayout8Height = l.height;
        if (!checkBoxRecordGPX.isChecked()) {
            l.height = 2;
            constraintLayout8.setLayoutParams(l);
        }
        setTextOpenView(radioButtonOneButton.isChecked());
    }

    /**
     * Picks label strings for the first URL and data fields: in one-button mode the same URL
     * serves both open and close, so the labels say so.
     */
    private void setTextOpenView(boolean oneButton) {
        if (oneButton) {
            textViewOpen1.setText(R.string.link_open_close);
            textViewOpen2.setText(R.string.link_open_close_data);
        } else {
            textViewOpen1.setText(R.string.link_open);
            textViewOpen2.setText(R.string.link_open_data);
        }
    }

    /**
     * NULL_VALUE in gps fields means no value. Coordinates and distance are shown only while
     * gps.isGPS is true.
     */
    private void updateGPS() {
        if (gps.longtitude != cfg.NULL_VALUE && gps.latitude != cfg.NULL_VALUE && gps.isGPS)
            gpsCoord.setText(PROCKI.doubleToString_6DOTDOT(gps.latitude) + " / " + PROCKI.doubleToString_6DOTDOT(gps.longtitude));
        else
            gpsCoord.setText("? / ?");

        // Example in metric: a distance of 850 is shown in m, and 2500 is divided by 1000 and
        // shown in km as 2.5.
        if (gps.distance != cfg.NULL_VALUE && gps.isGPS) {
            if (cfg.metry) {
                if (gps.distance < 1000) {
                    odBramy.setText(PROCKI.doubleToString_1DOTDOT(gps.distance) + " " + getString(R.string.m));
                } else {
                    odBramy.setText(PROCKI.doubleToString_1DOTDOT(gps.distance / 1000) + " " + getString(R.string.km));
                }
            } else {
                // Metres to feet through 0.3048 m per foot. Example: 500 m is about 1640 ft, which
                // is below 5281 and is shown in feet. 2000 m is about 6562 ft, which is divided by
                // 5280.002 and shown as about 1.24 in miles.
                double d = gps.distance / 0.3048;
                if (d < 5281) {
                    odBramy.setText(PROCKI.doubleToString_1DOTDOT(d) + " " + getString(R.string.feet));
                } else {
                    odBramy.setText(PROCKI.doubleToString_1DOTDOT(d / 5280.002) + " " + getString(R.string.mil));
                }
            }
        } else
            odBramy.setText("?");

        zone.setText(gps.geoName);

    }


    /**
     * Polls the open and close status URLs from the form, not from cfg, and classifies each
     * response against its three match strings. It then combines the results into one gate state
     * for stat1. Raw responses go to stat2 and stat3, and an unused sensor is shown as not used.
     */
    private void testGate() {

        boolean Przepisz, useOpenTest, useCloseTest;
        String openTestUrl, closeTestUrl, openTestData, closeTestData;
        String sO1, sC1, sO2, sC2, sO3, sC3;
        // NOT_USED stays for a sensor whose checkbox is off, and UDNEFINED stays when no
        // combination rule below matches.
        stanWejscia inpOpen = stanWejscia.NOT_USED, inpClose = stanWejscia.NOT_USED;
        stanBramy gate = stanBramy.UDNEFINED;
        boolean isSingleTest = false;

        Przepisz = checkBoxPrzepisz.isChecked();
        useOpenTest = useTestOpen.isChecked();
        useCloseTest = useTestClose.isChecked();
        openTestUrl = urlTestOpen.getText().toString();
        closeTestUrl = urlTestClose.getText().toString();
        openTestData = urlTestOpenData.getText().toString();
        closeTestData = urlTestCloseData.getText().toString();
        sO1 = urlIsOpen1.getText().toString();
        sC1 = urlIsClose1.getText().toString();
        sO2 = urlIsOpen2.getText().toString();
        sC2 = urlIsClose2.getText().toString();
        sO3 = urlIsOpen3.getText().toString();
        sC3 = urlIsClose3.getText().toString();

        if (useOpenTest) {
            // isSingleTest ends up true only when exactly one of the two sensors is enabled. With
            // only the open sensor, it is !useCloseTest, which is true. With only the close
            // sensor, it is set to true in the close branch below.
            isSingleTest = !useCloseTest;
            // Line breaks are removed so that the match strings can be compared against a single
            // line of text.
            String s = HTTPS.getWebPage(openTestUrl, openTestData).replaceAll("\n", "").replaceAll("\r", "");
            // With the Przepisz box ticked, the raw response is copied into the first open match
            // field, so it can be edited into a pattern.
            if (Przepisz)
                urlIsOpen1.setText(s);
            stat2.setText(s);
            // The checks run in a fixed order: an empty response, then the "not connected"
            // pattern, then the closed pattern, then the opened pattern. sO3 is tested only when
            // it is non-empty because String.contains("") is true for any string. An empty sO1 has
            // no such guard, so it would match every non-empty response as INP_CLOSED.
            if (PROCKI.stringIsNullOrEmpty(s)) {
                inpOpen = stanWejscia.EMPTY;
            } else if (!PROCKI.stringIsNullOrEmpty(sO3) && s.contains(sO3)) {
                inpOpen = stanWejscia.NOT_CONNECTED;
            } else if (s.contains(sO1)) {
                inpOpen = stanWejscia.INP_CLOSED;
            } else if (s.contains(sO2)) {
                inpOpen = stanWejscia.INP_OPENED;
            } else {
                inpOpen = stanWejscia.ERROR;
            }

        } else {
            stat2.setText(R.string.not_used);
        }


        if (useCloseTest) {
            if (!useOpenTest) isSingleTest = true;
            // Same classification as the open sensor, using the close URL and the urlIsClose
            // fields.
            String s = HTTPS.getWebPage(closeTestUrl, closeTestData).replaceAll("\n", "").replaceAll("\r", "");
            stat3.setText(s);
            if (Przepisz) {
                urlIsClose1.setText(s);
            }
            if (PROCKI.stringIsNullOrEmpty(s)) {
                inpClose = stanWejscia.EMPTY;
            } else if (!PROCKI.stringIsNullOrEmpty(sC3) && s.contains(sC3)) {
                inpClose = stanWejscia.NOT_CONNECTED;
            } else if (s.contains(sC1)) {
                inpClose = stanWejscia.INP_CLOSED;
            } else if (s.contains(sC2)) {
                inpClose = stanWejscia.INP_OPENED;
            } else {
                inpClose = stanWejscia.ERROR;
            }
        } else {
            stat3.setText(R.string.not_used);
        }


        if (!useCloseTest && !useOpenTest)
            gate = stanBramy.NOT_USED;
        else {

            // only one sensor in use: derive the gate state from that sensor alone
            if (isSingleTest) {
                if (useCloseTest)
                    gate = sprawdz1(inpClose, false);
                if (useOpenTest)
                    gate = sprawdz1(inpOpen, true);
            } else {

                // With both sensors in use, an error or empty response on either side wins first,
                // then "not connected" on either side.
                if (inpOpen == stanWejscia.ERROR || inpOpen == stanWejscia.EMPTY || inpClose == stanWejscia.ERROR || inpClose == stanWejscia.EMPTY) {
                    gate = stanBramy.ERROR;
                } else if (inpOpen == stanWejscia.NOT_CONNECTED || inpClose == stanWejscia.NOT_CONNECTED) {
                    gate = stanBramy.NOT_CONNECTED;
                } else {
                    // An open sensor reporting INP_CLOSED means the gate is open, and a close
                    // sensor reporting INP_CLOSED means it is closed. If neither reports
                    // INP_CLOSED, the gate is moving. If both report INP_CLOSED, no rule matches
                    // and the gate stays UDNEFINED.
                    if (inpOpen == stanWejscia.INP_CLOSED && inpClose != stanWejscia.INP_CLOSED)
                        gate = stanBramy.OPENED;
                    if (inpOpen != stanWejscia.INP_CLOSED && inpClose == stanWejscia.INP_CLOSED)
                        gate = stanBramy.CLOSED;
                    if (inpOpen != stanWejscia.INP_CLOSED && inpClose != stanWejscia.INP_CLOSED)
                        gate = stanBramy.MOVE;
                }

            }
        }


        // Shows the combined state in stat1; every stanBramy value that testGate can produce has a
        // case here.
        switch (gate) {
            case ERROR:
                stat1.setText("Błąd");
                break;
            case NOT_USED:
                stat1.setText(R.string.not_used);
                break;
            case MOVE:
                stat1.setText(R.string.gate_move);
                break;
            case UDNEFINED:
                stat1.setText(R.string.gate_undefined);
                break;
            case OPENED:
                stat1.setText(R.string.gate_opened);
                break;
            case CLOSED:
                stat1.setText(R.string.gate_closed);
                break;
            case NOT_CONNECTED:
                stat1.setText(R.string.gate_conn_err);
                break;

        }

    }

    /**
     * Maps a single sensor's reading to a gate state. The open flag says which sensor it is and
     * flips the meaning of its input: the open sensor's INP_CLOSED gives OPENED, and the close
     * sensor's INP_CLOSED gives CLOSED. EMPTY, ERROR and any other value give ERROR.
     */
    private stanBramy sprawdz1(stanWejscia wejscie, boolean open) {

        switch (wejscie) {
            case EMPTY:
            case ERROR:
                return stanBramy.ERROR;
            case NOT_USED:
                return stanBramy.NOT_USED;
            case NOT_CONNECTED:
                return stanBramy.NOT_CONNECTED;
            case INP_OPENED:
                if (open) {
                    return stanBramy.CLOSED;
                } else {
                    return stanBramy.OPENED;
                }
            case INP_CLOSED:
                if (open) {
                    return stanBramy.OPENED;
                } else {
                    return stanBramy.CLOSED;
                }
            default:
                return stanBramy.ERROR;
        }

    }

    // collapses a section to 1 px when hidden, otherwise restores its remembered height
    private ViewGroup.LayoutParams setLayout(ViewGroup.LayoutParams l, boolean collapse, int height) {
        if (collapse) {
            l.height = 1;
        } else {
            l.height = height;
        }
        // The same params object is returned, and the change only takes effect once the caller
        // passes it to setLayoutParams, as every caller here does.
        return l;
    }


    /**
     * Dispatches by the identity of the clicked view. Checkbox handlers read the state after the
     * click, so a box just ticked expands its section to the height remembered by sets.
     */
    public void onClick(View v) {

        if (v == buttonBrowseGPX) {
            // FolderBrowser reads its file filter from this static field, so the field must be set
            // before the activity starts.
            FolderBrowser.fileType = FolderBrowser.FileTypes.GPX;
            Intent i = new Intent(getApplicationContext(), FolderBrowser.class);
            this.startActivity(i);
        } else if (v == textViewLanguage) {
            SELECT_LANG();
        } else if (v == authorisation) {
            constraintLayout5.setLayoutParams(setLayout(constraintLayout5.getLayoutParams(), !authorisation.isChecked(), constraintLayout5Height));
        } else if (v == checkBoxRecordGPX) {
            constraintLayout8.setLayoutParams(setLayout(constraintLayout8.getLayoutParams(), !checkBoxRecordGPX.isChecked(), constraintLayout8Height));
        } else if (v == useTestOpen) {
            constraintLayout6.setLayoutParams(setLayout(constraintLayout6.getLayoutParams(), !useTestOpen.isChecked(), constraintLayout6Height));
        } else if (v == useTestClose) {
            constraintLayout7.setLayoutParams(setLayout(constraintLayout7.getLayoutParams(), !useTestClose.isChecked(), constraintLayout7Height));
        } else if (v == checkBoxGPS) {
            // Turning GPS on or off shows or hides both GPS sections. An empty coordinate field is
            // filled with "0", so a later SAVE with GPS enabled has a number to parse.
            constraintLayout4.setLayoutParams(setLayout(constraintLayout4.getLayoutParams(), !checkBoxGPS.isChecked(), constraintLayout4Height));
            constraintLayout.setLayoutParams(setLayout(constraintLayout.getLayoutParams(), !checkBoxGPS.isChecked(), constraintLayoutHeight));
            if (PROCKI.stringIsNullOrEmptyOrWhiteSpace(editTextLat.getText().toString())) editTextLat.setText("0");
            if (PROCKI.stringIsNullOrEmptyOrWhiteSpace(editTextLong.getText().toString())) editTextLong.setText("0");

        } else if (v == radioButtonOneButton || v == radioButtonTwoButtons) {
            // The polarity is reversed here: the one-button radio collapses constraintLayout3, and
            // the two-button radio restores it.
            constraintLayout3.setLayoutParams(setLayout(constraintLayout3.getLayoutParams(), radioButtonOneButton.isChecked(), constraintLayout3Height));
            setTextOpenView(radioButtonOneButton.isChecked());
        } else if (v == SUPLA) {
            // SUPLA fills both sensors' match fields with JSON fragments: both connected with "hi"
            // true, both connected with "hi" false, and not connected. It also selects PATCH and a
            // JSON content type. The open and close fields get identical strings.
            urlIsClose1.setText("\"connected\":true,\"hi\":true");
            urlIsClose2.setText("\"connected\":true,\"hi\":false");
            urlIsClose3.setText("\"connected\":false");
            urlIsOpen1.setText("\"connected\":true,\"hi\":true");
            urlIsOpen2.setText("\"connected\":true,\"hi\":false");
            urlIsOpen3.setText("\"connected\":false");
            rPATCH.setChecked(true);
            content.setText("application/json");

        } else if (v == buttonCheckStatus) {
            testGate();
        } else if (v == buttonGMAP) {
            try {
                // Builds a geo: URI from the raw text of the coordinate fields at zoom 18. If no
                // activity in the named package can handle it, nothing happens.
                Uri geoLocation = Uri.parse("geo:" + editTextLat.getText().toString() + "," + editTextLong.getText().toString() + "?z=18");
                Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
            } catch (Exception ignored) {
            }

        } else if (v == buttonTestO) {
            // Sends the open request with the current form settings and shows the result in
            // textViewStatus; any exception only goes to the stack trace.
            try {
                getHTML(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == buttonTestC) {
            try {
                getHTML(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == buttonCancel) {
            finish();
        } else if (v == buttonOK) {
            // The screen closes with RESULT_OK only when SAVE succeeds; otherwise SAVE has already
            // shown why, and the form stays open.
            if (SAVE()) {
                Toast.makeText(this, R.string.restart_needed, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        } else if (v == buttonGetCoord) {
            // Copies the last known fix even when gps.isGPS is false, as long as neither
            // coordinate holds NULL_VALUE.
            if (gps.longtitude != cfg.NULL_VALUE && gps.latitude != cfg.NULL_VALUE) {
                editTextLat.setText(PROCKI.doubleToString_8DOTDOT(gps.latitude));
                editTextLong.setText(PROCKI.doubleToString_8DOTDOT(gps.longtitude));
            }
        } else if (v == buttonSet) {

            // Writes the coordinates and radii straight into cfg without cfg.SAVE or the radius
            // checks that SAVE makes. The fields are parsed in order, so a failure partway, such
            // as a bad longitude, leaves the values parsed before it already stored.
            if (!PROCKI.stringIsNullOrEmptyOrBAD(this, editTextPromienWe.getText().toString())) {
                try {
                    cfg.latitudePoint = Double.parseDouble(editTextLat.getText().toString());
                    cfg.longtitudePoint = Double.parseDouble(editTextLong.getText().toString());
                    cfg.promienStrefyWe = Integer.parseInt(editTextPromienWe.getText().toString());
                    cfg.promienStrefyWy = Integer.parseInt(editTextPromienWy.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(this, R.string.wrong_number, Toast.LENGTH_LONG).show();
                }
            }

        } else if (v == imageViewMenu2) {
            PopupMenu popup = new PopupMenu(v.getContext(), imageViewMenu2);
            popup.getMenuInflater().inflate(R.menu.menu_konfig_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The export directory is created and the file name built on every menu click,
                    // including language and browse. The name ends in ".ini.jpg" and carries the
                    // current date and time.
                    String path = PROCKI.getAppPath(getApplicationContext()) + "EXPORT/";
                    PROCKI.createDir(getApplicationContext(), path);
                    String pathAndFile = path + "Config_" + PROCKI.getDateTime("_", "_", "_") + ".ini.jpg";
                    switch (item.getItemId()) {
                        case R.id.popupLang:
                            SELECT_LANG();
                            break;
                        case R.id.popupExport:
                            // Export runs only after SAVE accepts the form, so cfg holds the
                            // values on screen when exportConfig is called.
                            if (SAVE()) {
                                if (new exportConfig().EXPORT(getApplicationContext(), pathAndFile)) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.configExported) + pathAndFile, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.configExportedErr) + pathAndFile, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case R.id.popupImport:
                            FolderBrowser.fileType = FolderBrowser.FileTypes.INI;
                            Intent intent = new Intent(getApplicationContext(), FolderBrowser.class);
                            // Import is started for a result, so that onActivityResult receives
                            // the chosen path; the browse item below is started without a result.
                            startActivityForResult(intent, FOLDER_BROWSER_REQUEST_CODE);
                            break;
                        case R.id.popupBrowse:
                            FolderBrowser.fileType = FolderBrowser.FileTypes.ALL;
                            intent = new Intent(getApplicationContext(), FolderBrowser.class);
                            startActivity(intent);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    private void SELECT_LANG() {
        startActivity(new Intent(getApplicationContext(), select_lang.class));
    }

    /**
     * Acts only on the import browse with RESULT_OK and data. The path comes from the
     * "FOLDER_BROWSER_RETURN" extra.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOLDER_BROWSER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String pathAndFile = data.getStringExtra("FOLDER_BROWSER_RETURN");
            if (new importConfig().IMPORT(getApplicationContext(), pathAndFile)) {
                // LOAD refreshes the widgets from the imported cfg, and ROZWIN then re-applies
                // section visibility to match them.
                LOAD();
                ROZWIN();
                Toast.makeText(getApplicationContext(), getString(R.string.configImported) + pathAndFile, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.configImportedErr) + pathAndFile, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sets every collapsible section from the current widget states, combining the separate
     * onClick branches, including the "0" fill for empty coordinates. Like those branches, it
     * restores the heights captured by sets.
     */
    private void ROZWIN() {
        constraintLayout5.setLayoutParams(setLayout(constraintLayout5.getLayoutParams(), !authorisation.isChecked(), constraintLayout5Height));
        constraintLayout8.setLayoutParams(setLayout(constraintLayout8.getLayoutParams(), !checkBoxRecordGPX.isChecked(), constraintLayout8Height));
        constraintLayout6.setLayoutParams(setLayout(constraintLayout6.getLayoutParams(), !useTestOpen.isChecked(), constraintLayout6Height));
        constraintLayout7.setLayoutParams(setLayout(constraintLayout7.getLayoutParams(), !useTestClose.isChecked(), constraintLayout7Height));
        constraintLayout4.setLayoutParams(setLayout(constraintLayout4.getLayoutParams(), !checkBoxGPS.isChecked(), constraintLayout4Height));
        constraintLayout.setLayoutParams(setLayout(constraintLayout.getLayoutParams(), !checkBoxGPS.isChecked(), constraintLayoutHeight));
        if (PROCKI.stringIsNullOrEmptyOrWhiteSpace(editTextLat.getText().toString())) editTextLat.setText("0");
        if (PROCKI.stringIsNullOrEmptyOrWhiteSpace(editTextLong.getText().toString())) editTextLong.setText("0");
        constraintLayout3.setLayoutParams(setLayout(constraintLayout3.getLayoutParams(), radioButtonOneButton.isChecked(), constraintLayout3Height));
        setTextOpenView(radioButtonOneButton.isChecked());
    }


    /**
     * Returns true only after the radii pass the checks, every widget has been copied into cfg and
     * cfg.SAVE has run. A number that fails to parse goes to the catch, shows badNumberErr and
     * returns false.
     */
    private boolean SAVE() {
        try {
            int promienWe = Integer.parseInt(editTextPromienWe.getText().toString());
            int promienWy = Integer.parseInt(editTextPromienWy.getText().toString());

            // Both warnings can show at once. Example: 0 and 0 fails the positive check and also
            // the ordering check. The values 50 and 80 pass, while 80 and 50 only fail the
            // ordering.
            if (promienWe <= 0 || promienWy <= 0)
                Toast.makeText(getApplicationContext(), R.string.promien_strefy_w0, Toast.LENGTH_SHORT).show();
            if (promienWe >= promienWy)
                Toast.makeText(getApplicationContext(), R.string.promien_strefy_wy_wiekszy, Toast.LENGTH_SHORT).show();

            if (promienWe > 0 && promienWy > 0 && promienWe < promienWy) {
                // With GPS on, the coordinates must parse, otherwise the whole save fails. With
                // GPS off, an unparsable value falls back to the NULL_VALUE marker that LOAD treats
                // as not set.
                if (checkBoxGPS.isChecked()) {
                    // The latitude is held in a local until the longitude also parses. A failure
                    // on either one therefore leaves both cfg coordinates unchanged before the
                    // outer catch ends the save.
                    double latitude = Double.parseDouble(PROCKI.ConvDecimalSepToDot(editTextLat.getText().toString()));
                    cfg.longtitudePoint = Double.parseDouble(PROCKI.ConvDecimalSepToDot(editTextLong.getText().toString()));
                    cfg.latitudePoint = latitude;
                } else {
                    try {
                        cfg.latitudePoint = Double.parseDouble(PROCKI.ConvDecimalSepToDot(editTextLat.getText().toString()));
                        cfg.longtitudePoint = Double.parseDouble(PROCKI.ConvDecimalSepToDot(editTextLong.getText().toString()));
                    } catch (Exception e) {
                        PROCKI.LogException(e);
                        cfg.latitudePoint = cfg.NULL_VALUE;
                        cfg.longtitudePoint = cfg.NULL_VALUE;
                    }
                }

                cfg.userName = PROCKI.removeBeginAndEndSpaces(editTextUserName.getText().toString());
                cfg.pass = editTextPass.getText().toString();
                cfg.zoneName = PROCKI.removeBeginAndEndSpaces(editTextZoneName.getText().toString());
                cfg.urlToOpen = PROCKI.removeBeginAndEndSpaces(editTextOpenURL.getText().toString());
                cfg.urlToClose = PROCKI.removeBeginAndEndSpaces(editTextCloseURL.getText().toString());
                cfg.runWithWindows = runWithWindows.isChecked();
                cfg.autoOpen = autoOpen.isChecked();
                cfg.autoClose = autoClose.isChecked();
                cfg.noShowOpenDialog = noShowOpenDialog.isChecked();
                cfg.noShowCloseDialog = noShowCloseDialog.isChecked();
                cfg.authorisation = authorisation.isChecked();
                cfg.addTimeSpan = checkBoxAddTimeSpan.isChecked();

                cfg.noVoice = noVoice.isChecked();

                cfg.preventJump = checkBoxPreventJump.isChecked();
                cfg.noGPS = !checkBoxGPS.isChecked();
                cfg.autoHideIfGPS = checkBoxAutoHide.isChecked();

                cfg.promienStrefyWe = promienWe;
                cfg.promienStrefyWy = promienWy;

                // The last checked radio wins. If none is checked, cfg.urlMethod keeps its
                // previous value.
                if (rGET.isChecked())
                    cfg.urlMethod = HTTPS.REQUEST_METHOD_GET;
                if (rPOST.isChecked())
                    cfg.urlMethod = HTTPS.REQUEST_METHOD_POST;
                if (rPUT.isChecked())
                    cfg.urlMethod = HTTPS.REQUEST_METHOD_PUT;
                if (rPATCH.isChecked())
                    cfg.urlMethod = HTTPS.REQUEST_METHOD_PATCH;
                cfg.urlDataToOpen = PROCKI.removeBeginAndEndSpaces(bramaOtw.getText().toString());
                cfg.urlDataToClose = PROCKI.removeBeginAndEndSpaces(bramaZamk.getText().toString());
                cfg.urlContentType = PROCKI.removeBeginAndEndSpaces(content.getText().toString());

                cfg.useTestOpen = useTestOpen.isChecked();
                cfg.useTestClose = useTestClose.isChecked();
                cfg.urlTestOpen = urlTestOpen.getText().toString();
                cfg.urlTestClose = urlTestClose.getText().toString();
                cfg.urlTestOpenData = urlTestOpenData.getText().toString();
                cfg.urlTestCloseData = urlTestCloseData.getText().toString();
                cfg.urlIsOpen1 = urlIsOpen1.getText().toString();
                cfg.urlIsClose1 = urlIsClose1.getText().toString();
                cfg.urlIsOpen2 = urlIsOpen2.getText().toString();
                cfg.urlIsClose2 = urlIsClose2.getText().toString();
                cfg.urlIsOpen3 = urlIsOpen3.getText().toString();
                cfg.urlIsClose3 = urlIsClose3.getText().toString();

                cfg.oneButton = radioButtonOneButton.isChecked();
                cfg.autoHideClickAlways = checkBoxAutoHideClikAlways.isChecked();
                cfg.autoHideClickOnPopup = checkBoxAutoHideClickOnPopup.isChecked();

                // The old track settings are kept so that the recorder is told only when recording
                // is switched on or off, or when the track name changes. The name is compared
                // without regard to case, so "Trip" and "trip" count as the same.
                String oldTrasaGPX = cfg.trasaGPX;
                cfg.trasaGPX = PROCKI.removeBeginAndEndSpaces(PROCKI.removeBadChars(this, editTextTrasaGPX.getText().toString()));
                boolean oldRecordGPX = cfg.recordGPX;
                cfg.recordGPX = checkBoxRecordGPX.isChecked();
                boolean sameTrasaGPX = oldTrasaGPX.equalsIgnoreCase(cfg.trasaGPX);


                if (oldRecordGPX != cfg.recordGPX || !sameTrasaGPX) {
                    trackRecorder.someChanges();
                }


                // Everything above only changes static fields in memory; this call persists them.
                cfg.SAVE(this);
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.badNumberErr, Toast.LENGTH_LONG).show();
            PROCKI.LogException(e);
        }
        return false;
    }

    /**
     * Sends one open or close request with the form's settings, which may not be saved yet. It
     * does this by changing the static HTTPS settings and putting them back afterwards, so later
     * requests in the app go out with the configured values again.
     */
    private void getHTML(boolean open) {

        String oldContentType = HTTPS.contentType;
        int oldRequestMethod = HTTPS.requestMethod;
        boolean oldAddTimeSpan = HTTPS.addTimeSpan;
        boolean oldBasicAuthorisation = HTTPS.basicAuthorisation;
        String oldBase64 = HTTPS.base64;
        String sURL, sDATA;
        String whatIs;

        // The close URL and data are the defaults, and open replaces them; the label in whatIs is
        // shown in front of the result.
        sURL = PROCKI.removeBeginAndEndSpaces(editTextCloseURL.getText().toString());
        sDATA = PROCKI.removeBeginAndEndSpaces(bramaZamk.getText().toString());
        whatIs = "Zamknij";
        if (open) {
            sURL = PROCKI.removeBeginAndEndSpaces(editTextOpenURL.getText().toString());
            sDATA = PROCKI.removeBeginAndEndSpaces(bramaOtw.getText().toString());
            whatIs = "Otwórz";
        }
        String ct = PROCKI.removeBeginAndEndSpaces(content.getText().toString());

        String user = PROCKI.removeBeginAndEndSpaces(editTextUserName.getText().toString());
        String pass = PROCKI.removeBeginAndEndSpaces(editTextPass.getText().toString());

        // If no radio button is checked, the previous method is kept.
        if (rGET.isChecked())
            HTTPS.requestMethod = HTTPS.REQUEST_METHOD_GET;
        if (rPOST.isChecked())
            HTTPS.requestMethod = HTTPS.REQUEST_METHOD_POST;
        if (rPUT.isChecked())
            HTTPS.requestMethod = HTTPS.REQUEST_METHOD_PUT;
        if (rPATCH.isChecked())
            HTTPS.requestMethod = HTTPS.REQUEST_METHOD_PATCH;

        // Whether basic authorisation is used depends on the authorisation checkbox. The
        // credentials come from the edit fields, and base64 is restored afterwards.
        if (authorisation.isChecked()) {
            HTTPS.setBasicAuthorisation(user, pass);
        } else {
            HTTPS.clearBasicAuthorisation();
        }
        HTTPS.contentType = ct;
        HTTPS.addTimeSpan = checkBoxAddTimeSpan.isChecked();
        // The response body is ignored here; success is judged afterwards from HTTPS.isRequestOK
        // and requestStatus.
        HTTPS.getWebPage(sURL, sDATA);

        if (HTTPS.isRequestOK()) {
            textViewStatus.setText(whatIs + "\r\nOK");
        } else {
            textViewStatus.setText(whatIs + "\r\nERR:" + HTTPS.requestStatus);
        }

        // The five saved values are restored in the same order they were saved; the restore only
        // runs when the request returns normally.
        HTTPS.contentType = oldContentType;
        HTTPS.requestMethod = oldRequestMethod;
        HTTPS.addTimeSpan = oldAddTimeSpan;
        HTTPS.basicAuthorisation = oldBasicAuthorisation;
        HTTPS.base64 = oldBase64;
    }


}
