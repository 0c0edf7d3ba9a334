/*
 * Handles the choice made in a two-item guild popup. Item 0 asks the server for the player's own
 * guild and registers the owning panel to get the reply. Item 1 opens a confirmation dialog, and
 * its OK button is handled by ConfirmCrusadeListener.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class ChoiceListener implements OnSelectListener {
    
    final GuildPanel owner;
    final PopupDialog dialog;
    
    ChoiceListener(GuildPanel guildPanel, PopupDialog popupDialog) {
        
        owner = guildPanel;
        dialog = popupDialog;
    }
    
    @Override
    public final void onItemSelected(final ClickableView tag, int index) {
        
        // The popup is closed before any branch runs, so it is gone even when the index matches
        // neither case.
        dialog.dispose();
        switch (index) {
        case 0: {
            // show my guild
            final Packet myGuildRq = Packet.buildPayloadRequest(GameState.instance.player.guildId);
            // The owner is registered against this packet before it is sent, so it can take the
            // reply.
            GameState.sendPacket(myGuildRq, owner);
            GameView.send(true, myGuildRq);
            break;
        }
        case 1: {
            
            ConfirmCrusadeListener confirmListener = new ConfirmCrusadeListener(owner);
            PopupDialog confirmDialog = new PopupDialog((byte) 0);
            confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
            confirmDialog.addText(MainActivity.instance.getString(R.string.tip_crusade_summary),
                36);
            // OK closes the dialog and hands the tapped button to the listener, which acts only on
            // the confirming tag.
            confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmListener);
            confirmDialog.show();
            break;
        }
        }
    }
}
