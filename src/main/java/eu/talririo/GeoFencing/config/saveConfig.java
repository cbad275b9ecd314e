/*
 * Persists each field of the static cfg holder to preferences through writeCfg, then copies the
 * request-related fields into the static HTTPS settings so they take effect without rereading
 * preferences. Every key is written by its own writeCfg call, which opens the file and applies the
 * change asynchronously. An exception on one key is swallowed and does not stop the remaining
 * writes.
 */
package eu.talririo.GeoFencing.config;

import android.content.Context;

import eu.talririo.GeoFencing.html.HTTPS;

class saveConfig {
    /**
     * The setValue overload is picked by each cfg field's Java type, and loading must use the
     * matching typed getter. A double field, for instance, is stored as long bits and has to be
     * read with getDoubleValue.
     */
    public void SAVE(Context context) {
        //1. Zapisz w preferencjach SharedPrefernces i 2. ustaw parametry HTTPS
        writeCfg writer = new writeCfg(context);
        writer.setValue("latitudePoint", cfg.latitudePoint);
        writer.setValue("longtitudePoint", cfg.longtitudePoint);

        writer.setValue("promienStrefyWe", cfg.promienStrefyWe);
        writer.setValue("promienStrefyWy", cfg.promienStrefyWy);
        writer.setValue("runWithWindows", cfg.runWithWindows);
        writer.setValue("autoOpen", cfg.autoOpen);
        writer.setValue("autoClose", cfg.autoClose);
        writer.setValue("noShowOpenDialog", cfg.noShowOpenDialog);
        writer.setValue("noShowCloseDialog", cfg.noShowCloseDialog);

        writer.setValue("urlToOpen", cfg.urlToOpen);
        writer.setValue("urlToClose", cfg.urlToClose);
        writer.setValue("authorisation", cfg.authorisation);
        writer.setValue("userName", cfg.userName);
        writer.setValue("pass", cfg.pass);
        writer.setValue("zoneName", cfg.zoneName);
        writer.setValue("addTimeSpan", cfg.addTimeSpan);
        writer.setValue("noVoice", cfg.noVoice);

        writer.setValue("urlDataToClose", cfg.urlDataToClose);
        writer.setValue("urlDataToOpen", cfg.urlDataToOpen);
        writer.setValue("urlContentType", cfg.urlContentType);
        writer.setValue("urlMethod", cfg.urlMethod);

        writer.setValue("preventJump", cfg.preventJump);
        writer.setValue("autoHideIfGPS", cfg.autoHideIfGPS);
        writer.setValue("noGPS", cfg.noGPS);

        writer.setValue("useTestOpen", cfg.useTestOpen);
        writer.setValue("useTestClose", cfg.useTestClose);
        writer.setValue("urlTestOpen", cfg.urlTestOpen);
        writer.setValue("urlTestClose", cfg.urlTestClose);
        writer.setValue("urlTestOpenData", cfg.urlTestOpenData);
        writer.setValue("urlTestCloseData", cfg.urlTestCloseData);

        // The keys "urlIsOpen" and "urlIsClose" have no suffix even though the fields are
        // urlIsOpen1 and urlIsClose1, so any loader must use these exact key names.
        writer.setValue("urlIsOpen", cfg.urlIsOpen1);
        writer.setValue("urlIsClose", cfg.urlIsClose1);

        writer.setValue("urlIsOpen2", cfg.urlIsOpen2);
        writer.setValue("urlIsClose2", cfg.urlIsClose2);
        writer.setValue("urlIsOpen3", cfg.urlIsOpen3);
        writer.setValue("urlIsClose3", cfg.urlIsClose3);

        writer.setValue("oneButton", cfg.oneButton);
        writer.setValue("autoHideClickAlways", cfg.autoHideClickAlways);
        writer.setValue("autoHideClickOnPopup", cfg.autoHideClickOnPopup);
        writer.setValue("recordGPX", cfg.recordGPX);
        writer.setValue("trasaGPX", cfg.trasaGPX);
        writer.setValue("language", cfg.language);
        writer.setValue("metry", cfg.metry);

        // Runs once all writes are queued. Because apply is asynchronous, the HTTPS values can be
        // in use before the file reaches disk.
        setHTTPSparams();
    } //SAVE

    private void setHTTPSparams() {
        HTTPS.contentType = cfg.urlContentType;
        HTTPS.requestMethod = cfg.urlMethod;
        HTTPS.addTimeSpan = cfg.addTimeSpan;
        // Turning authorisation off clears the credentials in HTTPS, but userName and pass remain
        // written in preferences.
        if (cfg.authorisation) HTTPS.setBasicAuthorisation(cfg.userName, cfg.pass);
        else HTTPS.clearBasicAuthorisation();
    } //setHTTPSparams

} //class
