/*
 * Wraps the default SSL socket factory for one HttpsURLConnection and changes only the layered
 * createSocket call, which puts TLS over an already open socket. That call takes the server name
 * from the connection's Host request property, falls back to the host it was given, and sets the
 * result as the only SNI name. The other overloads and both cipher-suite lists pass straight to
 * the default factory unchanged.
 */
package com.sf.sdk.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Uses the request's Host header as the TLS server name (SNI), so a connection made to an IP in
 * place of the domain still asks for the domain's certificate. Partner of SslHostnameVerifier.
 */
public class SslSocketFactoryImpl extends SSLSocketFactory {

    private final HttpsURLConnection connection;
    /**
     * Captured at construction, so a default factory changed later is not seen by this instance.
     */
    private final SSLSocketFactory delegate;

    public SslSocketFactoryImpl(HttpsURLConnection connection) {
        this.connection = connection;
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Read at handshake time, so the Host property must already be set on the connection
        // before it connects.
        String serverName = connection.getRequestProperty("Host");
        if (serverName == null) {
            serverName = host;
        }
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, serverName, port, autoClose);
        SSLParameters parameters = sslSocket.getSSLParameters();
        // Replaces any server names the delegate set, so exactly one name is sent in the
        // handshake.
        parameters.setServerNames(Collections.singletonList(new SNIHostName(serverName)));
        sslSocket.setSSLParameters(parameters);
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
