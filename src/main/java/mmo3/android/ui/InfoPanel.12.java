package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

/**
 * Container that builds one of several dialog bodies; each builder sets its own width and height,
 * and data holds the int array the inputs edit: three values for the money layout, four for the
 * insets editor.
 */
public final class InfoPanel extends ContainerWidget {

	public ClickableView checkBox;

	protected int mode = 0;
	protected int index = 0;
	protected int columnCount = 0;
	protected int cellHeight = 0;

	Object data;

	PopupDialog host;

	/**
	 * Money input layout, 3/4 of the usable width: a tip column on the left, a thin separator and
	 * spacer, then gold, silver and copper rows on the right.
	 */
	protected final void updateClipRect() {
		width = (ScreenMetrics.usableWidth * 3) >> 2;
		height = ScreenMetrics.offsetY;
		int leftWidth = width / 3;
		int leftColumn = height;
		ImageWidget left = new ImageWidget(0, 0, leftWidth, leftColumn);
		left.setFillColor(0xffe4dec5);

		addChild(left);

		ImageWidget overlay = new ImageWidget(0, 0);
		overlay.setImage(R.drawable.corner12, (byte) 3);
		overlay.resizeToFrame();
		left.addChild(overlay);

		int space = Layout.unit >> 1;
		TextLabel label = new TextLabel(0, space, left.width, Layout.unit * 5 >> 1);
		label.setNormalImage(R.drawable.icon23);
		label.setIcon(R.drawable.icon23, true, false);
		label.setAlign(36);
		label.setText(MainActivity.instance.getString(R.string.max_donate_money));
		left.addChild(label);

		int top = label.y + label.height;

		RichText rt = new RichText(Layout.unit);
		rt.setColor(0xff2e2405);
		rt.append(GameState.TIP_HEADER);
		rt.append(MainActivity.instance.getString(R.string.new_line));
		rt.append(GameState.TIP_BODY);
		rt.append(MainActivity.instance.getString(R.string.new_line));
		rt.append(GameState.TIP_FOOTER);
		label = new TextLabel(Layout.unit >> 1, top, left.width - Layout.unit, this.height - top - Layout.unit);
		label.setAlign(9);
		label.setEnabled(false);
		label.setRichText(rt);
		left.addChild(label);

		// Player values shown over the same area as the tips
		String stats = GameState.player.stats.defense + MainActivity.instance.getString(R.string.new_line) + GameState.player.stats.magic + MainActivity.instance.getString(R.string.new_line) + GameState.player.stats.speed;
		// Takes its bounds from the tips label, so it must stay after that label is created.
		label = new TextLabel(label.x, label.y, label.width, label.height);
		label.setAlign(10);
		label.setEnabled(false);
		label.setText(stats);
		left.addChild(label);

		ImageWidget middleColumn = new ImageWidget(left.x + left.width, 0, Layout.frameWidth, this.height);
		middleColumn.setFillColor(0xff2e2405);

		addChild(middleColumn);

		int vGap = Layout.unit;
		int buttonHeight = GameState.buttonSize[1];
		// Splits the leftover height into four equal gaps around three rows; e.g. height 400, vGap
		// 20, buttonHeight 60 gives (400 - 20 - 180) / 4 = 50.
		int startY = (height - vGap - buttonHeight * 3) >> 2;
		// A strip 1/64 of the panel width; e.g. 600 gives 9.
		int contentWidth = (width >> 6);
		int middleWidth = middleColumn.x + middleColumn.width;

		int contentHeight = this.height;
		ImageWidget spacer = new ImageWidget(middleWidth, 0, contentWidth, contentHeight);
		spacer.setFillColor(0xffa79776);
		addChild(spacer);
		middleWidth += spacer.width;

		// Background centered in the remaining right area
		ImageWidget divider = new ImageWidget((middleWidth + (this.width)) >> 1, this.height >> 1);
		divider.setBackgroundImage(R.drawable.bg1);
		divider.resizeToFrame();
		// The offsets are read only after resizeToFrame, because the image size is not known
		// before; shifting by half the size centers the image on the point passed to the
		// constructor.
		int contentX = -(divider.width >> 1);
		int contentY = -(divider.height >> 1);
		divider.x += contentX;
		divider.y += contentY;
		addChild(divider);

		int goldY = startY + vGap;
		ImageWidget goldIcon = new ImageWidget(middleWidth + Layout.unit, goldY, GameState.buttonSize[0], GameState.buttonSize[1]);
		goldIcon.setScaledImage(R.drawable.gold);
		addChild(goldIcon);
		int labelX = goldIcon.x + goldIcon.width + Layout.hGap;
		int labelY = goldIcon.y + Layout.vGap;
		ClickableView goldLabel = new ClickableView(1, labelX, labelY, this.width - labelX - (Layout.unit * 3 >> 1), goldIcon.height - (Layout.vGap << 1));
		goldLabel.setBackgroundImage(R.drawable.bg_normal);
		goldLabel.setPadding(Layout.margin << 1, 0, Layout.margin << 1, 0);
		goldLabel.setAlign(33);
		goldLabel.setColoredText("0", 0xfffcdb7c);
		addChild(goldLabel);

		// Each row starts one icon height plus one gap below the previous row.
		int silverY = goldIcon.height + startY + goldY;
		ImageWidget silverIcon = new ImageWidget(middleWidth + Layout.unit, silverY, GameState.buttonSize[0], GameState.buttonSize[1]);
		silverIcon.setScaledImage(R.drawable.silver);
		addChild(silverIcon);
		int siverLabelY = silverIcon.y + Layout.vGap;
		ClickableView silverLabel = new ClickableView(2, labelX, siverLabelY, this.width - labelX - (Layout.unit * 3 >> 1), silverIcon.height - (Layout.vGap << 1));
		silverLabel.setBackgroundImage(R.drawable.bg_normal);
		silverLabel.setPadding(Layout.margin << 1, 0, Layout.margin << 1, 0);
		silverLabel.setAlign(33);
		silverLabel.setColoredText("0", 0xfffcdb7c);
		addChild(silverLabel);

		int copperY = silverY + (silverIcon.height + startY);
		ImageWidget copperIcon = new ImageWidget(middleWidth + Layout.unit, copperY, GameState.buttonSize[0], GameState.buttonSize[1]);
		copperIcon.setScaledImage(R.drawable.copper);
		addChild(copperIcon);
		int copperLabelY = copperIcon.y + Layout.vGap;
		ClickableView copperLabel = new ClickableView(3, labelX, copperLabelY, this.width - labelX - (Layout.unit * 3 >> 1), copperIcon.height - (Layout.vGap << 1));
		copperLabel.setBackgroundImage(R.drawable.bg_normal);
		copperLabel.setPadding(Layout.margin << 1, 0, Layout.margin << 1, 0);
		copperLabel.setAlign(33);
		copperLabel.setColoredText("0", 0xfffcdb7c);
		addChild(copperLabel);

		// The three labels carry ids 1, 2 and 3 and share one listener, which receives all three.
		MoneyInputListener listener = new MoneyInputListener(this, goldLabel, silverLabel, copperLabel);
		goldLabel.setOnClickListener(listener);
		silverLabel.setOnClickListener(listener);
		copperLabel.setOnClickListener(listener);
		// Gold, silver and copper all start at zero, matching the "0" shown on each label.
		this.data = new int[]{0, 0, 0};
	}

