package standin.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Wire.Command;

/**
 * Stands in for the game's server: the state it keeps in memory (accounts, their characters,
 * where each stands, bag and money, the settings blob, the outbox of commands waiting for the
 * account's next reply) and the answer to each request, computed from the request and that
 * state. It plays no game of its own.
 */
public final class World {
	/** Request opcodes (game.main.Packet's builders). */
	static final int LOGIN = 3, CREATE = 5, ENTER = 6, LOGOUT = 7, SERVERS = 9, DELETE = 19, ACK = 16, POLL = 136,
			HEARTBEAT = 137, POLL_EXTRA = 138, SETTINGS = 139, STATS = 140, FILES = 141, CHAT = 25;
	/** Reply opcodes that are not the request's own (game.main.Packet.execute). */
	static final int RESULT = 0, STATE = 1, PLAYER = 8, STEP = 15, MAP = 17, NPCS = 18;
	/** With the system property standin.server.log=true every request and reply is printed. */
	static final boolean LOG = Boolean.getBoolean("standin.server.log");
	/** The data file of the world, relative to the repository root. */
	public static final String DATA = "stubs/server/world.txt";
	/** The characters an account may have (the character screen has four seats). */
	static final int MAX_CHARACTERS = 4;

	/** One account: found by its sign-in key, named in requests by its uid. */
	public static final class Account {
		/** The sign-in key: the channel account (mid of the token) or the typed account name. */
		public final String name;
		/** The uid of the request urls (u=), made here. */
		public final String uid;
		public String password = "";
		public int sid;
		public final List<Hero> characters = new ArrayList<>();
		/** The character in the world, null outside it. */
		public Hero playing;
		/** What Packet.settings uploaded last: the blob, the bits and the speed. */
		public byte[] settings;
		public int settingBits;
		public int settingSpeed;
		/** Commands for this account, sent with its next reply (or pushed on its socket). */
		public final ArrayDeque<Command> outbox = new ArrayDeque<>();
		/** The chat lines the account sent (their content), oldest first. */
		public final List<String> chat = new ArrayList<>();
		/** TeamJobs: waiting for an arena match since this serial (0 = not waiting). */
		public int arenaSince;

		// accounts: (AccountJobs)
		/** The logins the account has made (a sign-in, a re-login, a server switch). */
		public int logins;

		Account(String name, String uid) {
			this.name = name;
			this.uid = uid;
		}
	}

	/** One character. */
	public static final class Hero {
		public final int id;
		public String name;
		public final int gender, school, hair, face, hairColor;
		public int level = 1;
		public int mapId;
		/** Position in tiles. */
		public int x, y;
		public int money;
		/** The bag: a stack per slot, null where the slot is empty ({@link Items}). */
		public final List<Items.Stack> bag = new ArrayList<>();
		// GuildJobs: the guild (negative while an application to it waits), its name, the position
		// in it (10 member, 20 elder, 90 vice, 100 leader).
		public int guildId;
		public String guildName = "";
		public int guildPosition;
		/** GuildJobs: the ids of its friends and of its blacklist, oldest first. */
		public final List<Integer> friends = new ArrayList<>(), blacklist = new ArrayList<>();
		/** TeamJobs: the id of its team's leader (0 = no team); the character that asked it last. */
		public int teamId;
		public int askedBy;
		/** TeamJobs: a member that follows its team's leader. */
		public boolean following;

		// character area (CharacterJobs): the six base attributes (constitution, strength,
		// intelligence, agility, vigour, will), the free points, the sign, the skills.
		public final int[] base = { 10, 10, 10, 10, 10, 10 };
		public int freePoints;
		public String sign = "";

		Hero(int id, String name, int gender, int school, int hair, int face, int hairColor) {
			this.id = id;
			this.name = name;
			this.gender = gender;
			this.school = school;
			this.hair = hair;
			this.face = face;
			this.hairColor = hairColor;
		}

