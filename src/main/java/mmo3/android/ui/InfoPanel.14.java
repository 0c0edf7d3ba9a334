package mmo3.android.ui;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import mmo3.android.graphics.Image;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

/**
 * Combat-power dialog with three tabs (ids 100, 101, 102) that share one TabSwitchListener, over
 * two scrolling pages: the person page starts active and the pet page starts inactive.
 */
public final class InfoPanel extends ContainerWidget {
	public ClickableView cancelButton;
	Object data;
	ClickableView personTab;
	ClickableView cell;
	ClickableView infoButton;
	private TextLabel totalValueLabel;
	private TextLabel personValueLabel;
	KineticPanel contents;
	private TextLabel petTitleLabel;
	private TextLabel petValueLabel;
	KineticPanel actionPanel;
	protected int type = 0;
	protected int sideRows = 0;
	protected int cellGap = 0;

	protected final void buildLayout() {
		// With no pet, pet power counts as 0, so the total equals the person's power.
		int personPower = GameState.current.calcPowerByClass();
		int petPower;
		if (GameState.current.role.pet != null) {
			petPower = GameState.current.calcPetPower();
		} else {
			petPower = 0;
		}
		int totalPower = personPower + petPower;

		ClickableView panel = new ClickableView(0, 0);
		panel.setFrameResizing(R.drawable.dialog_ce_inner_bg);
		Image playerBg = Image.load(R.drawable.dialog_ce_player_bg);
		Image petBg = Image.load(R.drawable.dialog_ce_pet_bg);
		Image scoreBg = Image.load(R.drawable.mui_combat_effectiveness_fraction_bg);
		int iw = playerBg.getWidth();
		int ih = playerBg.getHeight();
		scoreBg.getWidth();
		// The left third of the page image is kept free: the row list starts past it and the
		// instructions button is sized to fit inside it.
		int side = iw / 3;

		// tab
		TabSwitchListener tab = new TabSwitchListener(this);
		int topMargin = ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_top_margin);
		int gap = Layout.gap;
		personTab = new ClickableView(100, gap, topMargin);
		personTab.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_unselected_bg);
		personTab.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_selected_bg);
		personTab.resizeToFrame();
		personTab.setPlainText(MainActivity.instance.getString(R.string.person)+MainActivity.instance.getString(R.string.combat_effectiveness));
		personTab.setClickListener(tab);
		personTab.setSelected(true);
		panel.addChild(personTab);

		cell = new ClickableView(101, gap, topMargin);
		cell.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_unselected_bg);
		cell.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_selected_bg);
		cell.resizeToFrame();
		cell.setPlainText(MainActivity.instance.getString(R.string.pet)+MainActivity.instance.getString(R.string.combat_effectiveness));
		cell.setClickListener(tab);
		cell.setSelected(false);
		panel.addChild(cell);

		infoButton = new ClickableView(102, gap, topMargin);
		infoButton.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_unselected_bg);
		infoButton.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_selected_bg);
		infoButton.resizeToFrame();
		infoButton.setPlainText(MainActivity.instance.getString(R.string.combat_effectiveness_ranking));
		infoButton.setClickListener(tab);
		infoButton.setSelected(false);
		panel.addChild(infoButton);

		// Pages start directly below the tab row.
		int py = topMargin + personTab.height;

		// 面板固定大小
		width = Layout.gap + iw + Layout.gap;
		// Height is three quarters of the usable height, capped at tab row plus page image, then
		// the bottom margin is added. Example: usable 800 gives 600; with py + ih = 500 it becomes
		// 500 plus the margin.
		height = (ScreenMetrics.usableHeight * 3) >> 2;
		if(height > py + ih) {
			height = py + ih;
		}
		height += ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_bottom_margin);

		// Each tab takes a quarter of the width. Example: width 400 and gap 10 give tabWidth 100
		// and tabGap (100 - 20) / 2 = 40.
		int tabWidth = width >> 2;
		int tabGap = (tabWidth - Layout.gap - Layout.gap) >> 1;
		personTab.setWidth(tabWidth);

		// The person tab must get its final width before this line, because the next tab's x is
		// taken from it.
		cell.x = personTab.x + personTab.width + tabGap;
		cell.setWidth(tabWidth);

		infoButton.x = tabGap + (cell.x + cell.width);
		infoButton.setWidth(tabWidth);

		// 人物战力页
		ClickableView personPage = new ClickableView(gap, py, iw, ih);
		personPage.setFrameWithoutSize(playerBg);

		String[] titles = { MainActivity.instance.getString(R.string.person)+MainActivity.instance.getString(R.string.level)+MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.equip)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.gem)+
				MainActivity.instance.getString(R.string.level)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.identify)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.rider)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.fashion)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng)
				};
		String[] values = {
				MainActivity.instance.getString(R.string.rapid_escalation)
				, MainActivity.instance.getString(R.string.gain)+
				MainActivity.instance.getString(R.string.equip),
				MainActivity.instance.getString(R.string.enchase)+
				MainActivity.instance.getString(R.string.gem),
				MainActivity.instance.getString(R.string.identify)+
				MainActivity.instance.getString(R.string.equip),
				MainActivity.instance.getString(R.string.rider)+
				MainActivity.instance.getString(R.string.enhance),
				MainActivity.instance.getString(R.string.gain)+
				MainActivity.instance.getString(R.string.fashion)
				};

		int iconSize = Layout.iconSize;
		// List area inside the page: x = iconSize/2 + side, y = iconSize, height = ih - 1.5 *
		// iconSize. Example: iconSize 48 gives x = 24 + side, height ih - 72.
		cancelButton = new ClickableView(17001, (iconSize >> 1) + side, iconSize, iw - side - iconSize, ih - (iconSize * 3 >> 1));
		cancelButton.setFrameResizing(R.drawable.dialog_ce_translucent_bg);
		personPage.addChild(cancelButton);

		final String tips = MainActivity.instance.getString(R.string.tips);
		EquipMenuListener detail = new EquipMenuListener(this, tips);

		// 行距
		int rowGap = Layout.menuPadding;
		int padLeft = Layout.smallPad + Layout.smallPad;
		int rowY = rowGap;
		for (int i = 0; i < titles.length; i++) {
			TextLabel title = new TextLabel(padLeft, rowY);
			title.setPlainText(titles[i]);
			title.setTextColor(0xFF000000);
			cancelButton.addChild(title);
			// 按钮高度为列表高度的 19/153
			ClickableView stp = new ClickableView(i, title.x + title.width, rowY, cancelButton.width, cancelButton.height * 19 / 153);
			stp.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_bg);
			stp.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_bg_selected);
			stp.setTextStyled(values[i], -265793, 0xFF000000, Layout.normFont);
			// Overrides the constructor width so the button ends before the list's right edge,
			// leaving room for the title and the paddings.
			stp.width = cancelButton.width - title.width - (padLeft << 1) - Layout.smallPad;
			stp.height = cancelButton.height * 19 / 153;
			stp.setClickListener(detail);
			cancelButton.addChild(stp);
			if (title.height < stp.height) {
				// Subtraction binds tighter than the shift, so this adds half the height
				// difference and centres the title on the button.
				title.y += stp.height - title.height >> 1;
			}
			// Rows stack downward with rowGap between them. Nothing here limits them to the list
			// height.
			rowY += stp.height + rowGap;
		}

		int font = Layout.normFont;
		// Total power sits above the instructions button, whose y is taken from this label's
		// bottom.
		TextLabel totalTitle = new TextLabel(Layout.gap, Layout.iconSize >> 1);
		totalTitle.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness_tatoal)+MainActivity
				.instance.getString(R.string.colon_eng), -263769, -5295837, font);
		personPage.addChild(totalTitle);
		totalValueLabel = new TextLabel(totalTitle.x + totalTitle.width, totalTitle.y);
		totalValueLabel.setTextStyled("" + totalPower, -263769, -5295837, font);
		personPage.addChild(totalValueLabel);

		ClickableView structStatusButton = new ClickableView(200, Layout.leftMargin, totalTitle.height + totalTitle.y + Layout.menuPadding);
		structStatusButton.setFrameResizing(R.drawable.instruction_btn_bg1);
		structStatusButton.setText(MainActivity.instance.getString(R.string.instructions), -8643043);
		structStatusButton.setAlignment(33);
		structStatusButton.setPadding(Layout.dp(28.0F), 0, 0, Layout.smallGap);
		structStatusButton.width = side - Layout.rightMargin;
		structStatusButton.setClickListener(detail);
		personPage.addChild(structStatusButton);

		// The score image starts at the page's bottom edge and is raised by its own height once
		// resizeToFrame has fixed that height.
		ImageWidget hl2 = new ImageWidget(0, personPage.height, scoreBg.getWidth(), scoreBg.getHeight());
		hl2.setFrameWithoutSize(scoreBg);
		hl2.resizeToFrame();
		hl2.y -= hl2.height;
		TextLabel helpLabel = new TextLabel(0, 0);
		helpLabel.setTextStyled(MainActivity.instance.getString(R.string.person)+MainActivity.instance.getString(R.string.combat_effectiveness), -263769, -5295837, font);
		helpLabel.x = (hl2.width - helpLabel.width) >> 1;
		// The caption sits iconSize above the score image's bottom, and the value label is placed
		// above the caption, so the caption must be positioned first.
		helpLabel.y = hl2.height - helpLabel.height - Layout.iconSize;
		hl2.addChild(helpLabel);

		personValueLabel = new TextLabel(0, 0);
		personValueLabel.setTextStyled("" + personPower, -263769, -5295837, font);
		personValueLabel.x = (hl2.width - personValueLabel.width) >> 1;
		personValueLabel.y = helpLabel.y - personValueLabel.height - Layout.smallGap;
		hl2.addChild(personValueLabel);
		personPage.addChild(hl2);

		// The person page scrolls in the area below the tabs, which is the full width and the rest
		// of the height.
		contents = new KineticPanel(0, py, width, height - py, (byte) 0);
		contents.setContent(personPage);
		panel.addChild(contents);

		// 宠物战力页
		ClickableView petPage = new ClickableView(gap, py, iw, ih);
		petPage.setFrameWithoutSize(petBg);

		String[] rankTitles = {
				MainActivity.instance.getString(R.string.pet)+MainActivity.instance.getString(R.string.level)+MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.enhance_count)+MainActivity.instance.getString(R.string.colon_eng)
				, MainActivity.instance.getString(R.string.pet)+
				MainActivity.instance.getString(R.string.quality)+
				MainActivity.instance.getString(R.string.colon_eng)
				, MainActivity.instance.getString(R.string.pet_grow_up)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.basis_property)+
				MainActivity.instance.getString(R.string.colon_eng),
				};
		String[] rankValues = {MainActivity.instance.getString(R.string.rapid_escalation),
				MainActivity.instance.getString(R.string.pet_enhance),
				MainActivity.instance.getString(R.string.quality)+
				MainActivity.instance.getString(R.string.identify),
				MainActivity.instance.getString(R.string.pet)+
				MainActivity.instance.getString(R.string.advance_pet),
				MainActivity.instance.getString(R.string.pet)+
				MainActivity.instance.getString(R.string.category)
				};

		// Same geometry and id as the person list, so both pages line up.
		ClickableView petList = new ClickableView(17001, (iconSize >> 1) + side, iconSize, iw - side - iconSize, ih - (iconSize * 3 >> 1));
		petList.setFrameResizing(R.drawable.dialog_ce_translucent_bg);
		petPage.addChild(petList);

		ItemMenuListener petTips = new ItemMenuListener(this, tips);
		int petPadLeft = Layout.smallPad + Layout.smallPad;
		// Pet rows follow the same layout as person rows, but clicks go to a different listener.
		int petRowY = rowGap;
		for (int j = 0; j < rankTitles.length; j++) {
			TextLabel c2 = new TextLabel(petPadLeft, petRowY);
			c2.setPlainText(rankTitles[j]);
			c2.setTextColor(0xFF000000);
			petList.addChild(c2);
			ClickableView stp = new ClickableView(j, c2.x + c2.width, petRowY, petList.width, petList.height * 19 / 153);
			stp.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_bg);
			stp.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_bg_selected);
			stp.setTextStyled(rankValues[j], -265793, 0xFF000000, Layout.normFont);
			stp.width = petList.width - c2.width - (petPadLeft << 1) - Layout.smallPad;
			stp.height = petList.height * 19 / 153;
			stp.setClickListener(petTips);
			petList.addChild(stp);
			if (c2.height < stp.height) {
				c2.y += stp.height - c2.height >> 1;
			}
			petRowY += stp.height + rowGap;
		}

		ImageWidget petScore = new ImageWidget(0, petPage.height, scoreBg.getWidth(), scoreBg.getHeight());
		petScore.setFrameWithoutSize(scoreBg);
		petScore.resizeToFrame();
		petScore.y -= petScore.height;

		petTitleLabel = new TextLabel(0, 0);
		String petTitle;
		if (GameState.current.role.pet != null) {
			petTitle = MainActivity.instance.getString(R.string.pet)+MainActivity.instance.getString(R.string.combat_effectiveness);
		} else {
			// With no pet, the title asks the player to choose a battle pet.
			petTitle = MainActivity.instance.getString(R.string.combat_effectiveness_select_battle_pet);
		}
		petTitleLabel.setTextStyled(petTitle, -263769, -5295837, font);
		petTitleLabel.x = (petScore.width - petTitleLabel.width) >> 1;
		petTitleLabel.y = petScore.height - petTitleLabel.height - Layout.iconSize;
		petScore.addChild(petTitleLabel);

		petValueLabel = new TextLabel(0, 0);
		// Without a pet the value stays empty instead of showing 0.
		petValueLabel.setTextStyled(GameState.current.role.pet != null ? "" + petPower : "", -263769, -5295837, font);
		petValueLabel.x = (petScore.width - petValueLabel.width) >> 1;
		petValueLabel.y = petTitleLabel.y - petValueLabel.height - Layout.smallGap;
		petScore.addChild(petValueLabel);
		petPage.addChild(petScore);

		actionPanel = new KineticPanel(0, py, width, height - py, (byte) 0);
		actionPanel.setContent(petPage);
		// Starts hidden to match the person tab being the selected one.
		actionPanel.setActive(false);
		panel.addChild(actionPanel);

		// The outer panel takes the size computed above, so its children must all be placed before
		// this.
		panel.width = width;
		panel.height = height;
		addChild(panel);
	}

	protected final Object getData() {
		return data;
	}
}
