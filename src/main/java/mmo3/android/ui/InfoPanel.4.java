package mmo3.android.ui;

import java.util.Vector;
import com.lantenor.game.uc.R;
import game.main.MainActivity;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchAdapter;

/**
 * Panel body shown inside a PopupDialog. Each add or build method sets this panel's width and
 * height from the screen size and then adds its children.
 */
public final class InfoPanel extends ContainerWidget {

    // Value picked or entered in the panel (an int[] holder or the shown text)
    Object data;
    protected int mode = 0, columnCount = 0, cellHeight = 0, index = 0;
    PopupDialog host;

    /**
     * Width is at least ScreenMetrics.offsetX and at most three quarters of the usable width. With
     * usableWidth 800 and margin 10 the cap is 600, longer text is wrapped to 580 and it starts 10
     * in.
     */
    public final void addTextBlock(String text, int style) {
        // Operator precedence matters in these size rules: "3 * w >> 2" means (3 * w) / 4, and
        // "width - measured >> 1" halves the difference.
        int measured = Layout.measureText(text);
        if (measured < ScreenMetrics.offsetX - (Layout.margin << 1)) {
            width = ScreenMetrics.offsetX;
        } else if (measured > (3 * ScreenMetrics.usableWidth >> 2) - (Layout.margin << 1)) {
            width = 3 * ScreenMetrics.usableWidth >> 2;
            measured = width - (Layout.margin << 1);
        } else {
            width = measured + (Layout.margin << 1);
        }
        int leftOffset = width - measured >> 1;
        // Leave room for the host dialog's image on the left
        if (host.imageView != null) {
            leftOffset = (int) (host.imageView.width * 0.8);
            width = leftOffset + measured;
        }
        TextLabel tLabel = new TextLabel(leftOffset, 0, measured, 0);
        tLabel.setSingleLine(false);
        if (text != null && text.trim().length() > 0) {
            tLabel.setJustifiedText(text, true);
        }
        tLabel.setAlignment(style);
        KineticPanel kPanel = new KineticPanel(0, 0, width, tLabel.height, (byte) 0);
        // Height is capped at three quarters of the usable height less one and a half margins.
        // With usableHeight 480 and margin 10 the panel is 360 high and scrolls 345 of text
        // starting 10 down. Short text is raised to Layout.gap and centred.
        if (kPanel.height > (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1)) {
            kPanel.height = (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1);
            height = kPanel.height + (3 * Layout.margin >> 1);
            kPanel.y = Layout.margin;
        } else if (kPanel.height < Layout.gap) {
            kPanel.height = Layout.gap;
            height = Layout.gap + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        } else {
            height = kPanel.height + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        }
        kPanel.setContent(tLabel);
        addChild(kPanel);
    }
    
    protected final void addNumberButton(String title, int min, int max, int initial, byte fontSize, boolean button) {
        width = ScreenMetrics.offsetX;
        height = ScreenMetrics.usableHeight * 3 >> 3;
        // With no title the slider sits near the vertical middle. With a title it goes one gap
        // below the title.
        int sY = height - Layout.margin >> 1;
        if (title != null && title.trim().length() > 0) {
            TextLabel txtLabel = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
            txtLabel.setSingleLine(false);
            txtLabel.setPlainText(title);
            addChild(txtLabel);
            sY = txtLabel.y + txtLabel.height + Layout.gap;
        }
        StepSlider sStrip = new StepSlider(0, sY, true, fontSize);
        // The clicker's y uses the slider's y before it is moved up below, so the clicker starts
        // half a slider height below the slider's bottom edge, overlapping by half a gap.
        ClickableView clicker = new ClickableView((width >> 1) - Layout.gap, sStrip.y + sStrip.height - (Layout.gap >> 1), Layout.gap * 3, Layout.gap << 1);
        sStrip.x = width - sStrip.width >> 1;
        // After this shift, sY is the slider's vertical centre rather than its top.
        sStrip.y -= sStrip.height >> 1;
        sStrip.setRange(min, max);
        sStrip.setValue(initial);
        sStrip.setListener(new IntValueListener(this, clicker));
        addChild(sStrip);
        // The slider and the typed-in value share the same bounds and the same clicker, so both
        // paths show the picked number on it. The listeners are wired even when the clicker is not
        // added.
        ClampedIntInputListener inputListener = new ClampedIntInputListener(this, min, max, sStrip, clicker);
        ClickListener onClick = new ItemCountPromptListener(this, clicker, inputListener);
        clicker.setBackgroundRes(R.drawable.button9);
        clicker.setText(initial + "", -205956);
        clicker.setClickListener(onClick);
        if (button) {
            addChild(clicker);
        }
        // The one-element array is the value holder described on data, starting at the initial
        // value.
        data = new int[] {initial};
    }

