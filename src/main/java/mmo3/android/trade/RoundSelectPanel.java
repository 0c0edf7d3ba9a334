/*
 * Lays out one column per skill inside a resizable frame, with a round number above an ItemSlot,
 * and OK and cancel buttons beneath, each half the width. Slot taps, OK (id 100) and cancel (id
 * 101) all arrive at onClick, which tells them apart by zOrder; slots use their array index as id,
 * so ids 0 to length-1 are swap taps. The skills array passed in is reordered in place, so the
 * caller's array changes too, and picked carries the first tap between clicks.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.Skill2;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import mmo3.packet.ShortListRequest;

/**
 * The contest's skill order: the five skills of a mode 1 ShortListRequest reply, one per round.
 * Tapping one skill and then another swaps them; OK sends the order back as a mode 2 request
 * and closes the panel, the close button only closes it.
 */
final class RoundSelectPanel extends ContainerWidget implements ClickListener {
    final RankScene scene;
    final Skill2[] skills;
    private final ItemSlot[] slots;
    /** Index of the first skill of a swap, or -1. */
    private int picked = -1;

    RoundSelectPanel(RankScene scene, Skill2[] skills) {
        super(17001);
        this.scene = scene;
        this.skills = skills;
        // Each column is one slot width plus a gap; with width 60 and gap 10, five skills give 350
        // plus two margins.
        int cell = GameState.sizes[0] + Layout.gap;
        this.width = cell * skills.length + (Layout.margin << 1);
        ImageWidget frame = new ImageWidget(0, 0, this.width, 0);
        frame.setAccepting(true);
        frame.setFrameResizing(R.drawable.button10_2);
        addChild(frame);
        // Holds the last label so the button row can go under it; with no skills it stays null and
        // the row starts at the margin.
        TextLabel round = null;
        this.slots = new ItemSlot[skills.length];
        for (int i = 0; i < skills.length; i++) {
            // Half the gap goes before the slot so each slot sits centred in its cell.
            int x = Layout.margin + cell * i + (Layout.gap >> 1);
            round = new TextLabel(x, Layout.margin, GameState.sizes[0], Layout.rowHeight);
            round.setAlignment(36);
            round.setText("" + (i + 1), -13753339);
            frame.addChild(round);
            // The slot's id is its index i, which onClick reads back as zOrder.
            this.slots[i] = new ItemSlot(i, x, round.y + round.height, GameState.sizes[0], GameState.sizes[1]);
            this.slots[i].setSkill(skills[i]);
            this.slots[i].setClickListener(this);
            frame.addChild(this.slots[i]);
        }
        int buttonY = (round != null ? round.y + round.height : Layout.margin) + GameState.sizes[1] + Layout.gap;
        // OK starts at the margin and is half the width less two margins wide; cancel reuses that
        // width from the centre.
        ClickableView ok = new ClickableView(100, Layout.margin, buttonY, (this.width >> 1) - (Layout.margin << 1), GameState.sizes[1]);
        ok.setFrameResizing(R.drawable.button10);
        ok.setSecondaryResizing(R.drawable.button15);
        ok.setPlainText(MainActivity.instance.getString(R.string.ok));
        ok.setClickListener(this);
        frame.addChild(ok);
        ClickableView close = new ClickableView(101, this.width >> 1, buttonY, ok.width, GameState.sizes[1]);
        close.setFrameResizing(R.drawable.button10);
        close.setSecondaryResizing(R.drawable.button15);
        close.setPlainText(MainActivity.instance.getString(R.string.cancel));
        close.setClickListener(this);
        frame.addChild(close);
        // Height is set last, once the button row position is known, for both the panel and the
        // frame.
        this.height = frame.height = buttonY + GameState.sizes[1] + Layout.margin;
    }

    @Override
    public final void onClick(ClickableView button) {
        int id = button.zOrder;
        if (id == 100) {
            // The order sent is the skills array after any swaps, one skill id per round.
            short[] order = new short[this.skills.length];
            for (int i = 0; i < order.length; i++) {
                order[i] = this.skills[i].skillId;
            }
            ShortListRequest request = ShortListRequest.create(order);
            GameState.sendPacket(request, this.scene);
            GameView.send(true, request);
            dispose();
        } else if (id == 101) {
            dispose();
        } else if (id >= 0 && id < this.slots.length) {
            // The first tap marks a slot; the second swaps the two skills, refreshes both slots
            // and clears the mark. Tapping the same slot twice swaps it with itself, which only
            // unmarks it.
            if (this.picked < 0) {
                this.picked = id;
                this.slots[id].setSelected(true);
            } else {
                Skill2 first = this.skills[this.picked];
                this.skills[this.picked] = this.skills[id];
                this.skills[id] = first;
                this.slots[this.picked].setSkill(this.skills[this.picked]);
                this.slots[id].setSkill(this.skills[id]);
                this.slots[this.picked].setSelected(false);
                this.picked = -1;
            }
        }
    }
}
