/*
 * Runs the mail screen: it lays out a side menu, a paged mail list, a detail view and a
 * batch-action bar, sends mail requests, and reacts to their replies in onResult. updateClipRect
 * builds every widget and sends the first list request. In onResult, opcode 90 fills mailItems
 * with MailDetailPanel rows, 91 loads one mail's details, 93 reports a received mail and 94
 * removes a deleted one. Batch actions store the number of requests they send in the pending
 * fields and act once the matching count falls back to zero. The hidden flag of batchButton serves
 * as the batch-selection mode throughout.
 */
package mmo3.android.trade;

import java.util.Vector;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.Mail;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.screen.ScreenMetrics;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.battle.ItemBundle;

/**
 * 邮件界面.
 */
public final class MailScreen extends MenuPanel {
	/**
	 * Delete requests sent by deleteChecked that still await an opcode 94 reply. removeMail counts
	 * it down and, in batch mode, holds back loading more mail until it reaches zero.
	 */
	int pendingReceiveCount = 0;
	/**
	 * Detail requests sent by acceptChecked that are still unanswered. Each opcode 91 reply
	 * decrements it, and the reply that brings it to zero calls confirmReceive.
	 */
	int pendingAcceptCount = 0;
	/**
	 * Receive requests sent by receiveChecked that are still unanswered. Each opcode 93 reply
	 * decrements it, and the last one shows the combined summary instead of a per-mail dialog.
	 */
	int pendingDeleteCount = 0;
	/**
	 * Three required-money totals, in the gold, silver, copper order their icons show, summed over
	 * the mails of the current batch receive. receiveChecked and confirmBatchReceive reset them
	 * before summing.
	 */
	int[] pendingSpentTotals = new int[3];
	/**
	 * Attachment stacks collected from the same mails, listed in the batch preview and in the
	 * final summary.
	 */
	Vector pendingAttachments = new Vector();
	/**
	 * Gift-money totals of those mails, with the same order and lifetime as pendingSpentTotals.
	 */
	int[] pendingGetTotals = new int[3];

	/**
	 * Row of mailItems whose mail is open or acted on singly. The value -1 means none, and both
	 * opcode 90 and removeMail reset it to that.
	 */
	int selectedIndex = -1;
	private TextLabel senderField;
	/**
	 * Three detail slots; showMail fills them from mail.attachments and ignores any stacks past
	 * the third.
	 */
	ItemSlot[] attachSlots;
	/**
	 * Required-money fields of the detail view, gold to copper. The gift fields below show the
	 * mail's money1 to money3.
	 */
	private TextLabel goldField;
	private TextLabel silverField;
	private TextLabel copperField;
	private TextLabel giftGoldField;
	private TextLabel giftSilverField;
	private TextLabel giftCopperField;
	/**
	 * Holds the open mail's content text inside detailScroll, whatever the name suggests.
	 */
	private TextLabel emptyLabel;
	/**
	 * Shows the loading text at start and the no-mail message later. It covers the same area as
	 * the list and the detail view, and setEmptyState and showMail keep only one of them active.
	 */
	private TextLabel statusLabel;
	/**
	 * Scrolls the content label inside the text frame of the detail view.
	 */
	private KineticPanel detailScroll;
	private ClickableView backButton;
	private ClickableView deleteButton;
	private ClickableView replyButton;
	private ClickableView receiveButton;
	ClickableView sendButton;
	/**
	 * Bar with select-all, delete-selected and accept-selected; setListEnabled shows it only in
	 * batch layout.
	 */
	private ContainerWidget bottomPanel;
	/**
	 * Top side-menu button, created hidden.
	 */
	ClickableView receiveMailButton;
	/**
	 * Hidden means every row is checked, as kept by updateSelectAllState; opcode 90 shows it again
	 * when a page adds rows in batch mode.
	 */
	ClickableView selectAllButton;
	private ClickableView deleteSelectButton;
	private ClickableView acceptSelectButton;
	/**
	 * Toggle at the bottom of the side panel; the batch paths read its hidden flag as batch mode,
	 * and most also require it to be active.
	 */
	ClickableView batchButton;
	ClickableView systemMailButton;
	ClickableView playerMailButton;
	
	/**
	 * Widgets are built later in updateClipRect, not here.
	 */
	public MailScreen() {
		super(13513);
	}
	
	/**
	 * Fires when the list scrolls to its end; removeMail also calls it directly to fetch more
	 * mail.
	 */
	private StateListener loadMoreListener = new ScrollEndListener2(this);
	
	/**
	 * Shared by every button and attachment slot created here; each one is built with its own id.
	 */
	private ClickListener buttonListener = new MailMenuHandler(this);

	/**
	 * One MailDetailPanel per mail, keyed by Mail.id; opcode 90 adds only ids not already present.
	 */
	MenuList mailItems;
	KineticPanel mailListView;
	private OnSelectListener listListener = new MailItemClickListener(this);
	 
	ContainerWidget content;

	/**
	 * Server list version from info[0]. A page with a different version clears the list first. It
	 * is 0 before the first reply and -1 after a null reply arrives while no rows exist.
	 */
	byte mailVersion;
	/**
	 * totalCount, pageIndex and loadedCount come from the last opcode 90 info array; removeMail
	 * decrements totalCount and loadedCount for each removed row.
	 */
	short totalCount;
	short pageIndex;
	byte loadedCount;

