/*
 * Holds an item whose stream layout and display text depend on a type code that the caller
 * supplies. `read` reads a common header and then a type-specific tail, which may be a skill
 * brief, an embedded `EquipItem` blob, a `Buff` effect, a reward tree, an identity flag or a
 * category with a quality. `getDescription` builds a multi-line text, joined by the localized line
 * separator, from that same type code. `applyInfo` may replace the description with an entry from
 * the crystal info table. `copy` layers the type-specific fields on top of `Item3.copy`.
 */
package game.android.battle;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import java.io.DataInputStream;
import java.io.IOException;

import game.main.GameResources;
import game.main.MainActivity;
import mmo3.android.archive.Layout;

public final class Item2 extends Item3 {
    public byte effectType;
    public short effectValue;
    /**
     * Only types 5, 13 and 7 set this in `read`.
     */
    public Buff effect = null;
    public EquipItem pet = null;
    public byte identityFlag;
    public byte category;
    public short quality2;
    public TreeNode reward;
    public Skill2 skill = null;

    /**
     * Indexed by `effect.lookupIndex()` in `applyInfo`. The table is built at class load, so
     * `MainActivity.instance` must already exist then.
     */
    public static final String[] crystalInfos = new String[]{
            MainActivity.instance.getString(R.string.crystal_info_0),
            MainActivity.instance.getString(R.string.crystal_info_1), MainActivity.instance.getString(R.string.crystal_info_2),
            MainActivity.instance.getString(R.string.crystal_info_3), MainActivity.instance.getString(R.string.crystal_info_4),
            MainActivity.instance.getString(R.string.crystal_info_5), MainActivity.instance.getString(R.string.crystal_info_6),
            MainActivity.instance.getString(R.string.crystal_info_7)};

    public Item2(int id) {
        super(id);
    }

    /**
     * The stack size is read before the id, so the header order is short, int, then the name. The
     * type does not come from the stream: it alone selects which tail is read, and an unlisted
     * type reads no tail. A type that does not match the stored data therefore misaligns every
     * later read.
     */
    public static Item2 read(DataInputStream dis, byte type) throws IOException {
        short maxstack = dis.readShort();
        Item2 i = new Item2(dis.readInt());
        i.type = type;
        i.maxStack = maxstack;
        i.name = dis.readUTF();
        i.description = dis.readUTF();
        i.bindFlags = dis.readByte();
        i.color = dis.readByte();
        i.durability = dis.readShort();
        i.quality = dis.readByte();
        i.cooldown = dis.readInt();
        i.minLevel = dis.readByte();
        i.job = dis.readByte();
        i.expireTime = dis.readLong();
        switch (type) {
            case 12: {
                // Type 12 reads a use-flags byte followed by a skill brief.
                i.useFlags = dis.readByte();
                i.skill = Skill2.readSkillBrief(dis);
                break;
            }
            case 4: {
                // The pet is a length-prefixed byte blob. A length of zero or less reads nothing
                // further and leaves `pet` null.
                short l = dis.readShort();
                if (l > 0) {
                    byte[] ss = new byte[l];
                    dis.readFully(ss);
                    i.pet = EquipItem.fromBytes(ss);
                }

                break;
            }
            case 5:
            case 13: {
                // Types 5 and 13 build the effect from a byte and a short but, unlike type 7, do
                // not keep them in `effectType` and `effectValue`. `applyInfo` then swaps in the
                // crystal description.
                byte byteType = dis.readByte();
                short shortValue = dis.readShort();
                i.effect = new Buff(byteType, (byte) 0, shortValue);
                i.effect.stack = 1;
                i.applyInfo();
                break;
            }
            case 11: {
                i.reward = TreeNode.read(dis);
                break;
            }
            case 7: {
                // Type 7 keeps the raw effect type and value in fields as well, and `copy` carries
                // those fields over.
                i.effectType = dis.readByte();
                i.effectValue = dis.readShort();
                i.effect = new Buff(i.effectType, (byte) 0, i.effectValue);
                i.effect.stack = 1;
                break;
            }
            case 8: {
                i.identityFlag = dis.readByte();
                break;
            }
            case 6:
            case 9: {
                // Types 6 and 9 share one tail: a category byte and then a short.
                i.category = dis.readByte();
                i.quality2 = dis.readShort();
                break;
            }
            default: {
                break;
            }
        }

        return i;
    }

