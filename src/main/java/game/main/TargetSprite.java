/*
 * Shows a bobbing marker over one battle slot while the player picks the target of a skill or
 * item, and marks the slots that pick would reach. The constructor picks a starting slot; setArgs
 * and then setMode load the action and may move the marker; onTouch moves it within the current
 * group of ten slots and confirms on a repeated touch; applyItemEffect runs the last checks before
 * BattleScreen.confirmTarget. It writes shared BattleScreen state: the team flags through
 * resetActionFlags and setTeamFlag, and lastMessage, which holds the skill or item name.
 */
package game.main;

import android.graphics.Canvas;

import mmo3.android.actor.Role;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import game.android.battle.UsableItem;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ContainerWidget;

final class TargetSprite extends ContainerWidget {
    final BattleScreen battle;
    /**
     * Index into battle.allBattlers of the marked slot; slots come in groups of ten, and touches
     * only reach the group that holds it.
     */
    public byte targetIndex;
    /**
     * Set by setArgs: args[0] is a Byte kind and args[1] a Skill2 or a Short bag slot; setMode for
     * type 2 and applyItemEffect read them with plain casts.
     */
    private Object[] args;
    byte skillLevel;
    /**
     * Set by setMode: 1 loads a skill, 2 an item, 3 swaps the marker icon in draw; with 1 and a
     * skillLevel above 1, onTouch also accepts empty or dead slots.
     */
    int actionType;
    boolean isEnemy;
    boolean allowEmpty;
    /**
     * Vertical bob of the marker, advanced in draw at most once every 100 ms.
     */
    private int bobOffset;
    private long lastTickTime;
    /**
     * Slot that was marked at the last touch with action 0, or -1; a confirm needs it to equal
     * targetIndex.
     */
    int hoverIndex;
    /**
     * Set by an action 2 touch that moves the marker or lands outside every usable slot; it blocks
     * the confirm until the next action 0 clears it.
     */
    boolean hoverLocked;

    public TargetSprite(BattleScreen battleScreen, boolean isEnemy, byte skillLevel, boolean allowEmpty) {
        super(21000);
        this.targetIndex = 0;
        this.args = null;
        this.skillLevel = 1;
        this.actionType = 0;
        this.isEnemy = false;
        this.allowEmpty = true;
        this.bobOffset = 0;
        this.lastTickTime = 0;
        this.hoverIndex = -1;
        this.hoverLocked = false;
        this.battle = battleScreen;
        this.enabled = true;
        this.accepting = false;
        Role heroByPos = BattleScreen.unitAtCurrentIndex(battleScreen, battleScreen.allBattlers);
        // The acting role's lastTargetSlot is reused only for ally picks and only while that slot
        // still holds a living role; otherwise findTarget picks the slot.
        if (heroByPos.lastTargetSlot != -1 && !isEnemy) {
            if (!isEnemy) {
                if (battleScreen.allBattlers[heroByPos.lastTargetSlot] == null || battleScreen.allBattlers[heroByPos.lastTargetSlot].isDead()) {
                    this.targetIndex = battleScreen.findTarget(isEnemy);
                } else {
                    this.targetIndex = heroByPos.lastTargetSlot;
                }
            }
        } else {
            this.targetIndex = battleScreen.findTarget(isEnemy);
        }
        // skillLevel must be stored before applyEffects, which builds the marked area from
        // skillLevel and targetIndex.
        this.skillLevel = skillLevel;
        this.allowEmpty = allowEmpty;
        this.isEnemy = isEnemy;
        applyEffects();
    }

