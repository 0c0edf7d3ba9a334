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
 * Stands in for the game's server: chat channels and mail.
 * <p>
 * Chat (opcode 25, Packet.buildEntityInfo): the line goes out as a chat push (opcode 2, the record
 * ChatMessage.readFrom reads) to those who see the channel, the sender among them. Channel kinds
 * (ChatChannelPanel.channelTypes): 6 global, 1 local (the sender's map), 2 team, 3 guild, 4 school
 * (the sender's school), 5 whisper (the target and the sender); a line with the loudspeaker
 * (highlight 1) reaches everyone in the world. Item links in the content (\bXX, XX the bag slot of
 * the client in hex, ItemLinkAppender) become the link rows: the item's name, kept under a link
 * number that the link click asks for.
 */
public final class MailJobs extends Jobs {
	static final int CHAT = 25, CHAT_PUSH = 2, LINK = 56, DIALOG = 27;
	/** Mail requests: list, read, send, take the attachments, delete, to the GM. */
	static final int LIST = 90, READ = 91, SEND = 92, TAKE = 93, DELETE = 94, GM = 95;
	/** A page of the mail list; the sender id of system mail (MailScreen gives it no reply button). */
	static final int PAGE = 10, SYSTEM = 1000;
	/** Mail types: system, from a player. */
	static final int TYPE_SYSTEM = 1, TYPE_PLAYER = 2;

	/**
	 * One mail. State (Mail.isPending, isRead, hasAttachments): 0 new, 1 new with attachments,
	 * 4 read, 5 read with attachments. Money (Mail.money1..3 and requiredMoney1..3): gold, silver
	 * and copper, the character's Hero.gold, Hero.silver and Hero.money.
	 */
	public static final class Mail {
		public int id, type, senderId, recipientId, state, copper, copperAsked;
		public String senderName, recipientName, title, content;
		public long sent = System.currentTimeMillis();
		/** What is attached, three at most. */
		public final List<Items.Stack> attachments = new ArrayList<>();
		/** The gold and silver given, and asked for the attachments. */
		public int gold, silver, goldAsked, silverAsked;

		boolean hasAttachments() {
			return gold > 0 || silver > 0 || copper > 0 || !attachments.isEmpty();
		}
	}

	/** The mails of the data file that a new character finds in its box: "mail title content copper [item count]". */
	private final List<String[]> welcome = new ArrayList<>();
	private int nextMail = 1;
	/** Chat kinds. */
	static final int LOCAL = 1, TEAM = 2, GUILD = 3, SCHOOL = 4, WHISPER = 5, GLOBAL = 6;

	/** The items that chat lines linked, by link number. */
	final List<Items.Stack> linked = new ArrayList<>();

	MailJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (!f[0].equals("mail")) {
			return false;
		}
		welcome.add(f);
		return true;
	}

	@Override
	void newHero(Hero hero) {
		for (String[] f : welcome) {
			Mail mail = new Mail();
			mail.type = TYPE_SYSTEM;
			mail.senderId = SYSTEM;
			mail.senderName = "System";
			mail.title = f[1];
			mail.content = f[2];
			mail.copper = World.num(f[3]);
			Items.Def def = f.length > 5 ? world.items.def(World.num(f[4])) : null;
			if (def != null) {
				mail.attachments.add(new Items.Stack(def, World.num(f[5])));
			}
			deliver(hero, mail);
		}
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		switch (request.opcode) {
		case CHAT:
			chat(account, request, in, answer);
			return true;
		case LINK: {
			// Packet.ofByteInt: i8 link type, i32 link number; a linked item shows in a message
			// dialog (opcode 27: UTF title, UTF text, u8 kind 0).
			int type = in.readByte();
			int number = in.readInt();
			Items.Stack stack = type == 1 && number >= 0 && number < linked.size() ? linked.get(number) : null;
			if (stack == null) {
				World.refuse(answer, request, "The link is gone");
			} else {
				String desc = stack.def.more.getOrDefault("desc", "");
				World.reply(answer, request, DIALOG, new Wire.Out().utf(stack.def.name).utf(desc).i8(0).toBytes());
			}
			return true;
		}
		case LIST:
		case READ:
		case SEND:
		case TAKE:
		case DELETE:
		case GM:
			if (account.playing == null) {
				World.refuse(answer, request, "Not in the world");
			} else {
				mail(account.playing, request, in, answer);
			}
			return true;
		default:
			return false;
		}
	}

	/** Chat: kind, sender, target, highlight, the link rows, content (Packet.buildEntityInfo). */
	private void chat(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		int kind = in.readByte();
		in.readInt();
		in.readUTF();
		int targetId = in.readInt();
		String targetName = in.readUTF();
		int highlight = in.readByte();
		for (int links = in.readByte(); links > 0; links--) {
			in.readByte();
			in.readInt();
			in.readUTF();
			in.readByte();
			in.readShort();
		}
		String content = in.readUTF();
		Hero hero = account.playing;
		if (hero == null || content.trim().isEmpty()) {
			World.refuse(answer, request, "Nothing to say");
			return;
		}
		Account target = null;
		Hero to = null;
		if (kind == WHISPER) {
			// Whom the friends list shows online (TeamJobs.online: played, or standing from the data
			// file) hears a whisper; one that no account plays has no client, the line stays the sender's.
			TeamJobs heroes = (TeamJobs) world.jobs.stream().filter(j -> j instanceof TeamJobs).findFirst().get();
			to = targetId > 0 ? heroes.hero(targetId) : heroes.hero(targetName);
			if (to == null || !heroes.online(to)) {
				World.refuse(answer, request, (to == null ? targetName : to.name) + " is not online");
				return;
			}
			target = heroes.playedBy(to);
		}
		if (highlight == 1) {
			// The loudspeaker: one is used up from the bag (an item of type 9, category 6).
			int slot = hero.bag.size() - 1;
			while (slot >= 0 && !(hero.bag.get(slot) != null && hero.bag.get(slot).def.type == 9
					&& hero.bag.get(slot).def.num("category", 0) == 6)) {
				slot--;
			}
			if (slot < 0) {
				World.refuse(answer, request, "No loudspeaker in the bag");
				return;
			}
			Items.Stack stack = hero.bag.get(slot);
			if (--stack.count == 0) {
				hero.bag.set(slot, null);
			}
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero, Items.BAG_FIRST + slot));
		}
		account.chat.add(content);
		Wire.Out out = new Wire.Out().i8(kind).i32(hero.id).utf(hero.name);
		if (to != null) {
			out.i32(to.id).utf(to.name);
		} else {
			out.i32(-1).utf("");
		}
		out.i8(highlight);
		links(hero, content, out);
		byte[] line = out.utf(content).i16(0).toBytes();
		for (Account other : world.accounts()) {
			Hero them = other.playing;
			if (them != null && (other == account || other == target || highlight == 1 && kind != WHISPER
					|| sees(kind, hero, them))) {
				world.push(other, CHAT_PUSH, 0, line);
			}
		}
		World.done(answer, request);
	}

	/** Whether a character sees a line of this kind that hero said (other than its sender and target). */
	static boolean sees(int kind, Hero hero, Hero them) {
		switch (kind) {
		case GLOBAL:
			return true;
		case LOCAL:
			return them.mapId == hero.mapId;
		case SCHOOL:
			return them.school == hero.school;
		default:
			// team and guild: their members are kept by the team and guild areas
			return false;
		}
	}

	/** The link rows of the item links of content: type 1, link number, name, colour 1, icon 0. */
	private void links(Hero hero, String content, Wire.Out out) {
		List<Items.Stack> items = new ArrayList<>();
		for (int i = content.indexOf("\\b"); i >= 0 && i + 3 < content.length(); i = content.indexOf("\\b", i + 1)) {
			Items.Stack stack = null;
			try {
				int slot = Integer.parseInt(content.substring(i + 2, i + 4), 16) - Items.BAG_FIRST;
				stack = slot >= 0 && slot < hero.bag.size() ? hero.bag.get(slot) : null;
			} catch (NumberFormatException ex) {
				// not an item link
			}
			if (stack != null) {
				items.add(new Items.Stack(stack.def, stack.count));
			}
		}
		out.i8(items.size());
		for (Items.Stack stack : items) {
			linked.add(stack);
			out.i8(1).i32(linked.size() - 1).utf(stack.def.name).i8(1).i16(0);
		}
	}

	/** The mail requests of a character in the world. */
	private void mail(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		if (request.opcode == SEND || request.opcode == GM) {
			send(hero, request, in, answer);
			return;
		}
		if (request.opcode == LIST) {
			int kind = in.readByte();
			int offset = Math.max(0, in.readShort());
			List<Mail> list = new ArrayList<>();
			for (int i = hero.mail.size() - 1; i >= 0; i--) {
				Mail mail = hero.mail.get(i);
				if (kind == 0 || kind == mail.type) {
					list.add(mail);
				}
			}
			List<Mail> page = list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE, list.size()));
			Wire.Out out = new Wire.Out().i8(kind).i16(list.size()).i16(offset).i8(page.size());
			for (Mail mail : page) {
				out.i32(mail.id).i32(mail.senderId).utf(mail.senderName).utf(mail.title).i64(mail.sent).i16(0)
						.i8(mail.type).i8(mail.state);
			}
			World.reply(answer, request, LIST, out.toBytes());
			return;
		}
		int id = in.readInt();
		Mail mail = null;
		for (Mail m : hero.mail) {
			mail = m.id == id ? m : mail;
		}
		if (mail == null) {
			World.refuse(answer, request, "No such mail");
			return;
		}
		if (request.opcode == READ) {
			mail.state = mail.hasAttachments() ? 5 : 4;
		} else if (request.opcode == TAKE) {
			if (!take(hero, mail, request, answer)) {
				return;
			}
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
			BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
		} else {
			hero.mail.remove(mail);
			World.reply(answer, request, DELETE, new Wire.Out().i32(mail.id).toBytes());
			return;
		}
		World.reply(answer, request, request.opcode, detail(mail));
	}

	/** Takes a mail's money and attachments into the character's bag; false (refused) if the bag has no room. */
	private boolean take(Hero hero, Mail mail, Command request, Answer answer) {
		if (!mail.hasAttachments()) {
			World.refuse(answer, request, "Nothing to take");
			return false;
		}
		String lacking = mail.goldAsked > hero.gold ? "gold" : mail.silverAsked > hero.silver ? "silver"
				: mail.copperAsked > hero.money ? "copper" : null;
		if (lacking != null) {
			World.refuse(answer, request, "Not enough " + lacking);
			return false;
		}
		List<Items.Stack> given = new ArrayList<>();
		for (Items.Stack stack : mail.attachments) {
			if (!world.items.give(hero, stack.def.id, stack.count)) {
				for (Items.Stack back : given) {
					world.items.take(hero, back.def.id, back.count);
				}
				World.refuse(answer, request, "The bag is full");
				return false;
			}
			given.add(stack);
		}
		hero.gold += mail.gold - mail.goldAsked;
		hero.silver += mail.silver - mail.silverAsked;
		hero.money += mail.copper - mail.copperAsked;
		// What the mail asked goes to its sender.
		for (Account other : world.accounts()) {
			for (Hero sender : other.characters) {
				if (sender.id == mail.senderId) {
					sender.gold += mail.goldAsked;
					sender.silver += mail.silverAsked;
					sender.money += mail.copperAsked;
				}
			}
		}
		mail.gold = mail.silver = mail.copper = 0;
		mail.goldAsked = mail.silverAsked = mail.copperAsked = 0;
		mail.attachments.clear();
		mail.state = 4;
		return true;
	}

	/**
	 * Send (92) or write to the GM (95), Packet.mail: i32 recipient id, UTF recipient name, UTF
	 * title, UTF content, i32 money 1..3, i32 asked money 1..3, 3 x (i16 bag slot, i16 count),
	 * i8 type, i16 stamp. A mail to a character takes its money and attachments from the sender.
	 */
	private void send(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		Mail mail = new Mail();
		mail.type = TYPE_PLAYER;
		mail.senderId = hero.id;
		mail.senderName = hero.name;
		mail.recipientId = in.readInt();
		mail.recipientName = in.readUTF().trim();
		mail.title = in.readUTF();
		mail.content = in.readUTF();
		mail.gold = in.readInt();
		mail.silver = in.readInt();
		mail.copper = in.readInt();
		mail.goldAsked = in.readInt();
		mail.silverAsked = in.readInt();
		mail.copperAsked = in.readInt();
		int[][] attached = new int[3][];
		for (int i = 0; i < 3; i++) {
			attached[i] = new int[] { in.readShort() - Items.BAG_FIRST, in.readShort() };
		}
		if (request.opcode == GM) {
			hero.toGm.add(mail);
			World.done(answer, request);
			return;
		}
		Hero to = null;
		for (Account other : world.accounts()) {
			for (Hero h : other.characters) {
				to = h.name.equals(mail.recipientName) || mail.recipientName.isEmpty() && h.id == mail.recipientId ? h
						: to;
			}
		}
		String refused = to == null ? "No player plays a character of this name" : to == hero ? "A mail to oneself"
				: mail.gold < 0 || mail.gold > hero.gold ? "Not enough gold" : mail.silver < 0 || mail.silver > hero.silver
						? "Not enough silver" : mail.copper < 0 || mail.copper > hero.money ? "Not enough copper" : null;
		List<Items.Stack> stacks = new ArrayList<>();
		for (int[] a : attached) {
			Items.Stack stack = a[0] >= 0 && a[0] < hero.bag.size() ? hero.bag.get(a[0]) : null;
			if (a[0] + Items.BAG_FIRST == -1) {
				continue;
			} else if (stack == null || a[1] <= 0 || a[1] > stack.count) {
				refused = refused != null ? refused : "No such item in the bag";
			} else {
				stacks.add(new Items.Stack(stack.def, a[1]));
			}
		}
		if (refused != null) {
			World.refuseShown(answer, request, refused);
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (attached[i][0] + Items.BAG_FIRST != -1) {
				Items.Stack stack = hero.bag.get(attached[i][0]);
				stack.count -= attached[i][1];
				if (stack.count == 0) {
					hero.bag.set(attached[i][0], null);
				}
			}
		}
		hero.gold -= mail.gold;
		hero.silver -= mail.silver;
		hero.money -= mail.copper;
		BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
		BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
		mail.recipientId = to.id;
		mail.recipientName = to.name;
		mail.attachments.addAll(stacks);
		deliver(to, mail);
		World.reply(answer, request, SEND, new byte[0]);
	}

	/** Puts a mail into a character's box, new. */
	private void deliver(Hero to, Mail mail) {
		mail.id = nextMail++;
		mail.recipientId = to.id;
		mail.recipientName = to.name;
		mail.state = mail.hasAttachments() ? 1 : 0;
		to.mail.add(mail);
	}

	/**
	 * Mail.readMailDetail: i32 id, i32 sender, UTF sender, i32 recipient, UTF recipient, UTF title,
	 * UTF content, i8 type, i64 time, i16 stamp, i8 state, i32 asked money 1..3, i32 money 1..3,
	 * i8 n, n x (i8 slot, ItemStack.readStack record).
	 */
	private byte[] detail(Mail mail) {
		Wire.Out out = new Wire.Out().i32(mail.id).i32(mail.senderId).utf(mail.senderName).i32(mail.recipientId)
				.utf(mail.recipientName).utf(mail.title).utf(mail.content).i8(mail.type).i64(mail.sent).i16(0)
				.i8(mail.state);
		out.i32(mail.goldAsked).i32(mail.silverAsked).i32(mail.copperAsked).i32(mail.gold).i32(mail.silver).i32(mail.copper);
		out.i8(mail.attachments.size());
		for (int i = 0; i < mail.attachments.size(); i++) {
			Items.stackRecord(out.i8(i), mail.attachments.get(i));
		}
		return out.toBytes();
	}
}
