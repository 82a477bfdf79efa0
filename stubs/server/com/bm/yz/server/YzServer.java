// Replacement of the app's HTTP server, written for the tests and the local run.
package com.bm.yz.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's server on 127.0.0.1: POST /yuanzhu/<module>/<action> answered by the handler
 * registered under "<module>/<action>", stored files by GET /yuanzhu/files/<name>.
 */
public class YzServer {

	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String ROOT = "/yuanzhu/";

	public final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;
	private ExecutorService executor;
	private int uploads;

	public YzServer() {
		AccountModule.install(this);
		FeedbackModule.install(this);
		FiltrationModule.install(this);
		PlacardModule.install(this);
		FriendModule.install(this);
		QrCodes.install(this);
		WalletModule.install(this);
		GiftModule.install(this);
		TaskModule.install(this);
		ShowBarModule.install(this);
		CampaignModule.install(this);
		PersonModule.install(this);
		ChoiceModule.install(this);
		GroupModule.install(this);
		PeopleModule.install(this);
		RankModule.install(this);
		CenterModule.install(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final YzServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println(server.baseUrl());
	}

	/** A running server on the port (0: any free port). */
	public static YzServer start(int port) throws IOException {
		YzServer server = new YzServer();
		server.listen(port);
		return server;
	}

	public void handle(String moduleAction, Handler handler) {
		handlers.put(moduleAction, handler);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
	}

	public String fileUrl(String name) {
		return baseUrl() + "files/" + name;
	}

	/** Stores the file uploaded in a field of the request; its URL, or null when none was sent. */
	public String keepUpload(Request request, String field) {
		Request.Upload upload = request.uploads.get(field);
		if (upload == null) {
			return null;
		}
		String name = "up" + (++uploads) + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "");
		String type = upload.contentType;
		if (type == null || type.equals("application/octet-stream")) {
			type = URLConnection.guessContentTypeFromName(name);
		}
		store.putFile(name, type == null ? "application/octet-stream" : type, upload.bytes);
		return fileUrl(name);
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last SMS code kept for a phone, or null. */
	public String codeFor(String mobile) {
		synchronized (store) {
			return store.codes.get(mobile);
		}
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "yz-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		http.setExecutor(executor);
		http.createContext(ROOT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					exchange(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "application/json; charset=UTF-8",
							new Reply("500", "服务器错误", null).toJson().getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	private void exchange(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		byte[] body = Request.readAll(exchange.getRequestBody());
		if (path.startsWith("files/")) {
			Store.StoredFile file;
			synchronized (store) {
				file = store.files.get(path.substring("files/".length()));
			}
			if (file == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, file.contentType, file.bytes);
			}
			return;
		}
		Request request = new Request(exchange.getRequestURI().getRawQuery(),
				exchange.getRequestHeaders().getFirst("Content-Type"), body);
		Handler handler = handlers.get(path);
		Reply reply;
		int code = 200;
		synchronized (store) {
			if (handler == null) {
				code = 404;
				reply = new Reply("404", "接口不存在", null);
			} else {
				reply = handler.handle(request);
			}
		}
		System.out.println("[yz-server] " + path + " " + request.params.keySet() + " -> " + reply.status + " " + reply.msg);
		send(exchange, code, "application/json; charset=UTF-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
