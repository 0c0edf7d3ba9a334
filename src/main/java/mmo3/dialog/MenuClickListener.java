/*
 * Maps a selection index in the school menu back to its MenuItem and hands that item's skill and
 * category ids to the callback.
 */
package mmo3.dialog;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class MenuClickListener implements OnSelectListener {
  MenuClickListener(SchoolMenuBuilder schoolMenuBuilder, MenuCallback menuCallback,
      MenuItem[] menuItems) {
    this.owner = schoolMenuBuilder;
    this.callback = menuCallback;
    this.items = menuItems;
  }

  @Override
  public final void onItemSelected(ClickableView widget, int selectedIndex) {

    // selectedIndex must lie within items. The list labels are built in the same order, so row i
    // means items[i].
    this.callback.onSelect(this.items[selectedIndex].skillId, this.items[selectedIndex].categoryId);
  }

  final MenuCallback callback;
  final MenuItem[] items;
  final SchoolMenuBuilder owner;
}
