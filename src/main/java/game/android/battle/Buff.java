/*
 * Models one buff or status effect on a battle unit: a signed type code (positive values index
 * attribute names, negative values index status names), a group, a magnitude and optional time and
 * use limits. Instances come from the public constructors, from copy(), or from a 12-byte
 * big-endian record decoded by fromBytes(). Callers then run prepare() to fill the category,
 * attribute index and sign, and use the is* predicates and isExpired() to drive battle logic.
 * toRichText() and toText() turn the same fields into localized display text. The two name tables
 * are built once at class initialization from MainActivity.instance string resources and are
 * shared by every instance.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.main.MainActivity;

/**
 * Every field is public and mutable, so callers read and write state directly. The packed key
 * field is computed only in the constructors and is not refreshed when type or group change later,
 * whereas getKey() recomputes it on each call.
 */
public final class Buff {

    /**
     * Indexed by a positive type code. Entry 0 is the none label and the table holds 100 entries,
     * so valid attribute types run from 0 to 99. Types 24 to 32 and 84 to 89 repeat earlier
     * labels, and because isPercentType() includes them they display with the percent suffix.
     */
    public static final String[] attributeNames;
    /**
     * Indexed by the negated type code, so type -3 reads entry 3. Its 20 entries cover types 0
     * down to -19.
     */
    public static final String[] statusNames;

    /**
     * The sign selects the table: above zero reads attributeNames and below zero reads
     * statusNames. Zero is handled as a status by toRichText() but as an attribute by
     * resolveName() and nameOf(); both tables hold the none label at entry 0, so the text matches
     * either way.
     */
    public byte type;
    /**
     * attrIndex, sign and category are filled by prepare() from the type. Until then they hold the
     * constructor defaults 0, -1 and 8.
     */
    public int attrIndex;
    public int sign;
    public int category;
    /**
     * Starts at -1 in every constructor and is not carried over by copy().
     */
    public byte slot;
    /**
     * Set to 1 by the constructors and copied by copy(); no other method here changes it.
     */
    public byte stack;
    /**
     * startTime and duration feed isExpired(): the buff runs out once now minus startTime reaches
     * duration. A duration of zero or less means no time limit.
     */
    public long startTime;
    public long duration;
    /**
     * Only the periodic types -3 and 60 to 63 consult power, in isPerRound() and isInstant().
     */
    public int power;
    /**
     * Compared against maxUses in isExpired(); no method here increments it.
     */
    public int usedCount;
    /**
     * A positive maxUses marks the buff as per-turn and caps its uses. Zero or less means no use
     * limit.
     */
    public int maxUses;
    /**
     * Magnitude shown by the text builders. For the critical-rate and anti-squelch types toText()
     * shows it divided by 10, and values of 7000 or more add a usable-points line.
     */
    public int value;

    /**
     * Starts as the undefine string resource and is replaced by resolveName() in the two public
     * constructors only.
     */
    public String name;
    /**
     * Supplies the high byte of key.
     */
    public byte group;
    public long timestamp;
    /**
     * Returned as-is by isOwnerTurn().
     */
    public boolean active;

    public byte priority;
    /**
     * Packs the type as an unsigned low byte and the group into the upper bits: type -3 with group
     * 2 gives 253 | 512 = 765. A negative group sign-extends when shifted, so group -1 with type
     * -3 gives -256 | 253, which is -3 as a short.
     */
    public short key;
    /**
     * extra and extraFlag are set only by the private constructor used by fromBytes(); copy() does
     * not carry them.
     */
    public short extra;
    public byte extraFlag;
    /**
     * Maps a Byte type code to a Byte index for lookupIndex(). Any value stored in it must be a
     * Byte, or lookupIndex() throws ClassCastException.
     */
    public static Hashtable indexByType;

    /**
     * Builds a buff from a type alone. group stays at its default 0, so key equals the type's
     * unsigned byte value, for example 253 for type -3.
     */
    public Buff(byte type) {
        // The three constructors repeat the same default block, so changing a default means
        // changing all three.
        this.type = 0;
        this.name = MainActivity.instance.getString(R.string.undefine);
        this.startTime = 0L;
        this.duration = 0L;
        this.power = 0;
        this.usedCount = 0;
        this.maxUses = 0;
        this.value = 0;
        this.slot = -1;
        this.stack = 1;
        this.priority = -1;
        this.active = false;
        this.attrIndex = 0;
        this.sign = -1;
        this.category = 8;
        this.timestamp = 0L;
        this.type = type;
        // Runs after type is assigned because the table lookup depends on it.
        this.resolveName();
        this.key = (short) (this.type & 0xFF | this.group << 8);
    }

