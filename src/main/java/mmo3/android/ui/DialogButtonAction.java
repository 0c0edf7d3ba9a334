package mmo3.android.ui;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;

/**
 * Base for popup button handlers. A click plays a sound, then forwards the stored dialog and flag
 * to onAction.
 */
public abstract class DialogButtonAction
  implements ClickListener
{
  private PopupDialog dialog;
  private byte flag;

  /**
   * This constructor leaves the dialog null and the flag 0, so onAction receives null until
   * setDialog is called.
   */
  public DialogButtonAction()
  {
  }

  public DialogButtonAction(PopupDialog paramFl)
  {
    this.dialog = paramFl;
    this.flag = 0;
  }

  @Override
  public final void onClick(ClickableView paramCa)
  {
    // audio_11 is played before every onAction, whatever the subclass does.
    UcExitState localUcExitState = GameResources.audio;
    SoundManager.playSound(R.raw.audio_11);
    onAction(this.dialog, paramCa, this.flag);
  }

  public abstract void onAction(PopupDialog paramFl, ClickableView paramCa, byte paramByte);

  public final void setDialog(PopupDialog paramFl)
  {
    this.dialog = paramFl;
  }
}
