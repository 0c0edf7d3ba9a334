/*
 * Option handler that compares the clicked view's text against two labels, but only the first
 * label acts: it sets the mall tab to 5 and sends a ready packet built from 9999 and two zero
 * bytes.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ChoiceSecondAction extends DialogButtonAction
{
  final ItemMenuListener parent;
  final String firstName; 
  final String secondName;

  ChoiceSecondAction(ItemMenuListener l,String first,String second)
  {
    this.parent = l;
    this.firstName=first;
    this.secondName=second;
  }
  
@Override
public final void onAction(PopupDialog paramFl, ClickableView paramCa, byte paramByte)
{
   
   // This is the same mall sequence that ChoiceFirstAction runs for its second label, here
   // triggered by the first.
   if(paramCa.getText().equals(firstName)){
	   GameState.instance.mallTab = 5;
       Packet localPacket1 = Packet.buildShortTwoBytes((short)9999, (byte)0, (byte)0);
       localPacket1.ready = true;
       GameView localGameView = GameView.instance;
       boolean bool = true;
       GameView.send(bool, localPacket1);
   }
   // the second choice has no action of its own
   paramCa.getText().equals(secondName);
   
    
}
  
}
