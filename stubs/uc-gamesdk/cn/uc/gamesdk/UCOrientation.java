package cn.uc.gamesdk;

/**
 * Stand-in for cn.uc.gamesdk.UCOrientation of the UC game SDK.
 */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
