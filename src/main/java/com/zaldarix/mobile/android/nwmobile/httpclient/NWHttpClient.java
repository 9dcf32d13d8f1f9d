/*
 * Creates Apache HttpClient instances whose TLS connections are opened by a nested socket factory
 * instead of the library's own. The factory first connects a plain socket, binding it locally when
 * asked. It then wraps that socket in TLS using the platform default SSLSocketFactory and finishes
 * the handshake. Last, it checks the server certificate against the requested host name and
 * returns the socket only if the check passes.
 */
package com.zaldarix.mobile.android.nwmobile.httpclient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Builds a new HttpClient for each request. TLS sockets come from the platform's default factory,
 * because httpclient's own SSLConnectionSocketFactory cannot load next to the older
 * org.apache.http.conn.ssl classes that Android ships.
 */
public class NWHttpClient {

	/**
	 * Each call builds a separate client with its own connection pool, so callers that want reuse
	 * must keep the returned instance.
	 */
	public static HttpClient newInstance() {
		return HttpClientBuilder.create().setSSLSocketFactory(new TlsSocketFactory()).build();
	}

	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		/**
		 * Looked up once per factory, which is once per client built by newInstance.
		 */
		private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		private final HostnameVerifier verifier = new DefaultHostnameVerifier();

		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		/**
		 * Connects to remoteAddress, where a connectTimeout of 0 waits with no limit as
		 * java.net.Socket defines. It layers TLS using the HttpHost name rather than the resolved
		 * address, so the certificate is checked against the name the caller asked for.
		 */
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			sock.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose true makes closing the TLS socket also close the plain socket beneath it.
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, target, port, true);
			// The session holds no peer certificates until the handshake completes, so it must run
			// before the host name check.
			sslSocket.startHandshake();
			// On a mismatch the socket is closed before throwing, so the caller never receives an
			// unverified connection.
			if (!verifier.verify(target, sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLPeerUnverifiedException("Certificate does not match host " + target);
			}
			return sslSocket;
		}
	}
}
