package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: guilds, their members and applications, donations; friends and
 * the blacklist. A character's guild is kept on the character (Hero.guildId, negative while an
 * application waits; Hero.guildPosition) and goes to the client in its player record (8).
 * <p>
 * Data lines:
 * <pre>
 * cost row gold silver copper          a row of the client's cost table (row 4: creating a guild)
 * guildlevel n                         the level a guild's founder needs
 * guild id name level leaderId flourish "notice" "intro"
 * member guildId heroId position       (10 member, 20 elder, 90 vice; the leader is 100)
 * guildwar gold silver copper          what registering for the guild war takes from the guild
 * guildhall mapId                      the map a guild's members enter (createGuildEnter)
 * </pre>
 */
final class GuildJobs extends Jobs {
	/** Requests (game.main.Packet's builders) and the replies the client reads. */
	static final int LIST = 127, DETAIL = 134, CREATE = 69, CREATED = 120, APPLY = 133, NO_GUILD = 121,
			CANCEL = 75, MEMBERS = 128, POSITION = 129, DISBAND = 130, TAX = 65, TAX_SET = 133, TEXTS = 126,
			COSTS = 142, DONATE = 131, NOTICE = 74, DIALOG = 27, ANSWER = 49, FRIENDS = 72, BEFRIEND = 70, MENU_BEFRIEND = 132, UNFRIEND = 71, PLAYER = 73,
			GUILD = 78, WAR = 96, WAR_COST = 135, ENTER = 126, RENAME = 11, RENAME_CARD = 9993;
	/** The rows a list page holds, and the members a guild may have. */
	static final int PAGE = 10, MAX_MEMBERS = 30, LEADER = 100, MEMBER = 10;

	/** One guild. */
	static final class Guild {
		final int id;
		String name;
		int level = 1;
		int leader;
		int flourish;
		int tax;
		String notice = "", intro = "";
		int gold, silver, copper;
		/** The items given to the guild: count by item id. */
		final Map<Integer, Integer> store = new HashMap<>();
		/** The texts the applicants sent with their application, by character id. */
		final Map<Integer, String> signs = new HashMap<>();
		/** The guild this one made war on (0: none), and whether it is registered for the guild war. */
		int war;
		boolean registered;

		Guild(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	final Map<Integer, Guild> guilds = new LinkedHashMap<>();
	/** The cost table rows (gold, silver, copper) of the cost lines, by row. */
	int guildLevel = 1;
	/** What registering for the guild war takes from the guild (gold, silver, copper), and the guilds' map. */
	int[] warCost = new int[3];
	int hall;
	private int nextGuild = 1;
	/** The guild each character was invited into last, by character id. */
	final Map<Integer, Integer> invited = new HashMap<>();
	/** The guild each account looked at last (its detail), which an application goes to. */
	private final Map<Account, Integer> viewing = new HashMap<>();

	GuildJobs(World world) {
		super(world);
	}

	TeamJobs heroes() {
		for (Jobs area : world.jobs) {
			if (area instanceof TeamJobs) {
				return (TeamJobs) area;
			}
		}
		throw new IllegalStateException("no TeamJobs");
	}

	@Override
	boolean load(String[] f) {
		switch (f[0]) {
		case "guildlevel":
			guildLevel = World.num(f[1]);
			return true;
		case "guildwar":
			warCost = new int[] { World.num(f[1]), World.num(f[2]), World.num(f[3]) };
			return true;
		case "guildhall":
			hall = World.num(f[1]);
			return true;
		case "guild": {
			Guild guild = new Guild(World.num(f[1]), f[2]);
			guild.level = World.num(f[3]);
			guild.flourish = World.num(f[5]);
			guild.notice = f[6];
			guild.intro = f[7];
			guilds.put(guild.id, guild);
			nextGuild = Math.max(nextGuild, guild.id + 1);
			join(heroes().hero(World.num(f[4])), guild, LEADER);
			return true;
		}
		case "member":
			join(heroes().hero(World.num(f[2])), guilds.get(World.num(f[1])), World.num(f[3]));
			return true;
		default:
			return false;
		}
	}

	private static void join(Hero hero, Guild guild, int position) {
		hero.guildId = guild.id;
		hero.guildName = guild.name;
		hero.guildPosition = position;
		if (position == LEADER) {
			guild.leader = hero.id;
		}
	}

	private static void quit(Hero hero) {
		hero.guildId = 0;
		hero.guildName = "";
		hero.guildPosition = 0;
	}

	/** The cost table and the founder's level go with the map. */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		Wire.Out out = new Wire.Out().i8(world.items.costs.length);
		for (int[] cost : world.items.costs) {
			out.i32(cost[0]).i32(cost[1]).i32(cost[2]);
		}
		answer.commands.add(new Command(COSTS, 0, 0, out.i32(guildLevel).toBytes()));
	}

