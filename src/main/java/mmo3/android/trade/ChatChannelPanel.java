/*
 * Keeps up to 20 chat messages per channel in nine static lists and shows one channel as a
 * scrolling column of ChatBubble views above a tappable input bar. The static add method stores
 * each incoming message. While a panel is live (held in current from updateClipRect until
 * onUpdate) and shows that channel, add also appends a bubble to it and adjusts the scroll
 * position. The talk-to methods remember the last whisper target in talkTargetId and
 * talkTargetName and open the game prompt for it. Taps on the bar and on bubbles go to the
 * ChatInputListener and ChatItemClickListener this panel creates, which read channel and the
 * static lists back.
 */
package mmo3.android.trade;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;

import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.actor.Unit;
import game.android.battle.ChatMessage;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TouchListener;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;

public final class ChatChannelPanel extends MenuPanel {
	/**
	 * One list per channel index, 0 to 8, oldest message first. The lists are static, so messages
	 * outlive panel rebuilds and are shared by every panel instance.
	 */
	public static Vector[] messageLists = new Vector[9];
	public static int selectedChannel = 0;
	public static final byte[] channelTypes = {
		6, 1, 2, 3, 4
	};
	/**
	 * Resolved once when the class is first loaded, so MainActivity.instance must already be set
	 * by then, and later resource changes are not picked up.
	 */
	public static final String[] channelNames = {
		MainActivity.instance.getString(R.string.channel_global),
	    MainActivity.instance.getString(R.string.channel_local),
	    MainActivity.instance.getString(R.string.channel_team),
	    MainActivity.instance.getString(R.string.channel_guild),
	    MainActivity.instance.getString(R.string.channel_school)
	};
	public static final String[] channelShortNames = {
		MainActivity.instance.getString(R.string.global_short),
		MainActivity.instance.getString(R.string.local_short),
		MainActivity.instance.getString(R.string.team_short),
		MainActivity.instance.getString(R.string.guild_short),
		MainActivity.instance.getString(R.string.school_short)
	};
	/**
	 * The guild variants drop the team entry, the third of the five, from each array.
	 */
	public static final byte[] guildChannelTypes = {
		6, 1, 3, 4
	};
	public static final String[] guildChannelNames = {
		MainActivity.instance.getString(R.string.channel_global),
	    MainActivity.instance.getString(R.string.channel_local),
	    MainActivity.instance.getString(R.string.channel_guild),
	    MainActivity.instance.getString(R.string.channel_school)
	};
	public static final String[] guildChannelShortNames = {
		MainActivity.instance.getString(R.string.global_short),
		MainActivity.instance.getString(R.string.local_short),
		MainActivity.instance.getString(R.string.guild_short),
		MainActivity.instance.getString(R.string.school_short)
	};
	private static final String[] playerMenuItems = {
		MainActivity.instance.getString(R.string.detail2),
		MainActivity.instance.getString(R.string.whisper),
		MainActivity.instance.getString(R.string.send_mail),
		MainActivity.instance.getString(R.string.add_friend),
		MainActivity.instance.getString(R.string.add_black),
		MainActivity.instance.getString(R.string.team_invitation),
		MainActivity.instance.getString(R.string.team_application)
	};
	static final String[] whisperMenuItems = {
		MainActivity.instance.getString(R.string.whisper)
	};
	
	/**
	 * -1 together with a null name means no remembered whisper target; ChatInputListener checks
	 * both before reopening the prompt.
	 */
	static int talkTargetId = -1;
	static String talkTargetName = null;

	/**
	 * Resource ids of the 18 face images; faceToEscape turns a face's position in this array,
	 * written in hex, into its escape code.
	 */
	public static final int[] faceDrawables = {
		R.drawable.face_0,
		R.drawable.face_1,
		R.drawable.face_2,
		R.drawable.face_3,
		R.drawable.face_4,
		R.drawable.face_5,
		R.drawable.face_6,
		R.drawable.face_7,
		R.drawable.face_8,
		R.drawable.face_9,
		R.drawable.face_10,
		R.drawable.face_11,
		R.drawable.face_12,
		R.drawable.face_13,
		R.drawable.face_14,
		R.drawable.face_15,
		R.drawable.face_16,
		R.drawable.face_17
	};
	
	static {
		// Filled in the static block so add and updateClipRect never meet a null list.
		for (int i = 0; i < messageLists.length; i++) {
			messageLists[i] = new Vector();
		}
	}
	
	int channel;
	/**
	 * The panel last laid out, set in updateClipRect and cleared in onUpdate; add writes bubbles
	 * into it only while it is set.
	 */
	private static ChatChannelPanel current;
	
	public ChatChannelPanel(int channel) {
		super(13501);
		this.channel = channel;
	}

