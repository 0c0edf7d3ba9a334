/*
 * Builds a modal pop-up for a newly gained item, sized to three quarters of the usable screen with
 * the screen dimmed behind it. The constructor lays out an outer frame, a title and an inner
 * frame, then fills the inner frame by item kind. Equipment gets an icon line, a scrolling
 * description, a preview of a player copy wearing it and an equip button. A type 9 item of
 * category 13 gets text, a card image and a use button. onClick switches on the tapped button's
 * zOrder, whose cases match the 0, 1 and 2 given to the close, equip and use buttons, and every
 * case disposes the dialog first.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.lantenor.game.uc.R;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.Item2;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.ChatInfo;
import mmo3.android.trade.ItemPanel;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.Widget;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class EquipGainDialog extends ContainerWidget implements ClickListener{
	/**
	 * Shared by every instance; drawBackground sets its colour on each call before filling.
	 */
	private static Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Character preview; assigned only in the equipment branch, so it stays null for every other
	 * item.
	 */
	private EffectView content;
	private Item3 role; 
	/**
	 * -1 means no slot; case 2 sends its packet only when the slot differs from -1, while case 1
	 * passes it to equipItem unchanged.
	 */
	private short slot = -1;
	private ItemPanel item = null;
	
	static {
		dimPaint.setAntiAlias(true);
        dimPaint.setFilterBitmap(true);
	}

	public EquipGainDialog(final Item3 role, short slot, ItemPanel item) {
		
		super(17001);
		
		this.role = role;
		this.slot = slot;
		this.item = item;
		// 外框, 关闭按钮
		final ImageWidget borderWgt = new ImageWidget(0, 0);
		borderWgt.enableOverlayStretch();
		borderWgt.setFrameResizing(R.drawable.bg_xslc);
		borderWgt.setAccepting(true); // its equip, use and close buttons take taps
		// The frame is three quarters of the usable area and centred: with a usable width of 800,
		// width is 600 and x is (800 - 600) >> 1 = 100.
		borderWgt.width = ScreenMetrics.usableWidth * 3 / 4;
		borderWgt.height = ScreenMetrics.usableHeight * 3 / 4;
		borderWgt.x = (ScreenMetrics.usableWidth - borderWgt.width) >> 1;
		borderWgt.y = (ScreenMetrics.usableHeight - borderWgt.height) >> 1;
		
		// The close button is a child of the dialog, not of the frame, so it starts at the frame's
		// screen position and is then moved to the frame's top-right corner, a quarter of its own
		// height down.
		final ClickableView closeButton = new ClickableView(0, borderWgt.x, borderWgt.y);
		closeButton.setFrameResizing(R.drawable.icon_close);
		closeButton.setSecondaryResizing(R.drawable.icon_close_click);
		closeButton.x += borderWgt.width - closeButton.width;
		closeButton.y += closeButton.height>>2;
		closeButton.setClickListener(this);
		
		// 标题
		final TextLabel titleWgt = new TextLabel(borderWgt.width * 86 / 377, borderWgt.height * 27 / 230);
		titleWgt.setTextStyled(MainActivity.instance.getString(R.string.tips), 0xfffcdb7c, 0xff2e2405, Layout.buttonTextSize);
		titleWgt.y -= titleWgt.height;
		borderWgt.addChild(titleWgt);
		
		
		// 内框
		final ImageWidget borderWgt2 = new ImageWidget(borderWgt.width * 16 / 377, borderWgt.height * 42 / 230);
		borderWgt2.enableOverlayStretch();
		borderWgt2.setFrameResizing(R.drawable.bg_xslc2);
		borderWgt2.width = borderWgt.width * 345 / 377;
		borderWgt2.height = borderWgt.height * 130 / 230 ;
		borderWgt.addChild(borderWgt2);
		
		if (role instanceof Equipment) {
			
			// Background icon chosen by colour, foreground by durability; onClick rebuilds the
			// same pair for the chat message.
			final CachedImage[] icons = {
					GameState.bgIcons[role.color],
					GameState.icons[role.durability]};
			
			final TextLabel label = new TextLabel(borderWgt2.width >> 1, 0);
			label.setLineHeight(Layout.textSize);
			label.setAlignment(36);
			
			final RichText ct = new RichText();
			ct.setFontSize((float) Layout.textSize);
			ct.appendFormattedText(MainActivity.instance.getString(R.string.congratulations_get_equip), 0xff7c1e1d,
					0xffff0000);
			ct.appendIcons(icons);
			ct.appendFormattedText(role.name, 0xff7c1e1d, 0xffff0000);
			label.setRichText(ct);
			// The shift runs after setRichText, so half of the label's width with its text set is
			// used to centre it on the inner frame's midline.
			label.x -= label.width>>1;
			borderWgt2.addChild(label);
			
			// 自定义容器
			final KineticPanel panel = new KineticPanel(borderWgt2.width * 90 / 345,
					label.y + label.height + Layout.spacing,
					borderWgt2.width * 255 / 345,
					borderWgt2.height - label.y - label.height - (Layout.spacing << 1),
					(byte) 0);
			
			panel.setFrameResizing(R.drawable.bg_xslc3);
			
			// 内部内容
			final ContainerWidget container = new ContainerWidget(17001);
			container.x = 0;
			container.y = 0;
			container.width = panel.width;
			
			// 装备属性描述
			final String text = ((Equipment) role).buildDescription();
			final TextLabel desc = new TextLabel(Layout.spacing, Layout.spacing);
			desc.setSingleLine(false);
			desc.setAlignment(9);
			desc.width = container.width - Layout.spacing;
			desc.setJustifiedText(text, true);
			container.addChild(desc);
	
			// 设置内部内容高度
			container.height = desc.height + (Layout.spacing << 1);
			panel.setContent(container);
			
			borderWgt2.addChild(panel);
			
			// 装备人物
			content = new EffectView((AnimatedSprite) null);
			// This is the centre of the strip left of the panel: with an inner width of 690, the
			// panel is 510 wide and the strip 180, so the centre is 90. Half the preview's size is
			// subtracted after setEffect.
			content.x = (borderWgt2.width - panel.width) >> 1;
			content.y = borderWgt2.height >> 1;
			final Equipment equip = (Equipment) role;
			// createInfo runs on the result of player.copy(), not on GameState's player itself.
			final AnimatedSprite body = ((PlayerCharacter) GameState.instance.player.copy()).createInfo(equip);
			body.playAnimation(-1);
			body.updateAnimation(false);
			content.setEffect(body);
			
			content.x -= (content.width >> 1);
			
			content.y -= (content.height >> 1);
			borderWgt2.addChild(content);
			
			
			// 穿戴按钮
			final ClickableView equipButton = new ClickableView(1, borderWgt.width >> 1, borderWgt.height * 205 / 230);
			equipButton.setFrameResizing(R.drawable.btn_zb);
			equipButton.setSecondaryFrame(R.drawable.btn_zb,(byte) 1, false);
			equipButton.setTextStyled(MainActivity.instance.getString(R.string.equip_it_now), 0xfffcdb7c, 0xff2e2405, Layout.buttonTextSize);
			
			equipButton.setClickListener(this);
			
			equipButton.x -= equipButton.width >> 1;
			
			equipButton.y -= equipButton.height;
			borderWgt.addChild(equipButton);
		}else if (role.type==9) {
			if (((Item2)(role)).category==13) {
				
				final TextLabel label = new TextLabel(borderWgt2.width >> 1, 0);
				label.setLineHeight(Layout.textSize);
				label.setAlignment(36);
				
				final RichText ct = new RichText();
				ct.setFontSize((float) Layout.textSize);
				ct.appendFormattedText(MainActivity.instance.getString(R.string.congratulations_get_equip), 0xff7c1e1d,
						0xffff0000);
				ct.appendIcon(CachedImage.fromResource(R.drawable.vip2text));
				label.setRichText(ct);
				label.x -= label.width>>1;
				borderWgt2.addChild(label);
				
				final TextLabel itemLbl = new TextLabel(borderWgt2.width * 90 / 345, label.y + label.height + (Layout.spacing << 1));
				itemLbl.setWidth(borderWgt2.width * 255 / 345);
				itemLbl.setSingleLine(false);
				itemLbl.setAlignment(9);
				itemLbl.setPlainText(MainActivity.instance.getString(R.string.get_vip_card));
				borderWgt2.addChild(itemLbl);
				
				// 自定义容器
				final KineticPanel panel = new KineticPanel(borderWgt2.width * 90 / 345,
						itemLbl.y + itemLbl.height + Layout.spacing,
						borderWgt2.width * 255 / 345,
						borderWgt2.height - itemLbl.y - itemLbl.height - (Layout.spacing << 1),
						(byte) 0);
				
				panel.setFrameResizing(R.drawable.bg_vip);
				
				final TextLabel desc = new TextLabel(0, 0, panel.width, 0);
				desc.setSingleLine(false);
				desc.setAlignment(9);
				
				String text = MainActivity.instance.getString(R.string.tip_vip_power2)+
				MainActivity.instance.getString(R.string.get_vip_card2);
				
				desc.setJustifiedText(text,true);
				panel.setContent(desc);
				
				borderWgt2.addChild(panel);
				
				final ImageWidget iw = new ImageWidget(0, 0);
				iw.setFrameResizing(R.drawable.vipcard2);
				// Centres the card image horizontally in the strip left of the panel and
				// vertically in the inner frame.
				iw.x = (borderWgt2.width - panel.width -iw.width)>>1;
				iw.y = (borderWgt2.height - iw.height)>>1;
				borderWgt2.addChild(iw);
				
				// 服用按钮
				final ClickableView useButton = new ClickableView(2, borderWgt.width >> 1, borderWgt.height * 205 / 230);
				useButton.setFrameResizing(R.drawable.btn_zb);
				useButton.setSecondaryFrame(R.drawable.btn_zb,(byte) 1, false);
				
				useButton.setTextStyled(MainActivity.instance.getString(R.string.use_it_now), 0xfffcdb7c, 0xff2e2405, Layout.buttonTextSize);
				
				useButton.setClickListener(this);
				
				useButton.x -= useButton.width >> 1;
				
				useButton.y -= useButton.height;
				borderWgt.addChild(useButton);
			}
		}
		addChild(borderWgt);
		addChild((Widget) closeButton);
		
		enabled = true;
	}
	
	@Override
	public final void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);

		dimPaint.setColor(0x70000000);
		Layout.fillRect(canvas, width, height, dimPaint);
	}

	@Override
	public final void onClick(ClickableView button) {
		
		Log.d("HK", "button.ID:" + button.zOrder);
		
		switch (button.zOrder) {
		
		case 0:
			dispose();
			break;
		// Equips using the slot and item given to the constructor and refreshes the chat info. It
		// then appends a two-line notice with the item's icons and name to the message log and
		// marks the log changed.
		case 1:
		{
			dispose();
			GameState.instance.player.equipItem((short) ((Equipment) role).itemType, slot, item);
			
			ChatInfo.instance.refresh();
			final CachedImage[] icons = {
					GameState.bgIcons[role.color],
					GameState.icons[role.durability]};			
			
			ChatInfo.instance.refreshLayout();
			
			final RichText ct = new RichText(Layout.messageTextSize);
			ct.appendFormattedText(MainActivity.instance.getString(R.string.already_dress_the_equip), 0xffffffff,
					0xffff0000);
			ct.appendText(MainActivity.instance.getString(R.string.new_line));
			ct.appendIcons(icons);
			ct.appendFormattedText(role.name, 0xffffffff, 0xffff0000);
			ct.currentColor = 0xffff0000;
			
			ChatInfo.instance.messageLog.add(ct);
			ChatInfo.instance.changed = true;
		}
			break;
		// With the default slot of -1 this only closes the dialog; otherwise it sends a packet
		// carrying the slot.
		case 2:// 服用
			dispose();
			
			if (slot != -1) {
				
				final Packet p = Packet.create(-1, slot);
				GameView.send(true, p);
			}
			break;
		}
	}
}