    // Moves the target to the slot under (x, y); a hit of type 1 on the slot already pressed confirms it.
    static void onTouch(TargetSprite sprite, int action, int x, int y) {
        if (action == 0) {
            sprite.hoverIndex = -1;
            sprite.hoverLocked = false;
        }
        // Integer division keeps the group of ten: a target of 13 gives slots 10 to 19.
        int firstSlot = sprite.targetIndex / 10 * 10;
        // Hit box is five quarters of a cell wide and one cell high, scaled with the slot centres
        // when the battle draws into a buffer; a cellW of 40 gives a width of 50.
        int width = sprite.battle.cellW * 5 >> 2;
        int height = sprite.battle.cellH;
        if (sprite.battle.buffer != null) {
            width = (int)(width * ScreenMetrics.scale);
            height = (int)(height * ScreenMetrics.scale);
        }
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        // A type 1 action above skill level 1 may land on empty or dead slots too; otherwise a
        // slot needs a role that is alive, or allowEmpty.
        boolean anySlot = sprite.actionType == 1 && sprite.skillLevel > 1;
        for (int slot = firstSlot; slot < firstSlot + 10; slot++) {
            Role role = sprite.battle.allBattlers[slot];
            if (anySlot || role != null && (!role.isDead() || sprite.allowEmpty)) {
                short posX = sprite.battle.slotPositions[slot * 2];
                short posY = sprite.battle.slotPositions[slot * 2 + 1];
                int centerX;
                int centerY;
                if (sprite.battle.buffer != null) {
                    centerX = (int)(posX * ScreenMetrics.scale);
                    centerY = (int)(posY * ScreenMetrics.scale);
                } else {
                    centerX = posX;
                    centerY = posY;
                }
                if (Layout.isInside(centerX - halfWidth, centerY - halfHeight, width, height, x, y)) {
                    // Records the slot marked before this touch, so a touch that moves the marker
                    // can't also confirm: an action 0 on 14 while 12 is marked leaves hoverIndex
                    // 12, and an action 1 on 14 then fails the check.
                    if (action == 0) {
                        sprite.hoverIndex = sprite.targetIndex;
                    }
                    if (sprite.targetIndex != slot) {
                        sprite.targetIndex = (byte)slot;
                        if (action == 2) {
                            sprite.hoverLocked = true;
                        }
                        sprite.applyEffects();
                        return;
                    }
                    // Confirms only when this touch has action 1, lands on the already marked
                    // slot, that slot was marked at the action 0 touch, and no action 2 touch
                    // locked it since.
                    if (action == 1 && sprite.hoverIndex == sprite.targetIndex && !sprite.hoverLocked) {
                        sprite.applyItemEffect();
                        // lastMessage is kept across dispose and written back, so the skill or
                        // item name stays on the battle screen after the sprite goes.
                        String label = sprite.battle.lastMessage;
                        sprite.dispose();
                        sprite.battle.lastMessage = label;
                    }
                    return;
                }
            }
        }
        // An action 2 touch that lands off every usable slot also blocks the confirm.
        if (action == 2) {
            sprite.hoverLocked = true;
        }
    }

    /**
     * args[0] picks the kind: 1 is a skill in args[1], 2 is an item's bag slot in args[1].
     */
    final void applyItemEffect() {
        // positiveSkill ends false only in the blocked cases below, and then nothing happens; a
        // kind other than 1 or 2 is let through.
        boolean positiveSkill;
        Role heroById = BattleScreen.getUnitAt(this.battle.allBattlers, this.targetIndex);
        switch (((Byte)this.args[0])) {
            case 1:
                Skill2 skill = (Skill2)this.args[1];
                // Kind 1 is blocked only when effectType1 or effectType2 is 64 and the target role
                // exists, isTypeTwo and is dead.
                if ((skill.effectType1 == 64 || skill.effectType2 == 64 ? 1 : 0) == 0 || heroById == null || !heroById.isTypeTwo() || !heroById.isDead()) {
                    positiveSkill = true;
                    break;
                }
                positiveSkill = false;
                break;
            case 2:
                // Kind 2 needs a role at the target; the item in the player's slot args[1] is then
                // blocked only if its effect type is 64 and the target is a dead role of type 4.
                if (heroById == null) {
                    positiveSkill = false;
                    break;
                }
                short itemId = ((Short)this.args[1]).shortValue();
                UsableItem usableItem = (UsableItem)this.battle.player.getSlot(itemId).item;
                positiveSkill = (usableItem.effect != null && usableItem.effect.type == 64 ? 1 : 0) == 0 || heroById.type != 4 || !heroById.isDead();
                break;
            default:
                positiveSkill = true;
                break;
        }
        if (!positiveSkill) {
            return;
        }
        // Unless allowEmpty is set, the slot must hold a living role before confirmTarget runs.
        if (this.allowEmpty || (!this.allowEmpty && (this.battle.allBattlers[this.targetIndex] != null && this.battle.allBattlers[this.targetIndex].isDead() == false))) {
            this.battle.confirmTarget();
        }
    }

