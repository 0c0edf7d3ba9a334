/*
 * Builds a row with a name field and an add button, and sends the typed name either as a friend
 * request or as a black-list entry, depending on mode. Clicking the field opens an input dialog.
 * The button reads the field back through findChildById(1). setMode switches the target and resets
 * the field. onResult passes matching replies on to the enclosing FriendListPanel.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

final class AddFriendPanel extends ClickableView implements ClickListener, ResultListener {
    /**
     * 1 selects friend mode; any other value selects black-list mode, as tested in onClick and
     * setMode.
     */
    int mode;
    final FriendListPanel outer;

    public AddFriendPanel(FriendListPanel outer, int i, int i2, int i3, int i4) {
        super(i, i2, i3, i4);
        this.mode = 1;
        this.outer = outer;
        // This is the field with id 1, which onClick and findChildById look up. It starts an
        // eighth of the width in, is half the width wide, and is centred vertically because the
        // subtraction binds before the shift. With width 400, height 60 and sizes[1] 40, it sits
        // at x 50, y 10 and is 200 wide.
        ClickableView text = new ClickableView(1, width >> 3, height - GameState.sizes[1] >> 1, width >> 1, GameState.sizes[1]);
        text.setFrameResizing(R.drawable.bg_normal);
        text.setCaption(MainActivity.instance.getString(R.string.add_friend_name));
        text.setTextColor(-205956);
        text.setClickListener(this);
        addChild(text);
        int left = text.x + text.width;
        // The button, id 2, is placed one Layout.gap right of the field's right edge and is a
        // quarter of the width wide.
        ClickableView add = new ClickableView(2, Layout.gap + left, height - GameState.sizes[1] >> 1, width >> 2, GameState.sizes[1]);
        add.setFrameResizing(R.drawable.button10);
        add.setSecondaryResizing(R.drawable.button15);
        // mode was set to 1 just above, so the button always starts with the friend caption.
        int captionID = this.mode == 1 ? R.string.click_to_add_friend : R.string.add_blck_list_name;
        add.setTextStyled(MainActivity.instance.getString(captionID), -205956, -13753339, Layout.fontSize);
        add.setClickListener(this);
        addChild(add);
    }

    /** Switches between adding a friend (1) and adding to the black list, clearing the name field. */
    static void setMode(AddFriendPanel panel, int mode) {
        panel.mode = mode;
        // Only the field's caption follows the mode here; the button keeps the caption given at
        // construction.
        int captionID = mode == 1 ? R.string.add_friend_name : R.string.add_blck_list_name;
        ((ClickableView) panel.findChildById(1)).setPlainText("");
        ((ClickableView) panel.findChildById(1)).setCaption(MainActivity.instance.getString(captionID));
    }

    @Override
    public final void onClick(ClickableView widget) {
        if (widget.zOrder == 1) {
            // Opens an input dialog seeded with the field's current text and caption, with the
            // field itself passed as the dialog's target.
            GameView.instance.showInputDialog((byte) 2, widget.getText(), widget.getCaption(), 20, widget);
        }
        if (widget.zOrder == 2) {
            // Friend mode sends the field's text as it stands, with this panel registered for the
            // reply.
            if (this.mode == 1) {
                String str = ((ClickableView) findChildById(1)).getText();
                GameView.instance.sendFriendRequest(-1, str, this);
                return;
            }
            String text = ((ClickableView) findChildById(1)).getText();
            // The black-list path stops on null or whitespace-only text; for example, "  " trims
            // to empty.
            if (text == null || "".equals(text.trim())) {
                return;
            }
            // If the block list yields an entry for -1, a tip is shown and nothing is sent.
            if (GameState.instance.player.blockList.find(-1) != null) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_black_has_exist));
                return;
            }
            // The packet of kind 2 carries -1 and the name. It is paired with this panel as
            // listener before it is sent.
            Packet packet = Packet.ofIntAndText((byte) 2, -1, text);
            if (this != null) {
                GameState.sendPacket(packet, this);
            }
            GameView.send(false, packet);
        }
    }

    @Override
    public final void onResult(Packet packet) {
        // The group's first page (72) after an add: the list shows it.
        if (packet != null && packet.opcode == 72) {
            outer.onResult(packet);
        }
    }
}
