/*
 * OK-button handler for the identify teaching tip that saves the mission config through GameState,
 * then disposes the popup it receives.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;

final class TeachTipDismissAction extends DialogButtonAction
{
  final IdentifyToggleListener parent;

  TeachTipDismissAction(IdentifyToggleListener l)
  {
    this.parent = l;
  }

  @Override
  public final void onAction(PopupDialog f, ClickableView v, byte p)
  {
    GameState.saveMissionConfig();
    f.dispose();
  }
}
