package cn.uc.gamesdk;

/**
 * Stand-in for cn.uc.gamesdk.UCCallbackListenerNullException of the UC game SDK: thrown when a
 * call gets no listener.
 */
public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException() {
		super("UCCallbackListener is null");
	}
}
