package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * Same steps as ByteActionTask: the command, then clearPackagePool and clearPacketPool.
 */
final class ByteActionAltTask extends BaseStateListener {
    final Packet parent;
    final byte index;

    ByteActionAltTask(Packet packet, byte b) {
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