    /**
     * Does nothing when there is no effect. Otherwise it overwrites `description` only when the
     * lookup index falls within 0..7, so any other index, including a negative one, keeps the text
     * read from the stream.
     */
    private void applyInfo() {
        if (this.effect != null) {
            byte id = this.effect.lookupIndex();
            if (id >= 0 && id < Item2.crystalInfos.length) {
                this.description = Item2.crystalInfos[id];
            }
        }
    }

    @Override
    public final String getDescription() {
    	MainActivity mainActivity = MainActivity.instance;
    	UcInitState ucInitState = GameResources.toaster;
        String g = mainActivity.getString(R.string.colon_chn);
        String n = mainActivity.getString(R.string.new_line);
        final StringBuffer sb = new StringBuffer();
        // Mask 4 tests a single flag bit; when it is set, a bound marker in parentheses leads the
        // text.
        if ((this.bindFlags & 4) == 4) {
            sb.append("(" + mainActivity.getString(R.string.have_bind) + ")" + n);
        }

        // Types 5 and 13 show the level, then an attribute line only when there is an effect with
        // a nonzero type, then the purpose. `applyInfo` runs again first, so the purpose line
        // shows the crystal text whenever the lookup index is in range.
        if ((this.type == 5) || (this.type == 13)) {
            sb.append(mainActivity.getString(R.string.level) + g + this.minLevel);
            
            if (this.effect != null && this.effect.type != 0) {
                sb.append(n + mainActivity.getString(R.string.attribute) + g);
                StringBuffer buffer = new StringBuffer(this.effect.name);
                // Only positive values get an explicit "+". Zero and negative values get no added
                // sign, so a negative value's own minus sign must come from `Buff.identity`.
                if (this.effect.value > 0) {
                    buffer.append("+");
                }
                
                byte buffType = this.effect.type;
                String effectText = buffer.append(Buff.identity(this.effect.value)).append(Buff.unitSuffix(this.effect.type)).toString();
                // The effect text is wrapped between a "#177c50" prefix and a closing "#". The pet
                // level uses the same form with "#BC2121".
                sb.append("#177c50" + effectText + "#");
            }
            
            this.applyInfo();
            sb.append(n + mainActivity.getString(R.string.purpose) + g + this.description);
        } else if (this.type == 7) {
            // Type 7 always shows the gem purpose line. The effect line follows when an effect
            // exists; otherwise "none" is shown.
            sb.append(mainActivity.getString(R.string.gem_purpose));
            if (this.effect != null) {
                sb.append(n + mainActivity.getString(R.string.effect) + g);
                StringBuffer buffer = new StringBuffer(this.effect.name);
                if (this.effect.value > 0) {
                    buffer.append("+");
                }
                
                byte buffType = this.effect.type;
                String effectText = buffer.append(Buff.identity(this.effect.value)).append(Buff.unitSuffix(this.effect.type)).toString();
                sb.append("#177c50" + effectText + "#");
            } else {
                sb.append(mainActivity.getString(R.string.none));
            }
        } else {
            String categoryName;
            if (this.type == 9) {
                categoryName = "";
                // Categories 0 through 6 pick a localized name. Any other value leaves the empty
                // string, so no category line is written.
                switch (this.category) {
                    case 0: {
                        categoryName = mainActivity.getString(R.string.fly_charm);
                        break;
                    }
                    case 1: {
                        categoryName = mainActivity.getString(R.string.honor_item);
                        break;
                    }
                    case 2: {
                        categoryName = mainActivity.getString(R.string.treasure_box);
                        break;
                    }
                    case 3: {
                        categoryName = mainActivity.getString(R.string.pet_egg);
                        break;
                    }
                    case 4: {
                        categoryName = mainActivity.getString(R.string.pet_advance_item);
                        break;
                    }
                    case 5: {
                        categoryName = mainActivity.getString(R.string.wushu_book);
                        break;
                    }
                    case 6: {
                        categoryName = mainActivity.getString(R.string.chat_horn);
                    }
                }
                // The name is never null here; the trim check is what drops the empty case.
                if ((categoryName != null) && (categoryName.trim().length() > 0)) {
                    sb.append(mainActivity.getString(R.string.category) + g + categoryName + n);
                }

                sb.append(mainActivity.getString(R.string.quality) + g + this.getColorName());
                sb.append(n + mainActivity.getString(R.string.level) + g + (int) this.minLevel + mainActivity.getString(R.string.lvchn));
                sb.append(n + this.description);
            } else if (this.type == 8) {
                sb.append("(" + mainActivity.getString(R.string.not_identity) + ")");
                sb.append(n + mainActivity.getString(R.string.quality) + g + this.getColorName());
                sb.append(n + mainActivity.getString(R.string.level) + g + (int) this.minLevel + mainActivity.getString(R.string.lvchn));
                sb.append(n + this.description);
            } else {
                // Type 4 writes pet details only when the blob was decoded. A type 4 item with no
                // pet, and any type not handled below, adds nothing before the expiry line.
                if ((this.type == 4) && (this.pet != null)) {
                    sb.append(mainActivity.getString(R.string.level) + g + "#BC2121" + (int) this.pet.level + mainActivity.getString(R.string.lvchn) + "#");
                    sb.append(n + mainActivity.getString(R.string.pet_grade) + g + (this.pet.grade == 0 ? mainActivity.getString(R.string.not_identity) : (int) this.pet.grade + mainActivity.getString(R.string.pet_grade_level)));
                    sb.append(n + mainActivity.getString(R.string.enhance_count) + g + this.pet.enhanceCount);
                    sb.append(n + mainActivity.getString(R.string.tired) + g + this.pet.enhanceLevel);
                    sb.append(n + mainActivity.getString(R.string.take_level) + g + this.pet.requiredLevel);
                    sb.append(n + mainActivity.getString(R.string.attack_type) + g);
                    // Skill category 1 is shown as physical attack and 3 as magic attack. Any
                    // other category, or a missing main skill, is shown as none.
                    if ((this.pet.mainSkill != null) && ((this.pet.mainSkill.category == 1) || (this.pet.mainSkill.category == 3))) {
                        if (this.pet.mainSkill.category == 1) {
                            sb.append(mainActivity.getString(R.string.phys_atk));
                        } else {
                            sb.append(mainActivity.getString(R.string.magic_atk));
                        }
                    } else {
                        sb.append(mainActivity.getString(R.string.none));
                    }

                    sb.append(n + this.description);
                    sb.append(n + this.pet.describe());
                } else if (this.type == 11) {
                    sb.append(mainActivity.getString(R.string.intro) + g + this.description);
                } else if (this.type == 3) {
                    sb.append(mainActivity.getString(R.string.intro) + g + this.description);
                } else if (this.type == 12) {
                    // Relies on `skill` having been set, either by `read` for type 12 or shared by
                    // `copy`.
                    sb.append(this.skill.describe(true));
                } else if (this.type == 14) {
                    sb.append(mainActivity.getString(R.string.intro) + g + this.description);
                }
            }
        }

        // Applies to every type; an expiry of zero or less is left out.
        if (this.expireTime > 0L) {
            sb.append(n + mainActivity.getString(R.string.expire_time) + g + Layout.formatTime(this.expireTime));
        }

        return sb.toString();
    }

    @Override
    public final Item3 copy() {
        // The cast requires `Item3.copy` to return an `Item2` for this object. The pet is copied
        // through its own `copy`, while `skill` and `effect` are the same objects as in the
        // source. Types 5, 13 and 11 add nothing here, so their effect and reward end up as
        // `Item3.copy` left them.
        Item2 item = (Item2) super.copy();
        switch (item.type) {
            case 4: {
                if (this.pet != null) {
                    item.pet = (EquipItem) this.pet.copy();
                }
                break;
            }
            case 6:
            case 9: {
                item.category = this.category;
                item.quality2 = this.quality2;
                break;
            }
            case 12: {
                // The copy shares the source's skill object.
                item.skill = this.skill;
            }
            // type 12 falls through and also copies the effect fields
            case 7: {
                item.effect = this.effect;
                item.effectType = this.effectType;
                item.effectValue = this.effectValue;
                break;
            }
            case 8: {
                item.identityFlag = this.identityFlag;
                break;
            }
        }

        return item;
    }

    @Override
    public final Object clone() {
        // The result is identical to `copy`, so clones share the same skill and effect objects.
        return this.copy();
    }
}