    public final void addItemDescription(String name, String text, int alignment) {
        int measured = Layout.measureText(text);
        if (measured < ScreenMetrics.offsetX - (Layout.margin << 1)) {
            width = ScreenMetrics.offsetX;
        } else if (measured > (3 * ScreenMetrics.usableWidth >> 2) - (Layout.margin << 1)) {
            width = 3 * ScreenMetrics.usableWidth >> 2;
            measured = width - (Layout.margin << 1);
        } else {
            width = measured + (Layout.margin << 1);
        }
        height = 3 * ScreenMetrics.usableHeight >> 2;
        if (name != null) {
            TextLabel nameLabel = new TextLabel(Layout.margin + Layout.gap + Layout.pad, 0);
            nameLabel.setLeftIcon(R.drawable.icon23);
            nameLabel.setEndIcon(R.drawable.icon23, true, false);
            nameLabel.setTextColor(-8643043);
            nameLabel.setHighlightedText(name);
            // The top eighth of the usable height is the name band, and the name is centred
            // vertically in it.
            nameLabel.y = (ScreenMetrics.usableHeight >> 3) - nameLabel.height >> 1;
            addChild(nameLabel);
        }
        int sY = ScreenMetrics.usableHeight >> 3;
        ImageWidget iBox = new ImageWidget(0, sY);
        iBox.setFrameWithFlags(Layout.makeFrame(width, true, false), true, true);
        addChild(iBox);
        sY += iBox.height + (Layout.lineSpacing << 1);
        TextLabel tLabel = new TextLabel(width - measured >> 1, 0, measured, 0);
        tLabel.setSingleLine(false);
        tLabel.setJustifiedText(text, true);
        tLabel.setAlignment(alignment);
        KineticPanel kPanel = new KineticPanel(0, sY, width, tLabel.height, (byte) 0);
        addChild(kPanel);
        // The text area may reach five eighths of the usable height, less the space above it and
        // two margins. When capped it keeps y at sY; otherwise it is centred in what remains below
        // sY.
        if (kPanel.height > (5 * ScreenMetrics.usableHeight >> 3) - sY - (Layout.margin << 1)) {
            kPanel.height = (5 * ScreenMetrics.usableHeight >> 3) - sY - (Layout.margin << 1);
            height = kPanel.height + sY + (Layout.margin << 1);
        } else if (kPanel.height < Layout.gap) {
            kPanel.height = Layout.gap;
            height = Layout.gap + sY + (Layout.margin << 1);
            kPanel.y = sY + (height - sY - kPanel.height >> 1);
        } else {
            height = kPanel.height + sY + (Layout.margin << 1);
            kPanel.y = sY + (height - sY - kPanel.height >> 1);
        }
        kPanel.setContent(tLabel);
    }

