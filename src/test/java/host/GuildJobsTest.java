package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.android.barrier.TabPanel;
import game.android.battle.Building;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.FriendListPanel;
import mmo3.android.trade.GuildListScreen;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/**
 * The guild and friends jobs (issue 23) as a player does them, from the Society button of the HUD
 * (token 6, the third button of the bottom row: 120-180 x 420-480). The guild screen's buttons are
 * found where its layout puts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuildJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@Before
	public void enterWorld() throws Exception {
		standIns = new StandIns();
		account = standIns.enterWorld(host);
	}

	@After
	public void leave() {
		standIns.stop();
	}

	/** The Society button opens the guild list, a page of the server's guilds. */
	@Test
	@Config(instrumentedPackages = "host.job.guild.list")
	public void guildListShowsTheServersGuilds() throws Exception {
		GuildListScreen screen = (GuildListScreen) layout(tap(150, 450));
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
		tap(150, 450);
		FriendListPanel panel = (FriendListPanel) layout(tap(330, 32));
		ContainerWidget grid = (ContainerWidget) field(panel, "friendGrid");
		tap(190, 264);
		tapAt(grid.findChildById(1));
		host.play("text Nobody");
		host.turn(500);
		tapAt(grid.findChildById(2));
		assertTrue("an unknown name changes nothing", account.playing.friends.isEmpty());
		tapAt(grid.findChildById(1));
		host.play("text Aldric");
		host.turn(500);
		tapAt(grid.findChildById(2));
		assertTrue("the friend kept", waitFor(() -> account.playing.friends.contains(900001)));
		// The blacklist group, then the friends again: the page comes anew.
		tap(190, 294);
		tap(190, 264);
		Inventory friends = GameState.instance.player.friendList;
		assertTrue("the friend listed", waitFor(() -> friends.find(900001) != null));
		assertEquals("Aldric", friends.find(900001).name);
		assertEquals(1, friends.find(900001).priority2);
		host.play("shot friend_added");
	}

	/** Taps the middle of the widget's part that its containers let a touch reach. */
	private void tapAt(Widget widget) throws Exception {
		assertNotNull(widget);
		int[] at = widget.getAbsolutePosition();
		int left = at[0], top = at[1], right = left + widget.width, bottom = top + widget.height;
		for (Widget outer = widget.parent; outer != null; outer = outer.parent) {
			int[] o = outer.getAbsolutePosition();
			left = Math.max(left, o[0]);
			top = Math.max(top, o[1]);
			right = Math.min(right, o[0] + outer.width);
			bottom = Math.min(bottom, o[1] + outer.height);
		}
		assertTrue("reachable: " + widget, left < right && top < bottom);
		host.play("tap " + (left + right) / 2 + " " + (top + bottom) / 2);
		host.turn(1000);
	}

	/** The panel a tab panel shows. */
	private static Object layout(ContainerWidget panel) throws Exception {
		Field layout = TabPanel.class.getDeclaredField("layout");
		layout.setAccessible(true);
		return layout.get(panel);
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
			host.turn(100);
		}
		return condition.getAsBoolean();
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}
}
