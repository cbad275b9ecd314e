/*
 * Merges settings from a chosen file into the shared cfg fields through ConfigINI in read mode.
 * Each getter receives the field's current value as its default. Keys that are missing, empty or
 * unparsable leave their field as it was, and only keys present in the file change anything.
 * Unlike loadConfig, nothing here pushes the new content type, method or authorisation into HTTPS.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;

import eu.talririo.GeoFencing.UTIL.PROCKI;

public class importConfig {

    /**
     * A missing file does not give false; it leaves cfg unchanged and returns true.
     */
    public boolean IMPORT(Context context, String importFile) {
        try {
            // The whole file is read at this point, and every call below only searches the lines
            // held in memory.
            ConfigINI cfgREAD = new ConfigINI(context, importFile, false);
            cfg.latitudePoint = cfgREAD.getDoubleValue("latitudePoint", cfg.latitudePoint);
            cfg.longtitudePoint = cfgREAD.getDoubleValue("longtitudePoint", cfg.longtitudePoint);
            cfg.promienStrefyWe = cfgREAD.getIntValue("promienStrefyWe", cfg.promienStrefyWe);
            cfg.promienStrefyWy = cfgREAD.getIntValue("promienStrefyWy", cfg.promienStrefyWy);
            cfg.runWithWindows = cfgREAD.getBoolValue("runWithWindows", cfg.runWithWindows);
            cfg.autoOpen = cfgREAD.getBoolValue("autoOpen", cfg.autoOpen);
            cfg.autoClose = cfgREAD.getBoolValue("autoClose", cfg.autoClose);
            cfg.noShowOpenDialog = cfgREAD.getBoolValue("noShowOpenDialog", cfg.noShowOpenDialog);
            cfg.noShowCloseDialog = cfgREAD.getBoolValue("noShowCloseDialog", cfg.noShowCloseDialog);
            cfg.urlToOpen = cfgREAD.getStringValue("urlToOpen", cfg.urlToOpen);
            cfg.urlToClose = cfgREAD.getStringValue("urlToClose", cfg.urlToClose);
            cfg.authorisation = cfgREAD.getBoolValue("authorisation", cfg.authorisation);
            cfg.userName = cfgREAD.getStringValue("userName", cfg.userName);
            // A line reading pass= with nothing after it keeps the current password, because an
            // empty value falls back to the default.
            cfg.pass = cfgREAD.getStringValue("pass", cfg.pass);
            cfg.zoneName = cfgREAD.getStringValue("zoneName", cfg.zoneName);
            cfg.addTimeSpan = cfgREAD.getBoolValue("addTimeSpan", cfg.addTimeSpan);
            cfg.noVoice = cfgREAD.getBoolValue("noVoice", cfg.noVoice);
            cfg.preventJump = cfgREAD.getBoolValue("preventJump", cfg.preventJump);
            cfg.urlDataToClose = cfgREAD.getStringValue("urlDataToClose", cfg.urlDataToClose);
            cfg.urlDataToOpen = cfgREAD.getStringValue("urlDataToOpen", cfg.urlDataToOpen);
            cfg.urlContentType = cfgREAD.getStringValue("urlContentType", cfg.urlContentType);
            // A non-numeric method keeps the current one; for example, urlMethod=post leaves
            // cfg.urlMethod untouched.
            cfg.urlMethod = cfgREAD.getIntValue("urlMethod", cfg.urlMethod);

            cfg.autoHideIfGPS = cfgREAD.getBoolValue("autoHideIfGPS", cfg.autoHideIfGPS);
            cfg.noGPS = cfgREAD.getBoolValue("noGPS", cfg.noGPS);
            cfg.useTestOpen = cfgREAD.getBoolValue("useTestOpen", cfg.useTestOpen);
            cfg.useTestClose = cfgREAD.getBoolValue("useTestClose", cfg.useTestClose);
            cfg.urlTestOpen = cfgREAD.getStringValue("urlTestOpen", cfg.urlTestOpen);
            cfg.urlTestClose = cfgREAD.getStringValue("urlTestClose", cfg.urlTestClose);
            cfg.urlTestOpenData = cfgREAD.getStringValue("urlTestOpenData", cfg.urlTestOpenData);
            cfg.urlTestCloseData = cfgREAD.getStringValue("urlTestCloseData", cfg.urlTestCloseData);
            // The file key has no 1 suffix, which matches what exportConfig writes.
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
            // The route value goes through removeBadChars and then removeBeginAndEndSpaces before
            // it is stored. The current value is the default, so it passes through the same
            // helpers when the key is absent.
            cfg.trasaGPX = PROCKI.removeBeginAndEndSpaces(PROCKI.removeBadChars(context, cfgREAD.getStringValue("trasaGPX", cfg.trasaGPX)));
            cfg.language = cfgREAD.getStringValue("language", cfg.language);
            cfg.metry = cfgREAD.getBoolValue("metry", cfg.metry);
            return true;
        } catch (Exception e) {
            PROCKI.LogException(e);
            // false comes only from exceptions that escape the calls above, because the ConfigINI
            // constructor and getters catch their own.
            return false;
        }
    }

}
