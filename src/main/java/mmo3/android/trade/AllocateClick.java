/*
 * Routes presses on the two buttons of AttributePanel2: id 1 opens the distribution confirmation
 * and id 2 opens the reset-all dialog.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class AllocateClick
  implements ClickListener
{
  final AttributePanel2 owner;
  
  AllocateClick(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onClick(ClickableView paramClickableView)
  {
    // The sound plays on any press, even for unknown button ids.
    SoundManager.playSound(R.raw.audio_11);
    switch (paramClickableView.zOrder)
    {
    case 1: 
      // Confirming needs a pending change; with both counters at zero the press does nothing
      // beyond the sound.
      if ((owner.spentPoints > 0) || (owner.resetCount > 0)) {
        AttributePanel2.showDistributeConfirm(owner);
      }
      break;
    case 2: 
      AttributePanel2.showResetAllDialog(owner);
      break;
    default: 
      break;
    }
  }
}
