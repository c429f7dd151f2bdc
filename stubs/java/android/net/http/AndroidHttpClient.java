// Small working replacement for android.net.http.AndroidHttpClient (gone from the platform): an httpclient 4.5 client.
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public class AndroidHttpClient extends CloseableHttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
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
		return new AndroidHttpClient(HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(registry)).setUserAgent(userAgent).build());
	}

	@Override
	protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		return client.execute(target, request, context);
	}

	/** Shuts down the connection manager, as Android's close does. */
	@Override
	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	@Deprecated
	public org.apache.http.params.HttpParams getParams() {
		return client.getParams();
	}

	@Override
	@Deprecated
	public org.apache.http.conn.ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}
}
