package mmo3.android.net;

import game.main.Packet;

/**
 * One request to the game server: the url (for HTTP, the query with the batch in c=), the reply
 * body once fetched, and the commands it carries. HttpTransport fetches it; NetParams, the socket
 * frame, extends it.
 */
public class NetRequest {
	public String url;
	/** The reply body: i32 server time, i32 unused, i16 count, then the commands. */
	public byte[] data;
	public int responseCode;
	/** A result code to show once the reply is applied (0 = none). */
	public int resultCode;
	/** Set once the reply has been applied. */
	public boolean done;
	public boolean timedOut;
	public boolean cancelled;
	/** When set, replies that repeat one of the packets sent with this request are skipped. */
	public boolean filterSent;
	/** The serial of every command in the batch. */
	public int[] ids;
	/** The commands of the batch that wait for a reply. */
	public Packet[] packets;

	/**
	 * The setting that points the game's addresses at another server: "host:port", from the
	 * system property game.server, or set by a run or test. When it is set, every game url (the
	 * version check, the game channel, the socket host) goes to that host instead of its own.
	 */
	public static String serverOverride = System.getProperty("game.server");

	public NetRequest() {
	}

	/**
	 * The url with its host and port replaced by serverOverride, when that is set. The path and
	 * query stay.
	 */
	public static String route(String url) {
		if (url == null || serverOverride == null || serverOverride.length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		start = start >= 0 ? start + 3 : 0;
		int end = url.indexOf('/', start);
		if (end < 0) {
			end = url.length();
		}
		return url.substring(0, start) + serverOverride + url.substring(end);
	}

	public NetRequest(String url) {
		this.url = url;
	}

	/**
	 * True when the request carries commands that wait for their replies, so the sender waits
	 * behind a loading dialog.
	 */
	public final boolean isComplete() {
		return packets != null && packets.length > 0;
	}

	/**
	 * Only a request that no command waits on may be given up by the player.
	 */
	public final boolean isCancelable() {
		return !isComplete();
	}

	/**
	 * True when one of the commands sent with this request has the given serial (0 is no serial).
	 */
	public final boolean matches(int serial) {
		if (serial != 0 && ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == serial) {
					return true;
				}
			}
		}
		return false;
	}
}
