/*
 * Click handler for the barrier challenge menu that acts on the clicked view's zOrder: 200 opens
 * the reset dialog, 201 sends a packet carrying the tower sprite's extraB value, and any other
 * value does nothing.
 */
package app.android.barrier;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class MenuActionListener implements ClickListener
{
    final BarrierChallengeView menu;

    MenuActionListener(BarrierChallengeView menu)
    {
        this.menu = menu;
    }

    @Override
    public final void onClick(ClickableView v)
    {
        // Clicks are dropped while the menu is auto scrolling or bouncing, so a tap during motion
        // triggers neither action.
        if(!menu.isAutoScrolling && !menu.isBouncing)
        {
            switch(v.zOrder)
            {
            case 200:
            {
                BarrierChallengeView.showResetDialog(menu);
                break;
            }

            case 201:
            {
                // The same packet object goes first to GameState.sendPacket together with the
                // menu, then to GameView.send.
                Packet packet = Packet.createIntIntOptional(3, menu.towerSprite.extraB, 0);
                GameState.sendPacket(packet, menu);
                GameView ucManagerHelper = GameView.instance;
                GameView.send(false, packet);
                break;
            }
            }
        }
    }
}
