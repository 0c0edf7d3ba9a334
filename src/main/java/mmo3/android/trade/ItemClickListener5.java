package mmo3.android.trade;

import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ItemClickListener5 implements OnSelectListener
{
    final NearbyPlayersPanel panel;
    
    ItemClickListener5(final NearbyPlayersPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onItemSelected(final ClickableView clickableView, final int n) {
        // List rows are PlayerRow views whose getPlayer returns the row's unit. The menu
        // opens anchored at that row.
        final Unit unit = ((PlayerRow)clickableView).getPlayer();
        panel.showPlayerMenu(clickableView, unit);
    }
}
