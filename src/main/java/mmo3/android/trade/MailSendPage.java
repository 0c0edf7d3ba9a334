/*
 * Builds and runs the compose-mail page: a receiver field with a friend-list button, gold and
 * copper gift fields, a multi-line content area, and a row of attachment slots beside a send
 * button, all wired to one shared click listener. The draft lives in mailData, a Mail whose
 * attachIds use -1 for an empty slot and whose attachCounts hold the amounts taken from the bag.
 * confirmSend checks the inputs against the player's gold and copper counters, copies them into
 * the draft and opens a confirmation dialog whose text comes from buildConfirmMessage. submitMail
 * sends the draft and parks it in pendingMailData until onResult sees the reply, which either
 * restores the draft or finishes it. updateClipRect creates every view, so it must run before any
 * input is read.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import game.android.battle.ItemStack;
import game.android.battle.Mail;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * A MenuPanel whose model, a TabPanel, supplies the tab and arrow sizes for layout and is disposed
 * after a successful send.
 */
public final class MailSendPage extends MenuPanel
{
  ClickableView receiverInput = null;
  
  private ClickableView mailListButton = null;
  
  ClickableView titleButton;
  
  ClickableView goldInput;
  
  ClickableView copperInput;
  
  KineticPanel contentPanel;
  
  ClickableView contentInput;
  
  ClickableView sendButton;
  
  ClickableView backButton;
  
  ItemSlot[] attachSlots = null;
  
  /**
   * The draft being edited. It is null from submitMail until a reply of 92 or 0 restores it, and
   * set to null again after a successful send when a model exists.
   */
  Mail mailData = null;
  
  /**
   * One TradeInputAction built with this page handles clicks for every view and slot.
   */
  private ClickListener clickListener = new TradeInputAction(this);
  
  Mail pendingMailData = null;
  
  public MailSendPage()
  {
    this(-1, null);
  }
  
  /**
   * A recipientId of -1 and a null name, as passed by the no-argument constructor, leave the
   * receiver field blank in updateClipRect.
   */
  public MailSendPage(int recipientId, String recipientName)
  {
    super(13514);
    this.mailData = new Mail((byte)0);
    this.mailData.recipientId = recipientId;
    this.mailData.recipientName = recipientName;
  }
  
  /**
   * Turns a field's text into an int. Null or unparsable text gives 0 and never throws.
   */
  private static int parseIntOrZero(CharSequence sequence)
  {
    int value = 0;
    if (sequence != null)
    {
      String text = sequence.toString();
      try
      {
        // An empty string, "1.5" or a value past int range such as "3000000000" all throw
        // NumberFormatException and so give 0, while "12" gives 12.
        value = Integer.parseInt(text);
      }
      catch (NumberFormatException ignored)
      {
        // not a number: counts as zero
      }
    }
    return value;
  }
  
  private void showFriendList(Inventory friends)
  {
    // A maxSlots of zero or below means there is no one to pick, so only a tip is shown.
    if (friends.maxSlots <= 0)
    {
      GameView view = GameView.instance;
      MainActivity activity = MainActivity.instance;
      UcInitState toaster = GameResources.toaster;
      view.showTip(activity.getString(R.string.tip_no_person_in_your_friend_list));
    }
    else
    {
      Unit[] units = new Unit[friends.maxSlots];
      String[] labels = new String[units.length];
      for (int index = 0; index < friends.maxSlots; index++)
      {
        // The arrays are sized by maxSlots, not by the number of units held. With maxSlots 5 and
        // three units, entries 3 and 4 stay null in both arrays.
        units[index] = index >= 0 && index < friends.units.size() ? (Unit)friends.units.elementAt(index) : null;
        if (units[index] != null) {
          labels[index] = units[index].label;
        }
      }
      PopupDialog dialog = new PopupDialog((byte)0);
      MainActivity activity = MainActivity.instance;
      UcInitState toaster = GameResources.toaster;
      dialog.setText(activity.getString(R.string.friend_friendly));
      // The labels and units arrays share the same order, and both go to the picker dialog
      // together.
      dialog.showSelectionList(labels, new TradeItemPick(this, dialog, units));
      dialog.show();
    }
  }
  
