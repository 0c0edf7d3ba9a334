/*
 * Click handler that opens GameView's text input dialog to ask for an item count. Whatever is
 * typed goes to the stored TextEntryListener, which does any parsing or clamping; this class only
 * starts the prompt.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;

final class ItemCountPromptListener
  implements ClickListener
{
  final InfoPanel owner;
  final ClickableView item;
  final TextEntryListener callback;

  ItemCountPromptListener(InfoPanel paramInfoPanel, ClickableView paramClickableView, TextEntryListener paramTextEntryListener)
  {
    this.owner = paramInfoPanel;
    this.item = paramClickableView;
    this.callback = paramTextEntryListener;
  }

  @Override
  public final void onClick(ClickableView paramClickableView)
  {
    GameView localGameView = GameView.instance;
    // The dialog's label comes from the stored item view, read at click time, not from the clicked
    // view passed in. The prompt line is the localized tip_input_item_count string.
    String str1 = this.item.getText();
    MainActivity localMainActivity = MainActivity.instance;
    UcInitState localUcInitState = GameResources.toaster;
    String str2 = localMainActivity.getString(R.string.tip_input_item_count);
    TextEntryListener localTextEntryListener = this.callback;
    localGameView.showInputDialog((byte)9, str1, str2, 3, localTextEntryListener);
  }
}
