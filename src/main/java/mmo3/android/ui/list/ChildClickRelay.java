/*
 * Forwards each click on a menu row or expander to the owning menu's toggleItem, with relayEvent
 * false.
 */
package mmo3.android.ui.list;

final class ChildClickRelay implements ClickListener {

    final ExpandableMenu menu;

    ChildClickRelay(ExpandableMenu view) {
        this.menu = view;
    }

    @Override
    public final void onClick(final ClickableView view) {
        menu.toggleItem(view, false);
    }
}
