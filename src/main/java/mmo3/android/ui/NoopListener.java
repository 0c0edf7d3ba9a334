/*
 * Result listener that ignores every packet it gets; the FirstChargeView it holds is never read.
 */
package mmo3.android.ui;

import game.main.Packet;
import game.main.ResultListener;

final class NoopListener implements ResultListener {
    final FirstChargeView owner;
    
    NoopListener(FirstChargeView wrapper) {
        owner = wrapper;
    }
    
    @Override
    public final void onResult(Packet result) {
        // do nothing
    }
}
