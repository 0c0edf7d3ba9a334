package mmo3.dialog;

import com.lantenor.game.uc.R;

import java.util.HashMap;
import java.util.Map;

import mmo3.android.actor.TimedEntry;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.gui.GuiEvents;
import mmo3.android.screen.ScreenMetrics;
import app.android.barrier.ChatInfo;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.PopupDialog;
import game.main.GameResources;
import game.main.MainActivity;
import mmo3.util.ResourceStrings;

public final class DialogFactory {
	/**
	 * Maps a player level (an autoboxed Integer key) to a guide string resource id. Only the
	 * listed levels have an entry; a get for any other level returns null.
	 */
	protected static Map levelGuides = new HashMap();

	static {
		levelGuides.put(3,GameResources.toaster.level3_guide);
        levelGuides.put(5,GameResources.toaster.level5_guide);
        levelGuides.put(6,GameResources.toaster.level6_guide);
        levelGuides.put(7,GameResources.toaster.level7_guide);
        levelGuides.put(9,GameResources.toaster.level9_guide);
        levelGuides.put(10,GameResources.toaster.level10_guide);
        levelGuides.put(12,GameResources.toaster.level12_guide);
        levelGuides.put(13,GameResources.toaster.level13_guide);
        levelGuides.put(15,GameResources.toaster.level15_guide);
        levelGuides.put(16,GameResources.toaster.level16_guide);
        levelGuides.put(17,GameResources.toaster.level17_guide);
        levelGuides.put(19,GameResources.toaster.level19_guide);
        levelGuides.put(20,GameResources.toaster.level20_guide);
        levelGuides.put(21,GameResources.toaster.level21_guide);
        levelGuides.put(22,GameResources.toaster.level22_guide);
        levelGuides.put(23,GameResources.toaster.level23_guide);
        levelGuides.put(24,GameResources.toaster.level24_guide);
        levelGuides.put(25,GameResources.toaster.level25_guide);
    }

	/**
	 * Uses dialog style 1 and is cancelable. The only text is the helper string.
	 */
	public static PopupDialog createHelperDialog() {
		Object[] sentence;
		sentence = new Object[]{GameResources.toaster.helper};
		PopupDialog dialog = new PopupDialog((byte) 1, true);
		if (sentence.length > 0) {
			dialog.setText(ResourceStrings.joinParts(sentence));
		} else {
			dialog.setText(ResourceStrings.joinParts(GameResources.toaster.helper));
		}
		return dialog;
	}

