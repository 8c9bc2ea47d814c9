/*
 * STAND-IN, not part of the app: a small HTTP content server for tests and local runs.
 *
 * It stands in for the magazine content server that ContentDownloadTask reads from. It serves one
 * folder (a sample issue such as stubs/content/issue1) at http://content.example/magazine/title/
 * on a free port of 127.0.0.1. The app's own URL stays as it is: start(...) points the JVM's
 * http.proxyHost/http.proxyPort at this server, so requests reach it in proxy form
 * ("GET http://content.example:80/magazine/title/issuelist").
 *
 * What it does, written from what ContentDownloadTask sends and reads: GET only; the file's bytes
 * as a plain body (or gzip with Content-Encoding: gzip when gzip is set); 404 for a missing file;
 * 403 for a path that leaves the served folder. Its threads are daemon threads, so it ends with
 * the run; stop() ends it earlier.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class ContentServer implements HttpHandler {

	/** The path the app's content URL (trigger/MainActivity) names. */
	public static final String BASE_PATH = "/magazine/title/";

	private final File root;
	private HttpServer server;

	/** When set, bodies are sent gzip-encoded (the client accepts that as well). */
	public volatile boolean gzip = false;

	/** Paths (relative to the served folder) of the files sent, in order. */
	public final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	public ContentServer(File root) {
		this.root = root;
	}

	/**
	 * Starts a server for this folder and points the JVM's HTTP proxy at it.
	 */
	public static ContentServer start(File folder) throws Exception {
		ContentServer contentServer = new ContentServer(folder);
		contentServer.startServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(contentServer.getPort()));
		return contentServer;
	}

	private void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "content-server");
			thread.setDaemon(true);
			return thread;
		}));
		// The server's dispatcher thread takes the daemon state of the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			// Only the path is checked, whatever host the proxied request names, so any host
			// reaching this proxy is served from the one folder.
			if (path == null || !path.startsWith(BASE_PATH)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			File base = root.getCanonicalFile();
			File file = new File(base, path.substring(BASE_PATH.length())).getCanonicalFile();
			if (!file.toPath().startsWith(base.toPath())) {
				exchange.sendResponseHeaders(403, -1);
				return;
			}
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			served.add(base.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
			if (gzip) {
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} finally {
			exchange.close();
		}
	}
}
