package eu.talririo.GeoFencing;

import java.io.FileInputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part. On Android, HttpURLConnection is the platform's OkHttp, which sends PATCH, and
 * checks host names with OkHostnameVerifier; the JVM's own does neither. This hands http and https
 * URLs to Android's handlers from android-all, and trusts the certificates in the trust store that
 * javax.net.ssl.trustStore names, as a phone trusts its gate controller's key.
 */
final class AndroidHttp {

    static void install() throws Exception {
        try {
            // The factory can be set only once per JVM, and a second call throws an Error.
            // Returning null leaves other protocols to the JVM's own handlers.
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler()
                    : "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        } catch (Error alreadyInstalled) {
            // set by an earlier test in this JVM
        }
        // Applies to every later HttpsURLConnection in this JVM.
        HttpsURLConnection.setDefaultHostnameVerifier(com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE);
        String store = System.getProperty("javax.net.ssl.trustStore");
        // The default password matches the one Host.gate passes to trust.
        if (store != null) trust(store, System.getProperty("javax.net.ssl.trustStorePassword", "gatestub"));
    }

    static void trust(String store, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password.toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is sent.
        context.init(null, factory.getTrustManagers(), null);
        // Replaces the default for all later connections. Only the store's certificates are
        // trusted from then on.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
