package standin.server;

/**
 * Stands in for the game's server: the mall and NPC shops, recharge options, the sign-in calendar, exchange and gift codes.
 */
final class ShopJobs extends Jobs {
	ShopJobs(World world) {
		super(world);
	}
}
