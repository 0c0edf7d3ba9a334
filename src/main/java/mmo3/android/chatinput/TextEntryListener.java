/*
 * Callback that receives a piece of entered text as a CharSequence.
 */
package mmo3.android.chatinput;

public interface TextEntryListener
{
	void onTextEntered( CharSequence text );
}
