/*
 * On the server's reply, the panel's model gets a new AttributePanel for the same character, so
 * the screen is rebuilt from current values.
 */
package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;

final class ResetPointResult
  implements ResultListener
{
  final ResetPointConfirm owner;
  
  ResetPointResult(ResetPointConfirm paramResetPointConfirm)
  {
    owner = paramResetPointConfirm;
  }
  
  @Override
  public final void onResult(Packet paramPacket)
  {
    owner.owner.model.setLayout(new AttributePanel(owner.owner.player));
  }
}
