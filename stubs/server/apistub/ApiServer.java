/*
 * Stand-in for the tournament organiser's web API (the real one can't be had here): an HTTPS server on
 * https://localhost:8443/ serving the app's endpoints from its data file, stubs/server/api-data.json.
 */
package apistub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in server once per JVM and gives tests and the launcher access to its data and to
 * what it recorded (push registrations and subscriptions).
 */
public final class ApiServer {
	private static final String TAG = ApiServer.class.getSimpleName();

	public static final int PORT = 8443;
	public static final String HOST = "localhost";
	/** The base every URL in the data file and every media link starts with (the app's API_BASE_URL). */
	public static final String BASE_URL = "https://" + HOST + ":" + PORT + "/";

	/**
	 * Key under which the running server is kept in the system properties. Robolectric loads this class
	 * once per sandbox class loader; a later loader stops the earlier loader's server and binds anew.
	 */
	private static final String RUNNING_KEY = "apistub.running";

	private static HttpsServer sServer;
	private static ApiData sData;

	private ApiServer() {
	}

	/**
	 * Starts the server on port 8443 with the keystore tls.dir/server.p12 (password tls.password); a
	 * second call does nothing while this class loader's server is the one running.
	 */
	private static synchronized void start() {
		if (sServer != null && System.getProperties().get(RUNNING_KEY) == sServer) {
			return;
		}
		try {
			sData = ApiData.load();
			Object earlier = System.getProperties().get(RUNNING_KEY);
			if (earlier instanceof HttpServer) {
				((HttpServer) earlier).stop(0);
			}
			HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server.createContext("/", new Endpoints(sData));
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			startAsDaemon(server);
			System.getProperties().put(RUNNING_KEY, server);
			sServer = server;
			System.out.println(TAG + ": serving " + BASE_URL);
		} catch (Exception e) {
			throw new IllegalStateException("Stand-in API server could not start", e);
		}
	}

	/**
	 * Reloads the data file, forgets everything recorded since (posts, uploads, push state) and answers
	 * with the stand-in's endpoints again.
	 */
	public static synchronized void reset() {
		start();
		sData.reload();
		answerWith(path -> false, null);
	}

	/**
	 * Until the next reset, answers the calls whose path matches with this handler (e.g. a server that
	 * fails a call), and the others with the stand-in's endpoints.
	 */
	public static synchronized void answerWith(Predicate<String> path, HttpHandler handler) {
		start();
		HttpHandler endpoints = new Endpoints(sData);
		sServer.removeContext("/");
		sServer.createContext("/", exchange ->
				(path.test(exchange.getRequestURI().getPath()) ? handler : endpoints).handle(exchange));
	}

	/** The live, mutable data the server answers from (e.g. to empty an organisation's tournaments). */
	public static synchronized ApiData data() {
		start();
		return sData;
	}

	/** Push registrations recorded so far, one per device token, in the order they were last made. */
	public static List<ApiData.PushRegistration> registrations() {
		return data().getRegistrations();
	}

	/** Subscriptions recorded for a push token: tournament id to on/off. */
	public static Map<String, Boolean> subscriptions(String token) {
		return data().getSubscriptions(token);
	}

	/**
	 * Starts the server from a daemon thread: its dispatcher thread inherits that, so the server does
	 * not keep the JVM alive once the tests or the launcher are done.
	 */
	private static void startAsDaemon(final HttpsServer server) throws InterruptedException {
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		}, TAG + "-start");
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	private static SSLContext sslContext() throws Exception {
		String dir = System.getProperty("tls.dir");
		char[] password = System.getProperty("tls.password", "").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(dir, "server.p12"));
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
