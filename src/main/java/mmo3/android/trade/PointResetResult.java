/*
 * When the reset reply arrives, the owner's model is given a fresh AttributePanel2 layout,
 * ignoring the packet contents.
 */
package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;

final class PointResetResult
  implements ResultListener
{
  final ResetItemHintAction owner;
  
  PointResetResult(ResetItemHintAction paramPointResetAction)
  {
    owner = paramPointResetAction;
  }
  
  @Override
  public final void onResult(Packet paramPacket)
  {
    owner.owner.model.setLayout(new AttributePanel2());
  }
}
