/*
 * Relays a list selection to its CharSelectScreen by passing the screen and the chosen row index
 * to the static selectServer. The clicked view is ignored.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ActionForwarder implements OnSelectListener {
    final CharSelectScreen owner;

    ActionForwarder(CharSelectScreen panelA) {
        owner = panelA;
    }

    @Override
    public final void onItemSelected(ClickableView item, int index) {
        CharSelectScreen.selectServer(owner, index);
    }
}
