/*
 * Callback taking any number of int indices, passed as one array.
 */
package mmo3.android.trade;

public interface IntArrayCallback {
	public void apply(int... indices);
}
