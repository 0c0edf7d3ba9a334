/*
 * Reacts to a tap on a mail row. It records the row index on the screen, then opens directly any
 * mail whose fromServer flag is set. Otherwise, unless the game view is locked, it shows a loading
 * message and requests that mail's details by id.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.Mail;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class MailItemClickListener implements OnSelectListener {
    final MailScreen panel;

    MailItemClickListener(MailScreen mailScreen) {
        this.panel = mailScreen;
    }

    @Override
    public final void onItemSelected(ClickableView source, int index) {
        // Every selectable row is assumed to be a MailDetailPanel. A row with no mail data is
        // ignored and leaves selectedIndex unchanged.
        Mail mail = ((MailDetailPanel) source).getMailData();
        if (mail != null) {
            this.panel.selectedIndex = index;
            if (mail.fromServer) {
                MailScreen.openMail(this.panel, mail);
            } else if (GameView.isLocked()) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tips_init_battle));
            } else {
                MailScreen.showEmptyMessage(this.panel, MainActivity.instance.getString(R.string.tips_loading));
                Packet packet = Packet.makeMailDetail(mail.id);
                GameState.sendPacket(packet, this.panel);
                GameView.send(false, packet);
            }
        }
    }
}
