package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for the game's server: the wire layout it shares with the client (game.main.Packet's
 * class comment), read and written with the JDK only.
 * <pre>
 * command = u8 opcode, u8 serial, i32 targetId, i16 length, u8[length] payload
 * batch   = u8 count, count x command                     (HTTP c=, socket frame payload)
 * reply   = i32 server time, i32 unused, i16 count, count x command
 * </pre>
 */
public final class Wire {
	private Wire() {
	}

	/** One command, as it travels. */
	public static final class Command {
		public final int opcode;
		public final int serial;
		public final int targetId;
		public final byte[] payload;

		public Command(int opcode, int serial, int targetId, byte[] payload) {
			this.opcode = opcode & 0xff;
			this.serial = serial & 0xff;
			this.targetId = targetId;
			this.payload = payload == null ? new byte[0] : payload;
		}

		/** The payload for reading. */
		public DataInputStream in() {
			return new DataInputStream(new ByteArrayInputStream(payload));
		}

		@Override
		public String toString() {
			return "op " + opcode + " serial " + serial + " target " + targetId + " (" + payload.length + " bytes)";
		}
	}

	/** Reads a batch; a short or broken batch gives the commands read before the break. */
	public static List<Command> readBatch(byte[] batch) {
		List<Command> commands = new ArrayList<>();
		if (batch == null || batch.length == 0) {
			return commands;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(batch));
		try {
			int count = in.readUnsignedByte();
			for (int i = 0; i < count; i++) {
				int opcode = in.readUnsignedByte();
				int serial = in.readUnsignedByte();
				int target = in.readInt();
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				commands.add(new Command(opcode, serial, target, payload));
			}
		} catch (IOException ex) {
			// the rest of the batch is cut off: answer what came whole
		}
		return commands;
	}

	/** The body of a reply: server time, unused, count, commands. */
	public static byte[] reply(int serverTime, List<Command> commands) {
		Out out = new Out();
		out.i32(serverTime);
		out.i32(0);
		out.i16(commands.size());
		for (Command command : commands) {
			out.i8(command.opcode);
			out.i8(command.serial);
			out.i32(command.targetId);
			out.i16(command.payload.length);
			out.bytes(command.payload);
		}
		return out.toBytes();
	}

	/**
	 * The batch of a c= value: Base64, URL-safe or standard, with or without padding. A space (a
	 * '+' that went through form decoding) counts as '+'.
	 */
	public static byte[] decodeBatch(String value) {
		if (value == null || value.isEmpty()) {
			return new byte[0];
		}
		String text = value.trim().replace(' ', '+').replace('-', '+').replace('_', '/');
		int end = text.indexOf('=');
		if (end >= 0) {
			text = text.substring(0, end);
		}
		try {
			return Base64.getDecoder().decode(text + "==".substring(0, (4 - text.length() % 4) % 4));
		} catch (IllegalArgumentException ex) {
			return new byte[0];
		}
	}

	/** %XX escapes decoded, '+' left as it is (it may be a Base64 digit). */
	public static String unescape(String value) {
		if (value.indexOf('%') < 0) {
			return value;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '%' && i + 2 < value.length()) {
				try {
					bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException ex) {
					// not an escape: keep the '%'
				}
			}
			byte[] raw = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
			bytes.write(raw, 0, raw.length);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A DataOutputStream into memory that throws no checked exception. */
	public static final class Out {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		public Out i8(int v) {
			try {
				out.writeByte(v);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			return this;
		}

		public Out i16(int v) {
			try {
				out.writeShort(v);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			return this;
		}

		public Out i32(int v) {
			try {
				out.writeInt(v);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			return this;
		}

		public Out i64(long v) {
			try {
				out.writeLong(v);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			return this;
		}

		public Out utf(String v) {
			try {
				out.writeUTF(v == null ? "" : v);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			return this;
		}

		public Out bytes(byte[] v) {
			try {
				out.write(v);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			return this;
		}

		public byte[] toBytes() {
			return bytes.toByteArray();
		}
	}
}
