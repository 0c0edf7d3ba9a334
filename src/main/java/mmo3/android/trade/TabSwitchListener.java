/*
 * Rebuilds the help list whenever a tab of SystemMenuScreen is chosen.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

final class TabSwitchListener implements TabSelectListener {
   final SystemMenuScreen tabs;

   TabSwitchListener(SystemMenuScreen tabs) {
      this.tabs = tabs;
   }

   @Override
   public final void onTabSelected(int index) {
      this.tabs.listView.removeAllChildren();
      // The height is reset to zero because the help builders grow the list as they add children.
      this.tabs.listView.height = 0;
      // Indexes 0 to 4 choose the network, control, menu, settings and GM help. Any other index
      // leaves the list empty.
      switch(index) {
      case 0:
         SystemMenuScreen.showNetworkHelp(this.tabs);
         break;
      case 1:
         SystemMenuScreen.showControlHelp(this.tabs);
         break;
      case 2:
         SystemMenuScreen.showMenuHelp(this.tabs);
         break;
      case 3:
         SystemMenuScreen.showSettingHelp(this.tabs);
         break;
      case 4:
         SystemMenuScreen.showGmHelp(this.tabs);
      }

      // The panel is reset after the list is refilled so it matches the new content.
      this.tabs.menuPanel.reset();
   }
}
