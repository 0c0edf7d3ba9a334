/*
 * Lays out one chat row: a speaker head, which is the message's voice animation or a default head
 * icon, and a bubble background holding name, time and rich-text content. The sender's side
 * decides whether the head sits left or right and which bubble art is used. Heights are worked out
 * top-down with a running vertical cursor, then the head is aligned to the bubble's bottom and the
 * row takes its height from the bubble. When the message is null, no children are built and
 * contentText and bubbleImage stay unset. setZOrder keeps the head and content view in step with
 * the row for touch lookup.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import mmo3.android.image.Animation;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;

final class ChatBubble extends ClickableView
{
	ChatMessage message;
	private ClickableView contentText;
	private EffectView bubbleImage;
	final ChatChannelPanel panel;

	public ChatBubble(final ChatChannelPanel panel,
			final ChatMessage chatMessage, final int i, final int j,
			final int k) {
		super(i, 0, j, k, 0);
		this.panel = panel;
		message = chatMessage;
		if (chatMessage != null) {
            // Side margin is width/64 and innerWidth is width minus width/32; for a 640 wide row
            // that is 10 and 620.
            int margin = width >> 6;
			bubbleImage = new EffectView((Animation) null);
			bubbleImage.setZOrder(zOrder);
			bubbleImage.setAccepting(true);
			bubbleImage.x = margin;
			bubbleImage.y = Layout.MARGIN;
			final int innerWidth = width - (width >> 5);
			final Animation buildVoice = chatMessage.buildVoice();
			ImageWidget bubbleChrome;
			int headOffset;
			int headWidth;
			int paddingRH;
			// own messages keep the head on the left, others on the right
			if (chatMessage.senderId == GameState.instance.player.tileId) {
				if (buildVoice != null) {
					bubbleImage.setEffect(buildVoice);
					bubbleImage.flipped = true;
                    (bubbleImage).setSize((GameState.sizes[0] * 3 >> 1),
							(bubbleImage).height);
					if ((bubbleImage).width < GameState.sizes[0]) {
                        (bubbleImage).width = GameState.sizes[0];
					}
				} else {
                    (bubbleImage).height = 0;
                    (bubbleImage).width = 0;
					bubbleImage.setFrameResizing(R.drawable.icon_chat_head);
                    (bubbleImage).resizeToFrame();
				}
                addChild((bubbleImage));
				// headWidth first holds the bubble's x, just past the head; it is reused below as
				// the content column width.
				headWidth = margin + (bubbleImage).width;
				paddingRH = innerWidth - (bubbleImage).width;
				bubbleChrome = new ImageWidget(headWidth, Layout.MARGIN, paddingRH,
						Layout.ROW_HEIGHT << 1);
                (bubbleChrome).setFrameResizing(R.drawable.bg_chat_msg_left);
                // Content is inset GAP*8 on the head side and GAP*3 on the other; with GAP 2 and a
                // 500 wide bubble the column starts at 16 and is 478 wide.
                headOffset = (Layout.GAP << 3);
				headWidth = (paddingRH - (Layout.GAP * 3 + headOffset));
			}
			else {
				if (buildVoice != null) {
					bubbleImage.setEffect(buildVoice);
                    (bubbleImage).setSize(
							(GameState.sizes[0] * 3 >> 1),
							(bubbleImage).height);
					if ((bubbleImage).width < GameState.sizes[0]) {
                        (bubbleImage).width = GameState.sizes[0];
					}
				} else {
                    (bubbleImage).height = 0;
                    (bubbleImage).width = 0;
					bubbleImage.setFrame(R.drawable.icon_chat_head,
							(byte) 2);
                    (bubbleImage).resizeToFrame();
				}
				(bubbleImage).x = width - margin
						- (bubbleImage).width;
                addChild((bubbleImage));
				paddingRH = innerWidth - (bubbleImage).width;
                bubbleChrome = new ImageWidget(margin, Layout.MARGIN, paddingRH,
						Layout.ROW_HEIGHT << 1);
				bubbleChrome.setFrameResizing(R.drawable.bg_chat_msg_right);
				headOffset = Layout.GAP * 3;
				// Mirror of the left-hand case, with the wide inset on the right next to the head.
				headWidth = paddingRH - ((Layout.GAP << 3) + headOffset);
			}
			bubbleChrome.setAccepting(true);
            addChild(bubbleChrome);
			// From here paddingRH is the vertical cursor inside the bubble and margin is the width
			// taken by the speaker icon, 0 if none.
			paddingRH = Layout.PADDING * 3;
			margin = 0;
			if (chatMessage.isHighlighted()) {
				final ImageWidget voiceIndicator = new ImageWidget(
						headOffset, paddingRH);
				voiceIndicator
						.setFrameResizing(R.drawable.speaker_on);
                voiceIndicator.resizeToFrame();
				voiceIndicator.height = GameState.sizes[1] * 3 >> 2;
                bubbleChrome.addChild(voiceIndicator);
				margin = voiceIndicator.width;
				// Centres the title row against the taller icon by adding half the height
				// difference, (iconHeight - ROW_HEIGHT) >> 1.
				paddingRH += voiceIndicator.height - Layout.ROW_HEIGHT >> 1;
			}
			final TextLabel nameText = new TextLabel(headOffset + margin,
					paddingRH);
			nameText.setAlignment(33);
			nameText.setJustifiedText(chatMessage.buildSummary(),
					true);
            bubbleChrome.addChild(nameText);
			final TextLabel timeText = new TextLabel(headOffset + headWidth,
					paddingRH);
			timeText.setJustifiedText(chatMessage.formatTime(),
					true);
			// The time is placed at the column's right edge and shifted left by its own width, so
			// it ends flush right.
			timeText.x -= timeText.width;
			bubbleChrome.addChild(timeText);
			// The cursor moves past whichever header part is taller in practice: the name text, or
			// the icon height of 3/4 × sizes[1].
			paddingRH += (margin == 0 ? nameText.height
					: GameState.sizes[1] * 3 >> 2) + Layout.PADDING;
            contentText = new ClickableView(zOrder, headOffset,
					paddingRH, headWidth, 0);
			contentText.setSingleLine(false);
			contentText.setAlignment(9);
			final RichText richText = chatMessage.buildContentLines();
			richText.setColor(0xff2e2405);
			richText.lock();
			contentText.setRichText(richText);
			bubbleChrome.addChild(contentText);
			// The bubble only gets its final height after the content has been measured.
			bubbleChrome.height = (contentText).height + Layout.PADDING * 5
					+ paddingRH;
			// Bottom-aligns the head with the bubble, so long messages keep the head at their last
			// line.
			bubbleImage.y = bubbleChrome.y + bubbleChrome.height
					- (bubbleImage).height;
			height = bubbleChrome.y + bubbleChrome.height + Layout.MARGIN;
		}
	}

	/**
	 * The content view must share the row's z-order because BubbleTouchHandler finds the bubble
	 * through it.
	 */
	@Override
	public final void setZOrder(final int i) {
		super.setZOrder(i);
		contentText.setZOrder(i);
		bubbleImage.setZOrder(i);
	}

	/**
	 * Clicks on the speaker head go to this listener.
	 */
	public final void setItemClickListener(final ClickListener listener) {
		bubbleImage.setClickListener(listener);
	}

	/**
	 * Sets the touch listener on the text content only, where link handling such as
	 * BubbleTouchHandler is attached.
	 */
	public final void setFrameWithoutSize(
			final TouchListener listener) {
		contentText.setTouchListener(listener);
	}
}