    public final void addTitledText(String title, RichText rText, String text, String button, int id) {
        width = 2 * ScreenMetrics.usableWidth / 3;
        height = ScreenMetrics.usableHeight / 3;
        // Without a title the field is centred slightly below the middle of the panel.
        int sY = height + Layout.gap >> 1;
        if (title != null && title.trim().length() > 0) {
            TextLabel tLabel = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
            tLabel.setSingleLine(false);
            tLabel.setJustifiedText(title, true);
            addChild(tLabel);
            // A title taller than one gap makes the panel grow by the excess, and the field moves
            // down with it.
            if (tLabel.height > Layout.gap) {
                height = height + tLabel.height - Layout.gap;
                sY = height - Layout.gap + tLabel.height >> 1;
            }
        } else if (rText != null && rText.width > 0) {
            TextLabel rLabel = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
            rLabel.setSingleLine(false);
            rLabel.setRichText(rText);
            addChild(rLabel);
            if (rLabel.height > Layout.gap) {
                height = height + rLabel.height - Layout.gap;
                sY = height - Layout.gap + rLabel.height >> 1;
            }
        }
        ClickableView tView = new ClickableView(width >> 3, sY, width * 3 >> 2, Layout.gap + (Layout.lineSpacing << 1));
        tView.setBackgroundRes(R.drawable.bg_normal);
        tView.enableSingleLine();
        tView.setTextColor(-1);
        tView.setAlignment(33);
        tView.setPadding(Layout.pad, Layout.smallGap, Layout.pad, Layout.smallGap);
        if (button != null && button.trim().length() > 0) {
            tView.setCaption(button);
        }
        // data changes only for non-blank text; otherwise it keeps its earlier value.
        if (text != null && text.trim().length() > 0) {
            tView.setPlainText(text);
            data = text;
        }
        ClickListener onClick = new UseItemAction(this, id);
        tView.setClickListener(onClick);
        addChild(tView);
    }

