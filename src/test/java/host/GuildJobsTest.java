package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.android.barrier.MemberInfoPanel;
import app.android.barrier.TabPanel;
import game.android.battle.Building;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.FriendListPanel;
import mmo3.android.trade.GuildListScreen;
import mmo3.android.trade.GuildPanel;
import mmo3.android.trade.PlayerMenuPanel;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.MenuList;
import standin.server.OtherClient;
import standin.server.Wire;
import standin.server.Wire.Command;

/**
 * The guild and friends jobs as a player does them, from the Society button of the HUD
 * (token 6, the third button of the bottom row: 120-180 x 420-480). The guild screen's buttons are
 * found where its layout puts them.
 */
public class GuildJobsTest extends InTheWorld {
	/** The Society button opens the guild list, a page of the server's guilds. */
	@Test
	@Config(instrumentedPackages = "host.job.guild.list")
	public void guildListShowsTheServersGuilds() throws Exception {
		GuildListScreen screen = guilds();
		assertTrue("the list page", waitFor(() -> screen.listAdapter.getItemCount() == 1));
		Building row = (Building) field(screen.listAdapter.getItem(0), "data");
		assertEquals("Oakshield", row.name);
		assertEquals(1, row.id);
		assertEquals(3, row.kind);
		assertEquals(1200, row.cost);
		assertEquals((short) 1, field(screen, "pageCount"));
		host.play("shot guild_list");
	}

