package standin.server;

/**
 * Stands in for the game's server: using, selling, moving and splitting what the bag holds, equipment, the warehouse.
 */
final class BagJobs extends Jobs {
	BagJobs(World world) {
		super(world);
	}
}
