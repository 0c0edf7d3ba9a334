/*
 * Turns a ZoneInfo[] reply into a RankWindow, centres it in the scene and adds it as a child.
 */
package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.ZoneInfo;

final class ContestMapShowCallback implements ResultListener
{
	final RankScene owner;

	ContestMapShowCallback(RankScene scene)
	{
		super();
		this.owner = scene;
	}

	@Override
	public final void onResult(Packet packet)
	{
		RankWindow window = new RankWindow(this.owner, (ZoneInfo[])packet.result);
		// Minus binds tighter than >>. For example, width 800 and window width 300 give x = 250.
		window.x = owner.width - window.width >> 1;
		window.y = owner.height - window.height >> 1;
		owner.addChild(window);
	}
}
