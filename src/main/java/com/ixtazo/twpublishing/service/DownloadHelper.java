/*
 * Creates a new Apache HttpClient on each call, with five-second timeouts, a thread-safe
 * connection manager allowing 25 connections per route, plain http on port 80 and https on port
 * 443 through TlsSniSocketFactory.
 */
package com.ixtazo.twpublishing.service;

import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.ssl.TlsSniSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Contains helper functionality to be used by more than one class.
 *
 */
public class DownloadHelper {

    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT_INTERVAL = 5000;

    public static HttpClient createHttpClient() throws TWApiException {

        try {

            HttpParams params = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_INTERVAL);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_INTERVAL);

            // The second set, parms, configures the connection manager and builds the client; the
            // timeout set is applied to the client afterwards through setParams.
            HttpParams parms = new BasicHttpParams();
            ConnManagerParams.setMaxConnectionsPerRoute(parms, new ConnPerRouteBean(25));
            HttpConnectionParams.setSocketBufferSize(parms, 8192);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", TlsSniSocketFactory.getSocketFactory(), 443));
            // One client can serve requests from several threads at once, up to 25 per route.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(parms, schemeRegistry);
            DefaultHttpClient client = new DefaultHttpClient(cm, parms);
            client.setParams(params);

            return client;

        } catch ( Exception e ) {
            e.printStackTrace();

            // Any setup failure is printed and reported as a TWApiException that does not carry
            // the cause.
            throw new TWApiException( "failed to create httpclient." );
        }

    }

}
