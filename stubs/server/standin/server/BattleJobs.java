package standin.server;

/**
 * Stands in for the game's server: battles and their reports, pets.
 */
final class BattleJobs extends Jobs {
	BattleJobs(World world) {
		super(world);
	}
}
