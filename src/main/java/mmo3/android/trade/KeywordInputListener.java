/*
 * Stores the entered text, trimmed of surrounding whitespace, as keyword on the object reached
 * through owner.owner, then writes that same trimmed text into its searchInput.
 */
package mmo3.android.trade;

import mmo3.android.chatinput.TextEntryListener;

final class KeywordInputListener implements TextEntryListener {
    final MenuClickListener2 owner;
    KeywordInputListener(MenuClickListener2 searchmenulistener)
    {
        owner = searchmenulistener;
    }

    @Override
    public final void onTextEntered(CharSequence charsequence)
    {
        owner.owner.keyword = charsequence.toString().trim();
        owner.owner.searchInput.setText(owner.owner.keyword, -205956);
    }
}