	/**
	 * The tip dialog is shown before it is returned. Its title is R.string.tips, with resId as the
	 * body.
	 */
	public static PopupDialog createTipDialog(int resId) {
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.tips));
		dialog.addText(MainActivity.instance.getString(resId), 1);
		dialog.addCloseButton(MainActivity.instance.getString(GameResources.toaster.ok),
				new CloseDialogHandler());
		dialog.show();

		return dialog;
	}

	/**
	 * Cancelable is false, and the title falls back to the helper string. Each coin line appears
	 * only when its amount is positive, so zero or negative amounts are left out. The caller must
	 * show the dialog.
	 */
	public static PopupDialog createSkipLevelDialog(int level, int gold,
			int silver, int copper) {
		PopupDialog dialog = createDialogWithFlag(false);
		RichText content = new RichText(Layout.textStyle);
		content.appendText(String.format(MainActivity.instance
				.getString(GameResources.toaster.skip_level_cost), level));
		content.appendText(MainActivity.instance
				.getString(GameResources.toaster.new_line));
		if (gold > 0) {
			content.appendText(ResourceStrings.joinParts(
					GameResources.toaster.gold, ":", String.valueOf(gold),
					GameResources.toaster.new_line));
		}
		if (silver > 0) {
			content.appendText(ResourceStrings.joinParts(
					GameResources.toaster.silver, ":", String.valueOf(silver),
					GameResources.toaster.new_line));
		}
		if (copper > 0) {
			content.appendText(ResourceStrings.joinParts(
					GameResources.toaster.copper, ":", String.valueOf(copper),
					GameResources.toaster.new_line));
		}
		dialog.addRichText(content, 36);

		return dialog;
	}

	/**
	 * Only item codes 91, 92 and 95 get positioned body text; any other code gets just the title
	 * and the button. _itemCode, not itemCode, is what UseSeaHandler receives.
	 */
	public static PopupDialog createUseSeaDialog(int itemCode, short _itemCode) {
		PopupDialog dialog = createDialogWithFlag(true);

		if (itemCode == 91) {
			setDialogText(dialog, MainActivity.instance
					.getString(GameResources.toaster.use_hp_sea));
		} else if (itemCode == 92) {
			setDialogText(dialog, MainActivity.instance
					.getString(GameResources.toaster.use_mp_sea));
		} else if (itemCode == 95) {
			setDialogText(dialog, MainActivity.instance
					.getString(GameResources.toaster.use_exp_sea));
		}
		dialog.addButtons(new String[]{MainActivity.instance
				.getString(GameResources.toaster.use_sea_now)},
				new UseSeaHandler(_itemCode));
		dialog.show();

		return dialog;
	}

	public static PopupDialog createVipDialog(TimedEntry vip) {
		// The title built from the vip string is then replaced by the literal "VIP".
		PopupDialog dialog = createDialogNonCancelable(GameResources.toaster.vip);
		dialog.setText("VIP");
		dialog.content.setActionHandler(new SocietyLearnHandler(vip));
		dialog.show();
		return dialog;
	}

	/**
	 * With no sentence parts, the title falls back to the helper string, so every dialog built
	 * here has a title.
	 */
	private static PopupDialog createDialogWithFlag(boolean cancel, Object... sentence) {
		PopupDialog dialog = new PopupDialog((byte) 0, cancel);
		if (sentence.length > 0) {
			dialog.setText(ResourceStrings.joinParts(sentence));
		} else {
			dialog.setText(ResourceStrings.joinParts(GameResources.toaster.helper));
		}
		return dialog;
	}

	/**
	 * For SILVER, the text is chosen by whether silverCount * 10 exceeds money: 5 silver gives 50,
	 * so money 40 picks short_of_money21 and money 50 picks short_of_money22. A tier matching none
	 * of the three leaves the text empty.
	 */
	public static PopupDialog createShortOfMoneyDialog(MemberTier tier, int money) {
		PopupDialog dialog = createDialogWithFlag(true);
		StringBuffer text = new StringBuffer();
		if (tier == MemberTier.GOLD) {
			text.append(MainActivity.instance.getString(GameResources.toaster.short_of_money1));
		}
		if (tier == MemberTier.SILVER) {
			if (GameState.player.profile.silverCount * 10 > money) {
				text.append(MainActivity.instance.getString(GameResources.toaster.short_of_money21));
			} else {
				text.append(MainActivity.instance.getString(GameResources.toaster.short_of_money22));
			}
		}
		if (tier == MemberTier.COPPER) {
			text.append(MainActivity.instance.getString(GameResources.toaster.short_of_money3));
		}
		setDialogText(dialog, text.toString());
		// The tier is stored on the dialog so MembershipHandler can read which shortfall it
		// answers.
		dialog.tag = tier;
		dialog.addCloseButton(MainActivity.instance.getString(GameResources.toaster.go_ahead),
				new MembershipHandler());
		dialog.show();
		
		return dialog;
	}

	public static PopupDialog createDialogWithText(Object... sentence) {
		return createDialogWithFlag(true, sentence);
	}

	private static void setDialogText(PopupDialog dialog, String value) {
		// Places the text at the chat panel's anchor view, sized to 70% x 50% of the usable
		// screen; an 800 x 480 area gives 560 x 240. ChatInfo.panel must be set.
		ClickableView church = ChatInfo.panel.anchorView;
		// set position
		dialog.addEntryAt(church.x, church.y,
				((int) (ScreenMetrics.usableWidth * 0.7)),
				(int) (ScreenMetrics.usableHeight * 0.5), value);
	}

	public static void handleDialogCode(short code) {
		// The two checks are independent; a code matching neither shows nothing.
		if (code == 3729) {
			SchoolTips.showStudentStored();
		}
		if (code == 5226
				|| code == 5225) {
			// The cleared learn flag is saved before the dialog opens.
			GameState.learnPending = false;
			GameState.saveMissionConfig();
			PopupDialog dialog = DialogFactory.createHelperDialog();
			ClickableView church = ChatInfo.panel.anchorView;
			// set position
			dialog.addEntryAt(church.x, church.y,
					(int) (ScreenMetrics.usableWidth * 0.7),
					(int) (ScreenMetrics.usableHeight * 0.5),
					MainActivity.instance
							.getString(GameResources.toaster.learn_dialog_enhance_tips));
			dialog.addCloseButton(
					MainActivity.instance
							.getString(GameResources.toaster.learn_dialog_enhance_go),
					new TipHelpHandler());
			dialog.show();
		}
	}

	/**
	 * 购买或续费成功后的提示
	 */
	static void access$700(boolean bought) {
		// Posts GUI event 15001 before the dialog is shown.
		GuiEvents.post(15001);
		PopupDialog dialog = new PopupDialog((byte) 0);
		int resId;
		if (bought) {
			resId = GameResources.toaster.tip_success_buy;
		} else {
			resId = GameResources.toaster.tip_success_renew;
		}
		dialog.addText(MainActivity.instance.getString(resId), 1);
		dialog.show();
	}

	public static PopupDialog createPetTiredDialog() {
		PopupDialog dialog;
		dialog = createDialogWithFlag(true);
		setDialogText(dialog, MainActivity.instance
				.getString(GameResources.toaster.tip_pet_too_tired));
		// Both buttons go to RecoverPetHandler, which tells them apart.
		dialog.addButtons(
				new String[]{
						MainActivity.instance
								.getString(GameResources.toaster.tip_goto_recover_pet),
						MainActivity.instance
								.getString(GameResources.toaster.mall)},
				new RecoverPetHandler());
		dialog.show();
		return null;
	}

	public static PopupDialog createVipSelectDialog(int type) {
		return createVipSelectDialogById(type);
	}

	public static PopupDialog createVipPurchaseDialog(TimedEntry vip) {
		PopupDialog dialog = null;
		// Returns null when the VIP entry is already active, so callers must expect null.
		if (!vip.isActive()) {
			dialog = createDialogNonCancelable(GameResources.toaster.vip);
			dialog.content.setActionHandler(vip, new ActionDispatchHandler(vip));
			dialog.show();
		}
		
		return dialog;
	}

	private static PopupDialog createDialogNonCancelable(Object... sentence) {
		// Non-cancelable counterpart of createDialogWithFlag, with the same helper-string
		// fallback.
		PopupDialog dialog = new PopupDialog((byte) 0, false);

		if (sentence.length > 0) {
			dialog.setText(ResourceStrings.joinParts(sentence));
		} else {
			dialog.setText(ResourceStrings.joinParts(GameResources.toaster.helper));
		}
		return dialog;
	}

	public static PopupDialog createSeaDisappearDialog() {
		PopupDialog dialog = createDialogWithFlag(true);
		setDialogText(dialog, MainActivity.instance
				.getString(GameResources.toaster.hp_sea_or_mp_sea_disappear));
		dialog.addButtons(
				new String[]{
						MainActivity.instance
								.getString(GameResources.toaster.login_reward),
						MainActivity.instance
								.getString(GameResources.toaster.mall)},
				new LoginRewardHandler());
		dialog.show();
		return dialog;
	}

	public static PopupDialog createVipSelectDialogById(int type) {
		PopupDialog dialog = createDialogNonCancelable(GameResources.toaster.vip);
		// The dialog itself is handed to ScheduleHandler so the handler can act on it.
		dialog.content.setActionHandler(type, new ScheduleHandler(dialog));
		dialog.show();
		return dialog;
	}

	public static PopupDialog createEquipRepairDialog() {
		PopupDialog dialog = createDialogWithFlag(true);
		setDialogText(dialog, MainActivity.instance
				.getString(GameResources.toaster.equip_dur_tip));
		dialog.addCloseButton(MainActivity.instance.getString(
				GameResources.toaster.repair_equipment),
				new SaveGuideHandler());
		dialog.show();
		return dialog;
	}

	/**
	 * 构建退出战斗的确认框
	 */
	public static void showExitBattleDialog() {
		// Cancelable, with the "sure" string as title and the exit question as body.
		PopupDialog dialog = DialogFactory.createDialogWithFlag(true,
				GameResources.toaster.sure);
		dialog.addText(
				MainActivity.instance
						.getString(GameResources.toaster.sure_exit_battle),
				1);
		dialog.addCloseButton(MainActivity.instance
				.getString(GameResources.toaster.ok), new PanelOpenHandler());
	}
}
