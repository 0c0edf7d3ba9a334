package cn.uc.gamesdk.info;

/**
 * Stand-in for cn.uc.gamesdk.info.GameParamInfo of the UC game SDK: the game's ids at UC.
 */
public class GameParamInfo {
	private int cpId;
	private int gameId;
	private int serverId;

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
