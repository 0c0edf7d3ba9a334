/*
 * Builds a chat and text-entry bar: an edit field with channel, speaker, smiley and send or OK
 * buttons laid out in a RelativeLayout. Button clicks only record the clicked view id in
 * pendingAction through InputClickListener, and performPendingAction later acts on it: it sends
 * the message, or it opens the channel, speaker or insert menu. setMode switches between the plain
 * OK layout and the talk or chat layouts with a send button. setVisibility shows or hides the
 * keyboard, and on hiding it passes the entered text to the send and change listeners.
 */
package mmo3.android.chatinput;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenor.game.uc.R;

import java.util.Vector;

import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import mmo3.android.archive.Layout;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.trade.ChatChannelPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class ChatInputBar extends RelativeLayout {
	/**
	 * Edit-field margins for MODE_NORMAL, in pixels; the talk margins further down are used for
	 * MODE_TALK and MODE_CHAT.
	 */
	public static final int normalLeftMargin;

	public static final int normalTopMargin;

	public static final int normalRightMargin;

	public static final int normalBottomMargin;

	static final byte MODE_NORMAL = 0;

	static final byte MODE_TALK = 1;

	static final byte MODE_CHAT = 2;

	/**
	 * Bit flags combined in inputType by setInputType; the values 1, 2, 8 and 16 are separate
	 * bits, so they can be ORed together.
	 */
	static final byte TYPE_NUMBER = 1;

	static final byte TYPE_UPPERCASE = 2;

	static final byte TYPE_LIMITBYLENGTH = 8;

	static final byte TYPE_PASSWORD = 16;

	/**
	 * Starts at -1, so the first setMode call with any of the three modes always counts as a
	 * change and lays the bar out.
	 */
	byte mode;

	private byte inputType;

	private TextEntryListener changeListener;

	private TextLabel sendListener;

	public static final int talkLeftMargin;

	public static final int talkTopMargin;

	public static final int talkRightMargin;

	public static final int talkBottomMargin;

	/**
	 * Shared zero-length array passed to setFilters to remove any length limit.
	 */
	private static final InputFilter[] emptyFilters;

	InputMethodManager inputMethodManager;

	ImageEditText inputField;

	/**
	 * Key listener the field had on construction; setInputType restores it when neither the digit
	 * nor the upper-case flag is set.
	 */
	private final KeyListener defaultKeyListener;

	OutlinedTextView modeButton;

	SpeakerToggle speakerButton;

	private ImageView smileButton;

	private OutlinedTextView sendButton;

	boolean speakerOn;

	/**
	 * Text taken from the field on a send click, just before the field is cleared; case 4 of
	 * performPendingAction sends it.
	 */
	Editable pendingText;

	/**
	 * When non-null, element 0 must be an Integer and element 1 a String; performPendingAction
	 * then sends as chat type 5 with these as target values.
	 */
	private Object[] extraArgs;

	private View.OnClickListener clickListener;

	/**
	 * Id of the last clicked button (1 to 4), or -1 when nothing waits; performPendingAction reads
	 * it and resets it.
	 */
	int pendingAction;

	boolean sendPending;

	private Widget popupMenu;

	CompareTooltip menuPopup;

	Runnable updateRunnable;

	Runnable refreshRunnable;

	Runnable hideRunnable;

	StateListener2 dialogListener;

	private TextView.OnEditorActionListener editorActionListener;

	static {
		// The static initializer needs ScreenMetrics.resources to be set before this class is
		// first loaded.
		Resources _res = ScreenMetrics.resources;
		normalLeftMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_normal_left);
		normalTopMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_normal_top);
		normalRightMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_normal_right);
		normalBottomMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_normal_bottom);
		talkLeftMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_talk_left);
		talkTopMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_talk_top);
		talkRightMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_talk_right);
		talkBottomMargin = _res.getDimensionPixelSize(R.dimen.chat_edit_text_talk_bottom);
		emptyFilters = new InputFilter[0];
	}

	public ChatInputBar(Context context) {
		super(context);
		mode = -1;
		inputType = -1;
		changeListener = null;
		speakerOn = false;
		extraArgs = null;
		clickListener = new InputClickListener(this);
		pendingAction = -1;
		sendPending = false;
		popupMenu = null;
		menuPopup = null;
		updateRunnable = new KeyboardHider(this);
		refreshRunnable = new HidePanelTask(this);
		hideRunnable = new ShowPanelTask(this);
		dialogListener = new DelayedRunCallback(this);
		editorActionListener = new InputActionListener(this);
		inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputField = new ImageEditText(this, context, editorActionListener);
		inputField.setSingleLine();
		inputField.setTextSize(13);
		inputField.setTextColor(0xFF2E2405);
		inputField.setBackgroundColor(Color.TRANSPARENT);
		inputField.setPadding(0, 0, 0, 0);
		inputField.setSelectAllOnFocus(true);
		addView(inputField, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		modeButton = new OutlinedTextView(context, Layout.buttonStyle);
		// Ids 1 to 4 double as the pendingAction codes handled in performPendingAction, and as
		// anchors for the LEFT_OF rules below.
		modeButton.setId(1);
		modeButton.setTextSize(Layout.buttonTextSize);
		modeButton.setOnClickListener(clickListener);
		// Outside normal chat the guild name list is used, and the index is clamped first so it
		// stays inside that list.
		if (GameState.instance != null && GameState.instance.player != null && !GameState.instance.player.isNormalChat()) {
			clampGuildChannel();
			modeButton.setLabel(ChatChannelPanel.guildChannelShortNames[ChatChannelPanel.selectedChannel]);
		} else {
			modeButton.setLabel(ChatChannelPanel.channelShortNames[ChatChannelPanel.selectedChannel]);
		}
		modeButton.setGravity(Gravity.CENTER);
		// Button width is twice the button text size.
		RelativeLayout.LayoutParams ps3 = new RelativeLayout.LayoutParams(Layout.buttonTextSize << 1, LayoutParams.FILL_PARENT);
		ps3.leftMargin = Layout.buttonMargin;
		ps3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ps3.addRule(RelativeLayout.CENTER_VERTICAL);
		modeButton.setClickable(true);
		addView(modeButton, ps3);

		sendButton = new OutlinedTextView(context, Layout.buttonStyle);
		sendButton.setId(4);
		sendButton.setTextSize(Layout.buttonTextSize);
		sendButton.setOnClickListener(clickListener);
		sendButton.setGravity(Gravity.CENTER);
		// Send button width is three sixteenths of offsetX, e.g. offsetX 320 gives 60.
		ps3 = new RelativeLayout.LayoutParams(ScreenMetrics.offsetX * 3 >> 4, LayoutParams.FILL_PARENT);
		ps3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ps3.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(sendButton, ps3);

		smileButton = new ImageView(context);
		smileButton.setId(3);
		smileButton.setOnClickListener(clickListener);
		smileButton.setImageResource(R.drawable.smile);
		smileButton.setClickable(true);
		ps3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Smiley sits left of the send button (id 4), and the speaker button sits left of the
		// smiley (id 3).
		ps3.addRule(RelativeLayout.LEFT_OF, 4);
		ps3.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(smileButton, ps3);

		speakerButton = new SpeakerToggle(context);
		speakerButton.setId(2);
		speakerButton.setOnClickListener(clickListener);
		speakerButton.setClickable(true);
		speakerButton.setSelected(speakerOn);
		ps3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ps3.addRule(RelativeLayout.LEFT_OF, 3);
		ps3.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(speakerButton, ps3);

		setFocusableInTouchMode(true);
		// Read after the field is built, before any setInputType call can replace the listener.
		defaultKeyListener = inputField.getKeyListener();
	}

	/**
	 * Forgets the popup menu once it has been closed, so the next menu click builds a new one.
	 */
	static void clearMenuState(ChatInputBar bar) {
		bar.menuPopup = null;
	}

	/**
	 * Drops a send that was waiting for the speaker confirmation.
	 */
	static void clearPendingSend(ChatInputBar bar) {
		bar.sendPending = false;
	}

	/**
	 * Pulls selectedChannel back to the last guild entry when it points past the guild list, e.g.
	 * three guild types and channel 5 give 2; smaller values are left as they are.
	 */
	private static void clampGuildChannel() {
		if (ChatChannelPanel.selectedChannel >= ChatChannelPanel.guildChannelTypes.length) {
			ChatChannelPanel.selectedChannel = ChatChannelPanel.guildChannelTypes.length - 1;
		}
	}

	final void showChatFaceDialog() {
		// Posts refreshRunnable to the UI thread before the dialog opens; the dialog closing goes
		// to dialogListener.
		MainActivity.instance.runOnUiThread(refreshRunnable);
		PopupDialog dialog = new PopupDialog((byte)0);
		dialog.setText(MainActivity.instance.getString(R.string.insert_chatface));
		dialog.addFaceGrid(new FaceSelectListener(this));
		dialog.setStateListener(dialogListener);
		dialog.show();
	}

	final void showMissionDialog() {
		MainActivity.instance.runOnUiThread(refreshRunnable);
		PopupDialog dialog = new PopupDialog((byte)0);
		dialog.setText(MainActivity.instance.getString(R.string.insert_mission));
		Vector vector = new Vector();
		// Collects only the non-null skillBook entries, and the same vector is passed to the
		// select listener, so list positions match the shown rows.
		for (int i = 0; i < GameState.instance.player.skillBook.length; i++) {
			if (GameState.instance.player.skillBook[i] != null) {
				vector.add(GameState.instance.player.skillBook[i]);
			}
		}
		Object[] content = {vector};
		dialog.showResultList(content, MainActivity.instance.getString(R.string.tip_no_mission_in_list), new MissionSelectListener(this, dialog, vector));
		dialog.setStateListener(dialogListener);
		dialog.show();
	}

	final void showItemsDialog() {
		MainActivity.instance.runOnUiThread(refreshRunnable);
		PopupDialog dialog = new PopupDialog((byte)0);
		dialog.setText(MainActivity.instance.getString(R.string.insert_items));
		dialog.showDialog(new ItemSelectListener(this));
		dialog.setStateListener(dialogListener);
		dialog.show();
	}

	public final void performPendingAction() {
		if (pendingAction != -1) {
			// The action is copied and pendingAction reset before anything runs, so a repeated
			// call does not run the same click twice.
			final int ppa = pendingAction;
			pendingAction = -1;
			String[] elements;
			switch (ppa) {
				case 4 :
					// The message goes out only in talk or chat mode, with non-empty pending text
					// and a loaded player.
					if (mode == MODE_TALK || mode == MODE_CHAT) {
						if (pendingText != null && pendingText.length() > 0) {
							if (GameState.instance != null && GameState.instance.player != null) {
								byte chatType;
								if (GameState.instance.player.isNormalChat()) {
									chatType = ChatChannelPanel.channelTypes[ChatChannelPanel.selectedChannel];
								} else {
									clampGuildChannel();
									chatType = ChatChannelPanel.guildChannelTypes[ChatChannelPanel.selectedChannel];
								}
								GameState.chatType = chatType;
								// The speaker flag goes on the message only when it is switched on
								// and the player has at least one speaker target.
								final boolean specialChannel = speakerOn && GameState.instance.player.countSpeakerTargets() > 0;

								String string = Html.fromHtml(ChatChannelPanel.htmlToSpannable(pendingText).toString()).toString();
								// Drops the last two characters of the converted text; the
								// converted string must be at least two characters long, or
								// substring throws.
								string = string.substring(0, string.length() - 2);
								ChatMessage cMessage = null;
								// With extraArgs set, the message is type 5 and chatType is
								// overwritten to 5, which also keeps the scene echo below from
								// running.
								if (extraArgs != null) {
									cMessage = ChatMessage.create((byte)5, string, ((Integer)extraArgs[0]).intValue(), (String)extraArgs[1], specialChannel ? (byte)1
											: (byte)0);
									chatType = 5;
								} else {
									cMessage = ChatMessage.create(chatType, string, -1, null, specialChannel ? (byte)1 : (byte)0);
								}
								Packet request = Packet.buildEntityInfo(cMessage);
								// GameState.useSocket picks sendPacket; otherwise the packet goes
								// through GameView.send.
								if (GameState.useSocket) {
									GameView.sendPacket(request);
								} else {
									GameView.send(false, request);
								}
								// Only plain channel-2 messages are also handed to the active
								// scene, and only when the game is ready and the scene allows
								// chat.
								if (extraArgs == null && GameState.isReady() && GameView.activeScene.canChat && chatType == 2) {
									GameView.activeScene.sendChat(string);
								}

								// The speaker setting lasts for one sent message.
								speakerOn = false;
							}
						}
					}
					// These two steps run on every send click, even when nothing was sent because
					// of the mode or empty text.
					sendPending = true;
					MainActivity.instance.runOnUiThread(refreshRunnable);
					break;

				case 1 :
					// The anchor widget is created once, with the width of GameState.sizes[0] and
					// the bar height at that moment; later menus only move its x.
					if (popupMenu == null) {
						popupMenu = new Widget(-1, 17001);
						popupMenu.width = GameState.sizes[0];
						popupMenu.height = getHeight();
					}
					popupMenu.x = 0;
					// Any open menu is disposed before a new one replaces it, so only one is shown
					// at a time.
					if (menuPopup != null) {
						menuPopup.dispose();
					}
					menuPopup = new CompareTooltip(popupMenu, false);

					if (GameState.instance.player.isNormalChat()) {
						elements = ChatChannelPanel.channelShortNames;
					} else {
						elements = ChatChannelPanel.guildChannelShortNames;
					}
					menuPopup.showStringChoices(elements, new OptionSelectListener(this, elements));
					menuPopup.show();
					break;

				case 2 :
					if (popupMenu == null) {
						popupMenu = new Widget(-1, 17001);
						popupMenu.width = GameState.sizes[0];
						popupMenu.height = getHeight();
					}
					// The anchor goes to 25/32 of usableWidth, e.g. 640 gives 500, near the
					// speaker button.
					popupMenu.x = ScreenMetrics.usableWidth * 25 >> 5;
					if (menuPopup != null) {
						menuPopup.dispose();
					}
					menuPopup = new CompareTooltip(popupMenu, false);
					menuPopup.showStringChoices(new String[] {(speakerOn ? MainActivity.instance.getString(R.string.speaker_off)
							: MainActivity.instance.getString(R.string.speaker_on))}, new SpeakerToggleListener(this));
					menuPopup.show();
					break;

				case 3 :
					if (popupMenu == null) {
						popupMenu = new Widget(-1, 17001);
						popupMenu.width = GameState.sizes[0];
						popupMenu.height = getHeight();
					}
					// The anchor goes to 27/32 of usableWidth, e.g. 640 gives 540, near the smiley
					// button.
					popupMenu.x = ScreenMetrics.usableWidth * 27 >> 5;
					if (menuPopup != null) {
						menuPopup.dispose();
					}
					menuPopup = new CompareTooltip(popupMenu, false);
					final int[] iconIds = new int[] {R.drawable.icon_insert_face, R.drawable.gameicon_28, R.drawable.gameicon_43};
					final String[] labels = new String[] {MainActivity.instance.getString(R.string.insert_chatface),
															MainActivity.instance.getString(R.string.insert_mission),
															MainActivity.instance.getString(R.string.insert_items)};
					final ClickableView[] buttons = new ClickableView[3];
					// Rows are 5/4 of GameState.sizes[1] tall, e.g. 32 gives 40, stacked at y = 0,
					// 40, 80, each one sixth of usableWidth wide.
					final int height = (GameState.sizes[1] * 5) >> 2;
					for (int i = 0; i < buttons.length; i++) {
						buttons[i] = new ClickableView(0, height * i, ScreenMetrics.usableWidth / 6, height);
						buttons[i].setOverlayResizing(iconIds[i]);
						buttons[i].setPlainText(labels[i]);
					}
					menuPopup.showButtons(buttons, new ModeSwitchListener(this));
					menuPopup.show();
					break;
			}
		}
	}

	public final void setMode(final byte newMode) {
		// Layout changes only when the mode actually changes; MODE_CHAT and MODE_TALK fall through
		// into the shared layout code after the speaker is reset. Other values are stored but
		// change no layout, and a repeated MODE_CHAT only refreshes the channel label, hint and
		// chatType.
		if (mode != newMode) {
			mode = newMode;
			switch (mode) {
				case MODE_CHAT :
				case MODE_TALK :
					speakerOn = false;
				case MODE_NORMAL :
					RelativeLayout.LayoutParams params;
					if (mode == MODE_NORMAL) {
						setBackgroundResource(R.drawable.chatbarbg);
						params = (RelativeLayout.LayoutParams)getLayoutParams();
						// The bar height follows the background drawable's intrinsic height; the
						// bar must already have layout params, so it has to be added to a parent
						// before setMode.
						params.height = getBackground().getIntrinsicHeight();
						params = (RelativeLayout.LayoutParams)inputField.getLayoutParams();
						params.setMargins(normalLeftMargin, normalTopMargin, normalRightMargin, normalBottomMargin);
						inputField.setLayoutParams(params);
						inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
						inputField.setImeActionLabel(MainActivity.instance.getString(R.string.ok), EditorInfo.IME_ACTION_DONE);
						modeButton.setVisibility(View.GONE);
						smileButton.setVisibility(View.GONE);
						speakerButton.setVisibility(View.GONE);
						sendButton.setLabel(MainActivity.instance.getString(R.string.ok));
						sendButton.setVisibility(View.VISIBLE);
					} else {
						String[] elements;
						String elementHint;
						byte type;
						if (mode == MODE_CHAT) {
							if (GameState.instance != null && GameState.instance.player != null && GameState.instance.player.isNormalChat()) {
								elements = ChatChannelPanel.channelShortNames;
								elementHint = MainActivity.instance.getString(R.string.less_than) + ChatChannelPanel.channelNames[ChatChannelPanel.selectedChannel]
										+ MainActivity.instance.getString(R.string.more_than);
								type = ChatChannelPanel.channelTypes[ChatChannelPanel.selectedChannel];
							} else {
								clampGuildChannel();
								elements = ChatChannelPanel.guildChannelShortNames;
								elementHint = MainActivity.instance.getString(R.string.less_than) + ChatChannelPanel.guildChannelNames[ChatChannelPanel.selectedChannel]
										+ MainActivity.instance.getString(R.string.more_than);
								type = ChatChannelPanel.guildChannelTypes[ChatChannelPanel.selectedChannel];
							}
						} else {
							// Talk mode has no channel, so its label, hint and type are never read
							// below.
							elements = null;
							elementHint = null;
							type = -1;
						}

						setBackgroundResource(R.drawable.chatbarbg4);
						params = (RelativeLayout.LayoutParams)getLayoutParams();
						params.height = getBackground().getIntrinsicHeight();
						params = (RelativeLayout.LayoutParams)inputField.getLayoutParams();
						params.setMargins(talkLeftMargin, talkTopMargin, talkRightMargin, talkBottomMargin);
						inputField.setLayoutParams(params);
						// When extractUiIndex is 0, IME_FLAG_NO_EXTRACT_UI asks the keyboard not
						// to switch to its full-screen edit view.
						if (GameState.extractUiIndex == 0) {
							inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
						} else {
							inputField.setImeOptions(EditorInfo.IME_ACTION_SEND);
						}
						inputField.setImeActionLabel(MainActivity.instance.getString(R.string.send), EditorInfo.IME_ACTION_SEND);
						if (mode == MODE_CHAT) {
							modeButton.setLabel(elements[ChatChannelPanel.selectedChannel]);
							inputField.setHint(elementHint);
							GameState.chatType = type;
							modeButton.setVisibility(View.VISIBLE);
						} else {
							modeButton.setVisibility(View.GONE);
						}
						smileButton.setVisibility(View.VISIBLE);
						speakerButton.setVisibility(View.VISIBLE);
						sendButton.setVisibility(View.VISIBLE);
						sendButton.setLabel(MainActivity.instance.getString(R.string.send));
					}
					break;
			}
		} else if (newMode == MODE_CHAT) {
			if (GameState.instance.player.isNormalChat()) {
				modeButton.setLabel(ChatChannelPanel.channelShortNames[ChatChannelPanel.selectedChannel]);
				inputField.setHint(MainActivity.instance.getString(R.string.less_than) + ChatChannelPanel.channelNames[ChatChannelPanel.selectedChannel]
						+ MainActivity.instance.getString(R.string.more_than));
				GameState.chatType = ChatChannelPanel.channelTypes[ChatChannelPanel.selectedChannel];
			} else {
				clampGuildChannel();
				modeButton.setLabel(ChatChannelPanel.guildChannelShortNames[ChatChannelPanel.selectedChannel]);
				inputField.setHint(MainActivity.instance.getString(R.string.less_than) + ChatChannelPanel.guildChannelNames[ChatChannelPanel.selectedChannel]
						+ MainActivity.instance.getString(R.string.more_than));
				GameState.chatType = ChatChannelPanel.guildChannelTypes[ChatChannelPanel.selectedChannel];
			}
		}
	}

	public final void setInputType(byte argType, int width) {
		// inputType is stored even when the flags are ignored, and setVisibility still checks its
		// number bit.
		inputType = argType;
		// Digits and upper case exclude each other; a request for both is ignored
		byte count = 0;
		if ((argType & TYPE_NUMBER) != 0) {
			count++;
		}
		if ((argType & TYPE_UPPERCASE) != 0) {
			count++;
		}
		// E.g. argType 9 (number plus length) with width 12 gives a digit-only field limited to 12
		// characters; argType 3 changes nothing on the field.
		if (count <= 1) {
			if ((argType & TYPE_NUMBER) != 0) {
				inputField.setKeyListener(DigitsKeyListener.getInstance());
			} else if ((argType & TYPE_UPPERCASE) != 0) {
				inputField.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.CHARACTERS));
			} else {
				inputField.setKeyListener(defaultKeyListener);
			}
			// A length limit is set only with the flag and a positive width; otherwise any earlier
			// limit is removed.
			if ((argType & TYPE_LIMITBYLENGTH) != 0 && width > 0) {
				InputFilter[] inputFilters = new InputFilter[] {new InputFilter.LengthFilter(width)};
				inputField.setFilters(inputFilters);
			} else {
				inputField.setFilters(emptyFilters);
			}
			if ((argType & TYPE_PASSWORD) != 0) {
				inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				// Passing null shows the text unmasked.
				inputField.setTransformationMethod(null);
			}
		}
	}

	public final void setTextAndHint(String text, String hint) {
		inputField.setText(text);
		inputField.setHint(hint);
	}

	public final void setChangeListener(TextEntryListener listener) {
		changeListener = listener;
	}

	public final void setSendListener(TextLabel listener) {
		sendListener = listener;
	}

	public final void setSingleLineMode(boolean singleLine) {
		// setSingleLine replaces the transformation method, so the previous one, such as password
		// masking, is put back afterwards.
		TransformationMethod method = inputField.getTransformationMethod();
		inputField.setSingleLine(singleLine);
		if (method != null) {
			inputField.setTransformationMethod(method);
		}
	}

	public final void setExtraArgs(Object[] extraArgs) {
		this.extraArgs = extraArgs;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Every touch on the bar is consumed, so it does not reach views behind it.
		return true;
	}

	@Override
	public final void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Any visibility change closes an open menu.
		if (menuPopup != null) {
			menuPopup.dispose();
			menuPopup = null;
		}

		if (visibility == View.VISIBLE) {
			inputField.requestFocus();
			// toggleSoftInput flips the keyboard state, so showing the bar while the keyboard is
			// already up would hide it.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (visibility == View.GONE || visibility == View.INVISIBLE) {
			// The window token is null while the bar is detached, and then there is no keyboard to
			// hide.
			if (getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			if (sendListener != null) {
				String sss = inputField.getText().toString();
				if ((inputType & TYPE_NUMBER) != 0) {
					// Blank numeric input is read as 0, and parseInt strips leading zeros, e.g.
					// "007" becomes "7"; text outside the int range makes parseInt throw
					// NumberFormatException.
					if (sss.trim().length() <= 0) {
						sss = "0";
					}
					sendListener.setPlainText("" + Integer.parseInt(sss));
				} else {
					sendListener.setPlainText(sss);
				}
			}

			if (changeListener != null) {
				// The listener receives the field's live Editable, not a copy.
				changeListener.onTextEntered(inputField.getText());
			}
		}
	}
}
