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
import java.util.Map;

/**
 * Stand-in for the company's pay server (what com.lantenor.pay.PayForm asks: gs/og.do and the
 * operator variants, gs/upld/upandinfo.do) and its log server (gamelog/usecdkey.do that
 * LantenorConnectManager.GetCode asks, gamelog/gamelog.do that LoginSdk.upLoadPackageData sends
 * to). It listens on loopback only and keeps nothing.
 *
 * - The pay server answers every order "not paid": code -1 with errorMsg, in PayForm.getInfo's
 *   layout (i32 code, then UTF key and UTF value pairs, ended by an empty UTF key). Only a test's
 *   own call of setPayAnswer makes it answer otherwise.
 * - The CD-key server refuses every key: "-1,cdkey refused" (LantenorConnectManager.CheckStr).
 * - The uploads are taken and answered with the UTF text "0" (LKUtils.net_senddata).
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

	private final HttpServer server;
	private int payCode = NOT_PAID;
	private Map<String, String> payInfo = notPaidInfo();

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
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		synchronized (this) {
			out.writeInt(payCode);
			for (Map.Entry<String, String> e : payInfo.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeUTF(e.getValue());
			}
		}
		out.writeUTF("");
		answer(exchange, bytes.toByteArray());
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
