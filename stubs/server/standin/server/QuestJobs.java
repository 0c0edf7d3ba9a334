package standin.server;

/**
 * Stands in for the game's server: schedules, quests and NPC menus, the world map and travel, guild war on the map.
 */
final class QuestJobs extends Jobs {
	QuestJobs(World world) {
		super(world);
	}
}
