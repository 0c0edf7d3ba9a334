/*
 * Draws a draggable, zoomable world map of cities, each held as a Skill whose power and cost
 * fields are its x and y in map pixels. The static cities array is set and linked by the first
 * construction that passes a non-null array; later panels reuse it. One finger pans the view, a
 * tap with no movement selects the nearest city, and two fingers pinch-zoom. Zoom is a percentage
 * from 100 to 200 that drawing, panning and hit-testing all use to convert between screen and map
 * pixels. afterEvents eases the view toward the target that selectCity sets, and onUpdate releases
 * the icons and gives the current map back its own screen buffer.
 */
package app.android.barrier;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Hashtable;
import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Skill;
import mmo3.android.image.Animation;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.RepeatCell;
import mmo3.android.ui.list.StepListener;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class WorldMapPanel extends TabPanel {

	/**
	 * Loaded in the constructor; its viewX and viewY are the top-left corner of the view in map
	 * pixels.
	 */
	private WorldMap mapScene = null;

	/**
	 * The map's original screen buffer, captured on the first drawMap call and handed back to
	 * GameState.currentMap in onUpdate.
	 */
	private CachedImage mapBackground = null;

	private CachedImage mapBuffer = null;

	Skill selectedCity;

	Animation cityAnim = GameState.icoEffect.createAnimation(2, false);

	/**
	 * Set by every pan and cleared only when a tap selects a city; while it is set, afterEvents
	 * stops easing toward the target.
	 */
	private boolean dragging = false;

	/**
	 * Map-pixel top-left that afterEvents eases toward, chosen by selectCity so the selected city
	 * sits at the view centre.
	 */
	private int targetX = 0;

	private int targetY = 0;

	/**
	 * Percentage from 100 to 200. A view width is converted to map pixels as width*100/zoom, so a
	 * 480-pixel view spans 240 map pixels at 200 and 480 at 100.
	 */
	int zoom = 200;

	private Widget zoomPanel = null;

	private TextLabel zoomLabel = null;

	private RepeatCell zoomInButton = null;

	private RepeatCell zoomOutButton = null;

	/**
	 * Both zoom buttons share this listener and are told apart by zOrder, 1 for in and 2 for out;
	 * each step changes zoom by 5 within 100 to 200.
	 */
	private StepListener zoomListener = new StepListener() {

		@Override
		public final void onStep(ClickableView c1) {
			int oldZoom = zoom;
			switch (c1.zOrder) {
			case 1:// zoom in
				zoom += 5;
				if (zoom > 200) {
					zoom = 200;
				}
				break;
			case 2:// zoom out
				zoom -= 5;
				if (zoom < 100) {
					zoom = 100;
				}
			}

			// Shifts by half the change in visible span so the view stays roughly centred.
			// Example: width 480, zoom 100 to 105 gives -5*480*100/(100*2*105) = -11. Going through
			// pan also refreshes the zoom label.
			pan((oldZoom - zoom) * viewRect[2] * 100 / ((oldZoom * 2) * zoom), (oldZoom - zoom) * viewRect[3] * 100
					/ ((oldZoom * 2) * zoom));
		}
	};

	/**
	 * Raw event position from the last DOWN or MOVE, used to compute the drag delta for each move.
	 */
	private PointF lastTouch;

	/**
	 * Cleared on DOWN and set on MOVE, so UP counts as a tap only when no move came between them.
	 */
	private boolean touching = false;

	/**
	 * Cities the player has discovered, built once when cities is first set; drawMap draws the
	 * animation only over flagged entries of this list.
	 */
	private static Vector visibleCities;

	public static Skill[] cities;

	/**
	 * Holds x, y, width and height of the map area in panel coordinates, below the title bar and
	 * top margin and above the bottom margin.
	 */
	final int[] viewRect;

	public WorldMapPanel() {
		this(null);
	}

	public WorldMapPanel(Skill[] citiesIn) {
		super(12010, MainActivity.instance.getString(R.string.world_map), (byte) 2);
		// Links the graph only once. The first pass indexes cities by id, and the second resolves
		// each of the four stats entries into children: -1 gives no link, and an id that is not in
		// the table also gives null.
		if (cities == null && citiesIn != null) {
			cities = citiesIn;
			// generate tree
			Hashtable hashtable = new Hashtable();
			int i = 0;

			for (i = 0; i < citiesIn.length; i++) {
				Skill s = citiesIn[i];
				Integer intV = new Integer(s.id);
				hashtable.put(intV, s);
			}
			for (i = 0; i < citiesIn.length; i++) {
				Skill s = citiesIn[i];
				for (int j = 0; j < 4; j++) {
					if (s.stats[j] == -1) {
						s.children[j] = null;
					} else {
						Integer intV = new Integer(s.stats[j]);
						Skill s2 = (Skill) hashtable.get(intV);
						s.children[j] = s2;
					}
				}
			}
			buildVisibleCities();
		}

		int yOffset = this.getTitleBarHeight() + Layout.topMargin, hDelta = this.height - yOffset - Layout.bottomMargin;
		this.viewRect = new int[] { 0, yOffset, this.width, hDelta };
		this.mapScene = WorldMap.loadWorldMap();
		this.mapScene.forceRedraw = true;
		// Relies on cities having been set by this or an earlier construction, and on mapScene
		// already being loaded, because selectCity reads its pixel size.
		this.centerOnCurrentCity();
		this.iconBlue = CachedImage.fromResource(R.drawable.icon_map_blue);
		this.iconGreen = CachedImage.fromResource(R.drawable.icon_map_green);
		this.iconRed = CachedImage.fromResource(R.drawable.icon_map_red);
		// Offscreen image the map is drawn into at map scale before drawBackground stretches it by
		// the zoom.
		this.iconMap = CachedImage.create(this.viewRect[2], ScreenMetrics.usableHeight);
		// The zoom buttons sit side by side at the bottom-left of the view, and the label is
		// placed one button height above them.
		int controlsX = Layout.bottomMargin, controlsY = this.viewRect[1]
				+ this.viewRect[3] - GameState.sizes[1];

		this.zoomInButton = new RepeatCell(1, controlsX, controlsY, GameState.sizes[0], GameState.sizes[1]);
		this.zoomInButton.setOverlayResizing(R.drawable.mui_icon_zoom_in);
		this.zoomInButton.setListener(this.zoomListener);
		addChild(this.zoomInButton);

		controlsX += this.zoomInButton.width;
		this.zoomOutButton = new RepeatCell(2, controlsX, controlsY, GameState.sizes[0], GameState.sizes[1]);
		this.zoomOutButton.setOverlayResizing(R.drawable.mui_icon_zoom_out);
		this.zoomOutButton.setListener(this.zoomListener);
		addChild(zoomOutButton);

		// finally the zoom label
		controlsY -= GameState.sizes[1];

		zoomLabel = new TextLabel(zoomInButton.x, controlsY, this.width >> 2, GameState.sizes[1]);
		zoomLabel.setAlignment(33);
		zoomLabel.setTextStyled(zoom + "%", 0xFFFCDB7C, 0xFF2E2405, Layout.shadowRadius);
		addChild(zoomLabel);
	}

	/**
	 * The Enter or OK button is added only outside battle, so the null action is never attached.
	 * Its handler reacts to zOrder 8000: the current map's city closes the panel, and any other
	 * category-A city starts a jump. action2 stores the selected city's id in the jumpTargets slot
	 * given by the clicked view's zOrder, ignores out-of-range slots, and then saves settings.
	 */
	private void showCityDialog() {
		final PopupDialog dialog = new PopupDialog((byte) 0);

		dialog.setText(MainActivity.instance.getString(R.string.map));
		DialogButtonAction action = null;
		if (!GameState.instance.player.inBattle) {
			action = new DialogButtonAction() {
				@Override
				public final void onAction(PopupDialog dialog, ClickableView clicked, byte type) {
					dialog.dispose();
					if (clicked.zOrder == 8000) {
						if (WorldMapPanel.this.selectedCity.id == GameState.currentMapId) {
							WorldMapPanel.this.dispose();
						} else if (WorldMapPanel.this.selectedCity.isCategoryA()) {
							WorldMapPanel.this.jumpToSelectedCity();
						}
					}
				}
			};
		}
		String txt;
		if (this.selectedCity.isCategoryA()) {
			txt = "#ae1717" + this.selectedCity.baseName + "#";
			if (!GameState.instance.player.inBattle) {
				dialog.addCloseButton(MainActivity.instance.getString(R.string.enter), action);
			}
		} else {
			txt = "#ae1717" + MainActivity.instance.getString(R.string.tip_cant_jump_in) + "#";
			if (!GameState.instance.player.inBattle) {
				dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
			}
		}

		DialogButtonAction action2 = new DialogButtonAction() {
			@Override
			public final void onAction(PopupDialog dialog, ClickableView clicked, byte type) {
				dialog.dispose();
				int id = clicked.zOrder;
				if (id < 0 || id >= GameState.jumpTargets.length) {
					return;
				}

				if (WorldMapPanel.this.selectedCity != null) {
					GameState.jumpTargets[id] = WorldMapPanel.this.selectedCity.id;
					GameState.saveSettings();
				}
			}
		};

		dialog.showSkill(this.selectedCity, txt, action2);
		dialog.show();
	}

	/**
	 * Checks inBattle again at click time. Outside battle it sends the jump request and pops the
	 * screen stack back to 20000.
	 */
	private void jumpToSelectedCity() {
		if (GameState.instance.player.inBattle) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
		} else {
			Packet packet = Packet.buildJumpRequest(this.selectedCity.id, (byte) 0, (byte) 0);
			GameView.send(true, packet);
			TouchDispatcher.popTo(20000);
		}
	}

	/**
	 * Moves the view against the finger and redraws. The bound passed to clamp is the map size
	 * less the visible span; for example, a 1000-pixel map with a 480-pixel view at zoom 200 gives
	 * 1000 - 240 = 760.
	 */
	private void pan(int x, int y) {
		this.dragging = true;
		this.mapScene.forceRedraw = true; // force screen redraw
		this.mapScene.viewX = Layout.clamp(mapScene.viewX - x, mapScene.getPixelWidth() - this.viewRect[2] * 100
				/ this.zoom);
		this.mapScene.viewY = Layout.clamp(mapScene.viewY - y, mapScene.getPixelHeight() - this.viewRect[3] * 100
				/ this.zoom);

		this.zoomLabel.setPlainText(this.zoom + "%");
	}

	/**
	 * Picking the same city again only reopens the dialog. A new city sets a target that centres
	 * it: with power 600, width 480 and zoom 200, targetX = 600 - 240*100/200 = 480 before
	 * clamping.
	 */
	private void selectCity(Skill city, boolean popup) {
		if (city != null) {
			if (city == this.selectedCity) {
				if (popup) {
					this.showCityDialog();
				}
			} else {
				this.selectedCity = city;
				this.targetX = Layout
						.clamp(this.selectedCity.power - (this.viewRect[2] >> 1) * 100 / this.zoom, this.mapScene
								.getPixelWidth()
								- this.viewRect[2] * 100 / this.zoom);
				this.targetY = Layout
						.clamp(this.selectedCity.cost - (this.viewRect[3] >> 1) * 100 / this.zoom, this.mapScene
								.getPixelHeight()
								- this.viewRect[3] * 100 / this.zoom);
				this.mapScene.forceRedraw = true;
				if (popup) {
					this.showCityDialog();
				}
			}
		}
	}

	/**
	 * Draws at map scale, one map pixel per canvas pixel, translated to the view origin and back
	 * again; the zoom is applied only when drawBackground copies the result. On the first call it
	 * gives the current map a view-sized buffer of its own.
	 */
	private void drawMap(Canvas canvas) {
		if (this.mapBackground == null) {
			this.mapBackground = WorldMap.screenBuffer;

			this.mapBuffer = CachedImage.create(this.viewRect[2], this.viewRect[3]);
			GameState.currentMap.setScreenBuffer(this.mapBuffer);
		}

		canvas.translate(this.viewRect[0], this.viewRect[1]);
		this.cityAnim.advance();
		if (this.mapScene != null) {
			this.mapScene.draw(canvas);
		}

		if (WorldMapPanel.visibleCities != null) {
			for (int i = 0; i < WorldMapPanel.visibleCities.size(); ++i) {
				Skill city = (Skill) WorldMapPanel.visibleCities.elementAt(i);
				if (city.isFlagged()) {
					if (Layout.isInside(this.mapScene.viewX, this.mapScene.viewY, this.viewRect[2] * 100 / this.zoom,
							this.viewRect[3] * 100 / this.zoom, city.power, city.cost)) {
						int x = city.power - this.mapScene.viewX + this.cityAnim.getMaxWidth() / 2, y = city.cost
								- this.mapScene.viewY - 6;
						this.cityAnim.drawDefault(canvas, x, y);
					}
				}
			}
		}
		// Category A cities get the blue icon, category B the red, and the rest the green; an icon
		// that onUpdate has already released is skipped.
		for (int j = 0; j < cities.length; j++) {
			Skill city = cities[j];
			if (!Layout.isInside(this.mapScene.viewX, this.mapScene.viewY, this.viewRect[2] * 100 / this.zoom,
					this.viewRect[3] * 100 / this.zoom, city.power, city.cost)) {
				continue;
			}

			int x = city.power - this.mapScene.viewX, y = city.cost - this.mapScene.viewY;

			if (city.isCategoryA()) {
				if (this.iconBlue != null) {
					this.iconBlue.drawAligned(canvas, x, y, 36, ScreenMetrics.paint);
				}
			} else if (city.isCategoryB()) {
				if (this.iconRed != null) {
					this.iconRed.drawAligned(canvas, x, y, 36, ScreenMetrics.paint);
				}
			} else {
				if (this.iconGreen != null) {
					this.iconGreen.drawAligned(canvas, x, y, 36, ScreenMetrics.paint);
				}
			}
		}

		canvas.translate(-this.viewRect[0], -this.viewRect[1]);
	}

	/**
	 * Uses the first city matching the current map id with non-negative coordinates. Otherwise it
	 * falls back to the last city with id 1006, or to cities[0] when there is none.
	 */
	private void centerOnCurrentCity() {
		Skill target = null;
		for (int i = 0; i < cities.length; i++) {
			Skill s = cities[i];
			if (s.id == GameState.currentMapId && s.power >= 0 && s.cost >= 0) {
				this.selectCity(s, false);
				return;
			}
		}
		if (cities != null && cities.length != 0) {

			target = cities[0];

			for (int i = 1; i < cities.length; i++) {
				if (cities[i].id == 1006) {
					target = cities[i];
				}
			}
		}
		this.selectCity(target, false);
	}

	private static void buildVisibleCities() {
		WorldMapPanel.visibleCities = new Vector();
		for (int i = 0; i < WorldMapPanel.cities.length; ++i) {
			Skill c = WorldMapPanel.cities[i];
			if (GameState.instance.player.hasDiscovered(c.id)) {
				WorldMapPanel.visibleCities.addElement(c);
			}
		}
	}

	private CachedImage iconBlue, iconGreen, iconRed, iconMap;

	/**
	 * Releases every icon and the panel's buffer, restores the captured background buffer, and
	 * makes the current map visible and redrawn.
	 */
	@Override
	public final void onUpdate() {
		super.onUpdate();
		if (this.iconBlue != null) {
			this.iconBlue.release();
			this.iconBlue = null;
		}
		if (this.iconGreen != null) {
			this.iconGreen.release();
			this.iconGreen = null;
		}
		if (this.iconRed != null) {
			this.iconRed.release();
			this.iconRed = null;
		}
		if (this.iconMap != null) {
			this.iconMap.release();
			this.iconMap = null;
		}
		this.mapScene.releaseNpcs();
		GameState.currentMap.setScreenBuffer(this.mapBackground);
		if (this.mapBuffer != null) {
			this.mapBuffer.release();
		}

		if (GameState.currentMap != null) {
			GameState.currentMap.forceRedraw = true;
			GameState.currentMap.visible = true;
		}
	}

	@Override
	public final void onEvent(int action, MotionEvent event, int pointerIndex) {
		// Two or more pointers cancel the player's pending actions and movement before the pinch
		// is handled.
		if (TouchDispatcher.getPointerCount(event) >= 2) {
			GameState.instance.player.pendingActions.removeAllElements();
			GameState.instance.player.setMoving(false);
			switch (action) {
			case MotionEvent.ACTION_MOVE: {
				final int[][] lastTouch = TouchDispatcher.getPreviousPositions(), currentTouch = TouchDispatcher
						.getCurrentPositions();
				int oldZoom = this.zoom;
				if (currentTouch.length >= 2 && lastTouch.length >= 2) {
					final long d1 = (long) Layout
							.distance(lastTouch[0][0], lastTouch[0][1], lastTouch[1][0], lastTouch[1][1]), d2 = (long) Layout
							.distance(currentTouch[0][0], currentTouch[0][1], currentTouch[1][0], currentTouch[1][1]);

					// The change in finger spread is divided by the smaller of minSide and
					// fontSize. For example, a 60-pixel spread with a divisor of 20 adds 3 to
					// zoom, and integer division drops any smaller change.
					this.zoom += ((int) ((d2 - d1) / Math.min(Layout.minSide, Layout.fontSize)));

					if (this.zoom > 200) {
						this.zoom = 200;
					} else if (this.zoom < 100) {
						this.zoom = 100;
					}

					this.pan((oldZoom - this.zoom) * viewRect[2] * 100 / ((oldZoom * 2) * this.zoom), (oldZoom - zoom)
							* viewRect[3] * 100 / ((oldZoom * 2) * this.zoom));
				}
				break;
			}
			}
		} else {
			int[] abs = TouchDispatcher.getPointerPosition(event, pointerIndex);
			// Tap hit radius is a quarter of the button height, plus 2 in the test below.
			final int hitRadius = GameState.sizes[1] >> 2;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.lastTouch = new PointF(event.getX(), event.getY());
				this.touching = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				this.touching = true;
				int[] lastTouch = { (int) this.lastTouch.x, (int) this.lastTouch.y }, currentTouch = { (int) event.getX(),
						(int) event.getY() };

				// Converts the screen delta to map pixels; a 20-pixel move at zoom 200 pans 10 map
				// pixels.
				int offsetX = ((currentTouch[0] - lastTouch[0]) * 100 / this.zoom), offsetY = ((currentTouch[1] - lastTouch[1]) * 100 / this.zoom);

				System.out.println("offsetX " + offsetX + "   offsetY" + offsetY);

				this.pan(offsetX, offsetY);
				this.lastTouch = new PointF(event.getX(), event.getY());
				break;
			}
			case MotionEvent.ACTION_UP:
				if (!this.touching) {
					for (int i = 0; i < cities.length; i++) {
						Skill city = cities[i];
						// Converts the tap from screen to map pixels using the view offset and
						// zoom; the first city in range wins and the loop stops there.
						if (Layout.isNear(this.mapScene.viewX + (abs[0] - this.viewRect[0]) * 100 / this.zoom,
								this.mapScene.viewY + (abs[1] - this.viewRect[1]) * 100 / this.zoom, city.power,
								city.cost, hitRadius + 2)) {
							this.selectCity(city, true);
							this.dragging = false;
							break;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * With the offscreen image, the map is drawn into it and the part below viewRect[1] is
	 * stretched by zoom/100; for example, a 480 width at zoom 150 is drawn 720 wide, so the
	 * visible span fills the view. Without it, the map is drawn unscaled and clipped to the view.
	 */
	@Override
	public final void drawBackground(Canvas canvas) {
		canvas.save();
		if (this.iconMap != null) {
			this.drawMap(this.iconMap.getCanvas());
			final int dstWidth = this.viewRect[2] * this.zoom / 100;
			final int dstHeight = (this.iconMap.getHeight() - this.viewRect[1]) * this.zoom / 100;
			this.iconMap.drawRegion(canvas, 0, this.viewRect[1], this.viewRect[2], this.iconMap.getHeight()
					- this.viewRect[1], this.x, this.y + this.viewRect[1], dstWidth, dstHeight, ScreenMetrics.paint);
			canvas.restore();
		} else {
			canvas.clipRect(this.viewRect[0], this.viewRect[1], this.viewRect[0] + this.viewRect[2], this.viewRect[1]
					+ this.viewRect[3]);
			this.drawMap(canvas);
			canvas.restore();
		}

		int x;
		int y;

		ScreenMetrics.textPaint.setTextSize(Layout.textSizeSmall);
		for (int j = 0; j < cities.length; j++) {
			Skill city = cities[j];
			if (!Layout.isInside(this.mapScene.viewX, this.mapScene.viewY, this.viewRect[2] * 100 / this.zoom,
					this.viewRect[3] * 100 / this.zoom, city.power, city.cost)) {
				continue;
			}

			x = this.viewRect[0] + (city.power - this.mapScene.viewX) * this.zoom / 100;
			y = this.viewRect[1] + (city.cost - this.mapScene.viewY) * this.zoom / 100;
			// Category A names always show, category B names from zoom 120 up, and the rest only
			// from zoom 150 up.
			if (city.isCategoryA()) {
				Layout.drawOutlinedText(canvas, 0xFF2E2405, 0xFF8CD8FF, city.baseName, x, y - (GameState.sizes[1] >> 2),
						20);
			} else if (city.isCategoryB()) {
				if (this.zoom >= 120) {
					Layout.drawOutlinedText(canvas, 0xFF2E2405, 0xFFD47BD3, city.baseName, x, y - (GameState.sizes[1] >> 2),
							20);
				}
			} else {
				if (this.zoom >= 150) {
					Layout.drawOutlinedText(canvas, 0xFF2E2405, 0xFF00FF00, city.baseName, x, y - (GameState.sizes[1] >> 2),
							20);
				}
			}
		}

		ScreenMetrics.textPaint.setTextSize(Layout.textSizeNormal);

		if (this.selectedCity != null) {
			// Offsets the arrow by half its width and its full height from the selected city's
			// scaled screen point.
			x = this.viewRect[0] + (this.selectedCity.power - this.mapScene.viewX) * this.zoom / 100
					- GameState.arrowImage.getWidth() / 2;
			y = this.viewRect[1] + (this.selectedCity.cost - this.mapScene.viewY) * this.zoom / 100
					- GameState.arrowImage.getHeight();
			GameState.arrowImage.drawAligned(canvas, x, y, 9, ScreenMetrics.paint);
		}
		super.drawBackground(canvas);
	}

	@Override
	public final void afterEvents() {
		super.afterEvents();
		// Layout.approach steps each axis toward the target, and redrawing is forced until both
		// axes arrive.
		if (!this.dragging) {
			this.mapScene.viewX = Layout.approach(this.mapScene.viewX, this.targetX);
			this.mapScene.viewY = Layout.approach(this.mapScene.viewY, this.targetY);
			if (this.mapScene.viewX != this.targetX || this.mapScene.viewY != this.targetY) {
				this.mapScene.forceRedraw = true;
			}
		}
	}
}
