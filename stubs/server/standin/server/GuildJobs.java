package standin.server;

/**
 * Stands in for the game's server: guilds, their members and donations; friends and the blacklist.
 */
final class GuildJobs extends Jobs {
	GuildJobs(World world) {
		super(world);
	}
}
