/*
 * Lets the player add or take back primary attribute points and preview the effect before sending
 * them. A draft copy of the live player holds the preview: per-attribute changes in pointDeltas
 * are folded into the draft's base values, and refreshDisplay compares the draft's derived stats
 * with the live player's and colours each difference. Confirm dialogs send pointDeltas in a
 * distribute packet, and onResult with opcode 0x50 takes a fresh copy of the player and clears
 * every pending change. updateClipRect builds all widgets and must run before reload or
 * refreshDisplay, which write into the labels it creates.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.SkillEffects;
import game.android.battle.GameState;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.screen.ScreenMetrics;
import app.android.barrier.CharacterMenu;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.RepeatCell;
import mmo3.android.ui.list.StepListener;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;
import game.main.GameView;
import game.main.Packet;

/**
 * Static helpers take the panel as a parameter and several fields are package-private, so code
 * holding a panel reference, not only instance methods, can read and drive its state.
 */
public final class AttributePanel2 extends MenuPanel {
	/**
	 * Ten derived-stat names whose order fixes the slots used by updateLabels, refreshDisplay and
	 * rowBackgrounds. Being static, they are resolved once at class load, so MainActivity.instance
	 * must already exist then.
	 */
	public static final String[] labels = new String[]{
			MainActivity.instance.getString(R.string.hp),
			MainActivity.instance.getString(R.string.mp),
			MainActivity.instance.getString(R.string.nor_phys_atk),
			MainActivity.instance.getString(R.string.nor_magic_atk),
			MainActivity.instance.getString(R.string.phys_def_short),
			MainActivity.instance.getString(R.string.magic_def_short),
			MainActivity.instance.getString(R.string.phys_hit_rate),
			MainActivity.instance.getString(R.string.phys_dodge),
			MainActivity.instance.getString(R.string.magic_pierce),
			MainActivity.instance.getString(R.string.magic_res),
	};

	/**
	 * Shows totalPoints minus spentPoints.
	 */
	private TextLabel remainLabel;

	private TextLabel resetCountLabel;

	/**
	 * Stays null until updateClipRect runs, which is why updateTotals and continueTeachTip check
	 * it first.
	 */
	ClickableView distributeButton;

	/**
	 * Six primary attributes; this index order is shared by baseStats, extraStats, row 0 of
	 * pointDeltas and the ids of the add and subtract cells.
	 */
	private final String[] attrNames = new String[]{
			MainActivity.instance.getString(R.string.constitution),
			MainActivity.instance.getString(R.string.strength),
			MainActivity.instance.getString(R.string.intelligence),
			MainActivity.instance.getString(R.string.agile),
			MainActivity.instance.getString(R.string.vigor),
			MainActivity.instance.getString(R.string.will) };
	/**
	 * Prefixed to numbers so that string concatenation turns them into text.
	 */
	private final String empty = MainActivity.instance.getString(R.string.empty_string);
	/**
	 * Used in pairs around a value, with colorDecrease after the first one, in refreshDisplay and
	 * confirmPointReset.
	 */
	final String colorSharp = MainActivity.instance.getString(R.string.color_sharp);
	final String colorDecrease = MainActivity.instance.getString(R.string.color_decrease);
	private final String colorIncrease = MainActivity.instance.getString(R.string.color_increase);
	private final String slash = MainActivity.instance.getString(R.string.slash);
	private final String plus = MainActivity.instance.getString(R.string.plus);
	private final String minus = MainActivity.instance.getString(R.string.minus);

	private final String leftBrackets = MainActivity.instance.getString(R.string.left_brackets);

	private final String rightBrackets = MainActivity.instance.getString(R.string.right_brackets);

	// row 0: base point changes per attribute, row 1: changes of the secondary values
	int[][] pointDeltas = new int[2][6];

	/**
	 * Filled only in reload, from the draft's base values, and shown before the bracketed extra
	 * part.
	 */
	int[] baseStats = new int[6];

	/**
	 * Live total minus the draft's base value, so only the part not coming from base points is
	 * shown in brackets; for example constitution 50 with base 30 gives 20.
	 */
	private int[] extraStats = new int[6];

	/**
	 * Reset to zero by reload and updateBaseValues; the points still free are totalPoints minus
	 * this.
	 */
	int spentPoints = 0;

	/**
	 * Taken from the draft's pendingBonus in reload.
	 */
	int totalPoints = 0;

	/**
	 * Drives both the reset label and the gold cost in confirmPointReset, which is ten per point:
	 * 3 gives 30.
	 */
	int resetCount = 0;

