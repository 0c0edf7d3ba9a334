/*
 * Loads the next page of mails when the list reports its end state.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.StateListener;
import game.main.GameView;
import game.main.Packet;

final class ScrollEndListener2 implements StateListener {
   final MailScreen owner;

   ScrollEndListener2(MailScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void onStateChanged(boolean active) {
      // A request is made only when the list is full, not every mail is loaded, and the next page
      // starts below the total. For example, with loadedCount 10 and totalCount 25, pageIndex goes
      // from 0 to 10 to 20 and then stops, because 20 + 10 is not below 25.
      if(active && this.owner.mailItems.height >= this.owner.mailListView.height && this.owner.totalCount != this.owner.mailItems.getChildCount() && this.owner.pageIndex + this.owner.loadedCount < this.owner.totalCount) {
         MailScreen screen = this.owner;
         // pageIndex is advanced before the request, so the packet asks for the new offset.
         screen.pageIndex += this.owner.loadedCount;
         Packet request = Packet.ofShortValue(this.owner.mailVersion, this.owner.pageIndex);
         GameState.sendPacket(request, this.owner);
         GameView.send(false, request);
      }

   }
}