		// map (MapJobs):
		/** 1..4: a visitor's character, whose name the player is asked to change on entering. */
		public int visitor;
		/** Dead (a lost battle): revived by a return to town or, with a charm, in place. */
		public boolean dead;
		// bag (BagJobs): what is worn (the client's slots 0-19), the warehouse (slots 92-187), its
		// pages bought and its remote access; gold and silver beside money, which is the copper.
		public final Items.Stack[] worn = new Items.Stack[20];
		public final Items.Stack[] warehouse = new Items.Stack[96];
		public int warehouseLevel = 1;
		public boolean warehouseField;
		public int gold, silver;
		// mail (MailJobs): the mailbox, newest last, and what the character wrote to the GM
		public final List<MailJobs.Mail> mail = new ArrayList<>();
		public final List<MailJobs.Mail> toGm = new ArrayList<>();
		// quest (QuestJobs): the quests the character holds, in the order accepted, those it
		// finished, and the experience their rewards gave
		public final List<Integer> quests = new ArrayList<>();
		public final List<Integer> questsDone = new ArrayList<>();
		public int experience;
		// ShopJobs: honor (PlayerCharacter.fame) beside the gold, silver and copper (money); the
		// yuanbao recharged this month; the calendar rewards claimed (year * 10000 + month * 100 +
		// kind) and the gift codes used.
		public int honor, recharged;
		public final java.util.Set<Integer> claimedRewards = new java.util.TreeSet<>();
		public final java.util.Set<String> usedCodes = new java.util.TreeSet<>();
		// trade (TradeJobs): the character's booth, the lots on its shelf (empty while it keeps no booth)
		public final List<TradeJobs.Lot> booth = new ArrayList<>();
		// trade (TradeJobs): the character's orders on the market, oldest first
		public final List<TradeJobs.Order> orders = new ArrayList<>();
		// character (CharacterJobs): the skills it knows (ids of the "character skill" lines), the
		// one it has activated (0: none), its pets (the client's slots 84-91, CharacterJobs.Pet)
		public final List<Integer> skills = new ArrayList<>();
		public int activeSkill;
		public final List<CharacterJobs.Pet> pets = new ArrayList<>();
		/** The battle pet's id (0: none); the player record gives its slot (CharacterJobs.battleSlot). */
		public int battlePet;
		// battle (BattleJobs): the skills the character used in its last battle reported (its orders 33)
		public final List<Integer> skillsUsed = new ArrayList<>();
		// tower: the tower level the character stands on (the record's extraB), the highest it may challenge (extraA,
		// ActivityJobs.newHero: the tower's top, as a skip may jump to any level above)
		public int towerLevel = 1, towerTop;
	}

	/** A map the server knows: its header and its npcs. */
	public static final class MapInfo {
		public final int id;
		public final String name;
		public final int tileSize = 24, width, height, background;
		public final int startX, startY;
		public final List<NpcInfo> npcs = new ArrayList<>();

		MapInfo(int id, String name, int width, int height, int background, int startX, int startY) {
			this.id = id;
			this.name = name;
			this.width = width;
			this.height = height;
			this.background = background;
			this.startX = startX;
			this.startY = startY;
		}
	}

	/** An npc of a map; position in tiles. */
	public static final class NpcInfo {
		public final int tile, npcId, x, y, direction, level;
		public final String name;

		NpcInfo(int tile, int npcId, String name, int x, int y, int direction, int level) {
			this.tile = tile;
			this.npcId = npcId;
			this.name = name;
			this.x = x;
			this.y = y;
			this.direction = direction;
			this.level = level;
		}

		// battle: the npc's kind (Npc.read): 3 a dialog, 5 one with fight services (BattleJobs)
		public int kind = 3;
		// quest: its role in a guild war on its map (Npc.speed, InfoPanel.layoutNpc): 84 the flag, 83 a tent
		public int role;
	}