    /**
     * Same as the one-argument form but also sets group and value before the name and key are
     * derived. copy() builds its result through this constructor.
     */
    public Buff(byte type, byte group, int value) {
        this.type = 0;
        this.name = MainActivity.instance.getString(R.string.undefine);
        this.startTime = 0L;
        this.duration = 0L;
        this.power = 0;
        this.usedCount = 0;
        this.maxUses = 0;
        this.value = 0;
        this.slot = -1;
        this.stack = 1;
        this.priority = -1;
        this.active = false;
        this.attrIndex = 0;
        this.sign = -1;
        this.category = 8;
        this.timestamp = 0L;
        this.type = type;
        this.value = value;
        this.group = group;
        this.resolveName();
        // key reads the group assigned just above. Computing it before that assignment would leave
        // the group out of the key.
        this.key = (short) (this.type & 0xFF | this.group << 8);
    }

    /**
     * Used only by fromBytes(). Unlike the public constructors it does not call resolveName(), so
     * name keeps the undefine string resource.
     */
    private Buff(final byte type, final byte group, final int value, final int duration, final int power, final short maxUses, final short extra, final byte extraFlag) {
        this.type = 0;
        this.name = MainActivity.instance.getString(R.string.undefine);
        this.startTime = 0L;
        this.duration = 0L;
        this.power = 0;
        this.usedCount = 0;
        this.maxUses = 0;
        this.value = 0;
        this.slot = -1;
        this.stack = 1;
        this.priority = -1;
        this.active = false;
        this.attrIndex = 0;
        this.sign = -1;
        this.category = 8;
        this.timestamp = 0L;
        this.type = type;
        this.group = group;
        this.value = value;
        // Decoded buffs start their clock at 0 until a caller sets startTime.
        this.startTime = 0;
        this.duration = duration;
        this.power = power;
        this.maxUses = maxUses;
        this.extra = extra;
        this.extraFlag = extraFlag;
        this.key = (short) (this.type & 0xFF | this.group << 8);
    }

    /**
     * Returns the percent string resource for percent-valued types and the empty string resource
     * otherwise. No negative status code is a percent type, so status buffs always get the empty
     * suffix.
     */
    public static String unitSuffix(final byte b) {
        String s;
        if (isPercentType(b)) {
            s = MainActivity.instance.getString(R.string.percent);
        } else {
            s = MainActivity.instance.getString(R.string.empty_string);
        }
        return s;
    }

    /**
     * Delegates to copy(). The class does not implement Cloneable and never calls super.clone(),
     * so no CloneNotSupportedException can arise.
     */
    @Override
    public final Object clone() {
        return this.copy();
    }

    /**
     * Rebuilds the buff through the constructor taking type, group and value, which recomputes
     * key, then overwrites the timing, use, stack, priority, active and name fields. slot,
     * category, attrIndex, sign, timestamp, extra and extraFlag are not copied and take the
     * constructor defaults, so a copy needs prepare() again before its category data is read.
     */
    public final Buff copy() {
        final Buff buff = new Buff(this.type, this.group, this.value);
        // name is copied after construction, so a name changed by a caller, or the undefine string
        // left by fromBytes(), replaces the freshly resolved one.
        buff.name = this.name;
        buff.startTime = this.startTime;
        buff.duration = this.duration;
        buff.power = this.power;
        buff.usedCount = this.usedCount;
        buff.maxUses = this.maxUses;
        buff.stack = this.stack;
        buff.priority = this.priority;
        buff.active = this.active;
        return buff;
    }

    /**
     * Returns true only for the listed codes, which mix negative status codes and positive
     * attribute codes. Any other type, including 0, counts as not beneficial.
     */
    public final boolean isBeneficial() {
        boolean b = false;
        switch (this.type) {
            case -18:
            case -16:
            case -14:
            case -12:
            case -10:
            case -8:
            case -7:
            case 7:
            case 8:
            case 11:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 25:
            case 27:
            case 29:
            case 31:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 50:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 83:
            case 86:
            case 87:
                b = true;
                break;
        }
        return b;
    }

    /**
     * Returns false for type 0 and for nine specific codes (11, 14, 21, 52, 53 and 60 to 63), and
     * true for every other type.
     */
    public final boolean isStackable() {
        return this.type != 0
                && this.type != 52
                && this.type != 14
                && this.type != 53
                && this.type != 11
                && this.type != 21
                && this.type != 61
                && this.type != 60
                && this.type != 63
                && this.type != 62;
    }

    /**
     * True exactly when maxUses is positive; maxUses 0 or -1 gives false.
     */
    public final boolean isPerTurn() {
        boolean b = true;
        if (this.maxUses <= 0) {
            b = false;
        }
        return b;
    }

    /**
     * Type 64 is the only special type.
     */
    public final boolean isSpecial() {
        return this.type == 64;
    }

    /**
     * Per-turn buffs act on their owner's turn while active is set, and on the other side's turn
     * otherwise.
     */
    public final boolean isOwnerTurn() {
        // copy() carries this flag across, while fromBytes() and the constructors leave it false.
        return this.active;
    }

