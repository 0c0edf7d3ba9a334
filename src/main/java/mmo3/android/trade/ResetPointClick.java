/*
 * Press handler for the reset-all-points button. It opens a dialog about attribute distribution
 * that says a reset item is used, and its OK button hands on to ResetPointConfirm for the same
 * AttributePanel. Nothing is sent until that button is pressed.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class ResetPointClick
  implements ClickListener
{
  final AttributePanel owner;
  
  ResetPointClick(AttributePanel paramAttributePanel)
  {
    owner = paramAttributePanel;
  }
  
  @Override
  public final void onClick(ClickableView paramClickableView)
  {
    AttributePanel localAttributePanel = owner;
    PopupDialog localPopupDialog = new PopupDialog((byte)0);
    localPopupDialog.setText(MainActivity.instance.getString(R.string.attribute_distribute));
    localPopupDialog.addText(MainActivity.instance.getString(R.string.use_item_reset_point), 1);
    localPopupDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new ResetPointConfirm(localAttributePanel));
    localPopupDialog.show();
  }
}