	// Replaces each <img src="..."> tag of the HTML form with the matching face escape code
	public static SpannableStringBuilder htmlToSpannable(Editable html) {
		// Returns null for null or empty input. Html.toHtml serialises the text, and each tag
		// starting with "<img" is read from offset i+10, just past the ten characters of <img
		// src=", up to the next quote. That text is parsed as a decimal resource id, so a
		// non-numeric src throws NumberFormatException out of this method. An id not found in
		// faceDrawables yields an empty escape, and the tag simply vanishes.
		SpannableStringBuilder ssb = null;
		if (html != null && html.length() > 0) {
			ssb = new SpannableStringBuilder(Html.toHtml(html));
			StringBuffer faceId = new StringBuffer();
			for (int i = 0; i < ssb.length(); i++) {
				if (ssb.charAt(i) == '<' && i + 3 < ssb.length()
						&& ssb.charAt(i + 1) == 'i' && ssb.charAt(i + 2) == 'm'
						&& ssb.charAt(i + 3) == 'g') {
					faceId.delete(0, faceId.length());
					int j;
					for (j = i + 10; j < ssb.length() && ssb.charAt(j) != '"'; j++) {
						faceId.append(ssb.charAt(j));
					}
					CharSequence escape = faceToEscape(Integer
							.parseInt(faceId.subSequence(0, faceId.length())
									.toString()));
					// Deletes from '<' through the character after the closing quote, so the
					// escape is inserted where the tag began.
					ssb.delete(i, j + 2);
					ssb.insert(i, escape);
				}
			}
			// Drops the final character of the serialised text.
			ssb.delete(ssb.length() - 1, ssb.length());
		}
		return ssb;
	}

	public static void add(ChatMessage message, int channel) {
		if (message != null) {
			// Evicting the oldest entry at 20 caps each channel at 20. channel must be 0 to 8, or
			// the array access throws.
			if (messageLists[channel].size() >= 20) {
				messageLists[channel].remove(0);
			}
			messageLists[channel].add(message);
			
			if (current != null && current.channel == channel) {
				ChatChannelPanel list = current;
				// Captured before the new bubble changes the content height.
				boolean scrolledBefore = list.scrollArea.isScrollable();
				int offset = 0;
				// Mirrors the eviction in the visible list and records the removed bubble's height
				// for the offset correction below.
				if (list.messageList.getItemCount() >= 20) {
					offset = list.messageList.getItem(0).height;
					list.messageList.removeItemAt(0);
				}
				ChatBubble bubble = new ChatBubble(list, message,
						list.messageList.getItemCount(), list.messageList.height, list.width);
				bubble.setItemClickListener(list.itemClickListener);
				bubble.setTouchListener(list.touchListener);
				list.messageList.addItem(bubble);
				// If the content already scrolled, fling. Otherwise the removed height is added
				// back, so a 40-high bubble dropped at offset -100 moves the offset to -60.
				if (scrolledBefore) {
					list.scrollArea.fling();
				}
				else {
					if (offset > 0) {
						list.scrollArea.setScrollOffset(list.scrollArea.getScrollOffset() + offset);
					}
				}
			}
		}
	}
	
	private final int kind = 1;

	public static void promptTalkTo(int targetId, String targetName) {
		// Ids of 10000 or less, null names and blank names open nothing and leave the stored
		// target unchanged.
		if (targetId > 10000 && targetName != null && !"".equals(targetName.trim())) {
			// Builds a new Unit from the id and name for NameInputListener, with priority2 set to
			// -1.
			Unit u = new Unit();
			u.tileId = targetId;
			u.name = targetName;
			u.priority2 = -1;
			if (talkTargetId != targetId) {
				talkTargetId = targetId;
				talkTargetName = targetName;
			}

			// The prompt text is less_than + tip_talk_to_1 + name + tip_talk_to_2 + more_than; the
			// id and name travel as the prompt's argument array.
			GameView.instance.showPrompt((byte) 1, null, 
					MainActivity.instance.getString(R.string.less_than)
					+ MainActivity.instance.getString(R.string.tip_talk_to_1)
					+ targetName
					+ MainActivity.instance.getString(R.string.tip_talk_to_2)
					+ MainActivity.instance.getString(R.string.more_than), 
					new Object[] { targetId, targetName },
					new NameInputListener(u));
		}
	}
	
	/**
	 * Like promptTalkTo, but it copies the level from an existing Unit, skips the id and name
	 * checks and answers through SearchInputListener; null does nothing.
	 */
	public static void promptTalkToEntry(Unit su) {
		if (su != null) {
			Unit u = new Unit();
			u.tileId = su.tileId;
			u.name = su.name;
			u.level = su.level;
			u.priority2 = -1;
			if (talkTargetId != su.tileId) {
				talkTargetId = su.tileId;
				talkTargetName = su.name;
			}

			GameView.instance.showPrompt((byte) 1, null, 
					MainActivity.instance.getString(R.string.less_than)
					+ MainActivity.instance.getString(R.string.tip_talk_to_1)
					+ su.name
					+ MainActivity.instance.getString(R.string.tip_talk_to_2)
					+ MainActivity.instance.getString(R.string.more_than), 
					new Object[] { su.tileId, su.name },
					new SearchInputListener(u));
		}
	}
	