    /**
     * Only the periodic types -3 and 60 to 63 can be per-round, and only while both duration and
     * power are positive. For example, type 61 with duration 3000 and power 0 returns false.
     */
    public final boolean isPerRound() {
        boolean b = false;
        switch (this.type) {
            case -3:
            case 60:
            case 61:
            case 62:
            case 63:
                if (0L >= this.duration || 0 >= this.power) {
                    break;
                }
                b = true;
                break;
        }
        return b;
    }

    /**
     * Classifies a buff as applying once. The fixed list of codes is always instant. The periodic
     * codes are instant unless they have power or uses left. Every other type is instant only when
     * it has neither a use limit nor a duration.
     */
    public final boolean isInstant() {
        boolean b = true;
        switch (this.type) {
            default: {
                // Example: type 5 with maxUses 0 and duration 0 stays instant, while a duration of
                // 1 makes it timed and returns false.
                if (0 >= this.maxUses && 0L >= this.duration) {
                    break;
                }
                b = false;
                break;
            }
            // These codes return true whatever their duration or use count.
            case 64:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 90:
            case 96:
            case 97:
                break;
            case -3:
            case 60:
            case 61:
            case 62:
            case 63:
                // Duration is not consulted here. Type 61 with duration 5000 but power 0 and
                // maxUses 0 is still instant, and isPerRound() also returns false for it because
                // power is 0.
                if (0 >= this.power && 0 >= this.maxUses) {
                    break;
                }
                b = false;
                break;
        }
        return b;
    }

    /**
     * Lists the types whose value is shown as a percentage. toRichText() adds the change_to prefix
     * for them, and unitSuffix() returns the percent string.
     */
    private static boolean isPercentType(final byte b) {
        boolean b2 = true;
        switch (b) {
            case 3:
            case 4:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 59:
            case 61:
            case 63:
            case 65:
            case 66:
            case 67:
            case 68:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 95:
                break;
            default:
                b2 = false;
                break;
        }
        return b2;
    }

    /**
     * Returns its argument unchanged.
     */
    public static int identity(final int n) {
        return n;
    }

    /**
     * 类型值转名称
     */
    public static String nameOf(final byte n) {
        // No bounds check: a type below -19 or above 99 throws ArrayIndexOutOfBoundsException,
        // unlike resolveName(), which falls back to the empty string.
        return (n < 0) ? statusNames[-n] : attributeNames[n];
    }

    /**
     * Builds a three-part rich text: label, value, unit suffix. Positive types print the attribute
     * label, an optional change_to prefix and the value. Zero and negative types print the status
     * label with a colon, then the minus string before the value, then an empty suffix.
     */
    public final RichText toRichText() {
        final RichText text = new RichText();
        // Zero falls into the status branch, which reads statusNames[0], the same none label as
        // attributeNames[0].
        if (this.type > 0) {
            // Indexed directly, so types above 99 throw here.
            text.appendText(attributeNames[this.type]);
            final StringBuilder sb = new StringBuilder();
            String prefix;
            if (isPercentType(this.type)) {
                prefix = MainActivity.instance.getString(R.string.change_to);
            } else {
                prefix = MainActivity.instance.getString(R.string.empty_string);
            }
            // Example: type 3 with value 20 yields the max_hp_percent label, change_to followed by
            // 20, then the percent string. Type 5 with value 20 yields its label, 20 and the empty
            // suffix.
            text.appendText(sb.append(prefix).append(this.value).toString());
            text.appendText(unitSuffix(this.type));
        } else {
            // Negating the type maps -3 to entry 3; types below -19 throw here.
            final String status = statusNames[-this.type];
            text.appendText(status + MainActivity.instance.getString(R.string.colon_chn));
            // The colon string is appended once, after the status name, and the minus sign follows
            // it.
            text.appendText(MainActivity.instance.getString(R.string.minus) + this.value);
            text.appendText(unitSuffix(this.type));
        }
        return text;
    }

