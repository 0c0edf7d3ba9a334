/*
 * Shows the level treasure packs offered to the player and the result of claiming one. The
 * constructor builds a centred frame, title, close button, tips box and a scrolling packPanel that
 * starts empty. Packets with opcode 200 reach onResult. A leading flag of 1 carries the pack list,
 * which is parsed into TreasureBox records and turned into one row per pack for the player's job;
 * any other flag shows a popup of the items received. levelById, filled while parsing, lets
 * TreasureClickListener send a claim with the pack's level, and RewardClickListener shows tooltips
 * for the row slots.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

public final class ItemDialog extends ContainerWidget implements ResultListener {
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}
	/**
	 * Parsed pack records, their levels keyed by Byte id, and the slots built per record. All stay
	 * null until a pack list arrives.
	 */
	private TreasureBox[] treasureBoxes = null;
	HashMap levelById = null;
	private ItemSlot[][] itemSlots = null;
	private ContainerWidget packPanel = null;
	/**
	 * closeListener serves both the close button (zOrder -1) and every claim button (zOrder = pack
	 * id).
	 */
	ClickListener closeListener = new TreasureClickListener(this);
	private ClickListener slotListener = new RewardClickListener(this);

	public ItemDialog() {
		super(17001);
		enabled = true;
		final ImageWidget background = new ImageWidget(0, 0);
		background.setAccepting(true);
		background.setFrameResizing(R.drawable.bg_sj4);
		background.resizeToFrame();
		// The frame spans 27/16 of the screen centre offsets: offsetX 640 gives width 1080 at x
		// 100.
		background.width = ScreenMetrics.offsetX * 27 >> 4;
		background.height = ScreenMetrics.offsetY * 27 >> 4;
		background.x = ScreenMetrics.offsetX - (background.width >> 1);
		background.y = ScreenMetrics.offsetY - (background.height >> 1);
		addChild(background);
		final TextLabel topLabel = new TextLabel(0, GameState.sizes[0] >> 2);
		topLabel.setTextStyled(MainActivity.instance.getString(R.string.level_treasure), 0xfffcdb7c, 0xff2e2405, Layout.fontLarge);
		topLabel.x = background.width * 80 / 377;
		background.addChild(topLabel);
		final ClickableView closeView = new ClickableView(-1, background.x + background.width, background.y);
		closeView.setFrameResizing(R.drawable.btn_scquit);
		closeView.height = GameState.sizes[1] * 3 >> 2;
		// Anchored at the frame's top-right, then pulled left by its own width plus one icon
		// width. It is then lifted so its bottom sits an eighth of the frame height down.
		closeView.x -= closeView.width + GameState.sizes[0];
		closeView.y += (background.height >> 3) - closeView.height;
		closeView.setClickListener(closeListener);
		addChild(closeView);

		final ImageWidget tipsBox = new ImageWidget(background.width / 10, background.height * 4 / 25);
		tipsBox.setFrameResizing(R.drawable.bg_sj1);
		// Integer aspect ratio of the tip frame, so a 250x100 image gives 2. The box is then
		// rescaled to 6/23 of the frame height at that ratio.
		final int tipsRatio = tipsBox.width / tipsBox.height;
		tipsBox.height = background.height * 6 / 23;
		tipsBox.width = tipsRatio * tipsBox.height;
		final TextLabel tipsLabel = new TextLabel(tipsBox.width * 13 / 50, tipsBox.height * 3 / 10);
		tipsLabel.setPlainText(MainActivity.instance.getString(R.string.level_treasure_tips));
		tipsLabel.setTextColor(0xff7c1e1d);
		tipsBox.addChild(tipsLabel);

		final KineticPanel panel = new KineticPanel(background.width * 21 / 377, background.height * 9 / 23, background.width * 330 / 377, background.height * 11 / 23, (byte) 0);
		// Content grows only through rows added in onResult, which sets its height to the summed
		// row heights so the KineticPanel can scroll them.
		packPanel = new ContainerWidget(17001, 0, 0, panel.width, 0);
		packPanel.setAccepting(true);
		panel.setContent(packPanel);
		background.addChild(panel);

		background.addChild(tipsBox);
	}
	@Override
	public final void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		paint.setColor(0x70000000);
		Layout.fillRect(canvas, width, height, paint);
	}
	@Override
	public final void onResult(Packet packet) {
		// Only opcode 200 is handled; null and other packets are ignored.
		if (packet == null)
			return;
		switch (packet.opcode) {
		case 200:
			final ByteArrayInputStream bais = new ByteArrayInputStream(packet.payload);
			final DataInputStream dis = new DataInputStream(bais);
			try {
				// The first byte selects the payload: 1 is the pack list read below, and any other
				// value is a claim result whose items come from packet.getItemStacks().
				final byte flag = dis.readByte();
				if (flag != 1) {
					final ItemStack[] gotTreasures = packet.getItemStacks();
					// No popup is shown when nothing was received.
					if (gotTreasures != null && gotTreasures.length > 0) {
						RichText tips = new RichText(Layout.fontMedium);
						tips.setColor(0xff2e2405);
						tips.appendText(MainActivity.instance.getString(R.string.have_got));
						tips.appendText(MainActivity.instance.getString(R.string.new_line));
						CachedImage tempImages[] = null;
						for (int n = 0; n < gotTreasures.length; ++n) {
							tempImages = new CachedImage[2];
							// Each entry shows two icons, the frame picked by item.color and the
							// picture by item.durability, then "name x count".
							tempImages[0] = GameState.bgIcons[gotTreasures[n].item.color];
							tempImages[1] = GameState.icons[gotTreasures[n].item.durability];
							tips.appendIcons(tempImages);
							tips.appendText(gotTreasures[n].item.name + " x " + gotTreasures[n].count);
							// Line breaks go between entries, not after the last one.
							if (n < gotTreasures.length - 1)
								tips.appendText(MainActivity.instance.getString(R.string.new_line));
						}
						final PopupDialog info = new PopupDialog((byte) 0);
						info.setText(MainActivity.instance.getString(R.string.item_info));
						info.addAlignedText(tips, 33);
						info.addCloseButton(MainActivity.instance.getString(R.string.ok), PopupDialog.createEmpty());
						info.show();
					}
				} else {
					// The pack count is one signed byte, and every array below is sized by it.
					final byte treasuresNum = dis.readByte();
					treasureBoxes = new TreasureBox[treasuresNum];
					levelById = new HashMap();
					itemSlots = new ItemSlot[treasuresNum][];
					Item3 reward = null;
					Item3 rewardsList[] = null;
					// Each record is read in a fixed order: id byte, level byte, four reward
					// blocks, gold, silver and diamond ints, then the type byte. A reward block is
					// a short that, when above 0, is followed by an item and its vitality int. The
					// reads must match the payload layout exactly or every later field shifts.
					for (int k = 0; k < treasuresNum; ++k) {
						final byte id = dis.readByte();
						final byte level = dis.readByte();
						// Keys and values are autoboxed Bytes, so lookups must also use a byte
						// key.
						levelById.put(id, level);
						rewardsList = new Item3[4];
						int rewardsNum = 0;
						if (dis.readShort() > 0) {
							reward = Item3.readItem(dis);
							reward.vitality = dis.readInt();
							rewardsList[0] = reward;
							++rewardsNum;
						}
						if (dis.readShort() > 0) {
							reward = Item3.readItem(dis);
							reward.vitality = dis.readInt();
							rewardsList[1] = reward;
							++rewardsNum;
						}
						if (dis.readShort() > 0) {
							reward = Item3.readItem(dis);
							reward.vitality = dis.readInt();
							rewardsList[2] = reward;
							++rewardsNum;
						}
						if (dis.readShort() > 0) {
							reward = Item3.readItem(dis);
							reward.vitality = dis.readInt();
							rewardsList[3] = reward;
							++rewardsNum;
						}
						itemSlots[k] = new ItemSlot[rewardsNum];
						int g, s, d;
						g = dis.readInt();
						s = dis.readInt();
						d = dis.readInt();
						// This byte is stored as TreasureBox.type and later serves as the job
						// filter.
						final byte effortNeed = dis.readByte();
						final TreasureBox treasureBox = new TreasureBox(this, id, level, g, s, d, effortNeed);
						// items takes the first rewardsNum entries of rewardsList.
						treasureBox.items = new Item3[rewardsNum];
						for (int j = 0; j < rewardsNum; ++j)
							treasureBox.items[j] = rewardsList[j];
						treasureBoxes[k] = treasureBox;
					}
					int yLabel = 0;
					for (int i = 0; i < treasureBoxes.length; ++i) {
						// only packs for the hero's job or for every job (99) are listed
						if (treasureBoxes[i].type != GameState.instance.player.subIndex && treasureBoxes[i].type != 99)
							continue;
						final ImageWidget oneLine = new ImageWidget(0, yLabel);
						oneLine.setFrameResizing(R.drawable.bg_sj2);
						oneLine.setAccepting(true);
						oneLine.width = packPanel.width;
						// Rows keep an 88:335 aspect, so a 670-wide panel gives rows 176 tall.
						oneLine.height = oneLine.width * 88 / 335;
						final TextLabel level = new TextLabel(oneLine.width * 2 / 5, oneLine.height / 22);
						level.setTextStyled(treasureBoxes[i].level + MainActivity.instance.getString(R.string.level_treasure_pack), 0xffff0000, 0xfffcdb7c, Layout.fontLarge);
						oneLine.addChild(level);
						final ImageWidget effort = new ImageWidget(0, oneLine.height);
						effort.setFrameResizing(R.drawable.bg_sj6);
						effort.width = oneLine.width;
						// Placed on the row's bottom edge by subtracting its own height.
						effort.y -= effort.height;
						oneLine.addChild(effort);
						// The gold, silver and diamond amounts are centred at a quarter, half and
						// three quarters of the strip width by shifting each label left by half
						// its width.
						TextLabel info = new TextLabel(effort.width >> 2, 0);
						info.setTextColor(0xfffcdb7c);
						info.setLineHeight(Layout.fontSmall);
						RichText richTips = new RichText(Layout.fontSmall);
						richTips.appendIcon(GameState.goldIcon);
			        	richTips.appendInt(treasureBoxes[i].goldAmount);
			        	info.setRichText(richTips);
			        	info.x -= info.width >> 1;
						final TextLabel silver = new TextLabel(effort.width >> 1, 0);
						silver.setTextColor(0xfffcdb7c);
						silver.setLineHeight(Layout.fontSmall);
						richTips = new RichText(Layout.fontSmall);
						richTips.appendIcon(GameState.silverIcon);
						richTips.appendInt(treasureBoxes[i].silverAmount);
						silver.setRichText(richTips);
						silver.x -= silver.width >> 1;
						final TextLabel diamond = new TextLabel(effort.width * 3 >> 2, 0);
						diamond.setTextColor(0xfffcdb7c);
						diamond.setLineHeight(Layout.fontSmall);
						richTips = new RichText(Layout.fontSmall);
						richTips.appendIcon(GameState.copperIcon);
						richTips.appendInt(treasureBoxes[i].diamondAmount);
						diamond.setRichText(richTips);
						diamond.x -= diamond.width >> 1;
						effort.addChild(info);
						effort.addChild(silver);
						effort.addChild(diamond);
						// The button's zOrder is the pack id, which TreasureClickListener uses to
						// look up the level.
						final ClickableView button = new ClickableView(treasureBoxes[i].id, oneLine.width * 7 / 10, oneLine.height * 5 / 22);
						// The claim button is shown only once the player's level reaches the
						// pack's level.
						if (GameState.instance.player.level >= treasureBoxes[i].level) {
							button.setFrameResizing(R.drawable.btn_sj3);
							button.setVisible(true);
						} else {
							button.setFrameResizing(R.drawable.btn_sj3_2);
							button.setVisible(false);
						}
						button.setClickListener(closeListener);
						// Centred horizontally in the row's right 3/10 and vertically in the space
						// above the currency strip.
						button.x += (oneLine.width * 3 / 10 - button.width) >> 1;
						button.y += (oneLine.height * 17 / 22 - effort.height - button.height) >> 1;
						oneLine.addChild(button);
						int y = oneLine.height * 24 / 88, x = oneLine.width * 36 / 335;
						// Gap between four slots spread over 180/335 of the row: with width 670
						// and icon width 60, (360 - 240) / 3 = 40.
						int interval = (oneLine.width * 180 / 335 - (GameState.sizes[0] << 2)) / 3;
						ItemSlot slot = null;
						TextLabel name = null;
						String strTmp = null;
						for (int j = 0; j < treasureBoxes[i].items.length; ++j) {
							// itemSlots is indexed by record index i, so rows skipped by the job
							// filter leave their slot arrays holding nulls.
							itemSlots[i][j] = slot = new ItemSlot(i * 4 + j, x, y, GameState.sizes[0], GameState.sizes[1]);
							slot.setTile(treasureBoxes[i].items[j]);
							x += slot.width + interval;
							slot.setActive(true);
							slot.setClickListener(slotListener);
							oneLine.addChild(slot);
							// Names over four characters are cut to their first three plus the
							// ellipsis string; four-character names are kept whole.
							if (treasureBoxes[i].items[j].name.length() > 4)
								strTmp = treasureBoxes[i].items[j].name.substring(0, 3) + MainActivity.instance.getString(R.string.ellipsis);
							else
								strTmp = treasureBoxes[i].items[j].name;
							name = new TextLabel(slot.x, slot.y + slot.height + Layout.nameGap);
							name.setLineHeight(Layout.nameLineHeight);
							name.setTextColor(0xffff0000);
							name.setPlainText(strTmp);
							// Subtraction binds before the shift, so this centres the name under
							// its slot.
							name.x -= name.width - slot.width >> 1;
							oneLine.addChild(name);
						}
						// rowGap separates rows, and the running total becomes packPanel.height.
						yLabel += oneLine.height + Layout.rowGap;
						packPanel.addChild(oneLine);
					}
					packPanel.height = yLabel;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
