/*
 * Runs a pet enhancement panel in which the main pet is fixed at construction and a sub pet is
 * picked from eight slots showing player slots 84 onward. updateClipRect builds every widget and
 * must run before refreshSlots or updateEnchantState, because both read fields it creates.
 * updateEnchantState moves the highlight and previews the success rate for the selected slot. The
 * confirm path goes from showEnhanceConfirm to requestEnhance, which may first show warning
 * dialogs and otherwise sends a petEnhance packet with this window as receiver. onResult handles
 * opcodes 119 and 113 by refreshing the slots, the main pet text and the preview.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.ui.PopupDialog;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.image.ImageLoader;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import app.android.barrier.ChatInfo;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class PetEnhanceWindow extends MenuPanel{
	// 主宠物
	EquipItem pet;
	// 主宠物图片，副宠物图片
	private EffectView mainPetSprite, subPetSprite;
	// 主宠物信息，副宠物信息
	private TextLabel mainPetName, subPetName;
	/**
	 * Built in updateClipRect with eight entries, entry i showing player slot i + 84; it stays
	 * null until then.
	 */
	private ItemSlot[] petSlots = null;
	/**
	 * Index into petSlots; both showEnhanceConfirm and updateEnchantState read the sub pet from
	 * player slot selectedSlot + 84.
	 */
	int selectedSlot = 0;
	/** 申需金钱 */
	private TextLabel infoPanel = null;
	// 强化成功率
	private TextLabel rateText = null;
	// 4个角
	private AnimatedView scrollPanel;
	
	/**
	 * One listener shared by the start button, the instructions button and every pet slot, each
	 * created with its own id (1, 2 and 0x8000 | index).
	 */
	private ClickListener clickListener = new PetMixMenuListener(this);
	
	public PetEnhanceWindow(EquipItem item) {
		super(13529);
		pet = item;
	}

	/**
	 * Builds four lines: nickname (the tileId, wrapped in color_sharp markers), level, grade and
	 * enhance count. A grade of 0 shows the not_identity text instead of a number, and null gives
	 * an empty string.
	 */
	private static String petDescription(EquipItem equip) {
    	if(equip == null) return "";
    	StringBuilder builder = new StringBuilder();
    	
    	//昵称
    	builder.append(MainActivity.instance.getString(R.string.nick_name)).append(MainActivity.instance.getString(R.string.colon_chn));
    	builder.append(MainActivity.instance.getString(R.string.color_sharp)).append("7034b5")
    	.append(equip.tileId).append(MainActivity.instance.getString(R.string.color_sharp)).append(MainActivity.instance.getString(R.string.new_line));
    	
    	builder.append(MainActivity.instance.getString(R.string.level)).append(MainActivity.instance.getString(R.string.colon_chn)).append(equip.level).append(MainActivity.instance.getString(R.string.new_line));
    	
    	builder.append(MainActivity.instance.getString(R.string.pet_grade)).append("：");
    	String str = (equip.grade == 0) ? MainActivity.instance.getString(R.string.not_identity): equip.grade + MainActivity.instance.getString(R.string.pet_grade_level);
    	builder.append(str).append(MainActivity.instance.getString(R.string.new_line));
    	//强化次数
    	builder.append(MainActivity.instance.getString(R.string.enhance_count)).append(MainActivity.instance.getString(R.string.colon_chn)).append(equip.enhanceCount);
		return builder.toString();
	}
	
	/**
	 * Sizes the container to its background and then places the children relative to that size, so
	 * resizeToFrame must come first.
	 */
	private static void layoutPetBox(ImageWidget container, String title, EffectView sprite, TextLabel info) {
		// 背景
    	container.setFrameResizing(R.drawable.bg_pet_enhance);
    	container.resizeToFrame();
    	
        // 宠物名称
        TextLabel label = new TextLabel(-Layout.padX, -Layout.padY);
        label.setFrameResizing(R.drawable.equip_tips_bg);
        label.resizeToFrame();
        // Bottom padding is one sixteenth of the title label's own height.
        label.setPadding(0, 0, 0, label.height >> 4);
        label.setTextStyled(title, -205956, -13753339, Layout.titleFontSize);
        container.addChild(label);
    	
        // 宠物动画
        sprite.x = container.width >> 1;
        sprite.y = container.height * 3 >> 3;
    	container.addChild(sprite);
    	
    	// 宠物信息
    	info.setSingleLine(false);
    	info.setAlignment(33);
    	// For example, a 320x400 container puts the info text at (40, 200) with a size of 240x175.
    	info.x = container.width >> 3;
    	info.y = container.height >> 1;
    	info.width = container.width * 3 >> 2;
    	info.height = container.height * 7 >> 4;
    	container.addChild(info);
	}
	
	/**
	 * 检查条件后发送强化请求，或先弹出对应的提示
	 */
	static void requestEnhance(PetEnhanceWindow window, EquipItem subPet) {
		// The sub pet must exist, differ from the main pet in both identity and tileId, and share
		// its requiredLevel; otherwise nothing happens.
		if (subPet != null && subPet != window.pet && subPet.tileId != window.pet.tileId
				&& subPet.requiredLevel == window.pet.requiredLevel) {
			// A player who is not VIP or whose task level is below 2 gets the
			// tip_enhance_subpet_not_good dialog instead.
			if (GameState.instance.player.isVip() && GameState.instance.player.task.getLevel() >= 2) {
				// A sub pet for which hasAnyPet is true is routed through the equip warning dialog
				// before anything is sent.
				if (subPet.hasAnyPet()) {
					window.showEquipWarning(subPet);
				} else if (!GameView.checkCost(GameState.costTable[7][0], GameState.costTable[7][1], GameState.costTable[7][2])) {
					Packet packet = Packet.petEnhance((byte) window.pet.slotIndex, (byte) subPet.slotIndex);
					GameState.sendPacket(packet, window);
					GameView.send(true, packet);
				}
			} else {
				String content = MainActivity.instance.getString(R.string.tip_enhance_subpet_not_good);
				PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.pet_enhance));
				dialog.addText(content, 36);
				dialog.addCloseButton(MainActivity.instance.getString(R.string.pet_merge), new WeakPetConfirmHandler(window, subPet));
				dialog.show();
			}
		}
	}
	
	/**
	 * Appends the gold, silver and copper amounts from costTable[7], each with its icon. An amount
	 * of zero or less is skipped entirely.
	 */
	private static void appendPetStats(RichText text, int color) {
		String tmp = MainActivity.instance.getString(R.string.empty_string);
		if (GameState.costTable[7][0] > 0) {
			text.appendIcon(GameState.goldIcon);
			text.appendStyledText(tmp + GameState.costTable[7][0], color);
		}
		if (GameState.costTable[7][1] > 0) {
			text.appendIcon(GameState.silverIcon);
			text.appendStyledText(tmp + GameState.costTable[7][1], color);
		}
		if (GameState.costTable[7][2] > 0) {
			text.appendIcon(GameState.copperIcon);
			text.appendStyledText(tmp + GameState.costTable[7][2], color);
		}
	}
	
	/**
	 * Repeats the same sub pet checks as requestEnhance, so a call with an unsuitable pet shows no
	 * dialog.
	 */
	private void showEquipWarning(EquipItem equip) {
		if (equip == null
			|| equip == pet
			|| equip.tileId == pet.tileId
			// 等级不同不能强化
			|| equip.requiredLevel != pet.requiredLevel) return;
		
		String content = MainActivity.instance.getString(R.string.tip_enhance_subpet_have_equip) + MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.tip_confirm_enhance);
		
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.pet_enhance));
		dialog.addText(content, 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.pet_merge), new PetCheckHandler(this, equip));
		dialog.show();
	}

	/**
	 * 显示强化成功率与花费，确认后进行强化
	 */
	static void showEnhanceConfirm(PetEnhanceWindow window) {
		// Reads the sub pet from the selected slot, not from the slot widget, and applies the same
		// four checks as requestEnhance.
		EquipItem subPet = GameState.instance.player.getPetTag((short) (window.selectedSlot + 84));
		if (subPet != null && subPet != window.pet && subPet.tileId != window.pet.tileId
				&& subPet.requiredLevel == window.pet.requiredLevel) {
			// An enhance count of 20 or more blocks the dialog and shows only a tip.
			if (window.pet.enhanceCount >= 20) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_max_pet_enhance_times));
			} else {
				RichText text = new RichText(Layout.richTextWidth);
				text.setColor(-13753339);
				if (window.pet.enhanceCount <= 0) {
					text.appendText(MainActivity.instance.getString(R.string.tip_enhance) + "100%" + MainActivity.instance.getString(R.string.color_sharp));
				} else {
					// Example: with main count 3, sub count 1, levels 30/40 and sub grade 40, we
					// get x=0.5, y=0.75 and z=0.5. Then (0.5+0.75)*0.3*0.5*100 = 18.75, and
					// rounding at two decimals keeps 18.75.
					double x = (double) (subPet.enhanceCount + 1) / (window.pet.enhanceCount + 1);
					double y = (double) subPet.level / window.pet.level;
					double z = subPet.grade / 80.0;
					double rate = Math.round(((z >= 1.0 ? 1.0 : z) + (y >= 1.0 ? 1.0 : y)) * 0.3
							* (x >= 1.0 ? 1.0 : x) * 100.0 * 100.0) / 100.0;
					text.appendText(MainActivity.instance.getString(R.string.tip_enhance) + rate + "%" + MainActivity.instance.getString(R.string.color_sharp));
				}
				text.appendText(MainActivity.instance.getString(R.string.period));
				text.appendText(MainActivity.instance.getString(R.string.new_line));
				text.appendText(MainActivity.instance.getString(R.string.tip_confirm_enhance_spend));
				appendPetStats(text, -8643043);
				text.appendText(MainActivity.instance.getString(R.string.period));
				text.appendText(MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.tip_confirm_enhance));
				PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.pet_enhance));
				dialog.addAlignedText(text, 33);
				dialog.addCloseButton(MainActivity.instance.getString(R.string.pet_merge), new EnhanceConfirmHandler(window, subPet));
				dialog.show();
			}
		}
	}

	/**
	 * A sub pet of lower rank than the main pet is only merged after this warning; confirming it
	 * goes on through WeakPetConfirmHandler, which skips the rank check.
	 */
	static void warnLowerRank(PetEnhanceWindow window, EquipItem subPet) {
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.pet_enhance));
		dialog.addText(MainActivity.instance.getString(R.string.tip_enhance_subpet_not_good), 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.pet_merge), new WeakPetConfirmHandler(window, subPet));
		dialog.show();
	}

	static void confirmEquippedPet(PetEnhanceWindow window, EquipItem equip) {
		// Gives package code access to the private showEquipWarning, including its guard checks.
		window.showEquipWarning(equip);
	}

	private void refreshSlots() {
		// Rebinds each slot widget to its player slot, so item changes after a result show up.
		for (int i = 0; i < GameState.petSlotCount; i++) {
			this.petSlots[i].setStack(GameState.instance.player.slots[i + 84]);
		}
	}
	
	/**
	 * 检查当前是否可进行强化，显示对应的提示信息
	 */
	final void updateEnchantState() {
		// 刷新位置
		this.scrollPanel.x = this.petSlots[selectedSlot].x - GameState.coronaOffset[0];
		this.scrollPanel.y = this.petSlots[selectedSlot].y - GameState.coronaOffset[1];
		// The sub pet is looked up only when the selected widget holds an item; an empty slot
		// leaves it null and shows the prompt branch below.
		EquipItem player = (petSlots[selectedSlot].getItem() == null) 
			? null : GameState.instance.player.getPetTag((short) (selectedSlot + 84));
			
		// 刷新次宠物信息
		if (this.subPetSprite.getSprite() != null) {
			// Undoes the top-left shift before clearing the effect and zeroing the size, so x and
			// y go back to the bottom-center anchor. Without this, each refresh would drift the
			// sprite.
			subPetSprite.x += subPetSprite.width >> 1;
			subPetSprite.y += subPetSprite.height;
			subPetSprite.setEffect((AnimatedSprite) null);
			subPetSprite.width = subPetSprite.height = 0;
		}
		if (player != null) {
			
			AnimatedSprite sprite = new AnimatedSprite(ImageLoader.createPetImage(player.equipBits));
			sprite.getAnimationData().reset();
			sprite.updateAnimation(false);
			subPetSprite.setEffect(sprite);
			// Shifts the anchor to a top-left corner using the view's width and height after
			// setEffect.
			subPetSprite.x -= subPetSprite.width >> 1;
			subPetSprite.y -= subPetSprite.height;
			
			// 进行显示信息
			// 当前所带宠物不能吞食自己，也不能吞食同属性宠物
			if (pet == player
					|| pet.tileId == player.tileId) {
				// The same pet, or one with the same tileId, cannot be used; only the message is
				// shown and no rate is computed.
				rateText.setTextStyled(MainActivity.instance.getString(R.string.major_pet_cannot_enchase1) + MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.major_pet_cannot_enchase2),
						-205956, -13753339,
						Layout.textFontSize);
			} else if (pet.requiredLevel != player.requiredLevel){//不是同一等级
				rateText.setTextStyled(MainActivity.instance.getString(R.string.difference_level_cannot_enchase1) + MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.difference_level_cannot_enchase2),
						-205956, -13753339,
						Layout.textFontSize);				
			} 
			else {
				// 计算成功率
				if (pet.enhanceCount <= 0) {
					rateText.setTextStyled(MainActivity.instance.getString(R.string.enhance_rate) + MainActivity.instance.getString(R.string.new_line) + "100%",
							-205956, -13753339,
							Layout.textFontSize);
				} else {
					double rate = 0;
					double x = ((double) (player.enhanceCount + 1)) / ((double) (pet.enhanceCount + 1));
					double y = ((double) (player.level)) / ((double) (pet.level));
					double z = player.grade / 80.0;
					
					// (z + y) * 0.3 * x，各项最大为1
					if (x >= 1.0) x = 1.0;
					if (y >= 1.0) y = 1.0;
					if (z >= 1.0) z = 1.0;
					// Each factor is capped at 1, so the rate tops out at (1+1)*0.3*1*100 = 60
					// percent. A main pet with no enhancements skips this and shows 100 percent.
					rate = (z + y) * 0.3 * x * 100.0;
					// 此处保留两位小数
					rate = (double) Math.round(rate * 100.0) / 100.0;
					rateText.setTextStyled(MainActivity.instance.getString(R.string.enhance_rate) + MainActivity.instance.getString(R.string.new_line) + (rate + "%"),
							-205956, -13753339,
							Layout.textFontSize);
				}
			}
			subPetName.setAlignment(33);
			subPetName.setJustifiedText(petDescription(player), false);
		} else {
			// With no sub pet selected, the rate area shows the pet_merge label and the name area
			// shows a selection prompt.
			rateText.setTextStyled(MainActivity.instance.getString(R.string.pet_merge),
					-205956, -13753339,
					Layout.textFontSize);

			subPetName.setAlignment(36);
			subPetName.setPlainText(MainActivity.instance.getString(R.string.select_right_pet_to_enchase));
		}
	}
	
	@Override
	public final void onResult(Packet result) {
		// Both handled opcodes refresh the same state; any other opcode is ignored.
		if (result == null) return;
		switch(result.opcode) {
			case 119: // the merge of EnhanceConfirmHandler, WeakPetConfirmHandler and PetCheckHandler
			case 113:
				// 当前选中的物品不存在或类型不为4时，重置选中状态
				Item3 item = GameState.instance.player.getItem(GameState.instance.player.lastSlot);
				// If the item at lastSlot is missing or is not of type 4, the player is refreshed
				// and lastSlot is reset to 0.
				boolean flag = item == null || item.type != 4;
				if (flag) {
					GameState.instance.player.refresh();
					GameState.instance.player.lastSlot = 0;
				}
				
				if (ChatInfo.current != null) ChatInfo.current.refresh();
				// The slots are rebound before updateEnchantState so its sub pet lookup sees the
				// new contents.
				refreshSlots();
				mainPetName.setJustifiedText(petDescription(this.pet), false);
				updateEnchantState();
			break;
		}
	}

	@Override
	public final void updateClipRect() {
		// Builds the whole layout. The slots, labels, sprites and highlight used elsewhere in the
		// class are created only here.
		int backgroundHeight = model.getCenterBorderHeight();
		
		// The start button spans the full width along the bottom with a height of sizes[1]; the
		// panels are centered in the height above it.
		ClickableView btnPanel = new ClickableView(1, 0, 
				height - GameState.sizes[1], width, GameState.sizes[1]);
		btnPanel.setFrameResizing(R.drawable.button10);
		btnPanel.setSecondaryResizing(R.drawable.button15);
		btnPanel.setOverlayResizing(R.drawable.icon4);
    	btnPanel.setTextStyled(MainActivity.instance.getString(R.string.start_enhance), -205956, -13753339,
				Layout.titleFontSize);
    	btnPanel.setClickListener(clickListener);
    	addChild(btnPanel);
    	
    	// 主宠物
    	// 主宠物与副宠物左右有间隔
    	// 上下为屏幕间隔
    	ImageWidget mainPetPanel = new ImageWidget(Layout.padX << 1, 0);
    	mainPetSprite = new EffectView((AnimatedSprite) null);
    	mainPetName = new TextLabel(0, 0);
    	layoutPetBox(mainPetPanel, MainActivity.instance.getString(R.string.main_pet), mainPetSprite, mainPetName);
    	mainPetPanel.y += ((height - GameState.sizes[1]) - mainPetPanel.height) >> 1;
    	addChild(mainPetPanel);
    	
    	// 副宠物
    	// 主宠物与副宠物左右有间隔
    	// 上下为屏幕间隔
    	ImageWidget subPetPanel = new ImageWidget(width - (Layout.padX << 1), 0);
    	subPetSprite = new EffectView((AnimatedSprite) null);
    	subPetName = new TextLabel(0, 0);
    	layoutPetBox(subPetPanel, MainActivity.instance.getString(R.string.sub_pet), subPetSprite, subPetName);
    	// The sub panel's x starts at its right edge, so subtracting its width right-aligns it
    	// with padding matching the main panel's left gap.
    	subPetPanel.x -= subPetPanel.width;
    	subPetPanel.y += ((height - GameState.sizes[1]) - subPetPanel.height) >> 1;
    	addChild(subPetPanel);
    	
    	// 宠物槽
    	final int position0 = mainPetPanel.x + mainPetPanel.width;
    	// The slot area lies between the main panel's right edge and the sub panel's left edge.
    	final int position1 = subPetPanel.x;
    	// The first slot row sits two button heights plus four padY above the start button.
    	int position2 = btnPanel.y - (Layout.padY << 2) - (GameState.sizes[1] << 1);
    	
    	// 设置左上背景
    	{
    		// The top-left corner piece starts at backgroundHeight, while the bottom-right piece
    		// is shifted up and left by its own size so it ends at position1, position2.
    		ImageWidget panel = new ImageWidget(position0, backgroundHeight);
    		panel.setFrame(R.drawable.corner11, (byte) 3);
    		panel.resizeToFrame();
    		addChild(panel);
    	}
    	
    	// 设置右下背景
    	{
    		ImageWidget panel = new ImageWidget(position1, position2);
    		panel.setFrameResizing(R.drawable.corner11);
    		panel.resizeToFrame();
    		panel.x -= panel.width;
    		panel.y -= panel.height;
    		addChild(panel);
    	}
    	
    	// 设置中心隐层背景
    	ImageWidget centerPanel =  new ImageWidget(width >> 1, (position2 + backgroundHeight) >> 1);
    	// Centered horizontally, and vertically between backgroundHeight and the first slot row.
    	centerPanel.setFrameResizing(R.drawable.bg_pet_enhance_c);
    	centerPanel.resizeToFrame();
    	centerPanel.x -= centerPanel.width >> 1;
    	centerPanel.y -= centerPanel.height >> 1;
    	addChild(centerPanel);
    	
    	// 布局背包宠物
    	final int interval = ((position1 - position0) - (GameState.sizes[0] << 2)) / 5;
    	// Four slots per row with five equal gaps. For example, a 500-wide area with 80-wide slots
    	// gives (500-320)/5 = 36, so slot 5 (row 2, column 1) sits at position0 + 36 + 116.
    	petSlots = new ItemSlot[8];
    	// 四个一排进行
    	for (int idx = 0; idx < petSlots.length; idx++) {
    		// Halfway through, at index 4, the y value moves down one slot height plus two padY
    		// for the second row.
    		if (idx == (petSlots.length >> 1)) {
    			position2 += GameState.sizes[1] + (Layout.padY << 1);
    		}
    		petSlots[idx] = new ItemSlot(0x8000 | idx, 
    				position0 + interval + (GameState.sizes[0]+ interval) * (idx % (petSlots.length >> 1)),
    				position2,
    				GameState.sizes[0], GameState.sizes[1]);
    		petSlots[idx].setOverlayResizing(R.drawable.icon12);
    		petSlots[idx].setStack(GameState.instance.player.slots[idx + 84]);
    		petSlots[idx].setClickListener(clickListener);
    		this.addChild(petSlots[idx]);
    	}
    	
    	// 需求金钱
    	TextLabel label = new TextLabel(position0 + (Layout.gapX << 1), backgroundHeight + Layout.padY);
    	label.setTextStyled(MainActivity.instance.getString(R.string.need_money), -205956, -13753339,
				Layout.titleFontSize);
    	addChild(label);
    	
    	// 需求花费
    	int position = label.x + label.width + Layout.gapY;
    	// The cost text fills the rest of the row to the right of its label, up to position1.
    	infoPanel = new TextLabel(position, label.y,
    				position1 - position, label.height);
    	addChild(infoPanel);
    	
    	// 成功率
    	rateText = new TextLabel(position0, centerPanel.y,
    			position1 - position0, centerPanel.height);
    	// The rate text covers the center panel's area and is written by updateEnchantState.
    	rateText.setSingleLine(false);
    	rateText.setLineHeight(Layout.lineHeight);
    	rateText.setTextColor(-205956);
        rateText.setShadowColor(-13753339);
        rateText.setShadowRadius(Layout.textFontSize);
        addChild(rateText);
        
    	scrollPanel = new AnimatedView(0, 0, 
    			GameState.sizes[0],
    			GameState.sizes[1]);
    	// The highlight takes the slot size and is placed on a slot only by updateEnchantState.
    	scrollPanel.setFrames(GameState.coronaFrames);
    	addChild(scrollPanel);
    	
    	{
			// 主宠物
			AnimatedSprite sprite = new AnimatedSprite(ImageLoader.createPetImage(pet.equipBits));
			// The main sprite is placed by its top-left corner directly, matching the anchor used
			// in layoutPetBox: centered, with its bottom at three eighths height.
			sprite.getAnimationData().reset();
			sprite.updateAnimation(false);
			this.mainPetSprite.setEffect(sprite);
			
			this.mainPetSprite.x = (mainPetPanel.width - this.mainPetSprite.width) >> 1;
			this.mainPetSprite.y = (mainPetPanel.height * 3 >> 3) - this.mainPetSprite.height;
			this.mainPetName.setJustifiedText(PetEnhanceWindow.petDescription(this.pet), false);
			// 副宠物
			this.subPetSprite.x = mainPetPanel.width >> 1;
			this.subPetSprite.y = mainPetPanel.height * 3 >> 3;
			this.subPetSprite.width = this.subPetSprite.height = 0;
		}
    	
    	// 需求金钱
    	RichText text = new RichText(Layout.richTextWidth);
    	text.setColor(-13753339);
    	// The cost shown here reads the same costTable row as the confirm dialog.
    	appendPetStats(text, -13753339);
    	infoPanel.setAlignment(33);
    	infoPanel.setRichText(text);
    	
    	// 说明按钮
    	ClickableView b = new ClickableView(2, 0, 0);
    	b.setFrameResizing(R.drawable.button10);
    	b.setSecondaryResizing(R.drawable.button15);
    	b.setTextStyled(MainActivity.instance.getString(R.string.instructions),
    			-205956, -13753339,
				Layout.titleFontSize);
    	b.setClickListener(clickListener);
    	// The instructions button is a quarter of the panel width, centered in the center panel,
    	// with its bottom at the rate text's lower edge.
    	b.width = width >> 2;
    	b.x = centerPanel.x + ((centerPanel.width - b.width) >> 1);
    	b.y = centerPanel.y + rateText.height - b.height;
    	addChild(b);
    	
		// Both calls need the widgets created above, so they must stay at the end.
		refreshSlots();
		updateEnchantState();
	}
	
}