	/** Society tab 1: a friend added by name shows in the friends group, on both sides. */
	@Test
	@Config(instrumentedPackages = "host.job.guild.friends")
	public void friendAddedByName() throws Exception {
		FriendListPanel panel = (FriendListPanel) StandIns.society(host, 384);
		ContainerWidget grid = (ContainerWidget) field(panel, "friendGrid");
		tap(160, 185);
		name(grid, "Nobody");
		assertTrue(waitFor(() -> "No character of that name".equals(StandIns.tip())));
		host.play("shot friend_refused");
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8001));
		assertTrue("an unknown name changes nothing", account.playing.friends.isEmpty());
		name(grid, "Aldric");
		assertTrue("the friend kept", waitFor(() -> account.playing.friends.contains(900001)));
		// The blacklist group, then the friends again: the page comes anew.
		tap(160, 215);
		tap(160, 185);
		Inventory friends = listed(GameState.instance.player.friendList, "the friend listed");
		assertEquals(1, friends.find(900001).priority2);
		host.play("shot friend_added");
	}

	/**
	 * HUD 8 (the friends button, 240-300 x 420-480) opens the friends: a friend put on the
	 * blacklist by name (the blacklist group's field) leaves the friends, on both sides.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.blacklist")
	public void friendBlacklistedByName() throws Exception {
		FriendListPanel panel = friendsOfAldric();
		ContainerWidget grid = (ContainerWidget) field(panel, "friendGrid");
		tap(160, 215);
		name(grid, "Aldric");
		assertTrue("blacklisted", waitFor(() -> account.playing.blacklist.contains(900001)));
		assertTrue("no friend any more", account.playing.friends.isEmpty());
		listed(GameState.instance.player.blockList, "listed");
		MenuList rows = (MenuList) field(panel, "scroller");
		assertTrue("the row shown", waitFor(() -> rows.getItemCount() == 1));
		host.play("shot friend_blacklisted");
	}

	/**
	 * A friend whispered to (the player menu's whisper) is kept in the recent group; a tap on its
	 * row asks the server for the character, whose menu shows what the server holds.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.recent")
	public void recentWhisperedFriendSelected() throws Exception {
		FriendListPanel panel = friendsOfAldric();
		MenuList rows = (MenuList) field(panel, "scroller");
		tap(160, 185);
		assertTrue("the friends page", waitFor(() -> rows.getItemCount() == 1));
		tapAt(rows.getItem(0));
		assertTrue("the player menu", waitFor(() -> TouchDispatcher.topLayer().layer == 12099));
		tap(645, 285);
		host.turn(500);
		host.play("text Hello");
		host.turn(500);
		host.play("back");
		host.turn(500);
		tap(160, 155);
		assertTrue("the recent row", waitFor(() -> rows.getItemCount() == 1));
		assertEquals(900001, GameState.instance.player.recentList.find(900001).tileId);
		tapAt(rows.getItem(0));
		assertTrue("its menu", waitFor(() -> TouchDispatcher.topLayer().layer == 12099));
		PlayerCharacter aldric = (PlayerCharacter) field(StandIns.layout(TouchDispatcher.topLayer()), "primaryPlayer");
		assertEquals(900001, aldric.tileId);
		assertEquals("Aldric", aldric.name);
		assertEquals(30, aldric.level);
		host.play("shot friend_recent");
	}

	/**
	 * The guild looked at is applied to and the application cancelled, then the player
	 * founds its own guild (10 gold needed, 200 copper paid) and leads it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.found")
	public void applyCancelAndFound() throws Exception {
		GuildListScreen screen = guilds();
		assertTrue("the list page", waitFor(() -> screen.listAdapter.getItemCount() == 1));
		tapAt(screen.listAdapter.getItem(0));
		assertTrue("the guild's detail", waitFor(() -> TouchDispatcher.topLayer() instanceof MemberInfoPanel));
		GuildPanel panel = (GuildPanel) ((MemberInfoPanel) TouchDispatcher.topLayer()).getLayout();
		tapAt(panel.joinButton);
		ok();
		assertTrue("applied", waitFor(() -> GameState.instance.player.guildId == -1));
		assertEquals(-1, account.playing.guildId);
		tapAt((Widget) field(panel, "cancelApplyButton"));
		ok();
		assertTrue("cancelled", waitFor(() -> GameState.instance.player.guildId == 0));
		assertEquals(0, account.playing.guildId);
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 9999));
		found(screen, "Ironhold");
		assertEquals(100, account.playing.guildPosition);
		assertEquals(100, account.playing.money);
		assertTrue("the purse", waitFor(() -> GameState.instance.player.getCounterC() == 100));
		host.play("shot guild_founded");
	}

	/**
	 * The leader's own guild (opened by the OK of the founding message): the notice is
	 * changed, then the guild disbanded by typing "delete".
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.manage")
	public void leaderSetsTheNoticeAndDisbands() throws Exception {
		GuildListScreen screen = guilds();
		found(screen, "Ironhold");
		int guild = account.playing.guildId;
		GuildPanel panel = (GuildPanel) ownGuild().getLayout();
		tapAt(StandIns.byId(panel, 8));
		type("Muster at noon");
		ok();
		Building shown = (Building) field(panel, "guildData");
		assertTrue("the notice shown", waitFor(() -> "Muster at noon".equals(shown.image)));
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		Building kept = null;
		for (Command reply : rival.send(134, new Wire.Out().i32(guild).toBytes())) {
			kept = reply.opcode == 134 ? Building.read(reply.in()) : kept;
		}
		assertEquals(guild, kept.id);
		assertEquals("Muster at noon", kept.image);
		host.play("shot guild_notice");
		tapAt(StandIns.byId(panel, 3));
		type("delete");
		ok();
		assertTrue("disbanded", waitFor(() -> GameState.instance.player.guildId == 0));
		assertEquals(0, account.playing.guildId);
		assertEquals(0, account.playing.guildPosition);
	}

	/**
	 * Another player applies to the player's guild; the leader opens the applications tab,
	 * taps the applicant's row (its record comes) and agrees: it is a member, on both sides, and
	 * its row in the members' tab brings its info.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.members")
	public void leaderTakesAnApplicant() throws Exception {
		GuildListScreen screen = guilds();
		found(screen, "Ironhold");
		int guild = account.playing.guildId;
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.send(134, new Wire.Out().i32(guild).toBytes());
		rival.send(133, new Wire.Out().i8(0).utf("let me in").toBytes());
		MemberInfoPanel info = ownGuild();
		tap(604, 32);
		MenuList rows = (MenuList) field(info.getLayout(), "itemList");
		assertTrue("the applicant listed", waitFor(() -> rows.getItemCount() == 1));
		tapAt(rows.getItem(0));
		assertTrue("the applicant's menu", waitFor(() -> TouchDispatcher.topLayer().layer == 12099));
		PlayerMenuPanel menu = (PlayerMenuPanel) StandIns.layout(TouchDispatcher.topLayer());
		PlayerCharacter applicant = (PlayerCharacter) field(menu, "primaryPlayer");
		assertEquals("Rival", applicant.name);
		host.play("shot guild_applicant");
		tapAt((Widget) field(menu, "bottomButton"));
		assertTrue("a member", waitFor(() -> rival.account.playing.guildId == guild));
		assertEquals(10, rival.account.playing.guildPosition);
		assertTrue("its rank in the client", waitFor(() -> applicant.state == 10));
		// The members' tab lists it now; its row brings the member's info.
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 9999));
		tap(404, 32);
		MenuList members = (MenuList) field(info.getLayout(), "itemList");
		assertTrue("two members", waitFor(() -> members.getItemCount() == 2));
		tapAt(members.getItem(1));
		assertTrue("the member's info", waitFor(() -> TouchDispatcher.topLayer().layer == 12099));
		PlayerCharacter member = (PlayerCharacter) field(StandIns.layout(TouchDispatcher.topLayer()), "primaryPlayer");
		assertEquals("Rival", member.name);
		assertEquals(guild, member.guildId);
		host.play("shot guild_member");
	}

	/**
	 * The guild's warehouse tab: 4 gold and 50 copper given (the three money fields
	 * typed, then confirmed) go from the player into the guild.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.donate")
	public void moneyGivenToTheGuild() throws Exception {
		GuildListScreen screen = guilds();
		found(screen, "Ironhold");
		int gold = account.playing.gold;
		Building shown = give(ownGuild(), "4", "50");
		assertEquals(50, shown.maxStat);
		assertEquals(gold - 4, account.playing.gold);
		assertEquals(50, account.playing.money);
		assertTrue("the purse", waitFor(() -> GameState.instance.player.getCounterA() == gold - 4));
		host.play("shot guild_donated");
	}

	/**
	 * The leader sets the tax (its dialog's number typed), registers the guild for the
	 * guild war (the cost asked, then paid from the guild's funds) and enters the guilds' hall;
	 * then it looks at another guild (Wolfpack, founded by another player) and makes war on it,
	 * the crusade chosen from the war types and confirmed: Wolfpack's player hears it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.war")
	public void leaderSetsTaxRegistersEntersAndMakesWar() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.account.playing.gold = 15;
		rival.account.playing.money = 200;
		rival.send(69, new Wire.Out().utf("Wolfpack").toBytes());
		rival.send(131, new Wire.Out().i32(5).i32(0).i32(0).i32(0).i32(0).toBytes());
		GuildListScreen screen = guilds();
		found(screen, "Ironhold");
		int guild = account.playing.guildId;
		MemberInfoPanel info = ownGuild();
		GuildPanel panel = (GuildPanel) info.getLayout();
		tapAt((Widget) field(panel, "taxButton"));
		host.play("tap 400 253"); // the rate's number
		host.play("text 15");
		host.turn(500);
		host.play("shot guild_tax_typed");
		ok();
		Building shown = (Building) field(panel, "guildData");
		assertTrue("the rate shown", waitFor(() -> shown.sub == 15));
		host.play("shot guild_tax");
		// The guild's funds (4 gold, 50 copper given), then the registration: 3 gold and 40 copper.
		give(info, "4", "50");
		tap(304, 32);
		panel = (GuildPanel) info.getLayout();
		tapAt(StandIns.byId(panel, 10));
		assertTrue("the cost", waitFor(() -> StandIns.byId(TouchDispatcher.topLayer(), 8000) != null));
		host.play("shot guild_war_cost");
		ok();
		Building kept = null;
		for (Command reply : rival.send(134, new Wire.Out().i32(guild).toBytes())) {
			kept = reply.opcode == 134 ? Building.read(reply.in()) : kept;
		}
		assertEquals(15, kept.sub);
		assertEquals(1, kept.baseStat);
		assertEquals(10, kept.maxStat);
		host.play("shot guild_registered");
		// The hall: the success message closed, the enter button.
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8002));
		tapAt(StandIns.byId(panel, 6));
		assertTrue("in the hall", waitFor(() -> GameState.currentMapId == 8));
		assertEquals(8, account.playing.mapId);
		host.turn(1500);
		host.play("shot guild_hall");
		// War: the Society window again (a tap just after a window closes may be spent on it),
		// Wolfpack's row (Oakshield, Wolfpack and Ironhold by flourish), the war types.
		for (int i = 0; i < 2 && !(TouchDispatcher.topLayer() instanceof TabPanel); i++) {
			tap(150, 450);
		}
		GuildListScreen list = (GuildListScreen) StandIns.layout(TouchDispatcher.topLayer());
		assertTrue("the list page", waitFor(() -> list.listAdapter.getItemCount() == 3));
		tapAt(list.listAdapter.getItem(1));
		assertTrue("Wolfpack's detail", waitFor(() -> TouchDispatcher.topLayer() instanceof MemberInfoPanel));
		panel = (GuildPanel) ((MemberInfoPanel) TouchDispatcher.topLayer()).getLayout();
		assertEquals("Wolfpack", ((Building) field(panel, "guildData")).name);
		tapAt(StandIns.byId(panel, 4));
		host.play("tap 400 269"); // the second war type: the crusade
		host.turn(1000);
		ok();
		host.turn(1000);
		host.play("shot guild_crusade");
		boolean heard = false;
		for (Command push : rival.send(72, new byte[] { 1, 0, 10 })) {
			heard |= push.opcode == 2 && new String(push.payload, "UTF-8").contains("Ironhold makes war on Wolfpack");
		}
		assertTrue("Wolfpack's player hears it", heard);
		assertEquals("the Society window closed", null, TouchDispatcher.find(12013));
	}

	/**
	 * Material given from the warehouse tab: the stones picked in the bag's grid, their
	 * count typed and the gift confirmed leave the bag for the guild's store.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.material")
	public void materialGivenToTheGuild() throws Exception {
		GuildListScreen screen = guilds();
		found(screen, "Ironhold");
		MemberInfoPanel info = ownGuild();
		tap(504, 32);
		tapAt(StandIns.byId((ContainerWidget) info.getLayout(), 1));
		host.play("tap 353 138"); // the stones (bag slot 24)
		host.turn(500);
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), -1)); // their count
		host.play("tap 441 272"); // the slider's number
		host.play("text 4");
		host.turn(500);
		host.play("shot guild_material");
		host.play("tap 606 402"); // the picker's OK, under the count's slider
		host.turn(1000);
		ok();
		assertTrue("the stones given", waitFor(() -> GameState.instance.player.slots[24].count == 6));
		assertEquals(6, standIns.server.world().items.count(account.playing, 4001));
		assertEquals("the guild's flourish", 4, ((Building) field(info.getLayout(), "mail")).cost);
		host.play("shot guild_material_given");
	}

	/**
	 * The guild rename card (bag slot 27, item 9993) used by the guild's leader from the bag: the
	 * typed name is the guild's, on both sides, and the card is used up.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.guild.rename")
	public void theGuildRenameCardRenamesTheGuild() throws Exception {
		GuildListScreen screen = guilds();
		found(screen, "Ironhold");
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8002));
		// The Society window closed (9999), then the bag opened (HUD 30,30): a tap just after a
		// window closes may be spent on it, so each is tapped until it took.
		for (int i = 0; i < 3 && TouchDispatcher.topLayer() instanceof TabPanel; i++) {
			tap(20, 20);
		}
		for (int i = 0; i < 2 && !(TouchDispatcher.topLayer() instanceof TabPanel); i++) {
			tap(30, 30);
		}
		ItemGrid grid = (ItemGrid) field(StandIns.layout(TouchDispatcher.topLayer()), "itemGrid");
		tapAt(grid.getSlot(7));
		tapAt(grid.getSlot(7));
		PopupDialog menu = (PopupDialog) TouchDispatcher.topLayer();
		tapAt((Widget) ((java.util.List<?>) field(menu.list, "children")).get(0)); // use
		host.play("tap 400 231"); // the dialog's name field
		host.play("text Stonewall");
		host.turn(500);
		host.play("shot guild_rename");
		ok();
		assertTrue("renamed", waitFor(() -> "Stonewall".equals(GameState.instance.player.guildName)));
		assertEquals("Stonewall", account.playing.guildName);
		assertEquals(0, standIns.server.world().items.count(account.playing, 9993));
		assertTrue("the card used up", waitFor(() -> GameState.instance.player.slots[27] == null));
		assertTrue("the bag shows it gone", StandIns.until(host, 6000, () -> field(grid.getSlot(7), "stack") == null));
	}

	/** Gives gold and copper to the guild from its warehouse tab (the three money fields typed, then confirmed). */
	private Building give(MemberInfoPanel info, String gold, String copper) throws Exception {
		tap(504, 32);
		Object page = info.getLayout();
		tapAt(StandIns.byId((ContainerWidget) page, 2));
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 1));
		host.play("text " + gold);
		host.turn(500);
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 3));
		host.play("text " + copper);
		host.turn(500);
		ok();
		ok();
		Building shown = (Building) field(page, "mail");
		assertTrue("the guild's gold shown", waitFor(() -> shown.baseStat == Integer.parseInt(gold)));
		return shown;
	}

	/** Taps the OK of the founding message, which opens the player's own guild. */
	private MemberInfoPanel ownGuild() throws Exception {
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8001));
		assertTrue("the own guild", waitFor(() -> TouchDispatcher.topLayer() instanceof MemberInfoPanel));
		return (MemberInfoPanel) TouchDispatcher.topLayer();
	}

	/** Types the text into the text field of the dialog on top. */
	private void type(String text) throws Exception {
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), -1));
		host.play("text " + text);
		host.turn(500);
	}

	/** Founds a guild from the guild screen's "my guild" form, by its taps. */
	private void found(GuildListScreen screen, String name) throws Exception {
		tapAt((Widget) field(screen, "myGuildButton"));
		tapAt((Widget) field(screen, "nameInput"));
		host.play("text " + name);
		host.turn(500);
		tapAt((Widget) field(screen, "createButton"));
		ok();
		assertTrue("founded", waitFor(() -> name.equals(GameState.instance.player.guildName)));
		assertEquals(name, account.playing.guildName);
	}

	/** The Society button (HUD token 6): the guild list. */
	private GuildListScreen guilds() throws Exception {
		return (GuildListScreen) StandIns.layout(tap(150, 450));
	}

	/** Aldric (900001) made a friend, HUD 8 (the friends button): the friends. */
	private FriendListPanel friendsOfAldric() throws Exception {
		account.playing.friends.add(900001);
		return (FriendListPanel) StandIns.layout(tap(270, 450));
	}

	/** Aldric (900001) comes into the client's list (what is asserted if not), by his name. */
	private Inventory listed(Inventory list, String message) throws Exception {
		assertTrue(message, waitFor(() -> list.find(900001) != null));
		assertEquals("Aldric", list.find(900001).name);
		return list;
	}

	/** Types the name into the field (1) of the friends' group and taps its button (2). */
	private void name(ContainerWidget grid, String name) throws Exception {
		tapAt(grid.findChildById(1));
		host.play("text " + name);
		host.turn(500);
		tapAt(grid.findChildById(2));
	}

	/** Taps the OK (8000) of the dialog on top. */
	private void ok() throws Exception {
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8000));
	}

	private void tapAt(Widget widget) throws Exception {
		StandIns.tapAt(host, widget);
	}

	private static Object field(Object owner, String name) throws Exception {
		return StandIns.field(owner, name);
	}

	private boolean waitFor(BooleanSupplier condition) throws Exception {
		return StandIns.until(host, 6000, condition::getAsBoolean);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
