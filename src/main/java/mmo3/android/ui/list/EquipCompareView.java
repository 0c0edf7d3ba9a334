/*
 * Builds a side-by-side comparison between the item already in an equipment slot and a candidate
 * item. Both code paths put the candidate into the slot for a moment and recompute stats. They
 * read every stat before and after, then put the old slot contents, hp and mp back. The output is
 * four columns: labels, old values, an icon column built as RichText, and new values. Every row
 * break added to one column is matched in the others so they stay level. refresh either runs the
 * player path itself or calls buildLines for an EquipItem, then positions the columns and sizes
 * the container.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.EquipItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.SkillEffects;
import mmo3.android.screen.ScreenMetrics;
import game.main.MainActivity;

/**
 * Panel whose only content is layout; refresh positions and resizes the four labels inside it each
 * time new data arrives, so the constructor only creates them with zero size.
 */
public final class EquipCompareView extends KineticPanel {

    /**
     * Instance field initializers run after super(...) returns, so width and height here are
     * whatever the superclass constructor left in them; refresh later overwrites the height with
     * the taller value column.
     */
    private ContainerWidget layout = new ContainerWidget(17001, 0, 0, width, height);
    /**
     * Label column: one row per compared value, filled from headerLabels, attributeLabels and
     * resistLabels, with blank rows wherever a value column wraps onto more lines.
     */
    private TextLabel titleText;
    /**
     * Image appended once per label row into the middle column; its width is also subtracted from
     * the panel width when computing the wrap width for value text.
     */
    private CachedImage icon;
    /**
     * Old-value column, showing what is currently in the slot, or noneText where nothing
     * comparable is equipped.
     */
    private TextLabel leftText;
    /**
     * Holds the RichText icon strip instead of plain text, which is why it gets no text color of
     * its own.
     */
    private TextLabel middleText;
    /**
     * New-value column; changed numbers carry the increase or decrease mark chosen by comparing
     * with the old column.
     */
    private TextLabel rightText;


    /**
     * Creates the four labels in the order title, left, middle, right and adds them to layout;
     * their positions and widths are left at zero because refresh computes them from the measured
     * title and icon column widths.
     */
    public EquipCompareView(int x, int y, int width, int height) {
        super(x, y, width, height, (byte)0);
        this.layout.setAccepting(false);
        setContent(this.layout);
        this.titleText = new TextLabel(0, 0);
        this.titleText.setTextColor(0xff2e2405);
        this.titleText.setAlignment(33);
        this.titleText.setSingleLine(false);
        this.layout.addChild(this.titleText);
        this.leftText = new TextLabel(0, 0);
        this.leftText.setTextColor(0xff2e2405);
        this.leftText.setSingleLine(false);
        this.layout.addChild(this.leftText);
        this.middleText = new TextLabel(0, 0);
        this.middleText.setSingleLine(false);
        this.layout.addChild(this.middleText);
        this.rightText = new TextLabel(0, 0);
        this.rightText.setTextColor(0xff2e2405);
        this.rightText.setSingleLine(false);
        this.layout.addChild(this.rightText);
        // The icon is loaded once here and reused for every row of every refresh.
        this.icon = CachedImage.fromResource(R.drawable.equip_cmp_icon);
    }