  // Checks receiver, content and gifts, then asks the player to confirm the mail.
  static void confirmSend(MailSendPage page)
  {
    String receiver = page.receiverInput.getText();
    boolean valid;
    // The checks run in order and stop at the first failure, so only one tip shows: blank
    // receiver, the player's own name, blank content, then the gift amounts.
    if (receiver == null || "".equals(receiver.trim()))
    {
      GameView view = GameView.instance;
      MainActivity activity = MainActivity.instance;
      UcInitState toaster = GameResources.toaster;
      view.showTip(activity.getString(R.string.tip_input_mail_receiver));
      valid = false;
    }
    else if (GameState.instance.player.name.equals(receiver))
    {
      GameView view = GameView.instance;
      MainActivity activity = MainActivity.instance;
      UcInitState toaster = GameResources.toaster;
      view.showTip(activity.getString(R.string.tip_cannot_send_mail_to_self));
      valid = false;
    }
    else
    {
      String content = page.contentInput.getText();
      if (content == null || "".equals(content.trim()))
      {
        GameView view = GameView.instance;
        MainActivity activity = MainActivity.instance;
        UcInitState toaster = GameResources.toaster;
        view.showTip(activity.getString(R.string.tip_input_mail_content));
        valid = false;
      }
      else
      {
        // Blank or non-numeric amounts count as 0 and skip the wallet check.
        int gold = parseIntOrZero(page.goldInput.getText());
        int copper = parseIntOrZero(page.copperInput.getText());
        valid = true;
        if (gold > 0)
        {
          int ownGold = GameState.instance.player.getCounterA();
          if (gold > ownGold)
          {
            GameView view = GameView.instance;
            MainActivity activity = MainActivity.instance;
            UcInitState toaster = GameResources.toaster;
            // Example: typing 50 gold while holding 30 shows this tip followed by " 30" and leaves
            // valid false.
            view.showTip(activity.getString(R.string.tip_has_not_enough_gold_to_send) + " " + ownGold);
            valid = false;
          }
        }
        // Copper is checked only when gold passed, so at most one money tip appears.
        if (valid && copper > 0)
        {
          int ownCopper = GameState.instance.player.getCounterC();
          if (copper > ownCopper)
          {
            GameView view = GameView.instance;
            MainActivity activity = MainActivity.instance;
            UcInitState toaster = GameResources.toaster;
            view.showTip(activity.getString(R.string.tip_has_not_enough_copper_to_send) + " " + ownCopper);
            valid = false;
          }
        }
      }
    }
    if (valid)
    {
      // The draft is filled only after every check has passed, with the amounts parsed again from
      // the fields.
      page.mailData.content = page.contentInput.getText();
      page.mailData.money1 = parseIntOrZero(page.goldInput.getText());
      page.mailData.money3 = parseIntOrZero(page.copperInput.getText());
      page.mailData.requiredMoney1 = 0;
      page.mailData.requiredMoney3 = 0;
      boolean attached = page.hasAttachments();
      Mail mail = page.mailData;
      // A mail that asks the receiver to pay must carry an attachment. Without one a tip shows and
      // no dialog opens.
      if ((mail.requiredMoney1 > 0 || mail.requiredMoney2 > 0 || mail.requiredMoney3 > 0) && !attached)
      {
        GameView view = GameView.instance;
        MainActivity activity = MainActivity.instance;
        UcInitState toaster = GameResources.toaster;
        view.showTip(activity.getString(R.string.tip_pay_mail_should_has_attach));
      }
      else
      {
        if (!attached && page.mailData.money1 <= 0) {
          int copper = page.mailData.money3;
        }
        PopupDialog dialog = new PopupDialog((byte)0);
        MainActivity activity = MainActivity.instance;
        UcInitState toaster = GameResources.toaster;
        dialog.setText(activity.getString(R.string.sure));
        // The OK button runs a SendConfirmAction built for this page. The message is built from
        // the draft filled in just above.
        SendConfirmAction action = new SendConfirmAction(page);
        dialog.addAlignedText(page.buildConfirmMessage(), 4);
        activity = MainActivity.instance;
        toaster = GameResources.toaster;
        dialog.addCloseButton(activity.getString(R.string.ok), action);
        dialog.show();
      }
    }
  }
  
