package eu.talririo.GeoFencing;

import java.net.URL;

/**
 * The host's part: on Android, HttpURLConnection is the platform's OkHttp, which sends PATCH; the
 * JVM's own does not. This hands http and https URLs to Android's handlers from android-all.
 */
final class AndroidHttp {

    static void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler()
                    : "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        } catch (Error alreadyInstalled) {
            // set by an earlier test in this JVM
        }
    }
}
