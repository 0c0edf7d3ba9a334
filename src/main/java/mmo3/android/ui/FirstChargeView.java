/*
 * Builds a modal first-charge reward panel and acts on its buttons. The constructor lays out a
 * centred frame with a close icon, a scrolling tip, receive and recharge buttons, and a title
 * strip. It adds one reward tile per filled slot of the SettingsInfo, plus a silver tile if any
 * slot is empty. Buttons and reward slots report to onClick, which picks an action from the
 * clicked view's zOrder and treats any ItemSlot as the item-info case.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.Widget;
import app.android.barrier.ShopPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.packet.SettingsInfo;
import mmo3.packet.SyncPacket;

public final class FirstChargeView extends ContainerWidget implements ClickListener {
	private SettingsInfo charge;
	/**
	 * One Paint is shared by all instances; drawBackground resets its colour before each fill.
	 */
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);	
	}
	public FirstChargeView(SettingsInfo param) {
		super(17001);
		final int PANEL_WIDTH = 400;
		final int PANEL_HEIGHT = 224;
		enabled = true;
		charge = param;
		ImageWidget background = new ImageWidget(0, 0);
		background.setAccepting(true);
		background.setFrameResizing(R.drawable.bg_first_charge);
		// offsetX and offsetY are the centre the frame is placed on, and the frame takes 29/16 of
		// each (multiplication binds before the shift): with offsetX 640 the width is 640*29>>4 =
		// 1160 and x = 640 - 580 = 60.
		background.width = ScreenMetrics.offsetX * 29 >> 4;
		background.height = ScreenMetrics.offsetY * 29 >> 4;
		background.x = ScreenMetrics.offsetX - (background.width >> 1);
		background.y = ScreenMetrics.offsetY - (background.height >> 1);
		ClickableView closeView = new ClickableView(3, background.x, background.y);
		closeView.setFrameResizing(R.drawable.icon_close);
		closeView.setSecondaryResizing(R.drawable.icon_close_click);
		// The close icon starts at the frame's top-left corner and moves to its top-right, a
		// quarter of its own height down.
		closeView.x += background.width - closeView.width;
		closeView.y += closeView.height >> 2;
		closeView.setClickListener((ClickListener) this);
		// Column bounds from a 400-wide design: a 1160 frame gives cursorX 408 and cursorX1 1096.
		// The tip panel, buttons, title strip and reward row all start at cursorX.
		int cursorX = background.width * 141 / PANEL_WIDTH;
		int cursorX1 = background.width * 378 / PANEL_WIDTH;
		final int textHeight = (int) (background.height * 0.20);
		// The tip panel spans 234/400 of the frame width and 65/224 of its height, starting 20%
		// down the frame.
		KineticPanel panel = new KineticPanel(cursorX, textHeight, 
				background.width * 234/ PANEL_WIDTH, background.height * 65 / PANEL_HEIGHT, (byte) 0);
		TextLabel tips = new TextLabel(0, 0);
		tips.width = panel.width;
		tips.setSingleLine(false);
		tips.setLineHeight(Layout.tipLineHeight);
		tips.setTextStyled(MainActivity.instance.getString(R.string.frist_stored_value_tip), 0xffffffff, 0xffff0000, 1);
		tips.setAlignment(1);
		panel.setContent(tips);
		background.addChild(panel);
		// Buttons sit directly under the tip panel.
		int cursorY = panel.height + textHeight;
		// 领取按钮
		ClickableView getButton = new ClickableView(1, cursorX, cursorY);
		getButton.setFrameResizing(R.drawable.btn_receive);
		getButton.setClickListener((ClickListener) this);
		// 充值按钮
		ClickableView rechargeButton = new ClickableView(2, cursorX + ((cursorX1 - cursorX) >> 1), cursorY);
		rechargeButton.setFrameResizing(R.drawable.btn_recharge);
		rechargeButton.setClickListener((ClickListener) this);

		cursorY += rechargeButton.height;
		ImageWidget texts0 = new ImageWidget(cursorX, cursorY);
		texts0.setFrameResizing(R.drawable.bg_sctitle);
		texts0.width = cursorX1 - cursorX;
		cursorY += texts0.height;
		// Width of each of three reward columns: (1160 - 408 - 92) / 3 = 220, where 92 is 8% of
		// 1160 truncated.
		final int step = (background.width - cursorX - (int) (background.width * 0.08)) / 3;
		// an empty reward slot is filled by the silver reward
		boolean showSilver = false;
		for (int n = 0; n < 3; ++n) {
			// getSlots() must hold at least three entries. cursorX advances only for filled slots,
			// so the silver tile takes the next free column.
			if (charge.getSlots()[n] == null) {
				showSilver = true;
				continue;
			}
			ClickableView themes = new ClickableView(n + 1, cursorX, cursorY);
			themes.setFrameResizing(R.drawable.bg_reward_icon);
			int tempX = (int) (themes.width * 0.3); 
			int tempY = (int) (themes.width * 0.1);
			// The slot's zOrder is the item id, which onClick never reads because every ItemSlot
			// goes to the default case.
			ItemSlot slot = new ItemSlot(charge.getSlots()[n].item.id, tempX, tempY, GameState.sizes[0], GameState.sizes[1]);
			slot.setTile(charge.getSlots()[n].item);
			slot.setClickListener((ClickListener) this);
			TextLabel rewardName = new TextLabel(0, slot.y + slot.height, themes.width, Layout.fontMedium);
			rewardName.setTextColor(0xffffffff);
			rewardName.setLineHeight(12);
			rewardName.setTextStyled(charge.getSlots()[n].item.name, 0xff00ff00, 0xff004000, 1);
			themes.addChild(slot);
			themes.addChild(rewardName);
		    // Centres the tile inside its step-wide column.
		    themes.x += (step - themes.width) >> 1;
		    background.addChild(themes);
		    cursorX += step;
		}
		// At most one silver tile is added, however many slots are empty.
		if (showSilver) {
			ClickableView themes = new ClickableView(cursorX, cursorY);
			themes.setFrameResizing(R.drawable.bg_reward_icon);
			int tempX = (int) (themes.width * 0.3); 
			int tempY = (int) (themes.width * 0.1);
			ImageWidget iconSilver = new ImageWidget(tempX, tempY, GameState.sizes[0], GameState.sizes[1]);
			iconSilver.setFrameResizing(R.drawable.icon_silver);
			TextLabel rewardName = new TextLabel(0, iconSilver.y + iconSilver.height, themes.width, Layout.fontMedium);
			rewardName.setTextColor(0xffffffff);
			rewardName.setLineHeight(12);
			rewardName.setTextStyled(MainActivity.instance.getString(R.string.frist_stored_money), 0xff00ff00, 0xff004000, 1);
			themes.addChild(iconSilver);
			themes.addChild(rewardName);
			background.addChild(themes);
		}
		background.addChild(getButton);
		background.addChild(rechargeButton);
		background.addChild(texts0);
		addChild(background);
		addChild((Widget) closeView);
	}
	@Override
	public final void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		// An alpha of 0x70 (112 of 255) darkens whatever lies behind the panel, across the view's
		// full width and height.
		paint.setColor(0x70000000);
		Layout.fillRect(canvas, width, height, paint);
	}
	@Override
	public final void onClick(final ClickableView button) {
		// ItemSlots map to 0, so an item id is never taken for one of the button codes 1 to 3.
		switch(button instanceof ItemSlot ? 0 : button.zOrder) {
		case 1:
			// The same SyncPacket goes first to GameState.sendPacket, paired with a NoopListener
			// for this view, then to GameView.send. TreasureClickListener uses the same two-call
			// order.
			final SyncPacket packet = new SyncPacket((byte) 2);
			GameState.sendPacket(packet, new NoopListener(this));
			GameView.send(true, packet);
			break;
		case 2:
			// An open shop is switched to tab 3 rather than a second one being opened.
			if (ShopPanel.activeInstance == null)
				new ShopPanel(3, (short) 9999, (short) 0, null).show();
			else
				ShopPanel.activeInstance.setSelectedTab(3);
			break;
		case 3:
			dispose();
			break;
		default:
			// Only reward slots reach here, whatever their item id.
			ItemSlot.showItemInfo(button, new ItemStack(((ItemSlot) button).getTile(), (short) 1));
			break;
		}
	}
}
