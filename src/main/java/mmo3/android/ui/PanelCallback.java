/*
 * Reply listener for the SkinSelectPanel sync request: casts the reply's result to SettingsInfo
 * and shows a FirstChargeView built from it.
 */
package mmo3.android.ui;

import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.SettingsInfo;

final class PanelCallback implements ResultListener
{
    final SkinSelectPanel shopPanel;
    
    PanelCallback(final SkinSelectPanel shopPanel) {
        this.shopPanel = shopPanel;
    }
    
    @Override
    public final void onResult(final Packet packet) {
        new FirstChargeView((SettingsInfo)packet.result).show();
    }
}
