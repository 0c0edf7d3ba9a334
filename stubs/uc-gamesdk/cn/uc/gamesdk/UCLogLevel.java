package cn.uc.gamesdk;

/**
 * Stand-in for cn.uc.gamesdk.UCLogLevel of the UC game SDK.
 */
public enum UCLogLevel {
	DEBUG, WARN, ERROR
}