	final Map<String, Account> byName = new LinkedHashMap<>();
	private final Map<String, Account> byUid = new LinkedHashMap<>();
	private final Map<Integer, MapInfo> maps = new LinkedHashMap<>();
	/** The map new characters start on. */
	public final int firstMap;
	private int nextAccount = 1;
	private int nextHero = 100001;
	private int nextSid = 1;
	private final long started = System.currentTimeMillis();
	/** Server name and the address and socket port the server list gives. */
	String serverName = "Stand-in";
	String address = "127.0.0.1:0";
	int socketPort;

	/** The shared item model: definitions, bags and money. */
	public final Items items = new Items(this);
	/**
	 * The areas of jobs: each loads its kinds of data lines and answers its requests, asked in this
	 * order. Where two share an opcode, the one that takes only its own requests comes first (the
	 * NPC quest panel's 10 before the bag's use, which takes every 10).
	 */
	/** The maps' area, which also serves the files the client lacks before a sign-in. */
	final MapJobs mapJobs = new MapJobs(this);
	final List<Jobs> jobs = Arrays.asList(items, mapJobs, new AccountJobs(this), new CharacterJobs(this),
			new QuestJobs(this), new BagJobs(this), new EnhanceJobs(this), new ShopJobs(this), new TradeJobs(this),
			new GuildJobs(this), new TeamJobs(this), new MailJobs(this), new BattleJobs(this), new ActivityJobs(this));

	/** The world of the data file that the system property standin.server.data names (default {@link #DATA}). */
	public World() {
		this(Paths.get(System.getProperty("standin.server.data", DATA)));
	}

