package standin.server;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The guild rules of the stand-in server: create, apply, cancel, and their refusals. */
public class GuildJobsRulesTest {
	private final World world = new World(Paths.get(World.DATA));
	private final Account account = new Account("a", "u1");
	private final Hero hero = new Hero(7, "Hero", 0, 1, 1, 1, 0);

	private List<Command> send(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 5, -1, payload))).commands;
	}

	/** The opcode of the last reply and, for a refusal, its text. */
	private static String last(List<Command> replies) throws Exception {
		Command reply = replies.get(replies.size() - 1);
		if (reply.opcode != 0) {
			return String.valueOf(reply.opcode);
		}
		java.io.DataInputStream in = reply.in();
		in.readShort();
		in.readByte();
		return in.readUTF();
	}

	@Test
	public void createApplyAndCancel() throws Exception {
		account.characters.add(hero);
		account.playing = hero;
		world.byName.put("a", account);
		assertEquals("The name is taken", last(send(69, new Wire.Out().utf("Oakshield").toBytes())));
		assertEquals("The name is empty", last(send(69, new Wire.Out().utf(" ").toBytes())));
		// An application goes to the guild looked at last; a second one waits on it.
		send(134, new Wire.Out().i32(1).toBytes());
		assertEquals("121", last(send(133, new Wire.Out().i8(1).utf("let me in").toBytes())));
		assertEquals(-1, hero.guildId);
		assertEquals("Your application to Oakshield waits", last(send(69, new Wire.Out().utf("Ironhold").toBytes())));
		assertEquals("121", last(send(75, new Wire.Out().i32(0).utf("").toBytes())));
		assertEquals(0, hero.guildId);
		assertEquals("No application to cancel", last(send(75, new Wire.Out().i32(0).utf("").toBytes())));
		// Made: its founder leads it, and the list has both.
		assertEquals("120", last(send(69, new Wire.Out().utf("Ironhold").toBytes())));
		assertEquals(100, hero.guildPosition);
		assertEquals("Ironhold", hero.guildName);
		assertEquals("You are in a guild", last(send(69, new Wire.Out().utf("Other").toBytes())));
		java.io.DataInputStream page = send(127, new Wire.Out().i16(0).i8(1).utf("").i32(0).i8(0).toBytes()).get(0).in();
		assertEquals(2, page.readShort());
	}
}
