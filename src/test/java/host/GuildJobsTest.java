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
import mmo3.android.screen.TouchDispatcher;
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
