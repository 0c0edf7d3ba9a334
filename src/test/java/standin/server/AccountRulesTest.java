package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Answer;

/** The stand-in server's rules of accounts: sign-in, the accounts-only server, registration, the server list. */
public class AccountRulesTest {
	/**
	 * A one-line map that every world starts from; each test appends its own lines to it.
	 */
	private static final String MAP = "map 1 Meadow 40 30 0x4a7a3a 12 10\n";

	@Test
	public void accountsOnlyServerSendsOtherSignInsToTheLoginPage() throws IOException {
		// The "login accounts" line makes the server accounts-only; the "account" line declares
		// walker with the password secret1.
		World world = world(MAP + "login accounts\naccount walker secret1\n");
		// A channel token alone, and a wrong password: the dialog that switches to the login page.
		assertLoginPage(run(world, World.LOGIN, "bWlkPXVjMQ==", "", ""), "This server signs in with an account and its password.");
		assertLoginPage(run(world, World.LOGIN, "", "walker", "secret2"), "Wrong account or password.");
		assertLoginPage(run(world, World.LOGIN, "", "nobody", "secret1"), "Wrong account or password.");
		// The three refused sign-ins leave walker's login count at 0.
		assertEquals(0, world.account("walker").logins);
		// A channel token with the right name and password signs in. The count goes to 1, and no
		// new account is made.
		Answer answer = run(world, World.LOGIN, "bWlkPXVjMQ==", "walker", "secret1");
		assertEquals(World.LOGIN, answer.commands.get(0).opcode);
		assertSame(world.account("walker"), answer.account);
		assertEquals(1, world.account("walker").logins);
		assertEquals(1, world.accounts().size());
	}

	@Test
	public void registerRefusesWhatTheClientWouldAndMakesTheRest() throws IOException {
		World world = world(MAP + "account walker secret1\n");
		// The refusals are a name of 3 characters, a password of 5 characters and a taken name;
		// none of them changes walker or creates rover.
		assertRefused(run(world, AccountJobs.REGISTER, "abc", "secret1", "", false, ""), "The account name needs 4 to 18 characters");
		assertRefused(run(world, AccountJobs.REGISTER, "rover", "12345", "", false, ""), "The password needs 6 to 20 characters");
		assertRefused(run(world, AccountJobs.REGISTER, "walker", "rover12", "", false, ""), "The account name is taken");
		assertEquals("secret1", world.account("walker").password);
		assertNull(world.account("rover"));
		Answer answer = run(world, AccountJobs.REGISTER, "rover", "rover12", "", false, "");
		assertEquals(World.LOGIN, answer.commands.get(0).opcode);
		assertEquals("rover12", world.account("rover").password);
		assertSame(world.account("rover"), answer.account);
	}

	@Test
	public void openServerKeepsTheFirstPasswordOfATypedAccount() throws IOException {
		// With no "login accounts" line, the first login of an unknown name makes the account with
		// that password.
		World world = world(MAP);
		assertEquals(World.LOGIN, run(world, World.LOGIN, "", "amy", "first1").commands.get(0).opcode);
		DataInputStream in = run(world, World.LOGIN, "", "amy", "other1").commands.get(0).in();
		// A later login with another password gets status -2, the opcode echoed and the message;
		// the login count stays 1.
		assertEquals(-2, in.readShort());
		assertEquals(World.LOGIN, in.readByte());
		assertEquals("Wrong password", in.readUTF());
		assertEquals(1, world.account("amy").logins);
	}

	@Test
	public void serverListNamesTheWorldsServerThenTheDataFiles() throws IOException {
		DataInputStream in = run(world(MAP + "server \"Second\"\n"), World.SERVERS).commands.get(0).in();
		assertEquals(0, in.readShort());
		in.readUTF();
		assertEquals(2, in.readByte());
		assertEquals("Stand-in", in.readUTF());
		in.readUTF();
		in.readInt();
		in.readByte();
		in.readInt();
		assertEquals("Second", in.readUTF());
	}

	/**
	 * World takes a Path, so the data goes through a temporary file.
	 */
	private static World world(String data) throws IOException {
		Path file = Files.createTempFile("accounts", ".txt");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		return new World(file);
	}

	/** One request without an account: strings as UTF, booleans as a byte. */
	private static Answer run(World world, int opcode, Object... values) {
		Wire.Out out = new Wire.Out();
		for (Object value : values) {
			if (value instanceof Boolean) {
				out.i8((Boolean) value ? 1 : 0);
			} else {
				out.utf((String) value);
			}
		}
		// No account, and the Command's other fields are 0 and -1.
		return world.handle(null, Collections.singletonList(new Command(opcode, 0, -1, out.toBytes())));
	}

	/**
	 * The dialog's first string is skipped; the text is followed by the byte 3 and the login-page
	 * byte, and no account is attached.
	 */
	private static void assertLoginPage(Answer answer, String text) throws IOException {
		Command dialog = answer.commands.get(0);
		assertEquals(AccountJobs.DIALOG, dialog.opcode);
		DataInputStream in = dialog.in();
		in.readUTF();
		assertEquals(text, in.readUTF());
		assertEquals(3, in.readByte());
		assertEquals(AccountJobs.LOGIN_PAGE, in.readByte());
		assertNull(answer.account);
	}

	/**
	 * A refusal is a RESULT command with status -1, the REGISTER opcode and the message.
	 */
	private static void assertRefused(Answer answer, String text) throws IOException {
		DataInputStream in = answer.commands.get(0).in();
		assertEquals(World.RESULT, answer.commands.get(0).opcode);
		assertEquals(-1, in.readShort());
		assertEquals(AccountJobs.REGISTER, in.readByte());
		assertEquals(text, in.readUTF());
		assertNull(answer.account);
	}
}
