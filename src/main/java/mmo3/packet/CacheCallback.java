/*
 * Wraps a result listener. A server reply is saved to a local file under the request's cache key,
 * the key is recorded in the cache list, and the reply is then passed on to the wrapped listener.
 */
package mmo3.packet;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

import game.main.Packet;
import game.main.ResultListener;
import mmo3.android.application.XYApplication;

final class CacheCallback implements ResultListener {

	final Packet request;
	final ResultListener next;

	CacheCallback(final Packet request, final ResultListener next) {
		this.request = request;
		this.next = next;
	}

	@Override
	public final void onResult(final Packet packet) {
		// The key comes from the original request, so the same request finds this file later.
		String caches = ProfileCache.cacheKey(request);
		// 记录本地文件名到缓存清单
		FileOutputStream fos = null;
		try {
			// Append mode adds one key per line, which clearCache reads back; failures here are
			// ignored.
			fos = XYApplication.getInstance().openFileOutput("CacheList.list",
					Context.MODE_APPEND);
			fos.write((caches + "\n").getBytes());
			fos.close();
		} catch (Exception ex) {
		}

		try {
			fos = XYApplication.getInstance().openFileOutput(caches,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// The header is the opcode byte, a zero byte, a zero int and a 16-bit length, followed
			// by the payload; ProfileCache.readCache reads it back through Packet.readCommand.
			dos.writeByte(request.opcode);
			dos.writeByte(0);
			dos.writeInt(0);
			dos.writeShort(packet.payload.length);
			dos.write(packet.payload);
			fos.close();
			dos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		// Runs even when saving failed.
		next.onResult(packet);
	}

}
