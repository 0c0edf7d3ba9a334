/*
 * Builds the game's popup dialogs from string resources and wires their buttons or options to
 * handler objects. Most factories start from a base builder that sets the header text from the
 * given parts, falling back to the helper string, and passes a true or false flag to PopupDialog.
 * They then add body text, often through setDialogText, which pins it at the chat anchor view, and
 * add a button or options. Many show the dialog before returning it. A few return it unshown for
 * the caller to show. handleDialogCode maps numeric codes to guide prompts.
 */
package mmo3.dialog;

import com.lantenor.game.uc.R;

import java.util.HashMap;
import java.util.Map;

import mmo3.android.actor.TimedEntry;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.screen.ScreenMetrics;
import app.android.barrier.ChatInfo;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;
import mmo3.util.ResourceStrings;

public final class DialogFactory {
	/**
	 * Maps a player level to the string resource of that level's guide text. Only 18 levels
	 * between 3 and 25 have an entry, so a lookup for any other level, such as 4 or 18, yields
	 * null.
	 */
	protected static Map levelGuides = new HashMap();

	static {
		levelGuides.put(3,R.string.level3_guide);
        levelGuides.put(5,R.string.level5_guide);
        levelGuides.put(6,R.string.level6_guide);
        levelGuides.put(7,R.string.level7_guide);
        levelGuides.put(9,R.string.level9_guide);
        levelGuides.put(10,R.string.level10_guide);
        levelGuides.put(12,R.string.level12_guide);
        levelGuides.put(13,R.string.level13_guide);
        levelGuides.put(15,R.string.level15_guide);
        levelGuides.put(16,R.string.level16_guide);
        levelGuides.put(17,R.string.level17_guide);
        levelGuides.put(19,R.string.level19_guide);
        levelGuides.put(20,R.string.level20_guide);
        levelGuides.put(21,R.string.level21_guide);
        levelGuides.put(22,R.string.level22_guide);
        levelGuides.put(23,R.string.level23_guide);
        levelGuides.put(24,R.string.level24_guide);
        levelGuides.put(25,R.string.level25_guide);
    }

	/**
	 * Builds a type-1 dialog whose header is the helper string, passing true as the flag the base
	 * builders name cancel. The dialog is returned unshown.
	 */
	public static PopupDialog createHelperDialog() {
		Object[] sentence;
		sentence = new Object[]{R.string.helper};
		PopupDialog dialog = new PopupDialog((byte) 1, true);
		if (sentence.length > 0) {
			dialog.setText(ResourceStrings.joinParts(sentence));
		} else {
			dialog.setText(ResourceStrings.joinParts(R.string.helper));
		}
		return dialog;
	}

