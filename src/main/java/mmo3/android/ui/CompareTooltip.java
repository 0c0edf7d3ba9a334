/*
 * Builds a bordered popup with one content widget: wrapped text, rich text, an item description
 * with a Compare button and optional avatar, a choice list, or a number slider. With an anchor
 * widget, the popup sits beside it behind a pointer arrow; without one, it is centred. The
 * constructor places the arrow and limits the content area. A content method then fills the
 * KineticPanel, and show() sizes and places the frame around it. Modal instances use
 * PopupDialog.openCount to decide which one draws the fading shade, and releases outside or on the
 * popup dismiss it and notify the finish listener.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.view.MotionEvent;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.DestroyListener;
import mmo3.android.ui.list.FinishListener;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.IntListener;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class CompareTooltip extends ContainerWidget {

	private static final int BORDER = ScreenMetrics.resources.getDimensionPixelSize(R.dimen.window_border);
	/**
	 * Largest content size when no arrow narrows it: the usable screen less one BORDER on each
	 * side.
	 */
	private static final int MAX_WIDTH = ScreenMetrics.usableWidth - (BORDER << 1);
	private static final int MAX_HEIGHT = ScreenMetrics.usableHeight - (BORDER << 1);
	private static Paint paint = new Paint(0x1/* Paint.ANTI_ALIAS_FLAG */);
	static {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}
	/**
	 * Stacking level among modal popups, taken from PopupDialog.openCount at construction;
	 * drawBackground shades only while it equals the current count.
	 */
	private final int layer2;
	private ImageWidget frame = null;
	private KineticPanel contentLayout = null;
	private ImageWidget arrow = null;

	/**
	 * margin pads the content inside the frame; the two max values cap the content and are
	 * narrowed by the arrow side and by the content methods.
	 */
	private int margin = 0, maxContentWidth = MAX_WIDTH, maxContentHeight = MAX_HEIGHT;
	private Widget anchorView = null;
	/**
	 * Anchor box as {x, y, width, height} in absolute coordinates; null means the popup is centred
	 * and has no arrow.
	 */
	private int[] anchorBounds = null;
	private int[][] anchorRects = null;
	/**
	 * Widget found under an outside touch at ACTION_DOWN; non-modal popups forward the rest of
	 * that gesture to it.
	 */
	private Widget touchedChild = null;
	private Widget touchTarget;
	private boolean touchStarted = false, anchorHorizontal = true, touchDismiss = true, drawEnabled = true,
			forwardTouches = false, modal = false;

	public CompareTooltip(Widget anchor, boolean horizontal) {
		this(anchor, horizontal, false);
	}

	public CompareTooltip(Widget anchor, boolean horizontal, boolean modal) {
		this(anchor, horizontal, modal, (byte) 0);
	}

	private CompareTooltip(Widget anchor, boolean horizontal, boolean modal, byte marker) {
		super(15002);
		setAccepting(true);
		enabled = true;
		this.modal = modal;
		anchorHorizontal = horizontal;
		anchorView = anchor;
		if (modal) {
			// Example: with no modal open, layer2 is 1 and the shade starts transparent and fades
			// in; a second modal gets 2 and starts at half-opacity black.
			layer2 = PopupDialog.openCount + 1;
			if (layer2 > 1) {
				shadeColor = 0x80000000;
			}
		} else {
			layer2 = PopupDialog.openCount;
		}
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		frame = new ImageWidget(0, 0);
		frame.setFrameResizing(R.drawable.window_border);
		addChild(frame);
		// Sized from the frame as it stands now; updatePosition later resizes both to fit the
		// content.
		contentLayout = new KineticPanel(BORDER, BORDER, frame.width - (BORDER << 1), frame.height - (BORDER << 1),
				(byte) 0);
		frame.addChild(contentLayout);
		// Calculate the bounding box of all anchors
		if (anchorView != null) {
			anchorBounds = new int[4];
			int[] pos = anchorView.getAbsolutePosition();
			anchorBounds[0] = pos[0];
			anchorBounds[1] = pos[1];
			anchorBounds[2] = anchorView.width;
			anchorBounds[3] = anchorView.height;
		} else if (anchorRects != null) {
			anchorBounds = new int[] { ScreenMetrics.usableWidth, ScreenMetrics.usableHeight, 0, 0 };
			for (int i = 0; i < anchorRects.length; i++) {
				if (anchorRects[i] != null) {
					if (anchorRects[i][0] < anchorBounds[0])
						anchorBounds[0] = anchorRects[i][0];
					if (anchorRects[i][1] < anchorBounds[1])
						anchorBounds[1] = anchorRects[i][1];
					if ((anchorRects[i][0] + anchorRects[i][2] - anchorBounds[0]) > anchorBounds[2]) {
						anchorBounds[2] = anchorRects[i][0] + anchorRects[i][2] - anchorBounds[0];
					}
					if ((anchorRects[i][1] + anchorRects[i][3] - anchorBounds[1]) > anchorBounds[3]) {
						anchorBounds[3] = anchorRects[i][1] + anchorRects[i][3] - anchorBounds[1];
					}
				}
			}
		}
		if (anchorBounds != null) {
			int anchorCenterX = anchorBounds[0] + (anchorBounds[2] >> 1);
			int anchorCenterY = anchorBounds[1] + (anchorBounds[3] >> 1);
			if (anchorHorizontal) {
				// An anchor centred right of offsetX gets the arrow on its left edge pointing
				// right, and the popup opens leftward; e.g. anchor x 600, arrow width 20 and
				// BORDER 8 give arrow.x 580 and maxContentWidth 564.
				if (anchorCenterX > ScreenMetrics.offsetX) {
					arrow = new ImageWidget(anchorBounds[0], anchorCenterY);
					arrow.setFrameResizing(R.drawable.window_arrow_right);
					arrow.x -= arrow.width;
					arrow.y -= (arrow.height >> 1);
					maxContentWidth = arrow.x - (BORDER << 1);
				} else {
					// Otherwise the arrow sits on the anchor's right edge pointing left, and the
					// width left is what remains to the screen's right side.
					arrow = new ImageWidget(anchorBounds[0] + anchorBounds[2], anchorCenterY);
					arrow.setFrameResizing(R.drawable.window_arrow_left);
					arrow.y -= (arrow.height >> 1);
					maxContentWidth = ScreenMetrics.usableWidth - arrow.x - arrow.width - (BORDER << 1);
				}
				maxContentHeight = MAX_HEIGHT;
			} else {
				// Vertical mirror: an anchor centred below offsetY gets the arrow above it
				// pointing down, otherwise beneath it pointing up; only the height is narrowed.
				if (anchorCenterY > ScreenMetrics.offsetY) {
					arrow = new ImageWidget(anchorCenterX, anchorBounds[1]);
					arrow.setFrameResizing(R.drawable.window_arrow_down);
					arrow.x -= (arrow.width >> 1);
					arrow.y -= arrow.height;
					maxContentHeight = arrow.y - (BORDER << 1);
				} else {
					arrow = new ImageWidget(anchorCenterX, anchorBounds[1] + anchorBounds[3]);
					arrow.setFrameResizing(R.drawable.window_arrow_up);
					arrow.x -= (arrow.width >> 1);
					maxContentHeight = ScreenMetrics.usableHeight - arrow.y - arrow.height - (BORDER << 1);
				}
				maxContentWidth = MAX_WIDTH;
			}
			addChild(arrow);
		}
	}

	private void showMessage(String text, int textColor, Item3 item, boolean showAvatar) {
		// Each content method subtracts twice its margin from maxContentHeight, so calling more
		// than one keeps shrinking the height limit.
		margin = Layout.margin;
		maxContentHeight -= (margin << 1);
		TextLabel textLabel = new TextLabel(1, margin, 0);
		textLabel.setSingleLine(false);
		textLabel.setLineHeight(textColor);
		textLabel.setTextColor(0xff2e2405);
		textLabel.setAlignment(33);
		// Width 0 lets the first layout take the text's natural width; only text wider than
		// maxWidth is laid out again.
		textLabel.width = 0;
		textLabel.setJustifiedText(text, true);
		final int maxWidth = maxContentWidth - ((margin + Layout.margin) << 1);
		if (textLabel.width > maxWidth) {
			// Three width tiers, each used only if maxWidth allows it: offsetX for text under half
			// offsetY tall, three quarters of the screen for text under offsetY tall, else
			// maxWidth; e.g. usableWidth 1280 gives a 960 tier.
			if (maxWidth > ScreenMetrics.offsetX && textLabel.width > ScreenMetrics.offsetX
					&& textLabel.height < (ScreenMetrics.offsetY >> 1)) {
				textLabel.width = ScreenMetrics.offsetX;
				textLabel.setJustifiedText(text, true);
			} else if (maxWidth > ((ScreenMetrics.usableWidth * 3) >> 2)
					&& textLabel.width > ((ScreenMetrics.usableWidth * 3) >> 2)
					&& textLabel.height < ScreenMetrics.offsetY) {
				textLabel.width = (ScreenMetrics.usableWidth * 3) >> 2;
				textLabel.setJustifiedText(text, true);
			} else {
				textLabel.width = maxWidth;
				textLabel.setJustifiedText(text, true);
			}
		}
		if (textLabel.height > maxContentHeight) {
			// show scroll indicator
			frame.setAccepting(true);
		}
		// Weapon-type items get a container holding the text, an optional avatar and a Compare
		// button; margin drops to 0 because the container pads itself with Layout.margin.
		if (item != null && item.isWeaponType()) {
			margin = 0;
			Equipment equipment = (Equipment) item;
			final int unitSize = GameState.sizes[1];
			// Height is the text plus top and bottom margins plus one unit, so the button placed
			// below the text fills the bottom row exactly.
			ContainerWidget container = new ContainerWidget(17001, 0, textLabel.y, textLabel.width
					+ (Layout.margin << 1), textLabel.height + (Layout.margin << 1) + unitSize);
			if (showAvatar) {
				EffectView avatarView = new EffectView((AnimatedSprite) null);
				// The avatar is centred at three quarters of the width and a quarter of the
				// height.
				avatarView.x = (container.width * 3) >> 2;
				avatarView.y = container.height >> 2;
				// Built by createInfo on a copy of the player with this item, its animation
				// started and advanced once.
				AnimatedSprite avatar = ((PlayerCharacter) GameState.instance.player.copy())
						.createInfo((Equipment) item);
				avatar.playAnimation(-1);
				avatar.updateAnimation(false);
				avatarView.setEffect(avatar);
				avatarView.x -= (avatarView.width >> 1);
				avatarView.y -= (avatarView.height >> 1);
				container.addChild(avatarView);
			}
			textLabel.x = Layout.margin;
			textLabel.y = Layout.margin;
			container.addChild(textLabel);
			final int btnHeight = GameState.sizes[1];
			ClickableView btnCompare = new ClickableView(0, textLabel.y + textLabel.height + Layout.margin,
					container.width, btnHeight);
			btnCompare.setFrameResizing(R.drawable.button10);
			btnCompare.setSecondaryResizing(R.drawable.button15);
			btnCompare.setTextStyled(MainActivity.instance.getString(R.string.equip_compare), -205956,
					0xff2e2405, Layout.gap);
			btnCompare.setTextColor(0xffffffff);
			btnCompare.setClickListener(new CompareOnClick(this, equipment));
			container.addChild(btnCompare);
			contentLayout.setContent(container);
			frame.setAccepting(true);
		} else {
			contentLayout.setContent(textLabel);
		}

	}

	/**
	 * Non-accessories, or any call with a choice other than -1, open the equipment dialog
	 * directly; an accessory with -1 first gets a two-way slot prompt (rings for isAccessoryA,
	 * charms otherwise) whose CompareChoiceListener calls back here with a code. Each taken path
	 * breaks, so the loop runs once; a null item opens nothing.
	 */
	public static void showCompareDialog(Equipment item, byte choice) {
		Equipment equipment = item;
		while (equipment != null) {
			if (!equipment.isAccessoryA() && !equipment.isAccessoryB() || choice != -1) {
				final PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.equip_compare));
				dialog.showEquipment(equipment);
				dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), PopupDialog.createEmpty());
				dialog.show();
				break;
			}
			if (equipment == null)
				break;
			String[] choices;
			if (equipment.isAccessoryA()) {
				choices = new String[] { MainActivity.instance.getString(R.string.left_ring),
						MainActivity.instance.getString(R.string.right_ring) };
			} else {
				if (!equipment.isAccessoryB()) {
					choice = -1;
					continue;
				}
				choices = new String[] { MainActivity.instance.getString(R.string.left_charm),
						MainActivity.instance.getString(R.string.right_charm) };
			}
			final PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.equip_compare));
			dialog.showSelectionList(choices, new CompareChoiceListener(dialog, equipment));
			dialog.show();
			break;
		}
	}

	/**
	 * Same three-tier width fitting as showMessage, for rich text; setRichTextAutoHeight
	 * recomputes the height after each width change.
	 */
	private void fitTextLabel(TextLabel textLabel, RichText homeText) {
		textLabel.setRichTextAutoHeight(homeText);
		final int maxWidth = maxContentWidth - ((margin + Layout.margin) << 1);
		if (textLabel.width > maxWidth) {
			if (maxWidth > ScreenMetrics.offsetX && textLabel.width > ScreenMetrics.offsetX
					&& textLabel.height < (ScreenMetrics.offsetY >> 1)) {
				textLabel.width = ScreenMetrics.offsetX;
				textLabel.setRichTextAutoHeight(homeText);
			} else if (maxWidth > ((ScreenMetrics.usableWidth * 3) >> 2)
					&& textLabel.width > ((ScreenMetrics.usableWidth * 3) >> 2)
					&& textLabel.height < ScreenMetrics.offsetY) {
				textLabel.width = (ScreenMetrics.usableWidth * 3) >> 2;
				textLabel.setRichTextAutoHeight(homeText);
			} else {
				textLabel.width = maxWidth;
				textLabel.setRichTextAutoHeight(homeText);
			}
		}
		if (textLabel.height > maxContentHeight) {
			frame.setAccepting(true);
		}
	}

	/**
	 * Sizes the panel to its content's right and bottom edges, capped at the content limits, then
	 * wraps and places the frame; does nothing without content.
	 */
	private void updatePosition(boolean updateContent) {
		Widget content = contentLayout.getContent();
		if (content != null) {
			// Only show() passes true, so refreshItemInfo can resize without shifting the panel by
			// margin again.
			if (updateContent) {
				contentLayout.x += margin;
				contentLayout.y += margin;
			}
			contentLayout.setWidth(content.x + content.width);
			contentLayout.setHeight(content.y + content.height);
			if (contentLayout.width > maxContentWidth) {
				contentLayout.setWidth(maxContentWidth);
			}
			if (contentLayout.height > maxContentHeight) {
				contentLayout.setHeight(maxContentHeight);
			}

			// e.g. content 300x200 with margin 6 and BORDER 8 gives a 328x228 frame.
			frame.width = contentLayout.width + ((margin + BORDER) << 1);
			frame.height = contentLayout.height + ((margin + BORDER) << 1);
			if (anchorBounds == null) {
				// Center on the screen
				frame.x = (ScreenMetrics.usableWidth - frame.width) >> 1;
				frame.y = (ScreenMetrics.usableHeight - frame.height) >> 1;
			} else {
				int anchorCenterX = anchorBounds[0] + (anchorBounds[2] >> 1);
				int anchorCenterY = anchorBounds[1] + (anchorBounds[3] >> 1);
				// keep in screen
				if (anchorHorizontal) {
					// The frame sits past the arrow, away from the anchor, centred on the anchor
					// vertically and clamped to the screen's top and bottom.
					if (anchorCenterX > ScreenMetrics.offsetX) {
						frame.x = arrow.x - frame.width;
					} else {
						frame.x = arrow.x + arrow.width;
					}
					frame.y = anchorCenterY - (frame.height >> 1);
					if (frame.y < 0) {
						frame.y = 0;
					} else if (frame.y + frame.height > ScreenMetrics.usableHeight) {
						frame.y = ScreenMetrics.usableHeight - frame.height;
					}
				} else {
					// Likewise above or below the arrow, centred horizontally on the anchor and
					// clamped to the left and right edges.
					if (anchorCenterY > ScreenMetrics.offsetY) {
						frame.y = arrow.y - frame.height;
					} else {
						frame.y = arrow.y + arrow.height;
					}
					frame.x = anchorCenterX - (frame.width >> 1);
					if (frame.x < 0) {
						frame.x = 0;
					} else if (frame.x + frame.width > ScreenMetrics.usableWidth) {
						frame.x = ScreenMetrics.usableWidth - frame.width;
					}
				}
			}
		}
	}

	@Override
	public final void onUpdate() {
		// Modal popups decrement PopupDialog.openCount here, the counterpart of the increment in
		// show().
		super.onUpdate();
		if (modal)
			PopupDialog.openCount--;
	}

	@Override
	public final void onEvent(int action, MotionEvent event, int pointerId) {
		// Touches off both the frame and the anchor take the outside path; the rest fall through
		// to the tap handling below.
		int[] point = TouchDispatcher.getPointerPosition(event, pointerId);
		if (!frame.hitTestAbsolute(point[0], point[1])) {
			boolean onAnchor = false;
			if (anchorView != null && anchorView.hitTestAbsolute(point[0], point[1])) {
				onAnchor = true;
			} else if (anchorRects != null) {
				for (int i = 0; i < anchorRects.length; i++) {
					if (Layout.isInside(anchorRects[i][0], anchorRects[i][1], anchorRects[i][2],
							anchorRects[i][3], point[0], point[1])) {
						onAnchor = true;
						break;
					}
				}
			}
			if (!onAnchor) {
				// Marks the gesture as begun outside, so its release on the frame or anchor
				// dismisses only when touchDismiss is set.
				touchStarted = true;
				if (!modal) {
					if (action == MotionEvent.ACTION_DOWN) {
						// Non-modal popups keep the screen beneath usable: the widget hit at
						// ACTION_DOWN receives that gesture's events.
						touchedChild = TouchDispatcher.findTouchTarget(point[0], point[1]);
					}
					if (touchedChild != null)
						touchedChild.onEvent(action, event, pointerId);
				}
				if (action == MotionEvent.ACTION_UP && touchDismiss) {
					super.dispose();
					SoundManager.playSound(R.raw.audio_03);
					if (cancelListener != null) {
						cancelListener.onFinish();
					}
				}
				return;
			}
		}
		// On the frame or anchor a press clears touchStarted; its release dismisses, or with
		// forwardTouches hands the event to the anchor with pointer 0.
		if (action == MotionEvent.ACTION_DOWN) {
			touchStarted = false;
		} else if (action == MotionEvent.ACTION_UP) {
			if (!touchStarted) {
				if (touchTarget != null) {
					Widget target = touchTarget;
				}
				if (forwardTouches) {
					if (anchorView != null)
						anchorView.onEvent(action, event, 0);
				} else {
					super.dispose();
					SoundManager.playSound(R.raw.audio_03);
					if (cancelListener != null) {
						cancelListener.onFinish();
					}
				}
			} else if (touchDismiss) {
				super.dispose();
				SoundManager.playSound(R.raw.audio_03);
				if (cancelListener != null) {
					cancelListener.onFinish();
				}
			}
		}
	}

	@Override
	public final void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		// Modal popups shade the screen with holes for anchorRects, then redraw the anchor so it
		// stays visible above the shade.
		if (modal) {
			// Only the newest modal shades: the first modal has layer2 1, and show() raises
			// openCount to 1.
			if (layer2 == PopupDialog.openCount) {
				// punch holes for anchors
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				if (anchorRects != null) {
					for (int i = 0; i < anchorRects.length; ++i) {
						// XOR removes each anchor rectangle from the clip, leaving it unshaded.
						canvas.clipRect(anchorRects[i][0], anchorRects[i][1], anchorRects[i][0] + anchorRects[i][2],
								anchorRects[i][1] + anchorRects[i][3], Region.Op.XOR);
					}
				}
				paint.setColor(shadeColor);
				Layout.fillRect(canvas, width, height, paint);
				canvas.restore();
			}
			// draw the actual anchor
			if (anchorView != null && anchorBounds != null) {
				// The canvas is shifted to the anchor's box and shifted back even if drawing
				// throws.
				canvas.translate(anchorBounds[0], anchorBounds[1]);
				try {
					anchorView.draw(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
				canvas.translate(-anchorBounds[0], -anchorBounds[1]);
			}
		}
	}

	/**
	 * showTextWithAction adds the Compare button only for weapon-type items; showTextWithAvatar
	 * also adds the avatar.
	 */
	public final void showText(String text, int textColor) {
		showMessage(text, textColor, null, false);
	}

	public final void showTextWithAction(String text, int textColor, Item3 item) {
		showMessage(text, textColor, item, false);
	}

	private FinishListener cancelListener;

	@Override
	public final void setFinishListener(FinishListener listener) {
		cancelListener = listener;
	}

	private DestroyListener dismissListener;

	@Override
	public final void setDestroyListener(DestroyListener listener) {
		dismissListener = listener;
	}

	public final void showRichText(RichText homeText) {
		margin = Layout.margin;
		maxContentHeight -= (margin << 1);
		TextLabel textLabel = new TextLabel(1, 0, 0);
		textLabel.setSingleLine(false);
		textLabel.setAlignment(33);
		fitTextLabel(textLabel, homeText);
		contentLayout.setContent(textLabel);
	}

	public final void showStringChoices(String[] choices, OnSelectListener listener) {
		// Width is the widest choice plus Layout.extraWidth, capped at maxContentWidth; the height
		// is the content limit less Layout.gap.
		int maxWidth = Layout.maxTextWidth(choices) + Layout.extraWidth;
		if (maxWidth > maxContentWidth) {
			maxWidth = maxContentWidth;
		}
		MenuList menuList = new MenuList(maxWidth, maxContentHeight);
		menuList.setKeepSelection(false);
		menuList.updateClipRect();
		menuList.setTexts(choices, Layout.unit * 5 >> 1);
		menuList.setOnSelectListener(listener);
		menuList.height -= Layout.gap;
		contentLayout.setContent(menuList);
		frame.setAccepting(true);
	}

	public final void showButtons(ClickableView[] buttons, OnSelectListener listener) {
		int maxWidth = 0;
		// Same list layout, but the width comes from the widest button.
		for (int i = 0; i < buttons.length; i++) {
			if (maxWidth < buttons[i].width) {
				maxWidth = buttons[i].width;
			}
		}
		maxWidth += Layout.extraWidth;
		if (maxWidth > maxContentWidth) {
			maxWidth = maxContentWidth;
		}
		MenuList menuList = new MenuList(maxWidth, maxContentHeight);
		menuList.setKeepSelection(false);
		menuList.updateClipRect();
		menuList.appendItems(buttons);
		menuList.setOnSelectListener(listener);
		menuList.height -= Layout.gap;
		contentLayout.setContent(menuList);
		frame.setAccepting(true);
	}

	public final void showTextWithAvatar(String equippedInfo, int textColor, Item3 item) {
		showMessage(equippedInfo, textColor, item, true);
	}

	/**
	 * Refits and repositions in place only when the content is a TextLabel.
	 */
	public final void refreshItemInfo(RichText text) {
		if (contentLayout != null) {
			Widget widget = contentLayout.getContent();
			if (widget != null && widget instanceof TextLabel) {
				TextLabel textLabel = (TextLabel) widget;
				fitTextLabel(textLabel, text);
				updatePosition(false);
			}
		}
	}

	public final void addNumberButton(final int min, final int max, int value, IntListener listener) {
		margin = Layout.rowMargin;
		maxContentHeight -= (margin << 1);
		// The value button below the slider is two units wide and starts one unit left of the
		// slider's middle, so it is centred.
		StepSlider indexSlider = new StepSlider(0, 0, true, (byte) 0);
		indexSlider.setRange(min, max);
		indexSlider.setValue(value);
		// add a button for editing
		ClickableView valueButton = new ClickableView((indexSlider.width >> 1) - Layout.unit, indexSlider.height
				+ Layout.spacing, Layout.unit << 1, Layout.unit + (Layout.lineHeight << 1));
		valueButton.setFrameResizing(R.drawable.button9);
		valueButton.setText("" + value, -205956);
		// Taps go to InputValueListener with min and max; slider changes go to IndexSelectListener
		// with the button and the caller's listener.
		valueButton.setClickListener(new InputValueListener(this, min, max, indexSlider, valueButton));
		indexSlider.addChild(valueButton);
		indexSlider.setListener(new IndexSelectListener(this, valueButton, listener));
		// Extra height makes room for the button row beneath the slider.
		indexSlider.height += Layout.unit + (Layout.lineHeight * 3);
		contentLayout.setContent(indexSlider);
		frame.setAccepting(true);
	}

	@Override
	public final void afterEvents() {
		// The shade gains 10 alpha per call up to 128; e.g. 120 steps to 130, which is clamped to
		// 0x80.
		if (modal && (shadeColor >>> 24) < 128) {
			int alpha = (shadeColor >>> 24) + 10;
			if ((alpha <= 128)) {
				shadeColor = (alpha << 24) | (shadeColor & 0x00ffffff);
			} else {
				shadeColor = (0x80 << 24) | (shadeColor & 0x00ffffff);
			}
		}
		// Auto-dismisses once timeoutMillis has passed since show(); a non-positive value disables
		// this.
		if (timeoutMillis > 0 && System.currentTimeMillis() - lastShownTime > timeoutMillis) {
			super.dispose();
			SoundManager.playSound(R.raw.audio_03);
			if (cancelListener != null) {
				cancelListener.onFinish();
			}
		}
	}

	@Override
	public final void dispose() {
		// onEvent and afterEvents repeat these three steps around super.dispose() themselves.
		super.dispose();
		SoundManager.playSound(R.raw.audio_03);
		if (cancelListener != null)
			cancelListener.onFinish();
	}

	@Override
	public final void show() {
		// Layout runs before super.show() so the frame is sized and placed when it appears.
		updatePosition(true);
		SoundManager.playSound(R.raw.audio_03);
		super.show();
		// Raising openCount afterwards makes this modal's layer2 match it in drawBackground.
		if (modal)
			PopupDialog.openCount++;
		// Starts the timeout clock; the destroy listener is then invoked on every show().
		lastShownTime = System.currentTimeMillis();
		if (dismissListener != null) {
			dismissListener.onDestroy();
		}
	}

	private long lastShownTime = 0;
	private int timeoutMillis = -1;

	@Override
	public final void handleAction() {
		if (drawEnabled)
			super.handleAction();
	}

	private int shadeColor = 0;

	public final void updateClipRect() {
		// Stops releases of gestures begun outside from dismissing; a tap started and ended inside
		// still dismisses.
		touchDismiss = false;
	}
}