  // A filled slot offers to change or clear it; an empty one opens the attach menu.
  static void onAttachSlotClick(MailSendPage page, int slot)
  {
    // An attachId of -1 marks an empty slot.
    if (page.mailData.attachIds[slot] != -1)
    {
      String[] options = new String[2];
      MainActivity activity = MainActivity.instance;
      UcInitState toaster = GameResources.toaster;
      options[0] = activity.getString(R.string.setting);
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      options[1] = activity.getString(R.string.clean);
      // The choice menu is anchored to the slot's view. Option 0 is the setting text, option 1 is
      // the clean text, and AttachSlotMenuAction is given the slot index.
      CompareTooltip dialog = new CompareTooltip(page.attachSlots[slot], true);
      dialog.showStringChoices(options, new AttachSlotMenuAction(page, dialog, slot));
      dialog.show();
    }
    else
    {
      page.showAttachMenu(slot);
    }
  }
  
  /**
   * This wrapper and attachFromSlot let other classes reach the private showFriendList and
   * showAttachMenu through a page reference.
   */
  static void openFriendList(MailSendPage page, Inventory friends)
  {
    page.showFriendList(friends);
  }
  
  static void attachFromSlot(MailSendPage page, int slot)
  {
    page.showAttachMenu(slot);
  }
  
  // Gives the attached items back to the bag and empties the slot.
  static void clearAttachment(MailSendPage page, int slot)
  {
    if (page.mailData.attachIds[slot] != -1)
    {
      // The bag stack is looked up by the stored id. If it is gone or has no item, the count is
      // not returned, but the slot is still cleared below.
      ItemStack stack = GameState.instance.player.getSlot(page.mailData.attachIds[slot]);
      if (stack != null && stack.item != null) {
        stack.count += page.mailData.attachCounts[slot];
      }
      page.mailData.attachIds[slot] = -1;
      page.mailData.attachCounts[slot] = 0;
      // Emptying the slot view matters because buildConfirmMessage lists attachments from the
      // views, not from the draft.
      page.attachSlots[slot].setStack((ItemStack)null);
    }
  }
  
  /**
   * Builds a packet carrying the friend list's maxSlots and sends it. onResult calls this for
   * opcode 72 after marking the friend list full.
   */
  final void sendMail()
  {
    Packet packet = Packet.ofBytesAndInt((byte)1, (byte)0, GameState.instance.player.friendList.maxSlots);
    packet.ready = true;
    // The page is registered as the packet's handler before sending, so the reply reaches
    // onResult.
    GameState.sendPacket(packet, this);
    GameView view = GameView.instance;
    GameView.send(true, packet);
  }
  
  /**
   * Opens the add-attachment dialog. AttachItemTask receives this page and the slot to fill.
   */
  private void showAttachMenu(int slot)
  {
    PopupDialog dialog = new PopupDialog((byte)0);
    MainActivity activity = MainActivity.instance;
    UcInitState toaster = GameResources.toaster;
    dialog.setText(activity.getString(R.string.add_attach));
    dialog.showDialog(new AttachItemTask(this, slot));
    dialog.show();
  }
  
  /**
   * Stops at the first slot whose id is not -1. An empty array, or one holding only -1, gives
   * false.
   */
  final boolean hasAttachments()
  {
    boolean found = false;
    for (int index = 0; index < this.mailData.attachIds.length; index++)
    {
      if (this.mailData.attachIds[index] != -1)
      {
        found = true;
        break;
      }
    }
    return found;
  }
  
  static void submitMail(MailSendPage page)
  {
    // While a battle is loading, the send is refused with a tip and the draft stays in mailData.
    if (GameView.isLoadingBattle())
    {
      GameView view = GameView.instance;
      MainActivity activity = MainActivity.instance;
      UcInitState toaster = GameResources.toaster;
      view.showTip(activity.getString(R.string.tips_init_battle));
    }
    else
    {
      Packet packet = Packet.forMail(page.mailData);
      GameState.sendPacket(packet, page);
      // Attached counts go back onto their bag stacks before the packet leaves. The Send button
      // stays hidden until a reply with opcode 0 shows it again.
      page.refundAttachments();
      page.sendButton.setVisible(false);
      // The packet goes through GameView.sendPacket when GameState.useSocket is set, and through
      // GameView.send with false otherwise.
      if (GameState.useSocket)
      {
        GameView.sendPacket(packet);
      }
      else
      {
        GameView view = GameView.instance;
        GameView.send(false, packet);
      }
      // kept so the reply handler can restore it
      page.pendingMailData = page.mailData;
      page.mailData = null;
    }
  }
  