    /**
     * These strings are read from resources in the static block below, so MainActivity.instance
     * must already exist when this class is first loaded.
     */
    private static final String increaseMark;
    private static final String decreaseMark;
    private static final String sharpMark;
    private static final String neverExpireText;
    private static final String foreverText;
    private static final String noneText;
    private static final String increaseWord;
    private static final String decreaseWord;
    private static final String emptyText;
    /**
     * Separator used both to join rows in the three columns and to split description text from the
     * item classes, so row counts depend on how many of these each text contains.
     */
    private static final String newLine;
    /**
     * Fixed row labels used by index: 0 heads the first row, 1 only the weapon row, 2 the
     * attribute description block, 3 the expiry block, 4 and 5 the two hit-chance rows, 6 the suit
     * text block and 7 the final durability row.
     */
    private static final String headerLabels[] = {MainActivity.instance.getString(R.string.level)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.weapon_category)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.equip_condition)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.expire_time)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.foe_phys_atk_dec)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.foe_magic_atk_dec)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.suit_info)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.dur_max)+MainActivity.instance.getString(R.string.colon_eng)};
    /**
     * Position i labels oldAttr[i] and newAttr[i]; the comparison loops run over this array's
     * length, so the stat snapshot arrays must list exactly 38 values in this same order.
     */
    private static final String attributeLabels[] = {MainActivity.instance.getString(R.string.hp)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.mp)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.anti_metal)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.anti_wood)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.anti_water)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.anti_fire)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.anti_earth)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.normal_phys_atk)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.normal_magic_atk)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.dark_atk_value)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.phys_def_short)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.magic_def_short)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.speed)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.phys_crit)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.magic_crit)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.phys_res_crit)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.magic_res_crit)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.phys_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.phys_dodge)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.magic_pierce)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.magic_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.sleep_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.confuse_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.poison_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.dark_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.stop_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.slient_hit_rate)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.sleep_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.confuse_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.poison_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.dark_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.stop_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.slient_res)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.venus)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.jupiter)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.mars)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.mercury)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.sature)+MainActivity.instance.getString(R.string.colon_eng)};
    /**
     * Eight labels for the resist rows; row i shows the summed values of attribute type 69 + i, so
     * this length must match the 69..76 range used in refresh.
     */
    private static final String resistLabels[] = {MainActivity.instance.getString(R.string.nor_phys_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.jian)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.nor_phys_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.chui)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.nor_phys_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.gong)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.nor_phys_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.zhua)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.nor_magic_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.shan)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.nor_magic_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.qin)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.nor_magic_atk)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.hold)+MainActivity.instance.getString(R.string.quan)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng), MainActivity.instance.getString(R.string.dark_atk_short)+MainActivity.instance.getString(R.string.left_brackets)+MainActivity.instance.getString(R.string.dark)+MainActivity.instance.getString(R.string.right_brackets)+MainActivity.instance.getString(R.string.colon_eng)};

    static {
        // Plain resource strings resolved once at class load and shared by every instance.
        increaseMark = MainActivity.instance.getString(R.string.color_increase);
        decreaseMark = MainActivity.instance.getString(R.string.color_decrease);
        sharpMark = MainActivity.instance.getString(R.string.color_sharp);
        neverExpireText = MainActivity.instance.getString(R.string.never_expire);
        foreverText = MainActivity.instance.getString(R.string.forever);
        noneText = MainActivity.instance.getString(R.string.none);
        increaseWord = MainActivity.instance.getString(R.string.increase);
        decreaseWord = MainActivity.instance.getString(R.string.decrease);
        emptyText = MainActivity.instance.getString(R.string.empty_string);
        newLine = MainActivity.instance.getString(R.string.new_line);
    }

    /**
     * Comparison for an EquipItem rather than the player: returns a two-element array holding the
     * three column strings and the icon RichText. equipItem is changed while this runs and is
     * restored before returning.
     */
    private Object[] buildLines(EquipItem equipItem, Equipment equipment, short slot) {
        // The widest label over all three label tables fixes how much width the label column
        // needs.
        int textWidth_ = Math.max(Math.max(Layout.maxTextWidth(headerLabels), Layout.maxTextWidth(attributeLabels)), Layout.maxTextWidth(resistLabels));
        // The remaining width, after the label column and one icon, is split between the two value
        // columns; for example a width of 480, labels of 140 and an icon of 20 give (480 - 140 -
        // 20) >> 1 = 160.
        int textWidth = (width-textWidth_-icon.getWidth())>>1;

        Equipment oldEquip;
        int []oldAttr;
        int oldHit;
        int oldRawHit;
        String oldAttrText[] = null;
        String oldApplyText[] = null;
        // hp and mp are saved before the swap and written back at the end, after the final stat
        // refresh, so whatever that refresh sets for them does not last.
        int oldLevel = equipItem.hp;
        int oldOther = equipItem.mp;
        // Snapshot of the stats with the current equipment, in the same order as attributeLabels
        // and newAttr.
        oldAttr = new int[] { equipItem.hp, equipItem.mp, equipItem.bonusAttr1, equipItem.bonusAttr2, equipItem.bonusAttr3, equipItem.bonusAttr4, equipItem.bonusAttr5, equipItem.attack, equipItem.magicAttack, equipItem.specialAttack, equipItem.defense, equipItem.magicDefense, equipItem.speed, equipItem.critRate, equipItem.magicCritRate, equipItem.critResist, equipItem.magicCritResist, equipItem.hitRate, equipItem.evasion, equipItem.magicFocus, equipItem.magicWard, equipItem.sleepHit, equipItem.confusionHit, equipItem.poisonHit, equipItem.blindHit, equipItem.sealHit, equipItem.charmHit, equipItem.sleepResist, equipItem.confusionResist, equipItem.poisonResist, equipItem.blindResist, equipItem.sealResist, equipItem.charmResist, equipItem.metal, equipItem.wood, equipItem.fire, equipItem.water, equipItem.earth, };
        // The two hit-chance values are computed from defense and magicDefense with the level, so
        // they must be taken before the candidate changes those stats.
        oldHit = SkillEffects.hitChance(equipItem.defense, equipItem.level);
        oldRawHit = SkillEffects.hitChanceRaw(equipItem.magicDefense, equipItem.level);
        ItemStack oldItemStack = equipItem.getSlot(slot);
        // Only an item of type 1 counts as equipment to compare; an empty slot or any other item
        // leaves oldEquip null, and the old column then shows noneText.
        if (oldItemStack == null || oldItemStack.item == null || oldItemStack.item.type != 1) {
            oldEquip = null;
        } else {
            oldEquip = (Equipment)oldItemStack.item;
        }

        if (oldEquip != null) {
            // Suit text is split into rows on newLine; a null or empty result leaves oldApplyText
            // null so that side adds no rows.
            String s = oldEquip.describeSuitEffects(equipItem);
            if (s != null && s.length() > 0) {
                oldApplyText = s.split(newLine);
            }
        }
        int oldAttrTextCount = 0;
        if (oldEquip != null) {
            // Rows of the old item's attribute description; their count seeds the length of the
            // description block.
            oldAttrText = oldEquip.describeAttributes(true).split(newLine);
            oldAttrTextCount = oldAttrText.length;
        }
        // temporarily equip the candidate to read the resulting stats
        equipItem.setSlot(new ItemStack(equipment, (short)1));
        SkillEffects.refreshCombatStats(equipItem);
        // Same 38 fields in the same order as oldAttr, so index i compares one stat.
        int []newAttr = new int[] { equipItem.hp, equipItem.mp, equipItem.bonusAttr1, equipItem.bonusAttr2, equipItem.bonusAttr3, equipItem.bonusAttr4, equipItem.bonusAttr5, equipItem.attack, equipItem.magicAttack, equipItem.specialAttack, equipItem.defense, equipItem.magicDefense, equipItem.speed, equipItem.critRate, equipItem.magicCritRate, equipItem.critResist, equipItem.magicCritResist, equipItem.hitRate, equipItem.evasion, equipItem.magicFocus, equipItem.magicWard, equipItem.sleepHit, equipItem.confusionHit, equipItem.poisonHit, equipItem.blindHit, equipItem.sealHit, equipItem.charmHit, equipItem.sleepResist, equipItem.confusionResist, equipItem.poisonResist, equipItem.blindResist, equipItem.sealResist, equipItem.charmResist, equipItem.metal, equipItem.wood, equipItem.fire, equipItem.water, equipItem.earth, };
        int newHit = SkillEffects.hitChance(equipItem.defense, equipItem.level);
        int newRawHit = SkillEffects.hitChanceRaw(equipItem.magicDefense, equipItem.level);

        String newApplyText[] = null;
        // The candidate's suit text is read while it is equipped, matching how the old text was
        // read with the old item in place.
        String s = equipment.describeSuitEffects(equipItem);
        if (s != null && s.length() > 0) {
            newApplyText = s.split(newLine);
        }
        // First row: the level label with each side's minLevel; the RichText gets its first icon
        // here so icon rows line up with label rows.
        String []showText = new String[3];
        RichText rt = new RichText(Layout.defaultFont);
        String lineText1 = headerLabels[0];
        String lineText2 = emptyText + (oldEquip != null ? oldEquip.minLevel : noneText);
        String lineText3 = emptyText + equipment.minLevel;
        rt.appendIcon(icon);

        String []tempAttr = equipment.describeAttributes(true).split(newLine);

        if (tempAttr != null) {
           // The block gets as many rows as the longer description; for example 2 old lines and 4
           // new lines give 4 rows, with rows 2 and 3 of the old column left blank.
           if (tempAttr.length > oldAttrTextCount)
               oldAttrTextCount =  tempAttr.length ;
        }

        // Each row adds a line break to both text columns and the RichText; the label appears only
        // on the first row, and noneText only fills row 0 of a side that has no description.
        for (int i = 0; i < oldAttrTextCount; i++) {
            lineText1 = lineText1 + (newLine);
            rt.appendText(newLine);
            if (i == 0) {
                lineText1 = lineText1 + (headerLabels[2]);
                rt.appendIcon(icon);
            }

            lineText2 = lineText2 + (newLine);
            if (oldAttrText != null && i < oldAttrText.length) {
                lineText2 = lineText2 + (oldAttrText[i]);
            } else if (i == 0) {
                lineText2 = lineText2 + (noneText);
            }
            lineText3 = lineText3 + (newLine);
            if (tempAttr != null && i < tempAttr.length) {
                lineText3 = lineText3 + (tempAttr[i]);
            } else if (i == 0) {
                lineText3 = lineText3 + (noneText);
            }
        }

        String []oldExpireText = null;
        String expireText;
        int oldLineCount = 0;
        // Expiry rows exist only for a positive expireTime. The formatted time is split on spaces,
        // and each piece gets its own row; a blank formatted string adds no rows.
        if (oldEquip != null && oldEquip.expireTime > 0) {
            expireText = Layout.formatTime(oldEquip.expireTime);
            if (expireText.trim().length() > 0) {
                oldExpireText = expireText.split(" ");
                oldLineCount = oldExpireText.length;
            }
        }

        String [] showTemp = null;
        int nowLineCount = 0;
        if (equipment.expireTime > 0) {
            expireText = Layout.formatTime(equipment.expireTime);
            if (expireText.trim().length() > 0) {
                showTemp = expireText.split(" ");
                nowLineCount = showTemp.length;
            }
        }

        // The expiry block takes the larger of the two piece counts, as the description block
        // does.
        if (oldLineCount < nowLineCount)
            oldLineCount = nowLineCount;

        if (oldLineCount > 0) {
            // lineCount holds how many wrapped lines the current old and new piece need at
            // textWidth; a side with no piece on a row keeps the count from its previous row.
            int [] lineCount = new int[] {1, 1};
            for (int i = 0; i < oldLineCount; i++) {
                lineText1 = lineText1 + (newLine);
                rt.appendText(newLine);
                if (i == 0) {
                    lineText1 = lineText1 + (headerLabels[3]);
                    rt.appendIcon(icon);
                }
                lineText2 = lineText2 + (newLine);
                if (oldExpireText != null && i < oldExpireText.length) {
                    lineCount[0] = Layout.wrapText(oldExpireText[i], textWidth).length;
                    lineText2 = lineText2 + (oldExpireText[i]);
                } else if (i == 0) {
                    lineText2 = lineText2 + (noneText);
                }
                lineText3 = lineText3 + (newLine);
                if (showTemp != null && i < showTemp.length) {
                    lineCount[1] = Layout.wrapText(showTemp[i], textWidth).length;
                    lineText3 = lineText3 + (showTemp[i]);
                } else if (i == 0) {
                    lineText3 = lineText3 + (noneText);
                }
                // If one side wraps to more lines, the shorter value column, the labels and the
                // icons get blank lines to close the gap; for example old 1 line and new 3 adds 2
                // breaks to lineText2, lineText1 and rt.
                if (lineCount[0] != lineCount[1]) {
                    if (lineCount[0] < lineCount[1]) {
                        for (int k = 0; k < lineCount[1] - lineCount[0]; k++) {
                            lineText2 += newLine;
                            lineText1 += newLine;
                            rt.appendText(newLine);
                        }
                    } else {
                        for (int k = 0; k < lineCount[0] - lineCount[1]; k++) {
                            lineText3 += newLine;
                            lineText1 += newLine;
                            rt.appendText(newLine);
                        }
                    }
                } else {
                    // When both sides wrap to the same count above one, the value columns already
                    // use those extra lines, so only the labels and icons need (count - 1) more
                    // breaks.
                    if (lineCount[0] > 1) {
                        for (int k = 0; k < lineCount[0] - 1; k++) {
                            lineText1 += newLine;
                            rt.appendText(newLine);
                        }
                    }
                }
            }
        }

        // Only stats whose value changed get a row, so equal stats never appear and the block can
        // be empty.
        for (int i = 0; i < attributeLabels.length; i++) {
            if (oldAttr[i] != newAttr[i]) {
                lineText1 = lineText1 + (newLine + (attributeLabels[i]));
                lineText2 = lineText2 + (newLine + (emptyText + oldAttr[i]));
                // The new value is wrapped in sharpMark on both sides, with increaseMark or
                // decreaseMark chosen by whether it grew; values that are equal never reach this
                // line.
                lineText3 = lineText3 + (newLine + (sharpMark) + (oldAttr[i] < newAttr[i] ? increaseMark : decreaseMark) + newAttr[i] + (sharpMark));
                rt.appendText(newLine);
                rt.appendIcon(icon);
            }
        }


        // Hit-chance rows follow the same rule as the stats: shown only when the candidate changes
        // the computed value.
        if (oldHit != newHit) {
            lineText1 = lineText1 + (newLine + (headerLabels[4]));
            lineText2 = lineText2 + (newLine + (emptyText + (oldHit)));
            lineText3 = lineText3 + (newLine + (sharpMark) + (oldHit < newHit ? increaseMark : decreaseMark) + newHit + (sharpMark));
            rt.appendText(newLine);
            rt.appendIcon(icon);
        }

        if (oldRawHit != newRawHit) {
            lineText1 = lineText1 + (newLine + (headerLabels[5]));
            lineText2 = lineText2 + (newLine + (emptyText + oldRawHit));
            lineText3 = lineText3 + (newLine + (sharpMark) + (oldRawHit < newRawHit ? increaseMark : decreaseMark) + newRawHit + (sharpMark));
            rt.appendText(newLine);
            rt.appendIcon(icon);
        }

        // The suit block is built when either side has suit text; its length is the larger of the
        // two row counts.
        if ((oldApplyText != null && oldApplyText.length > 0) || (newApplyText != null && newApplyText.length > 0)) {
            String s4;
            int [] lineCount = new int[] {1, 1};
            oldLineCount = (oldApplyText != null) ? oldApplyText.length : 0;
            if (newApplyText != null && oldLineCount < newApplyText.length) {
                oldLineCount = newApplyText.length;
            }
            for (int i = 0; i < oldLineCount; i++) {
                lineText1 = lineText1 + (newLine);
                rt.appendText(newLine);

                if (i == 0) {
                    lineText1 = lineText1 + (headerLabels[6]);
                    rt.appendIcon(icon);
                }
                lineText2 = lineText2 + (newLine);
                if (oldApplyText != null && i < oldApplyText.length) {
                    s4 = oldApplyText[i];
                    int textLength = Layout.measureText(s4, ScreenMetrics.textPaint);
                    // Lines needed are the measured pixel width divided by textWidth, rounded up:
                    // 250 pixels at a width of 160 gives 1 + 1 = 2 lines, and exactly 320 gives 2.
                    lineCount[0] = textLength / textWidth + (textLength % textWidth != 0 ? 1 : 0);
                    lineText2 = lineText2 + (oldApplyText[i]);
                } else {
                    // A side with no suit row for this index counts as one line, so padding is
                    // driven by the other side alone.
                    lineCount[0] = 1;
                    if (i == 0) {
                        lineText2 = lineText2 + (noneText);
                    }
                }

                lineText3 = lineText3 + (newLine);
                if (newApplyText != null && i < newApplyText.length) {
                    s4 = newApplyText[i];
                    int textLength = Layout.measureText(s4, ScreenMetrics.textPaint);
                    lineCount[1] = textLength / textWidth + (textLength % textWidth != 0 ? 1 : 0);
                    lineText3 = lineText3 + (newApplyText[i]);
                } else {
                    lineCount[1] = 1;
                    if (i == 0) {
                        lineText3 = lineText3 + (noneText);
                    }
                }
                // Same padding rule as the expiry block, keeping labels, icons and both value
                // columns level after wrapped suit text.
                if (lineCount[0] != lineCount[1]) {
                    if (lineCount[0] < lineCount[1]) {
                        for (int k = 0; k < lineCount[1] - lineCount[0]; k++) {
                            lineText2 += newLine;
                            lineText1 += newLine;
                            rt.appendText(newLine);
                        }
                    } else {
                        for (int k = 0; k < lineCount[0] - lineCount[1]; k++) {
                            lineText3 += newLine;
                            lineText1 += newLine;
                            rt.appendText(newLine);
                        }
                    }
                } else {
                    if (lineCount[0] > 1) {
                        for (int k = 0; k < lineCount[0] - 1; k++) {
                            lineText1 += newLine;
                            rt.appendText(newLine);
                        }
                    }
                }

            }
        }
        // The durability row always closes the list; a maxDurability of zero or less is shown as
        // foreverText instead of a number.
        lineText1 = lineText1 + (newLine + (headerLabels[7]));
        if (oldEquip != null) {
            if (oldEquip.maxDurability <= 0) {
              lineText2 = lineText2 + (newLine + (foreverText));
            } else {
                String noneText;
                // A positive durability is shown as its number.
                noneText = emptyText + oldEquip.maxDurability;
                lineText2 = lineText2 + (newLine + (noneText));
            }
        } else {
            lineText2 = lineText2 + (newLine + (noneText));
        }

        // The candidate side uses the same rule: zero or less shows foreverText, anything positive
        // shows the number.
        if (equipment.maxDurability <= 0) {
                lineText3 = lineText3 + (newLine + (foreverText));
        } else {
                String foreverText;
                foreverText = emptyText + equipment.maxDurability;
                lineText3 = lineText3 + (newLine + (foreverText));
        }
        // Icon for the durability row, keeping the RichText row count equal to the label column's.
        rt.appendText(newLine);
        rt.appendIcon(icon);
        // put the original equipment and values back
        equipItem.equipped[equipment.itemType - 20] = oldItemStack;
        SkillEffects.refreshCombatStats(equipItem);
        equipItem.hp = oldLevel;
        equipItem.mp = oldOther;
        showText[0] = lineText1;
        showText[1] = lineText2;
        showText[2] = lineText3;
        // Index 0 holds the label, old and new column strings and index 1 holds the icon RichText;
        // refresh casts them back in that order.
        return new Object[] {showText, rt};
    }

    /**
     * Compares against the player's current equipment: a null EquipItem sends refresh down its
     * player path, using playerEquipType as the slot index.
     */
    public final void setItem(Equipment equipment, byte playerEquipType) {
        refresh(null, equipment, playerEquipType);
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        if (this.icon != null) {
            this.icon.release();
            this.icon = null;
        }
    }

    /**
     * A null equipment hides the content and stops. Otherwise it builds the column texts, from the
     * player's slots when equipItem is null or through buildLines otherwise. It then lays out the
     * four labels and sets the container height.
     */
    public final void refresh(EquipItem equipItem, Equipment equipment, byte playerEquipType) {
        if (equipment == null) {
            this.layout.setVisible(false);
            return;
        }
        this.layout.setVisible(true);
        Object[] compareResult = null;
        // Player path: the same steps as buildLines, plus a weapon-category row and eight resist
        // rows that buildLines lacks.
        if (equipItem == null)
        {
            int []oldAttr;
            int []newAttr;
            int oldHit;
            int newHit;
            int oldRawHit;
            int newRawHit;
            String oldAttrText[] = null;
            // Row 0 collects the old item's values and row 1 the candidate's, one column per
            // resist label.
            int oldResist[][] = new int[2][resistLabels.length];
            String oldApplyText[] = null;
            String newApplyText[] = null;
            String applyText = "";
            String []showText = new String[3];
            RichText rt;
            Equipment oldEquip;
            Equipment equip = equipment;

            int textWidth_ = Math.max(Math.max(Layout.maxTextWidth(headerLabels), Layout.maxTextWidth(attributeLabels)), Layout.maxTextWidth(resistLabels));
            // Same split as in buildLines: what is left after the widest label and one icon is
            // halved between the two value columns.
            int textWidth = (width - textWidth_ - icon.getWidth())>>1;

            PlayerCharacter playerCharacter = GameState.instance.player;
            // hp and mp are saved here and written back after the final refreshEquip, so the
            // preview leaves them as they were.
            int oldLevel = ((Role) GameState.instance.player).hp;
            int oldOther = ((Role) GameState.instance.player).mp;
            oldAttr = new int[] {playerCharacter.hp,	playerCharacter.mp,
                    playerCharacter.bonusAttr1,  playerCharacter.bonusAttr2,
                    playerCharacter.bonusAttr3,  playerCharacter.bonusAttr4,
                    playerCharacter.bonusAttr5,  playerCharacter.attack,
                    playerCharacter.magicAttack,      playerCharacter.specialAttack,
                    playerCharacter.defense,		playerCharacter.magicDefense,		playerCharacter.speed, 		playerCharacter.critRate,   playerCharacter.magicCritRate,  playerCharacter.critResist,
                    playerCharacter.magicCritResist,   playerCharacter.hitRate,   playerCharacter.evasion,   playerCharacter.magicFocus,    playerCharacter.magicWard,     playerCharacter.sleepHit,   playerCharacter.confusionHit,      playerCharacter.poisonHit,      playerCharacter.blindHit,   playerCharacter.sealHit,      playerCharacter.charmHit,      playerCharacter.sleepResist,       playerCharacter.confusionResist,   playerCharacter.poisonResist,      playerCharacter.blindResist,   playerCharacter.sealResist,     playerCharacter.charmResist,   playerCharacter.metal,    playerCharacter.wood,     playerCharacter.fire,    playerCharacter.water, playerCharacter.earth};
            oldHit = SkillEffects.hitChance(playerCharacter.defense, playerCharacter.level);
            oldRawHit = SkillEffects.hitChanceRaw(playerCharacter.magicDefense, playerCharacter.level);
            // playerEquipType indexes the player's slot array directly and selects the slot that
            // the candidate replaces.
            ItemStack oldItemStack = playerCharacter.slots[playerEquipType];

            if (oldItemStack == null || oldItemStack.item == null || oldItemStack.item.type != 1)
                oldEquip = null;
            else
                oldEquip = (Equipment)oldItemStack.item;

            if (oldEquip != null) {
                // The player path uses describeForPlayer for the suit block, where buildLines uses
                // describeSuitEffects.
                applyText = oldEquip.describeForPlayer();
                if (applyText != null && applyText.length() > 0)
                    oldApplyText = applyText.split(newLine);
                if (oldEquip.attrTypes != null) {
                    // Values add up when a type repeats: attrTypes {70, 5, 70} with values {10, 3,
                    // 4} give oldResist[0][1] = 14, and type 5 is ignored.
                    for (int i = 0; i < oldEquip.attrTypes.length; i++) {
                        // attribute types 69..76 map to the resist label rows
                        if (oldEquip.attrTypes[i] >= 69 && oldEquip.attrTypes[i] <= 76)
                            oldResist[0][oldEquip.attrTypes[i]-69] += oldEquip.attrValues[i];
                    }
                }
            }
            int oldAttrTextCount = 0;
            if (oldEquip != null) {
                oldAttrText = oldEquip.describeAttributes(true).split(newLine);
                oldAttrTextCount = oldAttrText.length;
            }
            // temporarily equip the candidate to read the resulting stats
            playerCharacter.slots[playerEquipType] = new ItemStack(equip, (short)1);
            // refreshEquip recomputes the player's stats from the slots; newAttr and the hit
            // values must be read after it, or they would repeat the old numbers.
            playerCharacter.refreshEquip();
            newAttr = new int[] {playerCharacter.hp,	playerCharacter.mp,
                    playerCharacter.bonusAttr1,  playerCharacter.bonusAttr2,
                    playerCharacter.bonusAttr3,  playerCharacter.bonusAttr4,
                    playerCharacter.bonusAttr5, playerCharacter.attack,
                    playerCharacter.magicAttack,	playerCharacter.specialAttack,
                    playerCharacter.defense,		playerCharacter.magicDefense,		playerCharacter.speed,		playerCharacter.critRate,      playerCharacter.magicCritRate,   playerCharacter.critResist,
                    playerCharacter.magicCritResist,   playerCharacter.hitRate,   playerCharacter.evasion,   playerCharacter.magicFocus,     playerCharacter.magicWard,    playerCharacter.sleepHit,   playerCharacter.confusionHit,    playerCharacter.poisonHit,      playerCharacter.blindHit,      playerCharacter.sealHit,      playerCharacter.charmHit,     playerCharacter.sleepResist,      playerCharacter.confusionResist,    playerCharacter.poisonResist,      playerCharacter.blindResist,    playerCharacter.sealResist,    playerCharacter.charmResist,      playerCharacter.metal,      playerCharacter.wood,     playerCharacter.fire,      playerCharacter.water,     playerCharacter.earth};
            newHit = SkillEffects.hitChance(playerCharacter.defense, playerCharacter.level);
            newRawHit = SkillEffects.hitChanceRaw(playerCharacter.magicDefense, playerCharacter.level);
            applyText = equip.describeForPlayer();
            if (applyText != null && applyText.length() > 0)
                newApplyText = applyText.split(newLine);

            // The candidate's resist sums come from its own attribute lists, so unlike the stats
            // they do not depend on the swap.
            if (equip.attrTypes != null) {
                for (int i = 0; i < equip.attrTypes.length; i++) {
                    if (equip.attrTypes[i] >= 69 && equip.attrTypes[i] <= 76)
                    {
                        int index = equip.attrTypes[i]-69;
                        oldResist[1][index] += equip.attrValues[i];
                    }
                }
            }

            showText = new String[3];
            String lineText1;
            String lineText2;
            String lineText3;
            rt = new RichText(Layout.defaultFont);
            lineText1 = headerLabels[0];
            lineText2 = emptyText + (oldEquip != null ? oldEquip.minLevel : noneText);
            lineText3 = emptyText + equip.minLevel;
            rt.appendIcon(icon);
            // The weapon-category row appears only when the candidate has type 1 and itemType 2;
            // the old side then shows its category, or noneText when nothing comparable is
            // equipped.
            boolean showWeaponCategory = equip.type == 1 && (short)equip.itemType == 2;
            if (showWeaponCategory) {
                lineText1 = lineText1 + (newLine + (headerLabels[1]));
                lineText2 = lineText2 + (newLine + (oldEquip != null ? oldEquip.getWeaponCategoryName() : noneText));
                lineText3 = lineText3 + (newLine + (equip.getWeaponCategoryName()));
                rt.appendText(newLine);
                rt.appendIcon(icon);
            }

            String []tempAttr = null;
            tempAttr = equip.describeAttributes(true).split(newLine);

            if (tempAttr != null) {
                if (tempAttr.length > oldAttrTextCount)
                    oldAttrTextCount =  tempAttr.length ;
            }

            // Same description block as buildLines: as many rows as the longer description, with
            // the label and noneText only on the first row.
            for (int i = 0; i < oldAttrTextCount; i++) {
                lineText1 = lineText1 + (newLine);
                rt.appendText(newLine);
                if (i == 0) {
                    lineText1 = lineText1 + (headerLabels[2]);
                    rt.appendIcon(icon);
                }

                lineText2 = lineText2 + (newLine);
                if (oldAttrText != null && i < oldAttrText.length) {
                    lineText2 = lineText2 + (oldAttrText[i]);
                } else if (i == 0) {
                    lineText2 = lineText2 + (noneText);
                }
                lineText3 = lineText3 + (newLine);
                if (tempAttr != null && i < tempAttr.length) {
                    lineText3 = lineText3 + (tempAttr[i]);
                } else if (i == 0) {
                    lineText3 = lineText3 + (noneText);
                }
            }

            String []oldExpireText = null;
            String expireText;
            int oldLineCount = 0;
            // Expiry pieces and wrap counts work as in buildLines, including a side with no piece
            // keeping the previous row's wrap count.
            if (oldEquip != null && oldEquip.expireTime > 0) {
                expireText = Layout.formatTime(oldEquip.expireTime);
                if (expireText.trim().length() > 0) {
                    oldExpireText = expireText.split(" ");
                    oldLineCount = oldExpireText.length;
                }
            }

            String [] showTemp = null;
            int nowLineCount = 0;
            if (equip.expireTime > 0) {
                expireText = Layout.formatTime(equip.expireTime);
                if (expireText.trim().length() > 0) {
                    showTemp = expireText.split(" ");
                    nowLineCount = showTemp.length;
                }
            }

            if (oldLineCount < nowLineCount)
                oldLineCount = nowLineCount;

            if (oldLineCount > 0) {
                int [] lineCount = new int[] {1, 1};
                for (int i = 0; i < oldLineCount; i++) {
                    lineText1 = lineText1 + (newLine);
                    rt.appendText(newLine);
                    if (i == 0) {
                        lineText1 = lineText1 + (headerLabels[3]);
                        rt.appendIcon(icon);
                    }
                    lineText2 = lineText2 + (newLine);
                    if (oldExpireText != null && i < oldExpireText.length) {
                        lineCount[0] = Layout.wrapText(oldExpireText[i], textWidth).length;
                        lineText2 = lineText2 + (oldExpireText[i]);
                    }else if (i == 0) {
                        lineText2 = lineText2 + (noneText);
                    }
                    lineText3 = lineText3 + (newLine);
                    if (showTemp != null && i < showTemp.length) {
                        lineCount[1] = Layout.wrapText(showTemp[i], textWidth).length;
                        lineText3 = lineText3 + (showTemp[i]);
                    }else if (i == 0) {
                        lineText3 = lineText3 + (noneText);
                    }
                    // Pads the shorter side, or only the labels and icons when both sides wrap
                    // equally, so every column keeps the same row count.
                    if (lineCount[0] != lineCount[1]) {
                        if (lineCount[0] < lineCount[1]) {
                            for (int k = 0; k < lineCount[1] - lineCount[0]; k++) {
                                lineText2 += newLine;
                                lineText1 += newLine;
                                rt.appendText(newLine);
                            }
                        } else {
                            for (int k = 0; k < lineCount[0] - lineCount[1]; k++) {
                                lineText3 += newLine;
                                lineText1 += newLine;
                                rt.appendText(newLine);
                            }
                        }
                    } else {
                        if (lineCount[0] > 1) {
                            for (int k = 0; k < lineCount[0] - 1; k++) {
                                lineText1 += newLine;
                                rt.appendText(newLine);
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < attributeLabels.length; i++) {
                if (oldAttr[i] != newAttr[i]) {
                    lineText1 = lineText1 + (newLine + (attributeLabels[i]));
                    lineText2 = lineText2 + (newLine + (emptyText + oldAttr[i]));
                    lineText3 = lineText3 + (newLine + (sharpMark)+ (oldAttr[i] < newAttr[i] ? increaseMark : decreaseMark) + newAttr[i] + (sharpMark));
                    rt.appendText(newLine);
                    rt.appendIcon(icon);
                }
            }


            if (oldHit != newHit) {
                lineText1 = lineText1 + (newLine + (headerLabels[4]));
                lineText2 = lineText2 + (newLine + (emptyText + (oldHit)));
                lineText3 = lineText3 + (newLine + (sharpMark)+ (oldHit < newHit ? increaseMark : decreaseMark) + (newHit) + (sharpMark));
                rt.appendText(newLine);
                rt.appendIcon(icon);
            }

            if (oldRawHit != newRawHit) {
                lineText1 = lineText1 + (newLine + (headerLabels[5]));
                lineText2 = lineText2 + (newLine + (emptyText + (oldRawHit)));
                lineText3 = lineText3 + (newLine + (sharpMark)+ (oldRawHit < newRawHit ? increaseMark : decreaseMark) + (newRawHit) + (sharpMark));
                rt.appendText(newLine);
                rt.appendIcon(icon);
            }

            // Resist rows appear only where the old and new sums differ, marked up and down like
            // the stats.
            for (int i = 0; i < resistLabels.length; i++) {
                if (oldResist[0][i] != oldResist[1][i]) {
                    lineText1 = lineText1 + (newLine + (resistLabels[i]));
                    lineText2 = lineText2 + (newLine + (emptyText + oldResist[0][i]));
                    lineText3 = lineText3 + (newLine + (sharpMark)+ (oldResist[0][i] < oldResist[1][i] ? increaseMark : decreaseMark) + oldResist[1][i] + (sharpMark));
                    rt.appendText(newLine);
                    rt.appendIcon(icon);
                }
            }

            // Suit block built as in buildLines: wrapped line counts come from measured text
            // width, and a missing side counts as one line.
            if ((oldApplyText != null && oldApplyText.length > 0) || (newApplyText != null && newApplyText.length > 0)) {
                String s4;
                int [] lineCount = new int[] {1, 1};
                oldLineCount = (oldApplyText != null) ? oldApplyText.length : 0;
                if (newApplyText != null && oldLineCount < newApplyText.length) {
                    oldLineCount = newApplyText.length;
                }
                for (int i = 0; i < oldLineCount; i++) {
                    lineText1 = lineText1 + (newLine);
                    rt.appendText(newLine);

                    if (i == 0) {
                        lineText1 = lineText1 + (headerLabels[6]);
                        rt.appendIcon(icon);
                    }
                    lineText2 = lineText2 + (newLine);
                    if (oldApplyText != null && i < oldApplyText.length) {
                        s4 = oldApplyText[i];
                        int textLength = Layout.measureText(s4, ScreenMetrics.textPaint);
                        lineCount[0] = textLength / textWidth + (textLength % textWidth != 0 ? 1 : 0);
                        lineText2 = lineText2 + (oldApplyText[i]);
                    } else {
                        lineCount[0] = 1;
                        if (i == 0) {
                            lineText2 = lineText2 + (noneText);
                        }
                    }

                    lineText3 = lineText3 + (newLine);
                    if (newApplyText != null && i < newApplyText.length) {
                        s4 = newApplyText[i];
                        int textLength = Layout.measureText(s4, ScreenMetrics.textPaint);
                        lineCount[1] = textLength / textWidth + (textLength % textWidth != 0 ? 1 : 0);
                        lineText3 = lineText3 + (newApplyText[i]);
                    } else {
                        if (i == 0) {
                            lineText3 = lineText3 + (noneText);
                        }
                        lineCount[1] = 1;
                    }
                    if (lineCount[0] != lineCount[1]) {
                        if (lineCount[0] < lineCount[1]) {
                            for (int k = 0; k < lineCount[1] - lineCount[0]; k++) {
                                lineText2 += newLine;
                                lineText1 += newLine;
                                rt.appendText(newLine);
                            }
                        } else {
                            for (int k = 0; k < lineCount[0] - lineCount[1]; k++) {
                                lineText3 += newLine;
                                lineText1 += newLine;
                                rt.appendText(newLine);
                            }
                        }
                    } else {
                        if (lineCount[0] > 1) {
                            for (int k = 0; k < lineCount[0] - 1; k++) {
                                lineText1 += newLine;
                                rt.appendText(newLine);
                            }
                        }
                    }

                }
            }
            // Durability row as in buildLines; a maxDurability of zero or less shows foreverText
            // on that side.
            lineText1 = lineText1 + (newLine + (headerLabels[7]));
            if (oldEquip != null) {
                if (oldEquip.maxDurability <= 0) {
                    lineText2 = lineText2 + (newLine + (foreverText));
                } else {
                    String foreverText;
                    foreverText = emptyText + oldEquip.maxDurability;
                    lineText2 = lineText2 + (newLine + (foreverText));
                }
            } else {
                lineText2 = lineText2 + (newLine + (noneText));
            }

            if (equip.maxDurability <= 0) {
                lineText3 = lineText3 + (newLine + (foreverText));
            } else {
                String foreverText;
                foreverText = emptyText + equip.maxDurability;
                lineText3 = lineText3 + (newLine + (foreverText));
            }
            // Icon for the durability row, matching the label row just added.
            rt.appendText(newLine);
            rt.appendIcon(icon);
            // put the original equipment and values back
            GameState.instance.player.slots[playerEquipType] = oldItemStack;
            // Stats are recomputed after the old stack is back in the slot; hp and mp are written
            // below afterwards so the refresh does not leave its own values in them.
            GameState.instance.player.refreshEquip();
            ((Role) GameState.instance.player).hp = oldLevel;
            ((Role) GameState.instance.player).mp = oldOther;
            showText[0] = lineText1;
            showText[1] = lineText2;
            showText[2] = lineText3;
            compareResult = new Object[] {showText, rt};

        }
        else
        {
            // The byte slot index widens to the short parameter of buildLines.
            compareResult = buildLines(equipItem, equipment, playerEquipType);
        }
        if (compareResult == null) {
            return;
        }
        // The same two-element layout is produced by both paths: column strings first, icon
        // RichText second.
        String lines[] = (String[])compareResult[0];
        RichText colOpts = (RichText)compareResult[1];
        // Title and icon column are filled first, because the column widths computed next are read
        // from them.
        titleText.setHighlightedText(lines[0]);
        middleText.setRichTextOptions(colOpts, true, true);
        // The subtraction happens before the shift, so the space left after the title and icon
        // columns is halved: a layout of 480 with a title of 120 and icons of 40 gives 160 for
        // each value column.
        int v4 = layout.width-titleText.width-middleText.width >> 1;
        leftText.width = rightText.width = v4;
        // Columns run left to right as title, old values, icons, new values; with the numbers
        // above, x is 120, 280 and 320.
        leftText.x = titleText.width;
        middleText.x = v4+leftText.x;
        rightText.x = middleText.x + middleText.width;
        // The value texts are set after their widths are assigned, so the justification and
        // wrapping use the computed column widths.
        leftText.setJustifiedText(lines[1], true);
        rightText.setJustifiedText(lines[2], true);
        // The container is as tall as the taller value column; reset() is called last, once that
        // height is final.
        layout.height = Math.max(leftText.height, rightText.height);
        reset();
    }

    /**
     * Reports the content height, or 0 when layout is null.
     */
    public final int getHeight() {
        return layout==null?0:layout.height;
    }
}
