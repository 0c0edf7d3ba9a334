/*
 * When its state ends, it clears the package pool and then the packet pool of Packet, and sends
 * nothing.
 */
package game.main;

import mmo3.android.ui.list.BaseStateListener;

final class ReloadTask extends BaseStateListener {
	final Packet	packet;

	ReloadTask(final Packet owner) {
		packet = owner;
	}

	@Override
	public final void onEnd() {
		Packet.clearPackagePool();
		Packet.clearPacketPool();
	}
}
