package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import game.main.GameView;
import game.main.Packet;

final class BatchSendListener implements ClickListener {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Instance field.
    */
   final ImageWidget image;

   /**
    * Builds a new <code>BatchSendListener</code> instance.
    * @param playerMenuPanel the parent panel dialog
    * @param image
    */
   BatchSendListener(PlayerMenuPanel playerMenuPanel, ImageWidget image) {
      parent = playerMenuPanel;
      this.image = image;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onClick(ClickableView ui) {
      // Move the marker image from the option buttons onto the clicked one.
      int[] mbIds = new int[] {0, 1, 2, 3};
      // Children with ids 0 to 3 must exist. Each found child is cast and used without a null
      // check.
      for (int ix = 0; ix < mbIds.length; ++ix) {
         final ClickableView b = (ClickableView) parent.findChildById(mbIds[ix]);
         b.removeChild(image);
      }
      int toSend = ui.zOrder;
      // primaryPlayer comes first and secondaryPlayer is the fallback, so at least one of them
      // must be set.
      Packet p = Packet.encodeIntInt((parent.primaryPlayer != null ? parent.primaryPlayer : parent.secondaryPlayer).tileId, toSend);
      GameView.send(true, p);
      // The image is added after every removal, so it ends on the clicked view alone.
      ui.addChild(image);
   }

}
