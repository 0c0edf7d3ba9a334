package standin.server;

/**
 * Stands in for the game's server: attributes and points, title, skills and the character's data.
 */
final class CharacterJobs extends Jobs {
	CharacterJobs(World world) {
		super(world);
	}
}
