/*
 * Guide step that opens the character menu and looks for a bag slot holding item 300015, or item
 * 300009 if the first is absent. It then shows a tip on that slot, and the tip's follow-up step
 * opens that slot's item menu.
 */
package mmo3.dialog;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.CharacterMenu;
import mmo3.android.trade.ItemPanel;
import game.main.GameResources;
import game.main.MainActivity;

final class StudentFindTask extends GuideStep {
  @Override
  public final void onAction() {

    CharacterMenu menu = new CharacterMenu(0);
    menu.show();
    // The layout is cast to ItemPanel, so the menu built with 0 must use an item panel as its
    // layout.
    ItemPanel tab1 = (ItemPanel) menu.getLayout();
    short clickIdx = GameState.instance.player.findSlotByItemId(300015);
    ClickableView tab1items = tab1.getSlotView(clickIdx);
    // fall back to the second item when the first one is not in the bag
    if (tab1items == null) {
      clickIdx = GameState.instance.player.findSlotByItemId(300009);
      tab1items = tab1.getSlotView(clickIdx);
    }
    UcInitState toaster = GameResources.toaster;
    SchoolTips.showText(MainActivity.instance.getString(R.string.level15_student_tips2), tab1items,
        new StudentFindFollowup(this, tab1, clickIdx));
  }
}
