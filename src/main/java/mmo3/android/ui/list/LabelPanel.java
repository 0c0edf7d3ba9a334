/*
 * Stacks an optional icon above an optional text label, centers both, and sizes the panel to fit
 * them. The children are created on first use as non-accepting children. setText and setIcon each
 * rerun the layout, and selection and visibility changes are passed on to the icon.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;

public final class LabelPanel extends ClickableView {
    private ImageWidget icon;
    private TextLabel label3;

    public LabelPanel(int x, int y, int width) {
        super(x, y, width);
        setAccepting(true);
    }

    /**
     * Width is the wider child. Height is the icon height plus the label height minus Layout.gap,
     * so the label overlaps the icon by the gap. Example: icon 40x40, label 60x20, gap 4 gives a
     * 60x56 panel, icon x 10, label y 36. The shift applies after the subtraction, halving the
     * leftover width.
     */
    private void updateLayout() {
        int w = 0, h = 0;

        if (icon != null) {
            w = icon.width;
            h = icon.height;
        }

        if (label3 != null) {
            if (label3.width > w) w = label3.width;
            h += label3.height - Layout.gap;
        }

        width = w;
        height = h;

        if (icon != null) {
            icon.x = width - icon.width >> 1;
        }

        if (label3 != null) {
            label3.x = width - label3.width >> 1;
            label3.y = height - label3.height;
        }
    }

    public final void setText(String text, boolean highlight) {
        // The line height is chosen only when the label is created, so a later call with a
        // different highlight value does not change it.
        boolean lowDensity = !Layout.fixedLineHeight;

        if (label3 == null) {
            label3 = new TextLabel(0, 0);
            label3.setAccepting(false);

            if (lowDensity | highlight) {
                label3.setLineHeight(Layout.lineHeight);
            } else {
                label3.setLineHeight((int) (Layout.lineHeight * ScreenMetrics.density * ScreenMetrics.invScale));
            }

            addChild(label3);
        }

        // Color and text size are reapplied on every call, and the layout is redone because the
        // label's size may change with the text.
        label3.setTextStyled(text, 0xFFFCDB7C, 0xFF2E2405, Layout.textSize);
        updateLayout();
    }

    public final void setIcon(int resourceId, boolean fitWidth) {
        if (icon == null) {
            icon = new ImageWidget(0, 0);
            icon.setAccepting(false);
            addChild(icon);
        }

        // An icon reused after its first load keeps its size unless fitWidth forces resizeToFrame
        // to the new image.
        icon.setFrameResizing(resourceId);

        if (fitWidth) {
            icon.resizeToFrame();
        }

        updateLayout();
    }

    public final void showText(String text) {
        setText(text, true);
    }

    public final void showHomeIcon() {
        setIcon(R.drawable.icon_home, true);
    }

    public final void setIconType(int param) {
        // variation of setIcon using setFrameAt(param, (byte)1)
        if (icon == null) {
            icon = new ImageWidget(0, 0);
            icon.setAccepting(false);
            addChild(icon);
        }

        // No relayout follows, and slot 1 is drawn only while the icon's visible flag is set.
        icon.setFrameAt(param, (byte) 1);
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);

        if (icon != null) {
            icon.setSelected(selected);
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);

        if (icon != null) {
            icon.setVisible(visible);
        }
    }
}
