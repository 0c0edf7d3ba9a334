package standin.server;

import java.io.DataInputStream;
import java.io.IOException;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: one area of the jobs that the world serves (the bag, the
 * shops, the guild...). An area reads its own kinds of lines of the data file, gives a new
 * character what it starts with, and answers its own requests from the world's state.
 */
abstract class Jobs {
	final World world;

	Jobs(World world) {
		this.world = world;
	}

	/** Takes a line of the data file if its kind (fields[0]) is this area's. */
	boolean load(String[] fields) {
		return false;
	}

	/** What a character that has just been made gets from this area. */
	void newHero(Hero hero) {
	}

	/**
	 * A character enters the world, or its scene is sent again (a refresh, a reset, a travel): what
	 * this area sends with the map (added to the answer; request is the one being answered).
	 */
	void enter(Account account, Hero hero, Command request, Answer answer) {
	}

	/** The account's character leaves the world (logout); account.playing is still set. */
	void leave(Account account) {
	}

	/**
	 * Answers a request of a signed-in account if its opcode is this area's, adding the replies to
	 * the answer (and to other accounts' outboxes where it concerns them); false if it is not. By
	 * default the account's character in the world serves it (none: false).
	 */
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		return account.playing != null && handle(account, account.playing, request, in, answer);
	}

	/**
	 * The same for an area that serves only an account whose character (hero) is in the world: what
	 * handle(account, request, in, answer) asks of it unless that one is overridden.
	 */
	boolean handle(Account account, Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		return false;
	}
}
