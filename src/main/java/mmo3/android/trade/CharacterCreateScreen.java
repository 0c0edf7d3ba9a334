/*
 * Builds the character-creation screen: a left preview panel with gender buttons, a seated
 * animated figure, a name field with a random-name button and a create button, and a right panel
 * with school tabs above rows of hair style, hair colour and face choices. The constructor loads
 * the name lists and picks random starting choices, then updateClipRect builds the widgets;
 * refreshFeatureButtons reads the button arrays, so it must run after updateClipRect. One shared
 * listener serves every button and tells them apart by id. The public index fields hold the
 * current choices, which refreshAvatar and createCharacter turn into frame numbers through
 * hairTable and faceTable.
 */
package mmo3.android.trade;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.DataInputStream;
import java.io.InputStream;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.image.ImageLoader;
import mmo3.android.image.SpriteSheet;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class CharacterCreateScreen extends MenuPanel {
/**
 * Filled when the class loads, so MainActivity.instance must already exist by then; the entry
 * order gives the tab order and the school index.
 */
static final String[] schoolNames = {
	MainActivity.instance.getString(R.string.school_wd),
	MainActivity.instance.getString(R.string.school_xy),
	MainActivity.instance.getString(R.string.school_tm),
	MainActivity.instance.getString(R.string.school_mj)
};
/**
 * Matches schoolNames by index, so both arrays must keep the same length and order.
 */
final static int[] schoolIcons = {
	R.drawable.micon_77,
	R.drawable.micon_78,
	R.drawable.micon_79,
	R.drawable.micon_76
};

/**
 * Shared by every clickable view on the screen; the views are told apart by the ids given in
 * updateClipRect.
 */
private ClickListener listener;
private EffectView effectView;
private ImageWidget root;
ClickableView maleButton;
ClickableView femaleButton;
ClickableView nameInput;
private ClickableView randomNameButton;
private ClickableView createButton;
ClickableView[] hairButtons;
ClickableView[] colorButtons;
ClickableView[] faceButtons;
/**
 * Each selector is an animated corona placed over the chosen button of its row, and that button is
 * the one passed true in setHidden.
 */
AnimatedView hairSelector;
AnimatedView colorSelector;
AnimatedView faceSelector;
TextLabel schoolLabel;
ImageWidget schoolIcon;
TextLabel descriptionText;

/**
 * Each list stays null if its resource could not be read at all, and randomName then returns an
 * empty string.
 */
private String[] preNames = null;
private String[] girlNames = null;
private String[] boyNames = null;
/**
 * Created once by refreshAvatar and reused; EffectView shows this same object.
 */
private AnimatedSprite figure = null;

/**
 * Gives one button per entry, so its length sets the number of hair colours.
 */
private int[] colorIcons = {
	R.drawable.icon12_1, R.drawable.icon12_2,
	R.drawable.icon12_3, R.drawable.icon12_4,
};

/** 发式列表 */
public int hairIndex = 0;
/** 发色列表 */
public int hairColorIndex = 0;
/** 面相列表 */
public int faceIndex = 0;
/** 性别值(0=女,1=男) */
public byte gender = 1;
/** 角色门派编号 */
byte schoolCode = 5;
/** 门派列表索引 */
byte schoolIndex = 0;
/**
 * Starting choices are random, and refreshAvatar runs here before any widget exists, which is why
 * it checks effectView for null.
 */
public CharacterCreateScreen() {
	super(13503);
	this.listener = new CreateScreenClickListener(this);
	// 读取随机角色名称
	if (GameState.localeIndex == 3) {
		this.preNames = readNameList(R.raw.pre_names_tw);
		this.boyNames = readNameList(R.raw.boy_names_tw);
		this.girlNames = readNameList(R.raw.girl_names_tw);
	} else {
		this.preNames = readNameList(R.raw.pre_names);
		this.boyNames = readNameList(R.raw.boy_names);
		this.girlNames = readNameList(R.raw.girl_names);
	}
	// The hair and face ranges must stay valid indexes into the five buttons per row, because
	// updateClipRect indexes the button arrays with them directly.
	this.hairIndex = Layout.randomInt(0, 4);
	this.faceIndex = Layout.randomInt(0, 4);
	this.gender = (byte)Layout.randomInt(0, 1);
	this.hairColorIndex = Layout.randomInt(0, 3);
	this.schoolIndex = (byte)Layout.randomInt(0, schoolNames.length - 1);
	// The school code is looked up by the school's display name, so it follows the random
	// schoolIndex.
	this.schoolCode = GameState.getSchoolCode(schoolNames[this.schoolIndex]);
	this.refreshAvatar();
}



/**
 * Column 0 of each row is the gender code (1 male, 0 female); the other five columns are the hair
 * frames for button indexes 0 to 4.
 */
public final static byte[][] hairTable = {
		{ 1, 20, 1, 2, 3, 26 }, // 男
		{ 0, 4, 5, 6, 7, 29 }, // 女
};

/**
 * Finds the row for the gender and skips its gender column, so gender 0 with index 2 gives
 * hairTable[1][3] = 5; an index out of range falls back to the row's first frame, so index 5 gives
 * 4.
 */
private static byte getHairFrame(int hairIndex, int gender) {
	for (int i = 0; i < hairTable.length; ++i) {
		if (gender == hairTable[i][0]) {
			return hairIndex < 0 || hairIndex >= hairTable[i].length - 1? hairTable[i][1]: hairTable[i][hairIndex+1];
		}
	}
	// Reached only for a gender code found in neither row.
	return (byte)(gender == 0? 4: 20);
}

/**
 * Inverts hairTable, starting each scan at column 1 to skip the gender code: frame 6 is not in the
 * male row but is in the female row, so it gives 0; a frame in neither row gives 2.
 */
public static int getHairGender(int frameIndex) {
	for (int i = 1; i < hairTable[0].length; ++i) {
		if (hairTable[0][i] == frameIndex) {
			return 1;
		}
	}
	for (int i = 1; i < hairTable[1].length; ++i) {
		if (hairTable[1][i] == frameIndex) {
			return 0;
		}
	}
	return 2;
}
/**
 * The resource holds a big-endian int count followed by that many modified UTF-8 strings; any
 * exception is swallowed, so a failure before the count returns null and a later failure returns
 * the array with its unread entries still null.
 */
private static String[] readNameList(int res) {
	String[] list = null;
	try {
		InputStream in = ScreenMetrics.resources.openRawResource(res);
		DataInputStream dat = new DataInputStream(in);
		int count = dat.readInt();
		list = new String[count];
		for (int i=0; i < count; ++i) {
			list[i] = dat.readUTF();
		}
		dat.close();in.close();
	} catch (Exception x) {}
	return list;
}
/**
 * Laid out like hairTable: a gender code, then five face frames.
 */
public final static byte[][] faceTable = {
		{ 1, 6, 1, 2, 7, 5 }, // 男
		{ 0, 3, 4, 10, 8, 9 }, // 女
};
/**
 * Works like getHairFrame: gender 1 with index 3 gives faceTable[0][4] = 7, and an out-of-range
 * index gives the row's first frame.
 */
static byte getFaceFrame(int faceIndex, int gender) {
	for (int i = 0; i < faceTable.length; ++i) {
		if (gender == faceTable[i][0]) {
			return faceIndex < 0 || faceIndex >= faceTable[i].length - 1? faceTable[i][1]: faceTable[i][faceIndex+1];
		}
	}
	return (byte)(gender == 0? 3: 6);
}
/**
 * Callers pass the frame as spriteLayer and the fixed part number as spriteIndex, so hair frame 5
 * gives a key of the name for 3, then '_', then 5.
 */
static SpriteSheet loadSprite(int spriteLayer, int spriteIndex) {
	SpriteSheet sprite = null;
	String actorName = ImageLoader.nameOf(spriteIndex);
	if (actorName != null) {
		String key = actorName+ '_' + spriteLayer;
		// A layer of 0 or below yields null; every frame column in hairTable and faceTable is
		// positive, so callers using those frames get a sheet whenever nameOf returns a name.
		if (spriteLayer > 0) {
			sprite = new SpriteSheet(key, 0);
		}
	}
	return sprite;
}
/**
 * 提交创建角色请求, 名称为空时提示输入
 */
static void createCharacter(CharacterCreateScreen screen) {
	// A null or all-blank name is refused with a tip; otherwise the trimmed name is sent.
	String name = screen.nameInput.getText();
	if (name != null && name.trim().length() != 0) {
		// The server gets the resolved hair and face frame numbers, not the button indexes.
		byte hairFrame = getHairFrame(screen.hairIndex, screen.gender);
		byte faceFrame = getFaceFrame(screen.faceIndex, screen.gender);
		Packet packet = Packet.createCharacter(name.trim(), screen.gender, screen.schoolCode, hairFrame, faceFrame, (byte)screen.hairColorIndex, GameState.serverId);
		GameView.sendPackets(false, new Packet[]{packet});
	} else {
		GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_char_name));
	}
}
/**
 * 按当前性别刷新发式与面相按钮图像
 */
