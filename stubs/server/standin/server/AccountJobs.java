package standin.server;

/**
 * Stands in for the game's server: accounts and passwords, registration, the character seats.
 */
final class AccountJobs extends Jobs {
	AccountJobs(World world) {
		super(world);
	}
}
