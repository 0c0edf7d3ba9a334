/*
 * Builds and submits a feedback form for the GM. updateClipRect lays out a logo, an issue-type
 * selector, a scrolling multi-line input and a send button, and all three clickable views share
 * one click listener. showTypeMenu lists the channel names for choosing a type. submitIssue mails
 * the input text under the current channel name, or shows a tip when it is blank.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Mail;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class GmFeedbackPanel extends MenuPanel
{
	/**
	 * Index into channelNames used as the mail title; starting at 1 picks the second name unless a
	 * type is chosen.
	 */
	int channelIndex = 1;
	ClickableView typeSelector;
	KineticPanel inputArea;
	ClickableView adviceLabel;
	private ClickListener clickListener = new PetMenuClickListener(this);
    /**
     * Filled from MainActivity.instance when the class is first loaded, so the activity must
     * already exist and the names keep the locale of that moment.
     */
    static final String[] channelNames = {
			MainActivity.instance
					.getString(R.string.gm_channel_pay),
			MainActivity.instance
					.getString(R.string.gm_channel_bug),
			MainActivity.instance
					.getString(R.string.gm_channel_account),
			MainActivity.instance
					.getString(R.string.gm_channel_password),
			MainActivity.instance
					.getString(R.string.gm_channel_item),
			MainActivity.instance
					.getString(R.string.gm_channel_actor),
			MainActivity.instance
					.getString(R.string.gm_channel_report),
			MainActivity.instance
					.getString(R.string.gm_channel_net),
			MainActivity.instance
					.getString(R.string.gm_channel_advice) };

	public GmFeedbackPanel() {
		super(13521);
	}

	static void showTypeMenu(final GmFeedbackPanel panel) {
		final CompareTooltip menu = new CompareTooltip(panel.typeSelector,
				true, true);
		// The choices are the same channelNames array that submitIssue indexes for the title.
		menu.showStringChoices(channelNames, new IssueTypeSelectListener(panel, menu));
		menu.show();
	}

	// the typed issue is sent as a mail to the GM account
	static void submitIssue(final GmFeedbackPanel panel) {
		final String text = panel.adviceLabel.getText();
		// Whitespace-only input counts as empty and only shows a tip.
		if (text != null && text.trim().length() > 0) {
			final Mail mail = new Mail();
			mail.recipientId = 1001;
			mail.recipientName = "gm";
			mail.title = channelNames[panel.channelIndex];
			mail.content = text;
			final Packet packet = Packet.ofMail(mail);
			GameView.send(false, packet);
			// The confirmation appears as soon as the packet is handed to GameView.send, without
			// waiting for any reply.
			GameView.showConfirmDialog(MainActivity.instance
					.getString(R.string.tip_gm_finish_advice),
					new FeedbackSentListener(panel));
		} else {
			GameView.instance.showTip(MainActivity.instance
					.getString(R.string.tip_gm_issue_content_empty));
		}
	}

	@Override
	public final void updateClipRect() {
		final int offsetStart = model.getTabOffsetX();
		final int centerH = model.getArrowHeight();
		final int centerBorder = TabPanel.getCenterBorderHeight();
		// Height left for content between the tab header and the bottom bar; with height 400, bar
		// 40, tab offset 10 and border 5 it is 400 - 40 - 30 = 330.
		final int centerY = height - centerH - (offsetStart + centerBorder << 1);
		final ImageWidget center = new ImageWidget(width >> 4, offsetStart
				+ centerBorder + Layout.ROW_HEIGHT);
		center
				.setFrameResizing(R.drawable.icon_logo_mini);
		center.resizeToFrame();
		addChild(center);
		// The selector sits right of the logo, a third of the panel wide, and its right padding
		// leaves room for the icon added below.
		typeSelector = new ClickableView(1, center.x + center.width
				+ Layout.SPACING, center.y, width / 3,
				GameState.sizes[1] - Layout.BORDER);
		(typeSelector)
				.setFrameResizing(R.drawable.bg_normal);
		(typeSelector).setPadding(Layout.SPACING, 0, GameState.sizes[1],
				0);
		(typeSelector).setCaption(MainActivity.instance
				.getString(R.string.tip_gm_issue_type));
		(typeSelector).setTextColor(0xffffffff);
		(typeSelector).setClickListener(clickListener);
		addChild((typeSelector));
		final ImageWidget typeIcon = new ImageWidget(width / 3
				- GameState.sizes[0], 0, GameState.sizes[0],
				GameState.sizes[1]);
		typeIcon
				.setOverlayResizing(R.drawable.icon_mail_list);
		(typeSelector).addChild(typeIcon);
		// Vertically centres the logo against the selector when the logo is shorter.
		if (center.height < typeSelector.height) {
			center.y += (typeSelector).height - center.height >> 1;
		}
		final int adviceY = center.y + center.height + Layout.ROW_HEIGHT;
		// adviceH is the input panel's bottom edge and its height is adviceH - adviceY; continuing
		// the example with border 2, the bottom edge is 10 + 5 + 330 - 2 = 343.
		final int adviceH = offsetStart + centerBorder + centerY - Layout.BORDER;
		final ImageWidget advicePanel = new ImageWidget(center.x,
				adviceY, width - (width >> 3), adviceH - adviceY);
		advicePanel.setAccepting(true);
		advicePanel
				.setFrameResizing(R.drawable.button10);
		addChild(advicePanel);
		final ImageWidget marquee = new ImageWidget(advicePanel.width >> 1,
				advicePanel.height >> 1);
		marquee
				.setFrameResizing(R.drawable.bg1);
		marquee.resizeToFrame();
		// The decoration is created at the panel centre, then shifted by half its size once
		// resizeToFrame has fixed that size.
		marquee.x -= marquee.width >> 1;
		marquee.y -= marquee.height >> 1;
		advicePanel.addChildToFront(marquee);
		// The scroll area is inset GAP*3 at each side and PADDING*3 at top and bottom.
		inputArea = new KineticPanel(Layout.GAP * 3, Layout.PADDING * 3,
				advicePanel.width - Layout.GAP * 6, advicePanel.height - Layout.PADDING
						* 6, (byte) 0);
		advicePanel.addChild(inputArea);
		// Fills the scroll area; its text is what submitIssue reads.
		adviceLabel = new ClickableView(2, 0, 0, inputArea.width,
				inputArea.height);
		(adviceLabel).setCaption(MainActivity.instance
				.getString(R.string.tip_gm_input_advice));
		(adviceLabel).setHighlightColor2(0xff8d795b);
		(adviceLabel).setSingleLine(false);
		(adviceLabel).setClickListener(clickListener);
		inputArea.setContent((adviceLabel));
		// The send button takes the bottom-right quarter, in the bar of height centerH below the
		// content.
		final ClickableView sendButton = new ClickableView(3,
				width * 3 >> 2, height - centerH, width >> 2, centerH);
		(sendButton)
				.setFrameResizing(R.drawable.bg_normal);
		(sendButton)
				.setLeftIcon(R.drawable.icon4);
		(sendButton).setTextStyled(MainActivity.instance
				.getString(R.string.send), 0xff177c50, 0xff2e2405, Layout.TEXT_SIZE);
		(sendButton).setFocusColor(0xff00ff00);
		(sendButton).setClickListener(clickListener);
		addChild((sendButton));
	}
}