	/**
	 * Builds the whole screen once. It places a side panel of menu buttons on the left; to its
	 * right the status label, the list, the detail container and the batch bar share one area. It
	 * then sends the first list request. Positions come from running cursors (rowY, cursorX)
	 * advanced after each widget, so moving a block shifts everything placed after it.
	 */
	@Override
	public final void updateClipRect() {
		int tabOffset = model.getTabOffsetX();
		int borderHeight = TabPanel.getCenterBorderHeight();
		// Shift binds looser than addition, so this is height minus twice (tabOffset +
		// borderHeight); for example, 400 - ((10 + 20) << 1) = 340.
		int sideHeight = this.height - (tabOffset + borderHeight << 1);
		// The side menu takes a quarter of the usable screen width.
		int sideWidth = ScreenMetrics.usableWidth >> 2;
		ImageWidget sidePanel = new ImageWidget(tabOffset, borderHeight + tabOffset, sideWidth, sideHeight);
		sidePanel.setAccepting(true);
		sidePanel.setBgColor(-1777979);
		addChild(sidePanel);
		// Two-argument widgets take a position. Placing the corner at the panel's size and then
		// stepping back by its own size after resizeToFrame puts the corner art in the
		// bottom-right.
		ImageWidget corner = new ImageWidget(sidePanel.width, sidePanel.height);
		corner.setFrameResizing(R.drawable.corner12);
		corner.resizeToFrame();
		corner.x -= corner.width;
		corner.y -= corner.height;
		sidePanel.addChild(corner);
		// Menu buttons stack downward, each starting at the previous button's y plus its height.
		this.receiveMailButton = new ClickableView(1, 0, 0, sidePanel.width, Layout.rowHeight);
		this.receiveMailButton.setFrameResizing(R.drawable.button16);
		this.receiveMailButton.setSecondaryResizing(R.drawable.button16_s);
		this.receiveMailButton.setOverlayResizing(R.drawable.icon_mail_close);
		this.receiveMailButton.setLineHeight(Layout.fontSize);
		this.receiveMailButton.setTextStyled(MainActivity.instance.getString(R.string.receive_mail), -1, -13753339, Layout.rowSpacing);
		this.receiveMailButton.setClickListener(this.buttonListener);
		sidePanel.addChild(this.receiveMailButton);
		// Built like the others but hidden from the start.
		this.receiveMailButton.setHidden(true);
		
		this.systemMailButton = new ClickableView(2, 0, this.receiveMailButton.y + this.receiveMailButton.height, 
			this.receiveMailButton.width, this.receiveMailButton.height);
		this.systemMailButton.setFrameResizing(R.drawable.button16);
		this.systemMailButton.setSecondaryResizing(R.drawable.button16_s);
		this.systemMailButton.setAlignment(34);
		this.systemMailButton.setPadding(0, 0, Layout.gap << 1, 0);
		this.systemMailButton.setLineHeight(Layout.fontSize);
		this.systemMailButton.setTextStyled(MainActivity.instance.getString(R.string.system_mail), -1, -13753339, Layout.shadowRadius);
		this.systemMailButton.setClickListener(this.buttonListener);
		sidePanel.addChild(this.systemMailButton);
		
		this.playerMailButton = new ClickableView(3, 0, this.systemMailButton.y + this.systemMailButton.height, 
			this.systemMailButton.width, this.systemMailButton.height);
		this.playerMailButton.setFrameResizing(R.drawable.button16);
		this.playerMailButton.setSecondaryResizing(R.drawable.button16_s);
		this.playerMailButton.setAlignment(34);
		this.playerMailButton.setPadding(0, 0, Layout.gap << 1, 0);
		this.playerMailButton.setLineHeight(Layout.fontSize);
		this.playerMailButton.setTextStyled(MainActivity.instance.getString(R.string.player_mail), -1, -13753339, Layout.shadowRadius);
		this.playerMailButton.setClickListener(this.buttonListener);
		sidePanel.addChild(this.playerMailButton);
		
		this.sendButton = new ClickableView(4, 0, this.playerMailButton.y + this.playerMailButton.height, 
			this.playerMailButton.width, this.playerMailButton.height);
		this.sendButton.setFrameResizing(R.drawable.button16);
		this.sendButton.setSecondaryResizing(R.drawable.button16_s);
		this.sendButton.setOverlayResizing(R.drawable.icon_mail_close);
		this.sendButton.setLineHeight(Layout.fontSize);
		this.sendButton.setTextStyled(MainActivity.instance.getString(R.string.send_mail), -1, -13753339, Layout.rowSpacing);
		this.sendButton.setClickListener(this.buttonListener);
		sidePanel.addChild(this.sendButton);
		
		// Pinned to the bottom of the side panel rather than stacked under the other buttons.
		this.batchButton = new ClickableView(9, 0, sidePanel.height - GameState.sizes[1], sidePanel.width, GameState.sizes[1]);
		this.batchButton.setFrameResizing(R.drawable.button16);
		this.batchButton.setSecondaryResizing(R.drawable.button16_s);
		this.batchButton.setFrameAt(R.drawable.button16, (byte) 3);
		this.batchButton.setOverlayResizing(R.drawable.unselect3);
		this.batchButton.setSecondaryResizing(R.drawable.select3);
		this.batchButton.setTextStyled(MainActivity.instance.getString(R.string.batch), -1, -13753339, Layout.shadowRadius);
		this.batchButton.setFocusColor(-1);
		this.batchButton.setClickListener(this.buttonListener);
		sidePanel.addChild(this.batchButton);
		
		// Thin vertical line along the side panel's right edge, at the panel's y and full height.
		ImageWidget separator = new ImageWidget(tabOffset + sideWidth, sidePanel.y, Layout.thinHeight, sidePanel.height);
		separator.setBgColor(-13753339);
		this.addChild(separator);
		
		// A strip one sixty-fourth of the screen width separates the line from the right area.
		ImageWidget gapStrip = new ImageWidget(separator.x + separator.width, sidePanel.y, this.width >> 6, sidePanel.height);
		gapStrip.setBgColor(-5793930);
		this.addChild(gapStrip);
		
		// Everything right of the strip shares this rectangle: the status label, the list, the
		// detail container, and the batch bar in its bottom row.
		int rightX = gapStrip.x + gapStrip.width;
		this.statusLabel = new TextLabel(rightX, sidePanel.y, this.width - rightX - tabOffset, sidePanel.height);
		this.statusLabel.setLineHeight(Layout.lineHeight);
		this.statusLabel.setTextStyled(MainActivity.instance.getString(R.string.tips_loading), -1, -13753339,
			Layout.textSize);
		this.addChild(this.statusLabel);
		
		// The list sits exactly over the status label and stays inactive until setEmptyState shows
		// it.
		this.mailListView = new KineticPanel(this.statusLabel.x, this.statusLabel.y, 
			this.statusLabel.width, this.statusLabel.height, (byte) 0);
		this.mailItems = new MenuList(this.mailListView.width, 0);
		this.mailItems.updateClipRect();
		this.mailItems.setKeepSelection(false);
		this.mailItems.setOnSelectListener(this.listListener);
		this.mailListView.setContent(this.mailItems);
		this.mailListView.setListener(this.loadMoreListener);
		this.addChild(this.mailListView);
		this.mailListView.setActive(false);
		
		// Detail view of one mail, shown by showMail and hidden by setEmptyState.
		this.content = new ContainerWidget(17001, this.statusLabel.x, this.statusLabel.y, this.statusLabel.width, this.statusLabel.height);
		this.addChild(this.content);
		this.content.setActive(false);
		
		// Detail rows start here; each row is a label at twice the padding from the left, followed
		// by its fields.
		int labelX = Layout.padding << 1;
		int rowY = Layout.offset;
		TextLabel label = new TextLabel(labelX, rowY);
		label.setTextStyled(MainActivity.instance.getString(R.string.sender), -1, -13753339, Layout.shadowRadius);
		label.height = GameState.sizes[1];
		this.content.addChild(label);

		// The field starts after the label plus twice the padding and stops the same margin short
		// of the right edge.
		int cursorX = labelX + (label.width + (Layout.padding << 1));
		this.senderField = new TextLabel(cursorX, rowY,
			this.content.width - cursorX - (Layout.padding << 1), label.height);
		this.senderField.setAlignment(33);
		this.content.addChild(this.senderField);
		
		rowY = this.senderField.height + Layout.rowSpacing + rowY;
		ImageWidget divider = new ImageWidget(0, rowY);
		divider.setFrameWithFlags(Layout.createFrame(this.content.width, true, false), true, true);
		this.content.addChild(divider);
		
		rowY = rowY + (divider.height + Layout.rowSpacing);
		labelX = Layout.padding << 1;
		label = new TextLabel(labelX, rowY);
		label.setTextStyled(MainActivity.instance.getString(R.string.attach), -1, -13753339, Layout.shadowRadius);
		label.height = GameState.sizes[1];
		this.content.addChild(label);
		
		cursorX = labelX + (label.width + GameState.sizes[0]);
		this.attachSlots = new ItemSlot[3];
		int slotIndex = 0;
		
		while(slotIndex < this.attachSlots.length) {
			// OR-ing 0x10000 with the slot index gives ids 0x10000 to 0x10002, apart from the
			// button ids 1 to 12.
			this.attachSlots[slotIndex] = new ItemSlot(0x10000 | slotIndex, cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
			this.attachSlots[slotIndex].setFrameResizing(R.drawable.icon12);
			this.attachSlots[slotIndex].setClickListener(this.buttonListener);
			this.content.addChild(this.attachSlots[slotIndex]);
			// Slots start 1.5 slot widths apart; with sizes[0] = 40 each slot starts 60 pixels
			// after the last, and cursorX ends where the receive button goes.
			cursorX += GameState.sizes[0] * 3 >> 1;
			++slotIndex;
		}

		// The receive button takes a quarter of the content width, right after the third slot.
		this.receiveButton = new ClickableView(5, cursorX, rowY, this.content.width >> 2, GameState.sizes[1]);
		this.receiveButton.setFrameResizing(R.drawable.button10);
		this.receiveButton.setSecondaryResizing(R.drawable.button15);
		this.receiveButton.setTextStyled(MainActivity.instance.getString(R.string.receive), -205956, -13753339, Layout.shadowRadius);
		this.receiveButton.setClickListener(this.buttonListener);
		this.content.addChild(this.receiveButton);
		
		// Divider below the slot row, one button height plus rowSpacing under the row's top.
		int dividerY = GameState.sizes[1] + Layout.rowSpacing + rowY;
		divider = new ImageWidget(0, dividerY);
		divider.setFrameWithFlags(Layout.createFrame(this.content.width, true, false), true, true);
		this.content.addChild(divider);
		
		rowY = dividerY + (divider.height + Layout.rowSpacing);
		labelX = Layout.padding << 1;
		label = new TextLabel(labelX, rowY);
		label.setTextStyled(MainActivity.instance.getString(R.string.spend), -1, -13753339, Layout.shadowRadius);
		label.height = GameState.sizes[1];
		this.content.addChild(label);
		
		cursorX = labelX + (label.width + (Layout.padding << 1));
		
		ImageWidget coinIcon = new ImageWidget(cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
		coinIcon.setOverlayResizing(R.drawable.gold);
		this.content.addChild(coinIcon);
		
		cursorX += coinIcon.width;
		
		// Each money field is 5/32 of the content width, for example (410 * 5) >> 5 = 64. It sits
		// rowSpacing lower than its icon and is shortened by Layout.offset.
		this.goldField = new TextLabel(cursorX, Layout.rowSpacing + rowY, this.content.width * 5 >> 5, GameState.sizes[1] - Layout.offset);
		this.goldField.setFrameResizing(R.drawable.bg_normal_dark);
		this.goldField.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
		this.content.addChild(this.goldField);
		
		cursorX += this.goldField.width + Layout.spacing;
		
		coinIcon = new ImageWidget(cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
		coinIcon.setOverlayResizing(R.drawable.silver);
		this.content.addChild(coinIcon);

		cursorX += coinIcon.width;
		this.silverField = new TextLabel(cursorX, this.goldField.y, this.goldField.width, this.goldField.height);
		this.silverField.setFrameResizing(R.drawable.bg_normal_dark);
		this.silverField.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
		this.content.addChild(this.silverField);
		
		cursorX += this.silverField.width + Layout.spacing;
		
		coinIcon = new ImageWidget(cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
		coinIcon.setOverlayResizing(R.drawable.copper);
		this.content.addChild(coinIcon);

		cursorX += coinIcon.width;
		this.copperField = new TextLabel(cursorX, this.goldField.y, this.silverField.width, this.goldField.height);
		this.copperField.setFrameResizing(R.drawable.bg_normal_dark);
		this.copperField.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
		this.content.addChild(this.copperField);
		
		dividerY = rowY + (GameState.sizes[1] + Layout.rowSpacing);
		divider = new ImageWidget(0, dividerY);
		divider.setFrameWithFlags(Layout.createFrame(this.content.width, true, false), true, true);
		this.content.addChild(divider);
		
		rowY = dividerY + (divider.height + Layout.rowSpacing);
		labelX = Layout.padding << 1;
		label = new TextLabel(labelX, rowY);
		label.setTextStyled(MainActivity.instance.getString(R.string.gift), -1, -13753339, Layout.shadowRadius);
		label.height = GameState.sizes[1];
		this.content.addChild(label);
		
		cursorX = labelX + (label.width + (Layout.padding << 1));
		coinIcon = new ImageWidget(cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
		coinIcon.setOverlayResizing(R.drawable.gold);
		this.content.addChild(coinIcon);
		
		cursorX += coinIcon.width;
		this.giftGoldField = new TextLabel(cursorX, Layout.rowSpacing + rowY, this.goldField.width, GameState.sizes[1] - Layout.offset);
		this.giftGoldField.setFrameResizing(R.drawable.bg_normal_dark);
		this.giftGoldField.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
		this.content.addChild(this.giftGoldField);
		
		cursorX += this.giftGoldField.width + Layout.spacing;
		coinIcon = new ImageWidget(cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
		coinIcon.setOverlayResizing(R.drawable.silver);
		this.content.addChild(coinIcon);
		
		cursorX += coinIcon.width;
		this.giftSilverField = new TextLabel(cursorX, this.giftGoldField.y, this.giftGoldField.width, this.giftGoldField.height);
		this.giftSilverField.setFrameResizing(R.drawable.bg_normal_dark);
		this.giftSilverField.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
		this.content.addChild(this.giftSilverField);
		
		cursorX += this.giftSilverField.width + Layout.spacing;
		coinIcon = new ImageWidget(cursorX, rowY, GameState.sizes[0], GameState.sizes[1]);
		coinIcon.setOverlayResizing(R.drawable.copper);
		this.content.addChild(coinIcon);
		
		cursorX += coinIcon.width;
		this.giftCopperField = new TextLabel(cursorX, this.giftGoldField.y, this.giftSilverField.width, this.giftGoldField.height);
		this.giftCopperField.setFrameResizing(R.drawable.bg_normal_dark);
		this.giftCopperField.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
		this.content.addChild(this.giftCopperField);
		
		rowY = rowY + (GameState.sizes[1] + Layout.rowSpacing);
		
		tabOffset = model.getTabOffsetX();
		borderHeight = TabPanel.getCenterBorderHeight();
		// Bottom button row: tabOffset plus the side height minus one button height, in content
		// coordinates.
		int buttonY = tabOffset + (this.height - (borderHeight + tabOffset << 1)) - GameState.sizes[1];
		this.backButton = new ClickableView(6, 0, buttonY, this.content.width / 3, GameState.sizes[1]);
		this.backButton.setFrameResizing(R.drawable.button10);
		this.backButton.setSecondaryResizing(R.drawable.button15);
		this.backButton.setOverlayResizing(R.drawable.icon39);
		this.backButton.setText(MainActivity.instance.getString(R.string.back_to_list), -13753339);
		this.backButton.setFocusColor(-1);
		this.backButton.setClickListener(this.buttonListener);
		this.content.addChild(this.backButton);
		
		// Back, delete and reply split the width in thirds, and reply takes what is left; with
		// width 301 they get 100, 100 and 101. showMail later resizes them for some senders.
		cursorX = this.content.width / 3;
		this.deleteButton = new ClickableView(7, cursorX, buttonY, this.content.width / 3, GameState.sizes[1]);
		this.deleteButton.setFrameResizing(R.drawable.button10);
		this.deleteButton.setSecondaryResizing(R.drawable.button15);
		this.deleteButton.setOverlayResizing(R.drawable.icon6);
		this.deleteButton.setText(MainActivity.instance.getString(R.string.delete), -13753339);
		this.deleteButton.setFocusColor(-1);
		this.deleteButton.setClickListener(this.buttonListener);
		this.content.addChild(this.deleteButton);
		
		cursorX += this.deleteButton.width;
		this.replyButton = new ClickableView(8, cursorX, buttonY, this.content.width - cursorX,
			GameState.sizes[1]);
		this.replyButton.setFrameResizing(R.drawable.button10);
		this.replyButton.setSecondaryResizing(R.drawable.button15);
		this.replyButton.setOverlayResizing(R.drawable.icon4);
		this.replyButton.setText(MainActivity.instance.getString(R.string.reply), -13753339);
		this.replyButton.setFocusColor(-1);
		this.replyButton.setClickListener(this.buttonListener);
		this.content.addChild(this.replyButton);
		
		// The text frame fills the space between the last money row and the button row, less one
		// rowSpacing.
		int textBottom = buttonY - Layout.rowSpacing;
		ImageWidget textFrame = new ImageWidget(Layout.padding << 2, rowY, this.content.width
			- (Layout.padding << 3), textBottom - rowY);
		textFrame.setAccepting(true);
		textFrame.setFrameResizing(R.drawable.button10);
		this.content.addChild(textFrame);
		
		// detailScroll is inset by twice Layout.gap on every side of the frame.
		int inset = Layout.gap << 1;
		this.detailScroll = new KineticPanel(inset, inset, textFrame.width - (inset << 1),
			textFrame.height - (inset << 1), (byte) 0);
		textFrame.addChild(this.detailScroll);
		
		// Starts with zero height and allows several lines; its text comes from showMail.
		this.emptyLabel = new TextLabel(0, 0, this.detailScroll.width, 0);
		this.emptyLabel.setAlignment(9);
		this.emptyLabel.setSingleLine(false);
		this.detailScroll.setContent(this.emptyLabel);
		
		// The batch bar takes the last button row of the right area and starts inactive;
		// setListEnabled shows it and shortens the list to make room.
		this.bottomPanel = new ContainerWidget(17001, this.mailListView.x,
			this.statusLabel.y + this.statusLabel.height - GameState.sizes[1], this.statusLabel.width, GameState.sizes[1]);
		this.addChild(this.bottomPanel);
		this.bottomPanel.setActive(false);
		
		int thirdWidth = this.bottomPanel.width / 3;
		this.selectAllButton = new ClickableView(10, 0, 0, thirdWidth, GameState.sizes[1]);
		this.selectAllButton.setFrameResizing(R.drawable.button10);
		this.selectAllButton.setSecondaryResizing(R.drawable.button15);
		this.selectAllButton.setFrameAt(R.drawable.button10, (byte) 3);
		this.selectAllButton.setOverlayResizing(R.drawable.unselect3);
		this.selectAllButton.setSecondaryResizing(R.drawable.select3);
		this.selectAllButton.setTextStyled(MainActivity.instance.getString(R.string.select_all), -1, -13753339, Layout.shadowRadius);
		this.selectAllButton.setClickListener(this.buttonListener);
		this.bottomPanel.addChild(this.selectAllButton);
		
		this.deleteSelectButton = new ClickableView(11, thirdWidth, 0, thirdWidth, GameState.sizes[1]);
		this.deleteSelectButton.setFrameResizing(R.drawable.button10);
		this.deleteSelectButton.setSecondaryResizing(R.drawable.button15);
		this.deleteSelectButton.setTextStyled(MainActivity.instance.getString(R.string.delete_select), -1, -13753339, Layout.shadowRadius);
		this.deleteSelectButton.setFocusColor(-1);
		this.deleteSelectButton.setClickListener(this.buttonListener);
		this.bottomPanel.addChild(this.deleteSelectButton);
		
		// The last button takes the remainder of the width, so the three buttons fill the bar
		// despite integer division.
		this.acceptSelectButton = new ClickableView(12, thirdWidth << 1, 0, this.bottomPanel.width - (thirdWidth << 1), GameState.sizes[1]);
		this.acceptSelectButton.setFrameResizing(R.drawable.button10);
		this.acceptSelectButton.setSecondaryResizing(R.drawable.button15);
		this.acceptSelectButton.setTextStyled(MainActivity.instance.getString(R.string.accept_select), -1, -13753339, Layout.shadowRadius);
		this.acceptSelectButton.setFocusColor(-1);
		this.acceptSelectButton.setClickListener(this.buttonListener);
		this.bottomPanel.addChild(this.acceptSelectButton);
		
		// Reset before the first request; onResult compares each page's version with it.
		this.mailVersion = 0;
		// First list request built from the values 0 and 0; the screen registers for its reply
		// before GameView.send sends it.
		Packet listRequest = Packet.ofShortValue((byte) 0, (short) 0);
		// 订阅请求的回调
		GameState.sendPacket(listRequest, this);
		GameView.send(false, listRequest);
		GameState.flagO = false;
	}

	/**
	 * Switches the list between normal and batch layout. When enabled, the batch bar shows and the
	 * list loses one button row of height; otherwise the bar hides and the list regains the full
	 * height. clampScroll runs after the height change so the scroll offset fits the new range,
	 * then every row receives the same flag through setChecked.
	 */
	private void setListEnabled(boolean enabled) {
		if(enabled) {
			this.bottomPanel.setActive(true);
			this.mailListView.height = this.statusLabel.height - GameState.sizes[1];
		}
		else {
			this.bottomPanel.setActive(false);
			this.mailListView.height = this.statusLabel.height;
		}
		this.mailListView.clampScroll();

		// 每个item增加一个选中状态的显示。
		int index = this.mailItems.getItemCount() - 1;
		while(index >= 0) {
			MailDetailPanel panel = (MailDetailPanel)this.mailItems.getItem(index);// 每个item都是MailDetailPanel
			if(panel != null) {
				panel.setChecked(enabled);
			}
			--index;
		}
	}
	
	/**
	 * Chooses between the list and the status message. With mail, the list and the batch toggle
	 * become active and the batch layout follows the toggle's hidden flag. Without mail, the
	 * message shows, the toggle is deactivated and batch layout is turned off. The detail
	 * container is deactivated in both cases, so this also closes an open mail.
	 */
	private void setEmptyState(boolean hasMail, String message) {
		if(hasMail) {
			this.mailListView.setActive(true);
			this.content.setActive(false);
			this.statusLabel.setActive(false);
			this.batchButton.setActive(true);
			this.setListEnabled(this.batchButton.hidden);
		}
		else {
			this.mailListView.setActive(false);
			this.content.setActive(false);
			this.statusLabel.setActive(true);
			this.statusLabel.setPlainText(message);
			this.batchButton.setActive(false);
			this.setListEnabled(false);
		}
	}

	/**
	 * Static bridge to the private setEmptyState, showing message in place of the list.
	 */
	static void showEmptyMessage(MailScreen screen, String message) {
		screen.setEmptyState(false, message);
	}

	/**
	 * Static bridge to confirmDelete for a single mail.
	 */
	static void requestDelete(MailScreen screen, Mail mail) {
		screen.confirmDelete(mail);
	}

	/**
	 * Static bridge to setListEnabled.
	 */
	static void applyListEnabled(MailScreen screen, boolean enabled) {
		screen.setListEnabled(enabled);
	}
	
	/**
	 * Asks before deleting one mail; a null mail does nothing. The message joins the refuse and
	 * delete words, the sender name and the question. The dialog's confirm button runs
	 * DeleteMailCallback for this mail, and the dialog itself sends nothing.
	 */
	private void confirmDelete(Mail mail) {
		if(mail == null) {
			return;
		}

		PopupDialog dialog = new PopupDialog((byte)0);
		// 确定 删除xxx邮件吗？
		dialog.setText(MainActivity.instance.getString(R.string.sure));
		DeleteMailCallback callback = new DeleteMailCallback(this, mail);
		String sure = MainActivity.instance.getString(R.string.sure);
		String refuse = MainActivity.instance.getString(R.string.refuse_accept);// 拒绝领取
		String slash = MainActivity.instance.getString(R.string.slash);
		String delete = MainActivity.instance.getString(R.string.delete);
		String sender = mail.senderName;
		String question = MainActivity.instance.getString(R.string.tip_confirm_delete_mail);
		dialog.addText(sure + refuse + slash + delete + " " + sender + " " + question, 4);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.sure), callback);
		dialog.show();
	}

	/**
	 * Static bridge to showMail.
	 */
	static void openMail(MailScreen screen, Mail mail) {
		screen.showMail(mail);
	}

	/**
	 * Passes selected to setToggleEnabled on every row from last to first; null rows are skipped.
	 */
	static void selectAll(MailScreen screen, boolean selected) {
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null) {
				panel.setToggleEnabled(selected);
			}
		}
	}

	/**
	 * Sends one delete request per checked mail, built by Packet.wrapInt from its id, and skips
	 * mails with attachments unless includeAttached is set. Each request is registered with this
	 * screen first, then all go out in one sendPackets call, and pendingReceiveCount gets the
	 * number sent. For example, three checked mails, one with attachments, with includeAttached
	 * false, send two requests and set the count to 2; with none the count is 0 and nothing is
	 * sent.
	 */
	static void deleteChecked(MailScreen screen, boolean includeAttached) {
		Vector packets = new Vector();
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null && panel.isChecked()) {
				Mail mail = panel.getMailData();
				if(mail != null && (includeAttached || !mail.hasAttachments())) {
					Packet request = Packet.wrapInt(mail.id);
					GameState.sendPacket(request, screen);
					packets.add(request);
				}
			}
		}
		screen.pendingReceiveCount = packets.size();
		if(screen.pendingReceiveCount > 0) {
			Packet[] requests = new Packet[screen.pendingReceiveCount];
			packets.toArray(requests);
			GameView.sendPackets(true, requests);
		}
	}
	