	/** The members of a guild (position > 0), or its applicants (position 0), the leader first. */
	List<Hero> members(Guild guild, boolean applicants) {
		List<Hero> list = new ArrayList<>();
		for (Hero hero : heroes().all()) {
			if (hero.guildId == (applicants ? -guild.id : guild.id)) {
				list.add(hero);
			}
		}
		list.sort(Comparator.comparingInt((Hero hero) -> -hero.guildPosition));
		return list;
	}

	@Override
	boolean handle(Account account, Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		switch (request.opcode) {
		case LIST:
			list(request, in.readShort(), in.readByte(), in.readUTF(), in.readInt(), in.readByte(), answer);
			return true;
		case DETAIL: {
			Guild guild = guilds.get(in.readInt());
			if (guild == null) {
				World.refuse(answer, request, "No such guild");
			} else {
				viewing.put(account, guild.id);
				World.reply(answer, request, DETAIL, detail(guild, hero));
			}
			return true;
		}
		case GUILD: {
			// A guild's detail by id (78, buildPayloadRequest: the own guild's, before a war on another).
			Guild guild = guilds.get(in.readInt());
			if (guild == null) {
				World.refuse(answer, request, "No such guild");
			} else {
				World.reply(answer, request, DETAIL, detail(guild, hero));
			}
			return true;
		}
		case WAR:
			war(hero, request, guilds.get(viewing.get(account)), answer);
			return true;
		case WAR_COST:
			register(hero, request, in.readByte() == 2, answer);
			return true;
		case ENTER:
			enter(account, hero, request, in.readInt(), answer);
			return true;
		case RENAME:
			// createRename(2, name): the guild's name (MapJobs renames the character, kind 1).
			if (in.readByte() != 2) {
				return false;
			}
			rename(hero, request, in.readUTF().trim(), answer);
			return true;
		case CREATE:
			create(hero, request, in.readUTF().trim(), answer);
			return true;
		case APPLY:
			in.readByte();
			apply(account, hero, request, in.readUTF(), answer);
			return true;
		case CANCEL: {
			Guild guild = guilds.get(-hero.guildId);
			if (guild == null) {
				World.refuse(answer, request, "No application to cancel");
				return true;
			}
			guild.signs.remove(hero.id);
			quit(hero);
			refresh(hero, answer);
			answer.commands.add(new Command(NO_GUILD, request.serial, hero.id, new byte[0]));
			return true;
		}
		case NOTICE: {
			// The notice (74: UTF notice, UTF the guild's name), set by the leader or a vice.
			String notice = in.readUTF();
			Guild guild = guilds.get(hero.guildId);
			if (guild == null || hero.guildPosition < 90) {
				World.refuse(answer, request, "Only the leader may change it");
				return true;
			}
			guild.notice = notice;
			World.reply(answer, request, TEXTS, new Wire.Out().utf(guild.notice).utf(guild.intro).toBytes());
			return true;
		}
		case MEMBERS:
			members(request, in.readInt(), in.readShort(), in.readByte(), answer);
			return true;
		case POSITION:
			if (request.payload.length == 5) {
				position(hero, request, in.readInt(), in.readByte(), answer);
			} else {
				applicant(hero, request, in.readInt(), in.readByte() == 1, answer);
			}
			return true;
		case DISBAND: {
			Guild guild = guilds.get(hero.guildId);
			if (guild == null || guild.leader != hero.id) {
				World.refuse(answer, request, "Only the leader may disband it");
				return true;
			}
			for (Hero member : heroes().all()) {
				if (Math.abs(member.guildId) == guild.id) {
					quit(member);
				}
			}
			guilds.remove(guild.id);
			refresh(hero, answer);
			World.reply(answer, request, DISBAND, new byte[0]);
			return true;
		}
		case TAX: {
			int rate = in.readShort();
			Guild guild = guilds.get(hero.guildId);
			if (guild == null || guild.leader != hero.id || rate < 0 || rate > 200) {
				World.refuse(answer, request, guild == null || guild.leader != hero.id ? "Only the leader may set it" : "No such rate");
				return true;
			}
			guild.tax = rate;
			World.reply(answer, request, TAX_SET, new Wire.Out().i32(rate).toBytes());
			return true;
		}
		case DONATE:
			donate(hero, request, in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), answer);
			return true;
		case FRIENDS: {
			int group = in.readByte();
			// ofTriple (i8 group, i8 offset, i8 count), or the mail's friend picker ofBytesAndInt (i32 count).
			World.reply(answer, request, FRIENDS, friends(hero, group, in.readByte(), request.payload.length == 6 ? in.readInt() : in.readByte()));
			return true;
		}
		case BEFRIEND:
			befriend(hero, request, in.readByte(), in.readInt(), in.readUTF(), answer);
			return true;
		case MENU_BEFRIEND: {
			int id = in.readInt();
			befriend(hero, request, in.readByte(), id, in.readUTF(), answer);
			return true;
		}
		case UNFRIEND: {
			int group = in.readByte();
			(group == 2 ? hero.blacklist : hero.friends).remove(Integer.valueOf(in.readInt()));
			World.reply(answer, request, UNFRIEND, new byte[] { (byte) group });
			return true;
		}
		case PLAYER: {
			Hero other = heroes().hero(in.readInt());
			if (request.serial == 0) {
				invite(hero, request, other, answer);
			} else if (other == null) {
				World.refuse(answer, request, "No such character");
			} else {
				World.reply(answer, request, PLAYER, Records.player(other));
			}
			return true;
		}
		case ANSWER: {
			// The answer to an invitation (49: i32 guild, i32 the inviter, i8 1 yes / 0 no).
			int id = in.readInt();
			in.readInt();
			boolean yes = in.readByte() == 1;
			Guild guild = guilds.get(id);
			if (guild == null || !Integer.valueOf(id).equals(invited.remove(hero.id)) || hero.guildId != 0) {
				World.refuse(answer, request, "No invitation to " + (guild == null ? "it" : guild.name));
				return true;
			}
			if (yes) {
				join(hero, guild, MEMBER);
				refresh(hero, answer);
			}
			World.done(answer, request);
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * A guild invitation (73 without a listener, serial 0: PlayerMenuListener and the other player
	 * menus' "invite guild"; the same request with a listener asks the character's record) by the
	 * leader or a vice: the invited character's player gets a yes/no dialog (27 kind 5: UTF title,
	 * UTF text, i8 5, i32 guild, i32 the inviter), answered with 49.
	 */
	private void invite(Hero hero, Command request, Hero other, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		Account to = null;
		for (Account account : world.accounts()) {
			to = account.playing == other && other != null ? account : to;
		}
		String refused = guild == null || hero.guildPosition < 90 ? "Not within your rights"
				: to == null ? "No such character here" : other.guildId != 0 ? other.name + " is in a guild" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		invited.put(other.id, guild.id);
		world.push(to, DIALOG, 0, new Wire.Out().utf(guild.name).utf(hero.name + " invites you into " + guild.name)
				.i8(5).i32(guild.id).i32(hero.id).toBytes());
	}

	/** The character's record (8) after its guild changed, before the reply that follows it. */
	static void refresh(Hero hero, Answer answer) {
		answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
	}

	/**
	 * A page of the guild list (127: i16 offset, i8 sort, UTF name key, i32 least flourish, i8
	 * level): i16 guilds found, i16 offset, i8 n, n x Building.readSimple (i32 id, UTF name, UTF
	 * desc, i8 max level, i8 level, i32 flourish, i16 members, i16 most members, UTF intro).
	 */
	private void list(Command request, int offset, int sort, String key, int flourish, int level, Answer answer) {
		List<Guild> found = new ArrayList<>();
		for (Guild guild : guilds.values()) {
			if (guild.name.contains(key) && guild.flourish >= flourish && (level <= 0 || guild.level == level)) {
				found.add(guild);
			}
		}
		found.sort(Comparator.comparingInt((Guild guild) -> -guild.level).thenComparingInt(guild -> -guild.flourish));
		Wire.Out out = new Wire.Out().i16(found.size()).i16(offset);
		List<Guild> page = found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size()));
		out.i8(page.size());
		for (Guild guild : page) {
			Hero leader = heroes().hero(guild.leader);
			out.i32(guild.id).utf(guild.name).utf(leader == null ? "" : leader.name).i8(guild.level).i8(guild.level);
			out.i32(guild.flourish).i16(members(guild, false).size()).i16(MAX_MEMBERS).utf(guild.intro);
		}
		World.reply(answer, request, LIST, out.toBytes());
	}

