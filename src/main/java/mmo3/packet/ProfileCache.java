/*
 * Caches server replies in local files keyed by player, level, opcode and a hash of the request
 * payload. load serves a request from its cache file when one exists; otherwise it sends the
 * request over the network and wraps the listener in CacheCallback so the reply is stored.
 * clearCache deletes each file named in the cache list, then the list itself. Reads and writes
 * share cacheKey, so the keys always match.
 */
package mmo3.packet;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

import game.android.battle.GameState;
import mmo3.android.net.SocketTransport;
import game.main.GameView;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.android.application.XYApplication;

public final class ProfileCache {
	/**
	 * One shared MD5 instance; each call to digest() resets it for the next key.
	 */
	private static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 以字符串形式返回指定请求在本地的缓存位置
	 * 
	 * @param request
	 * @return
	 */
	static String cacheKey(final Packet request) {
		Object[] params = new Object[4];
		params[0] = GameState.instance.player.tileId;
		params[1] = GameState.instance.player.level;
		params[2] = request.opcode;

		// Hashes the Base64 text of the payload, not the raw bytes.
		String base64 = Base64.encodeToString(request.payload, Base64.DEFAULT);
		digest.update(base64.getBytes());
		byte[] b = digest.digest();
		int i;
		StringBuffer buf = new StringBuffer("");
		for (int offset = 0; offset < b.length; offset++) {
			// Maps signed bytes to 0..255 and pads each to two hex digits: -1 becomes ff and 5
			// becomes 05, giving 32 characters in all.
			i = b[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}

		params[3] = buf.toString();
		// E.g. tile 7, level 30 and opcode 198 give pid_7_level_30_type_198_ followed by the hash,
		// so a change of level no longer finds the older files.
		return String.format("pid_%s_level_%s_type_%s_%s", params);
	}

	/** 清空本地的协议缓存 */
	public static void clearCache() {
		FileInputStream fis = null;
		DataInputStream reader = null;
		try {
			fis = XYApplication.getInstance().openFileInput("CacheList.list");
			reader = new DataInputStream(fis);
			String cache_file = null;
			// Reads the list line by line; any error, such as a missing list file, silently stops
			// the clearing.
			while ((cache_file = reader.readLine()) != null) {
				XYApplication.getInstance().deleteFile(cache_file);
			}
			XYApplication.getInstance().deleteFile("CacheList.list");
			reader.close();
			fis.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * 如有缓存,从本地的协议缓存列表读取,否则从网络获取
	 * 
	 * @param request
	 * @param listener
	 */
	public static void load(final Packet request, final ResultListener listener) {
		boolean cached = ProfileCache.hasCache(request);
		if (cached) {
			// Serial and target are set before reading so that readCache can copy them onto the
			// cached packet.
			request.serial = SocketTransport.nextSequence();
			request.targetId = GameState.instance.player.tileId;
			Packet packet = ProfileCache.readCache(request);
			if (packet != null) {
				GameState.sendPacket(packet, listener);
				GameState.send(packet);
				return;
			}
		}
		// Also reached when the cache file exists but cannot be read; without a listener the reply
		// is not cached.
		if (listener != null) {
			GameState.sendPacket(request, new CacheCallback(request, listener));
		}
		GameView.send(true, request);
	}

	/**
	 * 判断指定请求是否有缓存
	 * 
	 * @param request
	 * @return
	 */
	private static boolean hasCache(final Packet request) {
		String ocache = cacheKey(request);
		boolean cached = false;
		try {
			XYApplication.getInstance().openFileInput(ocache).close();
			cached = true;
		} catch (Exception ex) {
			cached = false;
		}
		return cached;
	}

	/**
	 * 从本地读取缓存的协议
	 * 
	 * @param packet
	 * @return
	 */
	private static Packet readCache(final Packet packet) {
		Packet p = null;
		String ocache = cacheKey(packet);
		FileInputStream fis = null;
		DataInputStream reader = null;
		try {
			fis = XYApplication.getInstance().openFileInput(ocache);
			reader = new DataInputStream(fis);
			p = Packet.readCommand(reader);
			p.serial = packet.serial;
			p.targetId = packet.targetId;
			reader.close();
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			p = null;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
		return p;
	}

}
