/*
 * Map layer for objects that must be depth-sorted with moving actors. readFrom buckets the placed
 * objects by tile row. drawArea walks the visible rows and, in each row, draws that row's objects
 * and then the actors standing on it, so lower rows cover upper ones. Actors come from GameState:
 * units, npcs, carried sprites and the player, with team icons and a badge drawn over units that
 * are busy. What is drawn per row depends on map.drawing.
 */
package mmo3.android.map;

import android.graphics.Canvas;
import android.graphics.Region;

import com.lantenor.game.uc.R;

import java.io.DataInputStream;
import java.io.IOException;

import mmo3.android.actor.Npc;
import mmo3.android.actor.Sprite;
import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.packet.ResultDispatcher;

public final class UnitLayer extends MapLayer {
	/**
	 * Height of the badge image, recorded by the constructor.
	 */
	public static int iconHeight = 0;
	private AnimatedView badge;

	/**
	 * Loaded on first use in drawUnitIcons and shared by every instance.
	 */
	private static CachedImage redIcon, blueIcon, zhanIcon;

	public short[][] xs = null;
	public short[][] ys = null;
	public byte[][] spriteIndex = null;
	public byte[][] frame = null;

	public UnitLayer(final byte layer, final WorldMap map) {
		super(layer, map);
		CachedImage vipIcon = CachedImage.fromResource(R.drawable.icon_vip);
		final int badgeWidth = vipIcon.getWidth(), badgeHeight = vipIcon.getHeight();
		badge = new AnimatedView(0, 0, badgeWidth, badgeHeight);
		badge.setFrames(new CachedImage[] { vipIcon });
		badge.frameDelay = 250;
		badge.setLooping(false);
		iconHeight = badgeHeight;
	}

	/**
	 * Draws a team icon over a unit whose anchor is horizontally on screen. Camp 1 puts blue first
	 * and camp 2 puts red first; a unit whose campId matches the player's gets the first icon, any
	 * other the second. Any other non-zero camp leaves the first slot null, so no team icon is
	 * drawn.
	 */
	private static final void drawUnitIcons(final Canvas canvas, final int viewX, final int viewY, final int x, final int y, final int width, final Unit unit) {
		if (GameState.instance.player.isBlocked()) return;

		if (redIcon == null) {
			redIcon = CachedImage.fromResource(R.drawable.icon_red);
		}
		if (blueIcon == null) {
			blueIcon = CachedImage.fromResource(R.drawable.icon_blue);
		}
		if (zhanIcon == null) {
			zhanIcon = CachedImage.fromResource(R.drawable.icon_zhan);
		}

		// The anchor is the centre of the unit's tile column and the bottom of its tile row on
		// screen; e.g. posX 320, viewX 300, tileWidth 32 and x 0 give 36.
		final int screenX = unit.posX - viewX + (WorldMap.tileWidth / 2) + x;
		final int screenY = unit.posY - viewY + WorldMap.tileHeight + y;

		if (screenX + unit.width / 2 > 0 && screenX - unit.width / 2 < width) {
			if (GameState.instance.player.camp !=0) {
				final CachedImage[] icons = new CachedImage[2];
				if (GameState.instance.player.camp == 1) {
					icons[0] = blueIcon;
					icons[1] = redIcon;
				} else {
					icons[0] = null;
				}
				if(GameState.instance.player.camp == 2) {
					icons[0] = redIcon;
					icons[1] = blueIcon;
				}
				if (icons[0] != null) {
					if (unit.campId == GameState.instance.player.campId) {
						icons[0].draw(canvas, screenX, screenY - unit.height -  redIcon.getHeight(), ScreenMetrics.paint);
					} else {
						icons[1].draw(canvas, screenX, screenY - unit.height -  blueIcon.getHeight(), ScreenMetrics.paint);
					}
				}
				// A further icon is drawn right of the team icon for each id in the current
				// state's ids that equals the unit's tileId.
				if(ResultDispatcher.getState() != null && ResultDispatcher.getState().ids != null){
					int[] ids = ResultDispatcher.getState().ids;
					for(int i : ids){
						if(i == unit.tileId)
							zhanIcon.draw(canvas, screenX + redIcon.getWidth(), screenY - unit.height -  redIcon.getHeight(), ScreenMetrics.paint);
							
					}
				}

			}	
		}
	}