	/**
	 * Receives the mail at selectedIndex with one Packet.makePlayerCommand request, but only when
	 * GameView.checkCost returns false for its three required amounts. With no panel or no mail
	 * nothing happens. receiveChecked sends the same kind of request and counts its opcode 93
	 * replies.
	 */
	final void receiveSelected() {
		MailDetailPanel panel = (MailDetailPanel)this.mailItems.getItem(this.selectedIndex);
		if(panel != null) {// 如果当前选中的 item
			Mail mail = panel.getMailData();
			if(mail != null && !GameView.checkCost(mail.requiredMoney1, mail.requiredMoney2, mail.requiredMoney3)) {
				Packet request = Packet.makePlayerCommand(mail);
				GameState.sendPacket(request, this);
				GameView.send(true, request);
			}
		}
	}
	
	/**
	 * Handles a deleted mail's id. It removes the first row with that id, clamps the scroll, and
	 * decrements the loaded and total counters. It then decides whether to load more and whether
	 * the list is now empty. selectedIndex is cleared and pendingReceiveCount counted down even
	 * when no row matches.
	 */
	private void removeMail(int mailId) {
		boolean hasMail = false;
		for(int index = 0; index < this.mailItems.getItemCount(); ++index) {
			MailDetailPanel panel = (MailDetailPanel)this.mailItems.getItem(index);
			if(panel != null) {
				Mail mail = panel.getMailData();
				if(mail != null && mail.id == mailId) {
					// The loop stops after this removal; opcode 90 never adds an id twice, so one
					// row at most can match.
					this.mailItems.removeFixedItemAt(index);
					this.mailListView.clampScroll();
					--this.loadedCount;
					--this.totalCount; // 현재 총개수 갱신
					break;
				}
			}
		}
		
		if(this.selectedIndex != -1) {
			this.selectedIndex = -1;
		}

		if(this.pendingReceiveCount > 0) {
			--this.pendingReceiveCount;
		}

		// More mail is requested when fewer than 20 rows are loaded and the server has more. In
		// batch mode this waits for the last delete reply, so a batch triggers one load instead of
		// one per mail. For example, loadedCount 19 and totalCount 30 after the last reply call
		// onStateChanged(true).
		if((this.pendingReceiveCount == 0 || !this.batchButton.isActive() || !this.batchButton.hidden)
				&& this.loadedCount < 20 && this.loadedCount < this.totalCount) {
			this.loadMoreListener.onStateChanged(true);
		}
		
		if(this.mailItems.getItemCount() > 0) { // item을 1개이상 가지고 있으면, 
			hasMail = true;
		}

		// Shows the list or the message; with rows left this also reapplies the batch layout.
		this.setEmptyState(hasMail, MainActivity.instance.getString(R.string.tip_has_no_mail));
	}

