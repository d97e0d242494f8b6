/*
 * An Apache SSLSocketFactory whose two createSocket overrides build sockets from the SSLContext
 * passed to the constructor. HttpsClient uses it to register its own TLS context for https.
 */
package com.zenlator.easypayas;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ExSSLSocketFactory extends SSLSocketFactory {
    /**
     * The constructor replaces this TLS context with its argument, so only the passed context
     * creates sockets.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
 
    public ExSSLSocketFactory(SSLContext context) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super((KeyStore) null);
        sslContext = context;
    }
 
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
 
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
