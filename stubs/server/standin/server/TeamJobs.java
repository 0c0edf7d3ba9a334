package standin.server;

/**
 * Stands in for the game's server: other players, teams, the arena and the leaderboards.
 */
final class TeamJobs extends Jobs {
	TeamJobs(World world) {
		super(world);
	}
}
