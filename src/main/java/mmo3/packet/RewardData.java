/*
 * Filled by CoinReward.parseReward: coin amounts for type 1, the extra byte otherwise.
 */
package mmo3.packet;

public final class RewardData {

	public byte type;
	public int gold;
	public int silver;
	public int copper;
	public byte extra;

}
