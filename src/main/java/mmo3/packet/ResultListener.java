/*
 * Callbacks that ResultDispatcher.dispatch chooses from the parsed status type.
 */
package mmo3.packet;

public interface ResultListener {
	void onDone();

	void onSuccess(final StateData state);

	void onFailure(final StateData state);
}
