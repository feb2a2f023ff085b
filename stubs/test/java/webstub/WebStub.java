// Test class path only: stand-in for the web servers the code names (Facebook's Graph API, the promo
// page, the stats address, icon hosts). It listens on 127.0.0.1 and becomes the JVM's http and https
// proxy: it answers CONNECT with TLS under a throw-away certificate (stub.jks, made by keytool at
// build time) that the run trusts, serves what the test gives it for each address, and keeps the
// requests it got.
package webstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class WebStub implements Runnable {
	private static WebStub instance;
	// "METHOD url", a new line, then the body, for each request in the order they came.
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	// Address prefix -> { status, body }; the first prefix that the requested address starts with wins.
	private final Map<String, Object[]> pages = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
	// How long each answer waits, as on a slow network.
	public volatile long delayMillis;
	private final ServerSocket server;
	private final SSLContext tls;

	public static synchronized WebStub start() throws Exception {
		if (instance == null) {
			instance = new WebStub();
		}
		instance.requests.clear();
		instance.pages.clear();
		instance.delayMillis = 0;
		return instance;
	}

	private WebStub() throws Exception {
		char[] password = "stubpass".toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(WebStub.class.getResourceAsStream("/stub.jks"), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", "" + server.getLocalPort());
		System.setProperty("https.proxyPort", "" + server.getLocalPort());
		Thread thread = new Thread(this, "WebStub");
		thread.setDaemon(true);
		thread.start();
	}

	public void serve(String urlPrefix, int status, byte[] body) {
		pages.put(urlPrefix, new Object[] { status, body });
	}

	// Waits up to ten seconds for a request to an address that starts with the prefix.
	public String await(String urlPrefix) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			synchronized (requests) {
				for (String request : requests) {
					if (request.substring(request.indexOf(' ') + 1).startsWith(urlPrefix)) {
						return request;
					}
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					public void run() {
						try {
							handle(socket, "");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void handle(Socket socket, String origin) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		String[] request = readLine(in).split(" ");
		int length = 0;
		for (String header; !(header = readLine(in)).isEmpty();) {
			if (header.toLowerCase().startsWith("content-length:")) {
				// Bodies are read by Content-Length only; a chunked body, which real servers
				// accept, is not decoded.
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		if (request[0].equals("CONNECT")) {
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
			out.flush();
			String host = request[1].substring(0, request[1].indexOf(':'));
			// One certificate from stub.jks serves every host, so it verifies only because the
			// default socket factory trusts that store.
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
			secure.setUseClientMode(false);
			handle(secure, "https://" + host);
			return;
		}
		byte[] body = new byte[length];
		for (int n = 0; n < length;) {
			n += in.read(body, n, length - n);
		}
		String url = origin + request[1];
		requests.add(request[0] + " " + url + "\n" + new String(body, "UTF-8"));
		// An address with no served prefix gets an empty 404, whatever the real server would
		// answer.
		Object[] page = { 404, new byte[0] };
		synchronized (pages) {
			for (Map.Entry<String, Object[]> entry : pages.entrySet()) {
				if (url.startsWith(entry.getKey())) {
					page = entry.getValue();
					break;
				}
			}
		}
		byte[] content = (byte[]) page[1];
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			return;
		}
		// Each connection carries one request and is closed after it, while real servers can keep
		// connections open.
		out.write(("HTTP/1.1 " + page[0] + " Stub\r\nContent-Length: " + content.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(content);
		out.flush();
		socket.close();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n' && c != -1;) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}
}
