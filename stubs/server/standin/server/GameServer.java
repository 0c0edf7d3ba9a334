package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.Wire.Command;

/**
 * Stands in for the game's server, on loopback only (127.0.0.1), with its state in memory
 * ({@link World}). It serves the client's three channels in game.main.Packet's layout:
 * <ul>
 * <li>HTTP /m3/r: the version check and server list. The reply is opcode 9 with the serial of
 * at=; the one server of the list is this one ("127.0.0.1:httpPort" and the socket port).</li>
 * <li>HTTP /m3/h: the game channel, GET or POST, the query u (uid), s, p, m, t and c (the batch,
 * Base64). The reply is 200, Content-Type audio/midi, the reply body.</li>
 * <li>The socket: once i32 length + (UTF local address, UTF uid, i32 sid, i32 player id), then
 * frames i32 length, i16 sequence, i16 map id, i32 server time, batch (count 0 = keep-alive);
 * each is answered by i32 length, i16 the same sequence, reply body. Commands waiting in an
 * account's outbox are pushed as frames of sequence 0.</li>
 * </ul>
 * The client is pointed here by its game.server setting ("127.0.0.1:httpPort", see
 * mmo3.android.net.NetRequest.serverOverride).
 * <p>
 * Run: {@code java standin.server.GameServer [httpPort [socketPort]]} (defaults 9394 and 9195;
 * 0 = any free port). In a test: {@code GameServer server = GameServer.start(0, 0);} then
 * {@link #address()}, {@link #world()}, {@link #stop()}. The system property
 * standin.server.log=true prints every request and its replies to standard error.
 */
public final class GameServer {
	private final World world = new World();
	private final HttpServer http;
	private final ServerSocket sockets;
	private final ExecutorService threads = Executors.newCachedThreadPool(run -> {
		Thread thread = new Thread(run, "stand-in game server");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	private volatile boolean running = true;

	private GameServer(int httpPort, int socketPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		sockets = new ServerSocket(socketPort, 50, loopback);
		try {
			http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		} catch (IOException ex) {
			sockets.close();
			throw ex;
		}
		http.createContext("/m3/r", exchange -> serve(exchange, true));
		http.createContext("/m3/h", exchange -> serve(exchange, false));
		http.setExecutor(threads);
		world.address = "127.0.0.1:" + http.getAddress().getPort();
		world.socketPort = sockets.getLocalPort();
	}

	/** Starts a server on these loopback ports (0 = a free one). */
	public static GameServer start(int httpPort, int socketPort) throws IOException {
		GameServer server = new GameServer(httpPort, socketPort);
		server.http.start();
		server.threads.execute(server::accept);
		server.threads.execute(server::pushLoop);
		return server;
	}

	/** Starts a server on free loopback ports. */
	public static GameServer start() throws IOException {
		return start(0, 0);
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int socketPort() {
		return sockets.getLocalPort();
	}

	/** "127.0.0.1:httpPort": the value of the client's game.server setting. */
	public String address() {
		return world.address;
	}

	/** The state: accounts, characters, maps, outboxes. */
	public World world() {
		return world;
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			sockets.close();
		} catch (IOException ex) {
			// already closed
		}
		for (Connection connection : connections) {
			connection.close();
		}
		threads.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9394;
		int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 9195;
		GameServer server = start(httpPort, socketPort);
		System.out.println("stand-in game server: http " + server.address() + ", socket " + server.socketPort()
				+ " (set the client's game.server to " + server.address() + ")");
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange exchange, boolean register) throws IOException {
		try {
			exchange.getRequestBody().readAllBytes();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			List<Command> requests = Wire.readBatch(Wire.decodeBatch(query.get("c")));
			if (register && requests.stream().noneMatch(command -> command.opcode == World.SERVERS)) {
				requests.add(0, new Command(World.SERVERS, number(query.get("at")), -1, null));
			}
			World.Answer answer = world.handle(world.accountByUid(query.get("u")), requests);
			byte[] body = Wire.reply(world.serverTime(), answer.commands);
			exchange.getResponseHeaders().set("Content-Type", "audio/midi");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The query parameters, %-escapes decoded ('+' kept); the first of a repeated name wins. */
	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : Wire.unescape(pair.substring(eq + 1));
				values.putIfAbsent(name, value);
			}
		}
		return values;
	}

	private static int number(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ socket

	/**
	 * Closes the socket side, its listener and every connection, as a network that loses the
	 * socket does; HTTP goes on.
	 */
	public void dropSockets() {
		try {
			sockets.close();
		} catch (IOException ex) {
			// already closed
		}
		for (Connection connection : connections) {
			connection.close();
		}
	}

	private void accept() {
		while (running && !sockets.isClosed()) {
			try {
				Connection connection = new Connection(sockets.accept());
				connections.add(connection);
				threads.execute(connection::run);
			} catch (IOException ex) {
				if (running && !sockets.isClosed()) {
					ex.printStackTrace();
				}
			}
		}
	}

	/** Sends what waits in the outboxes to the accounts that hold a socket, every 200 ms. */
	private void pushLoop() {
		while (running) {
			for (Connection connection : connections) {
				World.Account account = connection.account;
				if (account != null) {
					List<Command> commands = world.drain(account);
					if (!commands.isEmpty()) {
						connection.send(0, commands);
					}
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/** One client socket. */
	private final class Connection {
		private final Socket socket;
		private DataOutputStream out;
		volatile World.Account account;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				socket.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				// The handshake: local address, uid, sid, player id.
				byte[] hello = new byte[in.readInt()];
				in.readFully(hello);
				DataInputStream fields = new DataInputStream(new ByteArrayInputStream(hello));
				fields.readUTF();
				account = world.accountByUid(fields.readUTF());
				while (running) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					DataInputStream head = new DataInputStream(new ByteArrayInputStream(frame));
					int sequence = head.readShort();
					head.readShort(); // map id
					head.readInt(); // the server time the client holds
					byte[] batch = head.readAllBytes();
					World.Answer answer = world.handle(account, Wire.readBatch(batch));
					account = answer.account;
					send(sequence, answer.commands);
				}
			} catch (IOException ex) {
				// the client went away
			} finally {
				close();
			}
		}

		/** A frame: i32 length, i16 sequence, reply body. */
		synchronized void send(int sequence, List<Command> commands) {
			if (out == null) {
				return;
			}
			byte[] body = Wire.reply(world.serverTime(), commands);
			try {
				out.writeInt(body.length + 2);
				out.writeShort(sequence);
				out.write(body);
				out.flush();
			} catch (IOException ex) {
				close();
			}
		}

		void close() {
			connections.remove(this);
			try {
				socket.close();
			} catch (IOException ex) {
				// already closed
			}
		}
	}
}
