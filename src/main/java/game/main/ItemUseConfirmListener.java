/*
 * Handles a pick in a list popup whose entries come as two parallel arrays, a label and a packet
 * payload at the same index. After closing the list, a non-empty label opens a confirm popup
 * showing it, whose OK button hands the payload to ByteArrayPacketHandler; a null or empty label
 * sends the payload at once through GameView.send.
 */
package game.main;

import com.lantenor.game.uc.R;

import mmo3.android.archive.RichText;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ItemUseConfirmListener implements OnSelectListener {
    final Packet parent;
    final PopupDialog dialog;
    final String[] labels;
    final byte[][] payloads;

    ItemUseConfirmListener(Packet packet, PopupDialog popupDialog, String[] strArray, byte[][] bArray) {
        this.parent = packet;
        this.dialog = popupDialog;
        this.labels = strArray;
        this.payloads = bArray;
    }

    @Override
    public final void onItemSelected(ClickableView list, int index) {
        // Both arrays are read at index, so each must be at least as long as the list; the list is
        // closed before either branch.
        dialog.dispose();
        String confirmLabel = labels[index];
        byte[] packetData = payloads[index];
        if (confirmLabel != null && confirmLabel.length() > 0) {
            RichText text = Packet.formatText(confirmLabel);
            DialogButtonAction callback = new ByteArrayPacketHandler(this, packetData);
            PopupDialog confirmDialog = new PopupDialog((byte)0);
            confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
            confirmDialog.addAlignedText(text, 36);
            confirmDialog.addButton(MainActivity.instance.getString(R.string.ok), callback);
            confirmDialog.show();
        } else {
            Packet packet = Packet.ofBytes(packetData);
            GameView.send(true, packet);
        }
    }
}