    final void applyEffects() {
        // Flags of the previous area are cleared first, so moving the marker leaves no stale
        // marks; a null pattern leaves every flag cleared.
        this.battle.resetActionFlags();
        byte[] adjacentTargets = SkillEffects.buildSlotPattern(this.skillLevel, this.targetIndex);
        if (adjacentTargets != null) {
            for (int i = 0; i < adjacentTargets.length; i++) {
                BattleScreen.setTeamFlag(this.battle, adjacentTargets[i]);
            }
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // Undoes what applyEffects and setMode put on the battle screen: the team flags, the shown
        // name and the pending selection.
        this.battle.resetActionFlags();
        this.battle.lastMessage = null;
        this.battle.cancelSelection();
    }

    public final void setArgs(Object[] objArr) {
        this.args = objArr;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The bob advances by Layout.bobStep at most once every 100 ms and wraps at
        // Layout.bobRange, so its pace does not follow the frame rate.
        if (System.currentTimeMillis() - this.lastTickTime > 100L) {
            this.lastTickTime = System.currentTimeMillis();
            this.bobOffset = (this.bobOffset + Layout.bobStep) % Layout.bobRange;
        }
        // Positions are scaled when the battle draws into a buffer, matching the hit boxes in
        // onTouch.
        short[] bH = this.battle.getPosition(this.targetIndex);
        if (this.battle.buffer != null) {
            bH[0] = (short)((int)(bH[0] * ScreenMetrics.scale));
            bH[1] = (short)((int)(bH[1] * ScreenMetrics.scale));
        }
        // Icon 1 for action type 3, else icon 0 for ally picks and icon 2 for enemy picks, placed
        // half a cell right of the slot and lifted by Layout.bobLift.
        if (this.actionType == 3) {
            this.battle.iconImages[1].drawAligned(canvas, bH[0] + (this.battle.cellW >> 1), (bH[1] + this.bobOffset) - Layout.bobLift, 20, ScreenMetrics.paint);
        } else if (!this.isEnemy) {
            this.battle.iconImages[0].drawAligned(canvas, bH[0] + (this.battle.cellW >> 1), (bH[1] + this.bobOffset) - Layout.bobLift, 20, ScreenMetrics.paint);
        } else {
            this.battle.iconImages[2].drawAligned(canvas, bH[0] + (this.battle.cellW >> 1), (bH[1] + this.bobOffset) - Layout.bobLift, 20, ScreenMetrics.paint);
        }
        int i;
        // Labels each living role in the marked area, raised by the role's height; with a buffer
        // the height is taken off after the slot's y is scaled.
        byte[] adjacentTargets = SkillEffects.buildSlotPattern(this.skillLevel, this.targetIndex);
        if (adjacentTargets != null) {
            for (i = 0; i < adjacentTargets.length; i++) {
                Role actorByIndex = this.battle.getBattler(adjacentTargets[i]);
                if (actorByIndex != null && !actorByIndex.isDead()) {
                    short[] bH2 = this.battle.getPosition(adjacentTargets[i]);
                    if (this.battle.buffer != null) {
                        bH2[0] = (short)((int)(bH2[0] * ScreenMetrics.scale));
                        bH2[1] = (short)Math.round(bH2[1] * ScreenMetrics.scale - actorByIndex.height);
                    } else {
                        bH2[1] = (short)(bH2[1] - actorByIndex.height);
                    }
                    Layout.drawOutlinedText(canvas, -16777216, -65536, actorByIndex.label, bH2[0], bH2[1], 0x14);
                }
            }
        }
    }

    public final Object[] getArgs() {
        return this.args;
    }

    /**
     * Call after setArgs: type 1 reads a Skill2 and type 2 a Short from args[1]; any other type
     * only stores the value.
     */
    public final void setMode(int type) {
        this.actionType = type;
        if (this.actionType == 1) {
            if (this.args != null && this.args.length >= 2) {
                Skill2 skill = (Skill2)this.args[1];
                if (skill != null) {
                    this.battle.lastMessage = skill.name;
                    this.battle.lastMessage = skill.name;
                    // With isEnemy set, the marker moves to the player's slot, or to
                    // battle.target's slot if the player is missing or dead; if both are gone it
                    // stays where it was.
                    if (this.isEnemy) {
                        if (this.battle.player == null || this.battle.player.isDead()) {
                            if (!(this.battle.target == null || this.battle.target.isDead())) {
                                this.targetIndex = (byte) this.battle.target.slotIndex;
                            }
                        } else {
                            this.targetIndex = (byte) this.battle.player.slotIndex;
                        }
                    } else if (skill.rangeShape != 1) {
                        byte firstAlly = (byte)0;
                        if (this.battle.player == null || this.battle.player.isDead()) {
                            if (!(this.battle.target == null || this.battle.target.isDead())) {
                                firstAlly = (byte) this.battle.target.slotIndex;
                            }
                        } else {
                            firstAlly = (byte) this.battle.player.slotIndex;
                        }
                        this.targetIndex = this.battle.findBestSlot(skill, firstAlly);
                    } else {
                        return;
                    }
                    applyEffects();
                }
            }
        } else if (this.actionType == 2) {
            // args[1] must hold a Short item slot for type 2.
            short itemId = ((Short)this.args[1]).shortValue();
            ItemStack itemStackById = GameState.instance.player.getSlot(itemId);
            if (itemStackById != null) {
                this.battle.lastMessage = itemStackById.item.name;
                this.battle.lastMessage = itemStackById.item.name;
            }
            // Items use the same player-then-target choice as a skill with isEnemy set.
            if (this.battle.player == null || this.battle.player.isDead()) {
                if (!(this.battle.target == null || this.battle.target.isDead())) {
                    this.targetIndex = (byte) this.battle.target.slotIndex;
                }
            } else {
                this.targetIndex = (byte) this.battle.player.slotIndex;
            }
            applyEffects();
        }
    }

    @Override
    public final void show() {
        super.show();
    }
}