	/**
	 * Opens the same prompt with no listener and without any checks, then stores the target;
	 * ChatInputListener calls it with the remembered target.
	 */
	public static void notifyTalkTo(int targetId, String targetName) {
		GameView.instance.showPrompt((byte) 1, null,
				MainActivity.instance.getString(R.string.less_than)
				+ MainActivity.instance.getString(R.string.tip_talk_to_1)
				+ targetName
				+ MainActivity.instance.getString(R.string.tip_talk_to_2)
				+ MainActivity.instance.getString(R.string.more_than), 
				new Object[] { targetId, targetName }, null);
		if (talkTargetId != targetId) {
			talkTargetId = targetId;
			talkTargetName = targetName;
		}
	}

	MenuList messageList;
	private KineticPanel scrollArea;

	private ClickListener inputListener = new ChatInputListener(this);
	private ClickListener itemClickListener = new ChatItemClickListener(this);
	private TouchListener touchListener = new BubbleTouchHandler(this);
	
	@Override
	public final void updateClipRect() {
		// Registers this panel as the live target for add before building its views.
		current = this;
		int horizontalPadding = model.getTabOffsetX();
		int titleHeight = TabPanel.getCenterBorderHeight();
		// The input bar sits one tab-offset inset above the bottom edge, with the same inset on
		// both sides. The scroll area fills the space between the title border and the bar, one
		// inset above the bar.
		int y = this.height - horizontalPadding;
		ClickableView inputBox = new ClickableView(1, horizontalPadding, y);
		inputBox.setFrameResizing(R.drawable.chatbarbg);
		inputBox.width = this.width - (horizontalPadding << 1);
		inputBox.y = y - inputBox.height;
		inputBox.setCaption(MainActivity.instance.getString(R.string.input_chat_messages));
		inputBox.setClickListener(inputListener);
		addChild(inputBox);
		scrollArea = new KineticPanel(horizontalPadding, horizontalPadding + titleHeight,
				this.width - (horizontalPadding << 1), inputBox.y - horizontalPadding - titleHeight,
				(byte) 0);
		addChild(scrollArea);
		messageList = new MenuList(scrollArea.width, 0);
		scrollArea.setContent(messageList);
		messageList.clear();
		int itemY = 0;
		// Each bubble gets its message's index in the channel list; ChatItemClickListener looks
		// the message up in this same list by the tapped view's zOrder. Null entries are skipped
		// but still use up an index.
		for (int i = 0; i < messageLists[channel].size(); i++) {
			ChatMessage m = (ChatMessage) messageLists[channel].get(i);
			if (m != null) {
				ChatBubble bubble = new ChatBubble(this, m, i, itemY, this.width);
				bubble.setItemClickListener(itemClickListener);
				bubble.setFrameWithoutSize(touchListener);
				messageList.addItem(bubble);
				itemY += bubble.height;
			}
		}
		// When the bubbles overflow, the offset is half the list height, capped at the overflow: a
		// 600-high list in a 400-high area gives min(300, 200) = 200, which is set as -200.
		if (messageList.height > scrollArea.height) {
			int offset = messageList.height >> 1;
			offset = offset > messageList.height - scrollArea.height ? 
					messageList.height - scrollArea.height : offset;
			scrollArea.setScrollOffset(-offset);
		}
		scrollArea.fling();
	}
	
	@Override
	public final void onUpdate() {
		super.onUpdate();
		// Only the panel that registered itself unregisters, so a newer live panel is left in
		// place.
		if (current == this)
			current = null;
	}
	
	// Escape code "\eXX" of the face drawable, or an empty string if it is no face
	private static CharSequence faceToEscape(int face) {
		String escape = "";
		for (int i = 0; i < faceDrawables.length; i++) {
			if (face == faceDrawables[i]) {
				// The index becomes two lowercase hex digits, zero-padded: index 11 gives \e0b and
				// index 17 gives \e11. The first match wins.
				String escapert = Integer.toHexString(i);
				escape = "\\e" + (escapert.length() < 2 ? ("0" + escapert) : escapert);
				break;
			}
		}
		return escape;
	}

	public static void resetTalkTarget() {
		talkTargetId = -1;
		talkTargetName = null;
	}
	
	/**
	 * Empties the stored messages only; bubbles already on screen stay until the panel is rebuilt.
	 */
	public static void clear() {
		for (int i = 0; i < messageLists.length; i++) {
			messageLists[i].clear();
		}
	}
}