	protected final void showMessage(String message){

		// Width follows the measured text, limited to 3/4 of the screen
		int maxWidth = ScreenMetrics.usableWidth * 3 >> 2;
		int messageWidth = Layout.measureText(message);


		// A short message still gets a dialog offsetX wide; a long one is capped at maxWidth, and
		// its text width shrinks so it fits inside the padding.
		if(messageWidth < (ScreenMetrics.offsetX - (Layout.padding << 1))){
			width = ScreenMetrics.offsetX;
		}else if(messageWidth > maxWidth - (Layout.padding << 1)){
			width = maxWidth;
			messageWidth = width - (Layout.padding << 1);
		}else{
			width = messageWidth + (Layout.padding << 1);
		}

		// Parsed as (width - messageWidth) >> 1, which centers the text; e.g. width 400, text 200
		// gives x 100.
		int messageX = width - messageWidth >> 1;

		TextLabel label = new TextLabel(messageX, 0, messageWidth, 0);
		label.setEnabled(false);
		// A null or blank message leaves the label without text, so its height stays 0 and the
		// branch below raises the panel to one unit.
		if(message != null && message.trim().length() > 0){
			label.setFormattedText(message, true);
		}
		label.setAlign(33);
		KineticPanel panel = new KineticPanel(0, 0, width, label.height, (byte) 0);

		// The text scrolls when it is taller than 3/4 of the screen
		if(panel.height > (ScreenMetrics.usableHeight * 3 >> 2) - (Layout.padding * 3 >> 1)){
			panel.height = (ScreenMetrics.usableHeight * 3 >> 2) - (Layout.padding * 3 >> 1);
			height = panel.height + (Layout.padding * 3 >> 1);
			panel.y = Layout.padding;
		}else if(panel.height < Layout.unit){
			panel.height = Layout.unit;
			height = panel.height + (Layout.padding << 1);
			panel.y = (height - panel.height) >> 1;
		}else{
			height = panel.height + (Layout.padding << 1);
			panel.y = (height - panel.height) >> 1;
		}

		panel.setContent(label);

		addChild(panel);

		int offset = Layout.unit << 1;

		checkBox = new ClickableView(offset, panel.y + panel.height + (Layout.unit << 1));
		checkBox.setNormalImage(R.drawable.unselect3);
		checkBox.setSelectedImage(R.drawable.select3);
		checkBox.setText(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
		checkBox.setOnClickListener(new ToggleOptionAction(this));
		addChild(checkBox);

		// Runs after height is final for the text area, because the checkbox sits below the panel.
		height += checkBox.height + (Layout.unit << 1);


	}

	protected final void showDialog(ClickListener handler) {
		buildDialog(false, true, handler);
	}

	/**
	 * Editor for the four screen insets; host must be set before the call, since its flag is
	 * written first.
	 */
	protected final void buildBoundsEditor() {

		width = (ScreenMetrics.usableWidth * 3) >> 2;
		height = (ScreenMetrics.usableHeight * 3) >> 2;

		host.checkBoxEnabled = true;

		TextLabel label = new TextLabel(Layout.padding + Layout.unit + Layout.hGap, 0);
		label.setNormalImage(R.drawable.icon23);
		label.setIcon(R.drawable.icon23, true, false);
		label.setTextColor(0xff7c1e1d);
		label.setEnabled(false);
		label.setMultilineText(MainActivity.instance.getString(R.string.tip_need_restart_to_affect));
		// Centers the notice inside the top band, one eighth of the usable height, where the frame
		// below starts.
		label.y = ((ScreenMetrics.usableHeight >> 3) - label.height) >> 1;
		addChild(label);

		int y = ScreenMetrics.usableHeight >> 3;

		ImageWidget frame = new ImageWidget(0, y);
		frame.setFrameImage(Layout.makeFrame(width, true, false), true, true);
		addChild(frame);

		y += frame.height + (Layout.vGap << 1);

		// Buttons laid out as a cross: top, left, right, bottom
		ClickableView[] views = new ClickableView[2 << 1];
		label = new TextLabel(width >> 1, y + Layout.vGap);
		label.setText(MainActivity.instance.getString(R.string.set_top_bounds));
		label.x -= label.width >> 1;
		addChild(label);

		y += label.height + (Layout.vGap << 1);

		// A button 1/16 of the screen wide, moved left by half its width to center it; e.g.
		// usableWidth 800 and width 600 give x 275, width 50.
		ClickableView top = views[1] = new ClickableView(1, (width >> 1) - (ScreenMetrics.usableWidth >> 5), y, ScreenMetrics.usableWidth >> 4, GameState.buttonSize[1]);
		top.setBackgroundImage(R.drawable.button9);
		top.setPressedImage(R.drawable.button16_s);
		addChild(top);

		y += top.height + Layout.vGap;
		ClickableView left = views[0] = new ClickableView(0, top.x - Layout.hGap - (ScreenMetrics.usableWidth >> 4), y, ScreenMetrics.usableWidth >> 4, GameState.buttonSize[1]);
		left.setBackgroundImage(R.drawable.button9);
		left.setPressedImage(R.drawable.button16_s);
		addChild(left);
		label = new TextLabel(Layout.padding, left.y + (left.height >> 1), left.x - Layout.padding, 0);
		label.setMultilineText(MainActivity.instance.getString(R.string.set_left_bounds));
		label.y -= label.height >> 1;
		addChild(label);

		ClickableView middle = views[2] = new ClickableView(2, top.x + top.width + Layout.hGap, y, ScreenMetrics.usableWidth >> 4, GameState.buttonSize[1]);
		middle.setBackgroundImage(R.drawable.button9);
		middle.setPressedImage(R.drawable.button16_s);
		addChild(middle);
		label = new TextLabel(middle.x + middle.width, middle.y + (middle.height >> 1), width - middle.x - middle.width - Layout.padding, 0);
		label.setMultilineText(MainActivity.instance.getString(R.string.set_right_bounds));
		label.y -= label.height >> 1;
		addChild(label);

		y += middle.height + Layout.vGap;

		ClickableView bottom = views[3] = new ClickableView(3, (width >> 1) - (ScreenMetrics.usableWidth >> 5), y, ScreenMetrics.usableWidth >> 4, GameState.buttonSize[1]);
		bottom.setBackgroundImage(R.drawable.button9);
		bottom.setPressedImage(R.drawable.button16_s);
		addChild(bottom);

		y += bottom.height + Layout.vGap;

		label = new TextLabel(width >> 1, y + Layout.vGap);
		label.setText(MainActivity.instance.getString(R.string.set_bottom_bounds));
		label.x -= label.width >> 1;
		addChild(label);

		height = label.y + label.height + (Layout.vGap << 1);


		BoundsInputListener listener = new BoundsInputListener(this);
		// With no insets stored yet, four zeros are created so every button shows 0.
		if (ScreenMetrics.insets == null) ScreenMetrics.insets = new int[4];
		left.setColoredText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[0], 0xfffcdb7c);
		top.setColoredText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[1], 0xfffcdb7c);
		middle.setColoredText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[2], 0xfffcdb7c);
		bottom.setColoredText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[3], 0xfffcdb7c);
		left.setSecondaryColor(0xff2e2405);
		top.setSecondaryColor(0xff2e2405);
		middle.setSecondaryColor(0xff2e2405);
		bottom.setSecondaryColor(0xff2e2405);
		left.setOnClickListener(listener);
		top.setOnClickListener(listener);
		middle.setOnClickListener(listener);
		bottom.setOnClickListener(listener);

		// Working copy of the current insets
		this.data = new int[views.length];
		for (int i = 0; i < ScreenMetrics.insets.length; ++i) {
			((int[]) this.data)[i] = ScreenMetrics.insets[i];
		}
	}
}