	/**
	 * Holds the live player's values, written once per reload; statValues holds the draft's values
	 * and is rewritten by each refreshDisplay.
	 */
	private TextLabel[] baseLabels = new TextLabel[labels.length];

	private TextLabel[] statValues = new TextLabel[labels.length];

	/**
	 * Created in updateClipRect before addStatRow positions them; each is shown only while its
	 * row's value differs from the live player's.
	 */
	private ImageWidget[] rowBackgrounds = new ImageWidget[labels.length];

	private TextLabel[] attrLabels = new TextLabel[attrNames.length];

	private TextLabel[] attrValues = new TextLabel[attrNames.length];

	/**
	 * Shows the signed change per attribute and is hidden when the change is zero.
	 */
	private TextLabel[] deltaLabels = new TextLabel[attrNames.length];

	/**
	 * One listener serves all twelve add and subtract cells; the cell id tells it the attribute
	 * and direction.
	 */
	private StepListener addListener = new PointAllocator(this);

	/**
	 * Shared by the reset-all button and the distribute button, which differ only in the first
	 * ClickableView constructor argument.
	 */
	private ClickListener submitListener = new AllocateClick(this);

	/**
	 * Preview copy, so pending changes never touch GameState.instance.player until the server
	 * answers.
	 */
	PlayerCharacter draft;

	/**
	 * Only copies the player; widgets and counters are set up later by updateClipRect and reload.
	 */
	public AttributePanel2() {
		super(13506);
		draft = (PlayerCharacter) GameState.instance.player.copy();
	}

	/**
	 * Marks one derived value as changed or unchanged. With old 100 and new 120 the label gets the
	 * increase colour and it and its background are activated; with equal values both are hidden.
	 * A null background is allowed.
	 */
	private static void applyChangeStyle(TextLabel label, int oldValue,
			int newValue, ImageWidget background) {
		if (oldValue != newValue) {
			label.setTextColor(newValue > oldValue ? -15238064 : -8643043);
			label.setActive(true);
			if (background != null) {
				background.setActive(true);
			}
		} else {
			label.setActive(false);
			if (background != null) {
				background.setActive(false);
			}
		}
	}

	/**
	 * Lays one stat row out left to right: name at x, live value at x + pad + gapX in a slot
	 * valueSlotWidth wide, the row background after it, then the draft value after the background.
	 * rowBackgrounds[index] must already exist because its width places the last label.
	 */
	private void addStatRow(ContainerWidget panel, int index, int x, int y,
			int valueSlotWidth, int pad) {
		TextLabel nameLabel = new TextLabel(x, y);
		nameLabel.setLineHeight(Layout.fontSizeTiny);
		// A line as tall as the font size would cut the descenders (the g of P.Dodge): no clip.
		nameLabel.disableClip();
		nameLabel.setAlignment(33);
		nameLabel.setText(labels[index], -13753339);
		panel.addChild(nameLabel);
		baseLabels[index] = new TextLabel(x + pad + Layout.gapX, y, valueSlotWidth, 0);
		baseLabels[index].setLineHeight(Layout.fontSizeTiny);
		baseLabels[index].setAlignment(33);
		// The 9999 placeholder only sizes the label until reload writes the real value.
		baseLabels[index].setPlainText(empty + "9999");
		panel.addChild(baseLabels[index]);
		rowBackgrounds[index].x = baseLabels[index].x
				+ valueSlotWidth + Layout.gapX;
		rowBackgrounds[index].y = y;
		statValues[index] = new TextLabel(rowBackgrounds[index].x
				+ rowBackgrounds[index].width + Layout.gapX, y, valueSlotWidth, 0);
		statValues[index].setLineHeight(Layout.fontSizeTiny);
		statValues[index].setAlignment(33);
		statValues[index].setPlainText(empty + "9999");
		panel.addChild(statValues[index]);
	}

	/**
	 * Writes a Role's ten derived values into the ten slots in labels order; hit rate and evasion
	 * are cast to int before printing.
	 */
	private void updateLabels(TextLabel[] stat, Role player) {
		stat[0].setPlainText(empty + player.hp);
		stat[1].setPlainText(empty + player.mp);
		stat[2].setPlainText(empty + player.attack);
		stat[3].setPlainText(empty + player.magicAttack);
		stat[4].setPlainText(empty + player.defense);
		stat[5].setPlainText(empty + player.magicDefense);
		stat[6].setPlainText(empty + (int) player.hitRate);
		stat[7].setPlainText(empty + (int) player.evasion);
		stat[8].setPlainText(empty + player.magicFocus);
		stat[9].setPlainText(empty + player.magicResist);
	}

