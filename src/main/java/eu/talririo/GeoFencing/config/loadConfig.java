/*
 * Fills the shared cfg fields from stored settings through readCfg, then copies the
 * request-related values into HTTPS. Unlike importConfig, several fields have fixed defaults, so
 * they are reset whenever their keys are missing: coordinates, radii, the auto-open, auto-close
 * and dialog flags, authorisation and the credentials. The remaining fields default to their
 * current cfg values. setHTTPSparams runs part-way through, once every field it reads has been
 * loaded.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;

import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.html.HTTPS;

class loadConfig {

    public void LOAD(Context context) {


        // readCfg serves the stored settings here. importConfig and exportConfig instead use
        // ConfigINI with a file path given by the caller.
        readCfg cfgREAD = new readCfg(context);
        // NULL_VALUE marks an unset point when no coordinates are stored.
        cfg.latitudePoint = cfgREAD.getDoubleValue("latitudePoint", cfg.NULL_VALUE);
        cfg.longtitudePoint = cfgREAD.getDoubleValue("longtitudePoint", cfg.NULL_VALUE);
        cfg.promienStrefyWe = cfgREAD.getIntValue("promienStrefyWe", 50);
        cfg.promienStrefyWy = cfgREAD.getIntValue("promienStrefyWy", 500);
        cfg.runWithWindows = cfgREAD.getBoolValue("runWithWindows", false);
        cfg.autoOpen = cfgREAD.getBoolValue("autoOpen", false);
        cfg.autoClose = cfgREAD.getBoolValue("autoClose", false);
        cfg.noShowOpenDialog = cfgREAD.getBoolValue("noShowOpenDialog", false);
        cfg.noShowCloseDialog = cfgREAD.getBoolValue("noShowCloseDialog", false);
        cfg.urlToOpen = cfgREAD.getStringValue("urlToOpen", cfg.urlToOpen);
        cfg.urlToClose = cfgREAD.getStringValue("urlToClose", cfg.urlToClose);
        cfg.authorisation = cfgREAD.getBoolValue("authorisation", false);
        // The default here is an empty string, not the null that cfg starts with.
        cfg.userName = cfgREAD.getStringValue("userName", "");
        cfg.pass = cfgREAD.getStringValue("pass", "");
        cfg.zoneName = cfgREAD.getStringValue("zoneName", cfg.zoneName);
        cfg.addTimeSpan = cfgREAD.getBoolValue("addTimeSpan", cfg.addTimeSpan);
        cfg.noVoice = cfgREAD.getBoolValue("noVoice", cfg.noVoice);
        cfg.preventJump = cfgREAD.getBoolValue("preventJump", cfg.preventJump);
        cfg.urlDataToClose = cfgREAD.getStringValue("urlDataToClose", cfg.urlDataToClose);
        cfg.urlDataToOpen = cfgREAD.getStringValue("urlDataToOpen", cfg.urlDataToOpen);
        cfg.urlContentType = cfgREAD.getStringValue("urlContentType", cfg.urlContentType);
        // With no stored method, the current HTTPS.requestMethod is kept, and setHTTPSparams then
        // writes it back unchanged.
        cfg.urlMethod = cfgREAD.getIntValue("urlMethod", HTTPS.requestMethod);
        // This call must stay after the reads of urlContentType, urlMethod, addTimeSpan,
        // authorisation, userName and pass above. Moving it earlier would push the previous values
        // into HTTPS.
        setHTTPSparams();

        cfg.autoHideIfGPS = cfgREAD.getBoolValue("autoHideIfGPS", cfg.autoHideIfGPS);
        cfg.noGPS = cfgREAD.getBoolValue("noGPS", cfg.noGPS);
        cfg.useTestOpen = cfgREAD.getBoolValue("useTestOpen", cfg.useTestOpen);
        cfg.useTestClose = cfgREAD.getBoolValue("useTestClose", cfg.useTestClose);
        cfg.urlTestOpen = cfgREAD.getStringValue("urlTestOpen", cfg.urlTestOpen);
        cfg.urlTestClose = cfgREAD.getStringValue("urlTestClose", cfg.urlTestClose);
        cfg.urlTestOpenData = cfgREAD.getStringValue("urlTestOpenData", cfg.urlTestOpenData);
        cfg.urlTestCloseData = cfgREAD.getStringValue("urlTestCloseData", cfg.urlTestCloseData);
        cfg.urlIsOpen1 = cfgREAD.getStringValue("urlIsOpen", cfg.urlIsOpen1);
        cfg.urlIsClose1 = cfgREAD.getStringValue("urlIsClose", cfg.urlIsClose1);
        cfg.urlIsOpen2 = cfgREAD.getStringValue("urlIsOpen2", cfg.urlIsOpen2);
        cfg.urlIsClose2 = cfgREAD.getStringValue("urlIsClose2", cfg.urlIsClose2);
        cfg.urlIsOpen3 = cfgREAD.getStringValue("urlIsOpen3", cfg.urlIsOpen3);
        cfg.urlIsClose3 = cfgREAD.getStringValue("urlIsClose3", cfg.urlIsClose3);
        cfg.oneButton = cfgREAD.getBoolValue("oneButton", cfg.oneButton);
        cfg.autoHideClickAlways = cfgREAD.getBoolValue("autoHideClickAlways", cfg.autoHideClickAlways);
        cfg.autoHideClickOnPopup = cfgREAD.getBoolValue("autoHideClickOnPopup", cfg.autoHideClickOnPopup);
        cfg.recordGPX = cfgREAD.getBoolValue("recordGPX", cfg.recordGPX);
        // The route value goes through removeBadChars and removeBeginAndEndSpaces, the same as in
        // importConfig.
        cfg.trasaGPX = PROCKI.removeBeginAndEndSpaces(PROCKI.removeBadChars(context, cfgREAD.getStringValue("trasaGPX", cfg.trasaGPX)));
        cfg.language = cfgREAD.getStringValue("language", cfg.language);
        cfg.metry = cfgREAD.getBoolValue("metry", cfg.metry);
    }

    private void setHTTPSparams() {
        HTTPS.contentType = cfg.urlContentType;
        HTTPS.requestMethod = cfg.urlMethod;
        HTTPS.addTimeSpan = cfg.addTimeSpan;
        // This either sets basic credentials from the loaded name and password or clears any set
        // before. Turning authorisation off therefore takes effect on the next load.
        if (cfg.authorisation) HTTPS.setBasicAuthorisation(cfg.userName, cfg.pass);
        else HTTPS.clearBasicAuthorisation();
    }
}