    /**
     * Builds a multi-line tooltip. The switch writes a description for the listed types and
     * nothing for the rest. The block after it either appends the value for types 91, 92, 98 and
     * 99, or appends duration and use-count lines, plus a points line for large values, for every
     * other type.
     */
    public final String toText() {
        final StringBuilder sb = new StringBuilder();
        switch (this.type) {
            case 1: // max_hp
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.max_hp) + value);
                break;
            case 2: // max_mp
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.max_mp) + value);
                break;
            case 3: // max_hp_percent
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.max_hp) + value + MainActivity.instance.getString(R.string.percent));
                break;
            case 4: // max_mp_percent
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.max_mp) + value + MainActivity.instance.getString(R.string.percent));
                break;
            case 5: // constitution
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.constitution) + value);
                break;
            case 6: // vigor
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.vigor) + value);
                break;
            case 7: // strength
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.strength) + value);
                break;
            case 8: // intelligence
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.intelligence) + value);
                break;
            case 9: // agile
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.agile) + value);
                break;
            case 10: // will
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.will) + value);
                break;
            case 11: // speed
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.speed) + value);
                break;
            case 12: // nor_phys_atk
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.nor_phys_atk) + value);
                break;
            case 13: // phys_def
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.phys_def_short) + value);
                break;
            case 14: // nor_magic_atk
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.nor_magic_atk) + value);
                break;
            case 15: // magic_def
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.magic_def_short) + value);
                break;
            case 20: // phys_atk_crit
                // Integer division by 10: value 155 displays as 15 followed by the percent string,
                // and value 9 displays as 0.
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.phys_atk_crit) + value / 10 + MainActivity.instance.getString(R.string.percent));
                break;
            case 21: // phys_res_crit
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.anti_physical_crit) + value / 10 + MainActivity.instance.getString(R.string.percent));
                break;
            case 22: // magic_atk_crit
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.magic_atk_crit) + value / 10 + MainActivity.instance.getString(R.string.percent));
                break;
            case 23: // magic_res_crit
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.anti_magical_crit) + value / 10 + MainActivity.instance.getString(R.string.percent));
                break;
            case 33: // ele_metal
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.ele_metal) + value);
                break;
            case 34: // ele_wood
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.ele_wood) + value);
                break;
            case 35: // ele_water
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.ele_water) + value);
                break;
            case 36: // ele_fire
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.ele_fire) + value);
                break;
            case 37: // ele_earth
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.ele_earth) + value);
                break;
            case 52: // neglect_phys_atk
                sb.append(MainActivity.instance.getString(R.string.ignore) + MainActivity.instance.getString(R.string.nor_phys_atk) + value);
                break;
            case 53: // neglect_magic_atk
                sb.append(MainActivity.instance.getString(R.string.ignore) + MainActivity.instance.getString(R.string.nor_magic_atk) + value);
                break;
            case 57: // all_attributes
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.all_attributes) + value);
                break;
            case 58: // all_elements
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.all_elements) + value);
                break;

            case 61: // hp_sea
                sb.append(MainActivity.instance.getString(R.string.tip_buff_hp_sea) + value + MainActivity.instance.getString(R.string.percent));
                break;
            case 63: // mp_sea
                sb.append(MainActivity.instance.getString(R.string.tip_buff_mp_sea) + value + MainActivity.instance.getString(R.string.percent));
                break;

            case 65: // phys_squelch
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.phys_squelch) + value);
                break;
            case 66: // magic_squelch
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.magic_squelch) + value);
                break;
            case 67: // anti_phys_squelch
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.anti_physical_squelch) + value / 10 + MainActivity.instance.getString(R.string.percent));
                break;
            case 68: // anti_magic_squelch
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.anti_magic_squelch) + value / 10 + MainActivity.instance.getString(R.string.percent));
                break;


            case 91: // hp_sea
                sb.append(MainActivity.instance.getString(R.string.tip_buff_hpleft_sea));
                break;

            case 92: // mp_sea
                sb.append(MainActivity.instance.getString(R.string.tip_buff_mpleft_sea));
                break;

            case 95: // inc_exp
                sb.append(MainActivity.instance.getString(R.string.add) + MainActivity.instance.getString(R.string.exp) + value + MainActivity.instance.getString(R.string.percent));
                break;

            case 98: // buff_xinsheng_c
                sb.append(MainActivity.instance.getString(R.string.tip_buff_xinsheng_c));
                break;

            case 99: // buff_xinsheng_n
                sb.append(MainActivity.instance.getString(R.string.tip_buff_xinsheng_n));
                break;

        }
        // These four types show only their description and value. 91, 92 and 98 print the value
        // followed by the period string, 99 prints it followed by the percent string, and a value
        // of zero or less prints have_invalid instead. No duration or use lines are added for
        // them.
        if (type == 91 || type == 92 || type == 98
                || type == 99) {

            if (type != 99) {

                if (this.value > 0) {

                    // Example: type 91 with value 30 produces the hp tip text, then 30, then the
                    // period string. With value 0 it produces the tip text followed by
                    // have_invalid.
                    sb.append(MainActivity.instance.getString(R.string.empty_string) + this.value + MainActivity.instance.getString(R.string.period));
                } else {
                    sb.append(MainActivity.instance.getString(R.string.have_invalid));
                }
            } else {
                if (this.value > 0) {
                    sb.append(this.value + MainActivity.instance.getString(R.string.percent));
                } else {
                    sb.append(MainActivity.instance.getString(R.string.have_invalid));
                }
            }

        } else {

            // Separates the description from the duration line. For types the switch skips, the
            // buffer is empty, so the tooltip starts directly with the duration line.
            if (sb.length() > 0) {
                sb.append(MainActivity.instance.getString(R.string.new_line));
            }

            // duration is narrowed to int before formatting. A non-positive duration prints the
            // duration label followed by have_invalid.
            if (this.duration > 0) {
                sb.append(MainActivity.instance.getString(R.string.duration) + MainActivity.instance.getString(R.string.colon_chn)
                        + Layout.formatDuration((int) this.duration));
            } else {
                sb.append(MainActivity.instance.getString(R.string.duration) + MainActivity.instance.getString(R.string.have_invalid));
            }
            if (sb.length() > 0) {
                sb.append(MainActivity.instance.getString(R.string.new_line));
            }
            // Example: type 20 with value 155, duration 0 and maxUses 3 produces three lines. The
            // first is the critical label with 15 and percent, the second is the duration label
            // with have_invalid, and the third is the uses label, a colon and 3.
            if (this.maxUses > 0) {
                sb.append(MainActivity.instance.getString(R.string.useable_times) + MainActivity.instance.getString(R.string.colon_chn)
                        + this.maxUses);
            } else {
                sb.append(MainActivity.instance.getString(R.string.useable_times) + MainActivity.instance.getString(R.string.have_invalid));
            }

            // Values of 7000 or more add a final line with the raw value as usable points; 6999
            // adds nothing.
            if (this.value >= 7000) {
                if (sb.length() > 0) {
                    sb.append(MainActivity.instance.getString(R.string.new_line));
                }
                sb.append(MainActivity.instance.getString(R.string.usable_points) + MainActivity.instance.getString(R.string.colon_chn)
                        + this.value);
            }

        }

        return sb.toString();
    }

    /**
     * Looks the type up in the matching table with null and bounds checks. When the index is out
     * of range or a table is not assigned, it falls back to the empty string resource, so an
     * unknown type does not throw here.
     */
    private void resolveName() {
        if (this.type < 0) {
            // -this.type is computed as an int, so type -128 becomes 128 and is simply out of
            // range rather than overflowing.
            if (Buff.statusNames != null && -this.type < Buff.statusNames.length) {
                this.name = Buff.statusNames[-this.type];
            } else {
                this.name = MainActivity.instance.getString(R.string.empty_string);
            }
        } else if (Buff.attributeNames != null && this.type < Buff.attributeNames.length) {
            this.name = Buff.attributeNames[this.type];
        } else {
            this.name = MainActivity.instance.getString(R.string.empty_string);
        }
    }

    /**
     * Fills category, attrIndex and sign from a fixed per-type table; no constructor calls it.
     * Types missing from the switch, such as 0, 16 to 19 and 24 to 32, leave the three fields
     * untouched, so they keep what they held before, normally 8, 0 and -1.
     */
    public final void prepare() {
        switch (this.type) {
            case -18: {
                this.category = 4;
                this.attrIndex = 30;
                this.sign = 1;
                break;
            }
            case -16: {
                this.category = 4;
                this.attrIndex = 2;
                this.sign = 1;
                break;
            }
            case -13: {
                this.category = 1;
                this.attrIndex = 34;
                this.sign = 1;
                break;
            }
            case -10: {
                this.category = 8;
                this.attrIndex = 37;
                this.sign = 1;
                break;
            }
            case -9: {
                this.category = 8;
                this.attrIndex = 46;
                this.sign = 1;
                break;
            }
            case -8: {
                this.category = 8;
                this.attrIndex = 7;
                this.sign = 1;
                break;
            }
            case -7: {
                this.category = 7;
                this.attrIndex = 34;
                this.sign = 1;
                break;
            }
            case -5: {
                this.category = 7;
                this.attrIndex = 42;
                this.sign = -1;
                break;
            }
            case -3: {
                this.category = 7;
                this.attrIndex = 40;
                this.sign = -1;
                break;
            }
            case -2: {
                this.category = 7;
                this.attrIndex = 43;
                this.sign = -1;
                break;
            }
            case -1: {
                this.category = 7;
                this.attrIndex = 44;
                this.sign = -1;
                break;
            }
            case 1: {
                this.category = 5;
                this.attrIndex = 49;
                this.sign = 0;
                break;
            }
            case 2: {
                this.category = 5;
                this.attrIndex = 37;
                this.sign = 0;
                break;
            }
            case 3: {
                this.category = 7;
                this.attrIndex = 50;
                this.sign = 0;
                break;
            }
            case 4: {
                this.category = 3;
                this.attrIndex = 50;
                this.sign = 0;
                break;
            }
            case 5: {
                this.category = 8;
                this.attrIndex = 28;
                this.sign = -1;
                break;
            }
            case 6: {
                this.category = 1;
                this.attrIndex = 42;
                this.sign = -1;
                break;
            }
            case 7: {
                this.category = 8;
                this.attrIndex = 35;
                this.sign = -1;
                break;
            }
            case 8: {
                this.category = 8;
                this.attrIndex = 37;
                this.sign = -1;
                break;
            }
            case 9: {
                this.category = 8;
                this.attrIndex = 34;
                this.sign = -1;
                break;
            }
            case 10: {
                this.category = 1;
                this.attrIndex = 38;
                this.sign = -1;
                break;
            }
            case 11: {
                this.category = 7;
                this.attrIndex = 34;
                this.sign = 0;
                break;
            }
            case 12: {
                this.category = 8;
                this.attrIndex = 7;
                this.sign = 0;
                break;
            }
            case 13: {
                this.category = 8;
                this.attrIndex = 46;
                this.sign = 0;
                break;
            }
            case 14: {
                this.category = 8;
                this.attrIndex = 37;
                this.sign = 0;
                break;
            }
            case 15: {
                this.category = 3;
                this.attrIndex = 39;
                this.sign = 0;
                break;
            }
            case 20: {
                this.category = 4;
                this.attrIndex = 2;
                this.sign = -1;
                break;
            }
            case 21: {
                this.category = 8;
                this.attrIndex = 47;
                this.sign = -1;
                break;
            }
            case 22: {
                this.category = 4;
                this.attrIndex = 30;
                this.sign = -1;
                break;
            }
            case 23: {
                this.category = 1;
                this.attrIndex = 47;
                this.sign = 0;
                break;
            }
            case 33: {
                this.category = 5;
                this.attrIndex = 45;
                this.sign = -1;
                break;
            }
            case 34: {
                this.category = 2;
                this.attrIndex = 45;
                this.sign = -1;
                break;
            }
            case 35: {
                this.category = 3;
                this.attrIndex = 45;
                this.sign = -1;
                break;
            }
            case 36: {
                this.category = 7;
                this.attrIndex = 45;
                this.sign = -1;
                break;
            }
            case 37: {
                this.category = 6;
                this.attrIndex = 45;
                this.sign = -1;
                break;
            }
            case 44: {
                this.category = 1;
                this.attrIndex = 44;
                this.sign = 0;
                break;
            }
            case 45: {
                this.category = 1;
                this.attrIndex = 43;
                this.sign = 0;
                break;
            }
            case 52: {
                this.category = 4;
                this.attrIndex = 38;
                this.sign = 0;
                break;
            }
            case 53: {
                this.category = 4;
                this.attrIndex = 39;
                this.sign = 0;
                break;
            }
            case 57: {
                this.category = 4;
                this.attrIndex = 45;
                this.sign = 0;
                break;
            }
            case 58: {
                this.category = 4;
                this.attrIndex = 51;
                this.sign = 0;
                break;
            }
            case 60: {
                this.category = 7;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 61: {
                this.category = 7;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 62: {
                this.category = 3;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 63: {
                this.category = 3;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 65: {
                this.category = 4;
                this.attrIndex = 8;
                this.sign = -1;
                break;
            }
            case 66: {
                this.category = 4;
                this.attrIndex = 29;
                this.sign = -1;
                break;
            }
            case 67: {
                this.category = 7;
                this.attrIndex = 47;
                this.sign = 0;
                break;
            }
            case 68: {
                this.category = 3;
                this.attrIndex = 47;
                this.sign = 0;
                break;
            }
            case 91: {
                this.category = 7;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 92: {
                this.category = 3;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 93: {
                this.category = 4;
                this.attrIndex = 42;
                this.sign = -1;
                break;
            }
            case 95: {
                this.category = 8;
                this.attrIndex = 45;
                this.sign = 0;
                break;
            }
            case 98: {
                this.category = 5;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
            case 99: {
                this.category = 5;
                this.attrIndex = 51;
                this.sign = -1;
                break;
            }
        }
    }

    /**
     * A buff expires when its use limit is reached or its time has run out; with neither limit it
     * never expires. The time test computes duration - (now - startTime) narrowed to int. For
     * duration 5000, startTime 1000 and now 7000 that gives -1000, so the buff has expired; now
     * 5999 leaves 1, so it has not. now must use the same clock and units as startTime.
     */
    public final boolean isExpired(final long now) {
        return (0 < this.maxUses && this.usedCount >= this.maxUses)
                || (0L < this.duration &&
                ((0L >= this.duration) ? Integer.MAX_VALUE : (int) (this.duration - (now - this.startTime))) <= 0);
    }

    /**
     * Returns the Byte stored under this type in indexByType, or -1 when the table has no entry
     * for it. Byte keys compare by value, so a freshly boxed key finds entries stored under any
     * equal Byte.
     */
    public final byte lookupIndex() {
        final Byte typeKey = new Byte(this.type);
        final Byte index = (Byte) Buff.indexByType.get(typeKey);
        byte byteValue;
        if (index == null) {
            byteValue = -1;
        } else {
            byteValue = index;
        }
        return byteValue;
    }

    /**
     * Recomputes the key from the current type and group, so it reflects changes made after
     * construction, which the key field does not.
     */
    public final short getKey() {
        return (short) (this.type & 0xFF | this.group << 8);
    }

    /**
     * Decodes a 12-byte big-endian record: type (1 byte), group (1), value (2), duration (2),
     * power (1), maxUses (2), extra (2) and extraFlag (1). A null array returns null. A shorter
     * array makes DataInputStream throw an EOFException, which is caught and printed, and the
     * method then returns null. Trailing bytes beyond 12 are ignored.
     */
    public static Buff fromBytes(final byte[] array) {
        Buff buff;
        if (array == null) {
            buff = null;
        } else {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // Java evaluates constructor arguments left to right, so the reads consume the
                // stream in field order. Each short is sign-extended when widened: duration bytes
                // FF FF give -1, which isExpired() treats as no time limit.
                return new Buff(dataInputStream.readByte(),
                        dataInputStream.readByte(),
                        dataInputStream.readShort(),
                        dataInputStream.readShort(),
                        dataInputStream.readByte(),
                        dataInputStream.readShort(),
                        dataInputStream.readShort(),
                        dataInputStream.readByte());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in the finally block after success and failure alike.
                Layout.closeQuietly(byteArrayInputStream);
                Layout.closeQuietly((InputStream) dataInputStream);
            }
            // Reached only after an IOException.
            buff = null;
            return buff;
        }
        return buff;
    }

    /**
     * Accepts 1 to 99 with the current 100-entry table; 0, the none entry, is rejected.
     */
    public static boolean isValidIndex(final int n) {
        return n > 0 && n < Buff.attributeNames.length;
    }

    static {
        // Built once during class initialization from MainActivity.instance string resources. That
        // instance must therefore exist before Buff is first used, and the labels stay in the
        // language active at that moment. Entry positions are the type codes, so inserting or
        // removing an entry shifts every later type.
        attributeNames = new String[]{
                MainActivity.instance.getString(R.string.none),
                MainActivity.instance.getString(R.string.max_hp),
                MainActivity.instance.getString(R.string.max_mp),
                MainActivity.instance.getString(R.string.max_hp_percent),
                MainActivity.instance.getString(R.string.max_mp_percent),
                MainActivity.instance.getString(R.string.constitution),
                MainActivity.instance.getString(R.string.vigor),
                MainActivity.instance.getString(R.string.strength),
                MainActivity.instance.getString(R.string.intelligence),
                MainActivity.instance.getString(R.string.agile),
                MainActivity.instance.getString(R.string.will),
                //10
                MainActivity.instance.getString(R.string.shot_speed),
                MainActivity.instance.getString(R.string.phys_atk),
                MainActivity.instance.getString(R.string.phys_def),
                MainActivity.instance.getString(R.string.magic_atk),
                MainActivity.instance.getString(R.string.magic_def),
                MainActivity.instance.getString(R.string.phys_hit_rate),
                MainActivity.instance.getString(R.string.phys_dodge),
                MainActivity.instance.getString(R.string.magic_pierce),
                MainActivity.instance.getString(R.string.magic_res),
                //19
                MainActivity.instance.getString(R.string.phys_atk_crit),
                MainActivity.instance.getString(R.string.phys_res_crit),
                MainActivity.instance.getString(R.string.magic_atk_crit),
                MainActivity.instance.getString(R.string.magic_res_crit),
                MainActivity.instance.getString(R.string.shot_speed),
                MainActivity.instance.getString(R.string.phys_atk),
                MainActivity.instance.getString(R.string.phys_def),
                MainActivity.instance.getString(R.string.magic_atk),
                MainActivity.instance.getString(R.string.magic_def),
                //28

                MainActivity.instance.getString(R.string.phys_hit_rate),
                MainActivity.instance.getString(R.string.phys_dodge),
                MainActivity.instance.getString(R.string.magic_pierce),
                MainActivity.instance.getString(R.string.magic_res),

                MainActivity.instance.getString(R.string.ele_metal),
                MainActivity.instance.getString(R.string.ele_wood),
                MainActivity.instance.getString(R.string.ele_water),
                MainActivity.instance.getString(R.string.ele_fire),
                MainActivity.instance.getString(R.string.ele_earth),

                MainActivity.instance.getString(R.string.sleep_hit_rate),        //38
                MainActivity.instance.getString(R.string.confuse_hit_rate),

                MainActivity.instance.getString(R.string.poison_hit_rate),        //40

                MainActivity.instance.getString(R.string.dark_hit_rate),

                MainActivity.instance.getString(R.string.stop_hit_rate),

                MainActivity.instance.getString(R.string.slient_hit_rate),        //43

                MainActivity.instance.getString(R.string.sleep_res),
                MainActivity.instance.getString(R.string.confuse_res),

                MainActivity.instance.getString(R.string.poison_res),            //46

                MainActivity.instance.getString(R.string.dark_res),

                MainActivity.instance.getString(R.string.stop_res),

                MainActivity.instance.getString(R.string.slient_res),


                MainActivity.instance.getString(R.string.abnormal_hit_rate),        //50
                MainActivity.instance.getString(R.string.abnormal_res),


                MainActivity.instance.getString(R.string.neglect_phys_atk),
                MainActivity.instance.getString(R.string.neglect_magic_atk),


                MainActivity.instance.getString(R.string.neglect_dark_atk),        //54

                MainActivity.instance.getString(R.string.neglect_phys_def),
                MainActivity.instance.getString(R.string.neglect_magic_def),

                MainActivity.instance.getString(R.string.all_attributes),

                MainActivity.instance.getString(R.string.all_elements),

                MainActivity.instance.getString(R.string.heal_degree),        //59

                MainActivity.instance.getString(R.string.hp_heal),

                MainActivity.instance.getString(R.string.hp_heal),

                MainActivity.instance.getString(R.string.mp_heal),

                MainActivity.instance.getString(R.string.mp_heal),


                MainActivity.instance.getString(R.string.recover),


                MainActivity.instance.getString(R.string.phys_squelch),

                MainActivity.instance.getString(R.string.magic_squelch),        //66


                MainActivity.instance.getString(R.string.anti_phys_squelch),

                MainActivity.instance.getString(R.string.anti_magic_squelch),

                MainActivity.instance.getString(R.string.jian_phys_atk),

                MainActivity.instance.getString(R.string.chui_phys_atk),    //70

                MainActivity.instance.getString(R.string.gong_phys_atk),

                MainActivity.instance.getString(R.string.zhua_phys_atk),

                MainActivity.instance.getString(R.string.shan_magic_atk),

                MainActivity.instance.getString(R.string.qing_magic_atk),    //74

                MainActivity.instance.getString(R.string.quan_magic_atk),


                MainActivity.instance.getString(R.string.dark_weapon_atk),


                MainActivity.instance.getString(R.string.sleep_clear),


                MainActivity.instance.getString(R.string.confuse_clear),

                MainActivity.instance.getString(R.string.poison_clear),    //79


                MainActivity.instance.getString(R.string.dark_clear),


                MainActivity.instance.getString(R.string.stop_clear),

                MainActivity.instance.getString(R.string.slient_clear),    //82


                MainActivity.instance.getString(R.string.element_type),


                MainActivity.instance.getString(R.string.constitution),

                MainActivity.instance.getString(R.string.vigor),    //85

                MainActivity.instance.getString(R.string.strength),

                MainActivity.instance.getString(R.string.intelligence),

                MainActivity.instance.getString(R.string.agile),    //88

                MainActivity.instance.getString(R.string.will),

                MainActivity.instance.getString(R.string.purify),    //90


                MainActivity.instance.getString(R.string.hp_sea),


                MainActivity.instance.getString(R.string.mp_sea),   //92


                MainActivity.instance.getString(R.string.without_pk),


                MainActivity.instance.getString(R.string.inc_exp),  //94


                MainActivity.instance.getString(R.string.inc_exp),

                MainActivity.instance.getString(R.string.rest_pet),


                MainActivity.instance.getString(R.string.clean_status),

                MainActivity.instance.getString(R.string.refreshing_c),        //98


                MainActivity.instance.getString(R.string.refreshing_n)
        };

        // Entry k names status type -k, and the same initialization-time rules as attributeNames
        // apply.
        statusNames = new String[]{
                MainActivity.instance.getString(R.string.none),   //0
                MainActivity.instance.getString(R.string.sleep),   //-1
                MainActivity.instance.getString(R.string.confuse), //-2
                MainActivity.instance.getString(R.string.poison), //-3
                MainActivity.instance.getString(R.string.buff_dark), //-4
                MainActivity.instance.getString(R.string.acupuncture), //-5
                MainActivity.instance.getString(R.string.slient),   //-6
                MainActivity.instance.getString(R.string.debuffer_shot_speed), //-7
                MainActivity.instance.getString(R.string.debuffer_phys_atk), //-8
                MainActivity.instance.getString(R.string.debuffer_phys_def), //-9
                MainActivity.instance.getString(R.string.debuffer_magic_atk), //-10
                MainActivity.instance.getString(R.string.debuffer_magic_def), //-11
                MainActivity.instance.getString(R.string.debuffer_phys_hit_rate), //-12
                MainActivity.instance.getString(R.string.debuffer_phys_dodge), //-13
                MainActivity.instance.getString(R.string.debuffer_magic_pierce), //-14
                MainActivity.instance.getString(R.string.debuffer_magic_res), //-15
                MainActivity.instance.getString(R.string.debuffer_phys_crit), //-16
                MainActivity.instance.getString(R.string.debuffer_anti_phys_crit), //-17
                MainActivity.instance.getString(R.string.debuffer_magic_crit), //-18
                MainActivity.instance.getString(R.string.debuffer_anti_magic_crit)   //-19
        };

        // Starts empty, so lookupIndex() answers -1 for every type until entries are put into the
        // table.
        Buff.indexByType = new Hashtable();
    }
}
