/*
 * Click handler for list cells. The cell's zOrder indexes into the Vector chosen by the category
 * in the panel's data. The element found is shown as a skill, a quest or an item.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import java.util.Vector;

import game.android.battle.Item3;
import game.android.battle.QuestData;
import game.android.battle.Skill2;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.archive.SoundManager;

final class ListItemClickAction implements ClickListener {
    final InfoPanel info;
    final String[] labels;
    final Object[] items;
    
    ListItemClickAction(InfoPanel holder, String[] groups, Object[] categories) {
        info = holder;
        labels = groups;
        items = categories;
    }
    
    @Override
    public final void onClick(ClickableView cell) {
        SoundManager.playSound(R.raw.audio_11);
        int index = cell.zOrder;
        // The panel's data must be an int array; its first element picks which Vector in items is
        // read.
        int category = ((int[]) info.data)[0];
        // Category 0 is read as Skill2 only when labels is non-null. Every other case is sorted by
        // runtime type: a QuestData goes to showQuest, and anything else is cast to Item3.
        if (labels != null && category == 0) {
            Skill2 skill = (Skill2) ((Vector) items[category]).get(index);
            InfoPanel.showSkill(skill);
        } else {
            Object item = ((Vector) items[category]).get(index);
            if (item instanceof QuestData) {
                QuestData slot = (QuestData) item;
                InfoPanel.showQuest(slot);
            } else {
                Item3 node = (Item3) item;
                InfoPanel.showItem(node);
            }
        }
    }
}