	/**
	 * A guild's detail (134), Building.read: i32 id, UTF name, i8 level, i16 most members,
	 * i16 members, i32 flourish, i8 style, i8 level, i32 the viewer's id if a member (else 0),
	 * UTF leader, i16 tax, i32 gold, i32 silver, i32 copper, UTF notice, UTF intro, i64 -, i8 -,
	 * i8 -, i8 1 rule (1: the headquarters level), i8 0 attributes, i32 0.
	 */
	byte[] detail(Guild guild, Hero viewer) {
		Hero leader = heroes().hero(guild.leader);
		Wire.Out out = new Wire.Out().i32(guild.id).utf(guild.name).i8(guild.level).i16(MAX_MEMBERS);
		out.i16(members(guild, false).size()).i32(guild.flourish).i8(1).i8(guild.level);
		out.i32(viewer.guildId == guild.id ? viewer.id : 0).utf(leader == null ? "" : leader.name).i16(guild.tax);
		out.i32(guild.gold).i32(guild.silver).i32(guild.copper).utf(guild.notice).utf(guild.intro);
		out.i64(0).i8(0).i8(0).i8(1).i8(1).i8(guild.level).i8(0).i32(0);
		return out.toBytes();
	}

	/**
	 * Creates a guild (69: UTF name): 120 and the founder's record and purse with it, or the
	 * reason. The founder needs the gold and silver of cost row 4 and pays its copper.
	 */
	private void create(Hero hero, Command request, String name, Answer answer) {
		int[] cost = world.items.costs[4];
		int copper = cost[2];
		String refused = name.isEmpty() ? "The name is empty"
				: hero.guildId > 0 ? "You are in a guild"
						: hero.guildId < 0 ? "Your application to " + hero.guildName + " waits"
								: hero.level < guildLevel ? "Your level is too low"
										: hero.gold < cost[0] || hero.silver < cost[1] || hero.money < copper ? "Not enough money" : null;
		for (Guild guild : guilds.values()) {
			refused = refused == null && guild.name.equals(name) ? "The name is taken" : refused;
		}
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		Guild guild = new Guild(nextGuild++, name);
		guilds.put(guild.id, guild);
		hero.money -= copper;
		join(hero, guild, LEADER);
		refresh(hero, answer);
		BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
		World.reply(answer, request, CREATED, new byte[0]);
	}

