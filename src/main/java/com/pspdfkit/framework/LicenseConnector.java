/*
 * Opens HTTPS connections to a license service and reads their responses as text.
 * openLicenseConnection picks one of four numbered hosts at random and appends the path, and
 * readResponse reads the reply.
 */
package com.pspdfkit.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class LicenseConnector {
    private static final Random random = new Random();
    static UrlConnectionFactory connectionFactory = new UrlConnectionFactory();

    public static class UrlConnectionFactory {
        public URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }

    public static synchronized HttpURLConnection openLicenseConnection(String path) throws IOException {
        HttpURLConnection connection;
        // The host number is 1 plus nextInt(4), so it ranges from 1 to 4; a connection that is not
        // HTTPS fails the cast with ClassCastException.
        connection = (HttpsURLConnection) connectionFactory.openConnection(new URL(String.format(Locale.US, "https://license-service-%d.example%s", new Object[]{Integer.valueOf(1 + random.nextInt(4)), path})));
        return connection;
    }

    public static String readResponse(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        if (responseCode == 204) {
            return null;
        }
        // Codes above 299 read the error stream, so error bodies are returned as text too. Every
        // line, the last one included, gets a trailing newline.
        BufferedReader in = new BufferedReader(new InputStreamReader(responseCode > 299 ? connection.getErrorStream() : connection.getInputStream(), "UTF-8"));
        StringBuilder response = new StringBuilder();
        while (true) {
            String currentLine = in.readLine();
            if (currentLine == null) {
                in.close();
                return response.toString();
            }
            response.append(currentLine).append("\n");
        }
    }
}
