package standin.server;

/**
 * Stands in for the game's server: the trade place (consignments, purchase orders, the market) and booths.
 */
final class TradeJobs extends Jobs {
	TradeJobs(World world) {
		super(world);
	}
}
