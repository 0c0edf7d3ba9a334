/*
 * Appends an item link marker, "\b" plus the item id in hex, to the chat input when run, within a
 * 50-character cap.
 */
package mmo3.android.chatinput;

final class ItemLinkAppender implements Runnable {
    final short itemId;

    ItemLinkAppender(ItemSelectListener handler, short itemId) {
        super();
        this.handler = handler;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        // The marker carries the id as at least two hex digits
        String hexId = Integer.toHexString(this.itemId);
        // Id 5 gives "\b05" and id 300 gives "\b12c"; a negative short sign-extends, so -1 gives
        // "\bffffffff".
        String marker = "\\b" + (hexId.length() < 2 ? "0" + hexId : hexId);
        if (this.handler.owner.inputField.getText().toString().length() + marker.length() <= 50) {
            this.handler.owner.inputField.append(marker);
        }
    }

    final ItemSelectListener handler;
}
