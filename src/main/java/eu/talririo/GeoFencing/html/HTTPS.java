/*
 * Sends HTTP or HTTPS requests and returns the response body as text. All settings live in static
 * fields shared by every call. A caller sets requestMethod, contentType, addTimeSpan and, if
 * needed, basic credentials, then calls getWebPage, which dispatches to GET, PUT, PATCH or POST;
 * these choose requestHTTPS or requestHTTP by whether the URL contains "https". Each request
 * stores its outcome in requestStatus, so isRequestOK must be read before the next request
 * overwrites it.
 */
package eu.talririo.GeoFencing.html;

import android.util.Base64;

import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class HTTPS {
    /**
     * The method codes are compared only in getWebPage; a requestMethod outside 0 to 3 makes it
     * return "" without sending anything.
     */
    public static final int REQUEST_METHOD_GET = 0;
    public static final int REQUEST_METHOD_PATCH = 2;
    public static final int REQUEST_METHOD_POST = 3;
    public static final int REQUEST_METHOD_PUT = 1;
    /**
     * When true, each request URL gets a TS parameter holding the current milliseconds, so
     * repeated requests to one address still differ.
     */
    public static boolean addTimeSpan = false;
    public static String base64;
    /**
     * Only requestHTTPS reads this flag; the plain HTTP path never sends an Authorization header.
     */
    public static boolean basicAuthorisation = false;
    /**
     * Empty or null means no extra header; see the "Name:Value" handling in the request methods.
     */
    public static String contentType = "";
    public static int requestMethod = REQUEST_METHOD_GET;
    /**
     * Stays 0 until a request completes or fails, and isRequestOK treats that 0 as success.
     */
    public static int requestStatus = 0;

    /**
     * NO_WRAP, because a line break inside the token would corrupt the Authorization header.
     */
    public static void setBasicAuthorisation(String user, String pass) {
        basicAuthorisation = true;
        base64 = Base64.encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void clearBasicAuthorisation() {
        // The old base64 token is kept but ignored until setBasicAuthorisation sets the flag
        // again.
        basicAuthorisation = false;
    }

    /**
     * Unlike requestHTTPS, this path installs no cookie manager or authenticator and adds no
     * Authorization header.
     */
    private static String requestHTTP(String type, String urlStr, String body) {
        BufferedReader reader = null;
        try {
            if (addTimeSpan) {
                if (urlStr.indexOf("?") > 0) {
                    urlStr = urlStr + "&TS=" + System.currentTimeMillis();
                } else {
                    urlStr = urlStr + "?TS=" + System.currentTimeMillis();
                }
            }
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(type);
            if (!PROCKI.stringIsNullOrEmpty(contentType)) {
                // "Name:Value" sets a custom header, otherwise the value is the content type
                if (contentType.contains(":")) {
                    // Example: "Accept:text/plain" sets header Accept to "text/plain". "A:b:c"
                    // uses only "b". "Name:" splits to one element, because trailing empty parts
                    // are dropped, so "Name:" itself is sent as the Content-Type.
                    String[] valueArray = contentType.split(":");
                    if (valueArray.length <= 1) {
                        connection.setRequestProperty("Content-Type", contentType);
                    } else {
                        connection.setRequestProperty(valueArray[0], valueArray[1]);
                    }
                } else {
                    connection.setRequestProperty("Content-Type", contentType);
                }
            }
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            // Output must be enabled before connect, and only non-GET methods write a body.
            connection.setDoOutput(!type.equalsIgnoreCase("GET"));
            connection.connect();
            if (!type.equalsIgnoreCase("GET")) {
                // No charset is given, so the body is encoded with the platform default. Closing
                // the writer finishes the body before the response code is requested.
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(body);
                writer.close();
            }
            StringBuilder output = new StringBuilder();
            // requestStatus is assigned once a response code arrives. A request that throws sets
            // it to -1, which isRequestOK refuses.
            requestStatus = connection.getResponseCode();
            InputStream inputStream;
            if (requestStatus >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream == null) {
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // readLine strips line terminators and each line gets "\n" back, so a non-empty result
            // always ends with "\n", while an empty body gives "".
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                output.append(line).append("\n");
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
            requestStatus = -1;
            return "";
        } finally {
            // The reader exists only once a stream was opened, so an early failure skips this
            // close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String requestHTTPS(String type, String urlStr, String body) {
        BufferedReader reader = null;
        try {
            if (addTimeSpan) {
                if (urlStr.indexOf("?") > 0) {
                    urlStr = urlStr + "&TS=" + System.currentTimeMillis();
                } else {
                    urlStr = urlStr + "?TS=" + System.currentTimeMillis();
                }
            }
            URL url = new URL(urlStr);
            // Both are process-wide defaults, replaced on every HTTPS call. The new authenticator
            // copies cfg credentials as they stand now.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            Authenticator.setDefault(new MyAuthenticator());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod(type);
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setDoOutput(!type.equalsIgnoreCase("GET"));
            if (!PROCKI.stringIsNullOrEmpty(contentType)) {
                // "Name:Value" sets a custom header, otherwise the value is the content type
                if (contentType.contains(":")) {
                    String[] valueArray = contentType.split(":");
                    if (valueArray.length <= 1) {
                        connection.setRequestProperty("Content-Type", contentType);
                    } else {
                        connection.setRequestProperty(valueArray[0], valueArray[1]);
                    }
                } else {
                    connection.setRequestProperty("Content-Type", contentType);
                }
            }
            // The header is sent up front, while the authenticator only answers a server
            // challenge.
            if (basicAuthorisation) {
                connection.setRequestProperty("Authorization", "Basic " + base64);
            }
            connection.connect();
            if (!type.equalsIgnoreCase("GET")) {
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(body);
                writer.close();
            }
            StringBuilder stringBuilder = new StringBuilder();
            requestStatus = connection.getResponseCode();
            // An error status (400 and up) is read from the error stream. That stream can be null
            // when the server sends no body, and the caller then gets "".
            InputStream inputStream = requestStatus >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            if (inputStream == null) {
                return "";
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            requestStatus = -1;
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getWebPage(String link, String data) {
        try {
            // requestMethod is read at call time, so a change by another caller affects the next
            // request.
            if (requestMethod == REQUEST_METHOD_GET) {
                return GET(link);
            }
            if (requestMethod == REQUEST_METHOD_PUT) {
                return PUT(link, data);
            }
            if (requestMethod == REQUEST_METHOD_PATCH) {
                return PATCH(link, data);
            }
            if (requestMethod == REQUEST_METHOD_POST) {
                return POST(link, data);
            }
        } catch (Exception e) {
            // any failure yields an empty page
        }
        return "";
    }

    /**
     * Supplies the cfg user name and password when a connection is challenged; the values are
     * copied once, at construction.
     */
    static class MyAuthenticator extends Authenticator {
        private final String httpPassword;
        private final String httpUsername;

        MyAuthenticator() {
            this.httpUsername = cfg.userName;
            this.httpPassword = cfg.pass;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Writes the challenge scheme, such as "Basic", to standard output before answering.
            System.out.println("Scheme:" + getRequestingScheme());
            return new PasswordAuthentication(this.httpUsername, this.httpPassword.toCharArray());
        }
    }

    private static String POST(String url, String content) {
        String data;
        // The test looks for "https" anywhere in the URL text, not only in its scheme.
        if (url.contains("https")) {
            data = requestHTTPS("POST", url, content);
        } else {
            data = requestHTTP("POST", url, content);
        }
        return data;
    }

    private static String PATCH(String url, String content) {
        String data;
        if (url.contains("https")) {
            data = requestHTTPS("PATCH", url, content);
        } else {
            data = requestHTTP("PATCH", url, content);
        }
        return data;
    }

    private static String PUT(String url, String content) {
        String data;
        if (url.contains("https")) {
            data = requestHTTPS("PUT", url, content);
        } else {
            data = requestHTTP("PUT", url, content);
        }
        return data;
    }

    private static String GET(String url) {
        String data;
        if (url.contains("https")) {
            // GET passes an empty body, which the request methods never write because the type is
            // GET.
            data = requestHTTPS("GET", url, "");
        } else {
            data = requestHTTP("GET", url, "");
        }
        return data;
    }

    public static boolean isRequestOK() {
        // Only 200, 202 and the initial 0 count as success; 201, 204 and -1 do not.
        return requestStatus == HttpURLConnection.HTTP_OK || requestStatus == HttpURLConnection.HTTP_ACCEPTED
                || requestStatus == 0;
    }
}
