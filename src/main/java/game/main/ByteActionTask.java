package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * When the state ends, runs the command first, then clears both packet pools.
 */
final class ByteActionTask extends BaseStateListener {
    final Packet parent;
    final byte index;

    ByteActionTask(Packet packet, byte b) {
        this.parent = packet;
        this.index = b;
    }

    @Override
    public final void onEnd() {
        GameView.sendCommand(this.index);
        Packet.clearPackagePool();
        Packet.clearPacketPool();
    }
}
