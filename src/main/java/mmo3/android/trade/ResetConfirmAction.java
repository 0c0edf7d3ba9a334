/*
 * Confirms a reset of allocated stats: every button closes the dialog first, and the zOrder 8000
 * button sends the negated draft base values of six stats as one stat block.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ResetConfirmAction
  extends DialogButtonAction
{
  final AttributePanel2 owner;
  
  ResetConfirmAction(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    if (paramClickableView.zOrder == 8000)
    {
      // Row 0 holds the six negated draft values in the order constitution, strength,
      // intelligence, agility, vigor, will, and row 1 stays all zero; for example, a draft
      // strength of 5 puts -5 in column 1.
      int[][] arrayOfInt = new int[2][6];
      arrayOfInt[0][0] = (-owner.draft.baseConstitution);
      arrayOfInt[0][1] = (-owner.draft.baseStrength);
      arrayOfInt[0][2] = (-owner.draft.baseIntelligence);
      arrayOfInt[0][3] = (-owner.draft.baseAgility);
      arrayOfInt[0][4] = (-owner.draft.baseVigor);
      arrayOfInt[0][5] = (-owner.draft.baseWill);
      Packet localPacket = Packet.buildStatBlock(arrayOfInt);
      GameState.sendPacket(localPacket, owner);
      GameView.send(true, localPacket);
    }
  }
}
