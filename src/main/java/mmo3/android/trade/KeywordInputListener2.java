/*
 * Receives text from the keyword dialog opened by TradeMenuListener and stores it, trimmed, as the
 * page's keyword.
 */
package mmo3.android.trade;

import mmo3.android.chatinput.TextEntryListener;

final class KeywordInputListener2 implements TextEntryListener {
    final/* synthetic */ TradeMenuListener outer;

    KeywordInputListener2(TradeMenuListener listener) {
        this.outer = listener;
    }

    @Override
    public final void onTextEntered(CharSequence text) {
        this.outer.outer.keyword = text.toString().trim();
        // The field shows the trimmed text, not the raw input.
        this.outer.outer.keywordInput.setText(this.outer.outer.keyword,
                -205956);
    }
}
