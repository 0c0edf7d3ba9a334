/*
 * Builds a settings page with three tabs (sound, screen and other settings) and writes
 * screen-layout choices to storage. updateClipRect lays out the page from scratch: a left tab
 * strip, a coloured divider and frame, a reset button along the bottom, and three containers in
 * `groups`, one per tab, all placed on the same rectangle above the reset button. Most buttons
 * share one click listener and are told apart by their ids. For each option row, the currently
 * chosen button is marked with `setHidden(true)`, using the indices stored in GameState.
 * resetSettings uses `tabIndex` to choose which tab's defaults to restore. dispose saves the
 * mission config before the panel is torn down.
 */
package mmo3.android.trade;

import android.os.Build;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.GameResources;
import game.main.MainActivity;

public final class SettingsPage extends MenuPanel {
	ClickableView brightnessToggle;
	StepSlider brightnessSlider;
	/**
	 * One container per tab, in the same order as the tab strip's items: 0 is sound, 1 is screen
	 * and 2 is the network and language tab. The array is filled by updateClipRect.
	 */
	ContainerWidget[] groups;
	StepSlider musicSlider;
	TextLabel musicValueLabel;
	StepSlider audioSlider;
	TextLabel audioValueLabel;
	
	ClickableView lockScreenToggle;
	ClickableView expandMapToggle;
	ClickableView componentScaleToggle;
	ClickableView textScaleToggle;
	
	/**
	 * resetSettings reads this to choose which defaults to restore: 0 means sound, 1 means screen,
	 * and any other value means the third tab.
	 */
	int tabIndex = 0;
	
	/**
	 * These four option arrays stay null until updateClipRect builds them, so resetSettings on the
	 * third tab needs the layout to exist first.
	 */
	ClickableView[] flowRateButtons = null;
	ClickableView[] languageButtons = null;
	ClickableView[] traceMissionButtons = null;
	ClickableView[] extractUiButtons = null;
	
	private TabSelectListener menuListener = new SelectionListener(this);
	/**
	 * A single listener instance serves the reset, bounds, lock-screen and scale toggles and every
	 * option button; the id passed to each ClickableView is what distinguishes them.
	 */
	private ClickListener toggleListener = new SettingsClickListener(this);
	
	public SettingsPage() {
		super(13522);
	}
	
	// Writes the screen insets and scale flags; a non-null array replaces the current insets first.
	static void applyBounds(int[] params) {
		// The record is each inset as a 4-byte big-endian int, in array order, followed by the
		// three flags as one byte each. With four insets that makes 16 + 3 = 19 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(bytes);
		int i = 0;
		try {
			// The copy and the write happen in the same pass, so `params` must be at least as long
			// as `ScreenMetrics.insets`. A null `params` writes the current insets unchanged.
			while (i < ScreenMetrics.insets.length) {
				if (params != null) {
					ScreenMetrics.insets[i] = params[i];
				}
				outputStream.writeInt(ScreenMetrics.insets[i]);
				i++;
			}
			outputStream.writeBoolean(ScreenMetrics.flagOne);
			outputStream.writeBoolean(ScreenMetrics.flagTwo);
			outputStream.writeBoolean(ScreenMetrics.flagThree);
			Layout.writeRecord("mmo3_scr", bytes.toByteArray());
		} catch (Exception localException) {
			// Any exception ends the method here without writing a record. This includes an index
			// error from a `params` array that is too short. Insets already copied before the
			// failure keep their new values.
			return;
		} finally {
			// Both streams are closed on every path, whether the method succeeded, returned early
			// or failed.
			Layout.closeQuietly(outputStream);
			Layout.closeQuietly(bytes);
		}
	}
	
	// Restores the defaults of the currently selected tab.
	static void resetSettings(SettingsPage page) {
		// Only the tab in `tabIndex` is reset; the other two keep their current values. The slider
		// values set here are 50 for music and 100 for effects.
		if (page.tabIndex == 0) {
			page.musicSlider.setValue(50);
			page.audioSlider.setValue(100);
		} else if (page.tabIndex == 1) {
			// `lockScreenToggle` is only built on SDK 9 or later, so on older systems this step is
			// skipped. The insets are still reset.
			if (page.lockScreenToggle != null) {
				page.lockScreenToggle.setHidden(false);
				GameState.lockScreen = false;
				GameState.saveMissionConfig();
			}
			for (int i = 0; i < ScreenMetrics.insets.length; i++) {
				ScreenMetrics.insets[i] = 0;
			}
			// Passing the insets array to itself copies each element onto itself. The call
			// therefore just persists the zeroed insets together with the three current flags.
			applyBounds(ScreenMetrics.insets);
		} else {
			// Each option row is first cleared and then the default is marked, so exactly one
			// button per row ends up marked. Flow rate defaults to index 1, language to index 2,
			// and trace and extract both to index 0.
			for (int i = 0; i < page.flowRateButtons.length; i++) {
				page.flowRateButtons[i].setHidden(false);
			}
			// Index 1 is the second of the three flow-rate buttons, matching speedIndex below.
			page.flowRateButtons[1].setHidden(true);
			GameState.speedIndex = 1;
			for (int i = 0; i < page.languageButtons.length; i++) {
				page.languageButtons[i].setHidden(false);
			}
			page.languageButtons[2].setHidden(true);
			GameState.localeIndex = 2;
			GameState.followMode = 0;
			// `setHidden(i == 0)` marks button 0 and clears every other one in a single loop,
			// which matches `followMode` being set to 0 just above.
			for (int i = 0; i < page.traceMissionButtons.length; i++) {
				page.traceMissionButtons[i].setHidden(i == 0);
			}
			GameState.extractUiIndex = 0;
			for (int i = 0; i < page.extractUiButtons.length; i++) {
				page.extractUiButtons[i].setHidden(i == 0);
			}
			GameState.saveMissionConfig();
		}
	}
	