	/**
	 * Sends a receive request for every checked mail that is free (no required amount above 0), or
	 * for every checked mail when includePaid is set. It first resets the pending totals and
	 * attachment list and refills them from exactly the mails sent, so the summary after the last
	 * opcode 93 reply matches them. pendingDeleteCount gets the number sent. For example, two
	 * checked mails, one needing 5 silver, with includePaid false, send one request and leave
	 * pendingSpentTotals at 0, 0, 0.
	 */
	static void receiveChecked(MailScreen screen, boolean includePaid) {
		Vector packets = new Vector();
		for(int i = 0; i < 3; ++i) {
			screen.pendingSpentTotals[i] = 0;
			screen.pendingGetTotals[i] = 0;
		}
		screen.pendingAttachments.clear();
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null && panel.isChecked()) {
				Mail mail = panel.getMailData();
				if(mail != null && (includePaid
						|| (mail.requiredMoney1 <= 0 && mail.requiredMoney2 <= 0 && mail.requiredMoney3 <= 0))) {
					screen.pendingSpentTotals[0] += mail.requiredMoney1;
					screen.pendingSpentTotals[1] += mail.requiredMoney2;
					screen.pendingSpentTotals[2] += mail.requiredMoney3;
					screen.pendingGetTotals[0] += mail.money1;
					screen.pendingGetTotals[1] += mail.money2;
					screen.pendingGetTotals[2] += mail.money3;
					if(mail.attachments != null) {
						for(int i = 0; i < mail.attachments.length; ++i) {
							if(mail.attachments[i] != null) {
								screen.pendingAttachments.add(mail.attachments[i]);
							}
						}
					}
					Packet request = Packet.makePlayerCommand(mail);
					GameState.sendPacket(request, screen);
					packets.add(request);
				}
			}
		}
		screen.pendingDeleteCount = packets.size();
		if(screen.pendingDeleteCount > 0) {
			Packet[] requests = new Packet[screen.pendingDeleteCount];
			packets.toArray(requests);
			GameView.sendPackets(true, requests);
		}
	}

	/**
	 * Hides selectAllButton only when every row is checked, which includes an empty list; the
	 * first unchecked row found shows it and returns.
	 */
	static void updateSelectAllState(MailScreen screen) {
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null && !panel.isChecked()) {
				screen.selectAllButton.setHidden(false);
				return;
			}
		}
		screen.selectAllButton.setHidden(true);
	}
	
	/**
	 * Works only in batch mode and scans checked rows from last to first. The first checked mail
	 * with attachments and a required amount stops the scan with needPay set; otherwise the scan
	 * records whether any checked mail had attachments. With no attached mail it only shows the
	 * success tip. Otherwise a dialog offers accept-selected and, when needPay is set,
	 * accept-without-pay, both wired to one ReceiveMailListener built with needPay.
	 */
	final void confirmReceive() {
		// Stays true when the scan stops early on a paid mail, since that mail has attachments.
		boolean hasAttachMail = true;
		if (this.batchButton.isActive() && this.batchButton.hidden) {
			int index = this.mailItems.getItemCount() - 1;
			boolean anyAttached = false;
			boolean needPay;

			while(true) {
				if(index < 0) {
					hasAttachMail = anyAttached;
					needPay = false;
					break;
				}

				MailDetailPanel panel = (MailDetailPanel)this.mailItems.getItem(index);
				if(panel != null && panel.isChecked() && panel.getMailData() != null) {
					Mail mail = panel.getMailData();
					if(mail.hasAttachments()) {
						if(mail.requiredMoney1 > 0 || mail.requiredMoney2 > 0 || mail.requiredMoney3 > 0) {
							needPay = true;
							break;
						}
						anyAttached = true;
					}
				}

				--index;
			}

			if(!hasAttachMail) {// 选中的邮件都没有附件
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_success_receive_mails));
				return;
			}

			PopupDialog dialog = new PopupDialog((byte)0);
			dialog.setText(MainActivity.instance.getString(R.string.receive_mail));
			dialog.addText(MainActivity.instance.getString(R.string.tip_confirm_accept_mails), 36);
			ReceiveMailListener listener = new ReceiveMailListener(this, needPay);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.accept_select), listener);

			if(needPay) {
				dialog.addCloseButton(MainActivity.instance.getString(R.string.accept_without_pay), listener);
			}

			dialog.show();
		}
	}

	/**
	 * Confirms taking the selected mail's attachments. It returns silently with no row, no mail or
	 * no attachments, and shows a full-bag tip when player.checkCapacity on an ItemBundle of the
	 * attachments returns GameState.resultBagFull. Otherwise the RichText lists the stacks, the
	 * gift money, and either the spend amounts with a warning or the plain receive tip. The
	 * receive button runs AttachReceiveListener.
	 */
	static void confirmReceiveAttach(MailScreen screen) {
		MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(screen.selectedIndex);
		if(panel == null) {
			return;
		}
		Mail mail = panel.getMailData();
		if(mail == null || !mail.hasAttachments()) {
			return;
		}
		if(GameState.instance.player.checkCapacity(new ItemBundle(mail.attachments)) == GameState.resultBagFull) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_free_pos_in_bag));
			return;
		}

		RichText text = new RichText(Layout.textWidth);
		text.setColor(-13753339);
		text.appendText(MainActivity.instance.getString(R.string.attach_info));
		if(mail.attachments != null) {
			for(int i = 0; i < mail.attachments.length; ++i) {
				ItemStack stack = mail.attachments[i];
				// Null stacks, stacks without an item and stacks with a count of 0 or less are
				// left out of the list.
				if(stack != null && stack.item != null && stack.count > 0) {
					Item3 item = stack.item;
					text.appendText(MainActivity.instance.getString(R.string.new_line));
					text.appendIcons(new CachedImage[] {GameState.bgIcons[item.color],
						GameState.icons[item.durability]});
					text.appendText("#ae1717" + item.name + "# x " + stack.count);
				}
			}
		}
		// Each coin is listed only when above 0, so a gift of 0 gold, 0 silver and 3 copper shows
		// just the copper icon.
		if(mail.money1 > 0 || mail.money2 > 0 || mail.money3 > 0) {
			text.appendText("\n#ae1717" + MainActivity.instance.getString(R.string.gift) + ": ");
			if(mail.money1 > 0) {
				text.appendIcon(GameState.goldIcon);
				text.appendText(" " + mail.money1);
			}
			if(mail.money2 > 0) {
				text.appendIcon(GameState.silverIcon);
				text.appendText(" " + mail.money2);
			}
			if(mail.money3 > 0) {
				text.appendIcon(GameState.copperIcon);
				text.appendText(" " + mail.money3);
			}
		}
		if(mail.requiredMoney1 > 0 || mail.requiredMoney2 > 0 || mail.requiredMoney3 > 0) {
			text.appendText("\n#ae1717" + MainActivity.instance.getString(R.string.spend) + ": ");
			if(mail.requiredMoney1 > 0) {
				text.appendIcon(GameState.goldIcon);
				text.appendText(" " + mail.requiredMoney1);
			}
			if(mail.requiredMoney2 > 0) {
				text.appendIcon(GameState.silverIcon);
				text.appendText(" " + mail.requiredMoney2);
			}
			if(mail.requiredMoney3 > 0) {
				text.appendIcon(GameState.copperIcon);
				text.appendText(" " + mail.requiredMoney3);
			}
			String warning = MainActivity.instance.getString(R.string.warning);
			text.appendText("\n#ae1717" + warning + ": "
				+ MainActivity.instance.getString(R.string.tip_receive_pay_mail_attach) + "#");
		}
		else {
			text.appendText("\n" + MainActivity.instance.getString(R.string.tip_receive_mail_attach));
		}

		PopupDialog dialog = new PopupDialog((byte)0);
		dialog.setText(MainActivity.instance.getString(R.string.receive_attach));
		dialog.addAlignedText(text, 4);
		AttachReceiveListener listener = new AttachReceiveListener(screen);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.receive), listener);
		dialog.show();
	}

	/**
	 * Opens the single-delete confirmation only when a row is selected.
	 */
	static void deleteCurrent(MailScreen screen) {
		if(screen.selectedIndex != -1) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(screen.selectedIndex);
			if(panel != null) {
				screen.confirmDelete(panel.getMailData());
			}
		}
	}

	/**
	 * Works only in batch mode and counts checked rows with mail data, noting whether any has
	 * attachments. With none checked it shows a tip; otherwise a confirmation whose delete button
	 * gets a DeleteSelectedListener built with that flag.
	 */
	static void confirmDeleteChecked(MailScreen screen) {
		if(!screen.batchButton.isActive() || !screen.batchButton.hidden) {
			return;
		}
		int checkedCount = 0;
		boolean hasAttached = false;
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null && panel.isChecked() && panel.getMailData() != null) {
				++checkedCount;
				if(panel.getMailData().hasAttachments()) {
					hasAttached = true;
				}
			}
		}
		if(checkedCount <= 0) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_mail_selected));
			return;
		}

		PopupDialog dialog = new PopupDialog((byte)0);
		String delete = MainActivity.instance.getString(R.string.delete);
		dialog.setText(delete + MainActivity.instance.getString(R.string.mail));
		dialog.addText(MainActivity.instance.getString(R.string.tip_confirm_delete_mails), 36);
		DeleteSelectedListener listener = new DeleteSelectedListener(screen, hasAttached);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.delete), listener);
		dialog.show();
	}

	/**
	 * Works only in batch mode. Checked mails whose fromServer flag is false first need their
	 * details, so their detail requests are registered and split by whether the mail has
	 * attachments. If the attached group is non-empty, only it is sent and counted in
	 * pendingAcceptCount; otherwise the plain group is. When neither group has requests,
	 * confirmReceive runs at once; else the last opcode 91 reply calls it after the rows hold the
	 * loaded mails.
	 */
	static void acceptChecked(MailScreen screen) {
		if(!screen.batchButton.isActive() || !screen.batchButton.hidden) {
			return;
		}
		Vector attachedRequests = new Vector();
		Vector plainRequests = new Vector();
		int checkedCount = 0;
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null && panel.isChecked() && panel.getMailData() != null) {
				++checkedCount;
				Mail mail = panel.getMailData();
				// 详情未加载的邮件先请求详情
				if(!mail.fromServer) {
					Packet request = Packet.makeMailDetail(mail.id);
					GameState.sendPacket(request, screen);
					if(mail.hasAttachments()) {
						attachedRequests.add(request);
					}
					else {
						plainRequests.add(request);
					}
				}
			}
		}
		if(checkedCount <= 0) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_mail_selected));
			return;
		}

		screen.pendingAcceptCount = attachedRequests.size();
		if(screen.pendingAcceptCount > 0) {
			Packet[] requests = new Packet[screen.pendingAcceptCount];
			attachedRequests.toArray(requests);
			GameView.sendPackets(true, requests);
		}
		else if(plainRequests.size() > 0) {
			screen.pendingAcceptCount = plainRequests.size();
			Packet[] requests = new Packet[screen.pendingAcceptCount];
			plainRequests.toArray(requests);
			GameView.sendPackets(true, requests);
		}
		else {
			screen.confirmReceive();
		}
	}

	/**
	 * Works on the selected mail; no row or no mail does nothing. A mail with no required amount
	 * above 0 is received at once through receiveSelected. Otherwise the dialog shows the amounts
	 * to pay and the attached items, and the receive button runs PaidAttachReceiveListener.
	 */
	static void confirmPaidReceive(MailScreen screen) {
		MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(screen.selectedIndex);
		if(panel == null) {
			return;
		}
		Mail mail = panel.getMailData();
		if(mail == null) {
			return;
		}
		if(mail.requiredMoney1 <= 0 && mail.requiredMoney2 <= 0 && mail.requiredMoney3 <= 0) {
			screen.receiveSelected();
			return;
		}

		RichText text = new RichText(Layout.textWidth);
		text.setColor(-13753339);
		text.appendText(MainActivity.instance.getString(R.string.tip_receive_pay_mail_attach_info1));
		text.appendText(MainActivity.instance.getString(R.string.new_line));
		text.appendText(MainActivity.instance.getString(R.string.tip_receive_pay_mail_attach_info2));
		text.appendText(MainActivity.instance.getString(R.string.new_line));
		if(mail.requiredMoney1 > 0) {
			text.appendIcon(GameState.goldIcon);
			text.appendText(" #ae1717" + mail.requiredMoney1 + "#");
		}
		if(mail.requiredMoney2 > 0) {
			text.appendIcon(GameState.silverIcon);
			text.appendText(" #ae1717" + mail.requiredMoney2 + "#");
		}
		if(mail.requiredMoney3 > 0) {
			text.appendIcon(GameState.copperIcon);
			text.appendText(" #ae1717" + mail.requiredMoney3 + "#");
		}
		text.appendText(MainActivity.instance.getString(R.string.new_line));
		// The heading is added whenever the array exists, even if every stack in it is skipped
		// below.
		if(mail.attachments != null) {
			text.appendText(MainActivity.instance.getString(R.string.tip_receive_pay_mail_attach_info3));
			for(int i = 0; i < mail.attachments.length; ++i) {
				ItemStack stack = mail.attachments[i];
				if(stack != null && stack.item != null && stack.count > 0) {
					Item3 item = stack.item;
					text.appendText(MainActivity.instance.getString(R.string.new_line));
					text.appendIcons(new CachedImage[] {GameState.bgIcons[item.color],
						GameState.icons[item.durability]});
					text.appendText(" #ae1717" + item.name + "# x " + stack.count);
				}
			}
		}
		text.appendText(MainActivity.instance.getString(R.string.new_line));
		text.appendText(MainActivity.instance.getString(R.string.tip_receive_mail_attach));

		PopupDialog dialog = new PopupDialog((byte)0);
		dialog.setText(MainActivity.instance.getString(R.string.receive_attach));
		dialog.addAlignedText(text, 4);
		PaidAttachReceiveListener listener = new PaidAttachReceiveListener(screen);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.receive), listener);
		dialog.show();
	}

	/**
	 * Preview for a batch receive: resets the pending totals, then sums required money, gift money
	 * and attachments over every checked mail, paid or not. It shows them in a dialog whose
	 * receive button runs BatchReceiveListener. receiveChecked recomputes these totals from the
	 * mails it actually sends.
	 */
	static void confirmBatchReceive(MailScreen screen) {
		new Vector();
		for(int i = 0; i < 3; ++i) {
			screen.pendingSpentTotals[i] = 0;
			screen.pendingGetTotals[i] = 0;
		}
		screen.pendingAttachments.clear();
		for(int index = screen.mailItems.getItemCount() - 1; index >= 0; --index) {
			MailDetailPanel panel = (MailDetailPanel)screen.mailItems.getItem(index);
			if(panel != null && panel.isChecked()) {
				Mail mail = panel.getMailData();
				if(mail != null) {
					screen.pendingSpentTotals[0] += mail.requiredMoney1;
					screen.pendingSpentTotals[1] += mail.requiredMoney2;
					screen.pendingSpentTotals[2] += mail.requiredMoney3;
					screen.pendingGetTotals[0] += mail.money1;
					screen.pendingGetTotals[1] += mail.money2;
					screen.pendingGetTotals[2] += mail.money3;
					if(mail.attachments != null) {
						for(int i = 0; i < mail.attachments.length; ++i) {
							if(mail.attachments[i] != null) {
								screen.pendingAttachments.add(mail.attachments[i]);
							}
						}
					}
				}
			}
		}

		RichText text = new RichText(Layout.textWidth);
		text.setColor(-13753339);
		// The pay section appears only when some total is above 0; the can-get heading is added in
		// every case.
		if(screen.pendingSpentTotals[0] > 0 || screen.pendingSpentTotals[1] > 0 || screen.pendingSpentTotals[2] > 0) {
			String needPay = MainActivity.instance.getString(R.string.tip_mails_need_pay_money);
			text.appendText(needPay + MainActivity.instance.getString(R.string.new_line));
			if(screen.pendingSpentTotals[0] > 0) {
				text.appendIcon(GameState.goldIcon);
				text.appendInt(screen.pendingSpentTotals[0]);
			}
			if(screen.pendingSpentTotals[1] > 0) {
				text.appendIcon(GameState.silverIcon);
				text.appendInt(screen.pendingSpentTotals[1]);
			}
			if(screen.pendingSpentTotals[2] > 0) {
				text.appendIcon(GameState.copperIcon);
				text.appendInt(screen.pendingSpentTotals[2]);
			}
			text.appendText(MainActivity.instance.getString(R.string.new_line));
		}
		String canGet = MainActivity.instance.getString(R.string.tip_mails_can_get);
		text.appendText(canGet + MainActivity.instance.getString(R.string.new_line));
		if(screen.pendingGetTotals[0] > 0 || screen.pendingGetTotals[1] > 0 || screen.pendingGetTotals[2] > 0) {
			if(screen.pendingGetTotals[0] > 0) {
				text.appendIcon(GameState.goldIcon);
				text.appendInt(screen.pendingGetTotals[0]);
			}
			if(screen.pendingGetTotals[1] > 0) {
				text.appendIcon(GameState.silverIcon);
				text.appendInt(screen.pendingGetTotals[1]);
			}
			if(screen.pendingGetTotals[2] > 0) {
				text.appendIcon(GameState.copperIcon);
				text.appendInt(screen.pendingGetTotals[2]);
			}
			text.appendText(MainActivity.instance.getString(R.string.new_line));
		}
		// Each stack is listed on its own line; stacks of the same item from different mails are
		// not merged.
		int attachmentCount = screen.pendingAttachments.size();
		for(int i = 0; i < attachmentCount; ++i) {
			ItemStack stack = (ItemStack)screen.pendingAttachments.get(i);
			if(stack != null && stack.item != null && stack.count > 0) {
				Item3 item = stack.item;
				text.appendIcons(new CachedImage[] {GameState.bgIcons[item.color],
					GameState.icons[item.durability]});
				String name = item.name;
				short count = stack.count;
				text.appendText(" #ae1717" + name + "# x " + count + MainActivity.instance.getString(R.string.new_line));
			}
		}

		PopupDialog dialog = new PopupDialog((byte)0);
		dialog.setText(MainActivity.instance.getString(R.string.receive_mail));
		dialog.addAlignedText(text, 36);
		BatchReceiveListener listener = new BatchReceiveListener(screen);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.receive), listener);
		dialog.show();
	}
	
	/**
	 * Dispatches replies by opcode: 90 is a page of the mail list, 91 one mail's details, 93 a
	 * received mail and 94 a deleted mail's id. Other opcodes and a null packet are ignored.
	 */
	@Override
	public final void onResult(Packet packet) {
		if(packet == null) {
			return;
		}
		
		switch(packet.opcode) {
		case 90: {
			Object[] result = (Object[]) packet.result;
			// Any selection is dropped whenever a page arrives.
			this.selectedIndex = -1;
			// A null result leaves existing rows alone; only with no rows does it mark mailVersion
			// -1 and show the no-mail message.
			if (result == null) {
				if(this.mailItems.getItemCount() <= 0) {
					this.mailVersion = -1;
					this.setEmptyState(false, MainActivity.instance.getString(R.string.tip_has_no_mail));
				}
			}
			else {
				int[] info = (int[]) result[0];
				Vector mails = (Vector) result[1];
				if(info != null && mails != null && !mails.isEmpty()) {
					this.setEmptyState(true, MainActivity.instance.getString(R.string.tip_has_no_mail));
					// A different list version discards the loaded rows and the scroll position
					// before the page is added; the same version appends to them.
					if(this.mailVersion != (byte) info[0]) {
						this.mailItems.clear();
						this.mailListView.reset();
					}
					
					if(mails != null && !mails.isEmpty()) {
						// Kept so the select-all check below can tell whether this page added
						// rows.
						int oldCount = this.mailItems.getItemCount();
						for(int i = 0; i < mails.size(); ++i) {
							Mail mail = (Mail)mails.get(i);
							if(mail == null) {
								continue;
							}
							
							// Rows are matched by Mail.id, so a page overlapping the loaded rows
							// adds no duplicates. Each mail is compared with every row, so the
							// cost grows with rows times page size.
							int count = this.mailItems.getItemCount();
							boolean exists = false;
							for(int j = 0; j < count; ++j) {
								Mail existing = ((MailDetailPanel)this.mailItems.getItem(j)).getMailData();
								if(existing != null && existing.id == mail.id) {
									exists = true;
									break;
								}
							}
							
							if(!exists) {
								// Row height is 5/4 of a button height, for example (48 * 5) >> 2
								// = 60; i is the mail's position within this page.
								MailDetailPanel panel = new MailDetailPanel(this, i, this.mailItems.width, GameState.sizes[1] * 5 >> 2, this.buttonListener);
								panel.setMailData(mail);
								// New rows take the current batch mode.
								panel.setChecked(this.batchButton.hidden);
								this.mailItems.addFixedItem(panel);
							}
						}
						
						// In batch mode, new rows make the select-all button visible again if it
						// was hidden.
						if(this.batchButton.hidden && this.selectAllButton.hidden && oldCount != this.mailItems.getItemCount()) {
							this.selectAllButton.setHidden(false);
						}
					}
				}
				else {
					this.setEmptyState(false, MainActivity.instance.getString(R.string.tip_has_no_mail));
				}
				
				// The header is stored for every non-null result, including an empty page.
				this.mailVersion = (byte) info[0];
				this.totalCount = (short) info[1];
				this.pageIndex = (short) info[2];
				this.loadedCount = (byte) info[3];
			}
			
			// 新手引导：指向第一封系统邮件
			if(GameState.instance.player.inCombat) {
				int count = this.mailItems.getItemCount();
				int index = 0;
				Mail sysMail;

				while(true) {
					if(index >= count) {
						sysMail = null;
						break;
					}
					sysMail = ((MailDetailPanel)this.mailItems.getItem(index)).getMailData();
					if(sysMail.title != null && "sys".equals(sysMail.title.trim())) {
						break;
					}
					++index;
				}

				if(sysMail != null) {
					if(index >= 0 && index < this.mailItems.getItemCount()) {
						ClickableView item = this.mailItems.getItem(index);
						if(item != null) {
							int[] rect = new int[4];
							// fillAbsolutePosition supplies x and y, and the row's width and
							// height are added so the tip covers the whole row.
							item.fillAbsolutePosition(rect);
							rect[2] = item.width;
							rect[3] = item.height;
							GuideTipView tip = new GuideTipView(rect);
							tip.setText(MainActivity.instance.getString(R.string.tip_teach_new_mail2));
							tip.updateClipRect();
							tip.hideTip();
							tip.setStateListener(new SelectItemTask(this, index));
							tip.show();
						}
						// Leaves the switch with inCombat still set, so the guide continues in
						// showMail.
						break;
					}
					GameState.instance.player.inCombat = false;
					GameState.instance.player.setDsFlag();
				}
				else {
					GameState.instance.player.inCombat = false;
					GameState.instance.player.setDsFlag();
				}
			}
			break;
		}
		// Detail reply: the matching row takes the full mail, then the reply either counts down a
		// batch accept or opens the mail.
		case 91: {
			Mail mail = (Mail)packet.result;
			if (mail == null) {
				break;
			}
			
			// The search runs from the last row, and the first match by id is updated.
			for(int index = this.mailItems.getItemCount() - 1; index >= 0; --index) {
				MailDetailPanel panel = (MailDetailPanel)this.mailItems.getItem(index);
				if(panel != null && panel.getMailData() != null && panel.getMailData().id == mail.id) {
					panel.setMailData(mail);
					break;
				}
			}

			// While acceptChecked's requests are pending, a reply only updates its row; the last
			// one opens the batch confirmation instead of the detail view.
			if(this.pendingAcceptCount > 0) {
				--this.pendingAcceptCount;
				if(this.pendingAcceptCount == 0) {
					this.confirmReceive();
				}
			}
			else {
				this.showMail(mail);
			}
			break;
		}
		// Received-mail reply: the row is found by id, and a reply for a mail no longer in the
		// list is ignored.
		case 93: {
			int mailId = ((Mail)packet.result).id;
			int index = this.mailItems.getItemCount() - 1;
			MailDetailPanel panel = null;
			Mail mail;

			while(true) {
				if(index < 0) {
					mail = null;
					break;
				}
				
				panel = (MailDetailPanel)this.mailItems.getItem(index);
				if(panel != null && panel.getMailData() != null && panel.getMailData().id == mailId) {
					mail = panel.getMailData();
					break;
				}
				--index;
			}

			if(mail == null) {
				break;
			}

			mail.markRead();

			// The detail view is emptied because the mail's attachments and money are zeroed
			// below.
			for(int i = 0; i < this.attachSlots.length; ++i) {
				this.attachSlots[i].setStack((ItemStack) null);
			}
			
			this.goldField.setPlainText("0");
			this.silverField.setPlainText("0");
			this.copperField.setPlainText("0");
			this.giftGoldField.setPlainText("0");
			this.giftSilverField.setPlainText("0");
			this.giftCopperField.setPlainText("0");
			// Batch receive: only the reply that brings pendingDeleteCount to zero shows the
			// summary. It is built from the totals collected when the requests were sent, not from
			// each reply.
			if(this.pendingDeleteCount > 0) {
				--this.pendingDeleteCount;
				if(this.pendingDeleteCount == 0) {
					RichText summary = new RichText(Layout.textWidth);
					summary.setColor(-13753339);

					if(this.pendingSpentTotals[0] > 0 || this.pendingSpentTotals[1] > 0 
						|| this.pendingSpentTotals[2] > 0) { // gold,silver,copper의 지불이 진행되는 경우.
						String spent = MainActivity.instance.getString(R.string.tip_receive_mails_spent);
						summary.appendText(spent + MainActivity.instance.getString(R.string.new_line));
						if(this.pendingSpentTotals[0] > 0) {
							summary.appendIcon(GameState.goldIcon);
							summary.appendInt(this.pendingSpentTotals[0]);
						}

						if(this.pendingSpentTotals[1] > 0) {
							summary.appendIcon(GameState.silverIcon);
							summary.appendInt(this.pendingSpentTotals[1]);
						}

						if(this.pendingSpentTotals[2] > 0) {
							summary.appendIcon(GameState.copperIcon);
							summary.appendInt(this.pendingSpentTotals[2]);
						}
						summary.appendText(MainActivity.instance.getString(R.string.new_line));
					}

					String got = MainActivity.instance.getString(R.string.tip_mails_got);
					summary.appendText(got + MainActivity.instance.getString(R.string.new_line));
					if(this.pendingGetTotals[0] > 0 || this.pendingGetTotals[1] > 0 || this.pendingGetTotals[2] > 0) {
						if(this.pendingGetTotals[0] > 0) {
							summary.appendIcon(GameState.goldIcon);
							summary.appendInt(this.pendingGetTotals[0]);
						}

						if(this.pendingGetTotals[1] > 0) {
							summary.appendIcon(GameState.silverIcon);
							summary.appendInt(this.pendingGetTotals[1]);
						}

						if(this.pendingGetTotals[2] > 0) {
							summary.appendIcon(GameState.copperIcon);
							summary.appendInt(this.pendingGetTotals[2]);
						}

						summary.appendText(MainActivity.instance.getString(R.string.new_line));
					}

					// Null stacks, stacks without an item and stacks with no count are skipped in
					// the summary.
					int attachmentCount = this.pendingAttachments.size();
					for(int i = 0; i < attachmentCount; ++i) {
						ItemStack stack = (ItemStack)this.pendingAttachments.get(i);
						if(stack == null || stack.item == null || stack.count <= 0) {
							continue;
						}

						Item3 item = stack.item;
						summary.appendIcons(new CachedImage[] {GameState.bgIcons[item.color],
							GameState.icons[item.durability]});
						String name = item.name;
						short count = stack.count;
						String newLine = MainActivity.instance.getString(R.string.new_line);
						summary.appendText(" #ae1717" + name + "# x " + count + newLine);
					}

					GameView.showRichText(summary);
				}
			}
			else {// 재화 획득에 대한 알림, 첨부에 대한 알림
				// Single receive: lists what was paid, the items gained and the gift money.
				// hasLine puts a line break before a section only when an earlier section was
				// written.
				RichText summary = new RichText(Layout.textWidth);
				summary.setColor(-13753339);
				boolean hasLine = false;

				if(mail.requiredMoney1 > 0 || mail.requiredMoney2 > 0 || mail.requiredMoney3 > 0) {
					hasLine = true;
					summary.appendText(MainActivity.instance.getString(R.string.tip_have_pay) + ": ");
					if(mail.requiredMoney1 > 0) {
						summary.appendIcon(GameState.goldIcon);
						summary.appendText(" #ae1717" + mail.requiredMoney1 + "#");
					}

					if(mail.requiredMoney2 > 0) {
						summary.appendIcon(GameState.silverIcon);
						summary.appendText(" #ae1717" + mail.requiredMoney2 + "#");
					}

					if(mail.requiredMoney3 > 0) {
						summary.appendIcon(GameState.copperIcon);
						summary.appendText(" #ae1717" + mail.requiredMoney3 + "#");
					}
				}

				// This section is added for any non-empty array, even when every stack in it is
				// skipped.
				if(mail.attachments != null && mail.attachments.length > 0) {
					if(hasLine) {
						summary.appendText(MainActivity.instance.getString(R.string.new_line));
					}

					summary.appendText(MainActivity.instance.getString(R.string.get_items) + ": ");

					for(int i = 0; i < mail.attachments.length; ++i) {
						ItemStack stack = mail.attachments[i];
						if(stack != null && stack.count > 0 && stack.item != null) {
							Item3 item = stack.item;
							summary.appendIcons(new CachedImage[] {GameState.bgIcons[item.color],
								GameState.icons[item.durability]});
							summary.appendText(" #ae1717" + item.name + "# x " + stack.count);
						}
					}

					hasLine = true;
				}

				if(mail.money1 > 0 || mail.money2 > 0 || mail.money3 > 0) {
					if(hasLine) {
						summary.appendText(MainActivity.instance.getString(R.string.new_line));
					}

					summary.appendText(MainActivity.instance.getString(R.string.get) + ": ");
					if(mail.money1 > 0) {
						summary.appendIcon(GameState.goldIcon);
						summary.appendText(" #ae1717" + mail.money1 + "#");
					}

					if(mail.money2 > 0) {
						summary.appendIcon(GameState.silverIcon);
						summary.appendText(" #ae1717" + mail.money2 + "#");
					}

					if(mail.money3 > 0) {
						summary.appendIcon(GameState.copperIcon);
						summary.appendText(" #ae1717" + mail.money3 + "#");
					}
				}

				PopupDialog dialog = new PopupDialog((byte)0);
				dialog.setText(MainActivity.instance.getString(R.string.sure));
				dialog.addAlignedText(summary, 4);
				DialogButtonAction closeAction = PopupDialog.createEmpty();
				dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), closeAction);
				dialog.show();
			}

			// Zeroing the attachments and money marks the mail as taken, so the batch cost and
			// gift sums count it as 0 from now on.
			mail.attachments = null;
			mail.money3 = 0;
			mail.money2 = 0;
			mail.money1 = 0;
			mail.requiredMoney3 = 0;
			mail.requiredMoney2 = 0;
			mail.requiredMoney1 = 0;
			
			// panel is the row where the search above found mail, so it is not null here.
			panel.refreshView();
			// Receiving a mail ends the guide started in showMail.
			if(GameState.instance.player.inCombat) {
				GameState.instance.player.inCombat = false;
				GameState.instance.player.setDsFlag();
			}
			break;
		}
		// The deleted mail's id arrives as an Integer.
		case 94: {
			this.removeMail(((Integer)packet.result).intValue());
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Fills the detail view from one mail and switches the right area from the list to it. Sender
	 * ids 1000 and 1002 get a two-button row (back and delete halves, no reply); other senders get
	 * thirds with reply. With content width 300, the first case gives back 150 and delete 150 at x
	 * 150, the second back 100 and delete 100 at x 100.
	 */
	private void showMail(Mail mail) {
		this.senderField.setPlainText(mail.senderName);
		if (mail.attachments != null) {
			for (int i = 0; i < this.attachSlots.length; ++i) {
				// Slots past the mail's stacks are cleared, and stacks past the third slot are not
				// shown.
				if (i < mail.attachments.length) {
					this.attachSlots[i].setStack(mail.attachments[i]);
				} else {
					this.attachSlots[i].setStack((ItemStack) null);
				}
			}
		} else {
			for (int i = 0; i < this.attachSlots.length; ++i) {
				this.attachSlots[i].setStack((ItemStack) null);
			}
		}
		
		this.goldField.setPlainText("" + mail.requiredMoney1);
		this.silverField.setPlainText("" + mail.requiredMoney2);
		this.copperField.setPlainText("" + mail.requiredMoney3);
		this.giftGoldField.setPlainText("" + mail.money1);
		this.giftSilverField.setPlainText("" + mail.money2);
		this.giftCopperField.setPlainText("" + mail.money3);
		
		this.emptyLabel.setEmphasizedText(mail.content);
		this.detailScroll.reset();
		
		boolean isSender1000 = mail.senderId == 1000;
		boolean isSender1002 = mail.senderId == 1002;
		
		if(!isSender1000 && !isSender1002) {
			this.deleteButton.width = this.backButton.width = this.content.width / 3;// 3분의 1
			this.deleteButton.x = this.backButton.x + this.backButton.width;
			this.deleteButton.markDirty();
			this.replyButton.setActive(true);
		}
		else {
			this.backButton.width = this.content.width >> 1;// 2분의1
			this.backButton.markDirty();
			this.deleteButton.x = this.backButton.x + this.backButton.width;
			this.deleteButton.width = this.content.width - this.backButton.width;
			this.deleteButton.markDirty();
			this.replyButton.setActive(false);
		}

		// Mail with attachments gets the refuse label on the delete button, except mail from
		// sender 1000.
		if(mail.hasAttachments() && !isSender1000) {
			this.deleteButton.setPlainText(MainActivity.instance.getString(R.string.refuse_accept));
		}
		else {
			this.deleteButton.setPlainText(MainActivity.instance.getString(R.string.delete));
		}
		
		// Deactivating the batch toggle and calling setListEnabled(false) keep batch layout off
		// while a mail is open.
		this.content.setActive(true);
		this.mailListView.setActive(false);
		this.statusLabel.setActive(false);
		this.batchButton.setActive(false);
		this.setListEnabled(false);
		
		// Guide continuation: if the selected row holds a "sys" mail, a tip points at the receive
		// button with RefreshTask2 as its state listener. With no selected row or any other mail,
		// the guide flag is cleared and setDsFlag is called.
		if(GameState.instance.player.inCombat) {
			MailDetailPanel panel = (MailDetailPanel)this.mailItems.getItem(this.selectedIndex);
			if(panel == null) {
				GameState.instance.player.inCombat = false;
				GameState.instance.player.setDsFlag();
				return;
			}
			
			Mail selected = panel.getMailData();
			if(selected == null || selected.title == null || !"sys".equals(selected.title.trim())) {
				GameState.instance.player.inCombat = false;
				GameState.instance.player.setDsFlag();
				return;
			}
			
			GuideTipView tip = new GuideTipView(this.receiveButton);
			tip.setText(MainActivity.instance.getString(R.string.tip_teach_new_mail3));
			tip.updateClipRect();
			tip.hideTip();
			tip.setStateListener(new RefreshTask2(this));
			tip.show();
		}
	}
}
