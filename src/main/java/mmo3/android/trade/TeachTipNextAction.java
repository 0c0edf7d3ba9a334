/*
 * When the teaching tip's state ends, clears the player's battleRequested flag and calls
 * PlayerCharacter.setFlagK.
 */
package mmo3.android.trade;

import mmo3.android.actor.PlayerCharacter;
import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;

final class TeachTipNextAction
  extends BaseStateListener
{
  final AttributePanel2 owner;
  
  TeachTipNextAction(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onEnd()
  {
    GameState.instance.player.battleRequested = false;
    PlayerCharacter localPlayerCharacter = GameState.instance.player;
    PlayerCharacter.setFlagK();
  }
}
