/*
 * Gives the Apache HTTP client TLS sockets in two steps. connectSocket opens and times a plain TCP
 * connection, and createSocket then layers TLS over it using the platform's default factory. The
 * server's host name is set for SNI only when the host is not a numeric address. The handshake is
 * run before the name is checked with HttpsURLConnection's default verifier. One stateless shared
 * instance serves every caller.
 */
package com.ixtazo.twpublishing.api.ssl;

import android.net.SSLCertificateSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the Apache HTTP client that name the server they connect to (SNI), so that
 * hosts sharing one address get their own certificate, and check the host name against it.
 */
@SuppressWarnings("deprecation")
public class TlsSniSocketFactory implements LayeredSocketFactory {

    /**
     * The factory keeps no per-connection state, so this single instance can back every scheme
     * that registers it.
     */
    private static final TlsSniSocketFactory INSTANCE = new TlsSniSocketFactory();

    public static TlsSniSocketFactory getSocketFactory() {
        return INSTANCE;
    }

    @Override
    public Socket createSocket() {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // Reuses the socket the client passes in and creates a new one only when none is given.
        Socket plain = sock != null ? sock : createSocket();
        // Binds only when a local address or port is requested; a negative port becomes 0 through
        // Math.max, which lets the system pick one.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // The connect timeout and the read timeout below both come from the client's HttpParams,
        // and in java.net a value of 0 means waiting without a limit.
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // autoClose true means that closing the returned TLS socket also closes the plain socket
        // underneath.
        return createSocket(plain, host, port, true);
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, autoClose);
        // SNI names a host, never an address
        if (!host.matches("[0-9.]+") && !host.contains(":")) {
            ((SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0)).setHostname(ssl, host);
        }
        // Forcing the handshake here makes TLS failures surface as an IOException from this call,
        // and it gives the verifier below a session that holds the peer certificate.
        ssl.startHandshake();
        // If the certificate does not match the requested host, the socket is closed before the
        // exception is thrown, so no open connection is left behind.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
            ssl.close();
            throw new SSLPeerUnverifiedException("certificate does not match " + host);
        }
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) {
        // A socket counts as secure exactly when it is TLS, so the plain sockets from
        // createSocket() do not count.
        return sock instanceof SSLSocket;
    }
}