static void refreshFeatureButtons(CharacterCreateScreen screen) {
	// Called after a gender change, because the same button index maps to different frames in the
	// male and female rows.
	for (int i = 0; i < screen.hairButtons.length; ++i) {
		SpriteSheet sprite = loadSprite(getHairFrame(i, screen.gender), 3);
		sprite.loadWithFallback();
		CachedImage image = sprite.getImage();
		screen.hairButtons[i].setOverlayOwned(image, false);
	}
	for (int i = 0; i < screen.faceButtons.length; ++i) {
		SpriteSheet sprite = loadSprite(getFaceFrame(i, screen.gender), 4);
		sprite.loadWithFallback();
		CachedImage image = sprite.getImage();
		screen.faceButtons[i].setOverlayOwned(image, false);
	}
}
/**
 * Finds the slotTable row whose first two columns match the current school code and gender; column
 * 2 names the body animation and columns 3 to 6 fill further parts.
 */
final void refreshAvatar() {
	final byte code = this.schoolCode;
	final byte gender = this.gender;
	int[] tmpl = null;
	for (int i=0; i < PlayerCharacter.slotTable.length; ++i) {
		if (PlayerCharacter.slotTable[i][0]==code && PlayerCharacter.slotTable[i][1] == gender) {
			tmpl = PlayerCharacter.slotTable[i];
			break;
		}
	}
	final String name = "a_p_"+tmpl[2];
	if (this.figure == null) {
		this.figure = new AnimatedSprite(name);
	}
	// The animation is reloaded only when school or gender gives a new name, and only a fresh load
	// resets parts 12, 9, 10 and 8 to 0.
	if (this.figure.getAnimationData() == null || !this.figure.getAnimationData().getName().equals(name)) {
		this.figure.name = name;
		this.figure.setAnimationData(new ImageLoader(name));	// 加载动画资源
		this.figure.getAnimationData().build();
		if (this.figure.getAnimationData() == null) {
			return;
		}
		this.figure.playAnimationForced(0);	// 创建初始动画
		this.figure.getAnimationData().setPart(0, 12);
		this.figure.getAnimationData().setPart(0, 9);
		this.figure.getAnimationData().setPart(0, 10);
		this.figure.getAnimationData().setPart(0, 8);
	}
	// Runs on every call, so the parts from the template row are reapplied even when the animation
	// was kept.
	this.figure.getAnimationData().setPart(tmpl[3], 6);
	this.figure.getAnimationData().setPart(tmpl[4], 2);
	this.figure.getAnimationData().setPart(tmpl[5], 1);
	this.figure.getAnimationData().setPart(tmpl[6], 5);
	AnimatedSprite asprite = this.figure;
	int hair = this.hairIndex, face = this.faceIndex, gendr = this.gender, hcolor = this.hairColorIndex;
	if (asprite != null && asprite.getAnimationData() != null) {
		byte hairFrame = getHairFrame(hair, gendr);
		byte faceFrame = getFaceFrame(face, gendr);
		ImageLoader anidat = asprite.getAnimationData();
		if (anidat != null) {
			// Hair goes to part 3 with the colour index and the face to part 4, the same part
			// numbers the row buttons pass to loadSprite.
			anidat.setPart(hairFrame, hcolor, 3);	// 头发
			anidat.setPart(faceFrame, 4);	// 头像
			anidat.build();
		}
	}
	this.figure.getAnimationData().build();
	// Null while the constructor runs; afterwards the figure is recentred so its bottom edge sits
	// on the vertical middle of the preview, where the seat is placed.
	if (this.effectView != null) {
		this.effectView.updateClipRect();
		this.effectView.x = (this.root.width - this.effectView.width) >> 1;
		this.effectView.y = (this.root.height >> 1) - this.effectView.height;
	}
}
/**
 * 随机产生名字
 * 
 * @return 随机名称
 */
