/*
 * Base container placed by bind, which stores the tab model and the bounds and then calls
 * updateClipRect. Both that hook and onResult are empty here, so subclasses override them.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ContainerWidget;
import app.android.barrier.TabPanel;
import game.main.Packet;
import game.main.ResultListener;

public class MenuPanel extends ContainerWidget implements ResultListener {
    protected TabPanel model;

    public MenuPanel(int layerA) {
        super(layerA);
    }

    public final void bind(TabPanel modelA, int Xa, int YA, int widthA, int heightA) {
        model = modelA;
        x = Xa;
        y = YA;
        width = widthA;
        height = heightA;
        updateClipRect();
    }

    @Override
    public void onResult(Packet pkt) {
    }

    public void updateClipRect() {
    }
}
