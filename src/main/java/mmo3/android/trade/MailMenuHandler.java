/*
 * Single click handler for the mail screen, dispatching on the clicked view's zOrder. Three flag
 * bits carry a row or slot index in their low bits: delete a row, toggle a row's check, or show an
 * attachment's info. Plain values 1 to 12 cover the tab, compose, receive, back, delete, reply,
 * batch, select-all, batch delete and batch accept buttons. The tab and compose cases do nothing
 * while the player is busy. Each list load shows a loading message, then passes a packet to
 * GameState.sendPacket and GameView.send with false.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Mail;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class MailMenuHandler implements ClickListener {
    final MailScreen panel;

    MailMenuHandler(MailScreen mailScreen) {
        this.panel = mailScreen;
    }

    @Override
    public final void onClick(ClickableView v) {
        // The sound plays on every click, including clicks that end up doing nothing.
        SoundManager.playSound(R.raw.audio_11);
        // Bit 0x8000 marks a row's delete button, and clearing it gives the row index, so 0x8003
        // means row 3. This bit is tested before 0x20000 and 0x10000, so it wins when several are
        // set.
        if ((v.zOrder & 0x8000) != 0) {
            // -32769 is ~0x8000, so the mask clears only the delete bit and keeps the row index.
            MailDetailPanel mailDetailPanel = (MailDetailPanel) this.panel.mailItems.getItem(v.zOrder & -32769);
            MailScreen.requestDelete(this.panel, mailDetailPanel.getMailData());
        } else if ((v.zOrder & 0x20000) != 0) {
            // XOR clears 0x20000 because this branch has just shown it is set; for example,
            // 0x20002 gives row 2.
            MailDetailPanel mailDetailPanel2 = (MailDetailPanel) this.panel.mailItems.getItem(0x20000 ^ v.zOrder);
            // The toggle is enabled exactly when isChecked returns false.
            boolean on = !mailDetailPanel2.isChecked();
            mailDetailPanel2.setToggleEnabled(on);
            MailScreen.updateSelectAllState(this.panel);
        } else if ((v.zOrder & 0x10000) != 0) {
            int slotIndex = v.zOrder & ~0x10000;
            // The slot index is range-checked against attachSlots. An empty slot (no stack, no
            // item, or count 0 or less) shows no info.
            if (slotIndex >= 0 && slotIndex < this.panel.attachSlots.length) {
                ItemStack pack = this.panel.attachSlots[slotIndex].getStack();
                if (!(pack == null || pack.item == null || pack.count <= 0)) {
                    ItemSlot.showItemInfo(this.panel.attachSlots[slotIndex], pack);
                }
            }
        } else {
            switch (v.zOrder) {
                case 1:
                    if (!GameState.instance.player.isBusy()) {
                        // When the inbox button is already selected, no list is loaded. If the
                        // system button is selected too, all three buttons are deselected and
                        // sendButton moves to the system button's y. Otherwise all three are
                        // selected and sendButton moves just below the player button.
                        if (this.panel.receiveMailButton.selected) {
                            if (this.panel.systemMailButton.selected) {
                                this.panel.sendButton.y = this.panel.systemMailButton.y;
                                this.panel.systemMailButton.setSelected(false);
                                this.panel.playerMailButton.setSelected(false);
                                this.panel.receiveMailButton.setSelected(false);
                                return;
                            }
                            this.panel.sendButton.y = this.panel.playerMailButton.y + this.panel.playerMailButton.height;
                            this.panel.systemMailButton.setSelected(true);
                            this.panel.playerMailButton.setSelected(true);
                            this.panel.receiveMailButton.setSelected(true);
                            return;
                        }
                        // Activates only the inbox tab, disables select-all, and requests with
                        // byte 0 and short 0. Cases 2 and 3 do the same with bytes 1 and 2.
                        this.panel.receiveMailButton.setActive(true);
                        this.panel.systemMailButton.setActive(false);
                        this.panel.playerMailButton.setActive(false);
                        this.panel.selectAllButton.setActive(false);
                        MailScreen.showEmptyMessage(this.panel, MainActivity.instance.getString(R.string.tips_loading));
                        Packet packet = Packet.ofShortValue((byte) 0, (short) 0);
                        GameState.sendPacket(packet, this.panel);
                        GameView.send(false, packet);
                        return;
                    }
                    return;
                case 2:
                    // Pressing the system tab again while it is selected does nothing; case 3
                    // applies the same rule to the player tab.
                    if (!GameState.instance.player.isBusy() && !this.panel.systemMailButton.selected) {
                        this.panel.receiveMailButton.setActive(false);
                        this.panel.systemMailButton.setActive(true);
                        this.panel.playerMailButton.setActive(false);
                        this.panel.selectAllButton.setActive(false);
                        MailScreen.showEmptyMessage(this.panel, MainActivity.instance.getString(R.string.tips_loading));
                        Packet packet = Packet.ofShortValue((byte) 1, (short) 0);
                        GameState.sendPacket(packet, this.panel);
                        GameView.send(false, packet);
                    }
                    return;
                case 3:
                    if (!GameState.instance.player.isBusy() && !this.panel.playerMailButton.selected) {
                        this.panel.receiveMailButton.setActive(false);
                        this.panel.systemMailButton.setActive(false);
                        this.panel.playerMailButton.setActive(true);
                        this.panel.selectAllButton.setActive(false);
                        MailScreen.showEmptyMessage(this.panel, MainActivity.instance.getString(R.string.tips_loading));
                        Packet packet = Packet.ofShortValue((byte) 2, (short) 0);
                        GameState.sendPacket(packet, this.panel);
                        GameView.send(false, packet);
                    }
                    return;
                case 4:
                    if (!GameState.instance.player.isBusy()) {
                        MainActivity mainActivity = MainActivity.instance;
                        // Opens the compose page in a new TabPanel with an empty MailSendPage.
                        // Case 8 opens the same panel prefilled with the selected mail's sender id
                        // and name.
                        new TabPanel(12099, mainActivity.getString(R.string.send_mail), new MailSendPage(), (byte) 1).show();
                        return;
                    }
                    return;
                case 5:
                    // A mail must be selected first; selectedIndex is -1 when none is, which is
                    // the value case 6 resets it to.
                    if (this.panel.selectedIndex != -1) {
                        MailScreen.confirmReceiveAttach(this.panel);
                        return;
                    }
                    return;
                case 6:
                    // Back to the list: clears the current selection and keeps the batch mode.
                    this.panel.selectedIndex = -1;
                    this.panel.content.setActive(false);
                    this.panel.mailListView.setActive(true);
                    this.panel.batchButton.setActive(true);
                    // applyListEnabled receives the batch button's hidden flag, the same value
                    // case 9 passes, so the list comes back in whatever batch state it had.
                    MailScreen.applyListEnabled(this.panel, this.panel.batchButton.hidden);
                    return;
                case 7:
                    if (this.panel.selectedIndex != -1) {
                        MailScreen.deleteCurrent(this.panel);
                    }
                    return;
                case 8:
                    if (this.panel.selectedIndex != -1) {
                        // Reads the mail from the row at selectedIndex; a row without mail data
                        // makes the click do nothing.
                        Mail mail = ((MailDetailPanel) this.panel.mailItems.getItem(this.panel.selectedIndex)).getMailData();
                        if (mail != null) {
                            MainActivity mainActivity2 = MainActivity.instance;
                            new TabPanel(12099, mainActivity2.getString(R.string.send_mail), new MailSendPage(mail.senderId, mail.senderName), (byte) 1).show();
                            return;
                        }
                        return;
                    }
                    return;
                case 9:
                    // Flips batch mode (the button's hidden flag, its checked look) and always turns
                    // select-all off, so a new batch never starts fully selected.
                    this.panel.batchButton.setHidden(!this.panel.batchButton.hidden);
                    MailScreen.applyListEnabled(this.panel, this.panel.batchButton.hidden);
                    this.panel.selectAllButton.setHidden(false);
                    MailScreen.selectAll(this.panel, false);
                    return;
                case 10:
                    // Flips select-all and applies the new hidden flag as the selection state.
                    // After case 9 sets it to false, the first press here makes it true and checks
                    // every row.
                    this.panel.selectAllButton.setHidden(!this.panel.selectAllButton.hidden);
                    MailScreen.selectAll(this.panel, this.panel.selectAllButton.hidden);
                    return;
                case 11:
                    // Cases 11 and 12 pass straight to MailScreen, which decides what to confirm;
                    // no busy check is made here.
                    MailScreen.confirmDeleteChecked(this.panel);
                    return;
                case 12:
                    MailScreen.acceptChecked(this.panel);
                    return;
                default:
                    // Any other zOrder is ignored apart from the sound.
                    return;
            }
        }
    }
}
