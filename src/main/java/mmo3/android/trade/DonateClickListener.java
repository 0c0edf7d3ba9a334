/*
 * Answers the two donate buttons on MailDetailPage by opening the matching input dialog. Each
 * dialog's buttons are handled by a listener that keeps the page, so later steps can reply to it.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class DonateClickListener implements ClickListener {
   final MailDetailPage page;

   DonateClickListener(MailDetailPage page) {
      this.page = page;
   }

   @Override
   public final void onClick(ClickableView view) {
      // zOrder 1 opens the material dialog and zOrder 2 opens the money dialog. Any other value is
      // ignored.
      switch(view.zOrder) {
      case 1:
         MailDetailPage owner = this.page;
         // MaterialDonateListener handles every button of this dialog, including any that only
         // close it.
         PopupDialog dialog = new PopupDialog((byte)0);
         dialog.setText(MainActivity.instance.getString(R.string.donate_material));
         dialog.showDialog(new MaterialDonateListener(owner));
         dialog.show();
         return;
      case 2:
         owner = this.page;
         PopupDialog moneyDialog = new PopupDialog((byte)0);
         moneyDialog.setText(MainActivity.instance.getString(R.string.donate_money));
         // The content is cleared before the single OK button is added, and MoneyDonateListener
         // reads the entered amounts from the dialog's selection.
         moneyDialog.clearContent();
         DialogButtonAction action = new MoneyDonateListener(owner);
         moneyDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
         moneyDialog.show();
         return;
      default:
      }
   }
}