	/**
	 * Applies to the guild the account looked at last (133: i8 -, UTF sign text), or, for a member,
	 * sets the guild's intro (answered with 126: UTF notice, UTF intro).
	 */
	private void apply(Account account, Hero hero, Command request, String text, Answer answer) {
		Guild own = guilds.get(hero.guildId);
		if (own != null) {
			if (hero.guildPosition < LEADER) {
				World.refuse(answer, request, "Only the leader may change it");
				return;
			}
			own.intro = text;
			World.reply(answer, request, TEXTS, new Wire.Out().utf(own.notice).utf(own.intro).toBytes());
			return;
		}
		Guild guild = guilds.get(viewing.get(account));
		if (guild == null || hero.guildId < 0) {
			World.refuse(answer, request, guild == null ? "No such guild" : "Your application to " + hero.guildName + " waits");
			return;
		}
		hero.guildId = -guild.id;
		hero.guildName = guild.name;
		guild.signs.put(hero.id, text);
		refresh(hero, answer);
		answer.commands.add(new Command(NO_GUILD, request.serial, hero.id, new byte[0]));
	}

	/**
	 * A member's position (129: i32 character, i8 position): -1 on oneself leaves the guild (not
	 * the leader while others stay), -1 on another puts it out, 10 / 20 / 90 set it; the leader
	 * does that to the others (a vice, 90, to those below it). Answered with 129 (i32 the
	 * character, i8 its position, -1 out; PlayerMenuPanel reads them, GuildPanel closes).
	 */
	private void position(Hero hero, Command request, int id, int position, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		Hero member = heroes().hero(id);
		String refused = guild == null ? "You are in no guild"
				: member == null || member.guildId != guild.id ? "Not a member"
						: member == hero ? (position != -1 ? "Not your own position"
								: hero.id == guild.leader && members(guild, false).size() > 1 ? "Hand the lead on first" : null)
								: hero.guildPosition < 90 || member.guildPosition >= hero.guildPosition
										|| position >= hero.guildPosition ? "Not within your rights"
												: position != -1 && position != 10 && position != 20 && position != 90 ? "No such position" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		if (position == -1) {
			quit(member);
			if (member == hero && guild.leader == hero.id) {
				guilds.remove(guild.id);
			}
		} else {
			member.guildPosition = position;
		}
		if (member == hero) {
			refresh(hero, answer);
		} else {
			tell(member);
		}
		World.reply(answer, request, POSITION, new Wire.Out().i32(member.id).i8(position).toBytes());
	}

