/*
 * Works out which skill and category the player's school uses and reports them through a
 * MenuCallback. The player's weapon type is looked up in two parallel tables, and when both give a
 * known value the callback fires at once. Otherwise a popup lists the choices for the player's
 * subIndex, and a MenuClickListener reports the picked item later. This means the callback may run
 * during buildMenu or only after a tap.
 */
package mmo3.dialog;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import game.main.GameResources;
import mmo3.util.ResourceStrings;

public final class SchoolMenuBuilder {
  public final void buildMenu(final MenuCallback menuCallback) {

    int skillId;
    // The weapon type is mapped twice, once here for skill id and once below for category id. Keep
    // both switches in step: type 0 and unknown types give -1 in both.
    switch (GameState.instance.player.getWeaponType()) {
      // Each mapped type yields a pair that also appears as a menu item below: 1→(12,1), 9→(13,1),
      // 7→(16,1), 8→(17,1), 10→(27,9), 5→(25,3), 6→(26,3). Types 2 to 4 are unmapped and fall to
      // the default.
      case 0:
        skillId = -1;
        break;
      case 1:
        skillId = 12;
        break;
      case 5:
        skillId = 25;
        break;
      case 6:
        skillId = 26;
        break;
      case 7:
        skillId = 16;
        break;
      case 8:
        skillId = 17;
        break;
      case 9:
        skillId = 13;
        break;
      case 10:
        skillId = 27;
        break;
      default:
        skillId = -1;
        break;
    }
    int categoryId;
    switch (GameState.instance.player.getWeaponType()) {
      case 0:
        categoryId = -1;
        break;
      case 1:
        categoryId = 1;
        break;
      // Types 5 and 6 share category 3; types 1, 7, 8 and 9 share category 1; type 10 alone uses
      // 9.
      case 5:
        categoryId = 3;
        break;
      case 6:
        categoryId = 3;
        break;
      case 7:
        categoryId = 1;
        break;
      case 8:
        categoryId = 1;
        break;
      case 9:
        categoryId = 1;
        break;
      case 10:
        categoryId = 9;
        break;
      default:
        categoryId = -1;
        break;
    }
    // a known weapon type selects its skill directly; otherwise the player picks from a menu
    if (categoryId != -1 && skillId != -1) {
      // Example: weapon type 10 gives onSelect(27, 9) and no popup is built.
      menuCallback.onSelect((short) skillId, (byte) categoryId);
    } else {
      PopupDialog menuPopup = new PopupDialog((byte) 0);
      MenuItem[] items;
      // The menu is chosen by schoolId, not by the weapon type used above.
      switch (GameState.instance.player.subIndex) {
        // Each label is built from three parts: a school string id, a literal "-", and a weapon
        // string id. ResourceStrings.joinParts forms the label from them.
        case 1: {
          items = new MenuItem[2];
          Object[] parts = new Object[3];
          UcInitState toaster = GameResources.toaster;
          parts[0] = R.string.school_wd;
          parts[1] = "-";
          UcInitState toaster1 = GameResources.toaster;
          parts[2] = R.string.jian;
          String label = ResourceStrings.joinParts(parts);
          items[0] = new MenuItem(this, (short) 12, (byte) 1, label);
          Object[] parts1 = new Object[3];
          UcInitState toaster2 = GameResources.toaster;
          parts1[0] = R.string.school_wd;
          parts1[1] = "-";
          UcInitState toaster3 = GameResources.toaster;
          parts1[2] = R.string.quan;
          String label1 = ResourceStrings.joinParts(parts1);
          items[1] = new MenuItem(this, (short) 13, (byte) 1, label1);
          break;
        }
        case 2: {
          items = new MenuItem[2];
          Object[] parts = new Object[3];
          UcInitState toaster = GameResources.toaster;
          parts[0] = R.string.school_xy;
          parts[1] = "-";
          UcInitState toaster1 = GameResources.toaster;
          parts[2] = R.string.shan;
          String label = ResourceStrings.joinParts(parts);
          items[0] = new MenuItem(this, (short) 16, (byte) 1, label);
          Object[] parts1 = new Object[3];
          UcInitState toaster2 = GameResources.toaster;
          parts1[0] = R.string.school_xy;
          parts1[1] = "-";
          UcInitState toaster3 = GameResources.toaster;
          parts1[2] = R.string.qin;
          String label1 = ResourceStrings.joinParts(parts1);
          items[1] = new MenuItem(this, (short) 17, (byte) 1, label1);
          break;
        }
        // subIndex 4 offers a single choice. subIndex 3 and any other unlisted value fall to the
        // default.
        case 4: {
          items = new MenuItem[1];
          Object[] parts = new Object[3];
          UcInitState toaster = GameResources.toaster;
          parts[0] = R.string.school_tm;
          parts[1] = "-";
          UcInitState toaster1 = GameResources.toaster;
          parts[2] = R.string.zhua;
          String label = ResourceStrings.joinParts(parts);
          items[0] = new MenuItem(this, (short) 27, (byte) 9, label);
          break;
        }
        case 5: {
          items = new MenuItem[2];
          Object[] parts = new Object[3];
          UcInitState toaster = GameResources.toaster;
          parts[0] = R.string.school_mj;
          parts[1] = "-";
          UcInitState toaster1 = GameResources.toaster;
          parts[2] = R.string.chui;
          String label = ResourceStrings.joinParts(parts);
          items[0] = new MenuItem(this, (short) 25, (byte) 3, label);
          Object[] parts1 = new Object[3];
          UcInitState toaster2 = GameResources.toaster;
          parts1[0] = R.string.school_mj;
          parts1[1] = "-";
          UcInitState toaster3 = GameResources.toaster;
          parts1[2] = R.string.gong;
          String label1 = ResourceStrings.joinParts(parts1);
          items[1] = new MenuItem(this, (short) 26, (byte) 3, label1);
          break;
        }
        default:
          // An unlisted subIndex gives an empty array, so the popup shows a selection list with no
          // rows.
          items = new MenuItem[0];
          break;
      }
      // Labels are copied in item order, so a row index equals the items index that
      // MenuClickListener uses.
      String[] labels = new String[items.length];
      int i = 0;
      while (i < items.length) {
        labels[i] = items[i].label;
        i++;
      }
      // The listener holds this same items array, so it can map a tapped row back to its ids.
      menuPopup.showSelectionList(labels, new MenuClickListener(this, menuCallback, items));
      menuPopup.show();
    }
  }
}