final String randomName() {
	String name = "";
	// Returns an empty string unless the prefix list and the list for the current gender both
	// loaded; otherwise it joins one random prefix with one random given name, so prefixes
	// {"A","B"} and boy names {"x"} give "Ax" or "Bx".
	if (this.preNames != null) {
		if (this.gender != 1 || this.boyNames != null) {
			if (this.gender != 0 || this.girlNames != null) {
				name += this.preNames == null? "": this.preNames[Layout
						.randomInt(0, this.preNames.length - 1)];
				if (this.gender == 1) {
					name += this.boyNames == null? "": this.boyNames[Layout
							.randomInt(0, this.boyNames.length - 1)];
				} else {
					name += this.girlNames == null? "": this.girlNames[Layout
							.randomInt(0, this.girlNames.length - 1)];
				}
			}
		}
	}
	return name;
}
/**
 * Returns a dimmed frame at index 0 and a glowing frame at index 1, which updateClipRect uses as a
 * gender button's main and secondary frames.
 */
private static CachedImage[] createButtonBackground() {
	CachedImage[] values = new CachedImage[2];
	CachedImage frame1 = CachedImage.fromResource(R.drawable.gender_bg);
	values[1] = CachedImage.create(frame1.getWidth(), frame1.getHeight());
	// The pale glow fades from opaque to clear over the whole height, so the chosen gender's dark
	// word, in the upper half, stands on its light part, not on the dark panel under a thin glow.
	LinearGradient grad = new LinearGradient(0, 0, 0, values[1].getHeight(), 0xFFB4F0F8, 0x00B4F0F8, Shader.TileMode.CLAMP);
	// The paint is shared through ScreenMetrics, so the shader is cleared right after the fill or
	// later draws would keep the gradient.
	ScreenMetrics.paint.setShader(grad);
	Canvas pencil = values[1].getCanvas();
	Layout.fillRect(pencil, values[1].getWidth(), values[1].getHeight(), ScreenMetrics.paint);
	ScreenMetrics.paint.setShader(null);
	// The frame is drawn over the gradient at the top centre point of the new image.
	frame1.drawAligned(pencil, values[1].getWidth() >> 1, 0, 12, ScreenMetrics.paint);
	// Alpha 0x80 is 128 of 255, about half opacity.
	values[0] = CachedImage.withAlpha(frame1, 0x80);
	// Released only after both derived images have been made from it.
	frame1.release();
	return values;
}
/**
 * Asks for a full frame redraw after every update so the animated preview keeps moving.
 */
