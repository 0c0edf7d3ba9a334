/*
 * Builds one hidden speech bubble and shares it through getInstance: a background sized to its
 * frame, a name line, a scrolling text panel and an arrow overlay. updateClipRect closes the
 * bubble, removing any pending effect and notifying the state listener. dispose does nothing, so
 * the shared instance stays usable.
 */
package mmo3.android.ui;

import android.view.MotionEvent;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;

/* Speech bubble popup with a title line and a scrollable text area. */
public final class TalkBubble extends ImageWidget {
    private static TalkBubble instance;

    private ImageWidget arrowView;

    private ImageWidget textView;

    private EffectView pendingEffect;

    private TextLabel subTextView;

    private KineticPanel textPanel;

    private TextLabel nameView;

    public TalkBubble() {
        super(0, 0);
        this.setAccepting(false);
        this.setFrameResizing(R.drawable.bg_talk);
        this.resizeToFrame();
        this.arrowView = new ImageWidget(0, 0);
        this.arrowView.setFrameResizing(R.drawable.bg_talk_arrow);
        this.arrowView.resizeOverlayToFrame();
        this.textView = new ImageWidget(0, 0);
        this.textView.setActive(false);
        this.addChild(this.textView);
        this.pendingEffect = null;
        // Text starts 4 units plus 30% of the bubble width from the left; e.g. width 500 and unit
        // 3 give 12 + 150 = 162.
        int textLeft = (Layout.unit << 2) + (int) (this.width * 0.3);
        this.subTextView = new TextLabel(0, 0);
        this.subTextView.setSingleLine(false);
        this.subTextView.width = this.width - textLeft - (Layout.gap << 1);
        this.subTextView.setLineHeight((int) (Layout.lineHeight * 0.9));
        this.subTextView.setAlignment(1);
        this.textPanel = new KineticPanel(0, 0, 0, 0, (byte) 0);
        this.textPanel.x = (Layout.unit << 2) + (int) (this.width * 0.3);
        // The panel sits below the name line and leaves 8 units free at the bottom.
        this.textPanel.y = (Layout.unit << 3) + Layout.lineHeight;
        this.textPanel.width = this.width - textLeft - (Layout.gap << 1);
        this.textPanel.height = this.height - this.textPanel.y - (Layout.unit << 3);
        // subTextView is the scrolled content, and its width matches the panel so lines wrap at
        // the panel's width.
        this.textPanel.setContent(this.subTextView);
        this.nameView = new TextLabel((Layout.gap << 1) + (int) (this.width * 0.3), Layout.unit << 2);
        this.nameView.setLineHeight((int) (Layout.lineHeight * 0.8));
        this.addChild(this.textPanel);
        this.addChild(this.nameView);
        this.addChild(this.arrowView);
        // The bubble starts hidden.
        this.setActive(false);
    }

    public static TalkBubble getInstance() {
        if (instance == null) {
            instance = new TalkBubble();
        }

        return instance;
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void onEvent(int pointerId, MotionEvent event, int action) {
    }

    /**
     * The pending effect is removed from the bubble before its onUpdate runs, then cleared so a
     * second call skips it.
     */
    public final void updateClipRect() {
        if (this.pendingEffect != null) {
            this.removeChild(this.pendingEffect);
            this.pendingEffect.onUpdate();
            this.pendingEffect = null;
        }
        this.setActive(false);
        if (this.stateListener != null) {
            this.stateListener.onEnd();
        }
    }

    @Override
    public final void dispose() {
    }
}