	/**
	 * Starts a fresh allocation: clears all deltas and counters and reads the budget and base
	 * values from draft. It runs after layout and after opcode 0x50, when draft is a new copy, so
	 * draft's base values then equal the live player's.
	 */
	private void reload() {
		for (int i = 0; i < pointDeltas.length; i++) {
			for (int j = 0; j < pointDeltas[i].length; j++) {
				pointDeltas[i][j] = 0;
			}
		}
		spentPoints = 0;
		resetCount = 0;
		totalPoints = draft.pendingBonus;
		baseStats[0] = draft.baseConstitution;
		baseStats[1] = draft.baseStrength;
		baseStats[2] = draft.baseIntelligence;
		baseStats[3] = draft.baseAgility;
		baseStats[4] = draft.baseVigor;
		baseStats[5] = draft.baseWill;
		// The live total minus the draft base leaves the part of each attribute that base points
		// do not provide.
		extraStats[0] = GameState.instance.player.constitution
				- draft.baseConstitution;
		extraStats[1] = GameState.instance.player.strength
				- draft.baseStrength;
		extraStats[2] = GameState.instance.player.intelligence
				- draft.baseIntelligence;
		extraStats[3] = GameState.instance.player.agility
				- draft.baseAgility;
		extraStats[4] = GameState.instance.player.vigor - draft.baseVigor;
		extraStats[5] = GameState.instance.player.will - draft.baseWill;
		// Live values are written only here, so they stay fixed while the player adjusts points.
		updateLabels(baseLabels, GameState.instance.player);
		refreshDisplay();
	}

	/**
	 * Recomputes the draft's base and percent fields from the live player plus the deltas instead
	 * of adding to the draft, so calling it again after each change never accumulates: live
	 * strength 40 with delta 3 always gives 43. Values are narrowed to short.
	 */
	static void applyDraftStats(AttributePanel2 panel) {
		PlayerCharacter player = GameState.instance.player;
		panel.draft.baseConstitution = (short) (player.baseConstitution + panel.pointDeltas[0][0]);
		panel.draft.baseStrength = (short) (player.baseStrength + panel.pointDeltas[0][1]);
		panel.draft.baseIntelligence = (short) (player.baseIntelligence + panel.pointDeltas[0][2]);
		panel.draft.baseAgility = (short) (player.baseAgility + panel.pointDeltas[0][3]);
		panel.draft.baseVigor = (short) (player.baseVigor + panel.pointDeltas[0][4]);
		panel.draft.baseWill = (short) (player.baseWill + panel.pointDeltas[0][5]);
		// Row 1 of pointDeltas supplies the percent fields, one per attribute index from 0 to 4.
		panel.draft.vitalityPercent = (short) (player.vitalityPercent + panel.pointDeltas[1][0]);
		panel.draft.strengthPercent = (short) (player.strengthPercent + panel.pointDeltas[1][1]);
		panel.draft.intelligencePercent = (short) (player.intelligencePercent + panel.pointDeltas[1][2]);
		panel.draft.agilityPercent = (short) (player.agilityPercent + panel.pointDeltas[1][3]);
		panel.draft.spiritPercent = (short) (player.spiritPercent + panel.pointDeltas[1][4]);
	}

	/**
	 * Colours each attribute name by its pending change: the increase colour for added points, the
	 * decrease colour for removed ones, white when unchanged.
	 */
	static void updateRowColors(AttributePanel2 panel) {
		// White, -1, is the colour for an unchanged attribute.
		for (int i = 0; i < panel.attrLabels.length; i++) {
			int delta = panel.pointDeltas[0][i];
			panel.attrLabels[i].setTextColor(delta > 0 ? -15238064 : delta < 0 ? -8643043 : -1);
		}
	}

	/**
	 * Rebuilds draft's base values from the live player and the deltas, and clears the spent and
	 * reset counts, which the caller then recounts from the deltas.
	 */
	static void updateBaseValues(AttributePanel2 panel) {
		applyDraftStats(panel);
		panel.spentPoints = 0;
		panel.resetCount = 0;
	}

	/**
	 * The distribute button is shown only while points are added or removed.
	 */
	static void updateTotals(AttributePanel2 panel) {
		// spentPoints counts added points and resetCount removed ones, so either being positive
		// means something is pending.
		if (panel.distributeButton != null) {
			panel.distributeButton.setActive(panel.spentPoints > 0 || panel.resetCount > 0);
		}
	}

