package cn.uc.gamesdk;

/**
 * Stand-in for cn.uc.gamesdk.UCCallbackListener of the UC game SDK: the listener every SDK call
 * answers through.
 */
public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
