package standin.server;

/**
 * Stands in for the game's server: the contest, the tower challenge, the activities bar, settings and renames.
 */
final class ActivityJobs extends Jobs {
	ActivityJobs(World world) {
		super(world);
	}
}
