/*
 * Declares one no-argument update method for implementing types.
 */
package mmo3.android.screen;

public interface Updatable {
	public void update();
}
