/*
 * Receives text typed for the GM advice field, shows it in the panel's adviceLabel, and adjusts
 * the label's alignment and height.
 */
package mmo3.android.trade;

import mmo3.android.chatinput.TextEntryListener;

final class GmInputCallback implements TextEntryListener
{
	final PetMenuClickListener owner;

	GmInputCallback(PetMenuClickListener listener)
	{
		this.owner = listener;
	}

	@Override
	public final void onTextEntered(CharSequence charsequence)
	{
		// Null input is treated as empty text so that toString can be called.
		if (charsequence == null)
		{
			charsequence = "";
		}
		String s = charsequence.toString();
		this.owner.owner.adviceLabel.setHighlightedText(s);

		// Text that is not blank gets alignment 9. Blank or whitespace-only text gets alignment
		// 36.
		if (s.trim().length() > 0)
		{
			this.owner.owner.adviceLabel.setAlignment(9);
		}
		else
		{
			this.owner.owner.adviceLabel.setAlignment(36);
		}

		// The label is never left shorter than the input area.
		if (this.owner.owner.adviceLabel.height < this.owner.owner.inputArea.height)
		{
			this.owner.owner.adviceLabel.height = this.owner.owner.inputArea.height;
		}
	}
}
