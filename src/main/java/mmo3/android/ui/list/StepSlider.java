/*
 * Lets the user pick an integer between minValue and maxValue with minus and plus buttons, a
 * draggable track and optional range labels. The constructor lays the children out left to right,
 * then setRange and applyValue place the knob. Every change, from StepButtonListener, from
 * SeekHandler on the track or from setValue, goes through applyValue. It clamps the value, updates
 * the fill and knob, and notifies the IntListener only when the value changed.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.Layout;
import game.main.GameResources;
import game.main.MainActivity;

public final class StepSlider extends ContainerWidget {
    /**
     * Read from resources in the static initializer, so MainActivity.instance must be set before
     * this class is first used. It is prefixed to ints to turn them into label text.
     */
    static final String emptyLabel;

    int minValue = 1;
    int maxValue = 999;
    int value = 1;
    private boolean showLabels = true;
    /**
     * LAYOUT_INLINE shows no value label; LAYOUT_STACKED puts it above the controls and
     * LAYOUT_BELOW under the track.
     */
    private byte layout = 1;
    private StepListener stepListener = new StepButtonListener(this);
    private TouchListener scrollListener = new SeekHandler(this);
    TextLabel valueLabel;
    private RepeatCell minusButton;
    ClickableView track;
    ImageWidget knob;
    ImageWidget scrollBar;
    private RepeatCell plusButton;
    private RepeatCell minLabel;
    private RepeatCell maxLabel;
    IntListener listener;

    public static final byte LAYOUT_INLINE = 0;
    public static final byte LAYOUT_STACKED = 1;
    public static final byte LAYOUT_BELOW = 2;

    static {
        MainActivity mainActivity = MainActivity.instance;
        UcInitState ucInitState = GameResources.toaster;
        emptyLabel = mainActivity.getString(R.string.empty_string);
    }

    public StepSlider(int x, int y, boolean showLabels, byte layout) {
        super(15004);
        this.x = x;
        this.y = y;
        this.showLabels = showLabels;
        this.layout = layout;
        int startY = 0;
        if (this.layout != LAYOUT_INLINE) {
            this.valueLabel = new TextLabel(0, 0);
            // Sized with the maxValue text, 999, so the label is wide enough for the largest
            // default number.
            this.valueLabel.setText(emptyLabel + this.maxValue, -13753339);
            if (this.layout == LAYOUT_STACKED) {
                // The stacked layout pushes the buttons and track down by the label height plus
                // the margin.
                startY = this.valueLabel.height + Layout.margin;
            }
            this.height = Layout.titleHeight + Layout.margin;
        } else {
            this.height = Layout.buttonSize;
        }
        this.minusButton = new RepeatCell(1, 0, startY, Layout.buttonSize, Layout.buttonSize);
        UcBalanceState ucBalanceState = GameResources.display;
        this.minusButton.setOverlayResizing(R.drawable.icon_sub);
        this.minusButton.setListener(this.stepListener);
        this.addChild(this.minusButton);
        this.track = new ClickableView(this.minusButton.x + this.minusButton.width + Layout.gap, startY);
        this.knob = new ImageWidget(0, 0);
        UcBalanceState ucBalanceState2 = GameResources.display;
        this.knob.setFrameResizing(R.drawable.scroll_point);
        this.knob.resizeToFrame();
        this.knob.x = this.minusButton.x + this.minusButton.width + Layout.gap;
        this.track.addChild(this.knob);
        // The height set above is replaced here: by the knob height if it was smaller, otherwise
        // by knob height plus button size plus margin.
        if (this.height < this.knob.height) {
            this.height = this.knob.height;
        } else {
            this.height = this.knob.height + Layout.buttonSize + Layout.margin;
        }
        // Centres the buttons on the knob: a knob 40 high and buttons 30 high give startY + 5.
        int verticalOffset = startY + (this.knob.height - Layout.buttonSize >> 1);
        this.minusButton.y = verticalOffset;
        // The bar starts half a knob in, and the track is one knob wider than the bar, so the
        // knob's centre can reach both ends of the bar without leaving the track.
        this.scrollBar = new ImageWidget(this.knob.width >> 1, 0);
        UcBalanceState ucBalanceState3 = GameResources.display;
        this.scrollBar.setFrameResizing(R.drawable.scroll_bar_bg);
        this.scrollBar.resizeToFrame();
        UcBalanceState ucBalanceState4 = GameResources.display;
        this.scrollBar.setOverlayResizing(R.drawable.scroll_bar);
        this.scrollBar.enableOverlayStretch();
        this.track.addChildToFront(this.scrollBar);
        if (this.scrollBar.height < this.knob.height) {
            // A bar shorter than the knob is centred vertically on it.
            this.scrollBar.y += this.knob.height - this.scrollBar.height >> 1;
        }
        this.track.width = this.scrollBar.width + this.knob.width;
        this.track.height = this.knob.height;
        this.track.setTouchListener(this.scrollListener);
        this.addChild(this.track);
        this.plusButton = new RepeatCell(2, this.track.x + this.track.width + Layout.gap, verticalOffset, Layout.buttonSize, Layout.buttonSize);
        UcBalanceState ucBalanceState5 = GameResources.display;
        this.plusButton.setOverlayResizing(R.drawable.icon_add);
        this.plusButton.setListener(this.stepListener);
        this.addChild(this.plusButton);
        this.width = this.plusButton.x + this.plusButton.width;
        if (showLabels) {
            // The labels are built with 1 and 2 like the minus and plus buttons, and share their
            // step listener.
            this.minLabel = new RepeatCell(1, 0, verticalOffset);
            this.minLabel.setText(emptyLabel + this.maxValue, -13753339);
            this.minLabel.setListener(this.stepListener);
            this.addChild(this.minLabel);
            // The min label sits at x 0, so every other control shifts right by its width plus the
            // gap.
            int offset = this.minLabel.width + Layout.gap;
            this.minusButton.x += offset;
            this.knob.x += offset;
            this.track.x += offset;
            this.plusButton.x += offset;
            this.maxLabel = new RepeatCell(2, this.plusButton.x + this.plusButton.width + Layout.gap, verticalOffset);
            this.maxLabel.setText(emptyLabel + this.maxValue, -13753339);
            this.maxLabel.setListener(this.stepListener);
            this.addChild(this.maxLabel);
            this.width = this.maxLabel.x + this.maxLabel.width;
        }
        if (this.valueLabel != null) {
            if (this.layout == LAYOUT_BELOW) {
                this.valueLabel.y = this.track.height + Layout.margin;
            }
            this.addChild(this.valueLabel);
        }
        // The initial value 1 equals previousValue, so this first call places the knob without
        // notifying any listener.
        this.setRange(this.minValue, this.maxValue);
        this.applyValue(this.value, this.value);
    }

    public final void setRange(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
        // The labels exist only when showLabels was set in the constructor. The current value is
        // not re-clamped here; the next applyValue clamps it.
        if (this.showLabels) {
            this.minLabel.setPlainText(emptyLabel + this.minValue);
            this.maxLabel.setPlainText(emptyLabel + this.maxValue);
        }
    }

    public final void setListener(IntListener listener) {
        this.listener = listener;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        // Passes the current value as the previous one, so the listener fires only on a real
        // change.
        this.applyValue(value, this.value);
    }

    public final void applyValue(int value, int previousValue) {
        // Clamps to minValue through maxValue; if min exceeds max, the max check runs last and
        // wins.
        if (value < this.minValue) {
            value = this.minValue;
        }
        if (value > this.maxValue) {
            value = this.maxValue;
        }
        this.value = value;
        if (this.valueLabel != null) {
            this.valueLabel.setPlainText(emptyLabel + value);
        }
        // An empty range clips nothing from the fill and parks the knob at the right end, which
        // avoids a division by zero.
        if (this.maxValue - this.minValue == 0) {
            this.scrollBar.setOverlayClipRight(0);
            this.knob.x = this.scrollBar.x + this.scrollBar.width - (this.knob.width >> 1);
        } else {
            // The fill length in pixels, not a percentage. Example: a bar 200 wide, range 1 to 999
            // and value 500 give 200 * 499 / 998 = 100, so 100 pixels are clipped off the right
            // and the knob centre sits 100 pixels into the bar.
            int percent = this.scrollBar.width * (this.value - this.minValue) / (this.maxValue - this.minValue);
            this.scrollBar.setOverlayClipRight(this.scrollBar.width - percent);
            this.knob.x = this.scrollBar.x + percent - (this.knob.width >> 1);
            if (this.valueLabel != null) {
                // Centres the value label over the knob.
                this.valueLabel.x = this.track.x + percent + (this.knob.width - this.valueLabel.width >> 1);
            }
        }
        // The listener sees only the clamped value, after the label and knob are updated.
        if (previousValue != this.value && this.listener != null) {
            this.listener.onValue(this.value);
        }
    }
}
