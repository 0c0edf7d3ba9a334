/*
 * Callback interface that hands one boolean result to onResult.
 */
package mmo3.android.ui;

public abstract interface BooleanCallback
{
  public abstract void onResult(boolean paramBoolean);
}
