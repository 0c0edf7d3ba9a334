/*
 * Receives a result packet for a name request. When NameRequest.isSuccess accepts the packet, it
 * shows a new popup with a localized success text.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.NameRequest;

final class NamedRequestHandler implements ResultListener {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Builds a new <code>NamedRequestHandler</code> instance.
    * @param playerMenuPanel the parent panel dialog
    */
   NamedRequestHandler(PlayerMenuPanel playerMenuPanel) {
      parent = playerMenuPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onResult(Packet result) {
      // A result that is not a success shows nothing.
      if (NameRequest.isSuccess(result)) {
         // A new dialog is created for each success rather than reusing one.
         PopupDialog dialog = new PopupDialog((byte) 0);
         dialog.addText(MainActivity.instance.getString(R.string.set_as_to_create_success), 36);
         dialog.show();
      }
   }

}