  /**
   * Builds the confirmation text from the draft and the slot views. It has the receiver question
   * first, then attachments or a plain-text line, then the asked-for and the gifted money.
   */
  final RichText buildConfirmMessage()
  {
    RichText message = new RichText(Layout.defaultStyle);
    message.setColor(-13753339);
    MainActivity activity = MainActivity.instance;
    UcInitState toaster = GameResources.toaster;
    message.appendText(activity.getString(R.string.tip_sure_send_mail_to) + " #ae1717" + this.mailData.recipientName + "#?");
    if (hasAttachments())
    {
      // With a single slot the attachment line carries no number. With several slots, each filled
      // slot gets its own line numbered from 1, so slot index 1 reads as the attach text followed
      // by 2.
      if (this.attachSlots.length == 1)
      {
        ItemStack stack = this.attachSlots[0].getStack();
        if (stack != null)
        {
          activity = MainActivity.instance;
          toaster = GameResources.toaster;
          message.appendText(activity.getString(R.string.new_line));
          activity = MainActivity.instance;
          toaster = GameResources.toaster;
          message.appendText(activity.getString(R.string.attach) + " : ");
          // The two icons are the background chosen by the item's color and the icon chosen by its
          // durability value, followed by the item's name and its count cast to int.
          message.appendIcons(new CachedImage[] { GameState.bgIcons[stack.item.color], GameState.icons[stack.item.durability] });
          message.appendText(" #ae1717" + stack.item.name + "# x " + (int)stack.count);
        }
      }
      else
      {
        for (int index = 0; index < this.attachSlots.length; index++)
        {
          ItemStack stack = this.attachSlots[index].getStack();
          if (stack != null)
          {
            activity = MainActivity.instance;
            toaster = GameResources.toaster;
            message.appendText(activity.getString(R.string.new_line));
            activity = MainActivity.instance;
            toaster = GameResources.toaster;
            message.appendText(activity.getString(R.string.attach) + (index + 1) + " : ");
            message.appendIcons(new CachedImage[] { GameState.bgIcons[stack.item.color], GameState.icons[stack.item.durability] });
            message.appendText(" #ae1717" + stack.item.name + "# x " + (int)stack.count);
          }
        }
      }
    }
    else if ((this.mailData.money1 == 0) && (this.mailData.money2 == 0) && (this.mailData.money3 == 0) && (this.mailData.requiredMoney1 == 0) && (this.mailData.requiredMoney2 == 0) && (this.mailData.requiredMoney3 == 0))
    {
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      message.appendText(activity.getString(R.string.new_line));
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      message.appendText(activity.getString(R.string.mail_type_text));
    }
    // Each asked-for amount above zero is listed with its coin icon. For example, a requiredMoney2
    // of 5 on its own gives the spend text, a silver icon and 5.
    if ((this.mailData.requiredMoney1 > 0) || (this.mailData.requiredMoney2 > 0) || (this.mailData.requiredMoney3 > 0))
    {
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      message.appendText(activity.getString(R.string.new_line));
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      message.appendText(activity.getString(R.string.spend) + " : ");
      if (this.mailData.requiredMoney1 > 0)
      {
        message.appendIcon(GameState.goldIcon);
        message.appendText(" " + this.mailData.requiredMoney1);
      }
      if (this.mailData.requiredMoney2 > 0)
      {
        message.appendIcon(GameState.silverIcon);
        message.appendText(" " + this.mailData.requiredMoney2);
      }
      if (this.mailData.requiredMoney3 > 0)
      {
        message.appendIcon(GameState.copperIcon);
        message.appendText(" " + this.mailData.requiredMoney3);
      }
    }
    // Gifted amounts are listed the same way. With money1 at 10 and money3 at 0, the line shows a
    // gold icon and 10 with no copper part.
    if ((this.mailData.money1 > 0) || (this.mailData.money2 > 0) || (this.mailData.money3 > 0))
    {
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      message.appendText(activity.getString(R.string.new_line));
      activity = MainActivity.instance;
      toaster = GameResources.toaster;
      message.appendText(activity.getString(R.string.gift) + " : ");
      if (this.mailData.money1 > 0)
      {
        message.appendIcon(GameState.goldIcon);
        message.appendText(" " + this.mailData.money1);
      }
      if (this.mailData.money2 > 0)
      {
        message.appendIcon(GameState.silverIcon);
        message.appendText(" " + this.mailData.money2);
      }
      if (this.mailData.money3 > 0)
      {
        message.appendIcon(GameState.copperIcon);
        message.appendText(" " + this.mailData.money3);
      }
    }
    return message;
  }
  