	/**
	 * The world of a data file: one record a line, whitespace between fields, the first field its
	 * kind; # starts a comment, and a field in double quotes may hold spaces. World reads "map"
	 * (id name width height background startX startY) and "npc" (map tile npcId name x y direction
	 * level); each area of {@link #jobs} reads its own kinds. The first map is where new characters
	 * start.
	 */
	public World(Path data) {
		int first = 0;
		try {
			for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
				String[] f = fields(line);
				if (f.length == 0) {
					continue;
				}
				if (f[0].equals("map")) {
					MapInfo map = new MapInfo(num(f[1]), f[2], num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[7]));
					maps.put(map.id, map);
					first = first == 0 ? map.id : first;
				} else if (f[0].equals("npc")) {
					maps.get(num(f[1])).npcs.add(new NpcInfo(num(f[2]), num(f[3]), f[4], num(f[5]), num(f[6]),
							num(f[7]), num(f[8])));
					maps.get(num(f[1])).npcs.get(maps.get(num(f[1])).npcs.size() - 1).role = f.length > 9 ? num(f[9]) : 0;
				} else if (!jobs.stream().anyMatch(area -> area.load(f))) {
					throw new IllegalArgumentException("unknown kind of record: " + line);
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		firstMap = first;
	}

	/** The fields of a data line: split on whitespace, "quoted text" one field, # to the end a comment. */
	static String[] fields(String line) {
		List<String> fields = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(#.*)|(\\S+)").matcher(line);
		while (m.find() && m.group(2) == null) {
			fields.add(m.group(1) != null ? m.group(1) : m.group(3));
		}
		return fields.toArray(new String[0]);
	}

	/** A number of a data line: decimal, or hexadecimal after 0x. */
	static int num(String field) {
		return field.startsWith("0x") ? (int) Long.parseLong(field.substring(2), 16) : Integer.parseInt(field);
	}

	/** The server time of replies: seconds since the start, always increasing. */
	int serverTime() {
		return (int) ((System.currentTimeMillis() - started) / 1000) + 1;
	}

	public synchronized MapInfo map(int id) {
		return maps.get(id);
	}

	/** The account of this sign-in key, null if none signed in with it. */
	public synchronized Account account(String name) {
		return byName.get(name);
	}

	public synchronized Account accountByUid(String uid) {
		return uid == null ? null : byUid.get(uid);
	}

	public synchronized List<Account> accounts() {
		return new ArrayList<>(byName.values());
	}

	/** Queues a command for the account's next reply (a test's push: chat, state, ...). */
	public synchronized void push(Account account, int opcode, int targetId, byte[] payload) {
		account.outbox.add(new Command(opcode, 0, targetId, payload));
	}

	/** A system message (MapJobs.systemMessage): every account in the world hears it. */
	public synchronized void announce(String text) {
		for (Account account : byName.values()) {
			if (account.playing != null) {
				push(account, MapJobs.CHAT, 0, MapJobs.systemMessage(text));
			}
		}
	}

	/** The outbox emptied into a list. */
	synchronized List<Command> drain(Account account) {
		List<Command> commands = new ArrayList<>(account.outbox);
		account.outbox.clear();
		return commands;
	}

	/** What a batch gives: the replies, and the account it ran for (a login may change it). */
	static final class Answer {
		final List<Command> commands = new ArrayList<>();
		Account account;
	}

	/**
	 * Runs the commands of one request for the account (null before a login) and returns the
	 * replies, with the account's outbox after them.
	 */
	synchronized Answer handle(Account account, List<Command> requests) {
		Answer answer = new Answer();
		answer.account = account;
		for (Command request : requests) {
			try {
				handle(request, answer);
			} catch (IOException ex) {
				reply(answer, request, RESULT, Records.result(-1, request.opcode, "Bad request"));
			}
		}
		if (answer.account != null) {
			answer.commands.addAll(drain(answer.account));
		}
		if (LOG && !(requests.isEmpty() && answer.commands.isEmpty())) {
			System.err.println("stand-in game server: " + (answer.account == null ? "-" : answer.account.uid) + " "
					+ requests + " -> " + answer.commands);
		}
		return answer;
	}

	private void handle(Command request, Answer answer) throws IOException {
		DataInputStream in = request.in();
		Account account = answer.account;
		switch (request.opcode) {
		case SERVERS:
			reply(answer, request, SERVERS, Records.servers(accountJobs().serverNames(), address, socketPort));
			return;
		case LOGIN:
			login(request, in.readUTF(), in.readUTF(), in.readUTF(), answer);
			return;
		case AccountJobs.REGISTER:
			accountJobs().register(request, in, answer);
			return;
		case POLL:
		case HEARTBEAT:
		case POLL_EXTRA:
		case ACK:
		case STATS:
			done(answer, request);
			return;
		default:
			break;
		}
		if (account == null) {
			if (request.opcode == LOGOUT) {
				done(answer, request);
			} else if (request.opcode != FILES || !mapJobs.handle(null, request, request.in(), answer)) {
				// (The files the client still lacks, served by MapJobs, are asked for before a sign-in too.)
				unsupported(answer, request);
			}
			return;
		}
		switch (request.opcode) {
		case CREATE:
			create(account, request, in, answer);
			break;
		case DELETE: {
			String name = in.readUTF();
			Hero hero = find(account, name);
			if (hero == null) {
				refuse(answer, request, "No such character");
			} else {
				account.characters.remove(hero);
				if (account.playing == hero) {
					account.playing = null;
				}
				reply(answer, request, DELETE, characters(account));
			}
			break;
		}
		case ENTER:
			enter(account, request, in.readInt(), answer);
			break;
		case LOGOUT:
			for (Jobs area : jobs) {
				area.leave(account);
			}
			account.playing = null;
			account.outbox.clear();
			done(answer, request);
			break;
		case SETTINGS: {
			// Packet.settings: the blob as it stands, then i32 bits, i16 speed.
			byte[] payload = request.payload;
			if (payload.length >= 6) {
				account.settings = Arrays.copyOf(payload, payload.length - 6);
				DataInputStream tail = new DataInputStream(
						new ByteArrayInputStream(payload, payload.length - 6, 6));
				account.settingBits = tail.readInt();
				account.settingSpeed = tail.readShort();
			}
			done(answer, request);
			break;
		}
		default:
			for (Jobs area : jobs) {
				if (area.handle(account, request, request.in(), answer)) {
					return;
				}
			}
			unsupported(answer, request);
			break;
		}
	}

	/**
	 * Login (opcode 3: UTF token, UTF account, UTF password). A token (LoginSdk: Base64 of
	 * "mid=..&user=..&..") signs in the channel account named by mid; without one, the typed
	 * account name signs in, or the uid a former reply gave. An unknown account is made here; a
	 * typed account keeps the first password it was given. On an accounts-only server
	 * ({@link AccountJobs}) only a registered typed account with its password signs in.
	 */
	void login(Command request, String token, String name, String password, Answer answer) {
		AccountJobs accounts = accountJobs();
		String key = null;
		boolean typed = false;
		if (token != null && token.length() > 0 && !accounts.accountsOnly) {
			key = tokenAccount(token);
		} else if (name != null && name.length() > 0) {
			key = name;
			typed = true;
		}
		if (!accounts.admits(request, key, password, answer)) {
			return;
		}
		if (key == null) {
			reply(answer, request, RESULT, Records.result(-1, request.opcode, "No account"));
			return;
		}
		Account account = byName.get(key);
		if (account == null && typed) {
			account = byUid.get(key);
		}
		if (account == null) {
			account = open(key, typed && password != null ? password : "");
		} else if (typed && account.password.length() > 0 && password != null && password.length() > 0
				&& !account.password.equals(password)) {
			reply(answer, request, RESULT, Records.result(-2, request.opcode, "Wrong password"));
			return;
		}
		// The client repeats its login until the reply comes: the same account, no new session.
		if (account.sid == 0 || account != answer.account) {
			account.sid = nextSid++;
		}
		account.playing = null;
		account.logins++;
		answer.account = account;
		Wire.Out out = new Wire.Out().utf(account.uid).i32(account.sid).i32(1);
		Records.characters(out, account.characters, this);
		reply(answer, request, LOGIN, out.toBytes());
	}

	/** A new account of this sign-in key and password. */
	Account open(String key, String password) {
		Account account = new Account(key, "u" + nextAccount++);
		account.password = password;
		byName.put(key, account);
		byUid.put(account.uid, account);
		return account;
	}

	/** The area of accounts and passwords. */
	AccountJobs accountJobs() {
		for (Jobs area : jobs) {
			if (area instanceof AccountJobs) {
				return (AccountJobs) area;
			}
		}
		throw new IllegalStateException("no account area");
	}

	/** The account a sign-in token names: its mid (the channel's account id), else the token. */
	static String tokenAccount(String token) {
		try {
			String text = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
			for (String pair : text.split("&")) {
				if (pair.startsWith("mid=") && pair.length() > 4) {
					return URLDecoder.decode(pair.substring(4), "UTF-8");
				}
			}
		} catch (IllegalArgumentException | UnsupportedEncodingException ex) {
			// not a LoginSdk token: the token itself names the account
		}
		return token;
	}

	/** Create (opcode 5: UTF name, i8 gender, i8 school, i8 hair, i8 face, i8 hair colour, i32 server). */
	private void create(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		String name = in.readUTF().trim();
		int gender = in.readByte();
		int school = in.readByte();
		int hair = in.readByte();
		int face = in.readByte();
		int hairColor = in.readByte();
		if (name.isEmpty()) {
			refuse(answer, request, "The name is empty");
			return;
		}
		if (account.characters.size() >= MAX_CHARACTERS) {
			refuse(answer, request, "No free seat");
			return;
		}
		for (Account other : byName.values()) {
			if (find(other, name) != null) {
				refuse(answer, request, "The name is taken");
				return;
			}
		}
		Hero hero = new Hero(nextHero++, name, gender, school, hair, face, hairColor);
		MapInfo map = maps.get(firstMap);
		hero.mapId = map.id;
		hero.x = map.startX;
		hero.y = map.startY;
		for (Jobs area : jobs) {
			area.newHero(hero);
		}
		account.characters.add(hero);
		reply(answer, request, CREATE, characters(account));
	}

	/** Enter the world (opcode 6: i32 character id): the character's scene. */
	private void enter(Account account, Command request, int id, Answer answer) {
		Hero hero = null;
		for (Hero h : account.characters) {
			if (h.id == id) {
				hero = h;
			}
		}
		if (hero == null) {
			refuse(answer, request, "No such character");
			return;
		}
		account.playing = hero;
		MapInfo map = maps.get(hero.mapId);
		if (map == null) {
			map = maps.get(firstMap);
			hero.mapId = map.id;
			hero.x = map.startX;
			hero.y = map.startY;
		}
		scene(account, hero, request, answer);
	}

	/**
	 * The scene of a character as the server holds it: the player (8), its map (17), the map's
	 * npcs (18), the bag and purse (Items), a step of the player onto its place (15) and the client state 12, map load (1).
	 * Entering sends it, and so do a refresh and a reset of the position (MapJobs).
	 */
	void scene(Account account, Hero hero, Command request, Answer answer) {
		MapInfo map = maps.get(hero.mapId);
		reply(answer, request, PLAYER, Records.player(hero));
		reply(answer, request, MAP, Records.map(map));
		reply(answer, request, NPCS, Records.npcs(map.npcs, map.tileSize));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, items.slots(hero)));
		answer.commands.add(new Command(Items.PURSE, 0, 0, items.purse(hero)));
		byte[] step = new Wire.Out().i32(hero.id).i32(hero.x * map.tileSize).i32(hero.y * map.tileSize).i8(127)
				.toBytes();
		answer.commands.add(new Command(STEP, 0, hero.id, step));
		for (Jobs area : jobs) {
			area.enter(account, hero, request, answer);
		}
		reply(answer, request, STATE, new byte[] { 12 });
	}

