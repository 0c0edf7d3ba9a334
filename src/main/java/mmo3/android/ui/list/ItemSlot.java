/*
 * A clickable slot that shows one kind of content at a time: an item stack, a tile, a portrait, a
 * skill, a buff or a pay option. It draws each as background and icon images with an outlined
 * count label. Each setter stores its content and nulls the other content fields, and drawContent
 * draws the first non-null one in a fixed order: stack, tile, portrait, skill, buff, pay option,
 * then a fallback background. Images loaded for skills, buffs and pets are held in sprite and
 * released when content changes or in onUpdate. The visible flag doubles as a usability mark,
 * since drawContent runs slots whose visible flag is false through a grayscale filter.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextPaint;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.Buff;
import game.android.battle.EquipItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item;
import game.android.battle.ItemStack;
import game.android.battle.Item3;
import game.android.battle.PayOption;
import game.android.battle.Item2;
import game.android.battle.Skill2;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.Widget;
import game.main.MainActivity;

public final class ItemSlot extends ClickableView {
    /**
     * Turns a slot gray by removing all saturation; applied to the shared screen paint and cleared
     * again after each draw branch.
     */
    private static final ColorMatrixColorFilter grayFilter;
    /**
     * One paint for all slots' count labels, set up once in the static block.
     */
    private static final TextPaint textPaint;
    /**
     * Content fields, of which each setter leaves only its own set, so drawContent's branch order
     * decides what shows.
     */
    private Buff buff;
    private EquipItem item;
    private String label;
    private PayOption mob;
    private Item portrait;
    private Skill2 skill;
    /**
     * Image loaded for the current skill, buff or pet; each setter that loads one first releases
     * the old one.
     */
    private CachedImage sprite;
    private ItemStack stack;
    private Item3 tile;
    private boolean showExtra = true;
    /**
     * Background index for drawing when no content is set; -1 or any value outside bgIcons draws
     * nothing.
     */
    private int fallbackIndex = -1;
    /**
     * When true, stack content draws at alpha 128 with translucent label colors.
     */
    private boolean faded = false;
    private boolean showLabel = true;
    /**
     * When true, setStack marks bound items and pets already equipped by the current player as not
     * visible, so they draw gray.
     */
    private boolean selectable = false;
    /**
     * Gray mark used only by the portrait branch, in place of the visible flag.
     */
    private boolean grayed = false;

    static {
        ColorMatrix fiber = new ColorMatrix();
        // Saturation 0 keeps only luminance, which turns every color to a gray tone.
        fiber.setSaturation(0.0F);
        grayFilter = new ColorMatrixColorFilter(fiber);
        textPaint = new TextPaint();
        textPaint.setTextSize(Layout.smallTextSize);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
    }

    /**
     * Text is the color markup string, a second markup string, the item name, the markup string
     * again, a newline and then the description; the item is passed along so the tooltip can offer
     * an action for it.
     */
    public static void showItemInfo(Widget parent, ItemStack itemStack) {
        CompareTooltip tooltip = new CompareTooltip(parent, true);
        tooltip.showTextWithAction(((((new StringBuilder(MainActivity.instance.getString(R.string.color_sharp)).append(MainActivity.instance.getString(R.string.color_decrease))).append(itemStack.item.name)).append(MainActivity.instance.getString(R.string.color_sharp))).append(MainActivity.instance.getString(R.string.new_line))).append(itemStack.item.getDescription()).toString(), Layout.tooltipWidth, itemStack.item);
        tooltip.show();
    }

    /**
     * Builds the same text as showItemInfo, but the tooltip shows the item with an avatar instead
     * of an action.
     */
    public static void showItemDetail(Widget parent, ItemStack itemStack) {
        CompareTooltip tooltip = new CompareTooltip(parent, true);
        tooltip.showTextWithAvatar(((((new StringBuilder(MainActivity.instance.getString(R.string.color_sharp)).append(MainActivity.instance.getString(R.string.color_decrease))).append(itemStack.item.name)).append(MainActivity.instance.getString(R.string.color_sharp))).append(MainActivity.instance.getString(R.string.new_line))).append(itemStack.item.getDescription()).toString(), Layout.tooltipWidth, itemStack.item);
        tooltip.show();
    }

    public ItemSlot(int x, int y, int w, int h, int packedLayout) {
        super(x, y, w, h, packedLayout);
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /**
     * Label is the count as text, for example count 5 gives "5"; a null portrait or a count of 0
     * or less gives no label. The sprite and faded flag are left as they were.
     */
    public final void setPortrait(Item mvp, boolean locked) {
        this.portrait = mvp;
        this.grayed = locked;
        this.stack = null;
        this.tile = null;
        this.skill = null;
        this.buff = null;
        this.mob = null;
        this.item = null;
        if (this.portrait != null && this.portrait.count > 0) {
            this.label = new StringBuilder().append(this.portrait.count).toString();
        } else {
            this.label = null;
        }
    }

    public final void setSkill(Skill2 skill) {
        setSkillMode(skill, 0);
    }

    /**
     * Mode 0 loads skill_<extraA>.png for extraA 0 to 51 (extraA 7 gives "skill_7.png"). Mode 1
     * picks the physical image for category 1 and the magic image for category 3. Mode 2 loads
     * range<rangeShape>.png for shapes 1 to 10. Any other case leaves sprite null.
     */
    public final void setSkillMode(Skill2 skill, int mode) {
        this.skill = skill;
        this.stack = null;
        this.faded = false;
        this.tile = null;
        this.portrait = null;
        this.buff = null;
        this.mob = null;
        this.item = null;
        // Release before reloading so the previous content's image is not kept.
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        if (this.skill != null) {
            switch (mode) {
                case 0:
                    if (this.skill.extraA >= 0 && this.skill.extraA <= 51) {
                        this.sprite = CachedImage.fromResource(Layout.resourceId(new StringBuilder().append("skill_").append((int) this.skill.extraA).append(".png").toString(), "drawable"));
                        return;
                    }
                    return;
                case 1:
                    if (this.skill.category == 1) {
                        this.sprite = CachedImage.fromResource(R.drawable.skill_phys);
                        return;
                    } else {
                        if (this.skill.category == 3) {
                            this.sprite = CachedImage.fromResource(R.drawable.skill_magic);
                            return;
                        }
                        return;
                    }
                case 2:
                    if (this.skill.rangeShape > 0 && this.skill.rangeShape <= 10) {
                        this.sprite = CachedImage.fromResource(Layout.resourceId(new StringBuilder("range").append((int) this.skill.rangeShape).append(".png").toString(), "drawable"));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public final void setBuff(Buff buff) {
        this.buff = buff;
        this.skill = null;
        this.stack = null;
        this.faded = false;
        this.tile = null;
        this.portrait = null;
        this.mob = null;
        this.item = null;
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        if (this.buff != null) {
            // Buffs reuse the skill_ image names, keyed by attrIndex, with no range check.
            this.sprite = CachedImage.fromResource(Layout.resourceId(new StringBuilder("skill_").append(this.buff.attrIndex).append(".png").toString(), "drawable"));
        }
    }

    /**
     * Stores a pay option and labels it with its currency cut to int, for example 250 gives "250".
     */
    public final void addChild(PayOption child) {
        this.mob = child;
        this.tile = null;
        this.stack = null;
        this.portrait = null;
        this.skill = null;
        this.buff = null;
        this.item = null;
        this.label = null;
        if (this.mob != null) {
            this.label = new StringBuilder().append((int) this.mob.currency).toString();
        }
    }

    /**
     * Clears the label, so a tile shows a count only if setLabel is called after this.
     */
    public final void setTile(Item3 tile) {
        this.tile = tile;
        this.stack = null;
        this.faded = false;
        this.portrait = null;
        this.skill = null;
        this.buff = null;
        this.mob = null;
        this.item = null;
        this.label = null;
    }

    /**
     * A stack that is null, has a null item or has a count of 0 or less counts as empty: it draws
     * nothing in the stack branch and its label is cleared.
     */
    public final void setStack(ItemStack stack) {
        this.stack = stack;
        this.faded = false;
        this.tile = null;
        this.portrait = null;
        this.skill = null;
        this.buff = null;
        this.mob = null;
        if (stack != null && stack.item != null && stack.count > 0) {
            if (stack.item.type == 4) {
                // pet items are drawn with the pet's own image
                this.item = ((Item2) stack.item).pet;
                // Only selectable slots hide pets the current player already equips; the others
                // always stay visible.
                if (this.selectable && this.item != null) {
                    setVisible(!this.item.isEquippedByCurrentPlayer());
                } else {
                    setVisible(true);
                }
            } else {
                this.item = null;
                if (this.selectable) {
                    // Bit 4 of bindFlags marks the item; for example bindFlags 6 gives 6 & 4 = 4,
                    // so the slot is flagged not visible and draws gray.
                    setVisible((stack.item.bindFlags & 4) != 4);
                } else {
                    setVisible(true);
                }
            }
        } else {
            this.item = null; // an emptied slot (a pet merged away) draws no pet
            setVisible(true);
        }
        // Released only after item is resolved, so a pet's image is reloaded each time setStack is
        // called.
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        // Pets return early, so the label keeps whatever text it had before.
        if (this.item != null) {
            this.sprite = this.item.toSprite();
            return;
        }
        if (this.stack == null || this.stack.count <= 0) {
            this.label = null;
        } else {
            this.label = new StringBuilder().append((int) this.stack.count).toString();
        }
    }

    public final void setFaded(boolean faded) {
        this.faded = faded;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Same emptiness test as setStack, so an empty stack falls through to the tile and later
        // branches.
        if (this.stack != null && this.stack.item != null && this.stack.count > 0) {
            // Alpha and filter are set on the shared paint and reset before this branch returns.
            if (this.faded) {
                ScreenMetrics.paint.setAlpha(128);
            }
            if (!this.visible) {
                ScreenMetrics.paint.setColorFilter(grayFilter);
            }
            // Colors 0 and out-of-range values, or a null entry, skip the background.
            if (this.stack.item.color > 0 && this.stack.item.color < GameState.bgIcons.length && GameState.bgIcons[this.stack.item.color] != null) {
                GameState.bgIcons[this.stack.item.color].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            }
            if (this.item != null) {
                this.sprite.drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            } else {
                // The item's icon is chosen by its durability field, used as an index into icons.
                GameState.icons[this.stack.item.durability].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
                if (this.showLabel) {
                    if (this.faded) {
                        // Faded labels use translucent variants of the outline and fill colors;
                        // the fill color differs between visible and not-visible slots.
                        Layout.drawOutlinedText(canvas, -2143605240, this.visible ? -2130706688 : -2130706433, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                        // Puts the shared label paint back to full alpha before any other slot
                        // draws.
                        textPaint.setAlpha(255);
                    } else {
                        Layout.drawOutlinedText(canvas, -13753339, this.visible ? -256 : -1, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                    }
                }
                // hideExtra turns this mark off; type 1 items are cast to Equipment to check
                // isBroken.
                if (this.showExtra && this.stack.item.type == 1 && ((Equipment) this.stack.item).isBroken()) {
                    GameState.corruptMark.drawAligned(canvas, 0, this.height, 17, ScreenMetrics.paint);
                }
            }
            // ScreenMetrics.paint is shared by all views, so the filter and alpha must be cleared
            // or later drawing would inherit them.
            ScreenMetrics.paint.setColorFilter(null);
            ScreenMetrics.paint.setAlpha(255);
            return;
        }
        if (this.tile != null) {
            if (!this.visible) {
                ScreenMetrics.paint.setColorFilter(grayFilter);
            }
            // Tile indexes into bgIcons and icons are not range checked, unlike the stack branch.
            GameState.bgIcons[this.tile.color].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            GameState.icons[this.tile.durability].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            if (this.showLabel && this.label != null) {
                if (!this.visible) {
                    Layout.drawOutlinedText(canvas, -13753339, -1, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                } else {
                    Layout.drawOutlinedText(canvas, -13753339, -256, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                }
            }
            ScreenMetrics.paint.setColorFilter(null);
            return;
        }
        if (this.portrait != null) {
            if (this.grayed) {
                ScreenMetrics.paint.setColorFilter(grayFilter);
            }
            // Portraits use grade for the background and level for the icon.
            GameState.bgIcons[this.portrait.grade].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            GameState.icons[this.portrait.level].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            if (this.showLabel) {
                if (this.grayed) {
                    Layout.drawOutlinedText(canvas, -13753339, -1, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                } else {
                    Layout.drawOutlinedText(canvas, -13753339, -256, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                }
            }
            ScreenMetrics.paint.setColorFilter(null);
            return;
        }
        // A skill whose image could not be chosen draws nothing at all.
        if (this.skill != null && this.sprite != null) {
            if (!this.visible) {
                ScreenMetrics.paint.setColorFilter(grayFilter);
            }
            if (this.skill.extraB >= 0 && this.skill.extraB < GameState.bgIcons.length) {
                GameState.bgIcons[this.skill.extraB].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            }
            this.sprite.drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            ScreenMetrics.paint.setColorFilter(null);
            return;
        }
        if (this.buff != null) {
            // Buffs ignore the visible flag and never draw gray.
            if (this.buff.category >= 0 && this.buff.category < GameState.bgIcons.length) {
                GameState.bgIcons[this.buff.category].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            }
            this.sprite.drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            return;
        }
        if (this.mob != null) {
            if (this.mob.bgIndex >= 0 && this.mob.bgIndex < GameState.bgIcons.length) {
                GameState.bgIcons[this.mob.bgIndex].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            } else {
                // A pay option with an out-of-range bgIndex uses the fourth-from-last background.
                GameState.bgIcons[GameState.bgIcons.length - 4].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            }
            // Money type 2 shows the silver icon and every other type shows gold, centered with
            // anchor 36 at half width and height.
            switch (this.mob.opMoneyType) {
                case 2:
                    GameState.silverIcon.drawAligned(canvas, this.width >> 1, this.height >> 1, 36, ScreenMetrics.paint);
                    break;
                default:
                    GameState.goldIcon.drawAligned(canvas, this.width >> 1, this.height >> 1, 36, ScreenMetrics.paint);
                    break;
            }
            if (this.label != null) {
                Layout.drawOutlinedText(canvas, -13753339, -256, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
                return;
            }
            return;
        }
        // Last resort when no content is set: a background and the gold icon, plus setLabel's text
        // if any.
        if (this.fallbackIndex >= 0 && this.fallbackIndex < GameState.bgIcons.length) {
            GameState.bgIcons[this.fallbackIndex].drawNinePatch(canvas, 0, 0, this.width, this.height, ScreenMetrics.paint);
            GameState.goldIcon.drawAligned(canvas, this.width >> 1, this.height >> 1, 36, ScreenMetrics.paint);
            if (this.label != null) {
                Layout.drawOutlinedText(canvas, -13753339, -256, Layout.labelMargin, this.label, this.width, this.height, 18, textPaint);
            }
        }
    }

    /**
     * One-way switch; nothing in this class turns the broken mark back on.
     */
    public final void hideExtra() {
        this.showExtra = false;
    }

    /**
     * Overrides the label until the next setter that writes it.
     */
    public final void setLabel(int value) {
        this.label = "" + value;
    }

    public final boolean isFaded() {
        return this.faded;
    }

    public final void setShowLabel(boolean show) {
        this.showLabel = show;
    }

    /**
     * Turning selection off restores visibility now; turning it on only takes effect on the next
     * setStack.
     */
    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            setVisible(true);
        }
    }

    public final ItemStack getStack() {
        return this.stack;
    }

    public final Item3 getTile() {
        return this.tile;
    }

    public final EquipItem getItem() {
        return this.item;
    }

    public final Item getPortrait() {
        return this.portrait;
    }
}
