package mmo3.packet;

/**
 * What a guild war costs, as GuildWarCostPacket.handleData reads it from an opcode 135 reply: the
 * city and its icon, the gold, silver and copper price, the iron, wood and marble needed, and one
 * more value that is not shown.
 */
public final class WarConsumeInfo {
	public byte cityIndex;
	public byte iconId;
	public int gold;
	public int silver;
	public int copper;
	public int iron;
	public int wood;
	public int marble;
	public int extra;
	/** Below 0 when the request failed. handleData leaves it at 0, as a reply of this layout only comes for a request that went through. */
	public int resultCode;
}
