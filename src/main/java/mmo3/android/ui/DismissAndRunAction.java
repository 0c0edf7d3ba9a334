/*
 * Button handler that disposes its dialog when one is present and, when the byte argument is
 * non-zero, passes it to GameView.sendCommand.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import game.main.GameView;

final class DismissAndRunAction extends DialogButtonAction
{
  DismissAndRunAction(PopupDialog paramFl)
  {
    super(paramFl);
  }

  @Override
  public final void onAction(PopupDialog paramFl, ClickableView paramCa, byte paramByte)
  {
    if (paramFl != null)
      paramFl.dispose();
    if (paramByte != 0)
    {
      GameView localGameView = GameView.instance;
      GameView.sendCommand(paramByte);
    }
  }
}
