/*
 * Option handler that branches on the clicked view's text. Matching the first label opens an
 * EnhancePanel built with 4. Matching the second sets the mall tab to 5 and sends a ready packet
 * built from 9999 and two zero bytes.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.EnhancePanel;
import game.main.GameView;
import game.main.Packet;

final class ChoiceFirstAction extends DialogButtonAction
{
  final ItemMenuListener parent;
  final String firstName; 
  final String secondName;

  ChoiceFirstAction(ItemMenuListener l,String first,String second)
  {
    this.parent = l;
    this.firstName=first;
    this.secondName=second;
  }
  
@Override
public final void onAction(PopupDialog paramFl, ClickableView paramCa, byte paramByte)
{
   
   if(paramCa.getText().equals(firstName)){
	EnhancePanel localk = new EnhancePanel(4);
    localk.show();
   }
   // This is not an else, so if both labels were equal strings, both branches would run on one
   // click.
   if(paramCa.getText().equals(secondName)){  
	   GameState.instance.mallTab = 5;
       Packet localPacket1 = Packet.buildShortTwoBytes((short)9999, (byte)0, (byte)0);
       localPacket1.ready = true;
       GameView localGameView = GameView.instance;
       boolean bool = true;
       GameView.send(bool, localPacket1);
   }
   
    
}
}