  /**
   * Adds each filled slot's attachCounts back onto the bag stack with that id, and skips missing
   * or empty stacks. Unlike clearAttachment, it leaves the ids and counts in the draft. The loop
   * returns once index reaches the array length.
   */
  final void refundAttachments()
  {
    int index = 0;
    for (;;)
    {
      if (index < this.mailData.attachIds.length)
      {
        if (this.mailData.attachIds[index] != -1)
        {
          ItemStack stack = GameState.instance.player.getSlot(this.mailData.attachIds[index]);
          if ((stack != null) && (stack.item != null)) {
            stack.count += this.mailData.attachCounts[index];
          }
        }
      }
      else {
        return;
      }
      index += 1;
    }
  }
  
  @Override
  public final void onUpdate()
  {
    if (this.mailData != null) {
      refundAttachments();
    }
    super.onUpdate();
  }
  
  /**
   * A null packet, and any opcode other than 72, 92 and 0, is ignored.
   */
  @Override
  public final void onResult(Packet packet)
  {
    if (packet != null) {
      switch (packet.opcode)
      {
      default:
        return;
      // If the friend list is already marked full, it is shown at once. If it has slots, it is
      // marked full and requested through sendMail, so a later 72 reply takes the first branch.
      // With no slots, only a tip is shown.
      case 72:
        if (GameState.instance.player.friendList.full)
        {
          showFriendList(GameState.instance.player.friendList);
          return;
        }
        if (GameState.instance.player.friendList.maxSlots > 0)
        {
          GameState.instance.player.friendList.full = true;
          sendMail();
          return;
        }
        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_person_in_your_friend_list));
        return;
      // On this success reply, the draft is taken back from pendingMailData if needed, and its ids
      // are set to -1 so later refunds skip them. With a model, the draft is dropped and the model
      // disposed; otherwise the emptied draft stays.
      case 92:
        if (this.mailData == null) {
          this.mailData = this.pendingMailData;
          this.pendingMailData = null;
        }
        for (int index = 0; index < this.mailData.attachIds.length; index++) {
          this.mailData.attachIds[index] = -1;
        }
        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_send_success));
        if (this.model != null)
        {
          this.mailData = null;
          this.model.dispose();
          return;
        }
        break;
      // Result 0 restores the draft, leaving its fields and attachments as they were, and its Send
      // button, so it can be sent again.
      case 0:
        if (this.mailData == null) {
          this.mailData = this.pendingMailData;
          this.pendingMailData = null;
        }
        this.sendButton.setVisible(true);
        break;
      }
    }
  }
  
  /**
   * Lays out every view of the page from the page size, the model's tab offset and arrow height,
   * and the shared size table GameState.sizes. Each ClickableView gets its own leading number (1,
   * 2, 3, 6, 7 or 8), and all of them share clickListener.
   */
  @Override
  public final void updateClipRect()
  {
    int tabOffsetX = this.model.getTabOffsetX();
    int arrowHeight = this.model.getArrowHeight();
    TabPanel tabPanel = this.model;
    int borderHeight = TabPanel.getCenterBorderHeight();
    // The shift binds after the addition, so the top and bottom borders are taken off twice. For
    // example, a height of 480, arrow 40, tab offset 10 and border 6 gives 480 - 40 - 32 = 408.
    int innerHeight = this.height - arrowHeight - (tabOffsetX + borderHeight << 1);
    // The send button takes the right quarter of the bottom strip. With a width of 800 it starts
    // at x 600 and is 200 wide, as tall as the arrow.
    this.sendButton = new ClickableView(1, this.width * 3 >> 2, this.height - arrowHeight, this.width >> 2, arrowHeight);
    ClickableView view = this.sendButton;
    UcBalanceState display = GameResources.display;
    view.setFrameResizing(R.drawable.bg_normal);
    view = this.sendButton;
    display = GameResources.display;
    view.setOverlayResizing(R.drawable.icon4);
    view = this.sendButton;
    MainActivity activity = MainActivity.instance;
    UcInitState toaster = GameResources.toaster;
    view.setTextStyled(activity.getString(R.string.send), -6492009, -13753339, Layout.shadowRadius);
    this.sendButton.setFocusColor(-16711936);
    this.sendButton.setClickListener(this.clickListener);
    addChild(this.sendButton);
    int labelX = this.width >> 5;
    // The receiver row starts below the border, one thirty-second of the inner height down. With
    // the numbers above, that is 16 + 12 = 28.
    int receiverY = tabOffsetX + borderHeight + (innerHeight >> 5);
    TextLabel receiverLabel = new TextLabel(labelX, receiverY);
    activity = MainActivity.instance;
    toaster = GameResources.toaster;
    receiverLabel.setTextStyled(activity.getString(R.string.receiver), -1, -13753339, Layout.shadowRadius);
    receiverLabel.height = GameState.sizes[1];
    addChild(receiverLabel);
    // The input starts one item gap after the label and is a third of the page wide.
    int receiverX = labelX + (receiverLabel.width + Layout.itemGap);
    this.receiverInput = new ClickableView(2, receiverX, receiverY, this.width / 3, receiverLabel.height);
    view = this.receiverInput;
    display = GameResources.display;
    view.setFrameResizing(R.drawable.bg_normal);
    this.receiverInput.setAlignment(33);
    this.receiverInput.setPadding(Layout.sidePadding, 0, GameState.sizes[1], 0);
    // A non-blank recipient name given to the constructor is shown as the receiver. Otherwise the
    // field only gets its text color.
    if ((this.mailData.recipientName != null) && (this.mailData.recipientName.trim().length() > 0)) {
      this.receiverInput.setText(this.mailData.recipientName, -1);
    } else {
      this.receiverInput.setTextColor(-1);
    }
    this.receiverInput.setClickListener(this.clickListener);
    addChild(this.receiverInput);
    // Its x is the input's width (width / 3) minus the button's own width, placing it at the right
    // end of the receiver input it is added to.
    this.mailListButton = new ClickableView(3, this.width / 3 - GameState.sizes[0], 0, GameState.sizes[0], GameState.sizes[1]);
    view = this.mailListButton;
    display = GameResources.display;
    view.setOverlayResizing(R.drawable.icon_mail_list);
    this.mailListButton.setClickListener(this.clickListener);
    this.receiverInput.addChild(this.mailListButton);
    int pageWidth = this.width;
    // The gift row sits one size-table row plus a row gap below the receiver row, aligned with the
    // receiver label.
    int giftY = receiverY + (GameState.sizes[1] + Layout.rowGap);
    int giftX = receiverLabel.x;
    TextLabel giftLabel = new TextLabel(giftX, giftY, receiverLabel.width, receiverLabel.height);
    activity = MainActivity.instance;
    toaster = GameResources.toaster;
    giftLabel.setTextStyled(activity.getString(R.string.gift), -1, -13753339, Layout.shadowRadius);
    addChild(giftLabel);
    int goldIconX = giftX + (giftLabel.width + (Layout.sidePadding << 1));
    ImageWidget goldIcon = new ImageWidget(goldIconX, giftY, GameState.sizes[0], GameState.sizes[1]);
    display = GameResources.display;
    goldIcon.setOverlayResizing(R.drawable.gold);
    addChild(goldIcon);
    int goldX = goldIconX + (goldIcon.width + Layout.itemGap);
    // Each money field is a sixth of the page wide and starts one row gap right of its slot. Its
    // height is one row gap shorter at top and at bottom, and it starts at "0".
    this.goldInput = new ClickableView(6, Layout.rowGap + goldX, giftY, this.width / 6, GameState.sizes[1] - (Layout.rowGap << 1));
    view = this.goldInput;
    display = GameResources.display;
    view.setFrameResizing(R.drawable.button9);
    this.goldInput.setPadding(Layout.innerPadding, 0, Layout.innerPadding, 0);
    this.goldInput.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
    this.goldInput.setClickListener(this.clickListener);
    addChild(this.goldInput);
    // The copper icon follows the gold field after twice the side padding.
    int copperIconX = this.goldInput.width + (Layout.sidePadding << 1) + goldX;
    ImageWidget copperIcon = new ImageWidget(copperIconX, giftY, GameState.sizes[0], GameState.sizes[1]);
    display = GameResources.display;
    copperIcon.setOverlayResizing(R.drawable.copper);
    addChild(copperIcon);
    int copperX = copperIconX + (copperIcon.width + Layout.itemGap);
    this.copperInput = new ClickableView(7, copperX + Layout.rowGap, giftY, this.width / 6, GameState.sizes[1] - (Layout.rowGap << 1));
    view = this.copperInput;
    display = GameResources.display;
    view.setFrameResizing(R.drawable.button9);
    this.copperInput.setPadding(Layout.innerPadding, 0, Layout.innerPadding, 0);
    this.copperInput.setTextStyled("0", -205956, -13753339, Layout.shadowRadius);
    this.copperInput.setClickListener(this.clickListener);
    addChild(this.copperInput);
    int separatorY = GameState.sizes[1] + giftY;
    ImageWidget separator = new ImageWidget(tabOffsetX, separatorY);
    // The separator spans the page width less one tab offset on each side, just under the gift
    // row.
    separator.setFrameWithFlags(Layout.createFrame(this.width - (tabOffsetX << 1), true, false), true, true);
    addChild(separator);
    int contentY = separatorY + (separator.height + Layout.rowGap);
    // The content frame is centered, at one sixteenth of the width from the left and seven eighths
    // wide, and reaches down to the inner area's bottom less the bottom margin. With a width of
    // 800 it starts at x 50 and is 700 wide.
    ImageWidget contentFrame = new ImageWidget(this.width >> 4, contentY, this.width * 7 >> 3, tabOffsetX + borderHeight + innerHeight - contentY - Layout.bottomMargin);
    contentFrame.setAccepting(true);
    display = GameResources.display;
    contentFrame.setFrameResizing(R.drawable.button10);
    addChild(contentFrame);
    int margin = Layout.innerPadding * 3;
    // The scrolling panel is inset three inner paddings on every side of the frame, and the
    // content view fills it.
    this.contentPanel = new KineticPanel(margin, margin, contentFrame.width - (margin << 1), contentFrame.height - (margin << 1), (byte)0);
    contentFrame.addChild(this.contentPanel);
    this.contentInput = new ClickableView(8, 0, 0, this.contentPanel.width, this.contentPanel.height);
    this.contentInput.setAlignment(9);
    // The content view wraps its lines and shows the input prompt as its caption until text is set.
    this.contentInput.setSingleLine(false);
    view = this.contentInput;
    activity = MainActivity.instance;
    toaster = GameResources.toaster;
    view.setCaption(activity.getString(R.string.tip_input_mail_content));
    this.contentInput.setHighlightColor2(-7887463);
    // The text (the prompt in grey green, the mail in the default dark brown) is drawn on a white
    // page inside the frame: on the frame's dark blue neither read.
    this.contentInput.setBgColor(-1);
    this.contentInput.setClickListener(this.clickListener);
    this.contentPanel.addChild(this.contentInput);
    // The attachments: a label and three item slots (ids 0x8000 | slot) in the bottom strip, left
    // of the send button.
    TextLabel attachLabel = new TextLabel(labelX, this.height - arrowHeight, receiverLabel.width, arrowHeight);
    attachLabel.setTextStyled(MainActivity.instance.getString(R.string.attach), -1, -13753339, Layout.shadowRadius);
    addChild(attachLabel);
    this.attachSlots = new ItemSlot[this.mailData.attachIds.length];
    for (int index = 0; index < this.attachSlots.length; index++)
    {
      // The slots start under the receiver input and step one and a half slot widths apart. With
      // GameState.sizes[0] at 40, they sit at receiverX, +60 and +120.
      this.attachSlots[index] = new ItemSlot(0x8000 | index, receiverX + (GameState.sizes[0] * 3 >> 1) * index, this.height - arrowHeight, GameState.sizes[0], GameState.sizes[1]);
      this.attachSlots[index].setFrameResizing(R.drawable.icon12);
      this.attachSlots[index].setClickListener(this.clickListener);
      addChild(this.attachSlots[index]);
    }
  }
}
