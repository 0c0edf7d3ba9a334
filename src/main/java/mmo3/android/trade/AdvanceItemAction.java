/*
 * Handles a button press in the pet advance dialog. The dialog is always closed, and only the
 * button whose zOrder is 8000 goes on. It then looks up an advance item slot in the player's
 * inventory and either warns that none exists or sends a request naming the pet and that slot,
 * with the owner's listener receiving the reply.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.actor.PlayerCharacter;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class AdvanceItemAction
  extends DialogButtonAction
{
  final AdvancePetListener owner;
  
  AdvanceItemAction(AdvancePetListener paramPetAdvanceHandler)
  {
    owner = paramPetAdvanceHandler;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    if (paramClickableView.zOrder == 8000)
    {
      PlayerCharacter localPlayerCharacter = GameState.instance.player;
      EquipItem localEquipItem = owner.pet;
      // -1 means no matching slot was found; any other value is sent to the server as the item's
      // slot.
      short s = localPlayerCharacter.findSlotType4();
      if (s == -1)
      {
        MainActivity localMainActivity = MainActivity.instance;
        GameView.showSureDialog(localMainActivity.getString(R.string.tip_no_advance_item), 0, null);
      }
      else
      {
        Packet localPacket = Packet.createIntShortWithCount(owner.pet.tileId, s);
        GameState.sendPacket(localPacket, owner.owner);
        GameView.send(true, localPacket);
      }
    }
  }
}