	/** The character's record (8) goes to its player, if one plays it, after its guild changed. */
	private void tell(Hero other) {
		for (Account account : world.accounts()) {
			if (account.playing == other) {
				world.push(account, World.PLAYER, 0, Records.player(other));
			}
		}
	}

	/**
	 * An application answered (129: i32 applicant, i8 1 take / 0 refuse, UTF -) by a vice or the
	 * leader; answered with 129 (i32 the applicant, i8 its position now: 10 a member, -1 refused).
	 */
	private void applicant(Hero hero, Command request, int id, boolean take, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		Hero applicant = heroes().hero(id);
		if (guild == null || hero.guildPosition < 90 || applicant == null || applicant.guildId != -guild.id) {
			World.refuse(answer, request, guild == null || hero.guildPosition < 90 ? "Not within your rights" : "No such application");
			return;
		}
		guild.signs.remove(applicant.id);
		if (take && members(guild, false).size() >= MAX_MEMBERS) {
			World.refuse(answer, request, "The guild is full");
			return;
		}
		if (take) {
			join(applicant, guild, MEMBER);
		} else {
			quit(applicant);
		}
		tell(applicant);
		World.reply(answer, request, POSITION, new Wire.Out().i32(applicant.id).i8(take ? MEMBER : -1).toBytes());
	}

