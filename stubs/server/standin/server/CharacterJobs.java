package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: attributes and points, title, skills and the character's data.
 * Its data lines: "character points free constitution strength intelligence agility vigour will"
 * (what a new character starts with), "character level n" (its level, 1 without the line) and
 * "character item id count" (an item a new character gets).
 */
final class CharacterJobs extends Jobs {
	/** Packet.createAttributeDistribute (points given or taken back) and buildStatBlock (all taken back). */
	static final int DISTRIBUTE = 80, TAKE_BACK = 81;
	/** Packet.createIntShortWithCount: use the item of a bag slot (i32 target, -1 = the character; i16 slot). */
	static final int USE = 10;
	/** Packet.ofString: the character's sign (UTF); PetInfoPanel reads the reply as 74. */
	static final int SIGN = 64, SIGN_REPLY = 74;
	/** The item that resets the points (ResetItemHintAction looks for it in the bag). */
	static final int RESET_ITEM = 10317;

	private int startPoints, startLevel = 1;
	private final int[] startBase = { 10, 10, 10, 10, 10, 10 };
	private final List<int[]> startItems = new ArrayList<>();

	CharacterJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (!f[0].equals("character")) {
			return false;
		}
		if (f[1].equals("points")) {
			startPoints = World.num(f[2]);
			for (int i = 0; i < startBase.length; i++) {
				startBase[i] = World.num(f[3 + i]);
			}
		} else if (f[1].equals("level")) {
			startLevel = World.num(f[2]);
		} else if (f[1].equals("item")) {
			startItems.add(new int[] { World.num(f[2]), World.num(f[3]) });
		} else {
			throw new IllegalArgumentException("unknown character line: " + String.join(" ", f));
		}
		return true;
	}

	@Override
	void newHero(Hero hero) {
		hero.level = startLevel;
		hero.freePoints = startPoints;
		System.arraycopy(startBase, 0, hero.base, 0, startBase.length);
		for (int[] item : startItems) {
			world.items.give(hero, item[0], item[1]);
		}
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		if (hero == null) {
			return false;
		}
		switch (request.opcode) {
		case DISTRIBUTE:
		case TAKE_BACK:
			distribute(hero, request, in, answer);
			return true;
		case SIGN:
			// The sign dialog takes at most 20 characters.
			hero.sign = in.readUTF();
			if (hero.sign.length() > 20) {
				hero.sign = hero.sign.substring(0, 20);
			}
			answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
			World.reply(answer, request, SIGN_REPLY, new byte[0]);
			return true;
		case USE: {
			int target = in.readInt();
			int slot = in.readShort();
			Items.Stack stack = Items.at(hero, slot);
			if (target != -1 || stack == null || stack.def.id != RESET_ITEM || slot < Items.BAG_FIRST) {
				return false; // another use: the bag's (BagJobs)
			}
			resetPoints(hero, slot, stack, request, answer);
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * Rows of i32 (u8 rows, each u8 n + n x i32); row 0 holds the change of each base attribute.
	 * Points given come from the free points, points taken back return to them; a base never goes
	 * below 0. The character's record (8) goes first, then the reply of the request's own opcode,
	 * on which AttributePanel2 reloads its draft from that record.
	 */
	private void distribute(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int[] change = new int[6];
		int rows = in.readUnsignedByte();
		for (int r = 0; r < rows; r++) {
			int n = in.readUnsignedByte();
			for (int i = 0; i < n; i++) {
				int value = in.readInt();
				if (r == 0 && i < change.length) {
					change[i] = value;
				}
			}
		}
		int given = 0;
		for (int i = 0; i < change.length; i++) {
			if (hero.base[i] + change[i] < 0) {
				World.refuse(answer, request, "Not so many points to take back");
				return;
			}
			given += change[i];
		}
		if (given > hero.freePoints) {
			World.refuse(answer, request, "Not so many free points");
			return;
		}
		for (int i = 0; i < change.length; i++) {
			hero.base[i] += change[i];
		}
		hero.freePoints -= given;
		answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
		World.reply(answer, request, request.opcode, new byte[0]);
	}

	/**
	 * The reset item (client slot numbering, Items.at): one is used up, and every point above the
	 * start values goes back to the free points. The slot's new content (Items.SLOTS) and the
	 * character's record (8) go before the reply 10, on which PointResetResult builds the panel anew.
	 */
	private void resetPoints(Hero hero, int slot, Items.Stack stack, Command request, Answer answer) {
		if (--stack.count == 0) {
			Items.put(hero, slot, null);
		}
		for (int i = 0; i < startBase.length; i++) {
			hero.freePoints += hero.base[i] - startBase[i];
			hero.base[i] = startBase[i];
		}
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, slot)));
		answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
		World.reply(answer, request, USE, new byte[0]);
	}
}
