package standin.server;

/**
 * Stands in for the game's server: forge and craft, gems, identify, mount and fashion mixing.
 */
final class EnhanceJobs extends Jobs {
	EnhanceJobs(World world) {
		super(world);
	}
}
