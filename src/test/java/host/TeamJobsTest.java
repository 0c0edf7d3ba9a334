package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.annotation.Config;

import com.lantenor.game.uc.R;

import app.android.barrier.ChatInfo;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Grid;
import game.android.battle.RankEntry;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.chatinput.EffectView;
import mmo3.android.actor.Unit;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.NearbyPlayersPanel;
import mmo3.android.trade.PlayerMenuPanel;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import standin.server.OtherClient;
import standin.server.Wire;
import standin.server.Wire.Command;
import standin.server.World;

public class TeamJobsTest extends InTheWorld {
	@Rule
	public final TestName test = new TestName();

	/** The fights' tests enter the world of pk-world.txt (a new character of level 16), the others the default world. */
	@Override
	String data() {
		return test.getMethodName().startsWith("fight") ? "src/test/resources/host/pk-world.txt" : World.DATA;
	}

	/**
	 * Society tab 4 opens on the total power board: the characters the server holds, ranked (the
	 * server knows their levels only, which stand for their power).
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.ranking")
	public void leaderboardRanksTheServersCharacters() throws Exception {
		Object panel = StandIns.society(host, 684);
		Vector<?> entries = ((Grid) field(panel, "rankData")).entries;
		assertTrue("a page", waitFor(() -> entries.size() == 3));
		// The characters the server holds, by level: the data file's two, then the new Hero.
		String[] names = { "Aldric", "Brenna", "Hero" };
		int[] levels = { 30, 22, account.playing.level };
		for (int i = 0; i < 3; i++) {
			RankEntry entry = (RankEntry) entries.get(i);
			assertEquals(names[i], entry.getName());
			assertEquals(levels[i], entry.getScore());
			assertEquals(i + 1, entry.getRank());
		}
		assertEquals(0, field(panel, "mode"));
		host.play("shot ranking");
		// The pets' board (its tab, the third): the new Hero's Wolfie, by the power the server gives her, her level.
		ClickableView[] tabs = (ClickableView[]) field(CharacterJobsTest.find(panel, TabStrip.class, -2), "items");
		tapAt(tabs[2]);
		assertTrue("the pets' board", waitFor(() -> entries.size() == 1 && ((RankEntry) entries.get(0)).getValue() != null));
		host.play("shot ranking-pets");
		RankEntry pet = (RankEntry) entries.get(0);
		assertEquals("Wolfie", pet.getValue());
		assertEquals("Hero", pet.getName());
		assertEquals(account.playing.pets.get(0).level, pet.getExtra());
		// The tower's board (the fifth tab): the characters by the tower level they stand on, as the server holds it.
		account.playing.towerLevel = 2;
		tapAt(tabs[4]);
		assertTrue("the tower's board", waitFor(() -> entries.size() == 3 && ((RankEntry) entries.get(0)).getExtra() != 0));
		host.play("shot ranking-tower");
		assertEquals("Hero", ((RankEntry) entries.get(0)).getName());
		assertEquals(2, ((RankEntry) entries.get(0)).getExtra());
		assertEquals(1, ((RankEntry) entries.get(2)).getExtra());
		// A row's menu, then Back: the menu goes first and the board stays; Back again closes the board.
		ContainerWidget board = TouchDispatcher.topLayer();
		tapAt(((MenuList) field(panel, "scrollBar")).getItem(0));
		assertNotNull("the row's menu", list(TouchDispatcher.topLayer()));
		host.play("back");
		assertTrue("the board on top", waitFor(() -> TouchDispatcher.topLayer() == board));
		host.play("back");
		assertTrue("the HUD on top", waitFor(() -> TouchDispatcher.topLayer() == ChatInfo.instance));
		host.play("shot ranking-back");
		assertTrue("no friend made", account.playing.friends.isEmpty());
	}

	/** Society tab 3, the arena: its ranking page lists the characters the server holds. */
	@Test
	@Config(instrumentedPackages = "host.job.team.arenaranks")
	public void arenaRankingPage() throws Exception {
		Object arena = StandIns.society(host, 584);
		assertTrue("the ranking page", waitFor(() -> field(arena, "rankMenu") != null
				&& ((MenuList) field(arena, "rankMenu")).getItemCount() == 3));
		host.play("shot arena_ranking");
	}

