package standin.server;

/**
 * Stands in for the game's server: chat channels and mail.
 */
final class MailJobs extends Jobs {
	MailJobs(World world) {
		super(world);
	}
}
