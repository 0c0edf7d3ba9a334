package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;

/**
 * Stands in for the game's server: accounts and passwords, registration, the character seats.
 * The data line "login accounts" makes a server that signs in only typed accounts with their
 * passwords (the account login page, client state 4); without it a channel sign-in is enough.
 */
final class AccountJobs extends Jobs {
	/** Request opcodes: register (Packet.createRegisterRequest); the server dialog it may answer. */
	static final int REGISTER = 4, DIALOG = 27;
	/** The client state of the account login page (LoginPage). */
	static final int LOGIN_PAGE = 4;
	/** The client's own limits of an account name and a password (RegisterPageListener). */
	static final int NAME_MIN = 4, NAME_MAX = 18, PASSWORD_MIN = 6, PASSWORD_MAX = 20;
	/** Only typed accounts with their passwords sign in. */
	boolean accountsOnly;
	/** The names of the server list after the world's own ("server name" lines). */
	private final List<String> moreServers = new ArrayList<>();

	AccountJobs(World world) {
		super(world);
	}

	/**
	 * Data lines: "login accounts" (see the class), "account name password" (a registered
	 * account), "server name" (one more name in the server list).
	 */
	@Override
	boolean load(String[] fields) {
		if (fields[0].equals("login")) {
			accountsOnly = fields.length > 1 && fields[1].equals("accounts");
			return true;
		}
		if (fields[0].equals("account")) {
			world.open(fields[1], fields[2]);
			return true;
		}
		if (fields[0].equals("server")) {
			moreServers.add(fields[1]);
			return true;
		}
		return false;
	}

	/** The names of the server list: the world's, then those of the data file. */
	List<String> serverNames() {
		List<String> names = new ArrayList<>();
		names.add(world.serverName);
		names.addAll(moreServers);
		return names;
	}

	/**
	 * Whether this login may go on. On an accounts-only server a login that names no registered
	 * account with its password gets a server dialog (27, kind 3) whose closing takes the client to
	 * the account login page.
	 */
	boolean admits(Command request, String name, String password, Answer answer) {
		if (!accountsOnly) {
			return true;
		}
		Account account = name == null || name.isEmpty() ? null : world.byName.get(name);
		if (account != null && account.password.equals(password)) {
			return true;
		}
		toLoginPage(request, answer, account == null && (name == null || name.isEmpty())
				? "This server signs in with an account and its password." : "Wrong account or password.");
		return false;
	}

	/** Dialog 27: UTF title, UTF text, u8 kind 3 (a switch once closed), u8 the client state. */
	static void toLoginPage(Command request, Answer answer, String text) {
		World.reply(answer, request, DIALOG,
				new Wire.Out().utf("Sign in").utf(text).i8(3).i8(LOGIN_PAGE).toBytes());
	}

	/**
	 * Register (opcode 4: UTF account, UTF password, UTF mail, bool mail valid, UTF extra): makes
	 * the account and signs it in (the login's reply 3); a taken or malformed name or password is
	 * refused with result -1 and its reason.
	 */
	void register(Command request, DataInputStream in, Answer answer) throws IOException {
		String name = in.readUTF();
		String password = in.readUTF();
		String trimmed = name.trim();
		if (trimmed.length() < NAME_MIN || trimmed.length() > NAME_MAX) {
			World.refuse(answer, request, "The account name needs 4 to 18 characters");
		} else if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
			World.refuse(answer, request, "The password needs 6 to 20 characters");
		} else if (world.byName.containsKey(name)) {
			World.refuse(answer, request, "The account name is taken");
		} else {
			world.open(name, password);
			world.login(request, "", name, password, answer);
		}
	}
}