	/**
	 * Shows a dialog at once with the tips header, the given resource as its body and an OK button
	 * whose handler comes from PopupDialog.createEmpty. resId must be a valid string id or
	 * getString throws.
	 */
	public static PopupDialog createTipDialog(int resId) {
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.tips));
		dialog.addText(MainActivity.instance.getString(resId), 1);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok),
				PopupDialog.createEmpty());
		dialog.show();

		return dialog;
	}

	/**
	 * Lists the cost of skipping to the given level: a formatted header line, then one
	 * "name:amount" line for each coin kind above zero. For gold 2, silver 0 and copper 50, only
	 * the gold and copper lines appear. With all three at zero, just the header line remains. The
	 * dialog is non-cancelable and returned unshown, so the caller must show it.
	 */
	public static PopupDialog createSkipLevelDialog(int level, int gold,
			int silver, int copper) {
		PopupDialog dialog = createDialogWithFlag(false);
		RichText content = new RichText(Layout.textStyle);
		content.appendText(String.format(MainActivity.instance
				.getString(R.string.skip_level_cost), level));
		content.appendText(MainActivity.instance
				.getString(R.string.new_line));
		if (gold > 0) {
			content.appendText(ResourceStrings.joinParts(
					R.string.gold, ":", String.valueOf(gold),
					R.string.new_line));
		}
		if (silver > 0) {
			content.appendText(ResourceStrings.joinParts(
					R.string.silver, ":", String.valueOf(silver),
					R.string.new_line));
		}
		if (copper > 0) {
			content.appendText(ResourceStrings.joinParts(
					R.string.copper, ":", String.valueOf(copper),
					R.string.new_line));
		}
		dialog.addAlignedText(content, 36);

		return dialog;
	}

	public static PopupDialog createUseSeaDialog(int itemCode, short _itemCode) {
		PopupDialog dialog = createDialogWithFlag(true);

		// Item code 91, 92 or 95 picks the body text. Any other code adds no body but still gets
		// the use-now option.
		if (itemCode == 91) {
			setDialogText(dialog, MainActivity.instance
					.getString(R.string.use_hp_sea));
		} else if (itemCode == 92) {
			setDialogText(dialog, MainActivity.instance
					.getString(R.string.use_mp_sea));
		} else if (itemCode == 95) {
			setDialogText(dialog, MainActivity.instance
					.getString(R.string.use_exp_sea));
		}
		// The short item code, not the int one, is what the handler receives.
		dialog.addOptions(new String[]{MainActivity.instance
				.getString(R.string.use_sea_now)},
				new UseSeaHandler(_itemCode));
		dialog.show();

		return dialog;
	}

	public static PopupDialog createVipDialog(TimedEntry vip) {
		// Non-cancelable dialog whose content is the VIP panel, wired to a SocietyLearnHandler
		// built on the given entry; it is shown before it is returned.
		PopupDialog dialog = createDialogNonCancelable(R.string.vip);
		dialog.setText("VIP");
		dialog.content.buildVipPanel(new SocietyLearnHandler(vip));
		dialog.show();
		return dialog;
	}

	/**
	 * Shared base builder: the given parts become the header text, or the helper string when none
	 * are passed, and the boolean goes to PopupDialog unchanged.
	 */
	private static PopupDialog createDialogWithFlag(boolean cancel, Object... sentence) {
		PopupDialog dialog = new PopupDialog((byte) 0, cancel);
		if (sentence.length > 0) {
			dialog.setText(ResourceStrings.joinParts(sentence));
		} else {
			dialog.setText(ResourceStrings.joinParts(R.string.helper));
		}
		return dialog;
	}

	public static PopupDialog createShortOfMoneyDialog(MemberTier tier, int money) {
		PopupDialog dialog = createDialogWithFlag(true);
		StringBuffer text = new StringBuffer();
		// Picks the shortage text by tier. For SILVER, ten times the player's counter B is
		// compared with money: a counter of 5 gives 50, so money 40 selects text 21 and money 50
		// selects text 22. A null or other tier leaves the body empty.
		if (tier == MemberTier.GOLD) {
			text.append(MainActivity.instance.getString(R.string.short_of_money1));
		}
		if (tier == MemberTier.SILVER) {
			if (GameState.instance.player.getCounterB() * 10 > money) {
				text.append(MainActivity.instance.getString(R.string.short_of_money21));
			} else {
				text.append(MainActivity.instance.getString(R.string.short_of_money22));
			}
		}
		if (tier == MemberTier.COPPER) {
			text.append(MainActivity.instance.getString(R.string.short_of_money3));
		}
		setDialogText(dialog, text.toString());
		// The tier is carried on the dialog's tag, alongside the go-ahead button's
		// MembershipHandler.
		dialog.tag = tier;
		dialog.addCloseButton(MainActivity.instance.getString(R.string.go_ahead),
				new MembershipHandler());
		dialog.show();
		
		return dialog;
	}

	public static PopupDialog createDialogWithText(Object... sentence) {
		return createDialogWithFlag(true, sentence);
	}

	/**
	 * Places the text at the chat anchor view's x and y, in a box 70% of the usable width by 50%
	 * of the usable height, truncated to int: 800 by 480 gives 560 by 240. ChatInfo.instance and
	 * its anchorView must be non-null.
	 */
	private static void setDialogText(PopupDialog dialog, String value) {
		ClickableView church = ChatInfo.instance.anchorView;
		// set position
		dialog.addEntryAt(church.x, church.y,
				((int) (ScreenMetrics.usableWidth * 0.7)),
				(int) (ScreenMetrics.usableHeight * 0.5), value);
	}

	/**
	 * Routes a dialog code: 3729 shows the stored-student tip, and 5225 or 5226 opens the
	 * learn-enhance prompt. Other codes do nothing.
	 */
	public static void handleDialogCode(short code) {
		if (code == 3729) {
			SchoolTips.showStudentStored();
		}
		if (code == 5226
				|| code == 5225) {
			// The pending learn flag is cleared and the mission config saved before the prompt
			// appears.
			GameState.learnPending = false;
			GameState.saveMissionConfig();
			PopupDialog dialog = DialogFactory.createHelperDialog();
			ClickableView church = ChatInfo.instance.anchorView;
			// set position
			dialog.addEntryAt(church.x, church.y,
					(int) (ScreenMetrics.usableWidth * 0.7),
					(int) (ScreenMetrics.usableHeight * 0.5),
					MainActivity.instance
							.getString(R.string.learn_dialog_enhance_tips));
			dialog.addCloseButton(
					MainActivity.instance
							.getString(R.string.learn_dialog_enhance_go),
					new TipHelpHandler());
			dialog.show();
		}
	}

	/**
	 * 购买或续费成功后的提示
	 */
	static void showMembershipResult(boolean bought) {
		TouchDispatcher.updateById(15001);
		PopupDialog dialog = new PopupDialog((byte) 0);
		int resId;
		// bought selects the purchase text, otherwise the renewal text. No button is added here.
		if (bought) {
			resId = R.string.tip_success_buy;
		} else {
			resId = R.string.tip_success_renew;
		}
		dialog.addText(MainActivity.instance.getString(resId), 1);
		dialog.show();
	}

	public static PopupDialog createPetTiredDialog() {
		PopupDialog dialog;
		dialog = createDialogWithFlag(true);
		setDialogText(dialog, MainActivity.instance
				.getString(R.string.tip_pet_too_tired));
		// Both options share one RecoverPetHandler.
		dialog.addOptions(
				new String[]{
						MainActivity.instance
								.getString(R.string.tip_goto_recover_pet),
						MainActivity.instance
								.getString(R.string.mall)},
				new RecoverPetHandler());
		dialog.show();
		return dialog;
	}

	public static PopupDialog createVipSelectDialog(int type) {
		return createVipSelectDialogById(type);
	}

	public static PopupDialog createVipPurchaseDialog(TimedEntry vip) {
		PopupDialog dialog = null;
		// An entry that is already active gets no dialog. The method then returns null, so callers
		// must check for it.
		if (!vip.isActive()) {
			dialog = createDialogNonCancelable(R.string.vip);
			dialog.content.layoutVipPurchase(vip, new ActionDispatchHandler(vip));
			dialog.show();
		}
		
		return dialog;
	}

	/**
	 * Same as createDialogWithFlag with the flag set to false.
	 */
	public static PopupDialog createDialogNonCancelable(Object... sentence) {
		PopupDialog dialog = new PopupDialog((byte) 0, false);

		if (sentence.length > 0) {
			dialog.setText(ResourceStrings.joinParts(sentence));
		} else {
			dialog.setText(ResourceStrings.joinParts(R.string.helper));
		}
		return dialog;
	}

	public static PopupDialog createSeaDisappearDialog() {
		PopupDialog dialog = createDialogWithFlag(true);
		setDialogText(dialog, MainActivity.instance
				.getString(R.string.hp_sea_or_mp_sea_disappear));
		// Two options, login reward and mall, both served by one LoginRewardHandler.
		dialog.addOptions(
				new String[]{
						MainActivity.instance
								.getString(R.string.login_reward),
						MainActivity.instance
								.getString(R.string.mall)},
				new LoginRewardHandler());
		dialog.show();
		return dialog;
	}

	public static PopupDialog createVipSelectDialogById(int type) {
		PopupDialog dialog = createDialogNonCancelable(R.string.vip);
		// The handler receives the very dialog it belongs to.
		dialog.content.layoutVipBuy(type, new ScheduleHandler(dialog));
		dialog.show();
		return dialog;
	}

	public static PopupDialog createEquipRepairDialog() {
		PopupDialog dialog = createDialogWithFlag(true);
		setDialogText(dialog, MainActivity.instance
				.getString(R.string.equip_dur_tip));
		dialog.addCloseButton(MainActivity.instance.getString(
				R.string.repair_equipment),
				new SaveGuideHandler());
		dialog.show();
		return dialog;
	}

	/**
	 * 构建退出战斗的确认框
	 */
	public static void showExitBattleDialog() {
		// The header is the sure string; the body text and the OK button's PanelOpenHandler
		// follow, and nothing is returned.
		PopupDialog dialog = DialogFactory.createDialogWithFlag(true,
				R.string.sure);
		dialog.addText(
				MainActivity.instance
						.getString(R.string.sure_exit_battle),
				1);
		dialog.addCloseButton(MainActivity.instance
				.getString(R.string.ok), new PanelOpenHandler());
		dialog.show();
	}
}