	/**
	 * A donation to the guild (131: i32 gold, i32 silver, i32 copper, i32 item, i32 count): the
	 * character's gold, silver and copper (Hero.gold, Hero.silver, Hero.money) or the items go into
	 * the guild; answered with the character's purse or bag, then the guild (131, as 134).
	 */
	private void donate(Hero hero, Command request, int gold, int silver, int copper, int item, int count, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		String refused = guild == null ? "You are in no guild"
				: gold < 0 || silver < 0 || copper < 0 || count < 0 || gold + silver + copper + count == 0 ? "Nothing to give"
						: gold > hero.gold || silver > hero.silver || copper > hero.money ? "Not enough money"
								: count > 0 && world.items.count(hero, item) < count ? "Not enough of it" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		if (count > 0) {
			world.items.take(hero, item, count);
			guild.store.merge(item, count, Integer::sum);
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
		}
		if (gold + silver + copper > 0) {
			hero.gold -= gold;
			hero.silver -= silver;
			hero.money -= copper;
			guild.gold += gold;
			guild.silver += silver;
			guild.copper += copper;
			BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
		}
		guild.flourish += gold * 10 + silver + copper / 100 + count;
		World.reply(answer, request, DONATE, detail(guild, hero));
	}

	/**
	 * A war declared (96, buildCrusadeRequest: the destroying battle and the crusade alike) by a
	 * guild's leader on the guild it looked at last; answered with a result text, and the other
	 * guild's players in the world hear it (a system message).
	 */
	private void war(Hero hero, Command request, Guild target, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		String refused = guild == null || guild.leader != hero.id ? "Only a guild's leader may make war"
				: target == null || target == guild ? "Choose another guild first"
						: guild.war == target.id ? "At war with " + target.name + " already" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		guild.war = target.id;
		String text = guild.name + " makes war on " + target.name;
		World.reply(answer, request, World.RESULT, Records.result(0, request.opcode, text));
		for (Account account : world.accounts()) {
			if (account.playing != null && account.playing.guildId == target.id) {
				world.push(account, MapJobs.CHAT, 0, MapJobs.systemMessage(text));
			}
		}
	}

	/**
	 * The guild war's registration (135, GuildWarCostPacket: i8 1 asks the cost, i8 2 registers) by
	 * the leader; answered with 135 (GuildWarCostPacket.handleData: i8 city, i8 icon, i32 gold,
	 * silver, copper, iron, wood, marble, extra): the cost, then what the guild paid from its funds.
	 */
	private void register(Hero hero, Command request, boolean pay, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		String refused = guild == null || guild.leader != hero.id ? "Only the leader may register"
				: guild.registered ? "Registered already"
						: pay && (guild.gold < warCost[0] || guild.silver < warCost[1] || guild.copper < warCost[2])
								? "The guild has not enough money" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		if (pay) {
			guild.gold -= warCost[0];
			guild.silver -= warCost[1];
			guild.copper -= warCost[2];
			guild.registered = true;
		}
		World.reply(answer, request, WAR_COST, new Wire.Out().i8(0).i8(0).i32(warCost[0]).i32(warCost[1]).i32(warCost[2])
				.i32(0).i32(0).i32(0).i32(0).toBytes());
	}

	/** A member enters its guild (126, createGuildEnter: i32 guild): it stands on the guilds' map, whose scene comes. */
	private void enter(Account account, Hero hero, Command request, int id, Answer answer) {
		World.MapInfo map = world.map(hall);
		String refused = hero.guildId != id || guilds.get(id) == null ? "Not your guild"
				: map == null ? "The guild has no hall" : hero.mapId == hall ? "You are there already" : null;
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		hero.mapId = map.id;
		hero.x = map.startX;
		hero.y = map.startY;
		world.scene(account, hero, request, answer);
	}

	/**
	 * The guild's new name (11 kind 2, from the guild rename card 9993) by its leader, not another
	 * guild's: the card is used up; answered with the leader's record (8) and bag, the other
	 * members' players get their records.
	 */
	private void rename(Hero hero, Command request, String name, Answer answer) {
		Guild guild = guilds.get(hero.guildId);
		String refused = guild == null || guild.leader != hero.id ? "Only the leader may rename the guild"
				: name.isEmpty() ? "The name is empty" : world.items.count(hero, RENAME_CARD) == 0 ? "No guild rename card" : null;
		for (Guild other : guilds.values()) {
			refused = refused == null && other.name.equals(name) ? "The name is taken" : refused;
		}
		if (refused != null) {
			World.refuse(answer, request, refused);
			return;
		}
		world.items.take(hero, RENAME_CARD, 1);
		guild.name = name;
		for (Hero member : members(guild, false)) {
			member.guildName = name;
			if (member != hero) {
				tell(member);
			}
		}
		World.reply(answer, request, World.PLAYER, Records.player(hero));
		BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
		BagJobs.push(answer, BagJobs.MONEY, ShopJobs.money(hero)); // the open bag shows the card gone
	}