	static Hero find(Account account, String name) {
		for (Hero hero : account.characters) {
			if (hero.name.equals(name)) {
				return hero;
			}
		}
		return null;
	}

	private byte[] characters(Account account) {
		Wire.Out out = new Wire.Out();
		Records.characters(out, account.characters, this);
		return out.toBytes();
	}

	/** A reply for the session (target 0) with the request's serial. */
	static void reply(Answer answer, Command request, int opcode, byte[] payload) {
		answer.commands.add(new Command(opcode, request.serial, 0, payload));
	}

	/** A request that gives no data: a waiting listener hears result 0; otherwise nothing. */
	static void done(Answer answer, Command request) {
		if (request.serial != 0) {
			reply(answer, request, RESULT, Records.result(0, request.opcode, ""));
		}
	}

	/**
	 * A request this stand-in does not serve (or one before a sign-in): a waiting listener hears
	 * result -1; a request nobody waits on is only logged, so that the player sees no tip for it.
	 */
	private static void unsupported(Answer answer, Command request) {
		if (request.serial != 0) {
			refuse(answer, request, "Not available on this server");
		} else {
			System.err.println("stand-in game server: not served: " + request);
		}
	}

	/** A refused request: result -1 with the reason (shown to the player when nobody waits). */
	static void refuse(Answer answer, Command request, String text) {
		reply(answer, request, RESULT, Records.result(-1, request.opcode, text));
	}

	/**
	 * A refusal of a request whose waiting listener shows no result (it reads only its own reply, or takes
	 * nothing): the reason also goes without the serial, which the client shows the player (Packet.execute), then
	 * the result to the listener.
	 */
	static void refuseShown(Answer answer, Command request, String text) {
		if (request.serial != 0) {
			answer.commands.add(new Command(RESULT, 0, 0, Records.result(-1, request.opcode, text)));
		}
		refuse(answer, request, text);
	}
}
