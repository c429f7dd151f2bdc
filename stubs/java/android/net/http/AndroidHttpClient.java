// Small working replacement for android.net.http.AndroidHttpClient (gone from the platform): an httpclient 4.5 client.
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public class AndroidHttpClient {
	public static HttpClient newInstance(String userAgent) {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new ConnectionSocketFactory() {
					@Override
					public Socket createSocket(HttpContext context) {
						return new Socket();
					}

					@Override
					public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
							InetSocketAddress localAddress, HttpContext context) throws IOException {
						if (localAddress != null) {
							socket.bind(localAddress);
						}
						socket.connect(remoteAddress, connectTimeout);
						SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host.getHostName(), remoteAddress.getPort(), true);
						SSLParameters params = sslSocket.getSSLParameters();
						params.setEndpointIdentificationAlgorithm("HTTPS");
						sslSocket.setSSLParameters(params);
						sslSocket.startHandshake();
						return sslSocket;
					}
				})
				.build();
		return HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(registry)).setUserAgent(userAgent).build();
	}
}
