/*
 * Base for outgoing requests: the constructor serializes its parameters once, through
 * writePayload, into the payload bytes, so each subclass only defines the byte layout.
 */
package mmo3.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import game.main.Packet;
import mmo3.android.archive.Layout;

/**
 * 客户端向服务器发送数据请求的基类<br>
 * 
 */
public abstract class BaseRequest extends Packet {

	/**
	 * writePayload runs during this super call, before subclass fields are set, so subclasses can
	 * use only params; on a write error the exception is printed and payload is not assigned here.
	 */
	public BaseRequest(short code, final Object... params) {
		super(code);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			this.writePayload(out, params);
			out.flush();
			this.payload = baos.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Layout.closeQuietly(out);
			Layout.closeQuietly(baos);
		}
	}

	/**
	 * 将请求参数写入消息主体
	 * 
	 * @param out
	 * @param params 请求参数
	 * @throws IOException
	 */
	protected abstract void writePayload(DataOutputStream out,
			final Object... params) throws IOException;

}
