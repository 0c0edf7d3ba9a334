/*
 * Runs a background worker that takes NetRequest objects from a queue one at a time and fetches
 * each with a blocking HTTP GET. The static post and waitForRequest methods hand a request to
 * GameState.send, then poll GameState.net's queue on the calling thread and redraw the game view
 * every 50 ms until the reply is applied, the queue empties or the timeout passes. fetchRequest
 * stores the body, or the status (99 on an exception), on the request itself. run then either
 * applies the reply through GameView.applyNetResponse or refetches it, up to maxRetries times. The
 * connection, read buffer and counters are static and shared by every instance.
 */
package mmo3.android.net;

import com.lantenor.game.uc.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.ChatInfo;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class HttpTransport implements Runnable {
	public static int timeoutMs = 60000; // 60 seconds
	private static long requestStartTime = 0;
	private static long lastResponseTime = 0;
	private static long lastReadTime = 0;
	public boolean running = true;
	private boolean waiting = false;
	private Vector queue = new Vector();
	public static int maxRetries = 3;
	private static byte[] readBuffer = new byte[2048];
	/**
	 * Counts redirects and failed fetches, and is reset to 0 only when a 200 body is about to be
	 * read; run waits 200 << failCount ms after each applied reply, so with failCount 2 the pause
	 * is 800 ms.
	 */
	private static byte failCount = 0;
	/**
	 * Limits the content-type refetch in fetchRequest to one in a row; it is cleared when the
	 * refetch ends or the fetch finishes.
	 */
	private static int midiRetryCount = 0;
	private int retryCount = 0;
	public static String referer = "";
	private static HttpURLConnection connection = null;
	private static byte[] emptyBytes = new byte[0];
	private static NetRequest lastRequest = null;

	public HttpTransport() {
		(new Thread(this)).start();
	}

	/**
	 * A timeout of 0 waits without limit, because waitForRequest checks the clock only for a
	 * positive timeout.
	 */
	public static void post(NetRequest request, int timeout) {
		// In state 11 on screen 20000 show the busy indicator instead of a
		// loading dialog
		if (GameView.currentState == 11
				&& TouchDispatcher.focused().layer == 20000) {
			if (ChatInfo.instance != null)
				ChatInfo.setNetBusy(true);

			waitForRequest(request, timeout);

			if (ChatInfo.instance != null)
				ChatInfo.setNetBusy(false);
		} else {
			// The dialog stays up for the whole wait and is disposed once waitForRequest returns.
			PopupDialog ld = GameView.instance.showLoading(request);

			waitForRequest(request, timeout);

			ld.dispose();
		}
	}

	/**
	 * Runs on the worker thread and reports only through the request's fields: data on a 200,
	 * responseCode with the HTTP status or 99 after an exception; isRedirect marks a call that
	 * follows a 302 and skips the content-type check.
	 */
	private static void fetchRequest(NetRequest request, boolean isRedirect) {
		InputStream in = null;

		if (request != null) {
			lastRequest = request;
			// The game.server setting points every game url at another host.
			request.url = NetRequest.route(request.url);

			String originalUrl = request.url;

			try {
				// Strip http:// prefix
				if (request.url.startsWith("http://")) {
					// Without the scheme, the first '/' marks the end of the host, which the proxy
					// branch needs for both the path and the X-Online-Host value.
					request.url = request.url.substring(7);
				}

				int hostEndIdx = 0;
				String url;
				if (GameState.useProxy) {
					// Go through the proxy at 10.0.0.172; the real host is
					// sent in the X-Online-Host header
					hostEndIdx = request.url.indexOf('/');
					url = "http://10.0.0.172:80" + request.url.substring(hostEndIdx);
				} else {
					url = "http://" + request.url;
				}

				url = url + "&t=" + GameState.serverTime;

				if (GameState.statsEnabled) {
					requestStartTime = System.currentTimeMillis();
				}

				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setConnectTimeout(20000);
				// The read timeout is 40 s, twice the 20 s connect timeout.
				connection.setReadTimeout(2 * 20000);

				if (GameState.firstRequest) {
					GameState.firstRequest = false;
				}

				connection.setRequestMethod("GET");

				if (GameState.useProxy) {
					String host = request.url.substring(0, hostEndIdx);
					connection.setRequestProperty("X-Online-Host", host);
				}

				if (referer != null && !"".equals(referer)) {
					connection.setRequestProperty("Referer", referer);
					// The referer is sent with one request only and then cleared.
					referer = "";
				}

				connection.setRequestProperty("Connection", "close");
				connection.connect();

				int responseCode = connection.getResponseCode();
				request.responseCode = responseCode;
				lastResponseTime = System.currentTimeMillis();

				Thread.yield();

				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

					// Handle redirect
					if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

						String redirectUrl = connection
								.getHeaderField("Location");
						failCount++;

						// Once the shared failCount passes 2 no more redirects are followed: data
						// stays unset and responseCode stays 302, so run treats the fetch as
						// failed.
						if (failCount > 2) {
							return;
						}

						request.url = redirectUrl;
						connection.disconnect();
						// The recursive call reuses the same request and closes its own connection
						// in its finally block.
						fetchRequest(request, true);

						return;
					}

					// Retry once if the content type isn't audio/midi
					String contentType = connection.getHeaderField("content-type");
					if (contentType != null
							&& !contentType.startsWith("audio/midi")
							&& !isRedirect) {

						// The refetch uses originalUrl, the routed url before the scheme was
						// removed; a second mismatch in a row ends the fetch without reading a
						// body.
						if (midiRetryCount > 0) {
							midiRetryCount = 0;
							return;
						}

						midiRetryCount++;
						request.url = originalUrl;
						connection.disconnect();
						fetchRequest(request, false);
						return;
					}

					failCount = 0;
					in = connection.getInputStream();

					// Read response directly into byte array
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					int total = 0;
					int bytesRead;

					// readBuffer is reused as a ring: each chunk lands at offset total and is
					// copied into bos at once, and total wraps to 0 when the buffer fills, so
					// reads of 1500 and 548 bytes fill the 2048 bytes and the next read starts at
					// 0 again.
					while (true) {
						int available = readBuffer.length - total;
						bytesRead = in.read(readBuffer, total, available);

						if (bytesRead < 0) {
							lastReadTime = System.currentTimeMillis();
							break;
						}

						bos.write(readBuffer, total, bytesRead);
						total += bytesRead;

						if (total >= readBuffer.length) {
							total = 0;
						}

						Thread.yield();
					}

					request.data = bos.toByteArray();

					if (GameState.statsEnabled) {
						long elapsed = System.currentTimeMillis()
								- requestStartTime;
						// statTime keeps the longest fetch time seen so far.
						if (elapsed > GameState.statTime) {
							GameState.statTime = elapsed;
						}
					}

					bos.close();
				} else {
					failCount++;
					connection.disconnect();
					request.responseCode = responseCode;
					return;
				}
			} catch (Exception ex) {
				failCount++;
				request.responseCode = 99;

				if (GameState.firstRequest) {
					GameState.firstRequest = false;
				}
			} finally {
				Layout.closeQuietly(in);
				Layout.closeQuietly(connection);
			}
		}

		// Reached after a body is read, after an exception or with a null request; every early
		// return skips it.
		midiRetryCount = 0;
	}

	/**
	 * Takes the same monitor that run holds around wait, so the notify cannot land between run's
	 * second queue check and its wait.
	 */
	private synchronized void wakeUp() {
		if (waiting) {
			notify();
		}
	}

	public static void post(NetRequest request) {
		post(request, 0);
	}

	/**
	 * Requests without a url are ignored, so nothing in the queue has a null url.
	 */
	public final void send(NetRequest request) {
		if (request != null && request.url != null) {
			this.queue.addElement(request);
			wakeUp();
		}
	}

	/**
	 * True while anything is queued, including the request being fetched, because run removes it
	 * only after applying the reply.
	 */
	public final boolean isWaiting() {
		return !this.queue.isEmpty();
	}

	@Override
	public final void run() {
		while (true) {
			if (!this.running) {
				return;
			}

			if (this.queue.size() == 0) {
				try {
					synchronized (this) {
						this.waiting = true;
						// Checking again under the monitor catches a request that send added after
						// the first size check.
						if (this.queue.size() == 0) {
							wait();
						}
						this.waiting = false;
					}
				} catch (Exception ex) {
				}

				if (!this.running) {
					break;
				}

			} else {
				if (this.queue.size() != 0) {
					NetRequest request = (NetRequest) this.queue.elementAt(0);
					fetchRequest(request, false);

					// The request stays at the head of the queue until it is applied or dropped,
					// so anyone polling the queue keeps waiting through every refetch.
					if (request == null
							|| request.responseCode == HttpURLConnection.HTTP_OK
							|| maxRetries <= 0) {

						this.retryCount = 0;
						synchronized (request) {
							GameView.applyNetResponse(request);
						}

						try {
							this.queue.removeElementAt(0);
							Thread.sleep((long) (200 << failCount));
						} catch (Exception ex) {
						}
					} else {
						// The request is left at the head of the queue and fetched again on the
						// next pass of the loop.
						this.retryCount++;

						if (GameState.statsEnabled) {
							GameState.statCount++;
						}

						if (this.retryCount >= maxRetries) {
							// Giving up drops every queued request, not only the one that failed.
							this.queue.removeAllElements();

							// In state 5 with a server list the server is reported as down
							if (GameView.currentState == 5
									&& GameState.serverNames != null
									&& GameState.serverNames.length > 0) {
								GameState.pendingText = MainActivity.instance
										.getString(R.string.tip_server_down);

								GameState.enqueue(Packet
										.ofByte((byte) 6));
							} else {
								GameState.pendingText = MainActivity.instance
										.getString(R.string.tip_network_retry)
										+ "["
										+ request.responseCode
										+ "]";

								GameState
										.enqueue(Packet
												.ofByte((byte) 127));
							}

							if (GameState.statsEnabled
									&& this.retryCount > GameState.statValue) {
								GameState.statValue = (short) this.retryCount;
							}

							this.retryCount = 0;
						} else {
							GameView.instance.showErrorTip(MainActivity.instance
									.getString(R.string.tip_network_resend)
									+ "["
									+ this.retryCount + "]("
									+ request.responseCode + ")", (byte) 0);

							// The pause grows linearly: 1 s after the first failure, 2 s after the
							// second.
							Layout.sleep((long) (this.retryCount * 1000));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns at once when the request or GameState.net is null; on timeout it marks the request
	 * timedOut and closes the shared connection, and a request with commands ends as soon as done
	 * is set, showing resultCode when it is nonzero.
	 */
	public static void waitForRequest(NetRequest request, int timeout) {
		if (request != null && GameState.net != null) {

			GameState.send(request);

			long startTime = System.currentTimeMillis();

			// Wait for queue to process our request
			while (!GameState.net.queue.isEmpty()) {

				if (timeout > 0
						&& System.currentTimeMillis() - startTime > timeout) {
					request.timedOut = true;
					Layout.closeQuietly(connection);
					return;
				}

				if (request.isComplete() && request.done) {

					if (request.resultCode != 0) {
						GameView
								.showResult((byte) request.resultCode);
					}

					return;
				}

				// While a command-carrying request waits, the game also ticks its refresh as well
				// as redrawing.
				if (request.isComplete()) {
					GameView.instance.tickRefresh();
				}

				GameView.instance.drawFrame();

				Layout.sleep(50);
			}
		}
	}
}
