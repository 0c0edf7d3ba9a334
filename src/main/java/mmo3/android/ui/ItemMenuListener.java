/*
 * Click handler for a menu of five entries, each chosen by the clicked view's zOrder from 0 to 4.
 * It looks up the entry's localized tip, then opens a confirm or option popup whose handler class
 * opens a panel or switches to the mall. Entry 0 leads to SchedulePanel, and entry 1 to
 * EnhancePanel when the player has a pet slot. Entries 2 and 3 offer strengthen or mall through
 * ChoiceFirstAction, and entry 4 offers mall or announcement through ChoiceSecondAction.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;

final class ItemMenuListener
  implements ClickListener
{
  final InfoPanel owner;
  final String title;

  ItemMenuListener(InfoPanel paramInfoPanel, String paramString)
  {
    this.owner = paramInfoPanel;
    this.title = paramString;
  }

  @Override
  public final void onClick(ClickableView paramClickableView)
  {
    // The selection index is reset to -1 on every click, before any popup opens.
    GameState.instance.selectedIndex = -1;
    // Tips are indexed by zOrder, so, for example, zOrder 2 shows combatEffectivenessTips_9.
    String[] arrayOfString = new String[5];
    UcInitState localUcInitState1 = GameResources.toaster;
    arrayOfString[0]=MainActivity.instance.getString(R.string.combatEffectivenessTips_7);
    localUcInitState1 = GameResources.toaster;
    arrayOfString[1] = MainActivity.instance.getString(R.string.combatEffectivenessTips_8);
    localUcInitState1 = GameResources.toaster;
    arrayOfString[2] = MainActivity.instance.getString(R.string.combatEffectivenessTips_9);
    localUcInitState1 = GameResources.toaster;
    arrayOfString[3] = MainActivity.instance.getString(R.string.combatEffectivenessTips_10);
    localUcInitState1 = GameResources.toaster;
    arrayOfString[4] = MainActivity.instance.getString(R.string.combatEffectivenessTips_11);
    String str1;
    // str1 falls back to null when zOrder is outside 0..4 or the tip is blank after trimming; for
    // example, zOrder 7 gives null and then matches no case below.
    if ((paramClickableView.zOrder < 0) || (paramClickableView.zOrder >= arrayOfString.length) || (arrayOfString[paramClickableView.zOrder] == null) || ("".equals(arrayOfString[paramClickableView.zOrder].trim())))
      str1 = null;
    else
      str1 = arrayOfString[paramClickableView.zOrder];
    // The mall, strengthen and announcement labels become option texts, and the action classes
    // match clicks against these exact strings.
    UcInitState localUcInitState2 = GameResources.toaster;
    String str2 = MainActivity.instance.getString(R.string.mall);
    localUcInitState1 = GameResources.toaster;
    String str3 = MainActivity.instance.getString(R.string.tower_break);
    localUcInitState1 = GameResources.toaster;
    String str4 = MainActivity.instance.getString(R.string.helper);
    localUcInitState1 = GameResources.toaster;
    String str5 = MainActivity.instance.getString(R.string.strengthen);
    localUcInitState1 = GameResources.toaster;
    String str6 = MainActivity.instance.getString(R.string.announcement);

    switch (paramClickableView.zOrder)
    {
    case 0:
      GameView localGameView1 = GameView.instance;
      ConfirmCloseAction localConfirmCloseAction = new ConfirmCloseAction(this);
      GameView.showConfirm(this.title, str1, localConfirmCloseAction);
      break;
    case 1:
      // With zero pet slots, only the no_pets tip is shown and no confirm popup opens.
      if (GameState.instance.player.countPetSlots() > 0)
      {
        GameView localGameView3 = GameView.instance;
        String str7 = this.title;
        CloseAndSendAltAction localCloseAndSendAltAction = new CloseAndSendAltAction(this);
        GameView.showConfirm(str7, str1, localCloseAndSendAltAction);
      }
      else
      {
        GameView localGameView2 = GameView.instance;
        MainActivity localMainActivity = MainActivity.instance;
        UcInitState localUcInitState3 = GameResources.toaster;
        String str8 = localMainActivity.getString(R.string.no_pets);
        localGameView2.showTip(str8);
      }
      break;
    case 2:
    case 3:
      // Cases 2 and 3 share this popup. Because strengthen is the first label and mall the second,
      // strengthen opens EnhancePanel and mall switches the mall tab.
      PopupDialog localPopupDialog1 = new PopupDialog((byte)0);
      localPopupDialog1.setText(this.title);
      localPopupDialog1.addText(str1, 1);
      localPopupDialog1.addOptions(new String[] { str5, str2 }, new ChoiceFirstAction(this, str5, str2));
      localPopupDialog1.show();
      break;
    case 4:
      PopupDialog localPopupDialog2 = new PopupDialog((byte)0);
      localPopupDialog2.setText(this.title);
      localPopupDialog2.addText(str1, 1);
      // Here mall is the first label, so it sends the mall packet, while announcement does
      // nothing.
      localPopupDialog2.addOptions(new String[] { str2, str6}, new ChoiceSecondAction(this, str2 ,str6));
      localPopupDialog2.show();
      break;
    // Any other zOrder does nothing beyond the reset and string lookups.
    default:
      break;
    }
  }
}
