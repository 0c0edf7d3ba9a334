/*
 * Reacts to a tab change in the owner panel's result list by first storing the tab index in slot 0
 * of the owner's int[] data. If the Vector at lists[index] has items, they are built into the menu
 * list and the scroll panel is shown and reset with the tip hidden. If that Vector is empty, the
 * scroll panel is hidden and a tip is shown instead.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.archive.Layout;
import game.main.MainActivity;

final class ResultTabListener implements TabSelectListener {
    final MenuList view;
    final Object[] lists;
    final InfoPanel owner;
    final ClickListener listener;
    final KineticPanel scroll;
    final TextLabel tip;

    ResultTabListener(InfoPanel instance, Object[] data, MenuList prompt, ClickListener handler, KineticPanel switcher, TextLabel dialog) {
        owner = instance;
        lists = data;
        view = prompt;
        listener = handler;
        scroll = switcher;
        tip = dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onTabSelected(int index) {
        ((int[]) owner.data)[0] = index;
        Vector<Object> items = (Vector<Object>) lists[index];
        if (items.size() > 0) {
            // Row height is 5 * Layout.unit >> 1, where the multiplication binds first, so it is
            // 2.5 units; with unit 16 that is 80 >> 1 = 40.
            view.appendItems(MenuList.createItems(items, owner.width, 5 * Layout.unit >> 1, true, listener));
            scroll.setActive(true);
            tip.setActive(false);
            scroll.reset();
        } else {
            scroll.setActive(false);
            tip.setActive(true);
            // Tab 0 gets the no-skill tip and every other tab gets the no-drug tip, both in the
            // same colour and Layout.fontSize.
            if (index == 0) {
                tip.setTextStyled(MainActivity.instance.getString(R.string.tip_no_skill_in_list), -1, -13753339, Layout.fontSize);
            } else {
                tip.setTextStyled(MainActivity.instance.getString(R.string.tip_no_drug_in_list), -1, -13753339, Layout.fontSize);
            }
        }
    }
}
