/*
 * Holds, for each tab panel index, the player level at which each tab slot unlocks; the static
 * block fills the table once. applyUnlocks checks every slot listed for the panel's tabIndex
 * against the player's level. If any slot is still locked, it moves the selection to the first
 * enabled tab. applyPanelLocks enables two ChatInfo widgets based on level.
 */
package mmo3.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import game.android.battle.GameState;
import app.android.barrier.ChatInfo;
import app.android.barrier.TabPanel;

public final class SkillUnlockTable {
  /**
   * For a new key it creates the list and calls itself once; the second call finds the key and
   * appends the entry.
   */
  private static void addUnlock(Integer key, UnlockEntry entry) {
    if (!unlockTable.containsKey(key)) {
      unlockTable.put(key, new ArrayList());
      addUnlock(key, entry);
      return;
    }
    ((List) unlockTable.get(key)).add(entry);
  }

  public static void applyUnlocks(TabPanel panel) {
    Integer tabKey = panel.tabIndex;
    List entries;
    entries = (List) unlockTable.get(tabKey);
    // A panel whose tabIndex has no entries, meaning anything other than 1 or 2, is left
    // untouched.
    if (entries == null) {
      return;
    }
    boolean anyLocked;
    anyLocked = false;
    Iterator entryIter = entries.iterator();
    while (true) {
      while (entryIter.hasNext()) {
        UnlockEntry entry = (UnlockEntry) entryIter.next();
        boolean unlocked;
        // Example: at level 7, every slot on panel 2 is checked. On panel 1, slots 0 and 4 are
        // checked, and slots 1, 2 and 3, which need level 14, are not.
        if (GameState.instance.player.level >= entry.level) {
          unlocked = true;
        } else {
          unlocked = false;
        }
        panel.setTabChecked(entry.slot, unlocked);
        anyLocked = anyLocked || !unlocked;
      }
      // Only when some slot is locked does the loop break and reach selectFirstEnabled; if all are
      // unlocked it returns with the selection unchanged.
      if (anyLocked) {
        break;
      }
      return;
    }
    panel.selectFirstEnabled();

  }

  public static void applyPanelLocks(ChatInfo panel2) {
    // The enhance label becomes active from level 7, the map button from level 15.
    panel2.enhanceLabel.setActive(GameState.instance.player.level >= 7);
    panel2.level15Widget.setActive(GameState.instance.player.level >= 15);
  }

  private static Map unlockTable = new HashMap();

  static {
    // Tab panel 1: slot 0 unlocks at level 1, slot 4 at level 2, and slots 1 to 3 at level 14. Tab
    // panel 2: all six slots, 0 to 5, unlock at level 7.
    addUnlock(Integer.valueOf(1), new UnlockEntry(1, 0));
    addUnlock(Integer.valueOf(1), new UnlockEntry(2, 4));
    addUnlock(Integer.valueOf(1), new UnlockEntry(14, 1));
    addUnlock(Integer.valueOf(1), new UnlockEntry(14, 3));
    addUnlock(Integer.valueOf(1), new UnlockEntry(14, 2));
    addUnlock(Integer.valueOf(2), new UnlockEntry(7, 3));
    addUnlock(Integer.valueOf(2), new UnlockEntry(7, 4));
    addUnlock(Integer.valueOf(2), new UnlockEntry(7, 2));
    addUnlock(Integer.valueOf(2), new UnlockEntry(7, 1));
    addUnlock(Integer.valueOf(2), new UnlockEntry(7, 5));
    addUnlock(Integer.valueOf(2), new UnlockEntry(7, 0));
  }
}