	/**
	 * Centres the badge over the unit's anchor, just above the unit's height; the canvas is
	 * translated so the badge paints at its own origin and then translated back by the same
	 * amount.
	 */
	private final void drawUnitBar(final Canvas canvas, final int viewX, final int viewY, final int x, final int y, final Unit unit) {
		final int screenX = unit.posX - viewX + (WorldMap.tileWidth / 2) + x;
		final int screenY = unit.posY - viewY + WorldMap.tileHeight + y - unit.height - badge.height;

		canvas.translate(screenX - (badge.width>>1), screenY);
		badge.afterEvents();
		badge.drawContent(canvas);
		canvas.translate(-(screenX - (badge.width>>1)), -screenY);
	}

	/**
	 * Here y is the tile row being painted and drawY the vertical screen offset. A sprite is drawn
	 * in the pass for its own row. An npc of kind 4 standing above the top visible row is also
	 * drawn in that top row's pass while its lower half reaches the screen.
	 */
	private static final void drawActor(final Canvas canvas, final Sprite sprite, final int viewX, final int viewY, final int width, final int y, final int x, final int drawY) {
		if (sprite == null)
			return;

		final int screenX = sprite.posX - viewX + (WorldMap.tileWidth / 2) + x;
		final int screenY = sprite.posY - viewY + WorldMap.tileHeight + drawY;
		if (screenX + sprite.width / 2 > 0 && screenX - sprite.width / 2 < width) {
			if (sprite.getTileY() == y) {
				sprite.draw(canvas, screenX, screenY);
			} else if (sprite.type == 1 && ((Npc) sprite).kind == 4) {
				final int yy = viewY / WorldMap.tileHeight;
				if (yy == y && sprite.getTileY() < y) {
					if (sprite.height / 2 + screenY > 0) {
						sprite.draw(canvas, screenX, screenY);
					}
				}
			}
		}
	}

