/*
 * Lays out sixteen equipment slots around a centred background frame and shows a bound character's
 * animation inside it. The constructor derives every position from the panel size and the shared
 * slot size in GameState. It computes one gap, places eight slots around the frame, and fills two
 * lower rows of four slots joined by connector images. bindEquipment then sizes the animation view
 * from the placed slots and fills each slot from the matching index of a PlayerCharacter. All slot
 * touches go to one TouchListener, and an optional fashion toggle takes the click listener.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Unit;
import game.android.battle.GameState;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import mmo3.android.chatinput.EffectView;

public final class EquipPanel extends ContainerWidget {
    /**
     * Placeholder overlay image per slot index; the rings (12, 14) and the charms (13, 15) share
     * images.
     */
    private static final int[] slotIcons;
    /**
     * Holds the object returned by copy() in bindEquipment, which feeds equipView.
     */
    private Unit equipInfo;
    private TouchListener callback;
    private EffectView equipView;
    private ItemSlot[] slots;
    /**
     * Exists only when the constructor flag b is true; setChecked and getSelectedState allow for
     * null.
     */
    private ClickableView fashionToggle;
    private ClickListener clickHandler;

    static {
        int[] ai = new int[16];
        ai[0] = R.drawable.bg_equip_necklace;
        ai[1] = R.drawable.bg_equip_helmet;
        ai[2] = R.drawable.bg_equip_weapon;
        ai[3] = R.drawable.bg_equip_rider;
        ai[4] = R.drawable.bg_equip_shoulder;
        ai[5] = R.drawable.bg_equip_armor;
        ai[6] = R.drawable.bg_equip_glove;
        ai[7] = R.drawable.bg_equip_belt;
        ai[8] = R.drawable.bg_equip_cloak;
        ai[9] = R.drawable.bg_equip_trouser;
        ai[10] = R.drawable.bg_equip_dark;
        ai[11] = R.drawable.bg_equip_fashion;
        ai[12] = R.drawable.bg_equip_ring;
        ai[13] = R.drawable.bg_equip_charm;
        ai[14] = R.drawable.bg_equip_ring;
        ai[15] = R.drawable.bg_equip_charm;
        slotIcons = ai;
    }

    public EquipPanel(final int n, final int n2, final int n3, final int n4, final TouchListener touchListener) {
        this(n, n2, n3, n4, touchListener, false, null);
    }

    public EquipPanel(int n, int n2, final int n3, final int n4, final TouchListener callback, final boolean b, final ClickListener clickHandler) {
        // 17001 is passed as the zOrder; n, n2, n3 and n4 are x, y, width and height.
        super(17001, n, n2, n3, n4);
        slots = new ItemSlot[16];
        this.setAccepting(true);
        this.callback = callback;
        this.clickHandler = clickHandler;
        // The background frame is added first so it sits under the slots; its final position is
        // set once the gap is known.
        final ImageWidget imageWidget = new ImageWidget(0, 0);
        imageWidget.setFrameResizing(R.drawable.bg4);
        imageWidget.resizeToFrame();
        this.addChild(imageWidget);
        n = this.width;
        // With b set, one horizontal slot size is held back, which shifts the centre left and
        // leaves room for the toggle at the right end of the row.
        if (b) {
            n -= GameState.sizes[0];
        }
        // n5 is the horizontal centre that the whole layout mirrors around.
        final int n5 = n >> 1;
        this.equipView = new EffectView((Animation)null);
        this.equipView.x = n5;
        this.equipView.y = imageWidget.height >> 1;
        this.addChild(this.equipView);
        // Vertical gap: the space left after the frame and three slot heights, split four ways,
        // since the shift applies after the subtraction. Example: height 400, frame 200 and
        // sizes[1] 40 give (400-200-120)>>2 = 20.
        n = this.height - imageWidget.height - 3 * GameState.sizes[1] >> 2;
        // n6 is half the horizontal slot size and n7 half the frame width; the frame is centred on
        // n5 and placed n6 below the top gap.
        final int n6 = GameState.sizes[0] >> 1;
        final int n7 = imageWidget.width >> 1;
        imageWidget.x = n5 - n7;
        imageWidget.y = n + n6;
        // Slot 1 is centred on n5 at the top gap.
        this.slots[1] = new ItemSlot(1, n5 - n6, n, GameState.sizes[0], GameState.sizes[1]);
        this.slots[1].setOverlayResizing(EquipPanel.slotIcons[1]);
        this.addChild(this.slots[1]);
        // Slots 0 and 4 sit flush against the frame's left and right edges at its top.
        this.slots[0] = new ItemSlot(0, n5 - n7, n + n6, GameState.sizes[0], GameState.sizes[1]);
        this.slots[0].setOverlayResizing(EquipPanel.slotIcons[0]);
        this.addChild(this.slots[0]);
        this.slots[4] = new ItemSlot(4, n5 + n7 - GameState.sizes[0], this.slots[0].y, GameState.sizes[0], GameState.sizes[1]);
        this.slots[4].setOverlayResizing(EquipPanel.slotIcons[4]);
        this.addChild(this.slots[4]);
        // Slots 2 and 6 straddle the frame's left and right edges, halfway down the frame.
        this.slots[2] = new ItemSlot(2, n5 - n7 - n6, n + (imageWidget.height >> 1), GameState.sizes[0], GameState.sizes[1]);
        this.slots[2].setOverlayResizing(EquipPanel.slotIcons[2]);
        this.addChild(this.slots[2]);
        this.slots[6] = new ItemSlot(6, n5 + n7 - n6, this.slots[2].y, GameState.sizes[0], GameState.sizes[1]);
        this.slots[6].setOverlayResizing(EquipPanel.slotIcons[6]);
        this.addChild(this.slots[6]);
        // Slots 5 and 7 reuse the x of slots 0 and 4 at the lower corners, and slot 9 sits under
        // slot 1 at the frame's bottom.
        this.slots[5] = new ItemSlot(5, this.slots[0].x, imageWidget.height + n - n6, GameState.sizes[0], GameState.sizes[1]);
        this.slots[5].setOverlayResizing(EquipPanel.slotIcons[5]);
        this.addChild(this.slots[5]);
        this.slots[7] = new ItemSlot(7, this.slots[4].x, this.slots[5].y, GameState.sizes[0], GameState.sizes[1]);
        this.slots[7].setOverlayResizing(EquipPanel.slotIcons[7]);
        this.addChild(this.slots[7]);
        this.slots[9] = new ItemSlot(9, this.slots[1].x, n + imageWidget.height, GameState.sizes[0], GameState.sizes[1]);
        this.slots[9].setOverlayResizing(EquipPanel.slotIcons[9]);
        this.addChild(this.slots[9]);
        // rows below the portrait block, spaced by the same gap as above it
        final int rowGap = n;
        // The first lower row starts two gaps plus the frame height and one slot height down.
        n2 = (rowGap << 1) + imageWidget.height + GameState.sizes[1];
        // coronaOffset[0] serves as the row's left margin.
        n = GameState.coronaOffset[0];
        this.slots[10] = new ItemSlot(10, n, n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[10].setOverlayResizing(EquipPanel.slotIcons[10]);
        this.addChild(this.slots[10]);
        // Connector images sit between slots and are centred vertically on the row.
        final ImageWidget imageWidget2 = new ImageWidget(GameState.sizes[0] + n, 0);
        imageWidget2.setFrameResizing(R.drawable.equip_align);
        imageWidget2.resizeToFrame();
        imageWidget2.y = (GameState.sizes[1] - imageWidget2.height >> 1) + n2;
        // addChildToFront inserts at index 0, so the connector is drawn before, and under, the
        // frame and slots, and is hit-tested last.
        this.addChildToFront(imageWidget2);
        this.slots[8] = new ItemSlot(8, n = imageWidget2.width + (n + GameState.sizes[0]), n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[8].setOverlayResizing(EquipPanel.slotIcons[8]);
        this.addChild(this.slots[8]);
        // Slot 3 mirrors slot 8 about n5. Example: n5 of 150, slot 8 at 90 and sizes[0] of 40 give
        // 150 + (150 - 90 - 40) = 170, so slot 8 spans 90-130 and slot 3 spans 170-210.
        this.slots[3] = new ItemSlot(3, n = n5 + (n5 - n - GameState.sizes[0]), n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[3].setOverlayResizing(EquipPanel.slotIcons[3]);
        this.addChild(this.slots[3]);
        final ImageWidget imageWidget3 = new ImageWidget(GameState.sizes[0] + n, imageWidget2.y);
        imageWidget3.setFrameResizing(R.drawable.equip_align);
        imageWidget3.resizeToFrame();
        this.addChildToFront(imageWidget3);
        this.slots[11] = new ItemSlot(11, n = imageWidget3.width + (n + GameState.sizes[0]), n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[11].setOverlayResizing(EquipPanel.slotIcons[11]);
        this.addChild(this.slots[11]);
        // The toggle follows slot 11 on the same row; its hidden state starts as the inverse of
        // GameState.toggleState, and clicks go to clickHandler.
        if (b) {
            (this.fashionToggle = new ClickableView(this.slots[11].x + this.slots[11].width, this.slots[11].y)).setFrameResizing(R.drawable.icon_not_show_fashion);
            this.fashionToggle.setFashionIcon(this.fashionToggle.width <= 0 && this.fashionToggle.height <= 0);
            this.fashionToggle.resizeToFrame();
            this.fashionToggle.setClickListener(clickHandler);
            this.fashionToggle.setHidden(!GameState.toggleState);
            this.addChild(this.fashionToggle);
        }
        // The second lower row sits one slot height plus one gap further down, and its slots and
        // connectors reuse the x positions of the row above.
        this.slots[13] = new ItemSlot(13, this.slots[10].x, n2 += GameState.sizes[1] + rowGap, GameState.sizes[0], GameState.sizes[1]);
        this.slots[13].setOverlayResizing(EquipPanel.slotIcons[13]);
        this.addChild(this.slots[13]);
        final ImageWidget imageWidget4 = new ImageWidget(imageWidget2.x, 0);
        imageWidget4.setFrameResizing(R.drawable.equip_align);
        imageWidget4.resizeToFrame();
        imageWidget4.y = (GameState.sizes[1] - imageWidget4.height >> 1) + n2;
        this.addChildToFront(imageWidget4);
        this.slots[12] = new ItemSlot(12, this.slots[8].x, n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[12].setOverlayResizing(EquipPanel.slotIcons[12]);
        this.addChild(this.slots[12]);
        this.slots[15] = new ItemSlot(15, this.slots[3].x, n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[15].setOverlayResizing(EquipPanel.slotIcons[15]);
        this.addChild(this.slots[15]);
        final ImageWidget imageWidget5 = new ImageWidget(imageWidget3.x, imageWidget4.y);
        imageWidget5.setFrameResizing(R.drawable.equip_align);
        imageWidget5.resizeToFrame();
        this.addChildToFront(imageWidget5);
        this.slots[14] = new ItemSlot(14, this.slots[11].x, n2, GameState.sizes[0], GameState.sizes[1]);
        this.slots[14].setOverlayResizing(EquipPanel.slotIcons[14]);
        this.addChild(this.slots[14]);
        // All 16 indices are filled above, so no slot is null here; labels are turned off and
        // every touch goes to the same callback.
        for (n = 0; n < this.slots.length; ++n) {
            this.slots[n].setShowLabel(false);
            this.slots[n].setTouchListener(this.callback);
        }
    }

    public final void bindEquipment(final Unit unit) {
        // Works on the object from copy(): gives it a loader built from equipBits, resets and
        // plays its animation, then shows it in equipView.
        this.equipInfo = (Unit) unit.copy();
        this.equipInfo.setAnimationData(ImageLoader.createLoader(this.equipInfo.equipBits));
        this.equipInfo.getAnimationData().reset();
        this.equipInfo.playAnimation(-1);
        this.equipInfo.updateAnimation(false);
        this.equipView.setEffect(this.equipInfo);
        // The view spans from slot 2's left edge to slot 6's right edge and from slot 1's top to
        // slot 9's bottom, then is centred on slot 1's centre x and slot 2's centre y.
        this.equipView.setSize(this.slots[6].x - this.slots[2].x + GameState.sizes[0], this.slots[9].y - this.slots[1].y + GameState.sizes[1]);
        this.equipView.x = this.slots[1].x + (GameState.sizes[0] >> 1) - (this.equipView.width >> 1);
        this.equipView.y = this.slots[2].y + (GameState.sizes[1] >> 1) - (this.equipView.height >> 1);
        // Only a PlayerCharacter fills the slots. Otherwise, the slots are emptied.
        if (this.equipInfo instanceof PlayerCharacter) {
            final PlayerCharacter playerCharacter = (PlayerCharacter)this.equipInfo;
            // Slot index i is also the index passed to getSlot.
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].setStack(playerCharacter.getSlot((short)i));
            }
        } else {
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].setStack(null);
            }
        }
    }

    public final void setChecked(final boolean hidden) {
        // Does nothing when there is no toggle.
        if (this.fashionToggle != null) {
            this.fashionToggle.setHidden(hidden);
        }
    }

    public final boolean getSelectedState() {
        // False when there is no toggle.
        return this.fashionToggle != null && this.fashionToggle.hidden;
    }

    public final AnimatedSprite getSprite() {
        return this.equipView.getSprite();
    }

    public final ItemSlot getSlot(final int n) {
        // Out-of-range indices return null.
        if (n >= 0 && n < this.slots.length) {
            return this.slots[n];
        }
        return null;
    }
}
