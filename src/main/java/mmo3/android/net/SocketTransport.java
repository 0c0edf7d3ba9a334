/*
 * Keeps one TCP connection to the game server, driven by a single background thread, with all
 * state in static fields. send numbers a NetParams with the next sequence value and queues it,
 * starting the thread and spinning until it reports itself connected. After each new connection
 * the thread writes a handshake, then sends frames from sendQueue and parks those with a payload
 * longer than 4 bytes in pendingQueue until a reply removes them. Incoming length-prefixed frames
 * go to dispatchResponse, which passes each command to GameState.send. After three or more
 * failures without Wi-Fi or the background service, the thread switches the game to HTTP and
 * exits.
 */
package mmo3.android.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import app.android.barrier.ChatInfo;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class SocketTransport implements Runnable {
	private static String host = "127.0.0.1";
	/**
	 * Changed through setPort; the port written in the server url is never used.
	 */
	private static int port = 9195;
	private static Socket socket = null;
	private static DataInputStream input = null;
	private static DataOutputStream output = null;
	private static SocketTransport instance = null;
	private static int bytesAvailable = 0;
	private static Vector sendQueue = new Vector();
	private static Vector pendingQueue = new Vector();
	/**
	 * Guards the queue operations that span several calls, shared between callers and the network
	 * thread.
	 */
	private static Object lock = new Object();
	private static short sequence = 1;
	/**
	 * Set by the worker thread when it starts and cleared when it exits; send and close spin on it
	 * from other threads.
	 */
	private static volatile boolean connected = false;
	private static volatile boolean stopRequested = false;
	private static boolean sessionActive = false;
	/**
	 * Refreshed on send, on connect, on each outgoing frame and on incoming bytes, and drives the
	 * 40 s idle drop in request and reset.
	 */
	private static long lastActivity = 0;
	private static int failures = 0;
	private static byte[] emptyBuffer = new byte[0];

	/**
	 * Pre-increments and wraps once the value passes 20000: from 20000 it returns 20001, and on
	 * the next call it resets to 1 and returns 2, so 1 is never handed out.
	 */
	public static short nextSequence() {
		if (sequence > 20000) {
			sequence = 1;
		}

		return ++sequence;
	}

	/**
	 * Leaves connected unchanged, so a running thread sees the null socket and reconnects on its
	 * next loop.
	 */
	public static void disconnect() {
		Layout.closeQuietly(output);
		Layout.closeQuietly((InputStream) input);
		Layout.closeQuietly(socket);

		sessionActive = false;
		input = null;
		output = null;
		socket = null;
	}

	public static void setPort(int port) {
		SocketTransport.port = port;
	}

	/**
	 * Blocks the caller until the packet has left both queues, the connection is gone, failures
	 * exceed 3, a command-carrying packet is done, or the timeout passes.
	 */
	public static void request(NetParams packet, int timeout) {
		PopupDialog ld = null;

		// Show a loading dialog, otherwise the busy indicator
		if (packet.isComplete()) {
			ld = GameView.instance.showLoading(packet);
		}
		else if (ChatInfo.instance != null) {
			ChatInfo.setNetBusy(true);
		}

		if (packet != null) {
			send(packet);

			long startTime = System.currentTimeMillis();

			// Wait for queue to process our request
			while (connected && (sendQueue.contains(packet) || pendingQueue.contains(packet))) {
				if (failures > 3) {
					break; // Network error, exit
				}

				if (packet.isComplete() && packet.done) {
					break;
				}

				if (packet.isComplete()) {
					GameView.instance.tickRefresh();
				}

				GameView.instance.drawFrame();

				// Drop the connection after 40 seconds without activity
				if (System.currentTimeMillis() - lastActivity >= 40000L) {
					disconnect();
					failures++;
				}

				Layout.sleep(50);

				// A timeout of -1 waits without limit
				if (timeout != -1 && System.currentTimeMillis() - startTime >= timeout) {
					break;
				}
			}
		}

		if (ld != null) {
			ld.dispose();
		} else {
			if (ChatInfo.instance != null) {
				ChatInfo.setNetBusy(false);
			}
		}
	}

	/**
	 * The data is one frame without its length prefix: short sequence, int server time, int
	 * unused, short count, then that many commands. Each command's serial removes one pending
	 * request that sent it, and every command is passed to GameState.send whether or not it
	 * matched.
	 */
	private static void dispatchResponse(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bais);

		try {
			short sequenceNo = in.readShort();
			NetParams matchedPacket = null;
			synchronized (lock) {
				for (int i = 0; i < pendingQueue.size(); i++) {
					NetParams p = (NetParams) pendingQueue.elementAt(i);
					if (p.sequenceNo == sequenceNo) {
						matchedPacket = p;
						pendingQueue.removeElement(matchedPacket);
						break;
					}
				}
			}

			GameState.serverTime = in.readInt();
			in.readInt(); // unused
			short packetCount = in.readShort();

			for (int i = 0; i < packetCount; i++) {
				Packet resp = Packet.readCommand(in);
				synchronized (lock) {
					for (int j = 0; j < pendingQueue.size(); j++) {
						NetParams p = (NetParams) pendingQueue.elementAt(j);
						if (p.matches(resp.serial)) {
							pendingQueue.removeElement(p);
							break;
						}
					}
				}
				GameState.send(resp);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			Layout.closeQuietly(bais);
			Layout.closeQuietly((InputStream) in);
		}
	}

	/**
	 * A null packet, a null payload or a payload starting with 0 counts as a poll: while anything
	 * is queued it only drops cancelled pending entries and returns 0, and otherwise
	 * GameState.buildParams(true) supplies the frame.
	 */
	public static int send(NetParams packet) {
		long now = System.currentTimeMillis();

		if (packet == null || packet.payload == null
				|| packet.payload[0] == 0) {
			if (!sendQueue.isEmpty() || !pendingQueue.isEmpty()) {
				synchronized (lock) {
					if (pendingQueue.size() > 0) {
						for (int i = 0; i < pendingQueue.size(); i++) {
							NetParams p = (NetParams) pendingQueue
									.elementAt(i);
							if (p != null && p.cancelled) {
								pendingQueue.removeElementAt(i);
								// Stepping back keeps the index on the element that moved into the
								// removed slot.
								i--;
							}
						}
					}
				}
				return 0;
			}

			packet = GameState.buildParams(true);
		}

		lastActivity = now;

		if (!connected) {

			if (instance == null) {
				instance = new SocketTransport();
			}

			stopRequested = false;
			// A new thread is started on the shared instance, and the caller spins until run sets
			// connected.
			new Thread(instance).start();

			// Wait for connection
			while (!connected) {
				Thread.yield();
			}
		}

		packet.sequenceNo = ++sequence;

		if (sequence > 20000) {
			sequence = 1;
		}

		sendQueue.addElement(packet);

		return packet.sequenceNo;
	}

	public static void post(NetParams packet) {
		request(packet, -1);
	}

	// Returns true when the connection was dropped after 40 seconds idle
	public static boolean reset() {
		if (System.currentTimeMillis() - lastActivity < 40000L) {
			return false;
		}

		disconnect();
		failures++;
		return true;
	}

	public static void clearQueues() {
		synchronized (lock) {
			pendingQueue.removeAllElements();
			sendQueue.removeAllElements();
		}
	}

	/**
	 * Spins until the thread leaves its loop and clears connected; each loop sleeps for at most
	 * about 100 ms.
	 */
	public static void close() {
		stopRequested = true;

		// Wait for thread to finish
		while (connected) {
			Thread.yield();
		}
	}

	/**
	 * Walking pendingQueue from last to first and inserting at the front keeps the original order
	 * ahead of the waiting frames: pending [A,B] and send [C] give [B,C], then [A,B,C].
	 */
	private static void requeuePending() {
		synchronized (lock) {
			for (int i = pendingQueue.size() - 1; i >= 0; i--) {
				if (sendQueue.size() > 0) {
					sendQueue.insertElementAt(
							(NetParams) pendingQueue.elementAt(i), 0);
				} else {
					sendQueue
							.addElement((NetParams) pendingQueue.elementAt(i));
				}
			}
			pendingQueue.removeAllElements();
		}
	}

	@Override
	public final void run() {
		connected = true;
		failures = 0;

		// Packet reading state
		ByteArrayOutputStream packetData = null;
		byte[] readChunk = new byte[2048];
		int packetLength = 0;
		int bytesRead = 0;
		int totalBytesRead = 0;
		boolean needsHandshake = false;

		while (!stopRequested) {
			long startTime = System.currentTimeMillis();
			long elapsed;

			try {
				// Connect if needed
				if (socket == null || input == null || output == null) {
					String url = NetRequest.route(GameState.serverUrl);
					String hostname = null;
					if (url != null) {
						int len = url.length();
						int start = url.indexOf("http://");
						start = (start >= 0) ? (start + 7) : 0;
						int end = url.indexOf('/', start);
						if (end < 0)
							end = len;
						int portColon = url.indexOf(':', start);
						if (portColon >= 0 && portColon < end)
							end = portColon;
						hostname = url.substring(start, end);
					}
					host = hostname;
					lastActivity = System.currentTimeMillis();

					socket = new Socket(host, port);
					try {
						socket.setKeepAlive(true);
						socket.setTcpNoDelay(true);
					} catch (SocketException ex) {
					}

					input = new DataInputStream(socket.getInputStream());
					output = new DataOutputStream(socket.getOutputStream());

					needsHandshake = true;
					// A frame part-read on the old connection is dropped.
					packetData = null;
				}

				// --- Send packets ---
				if (!sendQueue.isEmpty()) {
					lastActivity = System.currentTimeMillis();

					NetParams packet;
					synchronized (lock) {
						// The frame is only read here and removed after a successful write, so a
						// failed write leaves it queued.
						packet = (NetParams) sendQueue.elementAt(0);
					}

					// Send handshake after connecting
					if (needsHandshake) {
						// The handshake uses the fields of the first frame queued after
						// connecting, written as an int length and then UTF local address, UTF
						// uid, int sid and int playerId.
						int appId = packet.sid;
						String addr = packet.uid;
						int clientId = packet.playerId;
						String localAddr = socket.getLocalAddress().toString();
						if (localAddr == null || localAddr.length() <= 0)
							localAddr = "127.0.0.1";
						if (addr == null)
							addr = "";

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(baos);
						out.writeUTF(localAddr);
						out.writeUTF(addr);
						out.writeInt(appId);
						out.writeInt(clientId);

						byte[] data = baos.toByteArray();
						Layout.closeQuietly(out);
						Layout.closeQuietly(baos);

						output.writeInt(data.length);
						output.write(data, 0, data.length);
						output.flush();
						needsHandshake = false;
					}

					packet.stamp = GameState.serverTime;

					byte[] preparedData = packet.serialize();
					output.write(preparedData, 0, preparedData.length);
					output.flush();

					synchronized (lock) {
						sendQueue.removeElementAt(0);
						// Only frames whose payload is longer than 4 bytes wait for a reply;
						// shorter ones are forgotten once written.
						if (packet.payload != null && packet.payload.length > 4) {
							pendingQueue.addElement(packet);
						}
					}
				}

				// --- Receive packets ---
				if (input != null) {
					bytesAvailable = input.available();
				}

				if (bytesAvailable > 0) {
					lastActivity = System.currentTimeMillis();
					failures = 0;

					// Read packet length
					if (packetData == null && bytesAvailable >= 4) {
						packetLength = input.readInt();
						if (packetLength < 0) {
							throw new IOException("Invalid packet length: "
									+ packetLength);
						}
						packetData = new ByteArrayOutputStream();
						totalBytesRead = 0;
					}

					// Read packet data; the buffer grows only with the bytes
					// actually received
					if (packetData != null) {
						// At most one 2048-byte chunk is read per cycle, so a 5000-byte frame
						// takes three cycles: 2048, 2048, then 904.
						int remaining = packetLength - totalBytesRead;
						bytesRead = input.read(readChunk, 0,
								Math.min(remaining, readChunk.length));
						if (bytesRead > 0) {
							packetData.write(readChunk, 0, bytesRead);
							totalBytesRead += bytesRead;
						}

						if (totalBytesRead >= packetLength) {
							dispatchResponse(packetData.toByteArray());
							packetData = null;
							totalBytesRead = 0;
						}
					}
				}

				// Pacing - calculate remaining sleep time
				elapsed = System.currentTimeMillis() - startTime;
				// Each cycle aims at 100 ms, so a cycle that took 30 ms sleeps 70 ms.
				long sleepTime = 100 - elapsed; // Target: 100ms per cycle

				if (sleepTime > 0) {
					Thread.sleep(sleepTime);
				} else {
					Thread.yield(); // Already used 100ms, yield immediately
				}

			} catch (SocketTimeoutException ex) {
				// A read timeout keeps the socket open but puts the pending frames back in the
				// send queue, while any other exception also drops the connection.
				requeuePending();
				failures++;
			} catch (Exception ex) {
				disconnect();
				requeuePending();
				failures++;
			}

			// Check for too many failures
			if (failures < 3) {
				continue; // Keep trying
			}

			// Without Wi-Fi or the background service, fall back to HTTP. This thread only hands
			// the waiting commands to the HTTP worker (no loading dialog, no wait): the reply is
			// applied on the game thread, as every HTTP reply is.
			if (!MainActivity.wifiConnected || !WiFiBGService.running) {
				sendQueue.removeAllElements();
				GameState.useSocket = false;
				GameState.send(GameState.nextQueuedMessage());
				break;
			}

			// With Wi-Fi and the service running, the count restarts and the pending frames are
			// sent again on the next loop.
			failures = 0;
			requeuePending();
		}

		// Clearing connected releases close and lets the next send start a fresh thread.
		connected = false;
		disconnect();
	}
}
