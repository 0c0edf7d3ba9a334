package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;

import standin.server.Wire.Command;
import standin.server.World.Account;

/** Another player for a test: an account that signs in, makes a character and enters the world, on the server side only. */
public final class Characters {
	private Characters() {
	}

	/** The account, its character in the world (its pushes dropped as they come). */
	public static Account enter(World world, String account, String name, int school) {
		Account a = run(world, null, 3, new Wire.Out().utf("").utf(account).utf("pw")).account;
		run(world, a, 5, new Wire.Out().utf(name).i8(0).i8(school).i8(0).i8(0).i8(0).i32(0));
		run(world, a, 6, new Wire.Out().i32(a.characters.get(0).id));
		a.outbox.clear();
		return a;
	}

	/** One request of the account, answered. */
	public static World.Answer run(World world, Account a, int opcode, Wire.Out payload) {
		return run(world, a, opcode, payload.toBytes());
	}

	/** One request of the account (its payload), answered. */
	public static World.Answer run(World world, Account a, int opcode, byte[] payload) {
		return world.handle(a, Collections.singletonList(new Command(opcode, 1, -1, payload)));
	}

	/** The answer's first command is the refusal (a negative result) with this text. */
	static void assertRefused(World.Answer answer, String text) {
		Command result = answer.commands.get(0);
		assertEquals(World.RESULT, result.opcode);
		try {
			DataInputStream in = result.in();
			assertTrue(in.readShort() < 0);
			in.readByte();
			assertEquals(text, in.readUTF());
		} catch (IOException ex) {
			throw new AssertionError(ex);
		}
	}
}