@Override
public final void onUpdate() {
	super.onUpdate();
	GameView.instance.drawFrame();
}
/**
 * Builds every widget; the left panel takes seven eighths of ScreenMetrics.offsetX, so an offsetX
 * of 800 gives 700 pixels.
 */
@Override
public final void updateClipRect() {
	/* 创建面板 */
	ImageWidget widget = new ImageWidget(0, 0, (ScreenMetrics.offsetX * 7) >> 3, this.height);
	widget.setAccepting(true);
	widget.setFrameResizing(R.drawable.button16);
	this.addChild(widget);
	/* 角色外观预览 */
	this.root = new ImageWidget(Layout.margin, Layout.margin, widget.width - (Layout.margin << 1), widget.height - (Layout.margin << 1));
	this.root.setAccepting(true);
	this.root.setFrameResizing(R.drawable.bg3);
	widget.addChild(this.root);
	/* 生成性别按钮 */
	ClickableView button;
	CachedImage[] imageSet;
	imageSet = createButtonBackground();
	// Button ids: 1 create, 2 male, 3 female, 4 name input, 5 random name; the feature rows use
	// 0x10, 0x20 and 0x30 with the index in the low bits.
	this.maleButton = button = new ClickableView(2, (this.root.width >> 3), 0, (this.root.width >> 2), 0);
	button.setFrameWithFlags(imageSet[0], true, true);
	button.resizeToFrameWithoutSize();
	button.setSecondaryFrameObject(imageSet[1], true);
	button.setTextStyled(MainActivity.instance.getString(R.string.male), 0xff87a599, 0xff8d795b, Layout.shadowRadius);
	// Bottom padding of seven sixteenths of the height pushes the label up; a 64-pixel button gets
	// 28.
	button.setPadding(0, 0, 0, (button.height * 7) >> 4);
	button.setTextColor(0xffffffff);
	button.setFocusColor(0xff2e2405);
	// The button for the current gender is the one passed true, just as the chosen button in each
	// feature row is.
	button.setHidden(this.gender == 1);
	button.setClickListener(this.listener);
	this.root.addChild(button);
	imageSet = createButtonBackground();
	this.femaleButton = button = new ClickableView(3, this.root.width - (this.root.width >> 3), 0, (this.root.width >> 2), 0);
	button.setFrameWithFlags(imageSet[0], true, true);
	button.resizeToFrameWithoutSize();
	// Mirrors the male button: the right edge sits one eighth of the width from the right, then
	// the button is moved left by its own width.
	button.x -= button.width;
	button.setSecondaryFrameObject(imageSet[1], true);
	button.setTextStyled(MainActivity.instance.getString(R.string.female), 0xff87a599, 0xff8d795b, Layout.shadowRadius);
	button.setPadding(0, 0, 0, (button.height * 7) >> 4);
	button.setTextColor(0xffffffff);
	button.setFocusColor(0xff2e2405);
	button.setHidden(this.gender == 0);
	button.setClickListener(this.listener);
	this.root.addChild(button);
	/* 人物底座 */
	ImageWidget seat = new ImageWidget((this.root.width >> 1), (this.root.height >> 1));
	seat.setFrameResizing(R.drawable.seat);
	seat.resizeToFrame();
	seat.x -= seat.width >> 1;
	// Puts 45 percent of the seat above the vertical middle, so a 40-pixel seat rises 18 pixels
	// above it.
	seat.y -= (seat.height * 9) / 20;
	this.root.addChild(seat);
	/* 初始化角色显示效果 */
	this.effectView = new EffectView(this.figure);
	this.effectView.highlighted = false;
	this.effectView.x = (this.root.width - this.effectView.width) >> 1;
	this.effectView.y = (this.root.height >> 1) - this.effectView.height;
	this.root.addChild(this.effectView);
	/* 输入角色名称 */
	final ClickableView nameInput = this.nameInput = new ClickableView(4, this.root.width >> 3, (this.root.height * 2) / 3, this.root.width - (this.root.width >> 2) - GameState.sizes[0], Layout.lineHeight + (Layout.smallGap << 1));
	// The field's width leaves room for the random-name button of width sizes[0], so the pair
	// spans from one eighth to seven eighths of the width: at 640 wide it runs from 80 to 560.
	nameInput.setFrameResizing(R.drawable.charname_bg);
	nameInput.setCaption(MainActivity.instance.getString(R.string.tip_input_new_name));
	nameInput.setTextColor(0xffffffff);
	nameInput.setPadding(Layout.margin, 0, Layout.margin, 0);
	nameInput.setClickListener(this.listener);
	this.root.addChild(nameInput);
	/* 随机角色名称 */
	final ClickableView randomName = this.randomNameButton = new ClickableView(5, nameInput.x + nameInput.width, nameInput.y + ((nameInput.height - GameState.sizes[1])>>1), GameState.sizes[0], GameState.sizes[1]);
	randomName.setFrameResizing(R.drawable.icon42);
	randomName.setClickListener(this.listener);
	this.root.addChild(randomName);
	/* 创建角色按钮 */
	final ClickableView createRole = this.createButton = new ClickableView(1, this.root.width>>1, (this.root.height*13)>>4);
	createRole.setLeftIcon(R.drawable.icon4);
	createRole.setTextStyled(MainActivity.instance.getString(R.string.create_character), 0xff00ff00, 0xff8d795b, Layout.shadowRadius);
	createRole.x -= createRole.width >> 1;
	createRole.setTextColor(0xffffff00);
	createRole.setClickListener(this.listener);
	this.root.addChild(createRole);
	/* 选择门派标签 */
	final TabStrip mode = new TabStrip(widget.width + Layout.gap, 0, 0, (this.height >> 3), true);
	// The tab strip fills all the width to the right of the left panel.
	mode.width = this.width - mode.x;
	mode.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
	mode.setItems(schoolNames, -Layout.margin, new ModeChangeListener(this));
	mode.setTextStyle(Layout.rowHeight, Layout.shadowRadius, 0xff8d795b, Layout.tabPadding);
	/* 门派内容 */
ImageWidget panel = new ImageWidget(mode.x, mode.y + mode.height - Layout.smallGap, mode.width, 0);
panel.height = this.height - panel.y;
panel.setAccepting(true);
panel.setFrameResizing(R.drawable.button10_2);
this.addChild(panel);
/* 发式标签 */
TextLabel txt;
// Each row is centred on rowY, and its label is moved up half its height to line up.
int rowY = panel.height / 10;
txt = new TextLabel(Layout.margin, rowY, panel.width >> 2, 0);
txt.setTextStyled(MainActivity.instance.getString(R.string.hair), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
txt.setLineHeight(Layout.lineHeight);
txt.y -= txt.height >> 1;
panel.addChild(txt);
/* 发式 */
int startX = panel.width >> 2;
// One button per frame column, so five.
this.hairButtons = new ClickableView[hairTable[0].length - 1];
// Spreads the buttons so the last corona ends at eleven sixteenths of the width: at 320 wide with
// a 40-pixel corona the step is (220 − 40) / 4 = 45, giving x values 80, 125, 170, 215 and 260.
int step = (((panel.width * 11) >> 4) - GameState.coronaSize[0]) / (this.hairButtons.length - 1);
for (int i = 0; i < this.hairButtons.length; ++i) {
	/* 发式列表 */
	final ClickableView hair = this.hairButtons[i] = new ClickableView(0x10 | i, startX + (step * i), rowY - (GameState.sizes[0] >> 1), GameState.sizes[0], GameState.sizes[1]);
	SpriteSheet sprite = loadSprite(getHairFrame(i, this.gender), 3);
	sprite.loadWithFallback();
	final CachedImage image = sprite.getImage();
	hair.setOverlayOwned(image, false);
	hair.setClickListener(this.listener);
	panel.addChild(hair);
}
// Relies on hairIndex being a valid button index, which the constructor's random range gives.
this.hairButtons[this.hairIndex].setHidden(true);
(this.hairSelector = new AnimatedView(this.hairButtons[this.hairIndex].x - GameState.coronaOffset[0], this.hairButtons[this.hairIndex].y - GameState.coronaOffset[1], GameState.coronaSize[0], GameState.coronaSize[1])).setFrames(GameState.coronaFrames);
panel.addChild(this.hairSelector);
/* 发色标签 */
ImageWidget bar = new ImageWidget(Layout.margin, panel.height / 5);
// One separator image is shared by all three bars.
final CachedImage bimg = Layout.createFrame(panel.width - (Layout.margin << 1), true, false);
bar.setFrameWithFlags(bimg, true, true);
panel.addChild(bar);
rowY = bar.y + bar.height + (panel.height / 10);
txt = new TextLabel(Layout.margin, rowY, panel.width >> 2, 0);
txt.setTextStyled(MainActivity.instance.getString(R.string.color), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
txt.setLineHeight(Layout.lineHeight);
txt.y -= txt.height >> 1;
panel.addChild(txt);
/* 发色 */
this.colorButtons = new ClickableView[this.colorIcons.length];
step = (((panel.width * 11) >> 4) - GameState.coronaSize[0]) / (this.colorButtons.length - 1);
// Sets the style on the shared paint before the colour buttons are made.
ScreenMetrics.paint.setStyle(Paint.Style.FILL);
for (int i = 0; i < this.colorButtons.length; ++i) {
	final ClickableView colr = this.colorButtons[i] = new ClickableView(0x20 | i, startX + (step * i), rowY - (GameState.sizes[0] >> 1),GameState.sizes[0], GameState.sizes[1]);
	colr.setFrameResizing(this.colorIcons[i]);
	colr.setClickListener(this.listener);
	panel.addChild(colr);
}
this.colorButtons[this.hairColorIndex].setHidden(true);
(this.colorSelector = new AnimatedView(this.colorButtons[this.hairColorIndex].x - GameState.coronaOffset[0], this.colorButtons[this.hairColorIndex].y - GameState.coronaOffset[1], GameState.coronaSize[0], GameState.coronaSize[1])).setFrames(GameState.coronaFrames);
panel.addChild(this.colorSelector);
/* 面相标签 */
bar = new ImageWidget(Layout.margin, (panel.height * 2) / 5);
bar.setFrameWithFlags(bimg, true, false);
panel.addChild(bar);
rowY = bar.y + bar.height + (panel.height / 10);
txt = new TextLabel(Layout.margin, rowY, panel.width >> 2, 0);
txt.setTextStyled(MainActivity.instance.getString(R.string.face), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
txt.setLineHeight(Layout.lineHeight);
txt.y -= txt.height >> 1;
panel.addChild(txt);
/* 面相 */
this.faceButtons = new ClickableView[faceTable[0].length - 1];
step = (((panel.width * 11) >> 4) - GameState.coronaSize[0]) / (this.faceButtons.length - 1);
for (int i = 0; i < this.faceButtons.length; ++i) {
	/* 面相列表 */
	final ClickableView face = this.faceButtons[i] = new ClickableView(0x30 | i, startX + (step * i), rowY - (GameState.sizes[0] >> 1), GameState.sizes[0], GameState.sizes[1]);
	SpriteSheet sprite = loadSprite(getFaceFrame(i, this.gender), 4);
	sprite.loadWithFallback();
	final CachedImage image = sprite.getImage();
	face.setOverlayOwned(image, false);
	face.setClickListener(this.listener);
	panel.addChild(face);
}
this.faceButtons[this.faceIndex].setHidden(true);
(this.faceSelector = new AnimatedView(this.faceButtons[this.faceIndex].x - GameState.coronaOffset[0], this.faceButtons[this.faceIndex].y - GameState.coronaOffset[1], GameState.coronaSize[0], GameState.coronaSize[1])).setFrames(GameState.coronaFrames);
panel.addChild(this.faceSelector);
/* 门派 */
bar = new ImageWidget(Layout.margin, (panel.height * 3) / 5);
bar.setFrameWithFlags(bimg, true, false);
panel.addChild(bar);
int offsetY = bar.y + bar.height + (panel.height >> 5);
txt = this.schoolLabel = new TextLabel(Layout.margin, offsetY, panel.width >> 2, 0);
txt.setText(schoolNames[this.schoolIndex], 0xff2e2405);
panel.addChild(txt);
// Centred under the school name by moving it left half its width.
ImageWidget photo = this.schoolIcon = new ImageWidget(txt.x + (txt.width >> 1), txt.height + offsetY + (panel.height >> 5));
photo.setFrameResizing(schoolIcons[this.schoolIndex]);
photo.resizeToFrame();
photo.x -= photo.width >> 1;
panel.addChild(photo);
/* 门派介绍 */
txt = this.descriptionText = new TextLabel(startX, offsetY, (panel.width * 11) >> 4, panel.height - offsetY - ((Layout.smallGap) << 2));
// Spans the same columns as the feature buttons, from startX across eleven sixteenths of the
// width, and shows the detail text for the current school code.
txt.setSingleLine(false);
txt.setPadding(Layout.margin, 0, 0, 0);
txt.setPlainText(GameState.schoolDetail(this.schoolCode));
txt.setAlignment(9);
panel.addChild(txt);
// Added after the panel; selectTab then shows the randomly chosen school, passing false.
this.addChild(mode);
mode.selectTab(this.schoolIndex, false);
// Fills the name field with a random name for the starting gender.
nameInput.setPlainText(this.randomName());
}


}
