/*
 * Writes every shared cfg setting to a chosen file through ConfigINI in write mode, one key=value
 * line each. The key names must stay identical to those read by importConfig and loadConfig.
 * urlIsOpen1 and urlIsClose1 are written as urlIsOpen and urlIsClose.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;

import eu.talririo.GeoFencing.UTIL.PROCKI;

public class exportConfig {


    @SuppressWarnings("WeakerAccess")
    public boolean EXPORT(Context context, String exportFileName) {
        try {
            ConfigINI cfgWRITE = new ConfigINI(context, exportFileName, true);

            // Doubles are written with Double.toString, so the sentinel for an unset point appears
            // as -99999.0 and parses back to the same value.
            cfgWRITE.setValue("latitudePoint", cfg.latitudePoint);
            cfgWRITE.setValue("longtitudePoint", cfg.longtitudePoint);
            cfgWRITE.setValue("promienStrefyWe", cfg.promienStrefyWe);
            cfgWRITE.setValue("promienStrefyWy", cfg.promienStrefyWy);
            cfgWRITE.setValue("runWithWindows", cfg.runWithWindows);
            cfgWRITE.setValue("autoOpen", cfg.autoOpen);
            cfgWRITE.setValue("autoClose", cfg.autoClose);
            cfgWRITE.setValue("noShowOpenDialog", cfg.noShowOpenDialog);
            cfgWRITE.setValue("noShowCloseDialog", cfg.noShowCloseDialog);
            cfgWRITE.setValue("urlToOpen", cfg.urlToOpen);
            cfgWRITE.setValue("urlToClose", cfg.urlToClose);
            cfgWRITE.setValue("authorisation", cfg.authorisation);
            // userName and pass start as null in cfg, and a null value makes setValue skip that
            // key. An export made while they are still null omits both.
            cfgWRITE.setValue("userName", cfg.userName);
            cfgWRITE.setValue("pass", cfg.pass);
            cfgWRITE.setValue("zoneName", cfg.zoneName);
            cfgWRITE.setValue("addTimeSpan", cfg.addTimeSpan);
            cfgWRITE.setValue("noVoice", cfg.noVoice);
            cfgWRITE.setValue("urlDataToClose", cfg.urlDataToClose);
            cfgWRITE.setValue("urlDataToOpen", cfg.urlDataToOpen);
            cfgWRITE.setValue("urlContentType", cfg.urlContentType);
            cfgWRITE.setValue("urlMethod", cfg.urlMethod);
            cfgWRITE.setValue("preventJump", cfg.preventJump);
            cfgWRITE.setValue("autoHideIfGPS", cfg.autoHideIfGPS);
            cfgWRITE.setValue("noGPS", cfg.noGPS);
            cfgWRITE.setValue("useTestOpen", cfg.useTestOpen);
            cfgWRITE.setValue("useTestClose", cfg.useTestClose);
            cfgWRITE.setValue("urlTestOpen", cfg.urlTestOpen);
            cfgWRITE.setValue("urlTestClose", cfg.urlTestClose);
            cfgWRITE.setValue("urlTestOpenData", cfg.urlTestOpenData);
            cfgWRITE.setValue("urlTestCloseData", cfg.urlTestCloseData);
            // This line is written before urlIsOpen2, so ConfigINI's first-match prefix lookup
            // finds this exact key before the longer one.
            cfgWRITE.setValue("urlIsOpen", cfg.urlIsOpen1);
            cfgWRITE.setValue("urlIsClose", cfg.urlIsClose1);
            cfgWRITE.setValue("urlIsOpen2", cfg.urlIsOpen2);
            cfgWRITE.setValue("urlIsClose2", cfg.urlIsClose2);
            cfgWRITE.setValue("urlIsOpen3", cfg.urlIsOpen3);
            cfgWRITE.setValue("urlIsClose3", cfg.urlIsClose3);
            cfgWRITE.setValue("oneButton", cfg.oneButton);
            cfgWRITE.setValue("autoHideClickAlways", cfg.autoHideClickAlways);
            cfgWRITE.setValue("autoHideClickOnPopup", cfg.autoHideClickOnPopup);
            cfgWRITE.setValue("recordGPX", cfg.recordGPX);
            cfgWRITE.setValue("trasaGPX", cfg.trasaGPX);
            cfgWRITE.setValue("language", cfg.language);
            cfgWRITE.setValue("metry", cfg.metry);

            // Closes the stream. Every value was already flushed as it was written.
            cfgWRITE.WriteEND();

            return true;
        } catch (Exception e) {
            PROCKI.LogException(e);
            return false;
        }
    }
}
