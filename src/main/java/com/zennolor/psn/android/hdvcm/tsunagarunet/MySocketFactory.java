/*
 * Supplies TLS sockets for Apache HttpClient through LayeredSocketFactory. The layered
 * createSocket opens a fresh SSL connection to the host and tries to set the SNI hostname by
 * reflection. It then performs the handshake and checks the session with the default hostname
 * verifier, throwing if there is no session or the name does not match. The plain connectSocket
 * and createSocket() return null.
 */
package com.zennolor.psn.android.hdvcm.tsunagarunet;

import android.net.SSLCertificateSocketFactory;

import com.zennolor.psn.android.hdvcm.manager.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

class MySocketFactory implements LayeredSocketFactory {

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Returns true only for an SSLSocket that is connected.
		if (socket instanceof SSLSocket) {
			return ((SSLSocket) socket).isConnected();
		}
		return false;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return null;
	}

	@Override
	public Socket createSocket() throws IOException {
		return null;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {

		// When autoClose is set, the given socket is closed. The SSL socket below opens its own
		// connection instead of wrapping it.
		if (autoClose) {
			socket.close();
		}

		// getDefault(0) passes a handshake timeout of 0.
		SSLSocket sslSocket = (SSLSocket) SSLCertificateSocketFactory
				.getDefault(0).createSocket(InetAddress.getByName(host), port);

		try {
			// setHostname is looked up by reflection on the concrete socket class. Any failure is
			// logged, and the connection proceeds without SNI.
			Method method = sslSocket.getClass().getMethod("setHostname",
					String.class);
			method.invoke(sslSocket, host);
		} catch (Exception e) {
			Log.w("ConfigServer: SNI not useable", e);
		}

		sslSocket.startHandshake();

		final SSLSession session = sslSocket.getSession();
		if (session == null) {
			Log.e("ConfigServer: Cannot verify SSL socket without session");
			throw new SSLException(
					"Cannot verify SSL socket without session");
		}
		// The check happens after the handshake, so a certificate for another host throws here
		// before the socket is returned.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host,
				session)) {
			Log.e("ConfigServer: Cannnot verify hostname: " + host);
			throw new SSLPeerUnverifiedException(
					"Cannot verify hostname: " + host);
		}

		Log.i("ConfigServer: Established " + session.getProtocol()
				+ " connection with " + session.getPeerHost() + " using "
				+ session.getCipherSuite());

		return sslSocket;
	}
}
