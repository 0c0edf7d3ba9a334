package lantenor.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the company's pay server (what com.lantenor.pay.PayForm asks: gs/og.do and the
 * operator variants, gs/upld/upandinfo.do) and its log server (gamelog/usecdkey.do that
 * LantenorConnectManager.GetCode asks, gamelog/gamelog.do that LoginSdk.upLoadPackageData sends
 * to). It listens on loopback only and keeps what it was asked (orders, uploads).
 *
 * - The pay server answers in PayForm.getInfo's layout (i32 code, then UTF key and UTF value pairs,
 *   ended by an empty UTF key). An order of the UC channel (t= 1, 2 or 3 with gid=) is sent to
 *   that channel's controller: code 23 with its order id (payid), and the UC SDK (its stand-in)
 *   answers it unpaid. Every other order is answered "not paid": code -1 with errorMsg. Only a
 *   test's own call of setPayAnswer makes it answer otherwise.
 * - The CD-key server refuses every key: "-1,cdkey refused" (LantenorConnectManager.CheckStr).
 * - The uploads (the app list of PayForm.upAppList, the log lines) are kept by path and answered
 *   with the UTF text "0" (LKUtils.net_senddata).
 *
 * The client finds it through system properties (the code's own addresses are never asked):
 * lantenor.pay.url = baseUrl() + "gs/", lantenor.cdkey.url = baseUrl() + "gamelog/usecdkey.do",
 * lantenor.log.url = baseUrl() + "gamelog/gamelog.do"; PayForm.setUser(key, proxy, url) also
 * takes the pay url.
 *
 * Run on its own: java lantenor.services.ServicesStandIn [port] (0 or none: a free port); it
 * prints its base url.
 */
public class ServicesStandIn {
	/** The answer of the pay server to an order when no test has set another. */
	public static final int NOT_PAID = -1;
	/** PayForm.jumpPage's code of the UC channel's controller (UCPay). */
	public static final int UC_CHANNEL = 23;

	private final HttpServer server;
	private int payCode = NOT_PAID;
	private Map<String, String> payInfo = notPaidInfo();
	private boolean answerSet;
	/** The query of each order asked for, oldest first. */
	public final List<String> orders = new CopyOnWriteArrayList<String>();
	/** The body of each upload, by path, oldest first. */
	public final Map<String, List<String>> uploads = new ConcurrentHashMap<String, List<String>>();

	public ServicesStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HttpHandler payInfoHandler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answerPayInfo(exchange);
			}
		};
		server.createContext("/gs/og.do", payInfoHandler);
		server.createContext("/gs/spdltcharge.do", payInfoHandler);
		server.createContext("/gs/spddxcharge.do", payInfoHandler);
		HttpHandler uploadHandler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String body = new String(read(exchange.getRequestBody()), "UTF-8");
				uploads.computeIfAbsent(path, p -> new CopyOnWriteArrayList<String>()).add(body);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				new DataOutputStream(out).writeUTF("0");
				answer(exchange, out.toByteArray());
			}
		};
		server.createContext("/gs/upld/upandinfo.do", uploadHandler);
		server.createContext("/gamelog/gamelog.do", uploadHandler);
		server.createContext("/gamelog/usecdkey.do", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, "-1,cdkey refused".getBytes("UTF-8"));
			}
		});
		server.start();
	}

	/** @return "http://127.0.0.1:port/" */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** For a test: the code and pay info the pay server answers from now on. */
	public synchronized void setPayAnswer(int code, Map<String, String> info) {
		payCode = code;
		payInfo = new LinkedHashMap<String, String>(info);
		answerSet = true;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> notPaidInfo() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("errorMsg", "not paid");
		return info;
	}

	private void answerPayInfo(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		orders.add(query == null ? "" : query);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		synchronized (this) {
			int code = payCode;
			Map<String, String> info = payInfo;
			if (!answerSet && query != null && query.matches(".*(^|&)t=[123](&.*|$)") && query.contains("gid=")) {
				code = UC_CHANNEL;
				info = new LinkedHashMap<String, String>();
				info.put("payid", "order" + orders.size());
			}
			out.writeInt(code);
			for (Map.Entry<String, String> e : info.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeUTF(e.getValue());
			}
		}
		out.writeUTF("");
		answer(exchange, bytes.toByteArray());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) >= 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		InputStream in = exchange.getRequestBody();
		byte[] skip = new byte[1024];
		while (in.read(skip) >= 0) {
			// the request body is not needed
		}
		// PayForm.sendHttpRequest takes a body from its own server only under this type (or none).
		exchange.getResponseHeaders().set("Content-Type", "audio/midi");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		ServicesStandIn standIn = new ServicesStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(standIn.baseUrl());
	}
}
