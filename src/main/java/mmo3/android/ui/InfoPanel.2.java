package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.trade.PetInfoPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

/**
 * Panel that lays itself out for one page at a time. It sets its own width and height and adds all
 * of its children during a build call.
 */
public final class InfoPanel extends ContainerWidget
{
	protected int mode = 0;
	protected int columnCount = 0;
	protected int cellHeight = 0;
	protected int scrollOffset = 0;

	/**
	 * Builds the role page: name, level, merge and grade labels, the HP/MP/EXP bars, and a
	 * scrollable stat board below them. Returns the y where the info rows end, before the board's
	 * gap.
	 */
	protected final int buildRoleInfo(EquipItem player, int[] enemy, boolean myTurn)
	{
		// Width is 4/5 of the usable width. The height is 11/16 of the usable height with no enemy
		// and 3/4 with one. For example, a usable height of 480 gives 330 or 360.
		width = (ScreenMetrics.usableWidth << 2) / 5;
		height = (enemy == null) ? (ScreenMetrics.usableHeight * 11 >> 4) : (ScreenMetrics.usableHeight * 3 >> 2);
		// Labels start one third of the way across the panel.
		int x = (width / 3);
		int y = 0;
		int y1 = 0;
		TextLabel nameLabel = new TextLabel(x, Layout.rowHeight);
		nameLabel.setTextStyled(MainActivity.instance.getString(R.string.nick_name)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		nameLabel.height = GameState.textHeights[1];
		addChild(nameLabel);
		y = nameLabel.height;
		
		TextLabel nameValue = new TextLabel(x + nameLabel.width + (Layout.hGap),
			nameLabel.y, width - x - nameLabel.width - (Layout.hGap << 1), y);
		nameValue.setLeftIcon(R.drawable.icon23);
		nameValue.setEndIcon(R.drawable.icon23, true, false);
		nameValue.setTextColor(0xFF7C1E1D);
		nameValue.setAlignment(33);
		nameValue.setSingleLine(false);
		addChild(nameValue);

		TextLabel levelLabel = new TextLabel(x, nameValue.y + nameValue.height + Layout.vGap);
		levelLabel.setTextStyled(MainActivity.instance.getString(R.string.level)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		addChild(levelLabel);
		TextLabel levelValue = new TextLabel(levelLabel.x + levelLabel.width + (Layout.hGap),
			levelLabel.y, (Layout.margin << 1), levelLabel.height);
		levelValue.setAlignment(33);
		addChild(levelValue);
		
		// Merge and grade labels share the level row, each one width/5 further right.
		TextLabel petMergLevel = new TextLabel(x + width / 5, levelLabel.y);
		petMergLevel.setTextStyled(MainActivity.instance.getString(R.string.pet_merge)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		addChild(petMergLevel);
		TextLabel petMergValue = new TextLabel(petMergLevel.x + petMergLevel.width + (Layout.hGap),
			levelLabel.y, width - petMergLevel.x - petMergLevel.width - (Layout.hGap), petMergLevel.height);
		petMergValue.setAlignment(33);
		addChild(petMergValue);
		
		TextLabel petGradeLevelLable = new TextLabel(petMergLevel.x + width / 5, levelLabel.y);
		petGradeLevelLable.setTextStyled(MainActivity.instance.getString(R.string.pet_grade)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		addChild(petGradeLevelLable);
		TextLabel petGradeLevelValue = new TextLabel(petGradeLevelLable.x + petGradeLevelLable.width + (Layout.hGap),
			levelLabel.y, width - petGradeLevelLable.x - petGradeLevelLable.width - (Layout.hGap), petGradeLevelLable.height);
		petGradeLevelValue.setAlignment(33);
		addChild(petGradeLevelValue);
		
		y1 = petGradeLevelLable.y + petGradeLevelLable.height + (Layout.vGap);
		ImageWidget hpIcon = new ImageWidget(x, y1);
		hpIcon.setFrameResizing(R.drawable.info_hp);
		hpIcon.resizeToFrame();
		addChild(hpIcon);
		ImageWidget hpBar = new ImageWidget(x + (Layout.inset), hpIcon.y);
		hpBar.setFrameResizing(R.drawable.bar_bg);
		hpBar.resizeToFrame();
		hpBar.setOverlayResizing(R.drawable.bar_hp);
		hpBar.enableOverlayStretch();
		addChild(hpBar);
		TextLabel hpValue = new TextLabel(hpBar.x + hpBar.width + (Layout.hGap), hpBar.y);
		hpValue.setLineHeight(Layout.lineSpacing);
		hpValue.setTextColor(0xFF7C1E1D);
		hpValue.setAlignment(33);
		addChild(hpValue);
		y = y1;
		// Row height is the tallest of icon, bar and value. The MP and EXP rows reuse this HP row
		// height rather than measuring their own.
		y1 = Math.max(hpIcon.height, Math.max(hpBar.height, hpValue.height));
		// Subtraction binds tighter than the shift, so this centres the icon: (rowHeight -
		// iconHeight) / 2.
		hpIcon.y = y + (y1 - hpIcon.height >> 1);
		hpBar.y = y + (y1 - hpBar.height >> 1);
		hpValue.y = y;
		hpValue.height = y1;
		y += y1 + (Layout.vGap);
		ImageWidget mpIcon = new ImageWidget(x, y);
		mpIcon.setFrameResizing(R.drawable.info_mp);
		mpIcon.resizeToFrame();
		addChild(mpIcon);
		ImageWidget mpBar = new ImageWidget(hpBar.x, mpIcon.y);
		mpBar.setFrameResizing(R.drawable.bar_bg);
		mpBar.resizeToFrame();
		mpBar.setOverlayResizing(R.drawable.bar_mp);
		mpBar.enableOverlayStretch();
		addChild(mpBar);
		TextLabel mpValue = new TextLabel(mpBar.x + mpBar.width + (Layout.hGap), mpBar.y);
		mpValue.setLineHeight(Layout.lineSpacing);
		mpValue.setTextColor(0xFF7C1E1D);
		mpValue.setAlignment(33);
		addChild(mpValue);
		mpIcon.y = y + (y1 - mpIcon.height >> 1);
		mpBar.y = y + (y1 - mpBar.height >> 1);
		mpValue.y = y;
		mpValue.height = y1;
		y += y1 + (Layout.vGap);
		// This start y is temporary; expIcon.y is set again once the row's y is known.
		ImageWidget expIcon = new ImageWidget(x, mpBar.y + mpBar.height + (Layout.vGap));
		expIcon.setFrameResizing(R.drawable.info_exp);
		expIcon.resizeToFrame();
		addChild(expIcon);
		ImageWidget expBar = new ImageWidget(hpBar.x, expIcon.y);
		expBar.setFrameResizing(R.drawable.bar_bg);
		expBar.resizeToFrame();
		expBar.setOverlayResizing(R.drawable.bar_exp);
		expBar.enableOverlayStretch();
		addChild(expBar);
		TextLabel expValue = new TextLabel(expBar.x + expBar.width + (Layout.hGap), expBar.y);
		expValue.setLineHeight(Layout.lineSpacing);
		expValue.setTextColor(0xFF7C1E1D);
		expValue.setAlignment(33);
		addChild(expValue);
		expIcon.y = y + (y1 - expIcon.height >> 1);
		expBar.y = y + (y1 - expBar.height >> 1);
		expValue.y = y;
		expValue.height = y1;
		y = expValue.y + expValue.height;
		// The board never starts above 3/8 of the panel height. For a 360 high panel that is 135.
		if (y < ((height * 3) >> 3))
			y = ((height * 3) >> 3);
		// Bottom of the info rows, above the stat board; returned to the caller
		int contentBottom = y;
		y += (Layout.bottomGap);
		// The board fills from y down to bottomGap above the panel bottom, inset 2*hGap on each
		// side.
		ImageWidget board = new ImageWidget((Layout.hGap << 1), y, width - ((Layout.hGap << 2)), height - y - (Layout.bottomGap));
		board.setAccepting(true);
		board.setFrameResizing(R.drawable.button10);
		addChild(board);
		// The scroll area sits inside the board, inset 4*unit horizontally and 4*bottomGap
		// vertically.
		KineticPanel overlay = new KineticPanel((Layout.unit << 2), (Layout.bottomGap << 2),
			board.width - ((Layout.unit << 3)), board.height - ((Layout.bottomGap << 3)), (byte) 0);
		board.setOverlay(overlay);
		ContainerWidget stats = new ContainerWidget(17001, 0, 0, overlay.width, overlay.height);
		// With no enemy a single stat table is shown; otherwise stats are laid out against the
		// enemy values.
		if (enemy == null)
			PetInfoPanel.fillStatTable(stats, player);
		else
			buildStatCompare(stats, player, enemy, myTurn);
		overlay.setContent(stats);
		nameValue.setPlainText(player.name);
		levelValue.setText(MainActivity.instance.getString(R.string.empty_string) + player.level, 0xFF7C1E1D);
		
		petMergValue.setText(player.mergeCount + "", 0xFF7C1E1D);
		petGradeLevelValue.setText(player.gradeLevel > 0 ? player.gradeLevel + MainActivity.instance.getString(R.string.pet_grade_level) : MainActivity.instance.getString(R.string.not_identity) , 0xFF7C1E1D);
		
		// y is reused here as a scratch holder for the current value.
		y = player.hp;
		// The clip hides the unfilled part. A 100 wide bar at 40% clips 60, leaving the left 40
		// visible.
		hpBar.setOverlayClipRight(hpBar.width - (hpBar.width * player.getHpPercent() / 100));
		hpValue.setPlainText(y + MainActivity.instance.getString(R.string.slash) + player.maxHp);
		hpValue.refresh();
		y = player.mp;
		mpBar.setOverlayClipRight(mpBar.width - (mpBar.width * player.getMpPercent() / 100));
		mpValue.setPlainText(y + MainActivity.instance.getString(R.string.slash) + player.maxMp);
		mpValue.refresh();
		y = player.exp;
		expBar.setOverlayClipRight(expBar.width - (expBar.width * player.getExpPercent() / 100));
		expValue.setPlainText(y + MainActivity.instance.getString(R.string.slash) + player.maxExp);
		expValue.refresh();
		overlay.reset();
		return contentBottom;
	}

	/**
	 * Builds the page with two weapon school options. The parameter mode shadows the field of the
	 * same name, so the field is left unchanged. Mode 4 shows only the first option.
	 */
	public final void buildSchoolPage(byte mode, QuestData quest)
	{
		width = ScreenMetrics.usableWidth * 13 >> 4;
		height = ScreenMetrics.usableHeight * 3 >> 2;
		int y0 = Layout.margin;
		TextLabel prompt = new TextLabel(0, y0, width, Layout.margin);
		String msg;
		if (mode == 4)
			msg = MainActivity.instance.getString(R.string.newbie_click_to_move_on);
		else
			msg = MainActivity.instance.getString(R.string.newbie_click_to_select_weapon);
		prompt.setPlainText(msg);
		prompt.setTextColor(0xFF7C1E1D);
		addChild(prompt);
		// This doubles the margin: with margin 10 and vGap 4, y0 becomes 24.
		y0 += Layout.vGap + y0;
		ImageWidget head = new ImageWidget(0, y0);
		head.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(head);
		y0 += Layout.vGap;

		// Both option views share a single listener.
		SchoolSelectAction action = new SchoolSelectAction(this, mode, quest);
		ClickableView v1 = new ClickableView(0, 0, 0);
		v1.setClickListener(action);
		ImageWidget icon1 = new ImageWidget(0, 0);
		ImageWidget text1 = new ImageWidget(0, 0);
		TextLabel info1 = new TextLabel(0, 0);
		info1.setSingleLine(false);
		info1.setAlignment(33);
		ClickableView v2 = new ClickableView(1, 0, 0);
		v2.setClickListener(action);
		ImageWidget icon2 = new ImageWidget(0, 0);
		ImageWidget text2 = new ImageWidget(0, 0);
		TextLabel info2 = new TextLabel(0, 0);
		info2.setSingleLine(false);
		info2.setAlignment(33);
		String s1 = null, s2 = null;
		// Only modes 1, 2, 4 and 5 pick images and text. Any other mode leaves both rows without
		// images and s1/s2 null.
		switch (mode)
		{
		case 1:
			icon1.setFrameResizing(R.drawable.school_8);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_8_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.jian_detail);
			icon2.setFrameResizing(R.drawable.school_7);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_7_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.quan_detail);
			break;
		case 2:
			icon1.setFrameResizing(R.drawable.school_3);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_3_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.qin_detail);
			icon2.setFrameResizing(R.drawable.school_4);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_4_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.shan_detail);
			break;
		case 4:
			icon1.setFrameResizing(R.drawable.school_5);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_5_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.zhua_detail);
			icon2.setFrameResizing(R.drawable.school_6);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_6_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.an_detail);
			break;
		case 5:
			icon1.setFrameResizing(R.drawable.school_1);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_1_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.chui_detail);
			icon2.setFrameResizing(R.drawable.school_2);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_2_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.gong_detail);
			break;
		default:
			break;
		}
		// Text width is what remains after the icon, the text image and two insets, but never less
		// than half the panel. For a width of 416 with an 80 icon, 60 text image and 10 inset, n =
		// 256.
		int n = width - icon1.width - text1.width - ((Layout.inset) << 1);
		if (n < (width >> 1))
			n = (width >> 1);
		info1.width = n;
		info1.setText(s1, 0xFF2E2405);
		n = width - icon2.width - text2.width - ((Layout.inset) << 1);
		if (n < (width >> 1))
			n = (width >> 1);
		info2.width = n;
		info2.setText(s2, 0xFF2E2405);
		// The rows are mirrored. Row one has its icon at the left and its text image at the right,
		// with info left of that. Row two has its text image at the left, then info, with its icon
		// at the right.
		text2.x = icon1.x = Layout.margin;
		info2.x = text2.x + text2.width + (Layout.margin);
		icon2.x = width - Layout.margin - icon2.width;
		text1.x = width - Layout.margin - text1.width;
		info1.x = text1.x - info1.width - (Layout.margin);
		// Both rows share one height, the tallest element across both.
		n = Math.max(Math.max(icon1.height, icon2.height), Math.max(Math.max(text1.height, text2.height), Math.max(info1.height, info2.height)));
		icon1.y = y0 + (n - icon1.height >> 1);
		info1.y = y0 + (n - info1.height >> 1);
		text1.y = y0 + (n - text1.height >> 1);
		y0 += n + (Layout.vGap);
		ImageWidget footer1 = new ImageWidget(0, y0);
		footer1.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(footer1);
		v2.y = y0;
		v2.width = width;
		v2.height = (Layout.margin + n + (Layout.vGap));
		y0 += Layout.vGap;
		// The second row's children are positioned relative to v2
		icon2.y = Layout.vGap + (n - icon2.height >> 1);
		info2.y = Layout.vGap + (n - info2.height >> 1);
		text2.y = Layout.vGap + (n - text2.height >> 1);
		// In mode 4 the page ends after the divider; otherwise it also covers the second row.
		if (mode != 4)
		{
			height = y0 + n + Layout.margin;
		} 
		else 
		{
			y0 += Layout.margin;
			height = y0;
		}
		v1.width = width;
		v1.height = (n + Layout.margin + Layout.vGap);
		v1.addChild(icon1);
		v1.addChild(text1);
		v1.addChild(info1);
		addChild(v1);
		// The second option is configured in every mode but only attached when mode is not 4.
		if (mode != 4)
		{
			v2.addChild(icon2);
			v2.addChild(text2);
			v2.addChild(info2);
			addChild(v2);
		}
	}

}