	@Override
	public final void drawArea(final Canvas canvas, final int viewX, final int viewY, final int width, final int height, final int x, final int y) {
		// save and restore bracket the whole pass, so the REPLACE clip below ends with this call.
		canvas.save();

		final int drawWidth = Math.min(map.getPixelWidth() - viewX + x, width);
		final int drawHeight = Math.min(map.getPixelHeight() - viewY + y, height);
		canvas.clipRect(x, y, x + drawWidth, y + drawHeight, Region.Op.REPLACE);

		int start = Math.max(0, viewY / WorldMap.tileHeight);
		// Rows run five past the bottom edge, clamped to the map, so objects anchored below the
		// view are still visited.
		int end = Math.min(map.heightTiles, (viewY + drawHeight) / WorldMap.tileHeight + 5);

		// Before the rows, icons and badges are drawn for units owned by or near the player; icons
		// only where the current map's isNoFly is true.
		if (GameState.units != null) {
			for (int i=0; i<GameState.units.size(); i++) {
				final Unit unit = (Unit)GameState.units.elementAt(i);
				if (GameState.instance.player.sameOwner(unit) || GameState.instance.player.isNear((Sprite) unit)) {
					if(GameState.currentMap.isNoFly())
					drawUnitIcons(canvas, viewX, viewY, x, y, drawWidth, unit);
					if (unit.isBusy()) {
						drawUnitBar(canvas, viewX, viewY, x, y, unit);
					}
				}
			}
		}

		// objects are drawn row by row so that lower rows overlap upper ones
		for (int i=start; i<end; i++) {
			for (int j=0; j<spriteIndex[i].length; j++) {
				// Index bytes are masked to 0 to 255 before they select from map.npcs.
				final CachedImage image = map.npcs[spriteIndex[i][j] & 0xFF].image;
				if (image != null) {
					final int screenX = xs[i][j] - viewX;
					final int screenY = ys[i][j] - viewY;
					// Objects are anchored at bottom centre: drawn when their horizontal span
					// meets the area, their bottom is below the top edge and their top is above
					// the bottom edge.
					if (screenX + image.getWidth() / 2 > 0 && screenX - image.getWidth() / 2 < drawWidth
							&& screenY > 0 && screenY - image.getHeight() < drawHeight) {
						image.drawWithTransform(canvas, frame[i][j], screenX + x, screenY + y, 20, ScreenMetrics.paint);
					}
				}
			}

			// With map.drawing false only npcs of kind 4 are drawn; otherwise units, npcs, the
			// player's carried sprite and the player follow in that order, later ones covering
			// earlier ones in the row.
			if (!map.drawing) {
				if (GameState.npcs != null) {
					for (int j=0; j<GameState.npcs.size(); j++) {
						final Sprite sprite = (Sprite)GameState.npcs.elementAt(j);
						if (sprite.type == 1 && ((Npc) sprite).kind == 4) {
							drawActor(canvas, sprite, viewX, viewY, drawWidth, i, x, y);
						}
					}
				}
			} else {
				if (GameState.units != null) {
					for (int j=0; j<GameState.units.size(); j++) {
						final Unit unit = (Unit)GameState.units.elementAt(j);
						if (GameState.instance.player.sameOwner(unit) || GameState.instance.player.isNear((Sprite) unit)) {
							// A unit's carried sprite is drawn beneath the unit, only when the
							// unit has no subordinates and is not marked.
							if (!unit.hasSubordinates() && !unit.isMarked()) {
								drawActor(canvas, unit.carried, viewX, viewY, drawWidth, i, x, y);
							}
							drawActor(canvas, unit, viewX, viewY, drawWidth, i, x, y);
						}
					}
				}

				if (GameState.npcs != null) {
					for (int j=0; j<GameState.npcs.size(); j++) {
						drawActor(canvas, (Sprite)GameState.npcs.elementAt(j), viewX, viewY, drawWidth, i, x, y);
					}
				}

				if (GameState.instance.player.carried != null &&!GameState.instance.player.hasSubordinates() && !GameState.instance.player.isMarked()) {
					drawActor(canvas, GameState.instance.player.carried, viewX, viewY, drawWidth, i, x, y);
				}

				drawActor(canvas, GameState.instance.player, viewX, viewY, drawWidth, i, x, y);
					// Badges and the player's icons come after the row's actors so they sit on
					// top; this runs in each row's pass.
					if (GameState.units != null) {
						for (int j=0; j<GameState.units.size(); j++) {
							final Unit unit = (Unit)GameState.units.elementAt(j);
							if ((GameState.instance.player.sameOwner(unit) || GameState.instance.player.isNear((Sprite) unit)) && unit.isBusy()) {
								drawUnitBar(canvas, viewX, viewY, x, y, unit);
							}
						}
					}

					if (GameState.instance.player.isBusy()) {
						drawUnitBar(canvas, viewX, viewY, x, y, GameState.instance.player);
					}
					if(GameState.currentMap.isNoFly())
					drawUnitIcons(canvas, viewX, viewY, x, y, drawWidth, GameState.instance.player);
			}
		}

		canvas.restore();
	}

	@Override
	public final void readFrom(final DataInputStream in) throws IOException {
		// A count comes first, then per object x and y shorts, an index byte and a frame byte.
		final short count = in.readShort();
		short[] xxs = new short[count];
		short[] yys = new short[count];
		byte[] indexes = new byte[count];
		byte[] frames = new byte[count];
		
		
		for (int i=0; i<count; i++) {
			xxs[i] = in.readShort();
			yys[i] = in.readShort();
			indexes[i] = in.readByte();
			frames[i] = in.readByte();
		}
		// Objects are grouped by the tile row of their y: the first pass counts each row to size
		// its arrays, the second fills them in stream order; e.g. tileHeight 32 puts y 70 in row
		// 2. Objects whose row falls outside 0 to heightTiles - 1 land in no row and are not kept.
		xs = new short[map.heightTiles][];
		ys = new short[map.heightTiles][];
		spriteIndex = new byte[map.heightTiles][];
		frame = new byte[map.heightTiles][];
		for (int i=0; i<ys.length; i++) {
			int l = 0;
			for (int j=0; j<yys.length; j++) {
				if (yys[j] / WorldMap.tileHeight == i) {
					l++;
				}
			}

			xs[i] = new short[l];
			ys[i] = new short[l];
			spriteIndex[i] = new byte[l];
			frame[i] = new byte[l];
		}

		for (int i=0; i<ys.length; i++) {
			int k = 0;
			for (int j=0; j<yys.length; j++) {
				if (yys[j] / WorldMap.tileHeight == i) {
					xs[i][k] = xxs[j];
					ys[i][k] = yys[j];
					spriteIndex[i][k] = indexes[j];
					frame[i][k] = frames[j];
					k++;
				}
			}
		}
	}
}
