package mmo3.android.trade;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

/**
 * Applies a sort choice for the guild list after closing the picker.
 */
final class SortChoiceListener implements OnSelectListener {
    
    final GuildListScreen owner;
    final CompareTooltip picker;
    
    SortChoiceListener(GuildListScreen guildListScreen, CompareTooltip compareTooltip) {
        owner = guildListScreen;
        picker = compareTooltip;
    }
    
    @Override
    public final void onItemSelected(final ClickableView tag, int index) {
        picker.dispose();
        // An out-of-range or already active index changes nothing; a new one updates the button
        // label, stores the index as the byte mode and clears the keyword field.
        if (index >= 0 && index < GuildListScreen.labels.length) {
            if (index != owner.mode) {
                owner.nameSortButton.setPlainText(GuildListScreen.labels[index]);
                owner.mode = (byte) index;
                owner.keywordInput.setPlainText("");
            }
        }
    }
}