	/**
	 * Rewrites every dynamic label from baseStats, extraStats, draft and the counters; it only
	 * reads draft and does not recompute its derived stats.
	 */
	final void refreshDisplay() {
		int defaultColor = -13753339;
		for (int i = 0; i < baseStats.length; ++i) {
			// Base value in the coloured span, followed by extraStats in brackets, such as 30 and
			// 20 for base 30 with 20 extra.
			attrValues[i].setJustifiedText(colorSharp + colorDecrease + baseStats[i]
					+ colorSharp + leftBrackets + extraStats[i]
							+ rightBrackets, false);
		}

		updateLabels(statValues, draft);

		PlayerCharacter player = GameState.instance.player;
		// Each derived value of the draft is compared with the live player's to colour and show
		// only the rows that would change.
		applyChangeStyle(statValues[0], player.hp,
				draft.hp, rowBackgrounds[0]);
		applyChangeStyle(statValues[1], player.mp,
				draft.mp, rowBackgrounds[1]);
		applyChangeStyle(statValues[2], player.attack,
				draft.attack, rowBackgrounds[2]);
		applyChangeStyle(statValues[3], player.magicAttack,
				draft.magicAttack, rowBackgrounds[3]);
		applyChangeStyle(statValues[4], player.defense,
				draft.defense, rowBackgrounds[4]);
		applyChangeStyle(statValues[5], player.magicDefense,
				draft.magicDefense, rowBackgrounds[5]);
		applyChangeStyle(statValues[6], player.hitRate,
				draft.hitRate, rowBackgrounds[6]);
		applyChangeStyle(statValues[7], player.evasion,
				draft.evasion, rowBackgrounds[7]);
		applyChangeStyle(statValues[8], player.magicFocus,
				draft.magicFocus, rowBackgrounds[8]);
		applyChangeStyle(statValues[9], player.magicResist,
				draft.magicResist, rowBackgrounds[9]);

		// For example 5 points with 2 spent shows 3.
		remainLabel.setPlainText(empty + (totalPoints - spentPoints));
		remainLabel.setTextColor(spentPoints != 0 ? -8643043 : -13753339);

		resetCountLabel.setPlainText(empty + resetCount);
		resetCountLabel.setTextColor(resetCount != 0 ? -15238064 : defaultColor);

		// Positive deltas get the plus prefix; negative ones already carry their minus sign from
		// the number, so only empty is prefixed; zero hides the label.
		for (int i = 0; i < pointDeltas[0].length; i++) {
			if (pointDeltas[0][i] != 0) {
				if (pointDeltas[0][i] > 0) {
					deltaLabels[i].setPlainText(plus + pointDeltas[0][i]);
					deltaLabels[i].setTextColor(-15238064);
				} else {
					deltaLabels[i].setPlainText(empty + pointDeltas[0][i]);
					deltaLabels[i].setTextColor(-8643043);
				}
				deltaLabels[i].setActive(true);
			} else {
				deltaLabels[i].setActive(false);
			}
		}
	}