	/**
	 * The arena's reward tab (makeMatchCommand) lists the data file's rewards; its button 4 asks
	 * for the table again, which comes anew.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.arenarewards")
	public void arenaRewardTable() throws Exception {
		ContainerWidget arena = (ContainerWidget) StandIns.society(host, 584);
		for (int i = 0; arena.getChildAt(i) != null; i++) {
			if (arena.getChildAt(i) instanceof TabStrip) {
				tapAt(((ClickableView[]) field(arena.getChildAt(i), "items"))[3]);
			}
		}
		MenuList rows = (MenuList) field(arena, "itemMenu");
		assertTrue("the reward rows", waitFor(() -> rows.getItemCount() == 2));
		ItemStack sword = (ItemStack) field(rows.getItem(0), "rewardSlot1");
		assertEquals(standIns.server.world().items.def(1003).name, sword.item.name);
		assertEquals(5, ((ItemStack) field(rows.getItem(0), "rewardSlot2")).count);
		assertEquals(3, field(rows.getItem(1), "rankLimit"));
		host.play("shot arena_rewards");
		Widget first = rows.getItem(0);
		tapAt((Widget) field(arena, "jumpButton"));
		assertTrue("the table anew", waitFor(() -> rows.getItemCount() == 2 && rows.getItem(0) != first));
	}

	/** HUD 29 starts arena matching; the waiting dialog's cancel takes the player out of the queue. */
	@Test
	@Config(instrumentedPackages = "host.job.team.arena")
	public void arenaMatchingAndCancel() throws Exception {
		host.play("tap 470 30");
		assertTrue("in the queue", waitFor(() -> account.arenaSince > 0));
		// The queue's answer replaces the waiting dialog with one that counts the waiting (1, the player).
		String counted = MainActivity.instance.getString(R.string.arena_wait_match_with_num_tips1) + 1
				+ MainActivity.instance.getString(R.string.arena_wait_match_with_num_tips2);
		assertTrue("the count shown", waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog
				&& StandIns.byText(TouchDispatcher.topLayer(), counted) != null));
		host.play("shot arena_waiting");
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8001));
		assertTrue("out of the queue", waitFor(() -> account.arenaSince == 0));
		assertEquals(20000, TouchDispatcher.topLayer().layer);
	}

	/**
	 * A friend's row opens the other-player menu with the server's record of that character; its
	 * "remove friend", confirmed, takes the friend out on both sides.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.playermenu")
	public void playerMenuRemovesAFriend() throws Exception {
		account.playing.friends.add(900001);
		Object friends = StandIns.society(host, 384);
		tap(160, 185);
		MenuList rows = (MenuList) field(friends, "scroller");
		assertTrue("the friends page", waitFor(() -> rows.getItemCount() == 1));
		tapAt(rows.getItem(0));
		assertTrue("the player menu", waitFor(() -> TouchDispatcher.topLayer().layer == 12099));
		PlayerMenuPanel menu = (PlayerMenuPanel) StandIns.layout(TouchDispatcher.topLayer());
		PlayerCharacter aldric = (PlayerCharacter) field(menu, "primaryPlayer");
		assertEquals("Aldric", aldric.name);
		assertEquals(30, aldric.level);
		assertEquals("Oakshield", aldric.guildName);
		host.play("shot player_menu");
		tapAt((Widget) field(menu, "topButton"));
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8000));
		assertTrue("removed on the server", waitFor(() -> account.playing.friends.isEmpty()));
		assertTrue("removed in the client",
				waitFor(() -> GameState.instance.player.friendList.find(900001) == null));
	}

	/**
	 * Another player invites this one into its team: the invitation shows, "agree" answers it, and
	 * both are in the other's team, in the server and in the client.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.invite")
	public void teamInvitationAgreed() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.send(50, new Wire.Out().i32(account.playing.id).toBytes());
		assertTrue("the invitation", waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog));
		host.play("shot team_invited");
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8000));
		assertTrue("in the team", waitFor(() -> account.playing.teamId == 100099));
		assertEquals(100099, rival.account.playing.teamId);
		assertTrue("the client knows", waitFor(() -> GameState.instance.player.teamId == 100099));
		assertTrue("the rival stands on the map", GameState.findUnit(100099) != null);
		// The member leaves: the rival's menu in the world, Leave team (52); neither is in a team now.
		rival.standAt(8, 13);
		assertTrue("the rival comes", waitFor(() -> GameState.findUnit(100099) != null && GameState.findUnit(100099).getTileX() == 8));
		open(8 * 24 + 12, 13 * 24 + 12, 15002);
		choose(R.string.leave_team);
		assertTrue("left on the server", waitFor(() -> account.playing.teamId == 0));
		assertEquals(0, rival.account.playing.teamId);
		assertTrue("left in the client", waitFor(() -> GameState.instance.player.teamId == 0));
		host.play("shot team_left");
		// The team panel (HUD 11, its players) agrees: the rival, in no team, may be invited anew.
		nearbyChoice(rival, R.string.team_invitation);
		assertTrue("invited anew", waitFor(() -> rival.account.playing.askedBy == account.playing.id));
	}

	/** Another player asks for a duel: the question shows, "start" answers it, the asker hears yes, and the fight starts. */
	@Test
	@Config(instrumentedPackages = "host.job.team.duel")
	public void duelQuestionAnswered() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.send(122, new Wire.Out().i8(3).i32(account.playing.id).i8(-1).toBytes());
		assertEquals(100099, account.playing.askedBy);
		assertTrue("the question", waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog));
		tapAt(StandIns.byId(TouchDispatcher.topLayer(), 8000));
		assertTrue("answered", waitFor(() -> account.playing.askedBy == 0));
		List<Command> heard = rival.send(136, new byte[0]);
		DataInputStream result = heard.stream().filter(command -> command.opcode == 0).reduce((a, b) -> b).get().in();
		assertEquals(0, result.readShort());
		result.readByte();
		assertEquals("Hero takes the duel", result.readUTF());
		assertTrue("the fight", heard.stream().anyMatch(command -> command.opcode == 210));
		assertTrue("the fight here", waitFor(() -> GameView.activeScene != null));
	}

	/** A leaderboard row's menu adds that character as a friend, on both sides. */
	@Test
	@Config(instrumentedPackages = "host.job.team.rankfriend")
	public void leaderboardRowAddsAFriend() throws Exception {
		Object panel = StandIns.society(host, 684);
		MenuList rows = (MenuList) field(panel, "scrollBar");
		assertTrue("a page", waitFor(() -> rows.getItemCount() == 3));
		tapAt(rows.getItem(0));
		MenuList choices = list(TouchDispatcher.topLayer());
		assertNotNull("the row's menu", choices);
		tapAt(choices.getItem(1));
		assertTrue("the friend kept", waitFor(() -> account.playing.friends.contains(900001)));
		assertTrue("the friend listed",
				waitFor(() -> GameState.instance.player.friendList.find(900001) != null));
	}

	/**
	 * PK from the nearby list (HUD 11, the players tab): the rival (level 20) is attacked; the fight
	 * against its copy starts here, and the server tells the rival who attacks it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.pk")
	public void fightPkFromTheNearbyList() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		nearbyChoice(rival, R.string.pk);
		assertTrue("the fight", waitFor(() -> GameView.activeScene != null && GameView.currentState == 20));
		assertEquals("Rival", ((Unit) GameView.activeScene.allBattlers[10]).name);
		assertEquals(100099, GameState.findUnit(100099).tileId);
		host.play("shot pk_fight");
		Command heard = null;
		for (Command command : rival.send(136, new byte[0])) {
			heard = command.opcode == 210 ? command : heard;
		}
		DataInputStream start = heard.in();
		assertEquals(2, start.readByte());
		assertEquals(account.playing.id, start.readInt());
	}

	/**
	 * A player met in the world (tapped, its info): the info's "more" shows its battle pet, as the
	 * server keeps it, and asks it for a duel.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.petview")
	public void worldPlayersBattlePetIsShownAndADuelAsked() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.battlePet("Wolfie", 7);
		rival.standAt(8, 13);
		assertTrue("the rival comes", waitFor(() -> GameState.findUnit(100099) != null && GameState.findUnit(100099).getTileX() == 8));
		open(8 * 24 + 12, 13 * 24 + 12, 15002);
		choose(R.string.check_player_info);
		assertTrue("the player menu", waitFor(() -> TouchDispatcher.topLayer().layer == 12099));
		// Its box shows the rival's record, in a panel tall enough for some lines (it scrolls).
		Widget box = widget(TouchDispatcher.topLayer(), w -> w instanceof KineticPanel && ((KineticPanel) w).getContent() instanceof ContainerWidget
				&& ((ContainerWidget) ((KineticPanel) w).getContent()).getChildAt(0) instanceof TextLabel);
		String info = ((TextLabel) ((ContainerWidget) ((KineticPanel) box).getContent()).getChildAt(0)).getText();
		assertTrue(info, info.startsWith("Name: Rival\nGender: ") && info.contains("Level: 20\n") && info.contains("Map in: Meadow"));
		assertTrue("the box's height " + box.height, box.height > 2 * Layout.lineHeight);
		choose(R.string.player_detail_social);
		choose(R.string.player_detail_pet);
		// The dialog shows the pet that the server keeps as the rival's battle pet (its figure floats).
		assertTrue("the pet", waitFor(() -> TouchDispatcher.topLayer() instanceof PopupDialog
				&& field(TouchDispatcher.topLayer(), "floatingItems") != null));
		EquipItem pet = (EquipItem) field(((Vector<?>) field(TouchDispatcher.topLayer(), "floatingItems")).get(0), "sprite");
		assertEquals("Wolfie", pet.label);
		assertEquals(7, pet.level);
		assertEquals(rival.account.playing.battlePet, pet.tileId);
		// OK, and the same menu's duel: the rival is asked (207) and takes it; the fight starts here.
		choose(R.string.ok);
		choose(R.string.player_detail_social);
		choose(R.string.player_detail_duel);
		assertTrue("asked", waitFor(() -> rival.account.playing.askedBy == account.playing.id));
		assertEquals(100099, GameState.instance.player.pkTargetId);
		rival.send(48, new Wire.Out().i32(account.playing.id).i8(1).toBytes());
		assertTrue("the fight", waitFor(() -> GameView.activeScene != null && GameView.currentState == 20));
		assertEquals("Rival", ((Unit) GameView.activeScene.allBattlers[10]).name);
		host.play("shot pet_view");
	}

	/**
	 * The leader of Oakshield taps a player in the world and invites it into the guild (73 with
	 * serial 0, no listener: not the player detail); the rival hears the question and takes it.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.guildinvite")
	public void worldPlayerInvitedIntoTheGuild() throws Exception {
		account.playing.guildId = 1;
		account.playing.guildPosition = 100;
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		rival.standAt(8, 13);
		assertTrue("the rival comes", waitFor(() -> GameState.findUnit(100099) != null && GameState.findUnit(100099).getTileX() == 8));
		open(8 * 24 + 12, 13 * 24 + 12, 15002);
		choose(R.string.invite_guild);
		Command asked = null;
		for (int i = 0; i < 30 && asked == null; i++) {
			host.turn(100);
			for (Command command : rival.send(136, new byte[0])) {
				asked = command.opcode == 27 ? command : asked;
			}
		}
		DataInputStream in = asked.in();
		assertEquals("Oakshield", in.readUTF());
		in.readUTF();
		assertEquals(5, in.readByte());
		assertEquals(1, in.readInt());
		assertEquals(account.playing.id, in.readInt());
		rival.send(49, new Wire.Out().i32(1).i32(account.playing.id).i8(1).toBytes());
		assertEquals(1, rival.account.playing.guildId);
	}

	/**
	 * Team (HUD 11), its players, the Teaming tab: Rival, teamed with Mate (who stands far off), is
	 * listed beside the hero; Aldric, near too but in no team, is not.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.team.teaming")
	public void nearbyTeamingTabListsATeamedPlayer() throws Exception {
		OtherClient rival = new OtherClient(standIns.server.world(), "Rival", 100099);
		OtherClient mate = new OtherClient(standIns.server.world(), "Mate", 100098);
		rival.send(50, new Wire.Out().i32(100098).toBytes());
		mate.send(59, new Wire.Out().i32(100099).i8(1).toBytes());
		assertEquals(100099, mate.account.playing.teamId);
		rival.standAt(14, 11);
		assertTrue("the rival comes, teamed", waitFor(() -> GameState.findUnit(100099) != null
				&& GameState.findUnit(100099).getTileX() == 14 && GameState.findUnit(100099).isMonster()));
		ContainerWidget team = open(560, 180, 12019);
		assertTrue("the players tab", waitFor(() -> StandIns.layout(team) instanceof NearbyPlayersPanel));
		NearbyPlayersPanel nearby = (NearbyPlayersPanel) StandIns.layout(team);
		tapAt(((ClickableView[]) field(CharacterJobsTest.find(nearby, TabStrip.class, -2), "items"))[1]);
		ContainerWidget grid = (ContainerWidget) field(nearby, "listBackground");
		TextLabel tip = (TextLabel) field(nearby, "tipLabel");
		boolean listed = waitFor(() -> !tip.isActive() && widget(grid, w -> w instanceof TextLabel
				&& String.valueOf(((TextLabel) w).getText()).startsWith("Rival")) != null);
		host.play("shot team_nearby_teaming");
		assertTrue("the Teaming tab shows " + (tip.isActive() ? tip.getText() : "its grid"), listed);
		assertNull(widget(grid, w -> w instanceof TextLabel && String.valueOf(((TextLabel) w).getText()).startsWith("Aldric")));
	}

	/** Chooses this entry of the rival's menu in the nearby players' list (HUD 11). */
	private void nearbyChoice(OtherClient rival, int label) throws Exception {
		rival.standAt(14, 11);
		assertTrue("the rival comes", waitFor(() -> GameState.findUnit(100099) != null && GameState.findUnit(100099).getTileX() == 14));
		ContainerWidget nearby = open(560, 180, 12019);
		assertTrue("its cell", waitFor(() -> widget(nearby, w -> w instanceof TextLabel && String.valueOf(((TextLabel) w).getText()).startsWith("Rival")) != null));
		tapAt(widget(nearby, w -> w instanceof TextLabel && String.valueOf(((TextLabel) w).getText()).startsWith("Rival")).parent);
		choose(label);
	}

	/** Taps there until this layer is on top (a tap while the rival's coming is still handled may go unheard): HUD 11, a unit... */
	private ContainerWidget open(int x, int y, int layer) throws Exception {
		ContainerWidget top = TouchDispatcher.topLayer();
		for (int i = 0; i < 3 && top.layer != layer; i++) {
			top = tap(x, y);
		}
		assertEquals(layer, top.layer);
		return top;
	}

	/** Taps the entry of this label on the layer on top. */
	private void choose(int label) throws Exception {
		String text = MainActivity.instance.getString(label);
		tapAt(widget(TouchDispatcher.topLayer(), w -> w instanceof TextLabel && text.equals(((TextLabel) w).getText())));
	}

	/** The first widget inside this one that passes the test, or null. */
	private static Widget widget(ContainerWidget outer, Match test) throws Exception {
		for (int i = 0; outer.getChildAt(i) != null; i++) {
			Widget child = outer.getChildAt(i);
			Widget found = test.holds(child) ? child : child instanceof ContainerWidget ? widget((ContainerWidget) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first list inside the widget. */
	private static MenuList list(ContainerWidget outer) {
		for (int i = 0; outer.getChildAt(i) != null; i++) {
			Widget child = outer.getChildAt(i);
			MenuList found = child instanceof MenuList ? (MenuList) child
					: child instanceof ContainerWidget ? list((ContainerWidget) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void tapAt(Widget widget) throws Exception {
		StandIns.tapAt(host, widget);
	}

	private static Object field(Object owner, String name) throws Exception {
		return StandIns.field(owner, name);
	}

	/** A test of a widget. */
	private interface Match {
		boolean holds(Widget widget) throws Exception;
	}

	/** A condition of the client's or the server's state. */
	private interface Condition {
		boolean holds() throws Exception;
	}

	private boolean waitFor(Condition condition) throws Exception {
		return StandIns.until(host, 6000, condition::holds);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		return StandIns.tap(host, x, y);
	}
}
