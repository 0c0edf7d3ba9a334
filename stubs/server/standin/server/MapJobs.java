package standin.server;

/**
 * Stands in for the game's server: the map, where each character stands, walking, refresh and reset, system messages, revive.
 */
final class MapJobs extends Jobs {
	MapJobs(World world) {
		super(world);
	}
}