	/**
	 * A page of a friend group (72: i8 group 1 friends / 2 blacklist, i8 offset, i8 count): u8 group,
	 * u8 total, u8 offset, u8 n, n x (i32 id, UTF name, i8 level, i8 online, UTF map name).
	 */
	byte[] friends(Hero hero, int group, int offset, int count) {
		List<Integer> ids = group == 2 ? hero.blacklist : hero.friends;
		offset = Math.max(0, Math.min(offset, ids.size()));
		List<Integer> page = ids.subList(offset, Math.min(ids.size(), offset + Math.max(0, count)));
		Wire.Out out = new Wire.Out().i8(group).i8(ids.size()).i8(offset).i8(page.size());
		for (int id : page) {
			Hero friend = heroes().hero(id);
			World.MapInfo map = world.map(friend.mapId);
			out.i32(friend.id).utf(friend.name).i8(friend.level).i8(heroes().online(friend) ? 1 : 0);
			out.utf(map == null ? "" : map.name);
		}
		return out.toBytes();
	}

	/**
	 * Adds a friend (70: i8 1) or blacklists (i8 2) a character given by id, or by name when the id
	 * is -1 (132, from the player menu: i32 id, i8 1, UTF -); answered with the group's first page
	 * (72).
	 */
	private void befriend(Hero hero, Command request, int group, int id, String name, Answer answer) {
		Hero other = id == -1 ? heroes().hero(name.trim()) : heroes().hero(id);
		List<Integer> ids = group == 2 ? hero.blacklist : hero.friends;
		String refused = other == null ? "No character of that name" : other == hero ? "That is you"
				: ids.contains(other.id) ? other.name + " is in the list already" : null;
		if (refused != null) {
			World.refuseShown(answer, request, refused);
			return;
		}
		(group == 2 ? hero.friends : hero.blacklist).remove(Integer.valueOf(other.id));
		ids.add(other.id);
		World.reply(answer, request, FRIENDS, friends(hero, group, 0, 25));
	}

	/**
	 * A page of members or applicants (128: i32 guild, i16 offset, i8 1 members / 3 applicants):
	 * i32 guild, i16 found, i16 offset, i8 kind, i8 n, n x (i32 id, UTF name, i8 + look, i8 level,
	 * i8 position, i8 online, UTF -, UTF text, i64 -, i8 -), n x i32 honour, n x i32 group.
	 */
	private void members(Command request, int guildId, int offset, int kind, Answer answer) {
		Guild guild = guilds.get(guildId);
		if (guild == null) {
			World.refuse(answer, request, "No such guild");
			return;
		}
		List<Hero> found = members(guild, kind == 3);
		List<Hero> page = found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size()));
		Wire.Out out = new Wire.Out().i32(guild.id).i16(found.size()).i16(offset).i8(kind).i8(page.size());
		for (Hero member : page) {
			byte[] look = Records.look(member);
			out.i32(member.id).utf(member.name).i8(look.length).bytes(look).i8(member.level).i8(member.guildPosition);
			out.i8(heroes().online(member) ? 1 : 0).utf("").utf(guild.signs.getOrDefault(member.id, "")).i64(0).i8(0);
		}
		for (int i = 0; i < page.size(); i++) {
			out.i32(0);
		}
		for (int i = 0; i < page.size(); i++) {
			out.i32(1);
		}
		World.reply(answer, request, MEMBERS, out.toBytes());
	}
}
