/*
 * Handles touches on chat bubble text so that tapping a link sends a request for it. A press on a
 * link element whose flags are 6 or 7, and whose index falls inside the message's link ranges, is
 * remembered in pressedBubble. The following release sends a packet built from that range only if
 * it is not cancelled and lands on the same element. The message is reached by looking up the
 * bubble in the panel's message list by the touched view's z-order.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.archive.TextElement;
import game.android.battle.ChatMessage;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TouchAdapter;
import game.main.GameView;
import game.main.Packet;

final class BubbleTouchHandler extends TouchAdapter
{
	/**
	 * Non-null only between an accepted press and the next release.
	 */
	private TextElement pressedBubble;
	final ChatChannelPanel panel;

	BubbleTouchHandler(final ChatChannelPanel panel)
	{
		super();
		this.panel = panel;
	}

    @Override
	public final void onPress(final ClickableView view, final int x, final int y) {
        final TextElement link = view.hitTest(x, y);
        if (link != null) {
            final byte type = link.flags;
            final int index = link.index;
            // Relies on the content view carrying its bubble's z-order, which ChatBubble.setZOrder
            // keeps in step, so that findChildById returns the enclosing ChatBubble.
            final ChatMessage review = ((ChatBubble) panel.messageList
                    .findChildById(view.zOrder)).message;
            // only link elements of type 6 or 7 that point at a known link range can be pressed
            if ((review.linkRanges != null)
                    && ((type == 6) || (type == 7)) && (index >= 0)
                    && (index < review.linkRanges.length)) {
                this.pressedBubble = link;
            }
        }
    }

    @Override
    public final void onRelease(ClickableView view, int pressX, int pressY,
            boolean inBounds, boolean cancelled) {
        TextElement link;
        if (this.pressedBubble != null && !cancelled) {
            link = view.hitTest(pressX, pressY);
            // Identity comparison: dragging off the link, or onto another link, drops the press
            // without sending anything.
            if (link == null || link != this.pressedBubble) {
                pressedBubble = null;
                return;
            }
            SoundManager.playSound(R.raw.audio_11);
            ChatMessage link_msg = ((ChatBubble) panel.messageList
                    .findChildById(view.zOrder)).message;
            int index = link.index;
            if (link_msg.linkRanges != null && index >= 0
                    && index < link_msg.linkRanges.length) {
                // Each link range row gives the packet's byte code in entry 0 and its int argument
                // in entry 1.
                Packet packet = Packet.ofByteInt((byte) link_msg.linkRanges[index][0],
                        link_msg.linkRanges[index][1]);
                packet.ready = true;
                GameView.send(true, packet);
            }
        }
        // Cleared on every path, so a cancelled gesture cannot leave a stale link that a later
        // release would send.
        pressedBubble = null;
    }
}
