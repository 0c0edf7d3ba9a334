/*
 * When the watched state ends, this listener continues AttributePanel2's teaching tip sequence.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class RefreshTask3
  extends BaseStateListener
{
  final AttributePanel2 owner;
  
  RefreshTask3(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onEnd()
  {
    AttributePanel2.continueTeachTip(owner);
  }
}