    /**
     * Sizing follows addTextBlock, without the host image offset, and adds a checkbox row below
     * the tip.
     */
    protected final void addCheckTipRow(String tip, boolean checked, BooleanCallback callback) {
        int measured = Layout.measureText(tip);
        if (measured < ScreenMetrics.offsetX - (Layout.margin << 1)) {
            width = ScreenMetrics.offsetX;
        } else if (measured > (3 * ScreenMetrics.usableWidth >> 2) - (Layout.margin << 1)) {
            width = 3 * ScreenMetrics.usableWidth >> 2;
            measured = width - (Layout.margin << 1);
        } else {
            width = measured + (Layout.margin << 1);
        }
        int leftOffset = width - measured >> 1;
        TextLabel tLabel = new TextLabel(leftOffset, 0, measured, 0);
        tLabel.setSingleLine(false);
        if (tip != null && tip.trim().length() > 0) {
            tLabel.setJustifiedText(tip, true);
        }
        tLabel.setAlignment(33);
        KineticPanel kPanel = new KineticPanel(0, 0, width, tLabel.height, (byte) 0);
        if (kPanel.height > (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1)) {
            kPanel.height = (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1);
            height = kPanel.height + (3 * Layout.margin >> 1);
            kPanel.y = Layout.margin;
        } else if (kPanel.height < Layout.gap) {
            kPanel.height = Layout.gap;
            height = Layout.gap + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        } else {
            height = kPanel.height + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        }
        kPanel.setContent(tLabel);
        addChild(kPanel);
        leftOffset = Layout.gap << 1;
        int topOffset = kPanel.y + kPanel.height + (Layout.gap << 1);
        ClickableView clicker = new ClickableView(leftOffset, topOffset);
        clicker.setLeftIcon(R.drawable.unselect3);
        clicker.setLeftAltIcon(R.drawable.select3);
        clicker.setPlainText(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
        clicker.setChecked(checked);
        ClickListener onClick = new ToggleCheckAction(this, clicker, callback);
        clicker.setClickListener(onClick);
        addChild(clicker);
        // Makes room for the checkbox row plus two gaps, matching its offset above.
        height += clicker.height + (Layout.gap << 1);
    }
    
    public final void buildBuyPanel(Vector topContent, ItemStack[] items, ClickListener buy, boolean op) {
        width = 3 * ScreenMetrics.usableWidth >> 2;
        height = 3 * ScreenMetrics.usableHeight >> 2;
        // The left two thirds hold the item grid and the money fields. A column and a thin divider
        // (width / 64) follow, and details and the buy button fill the right side from sX.
        ImageWidget iw = new ImageWidget(width * 2 / 3, 0, Layout.labelWidth, height);
        iw.setBgColor(-13753339);
        addChild(iw);
        ImageWidget divider = new ImageWidget(iw.x + iw.width, 0, width >> 6, height);
        divider.setBgColor(-5793930);
        addChild(divider);
        int sY = 3 * Layout.gap >> 2, sX = divider.x + divider.width;
        TextLabel tLabel = new TextLabel(Layout.pad + sX, sY, width - sX - (Layout.pad << 1), (Layout.gap << 1) + Layout.extraHeight);
        tLabel.setSingleLine(false);
        tLabel.setLeftIcon(R.drawable.icon23);
        tLabel.setEndIcon(R.drawable.icon23, true, false);
        tLabel.setTextColor(-8643043);
        addChild(tLabel);
        sY += tLabel.height + Layout.smallGap;
        // The button is pinned to the bottom right edge; the details area fills the space between
        // the title and the button.
        int bX = sX, bY = height - GameState.buttonSize[1];
        ClickableView button = new ClickableView(bX, bY, width - bX, GameState.buttonSize[1]);
        button.setBackgroundRes(R.drawable.button10);
        button.setPressedBackground(R.drawable.button15);
        button.setLeftIcon(R.drawable.icon4);
        String label;
        if (op) {
            label = MainActivity.instance.getString(R.string.buy);
        } else {
            label = MainActivity.instance.getString(R.string.ok);
        }
        button.setTextStyled(label, -205956, -13753339, Layout.textSize);
        button.setClickListener(buy);
        addChild(button);
        KineticPanel cInfo = new KineticPanel(Layout.iconGap + sX, sY, width - sX - Layout.pad, button.y - sY, (byte) 0);
        addChild(cInfo);
        TextLabel hint = new TextLabel(0, 0, cInfo.width, 0);
        hint.setSingleLine(false);
        hint.setAlignment(9);
        cInfo.setContent(hint);
        ImageWidget bg = new ImageWidget(0, 0, width * 2 / 3, height);
        bg.setFilled(true);
        bg.setBgColor(-1777979);
        addChild(bg);
        AnimatedView animView = new AnimatedView(0, 0, GameState.animSize[0], GameState.animSize[1]);
        animView.setFrames(GameState.animFrames);
        // The two money fields share equally what the left area leaves after three edge gaps and
        // two icon allowances.
        int w = (iw.x - Layout.edgeGap * 3 - (GameState.buttonSize[1] << 1)) >> 1;
        ImageWidget gIc = new ImageWidget(Layout.edgeGap, bg.height - GameState.buttonSize[1] - Layout.lineSpacing, GameState.buttonSize[0], GameState.buttonSize[1]);
        gIc.setOverlayResizing(R.drawable.gold);
        bg.addChild(gIc);
        TextLabel gField = new TextLabel(gIc.x + gIc.width, gIc.y + Layout.smallGap, w, gIc.height - Layout.lineSpacing);
        gField.setBackgroundRes(R.drawable.bg_normal_dark);
        bg.addChild(gField);
        ImageWidget cIc = new ImageWidget(gField.x + gField.width + Layout.edgeGap, gIc.y, GameState.buttonSize[0], GameState.buttonSize[1]);
        cIc.setOverlayResizing(R.drawable.copper);
        bg.addChild(cIc);
        TextLabel cField = new TextLabel(cIc.x + cIc.width, cIc.y + Layout.smallGap, w, cIc.height - Layout.lineSpacing);
        cField.setBackgroundRes(R.drawable.bg_normal_dark);
        bg.addChild(cField);
        TouchAdapter adapter = new ItemSelectHandler(this, animView, tLabel, hint, cInfo, topContent, gField, cField, button, op);
        // The grid stops above the money row so the two do not overlap.
        ItemGrid grid = new ItemGrid(0, 0, bg.width, bg.height - GameState.buttonSize[1] - Layout.lineSpacing, 5, 7, Layout.frameInset, adapter);
        bg.addChildToFront(grid);
        addChild(animView);
        // Holds the picked value; it starts at 0 until a slot is pressed.
        data = new int[] {0};
        // Items must be set before the first slot is pressed below, so the press finds slot 0
        // filled.
        grid.setItems(items);
        // Select the first slot so its details are shown right away
        adapter.onPress(grid.getSlot(0), 0, 0);
    }
}