	/**
	 * VIP players get a preview of a full reset: a copy of the player with every base value set to
	 * zero is compared with the live player, and confirming runs ResetConfirmAction. Other players
	 * only see a hint about using an item.
	 */
	static void showResetAllDialog(AttributePanel2 panel) {
		if (GameState.instance.player.isVip()) {
			PlayerCharacter reset = (PlayerCharacter) GameState.instance.player.copy();
			reset.baseConstitution = 0;
			reset.baseStrength = 0;
			reset.baseIntelligence = 0;
			reset.baseAgility = 0;
			reset.baseVigor = 0;
			reset.baseWill = 0;
			// Derived values must be recomputed from the zeroed bases, or the comparison would
			// show the old ones.
			SkillEffects.refreshCombatStats(reset);
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.attribute_distribute));
			dialog.showCompare(GameState.instance.player, reset);
			ResetConfirmAction action = new ResetConfirmAction(panel);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.sure), action);
			dialog.show();
		} else {
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.attribute_distribute));
			dialog.addText(MainActivity.instance.getString(R.string.use_item_reset_point), 1);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new ResetItemHintAction(panel));
			dialog.show();
		}
	}

	/**
	 * Shows live against draft so the player sees every derived change before ResetConfirmAction's
	 * counterpart DistributeConfirmAction runs.
	 */
	static void showDistributeConfirm(AttributePanel2 panel) {
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.attribute_distribute));
		dialog.showCompare(GameState.instance.player, panel.draft);
		DistributeConfirmAction action = new DistributeConfirmAction(panel);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.sure), action);
		dialog.show();
	}

	/**
	 * Sends the current deltas; the panel is passed to GameState.sendPacket alongside the packet.
	 */
	static void spendPoints(AttributePanel2 panel) {
		Packet packet = Packet.createAttributeDistribute(panel.pointDeltas);
		GameState.sendPacket(packet, panel);
		GameView.send(true, packet);
	}

	/**
	 * VIP players send the deltas at once. Others first see a cost tip naming resetCount points
	 * and resetCount times ten gold, for example 4 points and 40 gold, and only
	 * PaidResetConfirmAction follows.
	 */
	static void confirmPointReset(AttributePanel2 panel) {
		if (GameState.instance.player.isVip()) {
			Packet packet = Packet.createAttributeDistribute(panel.pointDeltas);
			GameState.sendPacket(packet, panel);
			GameView.send(true, packet);
		} else {
			RichText tip = new RichText(Layout.tipWidth);
			tip.setColor(-13753339);
			tip.appendText(MainActivity.instance.getString(R.string.tip_de_point0));
			tip.appendText(" " + panel.colorSharp + panel.colorDecrease + panel.resetCount + panel.colorSharp + " ");
			tip.appendText(MainActivity.instance.getString(R.string.tip_de_point1));
			tip.appendIcon(GameState.goldIcon);
			tip.appendText(" " + panel.colorSharp + panel.colorDecrease + panel.resetCount * 10 + panel.colorSharp + " ");
			tip.appendText(MainActivity.instance.getString(R.string.tip_de_point2));
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.sure));
			dialog.addTitledText(tip, MainActivity.instance.getString(R.string.distribute_alert_vip_tips));
			PaidResetConfirmAction action = new PaidResetConfirmAction(panel);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.sure), action);
			dialog.show();
		}
	}

	/**
	 * Moves the tutorial on to the distribute button when it is on screen. Otherwise it clears
	 * battleRequested and sets the flag, which keeps updateClipRect from starting the tutorial
	 * again. panel.model must be a CharacterMenu for the cast to succeed.
	 */
	static void continueTeachTip(AttributePanel2 panel) {
		if (panel.distributeButton != null && panel.distributeButton.isVisibleNow()) {
			GuideTipView tipView = new GuideTipView(panel.distributeButton);
			String teachText = MainActivity.instance.getString(R.string.tip_teach_add_base_point6);
			tipView.setText(teachText);
			tipView.updateClipRect();
			tipView.hideTip();
			tipView.setStateListener(new TeachTipNextAction(panel));
			tipView.show();
			((CharacterMenu) panel.model).hideGuide();
		} else {
			GameState.instance.player.battleRequested = false;
			PlayerCharacter.setFlagK();
		}
	}

	/**
	 * First tutorial step: picks from the weapon type which attributes to highlight, using the
	 * same weapon grouping as the recommend labels in updateClipRect. Weapon type 0 highlights the
	 * whole attribute column with its own text.
	 */
	private void showTeachTip() {
		int weaponType = GameState.instance.player.getWeaponType();
		String weaponName = null;
		// 1 points at intelligence, vigor and will, 0 at constitution, strength and agility
		int focus;
		switch (weaponType) {
		case 1:
			weaponName = MainActivity.instance.getString(R.string.jian);
			focus = 0;
			break;
		case 5:
			weaponName = MainActivity.instance.getString(R.string.chui);
			focus = 0;
			break;
		case 6:
			weaponName = MainActivity.instance.getString(R.string.gong);
			focus = 0;
			break;
		case 7:
			weaponName = MainActivity.instance.getString(R.string.shan);
			focus = 1;
			break;
		case 8:
			weaponName = MainActivity.instance.getString(R.string.qin);
			focus = 1;
			break;
		case 9:
			weaponName = MainActivity.instance.getString(R.string.quan);
			focus = 1;
			break;
		case 10:
			weaponName = MainActivity.instance.getString(R.string.zhua);
			focus = 0;
			break;
		default:
			focus = 1;
			break;
		}

		String teachText;
		int[][] rects;
		if (weaponType != 0) {
			teachText = MainActivity.instance.getString(R.string.tip_teach_add_base_point2) + weaponName
					+ MainActivity.instance.getString(focus != 0 ? R.string.tip_teach_add_base_point3
							: R.string.tip_teach_add_base_point4);
			if (focus != 0) {
				// Indices 2, 4 and 5 are intelligence, vigor and will in attrNames.
				int[][] pos = new int[][] {
						attrLabels[2].getAbsolutePosition(),
						attrLabels[4].getAbsolutePosition(),
						attrLabels[5].getAbsolutePosition() };
				rects = new int[pos.length][];
				for (int k = 0; k < rects.length; k++) {
					// Each rect is x, y, width, height: it starts at the label's screen position
					// raised by offsetY and reaches from the label to the panel's right edge.
					rects[k] = new int[] { pos[k][0],
							pos[k][1] - Layout.offsetY,
							width - attrLabels[0].x,
							attrLabels[0].height + Layout.paddingY };
				}
			} else {
				// Indices 0, 1 and 3 are constitution, strength and agility.
				int[][] pos = new int[][] {
						attrLabels[0].getAbsolutePosition(),
						attrLabels[1].getAbsolutePosition(),
						attrLabels[3].getAbsolutePosition() };
				rects = new int[pos.length][];
				for (int k = 0; k < rects.length; k++) {
					rects[k] = new int[] { pos[k][0],
							pos[k][1] - Layout.offsetY,
							width - attrLabels[0].x,
							attrLabels[0].height + Layout.paddingY };
				}
			}
		} else {
			teachText = MainActivity.instance.getString(R.string.tip_teach_add_base_point5);
			int[] position = attrLabels[0].getAbsolutePosition();
			// One rect spans from the top of the first row to the bottom of the last, plus
			// padding.
			rects = new int[][] { {
					position[0],
					position[1] - Layout.offsetY,
					width - attrLabels[0].x,
					attrLabels[attrNames.length - 1].y
							- attrLabels[0].y
							+ attrLabels[attrNames.length - 1].height
							+ Layout.paddingY } };
		}

		GuideTipView tipView = new GuideTipView(rects);
		tipView.setText(teachText);
		tipView.updateClipRect();
		tipView.hideTip();
		tipView.setStateListener(new RefreshTask3(this));
		tipView.show();
	}

	@Override
	public final void onResult(Packet packet) {
		if (packet != null) {
			switch (packet.opcode) {
			case 0x50:
				// A fresh copy is needed because reload reads draft's base values and
				// pendingBonus, which must reflect the new live state.
				draft = (PlayerCharacter) GameState.instance.player.copy();
				reload();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void updateClipRect() {
		// The left column is five sixteenths of the usable width: 1280 gives 400.
		int panelWidth = ScreenMetrics.usableWidth * 5 >> 4;
		ImageWidget panel = new ImageWidget(0, 0, panelWidth, height);
		panel.setBgColor(-1777979);
		addChild(panel);
		ImageWidget bg = new ImageWidget(panelWidth, height);
		bg.setFrameResizing(R.drawable.corner12);
		bg.resizeToFrame();
		// Shifted back by its own size so its far corner sits at the column's bottom-right corner.
		bg.x -= bg.width;
		bg.y -= bg.height;
		panel.addChild(bg);
		// Backgrounds must exist before addStatRow, which reads their width and sets their
		// position.
		for (int i = 0; i < rowBackgrounds.length; i++) {
			rowBackgrounds[i] = new ImageWidget(0, 0);
			rowBackgrounds[i].setFrameResizing(R.drawable.equip_cmp_icon);
			rowBackgrounds[i].resizeToFrame();
			panel.addChild(rowBackgrounds[i]);
		}
		// Half the widest label at line height; the two stat columns then split what remains after
		// margins, label and background.
		int labelWidth = Layout.maxTextWidth(labels, Layout.lineHeight) >> 1;
		int statColWidth = panel.width - (Layout.gapX << 1) - labelWidth
				- rowBackgrounds[0].width - (Layout.gapX << 2) >> 1;
		int marginX = Layout.paddingX << 1;
		int rowY = Layout.paddingY << 2;
		ImageWidget divider = new ImageWidget(0, rowY);
		divider.setFrameWithFlags(Layout.createFrame(panelWidth, true, true), true, true);
		panel.addChild(divider);
		rowY += divider.height + (Layout.gapY << 1);
		int row;
		// Rows 0 and 1 form the first group, rows 2 to 5 the second and the rest the third, each
		// after a divider.
		for (row = 0; row < 2; row++) {
			addStatRow(panel, row, marginX, rowY,
					statColWidth, labelWidth);
			rowY += Layout.fontSmall;
		}
		divider = new ImageWidget(0, rowY);
		divider.setFrameWithFlags(Layout.createFrame(panelWidth, true, true), true, true);
		panel.addChild(divider);
		rowY += divider.height + (Layout.gapY << 1);
		for (; row < 6; row++) {
			addStatRow(panel, row, marginX, rowY,
					statColWidth, labelWidth);
			rowY += Layout.fontSmall;
		}
		// The third group measures its labels at the tiny font and full width, so its columns are
		// recomputed.
		labelWidth = Layout.maxTextWidth(labels, Layout.fontSizeTiny);
		statColWidth = panel.width - (Layout.gapX << 1) - labelWidth - rowBackgrounds[0].width
				- (Layout.gapX << 2) >> 1;
		divider = new ImageWidget(0, rowY);
		divider.setFrameWithFlags(Layout.createFrame(panelWidth, true, true), true, true);
		panel.addChild(divider);
		rowY += divider.height + (Layout.gapY << 1);
		for (; row < labels.length; row++) {
			addStatRow(panel, row, marginX, rowY,
					statColWidth, labelWidth);
			rowY += Layout.fontSmall;
		}

		divider = new ImageWidget(0, rowY);
		divider.setFrameWithFlags(Layout.createFrame(panelWidth, true, true), true, true);
		panel.addChild(divider);
		ImageWidget separator = new ImageWidget(panelWidth, 0, Layout.separatorWidth, height);
		separator.setBgColor(-13753339);
		addChild(separator);
		int stripX = separator.x + separator.width;
		// A strip one sixty-fourth of the panel width sits right of the separator; the allocation
		// area starts after it.
		ImageWidget background = new ImageWidget(stripX, 0, width >> 6, height);
		background.setBgColor(-5793930);
		addChild(background);
		int left = background.x + background.width;
		int topY = Layout.gapY << 2;
		TextLabel textLabel = new TextLabel(Layout.paddingX + left, topY);
		textLabel.setTextStyled(MainActivity.instance.getString(R.string.distribute_point), -1,
				-13753339, Layout.shadowRadius);
		addChild(textLabel);
		// The 999 placeholder gives the label a width, which places the next label after it.
		remainLabel = new TextLabel(textLabel.x + textLabel.width
				+ Layout.gapX, topY);
		remainLabel.setText(empty + "999", -13753339);
		remainLabel.disableWrap();
		addChild(remainLabel);
		int x = remainLabel.x + remainLabel.width + (Layout.gapX << 1);
		textLabel = new TextLabel(x, topY);
		textLabel.setTextStyled(MainActivity.instance.getString(R.string.reset_point), -1,
				-13753339, Layout.shadowRadius);
		addChild(textLabel);
		x = textLabel.x + textLabel.width + Layout.gapX;
		resetCountLabel = new TextLabel(x, topY);
		resetCountLabel.setText(empty + "999", -13753339);
		addChild(resetCountLabel);

		x = resetCountLabel.x + resetCountLabel.width;
		int buttonY = Layout.gapY << 1;
		// The button fills the space from the reset counter to the right padding.
		int w = width - (resetCountLabel.x + resetCountLabel.width)
				- (Layout.paddingX << 1);
		int buttonHeight = GameState.sizes[1];
		ClickableView button = new ClickableView(2, x, buttonY, w, buttonHeight);
		button.setFrameResizing(R.drawable.button10);
		button.setSecondaryResizing(R.drawable.button15);
		button.setTextStyled(MainActivity.instance.getString(R.string.reset_all_point),
				-205956, -13753339, Layout.shadowRadius);
		button.setClickListener(submitListener);
		addChild(button);
		int y = button.height + Layout.offsetY + topY;
		divider = new ImageWidget(left, y);
		divider.setFrameWithFlags(Layout.createFrame(width - left,
				true, true), true, true);
		addChild(divider);
		y += divider.height + (Layout.paddingY << 1);
		// The distribute button sits at the bottom and spans the whole area right of the left
		// column.
		int buttonTop = this.height - (Layout.paddingY << 1) - GameState.sizes[1];
		x = panelWidth + Layout.separatorWidth;
		w = width - panelWidth;
		buttonHeight = GameState.sizes[1];
		distributeButton = new ClickableView(1, x, buttonTop, w, buttonHeight);
		distributeButton.setFrameResizing(R.drawable.button10);
		distributeButton.setSecondaryResizing(R.drawable.button15);
		distributeButton.setOverlayResizing(R.drawable.icon4);
		distributeButton.setTextStyled(MainActivity.instance.getString(R.string.attribute_distribute),
				-205956, -13753339, Layout.shadowRadius);
		distributeButton.setClickListener(submitListener);
		addChild(distributeButton);
		int dividerY = buttonTop - (Layout.gapY << 1);
		divider = new ImageWidget(left, dividerY);
		divider.setFrameWithFlags(Layout.createFrame(width - left,
				true, true), true, true);
		addChild(divider);
		// The space between the upper divider and the lower one is shared evenly by the six rows:
		// 300 pixels give 50 each.
		int rowHeight = (dividerY - Layout.paddingY - y) / attrNames.length;
		for (int i = 0; i < attrNames.length; i++) {
			attrLabels[i] = new TextLabel(left, y);
			attrLabels[i].setTextStyled(attrNames[i], -1, -13753339, Layout.shadowRadius);
			attrLabels[i].width += Layout.paddingX << 1;
			addChild(attrLabels[i]);

			// Controls are placed right to left: add button at the right padding, subtract button
			// left of it, then the delta label, each x taken from the widget before.
			x = width - (Layout.paddingX << 1);
			// 0x10 marks the add button, 0x20 the subtract button of attribute i
			RepeatCell repeatCell = new RepeatCell(i | 0x10, x, y);
			repeatCell.setFrameResizing(R.drawable.button_attr);
			repeatCell.resizeToFrame();
			repeatCell.x -= repeatCell.width;
			repeatCell.setOverlayResizing(R.drawable.icon_add);
			repeatCell.setListener(addListener);
			addChild(repeatCell);
			x = repeatCell.x - Layout.paddingX;
			repeatCell = new RepeatCell(i | 0x20, x, y);
			repeatCell.setFrameResizing(R.drawable.button_attr);
			repeatCell.resizeToFrame();
			repeatCell.x -= repeatCell.width;
			repeatCell.setOverlayResizing(R.drawable.icon_sub);
			repeatCell.setListener(addListener);
			addChild(repeatCell);
			// The row takes the button's height, which the tutorial rects in showTeachTip use
			// through attrLabels[0].height.
			if (repeatCell.height > attrLabels[i].height)
				attrLabels[i].height = repeatCell.height;
			deltaLabels[i] = new TextLabel(repeatCell.x
					- Layout.paddingX, y + 0);
			deltaLabels[i].setAlignment(34);
			deltaLabels[i].setPlainText(plus + "999");
			// Right edge fixed by subtracting its width, measured with the widest expected text.
			deltaLabels[i].x -= deltaLabels[i].width;
			addChild(deltaLabels[i]);

			attrValues[i] = new TextLabel(attrLabels[i].x
					+ attrLabels[i].width, y + 0, 0, deltaLabels[i].height);

			// The value fills the space between the name and the delta label.
			attrValues[i].width = deltaLabels[i].x - attrValues[i].x - attrLabels[i].width;
			attrValues[i].setAlignment(33);
			addChild(attrValues[i]);
			// Constitution, strength and agility are recommended for weapon types 0, 1, 5, 6 and
			// 10; the other three for types 7, 8 and 9.
			switch (i) {
			case 0:
			case 1:
			case 3:
				if (GameState.instance.player.getWeaponType() == 0
						|| GameState.instance.player.getWeaponType() == 1
						|| GameState.instance.player.getWeaponType() == 5
						|| GameState.instance.player.getWeaponType() == 6
						|| GameState.instance.player.getWeaponType() == 10) {
					TextLabel label = new TextLabel(
							attrValues[i].x + attrValues[i].width,
							attrValues[i].y);
					label.setPlainText(MainActivity.instance.getString(R.string.recommend));
					addChild(label);
				}
				break;
			default:
				if (GameState.instance.player.getWeaponType() == 7
						|| GameState.instance.player.getWeaponType() == 8
						|| GameState.instance.player.getWeaponType() == 9) {
					TextLabel label = new TextLabel(
							attrValues[i].x + attrValues[i].width,
							attrValues[i].y);
					label.setPlainText(MainActivity.instance.getString(R.string.recommend));
					addChild(label);
				}
				break;
			}
			y += rowHeight;
		}
		// Runs only now, because it writes into labels created above.
		reload();
		// The tutorial starts only while the flag is unset and battleRequested is true;
		// continueTeachTip clears both conditions.
		if (!PlayerCharacter.getFlagK()
				&& GameState.instance.player.battleRequested) {
			showTeachTip();
		}
	}
}
