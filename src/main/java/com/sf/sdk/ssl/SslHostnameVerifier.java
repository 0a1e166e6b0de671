/*
 * Checks a TLS session's certificate with the platform default HostnameVerifier. The name checked
 * is the connection's Host request header, or the URL's host when that header is unset, and the
 * hostname argument takes no part.
 */
package com.sf.sdk.ssl;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SslHostnameVerifier implements HostnameVerifier {

    /**
     * Supplies the header and URL that give the host name, so each verifier serves one connection.
     */
    private final HttpURLConnection connection;

    public SslHostnameVerifier(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Prefer an explicit Host header so the certificate is checked against the real domain
        String host = connection.getRequestProperty("Host");
        if (host == null) {
            host = connection.getURL().getHost();
        }
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return hostnameVerifier.verify(host, session);
    }
}