	@Override
	public final void updateClipRect() {
		// The tab offset is used as the page's outer margin on the left, top and right.
		int offset = model.getTabOffsetX();
		TabPanel tabPanel = model;
		int centerBorderHgt = TabPanel.getCenterBorderHeight();
		// `+` binds tighter than `<<`, so this is the height less twice the margin plus border.
		// For example, 480 - ((10 + 20) << 1) = 420.
		int centerBackHgt = height - (offset + centerBorderHgt << 1);
		// The left column takes a quarter of the usable screen width; for example, 800 gives 200.
		int leftWidth = ScreenMetrics.usableWidth >> 2;
		ImageWidget leftBack = new ImageWidget(offset, offset + centerBorderHgt, leftWidth, centerBackHgt);
		leftBack.setAccepting(true);
		leftBack.setBgColor(-1777979);
		this.addChild(leftBack);
		int leftRight = leftBack.width;
		int leftBottom = leftBack.height;
		// The border is placed at the left panel's bottom-right corner in that panel's own
		// coordinates. It is then shifted up and left by its own size, so the image ends exactly
		// at that corner.
		ImageWidget tabBorder = new ImageWidget(leftRight, leftBottom);
		UcBalanceState display = GameResources.display;
		tabBorder.setFrameResizing(R.drawable.corner12);
		tabBorder.resizeToFrame();
		tabBorder.x -= tabBorder.width;
		tabBorder.y -= tabBorder.height;
		leftBack.addChild(tabBorder);
		TabStrip tabStrip = new TabStrip(0, 0, leftWidth, 0, false);
		String[] settingItems = new String[3];
		MainActivity instance = MainActivity.instance;
		UcInitState toaster = GameResources.toaster;
		settingItems[0] = instance.getString(R.string.music_setting);
		MainActivity instance2 = MainActivity.instance;
		UcInitState toaster2 = GameResources.toaster;
		settingItems[1] = instance2.getString(R.string.screen_setting);
		MainActivity instance3 = MainActivity.instance;
		UcInitState toaster3 = GameResources.toaster;
		settingItems[2] = instance3.getString(R.string.other_setting);
		// Each tab row is one and a quarter text rows high. For example, with sizes[1] = 40 each
		// tab is 50 and the strip for three tabs is 150.
		tabStrip.height = (GameState.sizes[1] * 5 >> 2) * settingItems.length;
		UcBalanceState display2 = GameResources.display;
		UcBalanceState display3 = GameResources.display;
		tabStrip.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
		// The strip starts with tab 0, the sound tab, selected.
		tabStrip.setItems(settingItems, 0, menuListener);
		// The tabs' words are captions, drawn in the caption colour (a pale white): dark, as the
		// menus' rows write on the same images, they read on the chosen tab's light green too.
		for (int tab = 0; tab < settingItems.length; ++tab) {
			((TextLabel) tabStrip.getChildAt(tab)).setHighlightColor2(-13753339);
		}
		leftBack.addChild(tabStrip);
		// The divider sits flush against the right edge of the left column and is as tall as that
		// column.
		int dividerX = offset + leftWidth;
		int dividerY = leftBack.y;
		int dividerWidth = Layout.boxWidth;
		int dividerHeight = leftBack.height;
		ImageWidget divider = new ImageWidget(dividerX, dividerY, dividerWidth, dividerHeight);
		divider.setBgColor(-13753339);
		this.addChild(divider);
		int frameX = divider.x + divider.width;
		int frameY = leftBack.y;
		// This strip of colour is 1/64 of the page width; an 800-wide page gives 12.
		int frameWidth = width >> 6;
		int frameHeight = leftBack.height;
		ImageWidget frame = new ImageWidget(frameX, frameY, frameWidth, frameHeight);
		frame.setBgColor(-5793930);
		this.addChild(frame);
		int retX = frame.x + frame.width;
		// The reset button's bottom edge lines up with the bottom of the left column, which is
		// margin plus border above the page's bottom edge.
		int retY = height - offset - centerBorderHgt - GameState.sizes[1];
		// The button stretches from just right of the frame to the right margin, and that width
		// becomes every group's width.
		int retWidth = width - retX - offset;
		int retHeight = GameState.sizes[1];
		ClickableView ret = new ClickableView(1, retX, retY, retWidth, retHeight);
		UcBalanceState display4 = GameResources.display;
		ret.setFrameResizing(R.drawable.button10);
		UcBalanceState display5 = GameResources.display;
		ret.setSecondaryResizing(R.drawable.button15);
		UcBalanceState display6 = GameResources.display;
		ret.setLeftIcon(R.drawable.icon42);
		MainActivity instance4 = MainActivity.instance;
		UcInitState toaster4 = GameResources.toaster;
		ret.setTextStyled(instance4.getString(R.string.reset_status), -205956, -13753339, Layout.gapMedium);
		ret.setClickListener(toggleListener);
		this.addChild(ret);
		// All three groups share the same rectangle: it starts at the reset button's x and the
		// left column's top, and ends at the reset button's top edge.
		groups = new ContainerWidget[settingItems.length];
		int musicGroupX = retX;
		int musicGrpY = leftBack.y;
		int musicGrpWidth = ret.width;
		int musicGrpHeight = retY - leftBack.y;
		groups[0] = new ContainerWidget(17001, musicGroupX, musicGrpY, musicGrpWidth, musicGrpHeight);
		this.addChild(groups[0]);
		// Vertical padding throughout this group is 1/32 of its height; for example, 320 gives 10.
		int musicTitlePad = musicGrpHeight >> 5;
		TextLabel musicTitle = new TextLabel(musicGrpWidth >> 5, musicTitlePad);
		UcBalanceState display7 = GameResources.display;
		musicTitle.setLeftIcon(R.drawable.icon23);
		UcBalanceState display8 = GameResources.display;
		musicTitle.setEndIcon(R.drawable.icon23, true, false);
		MainActivity instance5 = MainActivity.instance;
		UcInitState toaster5 = GameResources.toaster;
		musicTitle.setText(instance5.getString(R.string.music_setting), -8643043);
		musicTitle.markDirty();
		// A text high, the title draws unclipped so its descenders (the g of setting) show.
		musicTitle.disableClip();
		groups[0].addChild(musicTitle);
		// The title's top pad, its height and a second pad together give the divider's y. With a
		// pad of 10 and a title 30 high, the divider is at 50.
		int dividerYMusic = musicTitlePad + (musicTitle.height + musicTitlePad);
		ImageWidget musicDivider = new ImageWidget(0, dividerYMusic);
		musicDivider.setFrameWithFlags(Layout.createFrame(musicGrpWidth, true, false), true, true);
		groups[0].addChild(musicDivider);
		int musicHeadY = dividerYMusic + musicDivider.height;
		musicHeadY += musicGrpHeight >> 5;
		ClickableView musicToggle = new ClickableView(0, musicGrpWidth >> 4, musicHeadY);
		UcBalanceState display9 = GameResources.display;
		musicToggle.setFrameResizing(R.drawable.unselect3);
		UcBalanceState display10 = GameResources.display;
		musicToggle.setSecondaryResizing(R.drawable.select3);
		musicToggle.setPlainText("開關");
		musicToggle.markDirty();
		groups[0].addChild(musicToggle);
		int musicRowY = musicHeadY + musicToggle.height;
		musicRowY += musicGrpHeight >> 5;
		int sliderLabelX = musicGrpWidth >> 4;
		int sliderLabelY = musicRowY;
		TextLabel musicVolumeLabel = new TextLabel(sliderLabelX, sliderLabelY);
		MainActivity instance6 = MainActivity.instance;
		UcInitState toaster6 = GameResources.toaster;
		musicVolumeLabel.setTextStyled(instance6.getString(R.string.music_volumn), -1, -13753339, Layout.gapMedium);
		musicVolumeLabel.height = GameState.sizes[1];
		groups[0].addChild(musicVolumeLabel);
		// Each slider starts three small gaps to the right of its own label, so the two rows can
		// start at different x positions if the labels differ in width.
		int sliderX = sliderLabelX + (musicVolumeLabel.width + Layout.gapSmall * 3);
		musicSlider = new StepSlider(sliderX, sliderLabelY, false, (byte) 0);
		musicSlider.setRange(0, 100);
		musicSlider.setValue(SoundManager.getMusicVolume());
		musicSlider.setListener(new ScaleSliderListener(this));
		// Subtraction binds before the shift, so the slider is centred within a row of height
		// sizes[1]. For example, (40 - 20) >> 1 moves it down by 10.
		musicSlider.y += (GameState.sizes[1] - musicSlider.height >> 1);
		groups[0].addChild(musicSlider);
		int valueX = sliderX + (musicSlider.width + (Layout.gapSmall << 1));
		int valueWidth = GameState.sizes[0];
		int valueHeight = GameState.sizes[1];
		musicValueLabel = new TextLabel(valueX, sliderLabelY, valueWidth, valueHeight);
		musicValueLabel.setPlainText(Integer.toString(SoundManager.getMusicVolume()));
		groups[0].addChild(musicValueLabel);
		int pad = Layout.gapLarge;
		// `pad += pad << 1` triples the large gap; for example, 8 becomes 24 between the music and
		// effects rows.
		pad += pad << 1;
		int rowYAudio = sliderLabelY + (GameState.sizes[1] + pad);
		int audioLabelX = musicGrpWidth >> 4;
		TextLabel audioVolumeLabel = new TextLabel(audioLabelX, rowYAudio);
		MainActivity instance7 = MainActivity.instance;
		UcInitState toaster7 = GameResources.toaster;
		audioVolumeLabel.setTextStyled(instance7.getString(R.string.audio_volumn), -1, -13753339, Layout.gapMedium);
		audioVolumeLabel.height = GameState.sizes[1];
		groups[0].addChild(audioVolumeLabel);
		int audioSliderX = audioLabelX + (audioVolumeLabel.width + Layout.gapSmall * 3);
		audioSlider = new StepSlider(audioSliderX, rowYAudio, false, (byte) 0);
		audioSlider.setRange(0, 100);
		audioSlider.setValue(SoundManager.getEffectVolume());
		audioSlider.setListener(new OpacitySliderListener(this));
		audioSlider.y += (GameState.sizes[1] - audioSlider.height >> 1);
		groups[0].addChild(audioSlider);
		int audioValueX = audioSliderX + (audioSlider.width + (Layout.gapSmall << 1));
		int audioValueWidth = GameState.sizes[0];
		int audioValueHeight = GameState.sizes[1];
		audioValueLabel = new TextLabel(audioValueX, rowYAudio, audioValueWidth, audioValueHeight);
		audioValueLabel.setPlainText(Integer.toString(SoundManager.getEffectVolume()));
		groups[0].addChild(audioValueLabel);
		// The listener is attached before the possible fireClick below, so that click goes through
		// ToggleGroupListener together with both volume labels.
		musicToggle.setClickListener(new ToggleGroupListener(this, musicToggle, musicVolumeLabel, audioVolumeLabel));
		if (SoundManager.isEnabled()) {
			musicToggle.fireClick();
		}
		int screenGrpWidth = ret.width;
		int screenGrpHeight = retY - leftBack.y;
		// The screen tab's group has the same rectangle as groups[0] and the reset button's width.
		groups[1] = new ContainerWidget(17001, retX, leftBack.y, screenGrpWidth, screenGrpHeight);
		this.addChild(groups[1]);
		int settingsHeadPad = screenGrpHeight >> 5;
		TextLabel settingsHeader = new TextLabel(screenGrpWidth >> 5, settingsHeadPad);
		UcBalanceState display11 = GameResources.display;
		settingsHeader.setLeftIcon(R.drawable.icon23);
		UcBalanceState display12 = GameResources.display;
		settingsHeader.setEndIcon(R.drawable.icon23, true, false);
		MainActivity instance8 = MainActivity.instance;
		UcInitState toaster8 = GameResources.toaster;
		settingsHeader.setText(instance8.getString(R.string.screen_setting), -8643043);
		settingsHeader.markDirty();
		settingsHeader.disableClip();
		groups[1].addChild(settingsHeader);
		int dividerYSettings = settingsHeadPad + (settingsHeader.height + settingsHeadPad);
		ImageWidget settingsDivider = new ImageWidget(0, dividerYSettings);
		settingsDivider.setFrameWithFlags(Layout.createFrame(screenGrpWidth, true, false), true, true);
		groups[1].addChild(settingsDivider);
		int scrollY = dividerYSettings + settingsDivider.height;
		// The scroll panel fills whatever is left of the group below the header divider.
		int scrollHeight = screenGrpHeight - scrollY;
		KineticPanel scrollPanel = new KineticPanel(0, scrollY, screenGrpWidth, scrollHeight, (byte) 0);
		groups[1].addChild(scrollPanel);
		int scrollContentWidth = scrollPanel.width;
		// The content starts with height 0. The y cursor `yOffset` below grows row by row, and the
		// final height is set once all rows exist.
		ContainerWidget scrollContent = new ContainerWidget(17001, 0, 0, scrollContentWidth, 0);
		scrollPanel.setContent(scrollContent);
		int contentPad = screenGrpHeight >> 5;
		int yOffset = contentPad;
		int boundsButtonHeight = GameState.sizes[1];
		// Id 4 routes clicks on this button through the shared toggleListener.
		ClickableView boundsToggle = new ClickableView(4, screenGrpWidth >> 5, yOffset, screenGrpWidth * 3 >> 3, boundsButtonHeight);
		UcBalanceState display13 = GameResources.display;
		boundsToggle.setFrameResizing(R.drawable.button10);
		UcBalanceState display14 = GameResources.display;
		boundsToggle.setSecondaryResizing(R.drawable.button15);
		MainActivity instance9 = MainActivity.instance;
		UcInitState toaster9 = GameResources.toaster;
		boundsToggle.setTextStyled(instance9.getString(R.string.set_bounds), -205956, -13753339, Layout.gapMedium);
		boundsToggle.setClickListener(toggleListener);
		scrollContent.addChild(boundsToggle);
		yOffset += boundsToggle.height + Layout.gapMedium;
		// The lock-screen row exists only on SDK level 9 or later. Without it, `yOffset` stays
		// below the bounds button and the next rows move up.
		if (Build.VERSION.SDK_INT >= 9) {
			int screenLockX = screenGrpWidth >> 4;
			int screenLockY = yOffset;
			TextLabel screenLockLabel = new TextLabel(screenLockX, screenLockY);
			MainActivity instance10 = MainActivity.instance;
			UcInitState toaster10 = GameResources.toaster;
			screenLockLabel.setTextStyled(instance10.getString(R.string.tip_is_lock_screen), -1, -13753339, Layout.gapMedium);
			screenLockLabel.height = GameState.sizes[1];
			scrollContent.addChild(screenLockLabel);
			int buttonX = screenLockX + Layout.gapSmall;
			int buttonY = screenLockY + screenLockLabel.height;
			lockScreenToggle = new ClickableView(2, buttonX, buttonY, screenGrpWidth * 3 >> 3, GameState.sizes[1]);
			UcBalanceState display15 = GameResources.display;
			lockScreenToggle.setFrameResizing(R.drawable.unselect3);
			UcBalanceState display16 = GameResources.display;
			lockScreenToggle.setSecondaryResizing(R.drawable.select3);
			MainActivity instance11 = MainActivity.instance;
			UcInitState toaster11 = GameResources.toaster;
			lockScreenToggle.setPlainText(instance11.getString(R.string.lock_screen));
			lockScreenToggle.markDirty();
			lockScreenToggle.setClickListener(toggleListener);
			scrollContent.addChild(lockScreenToggle);
			// The toggle's marked state mirrors `GameState.lockScreen`, the same value
			// resetSettings clears.
			lockScreenToggle.setHidden(GameState.lockScreen);
			yOffset = buttonY + (lockScreenToggle.height + Layout.gapMedium);
		}
		// These three rows appear only when the screen scale differs from 1 by more than 0.01. A
		// scale of 1.5 shows them; 1.005 does not.
		if (Math.abs(ScreenMetrics.scale - 1.0F) > 0.01F) {
			int columnX = screenGrpWidth >> 4;
			int columnX1 = columnX + Layout.gapSmall;
			// Adding the small gap and then subtracting it again puts each label back at
			// `columnX`, while the toggles sit one small gap further right.
			int labelX = columnX1 - Layout.gapSmall;
			int labelY = yOffset;
			TextLabel expandLabel = new TextLabel(labelX, labelY);
			MainActivity instance12 = MainActivity.instance;
			UcInitState toaster12 = GameResources.toaster;
			expandLabel.setTextStyled(instance12.getString(R.string.tip_expand_map), -1, -13753339, Layout.gapMedium);
			expandLabel.height = GameState.sizes[1];
			scrollContent.addChild(expandLabel);
			int infoX = columnX1 + expandLabel.width + Layout.gapSmall;
			int infoY = labelY;
			TextLabel needRefreshLabel = new TextLabel(infoX, infoY);
			needRefreshLabel.setTextColor(-8643043);
			needRefreshLabel.setAlignment(33);
			MainActivity instance13 = MainActivity.instance;
			UcInitState toaster13 = GameResources.toaster;
			needRefreshLabel.setJustifiedText(instance13.getString(R.string.tip_need_refresh), true);
			needRefreshLabel.height = expandLabel.height;
			scrollContent.addChild(needRefreshLabel);
			int labelHeight = expandLabel.height;
			labelY += labelHeight + Layout.gapMedium;
			expandMapToggle = new ClickableView(3, columnX1, labelY, screenGrpWidth * 3 >> 3, GameState.sizes[1]);
			UcBalanceState display17 = GameResources.display;
			expandMapToggle.setFrameResizing(R.drawable.unselect3);
			UcBalanceState display18 = GameResources.display;
			expandMapToggle.setSecondaryResizing(R.drawable.select3);
			MainActivity instance14 = MainActivity.instance;
			UcInitState toaster14 = GameResources.toaster;
			expandMapToggle.setJustifiedText(instance14.getString(R.string.expand_map), true);
			expandMapToggle.setClickListener(toggleListener);
			scrollContent.addChild(expandMapToggle);
			// The expand-map, component-scale and text-scale toggles mirror flagOne, flagTwo and
			// flagThree, the three booleans applyBounds writes after the insets.
			expandMapToggle.setHidden(ScreenMetrics.flagOne);
			int toggleHeight = expandMapToggle.height;
			labelY += toggleHeight + Layout.gapMedium;
			labelX = columnX1 - Layout.gapSmall;
			TextLabel componentScaleLabel = new TextLabel(labelX, labelY);
			MainActivity instance15 = MainActivity.instance;
			UcInitState toaster15 = GameResources.toaster;
			componentScaleLabel.setTextStyled(instance15.getString(R.string.tip_component_scale), -1, -13753339, Layout.gapMedium);
			componentScaleLabel.height = GameState.sizes[1];
			scrollContent.addChild(componentScaleLabel);
			infoX = columnX1 + componentScaleLabel.width + Layout.gapSmall;
			infoY = labelY;
			TextLabel needRefreshLabel2 = new TextLabel(infoX, infoY);
			needRefreshLabel2.setTextColor(-8643043);
			needRefreshLabel2.setAlignment(33);
			MainActivity instance16 = MainActivity.instance;
			UcInitState toaster16 = GameResources.toaster;
			needRefreshLabel2.setJustifiedText(instance16.getString(R.string.tip_need_refresh), true);
			needRefreshLabel2.height = componentScaleLabel.height;
			scrollContent.addChild(needRefreshLabel2);
			int componentHeight = componentScaleLabel.height;
			labelY += componentHeight + Layout.gapMedium;
			componentScaleToggle = new ClickableView(5, columnX1, labelY, screenGrpWidth * 3 >> 3, GameState.sizes[1]);
			UcBalanceState display19 = GameResources.display;
			componentScaleToggle.setFrameResizing(R.drawable.unselect3);
			UcBalanceState display20 = GameResources.display;
			componentScaleToggle.setSecondaryResizing(R.drawable.select3);
			MainActivity instance17 = MainActivity.instance;
			UcInitState toaster17 = GameResources.toaster;
			componentScaleToggle.setJustifiedText(instance17.getString(R.string.mainview_component_scale), true);
			componentScaleToggle.setClickListener(toggleListener);
			scrollContent.addChild(componentScaleToggle);
			componentScaleToggle.setHidden(ScreenMetrics.flagTwo);
			int scaleToggleHeight = componentScaleToggle.height;
			labelY += scaleToggleHeight + Layout.gapMedium;
			labelX = columnX1 - Layout.gapSmall;
			TextLabel textScaleLabel = new TextLabel(labelX, labelY);
			MainActivity instance18 = MainActivity.instance;
			UcInitState toaster18 = GameResources.toaster;
			textScaleLabel.setTextStyled(instance18.getString(R.string.tip_text_scale), -1, -13753339, Layout.gapMedium);
			textScaleLabel.height = GameState.sizes[1];
			scrollContent.addChild(textScaleLabel);
			infoX = columnX1 + textScaleLabel.width + Layout.gapSmall;
			infoY = labelY;
			TextLabel needRestartLabel = new TextLabel(infoX, infoY);
			needRestartLabel.setTextColor(-8643043);
			needRestartLabel.setAlignment(33);
			MainActivity instance19 = MainActivity.instance;
			UcInitState toaster19 = GameResources.toaster;
			needRestartLabel.setJustifiedText(instance19.getString(R.string.tip_need_restart), true);
			needRestartLabel.height = textScaleLabel.height;
			scrollContent.addChild(needRestartLabel);
			int textScaleHeight = textScaleLabel.height;
			labelY += textScaleHeight + Layout.gapMedium;
			textScaleToggle = new ClickableView(7, columnX1, labelY, screenGrpWidth * 3 >> 3, GameState.sizes[1]);
			UcBalanceState display21 = GameResources.display;
			textScaleToggle.setFrameResizing(R.drawable.unselect3);
			UcBalanceState display22 = GameResources.display;
			textScaleToggle.setSecondaryResizing(R.drawable.select3);
			MainActivity instance20 = MainActivity.instance;
			UcInitState toaster20 = GameResources.toaster;
			textScaleToggle.setJustifiedText(instance20.getString(R.string.mainview_text_scale), true);
			textScaleToggle.setClickListener(toggleListener);
			scrollContent.addChild(textScaleToggle);
			textScaleToggle.setHidden(ScreenMetrics.flagThree);
			int toggleScaleHeight = textScaleToggle.height;
			// After the scale rows, the cursor moves past the last toggle plus a large gap, so the
			// trace row follows them.
			yOffset = labelY + (toggleScaleHeight + Layout.gapLarge);
		}
		int traceX = screenGrpWidth >> 4;
		int traceY = yOffset;
		TextLabel traceMissionLabel = new TextLabel(traceX, traceY);
		MainActivity instance21 = MainActivity.instance;
		UcInitState toaster21 = GameResources.toaster;
		traceMissionLabel.setTextStyled(instance21.getString(R.string.trace_mission_setting), -1, -13753339, Layout.gapMedium);
		traceMissionLabel.height = GameState.sizes[1];
		scrollContent.addChild(traceMissionLabel);
		int labelWidth = Layout.gapSmall;
		int traceGroupWidth = groups[1].width;
		// Options start a third of the group's width in from the row's x position, plus a small
		// gap.
		int traceStartX = labelWidth + (traceGroupWidth / 3) + traceX;
		String[] traceLabels = new String[2];
		MainActivity instance22 = MainActivity.instance;
		UcInitState toaster22 = GameResources.toaster;
		traceLabels[0] = instance22.getString(R.string.open);
		MainActivity instance23 = MainActivity.instance;
		UcInitState toaster23 = GameResources.toaster;
		traceLabels[1] = instance23.getString(R.string.close);
		traceMissionButtons = new ClickableView[traceLabels.length];
		// The width right of where the options start is shared among them; e.g. 600 less a start of
		// 241 gives 179 each. groups[0] is as wide as groups[1] because both take ret.width.
		int traceButtonWidth = (groups[0].width - traceStartX) / traceLabels.length;
		int traceIndex = 0;
		while (traceIndex < traceLabels.length) {
			// `(traceIndex & 1)` picks the column. With two options this is simply the index, so
			// the buttons sit side by side.
			int traceButtonX = traceStartX + (traceIndex & 1) * traceButtonWidth;
			int traceButtonY = traceY;
			int traceButtonHeight = GameState.sizes[1];
			// Option ids combine a per-row bit with the option index in the low bits: 0x100000 for
			// trace, 0x200000 for extract, 0x8000 for flow rate and 0x10000 for language.
			traceMissionButtons[traceIndex] = new ClickableView(0x100000 | traceIndex, traceButtonX, traceButtonY, traceButtonWidth, traceButtonHeight);
			UcBalanceState display23 = GameResources.display;
			traceMissionButtons[traceIndex].setFrameResizing(R.drawable.unselect3);
			UcBalanceState display24 = GameResources.display;
			traceMissionButtons[traceIndex].setSecondaryResizing(R.drawable.select3);
			traceMissionButtons[traceIndex].setAlignment(33);
			traceMissionButtons[traceIndex].setTextPadding(Layout.gapMedium);
			traceMissionButtons[traceIndex].setPlainText(traceLabels[traceIndex]);
			traceMissionButtons[traceIndex].setClickListener(toggleListener);
			scrollContent.addChild(traceMissionButtons[traceIndex]);
			// The button whose index equals `GameState.followMode` starts marked.
			if (traceIndex == GameState.followMode) {
				traceMissionButtons[traceIndex].setHidden(true);
			}
			traceIndex++;
		}
		// The next row goes one label height plus a large gap below the trace row's top.
		int toggleHeight = traceMissionLabel.height;
		traceY += toggleHeight + Layout.gapLarge;
		int extractX = screenGrpWidth >> 4;
		int extractY = traceY;
		TextLabel extractLabel = new TextLabel(extractX, extractY);
		MainActivity instance24 = MainActivity.instance;
		UcInitState toaster24 = GameResources.toaster;
		extractLabel.setTextStyled(instance24.getString(R.string.chat_keyboard_no_extract_ui_setting), -1, -13753339, Layout.gapMedium);
		extractLabel.height = GameState.sizes[1];
		scrollContent.addChild(extractLabel);
		int extractGroupWidth = Layout.gapSmall;
		extractGroupWidth += groups[1].width / 3;
		extractGroupWidth += extractX;
		int extractStartX = extractGroupWidth;
		String[] extractLabels = new String[2];
		MainActivity instance25 = MainActivity.instance;
		UcInitState toaster25 = GameResources.toaster;
		extractLabels[0] = instance25.getString(R.string.no_extract_ui);
		MainActivity instance26 = MainActivity.instance;
		UcInitState toaster26 = GameResources.toaster;
		extractLabels[1] = instance26.getString(R.string.has_extract_ui);
		extractUiButtons = new ClickableView[extractLabels.length];
		// The extract row uses the same start and width rule as the trace row, so the two sets of
		// buttons line up in columns.
		int extractBtnWidth = (groups[0].width - extractStartX) / extractLabels.length;
		int extractIndex = 0;
		while (extractIndex < extractLabels.length) {
			int extractBtnX = extractStartX + (extractIndex & 1) * extractBtnWidth;
			int extractBtnY = extractY;
			int extractBtnHeight = GameState.sizes[1];
			extractUiButtons[extractIndex] = new ClickableView(0x200000 | extractIndex, extractBtnX, extractBtnY, extractBtnWidth, extractBtnHeight);
			UcBalanceState display25 = GameResources.display;
			extractUiButtons[extractIndex].setFrameResizing(R.drawable.unselect3);
			UcBalanceState display26 = GameResources.display;
			extractUiButtons[extractIndex].setSecondaryResizing(R.drawable.select3);
			extractUiButtons[extractIndex].setAlignment(33);
			extractUiButtons[extractIndex].setTextPadding(Layout.gapMedium);
			extractUiButtons[extractIndex].setPlainText(extractLabels[extractIndex]);
			extractUiButtons[extractIndex].setClickListener(toggleListener);
			scrollContent.addChild(extractUiButtons[extractIndex]);
			if (extractIndex == GameState.extractUiIndex) {
				extractUiButtons[extractIndex].setHidden(true);
			}
			extractIndex++;
		}
		int extractHeight = extractLabel.height;
		traceY = extractY + (extractHeight + Layout.gapLarge);
		int brightLabelX = screenGrpWidth >> 4;
		int brightLabelY = traceY;
		TextLabel brightnessLabel = new TextLabel(brightLabelX, brightLabelY);
		UcInitState toaster27 = GameResources.toaster;
		brightnessLabel.setTextStyled(MainActivity.instance.getString(R.string.brightness), -1, -13753339, Layout.gapMedium);
		brightnessLabel.height = GameState.sizes[1];
		scrollContent.addChild(brightnessLabel);
		int brightToggleX = brightLabelX + Layout.gapSmall;
		int brightToggleY = brightLabelY + brightnessLabel.height;
		// 4194304 is 0x400000, a bit that none of the other option ids on this page set.
		brightnessToggle = new ClickableView(4194304, brightToggleX, brightToggleY, screenGrpWidth * 3 >> 3, GameState.sizes[1]);
		UcBalanceState display27 = GameResources.display;
		brightnessToggle.setFrameResizing(R.drawable.unselect3);
		UcBalanceState display28 = GameResources.display;
		brightnessToggle.setSecondaryResizing(R.drawable.select3);
		UcInitState toaster28 = GameResources.toaster;
		brightnessToggle.setPlainText(MainActivity.instance.getString(R.string.use_system_brightness));
		brightnessToggle.markDirty();
		brightnessToggle.setClickListener(new ToggleListener(this));
		scrollContent.addChild(brightnessToggle);
		int brightSliderX = brightToggleX + brightnessToggle.width;
		brightnessSlider = new StepSlider(brightSliderX, brightToggleY, false, (byte) 0);
		// The slider's active state is taken from the toggle before any click below is fired.
		brightnessSlider.setActive(!brightnessToggle.hidden);
		brightnessSlider.setRange(2, 10);
		// The stored brightness is scaled by ten and truncated. For example, 0.55 becomes 5 on a
		// slider whose range is 2 to 10.
		brightnessSlider.setValue((int) (Math.abs(MainActivity.instance.dimBrightness) * 10.0F));
		brightnessSlider.setListener(new VolumeSliderListener(this));
		scrollContent.addChild(brightnessSlider);
		// The slider field is assigned before this click fires, so ToggleListener can already
		// reach it when the click runs.
		if (!MainActivity.instance.brightnessDimmed) {
			brightnessToggle.fireClick();
		}
		// The content is at least as tall as the panel, then a large gap is added. For example,
		// content of 300 in a 400 panel becomes 400 + 8.
		int contentHeight = brightToggleY + brightnessSlider.height + Layout.gapMedium;
		scrollContent.height = contentHeight < scrollPanel.height ? scrollPanel.height : contentHeight;
		scrollContent.height += Layout.gapLarge;
		// The last slot, index 2, holds the network and language tab.
		int groupIndex = groups.length - 1;
		int flowX = retX;
		int flowY = leftBack.y;
		int flowWidth = ret.width;
		int flowHeight = retY - leftBack.y;
		groups[groupIndex] = new ContainerWidget(17001, flowX, flowY, flowWidth, flowHeight);
		this.addChild(groups[groupIndex]);
		// The top pad is half a row plus 1/32 of the group height. This leaves room for the bar's
		// title, which is drawn half a row above the bar's top edge.
		int netHeadPad = GameState.sizes[1] >> 1;
		netHeadPad += flowHeight >> 5;
		int netHeadY = netHeadPad;
		// The bar is inset by 1/32 of the group width on each side, since flowWidth >> 4 is twice
		// that inset. Its height is one row plus a large gap above and below.
		ImageWidget netBar = new ImageWidget(17001, flowWidth >> 5, netHeadY, flowWidth - (flowWidth >> 4), GameState.sizes[1] + (Layout.gapLarge << 1));
		netBar.enableOverlayStretch();
		UcBalanceState display29 = GameResources.display;
		netBar.setFrameResizing(R.drawable.button3);
		netBar.setAccepting(true);
		groups[groupIndex].addChild(netBar);
		int netIconX = Layout.gapSmall << 2;
		// The negative y makes the title straddle the bar's top edge, with half of it above and
		// half below.
		int netIconY = -(GameState.sizes[1] >> 1);
		TextLabel netIconLabel = new TextLabel(netIconX, netIconY);
		UcBalanceState display30 = GameResources.display;
		netIconLabel.setLeftIcon(R.drawable.icon23);
		UcBalanceState display31 = GameResources.display;
		netIconLabel.setEndIcon(R.drawable.icon23, true, false);
		MainActivity instance27 = MainActivity.instance;
		UcInitState toaster29 = GameResources.toaster;
		netIconLabel.setText(instance27.getString(R.string.net_setting), -8643043);
		netIconLabel.markDirty();
		netIconLabel.height = GameState.sizes[1];
		UcBalanceState display32 = GameResources.display;
		netIconLabel.setFrameResizing(R.drawable.f2);
		netIconLabel.setEndIconDefault();
		netIconLabel.setEndIconAlt();
		netBar.addChild(netIconLabel);
		int flowLabelX = netBar.width >> 5;
		// This centres a row vertically inside the bar. Because the bar's height is sizes[1] + 2 *
		// gapLarge, the result equals gapLarge; for example, (56 - 40) >> 1 = 8.
		int flowLabelY = netBar.height - GameState.sizes[1] >> 1;
		TextLabel flowRateLabel = new TextLabel(flowLabelX, flowLabelY);
		MainActivity instance28 = MainActivity.instance;
		UcInitState toaster30 = GameResources.toaster;
		String flowRateText = instance28.getString(R.string.set_flow_rate);
		MainActivity instance30 = MainActivity.instance;
		UcInitState toaster31 = GameResources.toaster;
		flowRateLabel.setTextStyled(flowRateText + instance30.getString(R.string.colon_chn), -1, -13753339, Layout.gapMedium);
		flowRateLabel.height = GameState.sizes[1];
		netBar.addChild(flowRateLabel);
		// The buttons start one small gap to the right of the "flow rate" label.
		int buttonStartX = Layout.gapSmall + flowRateLabel.width + flowLabelX;
		String[] flowLabels = new String[3];
		MainActivity instance31 = MainActivity.instance;
		UcInitState toaster32 = GameResources.toaster;
		flowLabels[0] = instance31.getString(R.string.flow_rate_economy);
		MainActivity instance32 = MainActivity.instance;
		UcInitState toaster33 = GameResources.toaster;
		flowLabels[1] = instance32.getString(R.string.flow_rate_normal);
		MainActivity instance33 = MainActivity.instance;
		UcInitState toaster34 = GameResources.toaster;
		flowLabels[2] = instance33.getString(R.string.flow_rate_full);
		flowRateButtons = new ClickableView[flowLabels.length];
		// The width from the buttons' start to the bar's right inset is shared equally by the
		// three options. For example, (600 - 18 - 180) / 3 = 134.
		int flowButtonWidth = netBar.width - (netBar.width >> 5) - buttonStartX;
		flowButtonWidth /= flowLabels.length;
		int flowIndex = 0;
		while (flowIndex < flowLabels.length) {
			int flowButtonX = buttonStartX + flowButtonWidth * flowIndex;
			int flowButtonY = flowLabelY;
			int flowButtonHeight = GameState.sizes[1];
			// The option marked at start is the one whose index equals `GameState.speedIndex`.
			flowRateButtons[flowIndex] = new ClickableView(0x8000 | flowIndex, flowButtonX, flowButtonY, flowButtonWidth, flowButtonHeight);
			UcBalanceState display33 = GameResources.display;
			flowRateButtons[flowIndex].setFrameResizing(R.drawable.unselect3);
			UcBalanceState display34 = GameResources.display;
			flowRateButtons[flowIndex].setSecondaryResizing(R.drawable.select3);
			flowRateButtons[flowIndex].setAlignment(33);
			flowRateButtons[flowIndex].setTextPadding(Layout.gapMedium);
			flowRateButtons[flowIndex].setPlainText(flowLabels[flowIndex]);
			flowRateButtons[flowIndex].setClickListener(toggleListener);
			netBar.addChild(flowRateButtons[flowIndex]);
			if (flowIndex == GameState.speedIndex) {
				flowRateButtons[flowIndex].setHidden(true);
			}
			flowIndex++;
		}
		int langX = netBar.x;
		// The language section starts below the network bar, after one large gap plus half a row
		// for its title, which overhangs the top.
		int langY = netBar.y + netBar.height + Layout.gapLarge;
		langY += GameState.sizes[1] >> 1;
		int langWidth = netBar.width;
		// The language panel fills the group from `langY` down to one small gap above the group's
		// bottom.
		int langHeight = flowHeight - langY - Layout.gapSmall;
		ImageWidget langBack = new ImageWidget(17001, langX, langY, langWidth, langHeight);
		langBack.enableOverlayStretch();
		UcBalanceState display35 = GameResources.display;
		langBack.setFrameResizing(R.drawable.button3);
		langBack.setAccepting(true);
		groups[groupIndex].addChild(langBack);
		int langIconX = Layout.gapSmall << 2;
		int langIconY = -(GameState.sizes[1] >> 1);
		TextLabel langIconLabel = new TextLabel(langIconX, langIconY);
		UcBalanceState display36 = GameResources.display;
		langIconLabel.setLeftIcon(R.drawable.icon23);
		UcBalanceState display37 = GameResources.display;
		langIconLabel.setEndIcon(R.drawable.icon23, true, false);
		MainActivity instance34 = MainActivity.instance;
		UcInitState toaster35 = GameResources.toaster;
		langIconLabel.setText(instance34.getString(R.string.language_setting), -8643043);
		langIconLabel.markDirty();
		langIconLabel.height = GameState.sizes[1];
		UcBalanceState display38 = GameResources.display;
		langIconLabel.setFrameResizing(R.drawable.f2);
		langIconLabel.setEndIconDefault();
		langIconLabel.setEndIconAlt();
		langBack.addChild(langIconLabel);
		String[] languageLabels = new String[4];
		MainActivity instance35 = MainActivity.instance;
		UcInitState toaster36 = GameResources.toaster;
		languageLabels[0] = instance35.getString(R.string.auto_select);
		MainActivity instance36 = MainActivity.instance;
		UcInitState toaster37 = GameResources.toaster;
		languageLabels[1] = instance36.getString(R.string.english);
		MainActivity instance37 = MainActivity.instance;
		UcInitState toaster38 = GameResources.toaster;
		languageLabels[2] = instance37.getString(R.string.simplified_chinese);
		MainActivity instance38 = MainActivity.instance;
		UcInitState toaster39 = GameResources.toaster;
		languageLabels[3] = instance38.getString(R.string.traditional_chinese);
		languageButtons = new ClickableView[languageLabels.length];
		// The two columns start 1/8 of the width in from the left, and each is 3/8 wide, so
		// together they span the middle three quarters of the panel.
		int langBtnX = langBack.width >> 3;
		int langBtnWidth = langBack.width - (langBack.width >> 2);
		langBtnWidth >>= 1;
		// The height left after two rows of buttons is split into three equal gaps. For example,
		// (200 - 80) / 3 = 40 puts the rows at 40 and 120, leaving 40 below the second row.
		int langBtnY = (langBack.height - (GameState.sizes[1] << 1)) / 3;
		int langBtnHeight = langBtnY;
		int langBtnYOffset = langBtnHeight;
		int langIndex = 0;
		// Two buttons per row; the English option is shown disabled.
		while (langIndex < languageLabels.length) {
			// Even indices go in the left column and odd indices in the right.
			int langBtnXBase = (langIndex & 1) * langBtnWidth;
			langBtnXBase += langBtnX;
			int langBtnHeight2 = GameState.sizes[1];
			languageButtons[langIndex] = new ClickableView(0x10000 | langIndex, langBtnXBase, langBtnYOffset, langBtnWidth, langBtnHeight2);
			if (langIndex == 1) {
				languageButtons[langIndex].setActive(false);
				UcBalanceState display39 = GameResources.display;
				languageButtons[langIndex].setFrameResizing(R.drawable.unselect3_gray);
			} else {
				UcBalanceState display40 = GameResources.display;
				languageButtons[langIndex].setFrameResizing(R.drawable.unselect3);
				UcBalanceState display41 = GameResources.display;
				languageButtons[langIndex].setSecondaryResizing(R.drawable.select3);
			}
			languageButtons[langIndex].setAlignment(33);
			languageButtons[langIndex].setTextPadding(Layout.gapMedium);
			languageButtons[langIndex].setPlainText(languageLabels[langIndex]);
			languageButtons[langIndex].setClickListener(toggleListener);
			langBack.addChild(languageButtons[langIndex]);
			// After each odd index, the next pair moves down by one row plus one gap.
			if ((langIndex & 1) != 0) {
				langBtnYOffset += (langBtnHeight2 + langBtnHeight);
			}
			// The checked button comes from GameState.localeIndex. The disabled English button
			// has no selected icon.
			if (langIndex == GameState.localeIndex) {
				languageButtons[langIndex].setHidden(true);
			}
			langIndex++;
		}
		// This runs last, once all three groups and every option array are in place.
		tabStrip.notifySelection();
	}
	
	@Override
	public final void dispose() {
		// GameState is saved first, so values changed on this page are persisted before the panel
		// is disposed.
		GameState.saveMissionConfig();
		super.dispose();
	}
}
