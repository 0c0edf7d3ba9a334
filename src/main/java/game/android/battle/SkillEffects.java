/*
 * Runs turn-based combat on a 20-slot field where slots 0-9 and 10-19 are the two sides. runTurn
 * sorts units by speed and has each living one cast its chosen skill; castSkill maps a target slot
 * through buildSlotPattern, rolls hit, damage, critical and reflection, and sends each hp or mp
 * change through applyEffect, which appends a Packet to the caller's list. Skill effects reach
 * units as Buff copies through applyBuffs, tryApplyBuff and applyBuffToTarget, which either act at
 * once or are stored by key in the unit's buff Hashtable. The shared state is the Role objects
 * themselves: their stats, hp and mp, buff tables and per-slot score arrays, which castSkill and
 * handleDefeat read and rewrite. Any change to a buff table must be followed by
 * refreshCombatStats, which rebuilds every derived stat from base values, equipment, skills and
 * buffs; addBuff and removeBuff call it themselves, and checkContinuousBuffs and checkAndUpdate
 * apply timed buff effects and drop expired buffs.
 */
package game.android.battle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.Layout;
import game.main.BattleScreen;
import game.main.Packet;

/**
 * Holds no fields of its own; all state lives in the Role, BattleScreen, Buff and packet-list
 * arguments, which the static methods read and change in place.
 */
public final class SkillEffects {

    /**
     * Picks the slot a skill is aimed at. Slots 0-9 and 10-19 are the two sides;
     * returns -3 on missing arguments and -2 when no target could be found.
     */
    public static byte selectSkillTarget(Role attacker, BattleScreen battle, Skill2 skill, byte skillScope, Random rand, int rank) {
        byte br;
        if (attacker == null) {
            br = -3;
        } else if (skill == null) {
            br = -3;
        } else if (battle == null) {
            br = -3;
        } else {
            // Starting at -2 makes every scope that finds nothing, and any scope number without a
            // case such as 0, fall through to the final return with -2.
            br = -2;
            if (skillScope == 13) {
                // Scope 13 returns the attacker's own slot with no alive or range check, so a
                // negative position is passed straight back.
                br = attacker.getPos();
            } else {
                switch (skillScope) {
                    case 1: {
                        // enemy with the lowest threat score
                        if (attacker == null) {
                            br = -2;
                            break;
                        }
                        // Scores are indexed by slot within the enemy side, so entry i belongs to
                        // slot base + i; this case writes into the attacker's own array, setting
                        // entries for empty or dead slots to 0.
                        int[] scores = attacker.getScores();
                        if (scores == null) {
                            br = -2;
                            break;
                        }
                        int length = scores.length;
                        int minScore = Integer.MAX_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        // An attacker in 0..9 looks at 10..19 and one in 10..19 looks at 0..9; an
                        // attacker at slot 4 gives base 10.
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < length; idx++) {
                            // Negative scores are never considered, and never rewritten, so a slot
                            // with a negative score cannot be picked by this case.
                            if (scores[idx] >= 0) {
                                Role unit = slots[base + idx];
                                if (unit == null) {
                                    scores[idx] = 0;
                                } else if (!unit.isAlive()) {
                                    scores[idx] = 0;
                                } else if (scores[idx] <= minScore) {
                                    minScore = scores[idx];
                                    bestIdx = idx;
                                }
                            }
                        }
                        br = bestIdx < 0 ? (byte) -2 : (byte) (base + bestIdx);
                        break;
                    }
                    case 2: {
                        // enemy with the highest threat score, ties broken at random
                        int[] scores = attacker.getScores();
                        if (scores == null) {
                            br = -2;
                            break;
                        }
                        int length = scores.length;
                        int maxScore = Integer.MIN_VALUE;
                        // The tie list can hold one entry per score, enough for the case where
                        // every index ties.
                        byte[] similarList = new byte[length];
                        int similarIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < length; idx++) {
                            if (scores[idx] >= 0) {
                                Role unit = slots[base + idx];
                                // Unlike case 1, an empty slot is skipped without resetting its
                                // score; only dead units get 0.
                                if (unit != null) {
                                    if (!unit.isAlive()) {
                                        scores[idx] = 0;
                                    } else if (maxScore < scores[idx]) {
                                        similarIdx = 0;
                                        similarList[0] = idx;
                                        maxScore = scores[idx];
                                    } else if (maxScore == scores[idx]) {
                                        similarIdx++;
                                        similarList[similarIdx] = idx;
                                    }
                                }
                            }
                        }
                        if (similarIdx < 0) {
                            br = -2;
                            break;
                        }
                        // similarIdx held the last filled position, so adding one turns it into
                        // the tie count: scores {4, 7, 7} leave positions 0 and 1 holding indexes
                        // 1 and 2, the count becomes 2, and Layout.randomInt(rand, 2) chooses
                        // between them.
                        similarIdx++;
                        br = (byte) (base + similarList[Layout.randomInt(rand, similarIdx)]);
                        break;
                    }
                    case 3: {
                        // enemy with the lowest hp
                        int minHp = Integer.MAX_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        // The hp and speed cases scan all 10 slots of the chosen side directly and
                        // do not depend on the score array.
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            // With living enemies of 50 hp at slots 12 and 15, the <= comparison
                            // moves on to 15, so the last of several equal lowest values wins.
                            if (unit != null && unit.isAlive() && unit.hp <= minHp) {
                                minHp = unit.hp;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? (byte) -2 : (byte) (base + bestIdx);
                        break;
                    }
                    case 4: {
                        // enemy with the highest hp
                        int maxHp = Integer.MIN_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            // maxHp starts at Integer.MIN_VALUE, so any living unit qualifies; <=
                            // again makes the last of equal highest values win.
                            if (unit != null && unit.isAlive() && maxHp <= unit.hp) {
                                maxHp = unit.hp;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? (byte) -2 : (byte) (base + bestIdx);
                        break;
                    }
                    case 5: {
                        // slowest enemy
                        int minSpeed = Integer.MAX_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            // Written as minSpeed >= speed, which has the same effect as speed <=
                            // minSpeed: the last of several equally slow enemies is chosen.
                            if (unit != null && unit.isAlive() && minSpeed >= unit.speed) {
                                minSpeed = unit.speed;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? (byte) -2 : (byte) (base + bestIdx);
                        break;
                    }
                    case 6: {
                        // fastest enemy
                        int maxSpeed = Integer.MIN_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            if (unit != null && unit.isAlive() && maxSpeed <= unit.speed) {
                                maxSpeed = unit.speed;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? (byte) -2 : (byte) (base + bestIdx);
                        break;
                    }
                    case 7: {
                        // ally with the lowest hp, else the attacker itself
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int minHp = Integer.MAX_VALUE;
                        int bestIdx = -1;
                        // Ally cases reverse the base: an attacker at slot 14 scans 10..19, its
                        // own side.
                        int base = attacker.getPos() < 10 ? 0 : 10;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            if (unit != null && unit.isAlive() && unit.hp <= minHp) {
                                minHp = unit.hp;
                                bestIdx = idx;
                            }
                        }
                        // When the attacker's side, its own slot included, has no living unit, the
                        // result is the attacker's own position rather than -2.
                        br = bestIdx < 0 ? attacker.getPos() : (byte) (base + bestIdx);
                        break;
                    }
                    case 8: {
                        // ally with the highest hp, else the attacker itself
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int maxHp = Integer.MIN_VALUE;
                        int bestIdx = -1;
                        int base = attacker.getPos() < 10 ? 0 : 10;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            if (unit != null && unit.isAlive() && maxHp <= unit.hp) {
                                maxHp = unit.hp;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? attacker.getPos() : (byte) (base + bestIdx);
                        break;
                    }
                    case 9: {
                        // slowest ally, else the attacker itself
                        int minSpeed = Integer.MAX_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 0 : 10;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            if (unit != null && unit.isAlive() && unit.speed <= minSpeed) {
                                minSpeed = unit.speed;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? attacker.getPos() : (byte) (base + bestIdx);
                        break;
                    }
                    case 10: {
                        // fastest ally, else the attacker itself
                        int maxSpeed = Integer.MIN_VALUE;
                        int bestIdx = -1;
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 0 : 10;
                        Role[] slots = battle.slots;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            if (unit != null && unit.isAlive() && maxSpeed <= unit.speed) {
                                maxSpeed = unit.speed;
                                bestIdx = idx;
                            }
                        }
                        br = bestIdx < 0 ? attacker.getPos() : (byte) (base + bestIdx);
                        break;
                    }
                    case 11: {
                        // random living enemy
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        int aliveCount = 0;
                        // First pass counts living enemies so the random pick can be drawn from
                        // exactly that many.
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            if (unit != null && unit.isAlive()) {
                                aliveCount++;
                            }
                        }
                        if (aliveCount == 0) {
                            br = -2;
                            break;
                        }
                        // pick is a position among living enemies only, not a slot index.
                        int pick = Layout.randomInt(rand, aliveCount);
                        int seen = 0;
                        int chosenIdx = 0;
                        while (true) {
                            if (chosenIdx >= 10) {
                                chosenIdx = -1;
                                break;
                            }
                            Role unit = slots[base + chosenIdx];
                            if (unit != null && unit.isAlive()) {
                                // The second walk counts living units until the pick-th one: with
                                // living enemies at 2, 5 and 8 and pick 1, it passes 2, stops at 5
                                // and the result is base + 5.
                                if (seen == pick) {
                                    break;
                                }
                                seen++;
                            }
                            chosenIdx++;
                            chosenIdx = (byte) chosenIdx;
                        }
                        br = chosenIdx < 0 ? (byte) -2 : (byte) (base + chosenIdx);
                        break;
                    }
                    case 12: {
                        // random living ally, else the attacker itself
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 0 : 10;
                        int aliveCount = 0;
                        Role[] slots = battle.slots;
                        // Ten entries cover a whole side; aliveCount doubles as the next free
                        // position in the list.
                        byte[] aliveList = new byte[10];
                        byte idx = 0;
                        while (idx < 10) {
                            Role unit = slots[base + idx];
                            int next;
                            if (unit != null && unit.isAlive()) {
                                next = aliveCount + 1;
                                aliveList[aliveCount] = idx;
                            } else {
                                next = aliveCount;
                            }
                            idx++;
                            aliveCount = next;
                        }
                        byte chosenIdx;
                        if (aliveCount > 0) {
                            chosenIdx = aliveList[Layout.randomInt(rand, aliveCount)];
                        } else {
                            chosenIdx = -1;
                        }
                        // An empty list falls back to the attacker's own slot, so this case
                        // returns -2 only for a negative attacker position.
                        br = chosenIdx < 0 ? attacker.getPos() : (byte) (base + chosenIdx);
                        break;
                    }
                    case 14: {
                        // random fallen ally
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        byte[] deadList = new byte[10];
                        Role[] slots = battle.slots;
                        int base;
                        if (attacker.getPos() < 10) {
                            base = 0;
                        } else {
                            base = 10;
                        }
                        int deadIdx = -1;
                        for (byte idx = 0; idx < 10; idx++) {
                            Role unit = slots[base + idx];
                            // A slot counts as fallen only when it holds a Role that is not alive;
                            // empty slots are ignored.
                            if (unit != null && !unit.isAlive()) {
                                deadIdx++;
                                deadList[deadIdx] = idx;
                            }
                        }
                        if (deadIdx < 0) {
                            br = -2;
                            break;
                        }
                        // deadIdx held the last filled position; adding one turns it into the
                        // count for the random pick.
                        deadIdx++;
                        br = (byte) (base + deadList[Layout.randomInt(rand, deadIdx)]);
                        break;
                    }
                    case 15:
                        // random living unit on either side other than the attacker
                        if (attacker.getPos() >= 0) {
                            Role[] slots = battle.slots;
                            // Nineteen entries suffice because the attacker's own position is
                            // excluded; entries store each unit's getPos value rather than the
                            // loop index.
                            byte[] idxList = new byte[19];
                            int count = 0;
                            // The loop reads slots 0 through 19, so battle.slots must hold at
                            // least 20 entries.
                            for (byte idx = 0; idx <= 19; idx++) {
                                Role unit = slots[idx];
                                if (unit != null && unit.isAlive() && unit.getPos() != attacker.getPos()) {
                                    idxList[count] = unit.getPos();
                                    count++;
                                }
                            }
                            if (count > 0) {
                                br = idxList[Layout.randomInt(rand, count)];
                                break;
                            }
                        }
                        // Reached both when the attacker's position is negative and when no other
                        // living unit exists; a successful pick breaks out before this line.
                        br = -2;
                        break;
                    case 16: {
                        // first living enemy
                        if (attacker.getPos() < 0) {
                            br = -2;
                            break;
                        }
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] slots = battle.slots;
                        // Returns the lowest-numbered living enemy slot, or -2 when the side has
                        // none.
                        int firstIdx = 0;
                        while (true) {
                            if (firstIdx >= 10) {
                                firstIdx = -1;
                                break;
                            }
                            Role unit = slots[base + firstIdx];
                            if (unit != null && unit.isAlive()) {
                                break;
                            }
                            firstIdx++;
                            firstIdx = (byte) firstIdx;
                        }
                        br = firstIdx < 0 ? (byte) -2 : (byte) (base + firstIdx);
                        break;
                    }
                    case 17: {
                        // enemy at the given rank when sorted by threat score
                        int[] scores = attacker.getScores();
                        if (scores == null) {
                            br = -2;
                            break;
                        }
                        int length = scores.length;
                        // Sorting works on copies of the scores and of the enemy side's slot
                        // references, so neither the attacker's array nor battle.slots is
                        // reordered.
                        int[] tmpScores = new int[length];
                        System.arraycopy(attacker.getScores(), 0, tmpScores, 0, length);
                        int base = attacker.getPos() < 10 ? 10 : 0;
                        Role[] units = new Role[length];
                        System.arraycopy(battle.slots, base, units, 0, length);
                        byte alives = 0;
                        for (byte i = 0; i < length; i++) {
                            Role player = units[i];
                            int mx = tmpScores[i];
                            int idx = i;
                            // Selection sort by descending score: position i takes the living unit
                            // with the highest remaining score, and a living unit always displaces
                            // a null or dead holder whatever its score, so all living units end up
                            // ahead of the rest.
                            for (int j = i; j < length; j++, j = (byte) j) {
                                Role other = units[j];
                                if (other != null && other.isAlive() && (player == null || !player.isAlive() || tmpScores[j] > mx)) {
                                    mx = tmpScores[j];
                                    player = other;
                                    idx = j;
                                }
                            }
                            if (idx != i) {
                                int t = tmpScores[i];
                                tmpScores[i] = tmpScores[idx];
                                tmpScores[idx] = t;
                                Role u = units[i];
                                units[i] = units[idx];
                                units[idx] = u;
                            }
                            // Because living units are sorted first, alives ends as the number of
                            // living enemies, which bounds the rank.
                            alives = units[i] != null && units[i].isAlive() ? (byte) (alives + 1) : alives;
                        }
                        if (alives <= 0) {
                            br = -2;
                            break;
                        }
                        // rank is 1-based: with three living enemies rank 1 picks the top score,
                        // rank 0 or below also picks index 0, and rank 5 is clamped to index 2,
                        // the lowest-scored living enemy.
                        Role ent = units[rank <= 0 ? (byte) 0 : rank > alives ? (byte) (alives - 1) : (byte) (rank - 1)];
                        br = ent == null ? (byte) -2 : ent.getPos() < 0 ? (byte) -2 : ent.getPos();
                        break;
                    }
                    case 18:
                        // explicit slot, clamped to 0..19
                        if (rank < 0) {
                            rank = 0;
                        }
                        br = (byte) (rank > 19 ? 19 : rank);
                        break;
                    default:
                        break;
                }
            }
        }
        return br;
    }

    /**
     * Returns a ratio out of 10000, three times value against three times value plus other, capped
     * at 7500: value 100 against other 0 gives 300 × 10000 / 300 = 10000, which the cap lowers to
     * 7500, and value 0 returns 0 without dividing.
     */
    public static int hitChance(int value, int other) {
        int ratio = 7500;
        int tripled = value * 3;
        if (tripled == 0) {
            ratio = 0;
        } else {
            int computed = tripled * 10000 / (tripled + other);
            if (computed <= 7500) {
                ratio = computed;
            }
        }
        return ratio;
    }

    /**
     * Applies a signed hp change for statusKind 1 or mp change for 2 through the Role's adjust
     * methods and then always appends one packet carrying the kind, amount and hitFlags, even for
     * kinds that change nothing; returns 0 in every case, and defender and packets must be
     * non-null.
     */
    public static int applyEffect(Role defender, byte statusKind, int amountOfEffect, byte hitFlags, List packets) {
        switch (statusKind) {
            case 1:
                defender.adjustHp(amountOfEffect);
                if (amountOfEffect < 0) {
                    System.currentTimeMillis();
                    // Any hp loss removes buffs whose key's low byte is 0xff, the buffs of type -1
                    // that applyBuffs tests against sleepResist; their end records are added
                    // before the packet for the hp change itself.
                    removeBuffsByType(defender, defender.buffs, (byte) -1, packets);
                }
                break;
            case 2:
                defender.adjustMp(amountOfEffect);
                break;
            default:
                break;
        }
        packets.add(Packet.ofIntWithByte(defender.getPos(), statusKind, amountOfEffect, hitFlags));
        return 0;
    }

    /**
     * Chooses the stat a skill scales from: bit 0x800 of weaponType selects specialAttack,
     * otherwise category 1 uses attack, category 3 magicAttack and any other category 0; a
     * negative stat is returned as 0.
     */
    private static int getAttackPower(Role attacker, Skill2 skill) {
        int fallback = 0;
        attacker.getKind();
        int power;
        if ((skill.weaponType & 0x800) != 0) {
            power = attacker.specialAttack;
        } else {
            switch (skill.category) {
                case 1:
                    power = attacker.attack;
                    break;
                case 3:
                    power = attacker.magicAttack;
                    break;
                default:
                    power = 0;
                    break;
            }
        }
        return power >= 0 ? power : fallback;
    }

    /**
     * Appends a buff record for the defender when packets is non-null: isEnd is 0 when a buff is
     * added and 1 when removed, duration and extra are divided by 1000 and narrowed, and the
     * defender's current maxHp and maxMp travel along; always returns 0.
     */
    private static int addEffectRecord(Role defender, Buff buff, byte isEnd, List packets) {
        if (packets != null) {
            packets.add(Packet.ofShortRecord(defender.getPos(), buff.type, buff.group, isEnd, (short) (buff.duration / 1000L), (short) buff.maxUses,
                    (short) buff.value, (byte) (buff.extra / 1000), defender.maxHp, defender.maxMp));
        }
        return 0;
    }

    /**
     * Stores a lasting buff under its key, replacing any buff already held under that key, then
     * calls onBuffAdded, recomputes stats and calls Role.refreshEffects. Returns -3 for a null
     * table or defender, or a null buff on a living defender; a dead defender or an instant buff
     * returns 0 without being stored.
     */
    public static int addBuff(Role defender, Buff buff, Hashtable buffTable) {
        int result = -3;
        if (buffTable != null && defender != null) {
            if (!defender.isAlive()) {
                result = 0;
            } else if (buff != null) {
                if (buff.isInstant()) {
                    result = 0;
                } else {
                    byte buffType = buff.type;
                    buffTable.put(buff.key, buff);
                    defender.onBuffAdded(buffType);
                    refreshCombatStats(defender);
                    Role.refreshEffects();
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Casts a skill at the given slot pattern. Returns 0 on success, -3 on missing
     * arguments and -6 when the caster lacks mp.
     */
    public static int castSkill(Skill2 skill, byte targetPos, List packets, Role attacker, Random rand, BattleScreen battle, long currentTime) {
        int result;
        if (skill != null && packets != null && attacker != null && rand != null && battle != null) {
            Role.beginAction();
            // A null pattern result, such as a target outside 0..19 or fewer than 20 slots,
            // becomes an empty array, so the cast still spends mp and applies self-buffs with no
            // targets hit.
            Role[] units = selectSkillSlots(targetPos, battle.slots, skill);
            if (units == null) {
                units = new Role[0];
            }
            int unitsLen = units.length;
            short skillCost = skill.mpCost;
            // Mp is checked before anything is applied, so a caster short of mp returns -6 with no
            // packets; the cost is then spent through applyEffect so the spend is reported like
            // any other mp change.
            if (skillCost > 0) {
                if (attacker.mp < skillCost) {
                    return -6;
                }
                applyEffect(attacker, (byte) 2, -skillCost, (byte) 0, packets);
            }
            if ((skill.category != 4 && skill.category != 5 ? 0 : 1) == 1) {
                // support skills draw threat from every living unit on the other side
                Role[] slots = battle.slots;
                byte[] bounds;
                // A caster on 10..19 affects units in 0..9, and one on 0..9 affects 10..19.
                if (attacker.getPos() >= 10) {
                    bounds = new byte[]{0, 10};
                } else {
                    bounds = new byte[]{10, 20};
                }
                int weight = attacker != null && skill != null ? skill.threat : 0;
                byte attackerPos = attacker.getPos();
                if (slots != null) {
                    for (int k = bounds[0]; k < bounds[1]; k++, k = (byte) k) {
                        Role unit = slots[k];
                        if (unit != null && unit.isAlive()) {
                            unit.takeSlot(attackerPos, weight);
                        }
                    }
                }
            }
            int[] attackerScores = attacker.getScores();
            if (attackerScores != null) {
                // Every cast halves the caster's own scores, so 9 becomes 4 and 1 becomes 0, and
                // any score not raised again drops to 0 after enough casts.
                for (int i = 0; i < attackerScores.length; i++) {
                    attackerScores[i] >>= 1;
                }
            }
            // minReflect starts at Integer.MAX_VALUE so the first counted target always sets it;
            // lastTarget stays -1 when no target is counted and is then passed as the killer.
            int minReflect = Integer.MAX_VALUE;
            byte lastTarget = -1;
            for (int unitsIdx = 0; unitsIdx < unitsLen; unitsIdx++) {
                Role defender = units[unitsIdx];
                if (defender != null) {
                    int reflected = 0;
                    int hit = 0;
                    boolean wasAlive = defender.isAlive();
                    Role.beginAction();
                    int[] outcome;
                    // A dead target is skipped for attack skills. A support skill carrying effect
                    // type 64 still reaches a dead target unless its type is 4, and only its
                    // target buffs are applied; dead targets of other support skills fall to the
                    // last branch with a zero outcome.
                    if (!defender.isAlive() && (skill.category != 4 && skill.category != 5 ? 0 : 1) == 0) {
                        outcome = null;
                    } else if (!defender.isAlive() && (skill.effectType1 != 64 && skill.effectType2 != 64 ? 0 : 1) == 1) {
                        if ((skill.category != 4 && skill.category != 5 ? 0 : 1) != 1) {
                            outcome = null;
                        } else if (defender.getType() == 4) {
                            outcome = null;
                        } else {
                            applyBuffs(attacker, defender, skill, currentTime, (byte) 2, rand, packets);
                            hit = 0;
                            outcome = new int[]{0, reflected, hit};
                        }
                    } else if (defender.isAlive()) {
                        Random random;
                        if (rand == null) {
                            random = new Random();
                        } else {
                            random = rand;
                        }
                        int[] hpatk;
                        dmgEnt: {
                            // Only physical attacks, category 1, roll to hit; magic, special and
                            // support casts always land.
                            if ((skill.category != 4 && skill.category != 5 ? 0 : 1) == 0 && skill.category == 1) {
                                int hitChance;
                                if (attacker.hitRate == 0) {
                                    hitChance = 30;
                                } else {
                                    // The chance is 60 moved by up to 30 with the hit-evasion gap:
                                    // hitRate 100 against evasion 40 gives 60 × 30 / 100 + 60 =
                                    // 78; hitRate 0 skips the division with 30, and any result
                                    // under 30 is raised to 30.
                                    hitChance = (attacker.hitRate - defender.evasion) * 30 / attacker.hitRate + 60;
                                }
                                if (hitChance < 30) {
                                    hitChance = 30;
                                }
                                // skill.hitBonus is added before the roll; an attacker holding
                                // status -4, the type applyBuffs tests against blindResist, has
                                // the whole threshold halved, so 78 becomes 39.
                                int threshold = hitChance + skill.hitBonus;
                                int roll = Layout.randomInt(random, 0, 100);
                                if (attacker.hasStatus((byte) -4)) {
                                    threshold >>= 1;
                                }
                                if ((roll > threshold ? 1 : 0) == 1) {
                                    // A miss yields amount 0 with flag 4, which skips damage,
                                    // threat, reflection and buffs further down.
                                    hpatk = new int[]{0, 4};
                                    break dmgEnt;
                                }
                            }
                            int damage = 0;
                            // The critical roll is drawn for every cast that gets past the hit
                            // roll, including heals and special attacks that never read it.
                            int critRoll = Layout.randomInt(random, 0, 1000);
                            int flags = 0;
                            if ((skill.weaponType & 0x800) != 0) {
                                long power = getAttackPower(attacker, skill) + skill.attackBonus;
                                // The divisor 3584000 is 256 × 140 × 100, so a non-player at level
                                // 0 with variance 100 and powerRate 100 deals exactly its power
                                // plus basePower; players use agility + 256 instead of 256. Power
                                // 100 at level 20 gives 100 × 256 × 160 × 100 / 100 × 100 /
                                // 3584000 = 114 before spellResist scales the int result.
                                int value = (int) ((attacker.type == 2 ? power * (((PlayerCharacter) attacker).agility + 256) : power * 256L)
                                        * (attacker.level + 140) * Layout.randomInt(random, 95, 105) / 100L * skill.powerRate / 3584000L
                                        + skill.basePower) * (100 - defender.spellResist) / 100;
                                // A zero result is raised to 1 and a negative one later clamped to
                                // 0; this path has no critical step and ignores defense.
                                if (value == 0) {
                                    value = 1;
                                }
                                hpatk = new int[]{Math.max(0, value), 0};
                            } else {
                                switch (skill.category) {
                                    case 1: {
                                        long power = getAttackPower(attacker, skill) + skill.attackBonus;
                                        // Half the defender's defense is subtracted, but at least
                                        // 20 percent of power remains: power 200 against defense
                                        // 360 gives 20, which is raised to 40.
                                        long afterDefense = power - defender.defense / 2;
                                        if (afterDefense < 20L * power / 100L) {
                                            afterDefense = 20L * power / 100L;
                                        }
                                        long scaled;
                                        if (attacker.type == 2) {
                                            scaled = afterDefense * (((PlayerCharacter) attacker).baseStrength + 256);
                                        } else {
                                            scaled = afterDefense * 256L;
                                        }
                                        Buff elementBuff = attacker.findBuff();
                                        // The element factor is attacker minus defender status
                                        // value for the element named by the buff's value, plus
                                        // 50; without an element buff it is a flat 50, so attacker
                                        // 30 against defender 10 gives 70, or 1.4 times the
                                        // neutral result.
                                        long total = (elementBuff != null
                                                ? scaled * (attacker.getStatusValue((byte) elementBuff.value) - defender.getStatusValue((byte) elementBuff.value) + 50)
                                                : scaled * 50L) * (attacker.level + 140);
                                        int variance = Layout.randomInt(random, 95, 105);
                                        if (variance > 105) {
                                            variance = 105;
                                        }
                                        if (variance < 95) {
                                            variance = 95;
                                        }
                                        // The divisor 179200000 is 256 × 50 × 140 × 100, so the
                                        // neutral case returns afterDefense plus basePower;
                                        // afterDefense 40 at level 20 gives 40 × 256 × 50 × 160 ×
                                        // 100 / 179200000 = 45.
                                        int value = (int) (total * variance / 100L * skill.powerRate / 179200000L + skill.basePower);
                                        // critRoll comes from Layout.randomInt(random, 0, 1000),
                                        // so critRate 150 against critResist 50 crits when the
                                        // roll is under 100; a crit multiplies by 3/2 in int
                                        // arithmetic, turning 45 into 67, and sets flag 1.
                                        if (critRoll < attacker.critRate - defender.critResist) {
                                            value = value * 3 / 2;
                                            flags = 1;
                                        } else {
                                            flags = 0;
                                        }
                                        // physicalResist is a percentage: 20 leaves 80 percent of
                                        // the value, and 100 or more drives it to 0 or below,
                                        // which becomes 1 and 0 respectively through the next
                                        // steps.
                                        damage = value * (100 - defender.physicalResist) / 100;
                                        if (damage == 0) {
                                            damage = 1;
                                        }
                                        hpatk = new int[]{Math.max(0, damage), flags};
                                        break;
                                    }
                                    case 3: {
                                        long power = getAttackPower(attacker, skill) + skill.attackBonus;
                                        long afterDefense = power - defender.magicDefense / 2;
                                        if (afterDefense < 20L * power / 100L) {
                                            afterDefense = 20L * power / 100L;
                                        }
                                        long scaled;
                                        if (attacker.type == 2) {
                                            scaled = afterDefense * (((PlayerCharacter) attacker).baseIntelligence + 256);
                                        } else {
                                            scaled = afterDefense * 256L;
                                        }
                                        // The 256 multiplier shrinks by magicWard minus
                                        // magicFocus, capped at 128 so it at most halves, while a
                                        // negative gap raises it above 256; the element term uses
                                        // skill.property and is divided by 50, and level is
                                        // divided by 140.
                                        long total = (defender.magicWard - attacker.magicFocus > 128 ? scaled * 128L
                                                : scaled * (256 - (defender.magicWard - attacker.magicFocus)))
                                                * (attacker.getStatusValue(skill.property) - defender.getStatusValue(skill.property) + 50)
                                                / 50L * (attacker.level + 140) / 140L;
                                        int variance = Layout.randomInt(random, 95, 105);
                                        if (variance > 105) {
                                            variance = 105;
                                        }
                                        if (variance < 95) {
                                            variance = 95;
                                        }
                                        // The divisor 6553600 is 256 × 256 × 100, so a non-player
                                        // at level 0 with equal ward and focus, equal elements,
                                        // variance 100 and powerRate 100 deals afterDefense plus
                                        // basePower.
                                        int value = (int) (total * variance / 100L * skill.powerRate / 6553600L + skill.basePower);
                                        if (critRoll < attacker.magicCritRate - defender.magicCritResist) {
                                            value = value * 3 / 2;
                                            flags = 1;
                                        }
                                        damage = value * (100 - defender.magicResist) / 100;
                                        if (damage == 0) {
                                            damage = 1;
                                        }
                                        hpatk = new int[]{Math.max(0, damage), flags};
                                        break;
                                    }
                                    case 4:
                                    case 5:
                                        // Support skills heal basePower raised by the caster's
                                        // healBonus percent, with no roll or crit: basePower 200
                                        // with healBonus 25 gives 250.
                                        hpatk = new int[]{skill.basePower * (attacker.healBonus + 100) / 100, 0};
                                        break;
                                    default:
                                        // Categories with no formula deal 0 with no flags; the
                                        // target then gets no hp packet but still receives buffs.
                                        hpatk = new int[]{Math.max(0, damage), flags};
                                        break;
                                }
                            }
                        }
                        if (hpatk.length < 2) {
                            outcome = null;
                        } else {
                            int amount = hpatk[0];
                            int flags = hpatk[1];
                            // A miss sends one hp packet with amount 0 and flag 4 and yields a
                            // null outcome, so the target neither counts for reflection nor is
                            // checked for defeat.
                            if ((flags & 4) != 0) {
                                applyEffect(defender, (byte) 1, 0, (byte) flags, packets);
                                outcome = null;
                            } else {
                                if ((skill.category != 4 && skill.category != 5 ? 0 : 1) == 0) {
                                    // Reflection applies only when the hit leaves the defender
                                    // alive: reflectRate 20 against an amount of 150 gives 30, and
                                    // a negative rate after resistance counts as 0.
                                    if (defender.hp - amount > 0) {
                                        int reflectRate = 0;
                                        if (skill.category == 1) {
                                            reflectRate = defender.reflectRate - attacker.reflectResist;
                                        } else if (skill.category == 3) {
                                            reflectRate = defender.magicReflectRate - attacker.magicReflectResist;
                                        }
                                        if (reflectRate < 0) {
                                            reflectRate = 0;
                                        }
                                        reflected = reflectRate * amount / 100;
                                    } else {
                                        reflected = 0;
                                    }
                                    // Damage is stored positive until here and negated so
                                    // applyEffect lowers hp; heals stay positive.
                                    amount = -amount;
                                }
                                if (amount != 0 || flags != 0) {
                                    applyEffect(defender, (byte) 1, amount, (byte) flags, packets);
                                }
                                if (amount != 0) {
                                    byte attackerPos = attacker.getPos();
                                    byte defenderPos = defender.getPos();
                                    // Threat is added only across sides: slots 3 and 14 give 0 and
                                    // 1 and count, while heals on allies never add threat.
                                    if ((attackerPos / 10 == defenderPos / 10 ? 1 : 0) == 0) {
                                        int weight = attacker != null && skill != null ? skill.threat : 0;
                                        defender.takeSlot(attacker.getPos(), weight);
                                    }
                                }
                                if ((skill.category != 4 && skill.category != 5 ? 0 : 1) == 0) {
                                    // After an attack the defender's per-turn buffs that fire
                                    // outside its own turn run through checkAndUpdate with
                                    // ownerturn false; support skills skip this.
                                    checkAndUpdate(battle, defender, false, currentTime, packets);
                                }
                                hit = 1;
                                // Target-side effects are those marked with seqKind 2; they run on
                                // a hit even when the amount was 0.
                                applyBuffs(attacker, defender, skill, currentTime, (byte) 2, rand, packets);
                                outcome = new int[]{0, reflected, hit};
                            }
                        }
                    } else {
                        outcome = new int[]{0, reflected, hit};
                    }
                    // outcome[0] is 0 in every branch, so every non-null outcome takes part in
                    // reflection and defeat handling.
                    if (outcome != null && outcome[0] >= 0) {
                        // Because hits without reflection report 0, one unreflected hit cancels
                        // reflection from all others: reflections 30 and 0 leave minReflect 0, and
                        // nothing comes back; lastTarget is the first slot reaching the minimum.
                        if (outcome[1] < minReflect) {
                            minReflect = outcome[1];
                            lastTarget = defender.getPos();
                        }
                        // Only a target alive before this skill and dead after it is handled, so
                        // one kill triggers handleDefeat once.
                        if (wasAlive && !defender.isAlive()) {
                            handleDefeat(battle, defender, attacker.getPos());
                        }
                    }
                }
            }
            // the smallest reflected amount among the hit targets comes back to the caster
            if (minReflect > 0 && minReflect < Integer.MAX_VALUE) {
                // The reflected damage comes back as a single hp loss with no flags, after all
                // targets were processed.
                applyEffect(attacker, (byte) 1, -minReflect, (byte) 0, packets);
            }
            if (!attacker.isAlive()) {
                // lastTarget becomes the killer, which is -1 when no target was counted.
                handleDefeat(battle, attacker, lastTarget);
                result = 0;
            } else {
                // Caster-side effects, marked with seqKind 1, apply only while the caster lives;
                // an instant type -3 effect deals damage, so the caster can die here, hence the
                // second check.
                applyBuffs(attacker, attacker, skill, currentTime, (byte) 1, rand, packets);
                if (!attacker.isAlive()) {
                    handleDefeat(battle, attacker, lastTarget);
                }
                result = 0;
            }
        } else {
            result = -3;
        }
        return result;
    }

    /**
     * Collects buffs that report isExpired(currentTime) before removing any, so the table is not
     * changed while being enumerated; each removal recomputes stats and adds an end record, and
     * the removed buffs are returned in collection order.
     */
    private static List removeExpiredBuffs(Role unit, Hashtable buffs, long currentTime, List packets) {
        List expired = new ArrayList<>();
        Enumeration valueEnum = buffs.elements();
        while (valueEnum.hasMoreElements()) {
            Buff v = (Buff) valueEnum.nextElement();
            if (v != null && v.isExpired(currentTime)) {
                expired.add(v);
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            removeBuff(unit, buffs, ((Buff) expired.get(i)).key, packets);
        }
        return expired;
    }

    /**
     * Orders all units by speed and lets each living one use its chosen skill.
     */
    public static Vector runTurn(BattleScreen battle, Random rand, long currentTime) {
        Role[] slots = battle.slots;
        Vector order = new Vector<>(20);
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                Role unit = slots[i];
                if (unit != null) {
                    // Insertion sort: a unit goes before the first queued unit it beats under
                    // isBetterTarget, or to the end when it beats none; with speeds 120, 90 and
                    // 120, the third unit lands ahead of the first or between the first and the
                    // second on a coin flip.
                    if (order.size() > 0) {
                        int insertAt = 0;
                        while (true) {
                            if (insertAt >= order.size()) {
                                insertAt = -1;
                                break;
                            }
                            if (isBetterTarget(unit, (Role) order.get(insertAt), rand)) {
                                break;
                            }
                            insertAt++;
                        }
                        if (insertAt < 0) {
                            order.add(unit);
                            continue;
                        }
                        order.add(insertAt, unit);
                        continue;
                    }
                    order.add(unit);
                }
            }
        }
        Vector actions = new Vector<>();
        for (int i = 0; i < order.size(); i++) {
            Role actor = (Role) order.elementAt(i);
            // Life is checked when the actor's turn comes, so a unit killed earlier in the same
            // turn does not act.
            if (actor != null && actor.isAlive()) {
                Skill2 skill = actor.getChosenSkill();
                if (skill != null && actor.canUseSkill(skill)) {
                    byte targetPos;
                    // Category 5 aims at slot 0 or 10 of the actor's own side, category 4 at the
                    // actor itself, and any other category at the first slot of the enemy side;
                    // the skill's pattern then expands that slot, e.g. pattern 10 at slot 10
                    // covers 10..19.
                    if (skill.category == 5) {
                        if (actor.getPos() < 10) {
                            targetPos = 0;
                        } else {
                            targetPos = 10;
                        }
                    } else if (skill.category == 4) {
                        targetPos = actor.getPos();
                    } else if (actor.getPos() < 10) {
                        targetPos = 10;
                    } else {
                        targetPos = 0;
                    }
                    Vector results = new Vector<>();
                    // Each cast writes into its own list, and only a cast returning 0 or more
                    // becomes an action packet wrapping those results; a -6 or -3 result adds
                    // nothing.
                    if (castSkill(skill, targetPos, results, actor, rand, battle, currentTime) >= 0) {
                        Packet[] resultPackets = new Packet[results.size()];
                        results.copyInto(resultPackets);
                        actions.addElement(Packet.ofUnitWithChildren(actor.getPos(), targetPos, currentTime, skill, resultPackets));
                    }
                }
            }
        }
        return actions;
    }

    /**
     * Removes the buff stored under key k, recomputes stats, calls Role.resetEffects and adds an
     * end record (isEnd 1) when packets is non-null. Returns the removed buff, or null when e is
     * null or no buff has that key.
     */
    private static Buff removeBuff(Role e, Hashtable buffs, short k, List pkts) {
        Buff tmp;
        if (e == null) {
            tmp = null;
        } else {
            tmp = (Buff) buffs.get(k);
            if (tmp != null) {
                buffs.remove(new Short(k));
                refreshCombatStats(e);
                Role.resetEffects();
            }
        }
        if (tmp != null) {
            addEffectRecord(e, tmp, (byte) 1, pkts);
        }
        return tmp;
    }

    private static void inspectBuffs(Hashtable buffs) {
        Enumeration valueEnum = buffs.elements();
        while (valueEnum.hasMoreElements()) {
            Buff v = (Buff) valueEnum.nextElement();
            if (v != null) {
                int value = v.value;
                byte type = v.type;
            }
        }
    }

    /**
     * Recomputes every derived combat stat of a unit from its base values,
     * skills, equipment and buffs.
     */
    public static void refreshCombatStats(Role role) {
        if (role.type == 2) {
            PlayerCharacter player = (PlayerCharacter) role;
            if (player != null) {
                // Attributes restart from their base values and percentage modifiers from 0, so
                // repeated calls do not stack; every addition below depends on this reset running
                // first.
                player.constitution = player.baseConstitution;
                player.strength = player.baseStrength;
                player.agility = player.baseAgility;
                player.intelligence = player.baseIntelligence;
                player.vigor = player.baseVigor;
                player.will = player.baseWill;
                player.metal = player.baseMetal;
                player.wood = player.baseWood;
                player.water = player.baseWater;
                player.fire = player.baseFire;
                player.earth = player.baseEarth;
                // Defense is zeroed before addEquipmentAttributes so that armor values added there
                // survive the later += with constitution.
                player.defense = 0;
                player.magicDefense = 0;
                player.vitalityPercent = 0;
                player.strengthPercent = 0;
                player.agilityPercent = 0;
                player.intelligencePercent = 0;
                player.spiritPercent = 0;
                player.willpowerPercent = 0;
                addSkillAttributes(player);
                addElementStatsFromSkills(player, player.skills);
                addEquipmentAttributes(player, player.getEquipment());
                addBonusAttributes(player);
                addAttributesFromBuffs(player, player.equipBuffs);
                addAttributesFromBuffs(player, player.buffs);
                addElementStatsFromBuffs((Role) player, player.equipBuffs);
                addElementStatsFromBuffs((Role) player, player.buffs);
                // Percentages apply after all flat additions: constitution 50 with vitalityPercent
                // 20 becomes 60, and a percentage below -100 gives a negative value that the
                // floors below raise to 0.
                player.constitution = (short) (player.constitution * (player.vitalityPercent + 100) / 100);
                player.strength = (short) (player.strength * (player.strengthPercent + 100) / 100);
                player.agility = (short) (player.agility * (player.agilityPercent + 100) / 100);
                player.intelligence = (short) (player.intelligence * (player.intelligencePercent + 100) / 100);
                player.vigor = (short) (player.vigor * (player.spiritPercent + 100) / 100);
                player.will = (short) (player.will * (player.willpowerPercent + 100) / 100);
                if (player.constitution < 0) {
                    player.constitution = 0;
                }
                if (player.strength < 0) {
                    player.strength = 0;
                }
                if (player.agility < 0) {
                    player.agility = 0;
                }
                if (player.intelligence < 0) {
                    player.intelligence = 0;
                }
                if (player.vigor < 0) {
                    player.vigor = 0;
                }
                if (player.will < 0) {
                    player.will = 0;
                }
            }
            if (player != null) {
                short vitality = player.constitution;
                byte level = player.level;
                // Level 10 with constitution 60 gives (600 + 100 + 100) × (1000 / 140 + 100) / 100
                // = 800 × 107 / 100 = 856; anything under 100 is raised to 100.
                int hpValue = (vitality * 10 + level * 10 + 100) * (level * 100 / 140 + 100) / 100;
                player.maxHp = hpValue < 100 ? 100 : hpValue;
                short spirit = player.vigor;
                byte mpLevel = player.level;
                // Level 10 with vigor 40 gives (200 + 50 + 50) × 107 / 100 = 321; anything under
                // 50 is raised to 50.
                int mpValue = (spirit * 5 + mpLevel * 5 + 50) * (mpLevel * 100 / 140 + 100) / 100;
                player.maxMp = mpValue < 50 ? 50 : mpValue;
                player.attack = player.strength * 5;
                player.magicAttack = player.intelligence * 5;
                player.speed = 100;
                // The += keeps the armor defense already added by addEquipmentAttributes;
                // constitution 60 adds 240 to both defenses.
                player.defense += (short) (player.constitution * 4);
                player.magicDefense += (short) (player.constitution * 4);
                player.physicalResist = 0;
                player.magicResist = 0;
                player.spellResist = 0;
                player.magicFocus = (short) (player.will * 3);
                player.magicWard = (short) (player.will * 3);
                // Agility 20 gives hit rate and evasion of 70 each before equipment and buffs.
                player.hitRate = (short) (player.agility * 3 + 10);
                player.evasion = (short) (player.agility * 3 + 10);
                // Every combat stat and percentage is reset before the additions below so none
                // carries over from a previous call.
                player.specialAttack = 0;
                player.critRate = 0;
                player.magicCritRate = 0;
                player.critResist = 0;
                player.magicCritResist = 0;
                player.reflectRate = 0;
                player.magicReflectRate = 0;
                player.reflectResist = 0;
                player.magicReflectResist = 0;
                player.sleepResist = 0;
                player.confusionResist = 0;
                player.sealResist = 0;
                player.poisonResist = 0;
                player.blindResist = 0;
                player.charmResist = 0;
                player.expBonus = 0;
                player.dropBonus = 0;
                player.speedPercent = 0;
                player.attackPercent = 0;
                player.defensePercent = 0;
                player.magicAttackPercent = 0;
                player.magicDefensePercent = 0;
                player.evasionPercent = 0;
                player.magicFocusPercent = 0;
                player.magicWardPercent = 0;
                player.maxHpPercent = 0;
                player.maxMpPercent = 0;
                player.healBonus = 0;
                // Additions run in a fixed order: equipment, bonus stats, global modifiers,
                // passive skills, equipment buffs, then buffs; flat values and percentages all
                // accumulate before any percentage is applied.
                addEquipmentCombatStats(player, player.getEquipment());
                addBonusCombatStats(player);
                addGlobalCombatStats(player);
                addCombatStatsFromSkills(player, player.skills);
                addCombatStatsFromBuffs(player, player.equipBuffs);
                addCombatStatsFromBuffs(player, player.buffs);
                // Slot 10 adds its primary value to specialAttack and slot 2 adds primary to
                // attack and secondary to magicAttack; broken items add nothing, and
                // addEquipmentAttributes leaves these slots out of defense.
                Equipment special = player.getEquip((short) 10);
                if (special != null && !special.isBroken()) {
                    int current = player.specialAttack;
                    player.specialAttack = special.getPrimaryValue() + current;
                }
                Equipment weapon = player.getEquip((short) 2);
                if (weapon != null && !weapon.isBroken()) {
                    player.attack += weapon.getPrimaryValue();
                    int current = player.magicAttack;
                    player.magicAttack = weapon.getSecondaryValue() + current;
                }
                // Attack 300 with attackPercent 20 becomes 360; hitRate, critRate and the
                // resistances have no percentage step.
                player.speed = (short) (player.speed * (player.speedPercent + 100) / 100);
                player.attack = player.attack * (player.attackPercent + 100) / 100;
                player.defense = player.defense * (player.defensePercent + 100) / 100;
                player.magicAttack = player.magicAttack * (player.magicAttackPercent + 100) / 100;
                player.magicDefense = player.magicDefense * (player.magicDefensePercent + 100) / 100;
                player.evasion = (short) (player.evasion * (player.evasionPercent + 100) / 100);
                player.magicFocus = player.magicFocus * (player.magicFocusPercent + 100) / 100;
                player.magicWard = player.magicWard * (player.magicWardPercent + 100) / 100;
                player.maxHp = player.maxHp * (player.maxHpPercent + 100) / 100;
                player.maxMp = player.maxMp * (player.maxMpPercent + 100) / 100;
                clampCombatStats(player);
            }
        }
        if (role.type == 4) {
            // Type 4 units take elements from base values, and their defenses start from
            // defenseBonus and magicDefBonus so armor from addEquipmentAttributes adds on top.
            EquipItem pet = (EquipItem) role;
            if (pet != null) {
                pet.metal = pet.baseMetal;
                pet.wood = pet.baseWood;
                pet.water = pet.baseWater;
                pet.fire = pet.baseFire;
                pet.earth = pet.baseEarth;
                pet.defense = pet.defenseBonus;
                pet.magicDefense = pet.magicDefBonus;
                if (pet.bonusPoints < 0) {
                    pet.bonusPoints = 0;
                }
                addSkillAttributes(pet);
                addElementStatsFromSkills(pet, pet.skills);
                addEquipmentAttributes(pet, pet.getEquipment());
                addBonusAttributes(pet);
                inspectBuffs(pet.equipBuffs);
                inspectBuffs(pet.buffs);
                addElementStatsFromBuffs(pet, pet.equipBuffs);
                addElementStatsFromBuffs(pet, pet.buffs);
            }
            if (pet != null) {
                // Combat stats for type 4 start from fixed stored values rather than attribute
                // formulas, then take the same additions as players.
                pet.maxHp = pet.hpBonus;
                pet.maxMp = pet.mpBonus;
                pet.attack = pet.attackBonus;
                pet.magicAttack = pet.magicBonus;
                pet.specialAttack = pet.specialAttackStat;
                pet.hitRate = (short) pet.hitBonus;
                pet.evasion = (short) pet.dodgeBonus;
                pet.magicFocus = pet.magicFocusStat;
                pet.magicWard = pet.magicWardStat;
                pet.speed = (short) pet.speedBonus;
                pet.physicalResist = 0;
                pet.magicResist = 0;
                pet.spellResist = 0;
                pet.critRate = (short) pet.luckBonus;
                pet.magicCritRate = (short) pet.magicCritRateStat;
                pet.critResist = (short) pet.critResistStat;
                pet.magicCritResist = (short) pet.magicCritResistStat;
                pet.reflectRate = 0;
                pet.magicReflectRate = 0;
                pet.reflectResist = 0;
                pet.magicReflectResist = 0;
                pet.sleepResist = 0;
                pet.confusionResist = 0;
                pet.sealResist = 0;
                pet.poisonResist = 0;
                pet.blindResist = 0;
                pet.charmResist = 0;
                pet.speedPercent = 0;
                pet.attackPercent = 0;
                pet.defensePercent = 0;
                pet.magicAttackPercent = 0;
                pet.magicDefensePercent = 0;
                pet.evasionPercent = 0;
                pet.magicFocusPercent = 0;
                pet.magicWardPercent = 0;
                pet.maxHpPercent = 0;
                pet.maxMpPercent = 0;
                pet.healBonus = 0;
                addEquipmentCombatStats(pet, pet.getEquipment());
                addBonusCombatStats(pet);
                addGlobalCombatStats(pet);
                addCombatStatsFromSkills(pet, pet.skills);
                addCombatStatsFromBuffs(pet, pet.equipBuffs);
                addCombatStatsFromBuffs(pet, pet.buffs);
                // The weapon for type 4 sits in slot 20, which addEquipmentAttributes also
                // excludes from defense.
                Equipment weapon = pet.getEquip((short) 20);
                if (weapon != null && !weapon.isBroken()) {
                    pet.attack += weapon.getPrimaryValue();
                    int current = pet.magicAttack;
                    pet.magicAttack = weapon.getSecondaryValue() + current;
                }
                pet.speed = (short) (pet.speed * (pet.speedPercent + 100) / 100);
                pet.attack = pet.attack * (pet.attackPercent + 100) / 100;
                pet.defense = pet.defense * (pet.defensePercent + 100) / 100;
                pet.magicAttack = pet.magicAttack * (pet.magicAttackPercent + 100) / 100;
                pet.magicDefense = pet.magicDefense * (pet.magicDefensePercent + 100) / 100;
                pet.evasion = (short) (pet.evasion * (pet.evasionPercent + 100) / 100);
                pet.magicFocus = pet.magicFocus * (pet.magicFocusPercent + 100) / 100;
                pet.magicWard = pet.magicWard * (pet.magicWardPercent + 100) / 100;
                pet.maxHp = pet.maxHp * (pet.maxHpPercent + 100) / 100;
                pet.maxMp = pet.maxMp * (pet.maxMpPercent + 100) / 100;
                clampCombatStats(pet);
            }
        } else if (role.type == 3 && role != null) {
            // Type 3 units rebuild only from base values, passive skills and buffs; equipment,
            // bonus stats and global modifiers are not applied.
            role.maxHp = role.baseMaxHp;
            role.maxMp = role.baseMaxMp;
            role.metal = role.baseMetal;
            role.wood = role.baseWood;
            role.water = role.baseWater;
            role.fire = role.baseFire;
            role.earth = role.baseEarth;
            addElementStatsFromSkills(role, role.skills);
            addElementStatsFromBuffs(role, role.equipBuffs);
            addElementStatsFromBuffs(role, role.buffs);
            role.attack = role.baseAttack;
            role.magicAttack = role.baseMagicAttack;
            role.speed = role.baseSpeed;
            role.defense = role.baseDefense;
            role.magicDefense = role.baseMagicDefense;
            role.expBonus = 0;
            role.dropBonus = 0;
            role.physicalResist = 0;
            role.magicResist = 0;
            role.spellResist = 0;
            role.magicFocus = role.baseMagicFocus;
            role.magicWard = role.baseMagicWard;
            role.hitRate = role.baseHitRate;
            role.evasion = role.baseEvasion;
            role.blockRate = role.baseBlockRate;
            role.specialAttack = 0;
            role.critRate = role.baseCritRate;
            role.magicCritRate = role.baseMagicCritRate;
            role.critResist = 0;
            role.magicCritResist = 0;
            role.reflectRate = 0;
            role.magicReflectRate = 0;
            role.reflectResist = 0;
            role.magicReflectResist = 0;
            role.sleepResist = 0;
            role.confusionResist = 0;
            role.sealResist = 0;
            role.poisonResist = 0;
            role.blindResist = 0;
            role.charmResist = 0;
            role.speedPercent = 0;
            role.attackPercent = 0;
            role.defensePercent = 0;
            role.magicAttackPercent = 0;
            role.magicDefensePercent = 0;
            role.evasionPercent = 0;
            role.magicFocusPercent = 0;
            role.magicWardPercent = 0;
            role.maxHpPercent = 0;
            role.maxMpPercent = 0;
            role.healBonus = 0;
            addCombatStatsFromSkills(role, role.skills);
            addCombatStatsFromBuffs(role, role.equipBuffs);
            addCombatStatsFromBuffs(role, role.buffs);
            role.speed = (short) (role.speed * (role.speedPercent + 100) / 100);
            role.attack = role.attack * (role.attackPercent + 100) / 100;
            role.defense = role.defense * (role.defensePercent + 100) / 100;
            role.magicAttack = role.magicAttack * (role.magicAttackPercent + 100) / 100;
            role.magicDefense = role.magicDefense * (role.magicDefensePercent + 100) / 100;
            role.evasion = (short) (role.evasion * (role.evasionPercent + 100) / 100);
            role.magicFocus = role.magicFocus * (role.magicFocusPercent + 100) / 100;
            role.magicWard = role.magicWard * (role.magicWardPercent + 100) / 100;
            role.maxHp = role.maxHp * (role.maxHpPercent + 100) / 100;
            role.maxMp = role.maxMp * (role.maxMpPercent + 100) / 100;
            clampCombatStats(role);
        }
        // Lowering a maximum trims current hp and mp, so maxHp falling to 856 with hp 900 leaves
        // hp 856; raising a maximum leaves the current values alone.
        if (role.hp > role.maxHp) {
            role.hp = role.maxHp;
        }
        if (role.mp > role.maxMp) {
            role.mp = role.maxMp;
        }
    }

    /**
     * Adds amount to one element by code: 33 metal, 34 wood, 35 water, 36 fire, 37 earth; any
     * other code is ignored, so callers pass every attribute code here as well as to addAttribute
     * or addCombatStat.
     */
    private static void addElementStat(Role role, int attrType, int amount) {
        switch (attrType) {
            case 33:
                role.metal += amount;
                break;
            case 34:
                role.wood += amount;
                break;
            case 35:
                role.water += amount;
                break;
            case 36:
                role.fire += amount;
                break;
            case 58:
                role.metal += amount;
                role.wood += amount;
                role.water += amount;
                role.fire += amount;
                // falls through: 58 raises all five
            case 37:
                role.earth += amount;
                break;
            default:
                break;
        }
    }

    /**
     * Treats each buff's type as an element code and its value as the amount; non-element buffs
     * change nothing here.
     */
    private static void addElementStatsFromBuffs(Role role, Hashtable buffs) {
        Enumeration valueEnum = buffs.elements();
        while (valueEnum.hasMoreElements()) {
            Buff v = (Buff) valueEnum.nextElement();
            if (v != null) {
                int value = v.value;
                addElementStat(role, v.type, value);
            }
        }
    }

    /**
     * Matches on the key's low byte, not on the buff's type field: type -1 is 0xff, so a key
     * ending in 0xff matches and one ending in 0x01 does not. Matches are copied out first because
     * removeBuff changes the table that keySet views, which would break an ongoing iteration.
     */
    private static void removeBuffsByType(Role defender, Hashtable buffs, byte type, List packets) {
        int i = 0;
        Set keys = buffs.keySet();
        short[] matched = new short[buffs.size()];
        if (matched.length != 0) {
            int count = 0;
            for (Short key : (Set<Short>) keys) {
                short keyValue = key;
                // the low byte of a buff key holds its type
                if ((keyValue & 0xff) == (type & 0xff)) {
                    matched[count] = keyValue;
                    count++;
                }
            }
            for (; i < count; i++) {
                removeBuff(defender, buffs, matched[i], packets);
            }
        }
    }

    /**
     * Only passive skills, skillType 2, that the role can use contribute; each effect is a type
     * and value pair fed to addElementStat.
     */
    private static void addElementStatsFromSkills(Role role, List skills) {
        if (role != null && skills != null) {
            int size = skills.size();
            for (int i = 0; i < size; i++) {
                Skill2 skill = (Skill2) skills.get(i);
                if (skill != null && skill.skillType == 2 && role.canUseSkill(skill) && skill.effects != null) {
                    int effectCount = skill.effects.size();
                    for (int j = 0; j < effectCount; j++) {
                        Buff effect = (Buff) skill.effects.get(j);
                        if (effect != null) {
                            addElementStat(role, effect.type, effect.value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds attributes and elements from every unbroken item of type 1 in the array: base
     * attributes, extra attributes, the enchant when bindFlags has bit 4, the second enchant, the
     * third enchant with its code negated, and the enchase.
     */
    private static void addEquipmentAttributes(Role role, Item3[] items) {
        if (role != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                Item3 item = items[i];
                if (item != null && item.type == 1) {
                    Equipment equipment = (Equipment) item;
                    if (!equipment.isBroken()) {
                        if (equipment.attrTypes != null && equipment.attrValues != null) {
                            for (int j = 0; j < equipment.attrTypes.length; j++) {
                                byte attrType = equipment.attrTypes[j];
                                short attrValue = equipment.attrValues[j];
                                // Primary attributes are added only for players, type 2; element
                                // codes are added for every role type.
                                if (role.getType() != 4 && role.getType() == 2) {
                                    addAttribute((PlayerCharacter) role, attrType, attrValue);
                                }
                                addElementStat(role, equipment.attrTypes[j], equipment.attrValues[j]);
                            }
                        }
                        if (equipment.extraAttrTypes != null && equipment.extraAttrValues != null) {
                            for (int j = 0; j < equipment.extraAttrTypes.length; j++) {
                                byte attrType = equipment.extraAttrTypes[j];
                                short attrValue = equipment.extraAttrValues[j];
                                if (role.getType() != 4 && role.getType() == 2) {
                                    addAttribute((PlayerCharacter) role, attrType, attrValue);
                                }
                                addElementStat(role, equipment.extraAttrTypes[j], equipment.extraAttrValues[j]);
                            }
                        }
                        // The first enchant counts only while bit 4 of bindFlags is set; the other
                        // enchant slots are read unconditionally.
                        if (((equipment.bindFlags & 4) == 4 ? 1 : 0) == 1) {
                            byte setType = equipment.enchantType;
                            short setValue = equipment.enchantValue;
                            if (role.getType() != 4 && role.getType() == 2) {
                                addAttribute((PlayerCharacter) role, setType, setValue);
                            }
                            addElementStat(role, equipment.enchantType, equipment.enchantValue);
                        }
                        byte refineType = equipment.enchantType2;
                        short refineValue = equipment.enchantValue2;
                        if (role.getType() != 4 && role.getType() == 2) {
                            addAttribute((PlayerCharacter) role, refineType, refineValue);
                        }
                        addElementStat(role, equipment.enchantType2, equipment.enchantValue2);
                        // The third enchant's code is negated before lookup, so a stored 5 is
                        // looked up as -5, which addAttribute does not handle.
                        int penaltyType = -equipment.enchantType3;
                        short penaltyValue = equipment.enchantValue3;
                        if (role.getType() != 4 && role.getType() == 2) {
                            addAttribute((PlayerCharacter) role, penaltyType, penaltyValue);
                        }
                        addElementStat(role, -equipment.enchantType3, equipment.enchantValue3);
                        byte enchantType = equipment.enchaseType;
                        short enchantValue = equipment.enchaseValue;
                        if (role.getType() != 4 && role.getType() == 2) {
                            addAttribute((PlayerCharacter) role, enchantType, enchantValue);
                        }
                        addElementStat(role, equipment.enchaseType, equipment.enchaseValue);
                        // Items outside slots 2, 10 and 20 count as armor, adding primary value to
                        // defense and secondary value to magic defense.
                        if (equipment.getSlot() != 2 && equipment.getSlot() != 10 && equipment.getSlot() != 20) {
                            role.defense += equipment.getPrimaryValue();
                            int current = role.magicDefense;
                            role.magicDefense = equipment.getSecondaryValue() + current;
                        }
                    }
                }
            }
        }
    }

    /**
     * Codes 5 to 10 add to one attribute each, 57 adds to all six, and 84 to 89 add to the
     * matching percentage that refreshCombatStats applies later; other codes are ignored.
     */
    private static void addAttribute(PlayerCharacter player, int attrType, int amount) {
        switch (attrType) {
            case 5:
                player.constitution += amount;
                break;
            case 6:
                player.vigor += amount;
                break;
            case 7:
                player.strength += amount;
                break;
            case 8:
                player.intelligence += amount;
                break;
            case 9:
                player.agility += amount;
                break;
            case 10:
                player.will += amount;
                break;
            case 57:
                player.constitution += amount;
                player.strength += amount;
                player.agility += amount;
                player.intelligence += amount;
                player.vigor += amount;
                player.will += amount;
                break;
            case 84:
                player.vitalityPercent += amount;
                break;
            case 85:
                player.spiritPercent += amount;
                break;
            case 86:
                player.strengthPercent += amount;
                break;
            case 87:
                player.intelligencePercent += amount;
                break;
            case 88:
                player.agilityPercent += amount;
                break;
            case 89:
                player.willpowerPercent += amount;
                break;
            default:
                break;
        }
    }

    /**
     * Treats each buff's type as an attribute code and its value as the amount.
     */
    private static void addAttributesFromBuffs(PlayerCharacter player, Hashtable buffs) {
        Enumeration valueEnum = buffs.elements();
        while (valueEnum.hasMoreElements()) {
            Buff v = (Buff) valueEnum.nextElement();
            if (v != null) {
                int value = v.value;
                addAttribute(player, v.type, value);
            }
        }
    }

    /**
     * Applies the per-round damage and healing of every unit's buffs, then drops expired ones.
     */
    public static void checkContinuousBuffs(BattleScreen gameScreen, long currentTime, List packets) {
        if (packets != null) {
            Role[] slots = gameScreen.slots;
            if (slots != null) {
                for (int i = 0; i < slots.length; i++) {
                    Role mon = slots[i];
                    if (mon != null && !mon.buffs.isEmpty()) {
                        // The buffs are copied into an array first because applying damage removes
                        // type -1 buffs and defeat handling can change stats while the loop runs.
                        Buff[] tempArray = new Buff[mon.buffs.size()];
                        mon.buffs.values().toArray(tempArray);
                        for (Buff ret : tempArray) {
                            if (ret != null) {
                                switch (ret.type) {
                                    case -3:
                                        // Types -3 and 60 change hp by the buff's value, 61 by a
                                        // percentage of maxHp, 62 and 63 the same for mp; 61 with
                                        // value 5 on maxHp 800 restores 40. Negative types are
                                        // turned into damage inside applyTimedBuff.
                                        applyTimedBuff(gameScreen, mon, ret, (byte) 1, ret.value, packets);
                                        break;
                                    case 60:
                                        applyTimedBuff(gameScreen, mon, ret, (byte) 1, ret.value, packets);
                                        break;
                                    case 61:
                                        applyTimedBuff(gameScreen, mon, ret, (byte) 1, mon.maxHp * ret.value / 100, packets);
                                        break;
                                    case 62:
                                        applyTimedBuff(gameScreen, mon, ret, (byte) 2, ret.value, packets);
                                        break;
                                    case 63:
                                        applyTimedBuff(gameScreen, mon, ret, (byte) 2, mon.maxMp * ret.value / 100, packets);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Expired buffs are dropped for every unit holding any buff, whether or
                        // not it is still alive.
                        removeExpiredBuffs(mon, mon.buffs, currentTime, packets);
                    }
                }
            }
        }
    }

    private static void handleDefeat(BattleScreen battle, Role unit, byte killerPos) {
        if (unit != null) {
            // killerPos can be -1 when castSkill found no counted target.
            Role.endAction();
            unit.setKiller(killerPos);
            if (battle != null) {
                // Stats are recomputed only for units whose getWeaponType is above 0.
                if (unit.getWeaponType() > 0) {
                    refreshCombatStats(unit);
                }
                // Clears this unit's column in every opposing unit's scores: a unit at slot 13
                // clears index 3 in the score arrays of the units at 0..9.
                int enemyStart = unit.getPos() < 10 ? 10 : 0;
                for (int i = 0; i < 10; i++) {
                    int slot = enemyStart + i;
                    if (slot >= 0 && battle.slots != null && slot < battle.slots.length) {
                        Role tar = battle.slots[slot];
                        if (tar != null) {
                            int[] scores = tar.getScores();
                            if (scores != null) {
                                scores[unit.getPos() % 10] = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires only for a living unit and a buff that isPerRound; the count goes up before the effect
     * is applied, and a unit the effect kills is credited to buff.slot, the caster position set by
     * applyBuffs.
     */
    private static void applyTimedBuff(BattleScreen battle, Role m, Buff buff, byte typ, int amount, List pkts) {
        if (m != null && m.isAlive() && pkts != null && buff != null && buff.isPerRound()) {
            // Negative buff types deal damage: type -3 with value 30 becomes -30 hp.
            if (buff.type < 0) {
                amount = -amount;
            }
            buff.usedCount++;
            for (int i = 0; i <= 0; i++) {
                applyEffect(m, typ, amount, (byte) 0, pkts);
                if (!m.isAlive()) {
                    handleDefeat(battle, m, buff.slot);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Fires only when the buff isPerTurn and its owner-turn flag equals ownerturn; negative types
     * again become damage. It does not advance usedCount, which checkAndUpdate does separately.
     */
    private static void applyConditionalBuff(BattleScreen battle, Role m, Buff buff, byte typ, int amount, boolean ownerturn, List pkts) {
        if (m != null && m.isAlive() && buff != null && buff.isPerTurn() && buff.isOwnerTurn() == ownerturn) {
            applyEffect(m, typ, buff.type < 0 ? -amount : amount, (byte) 0, pkts);
            if (!m.isAlive()) {
                handleDefeat(battle, m, buff.slot);
            }
        }
    }

    /**
     * Applies the turn-bound buffs of one unit, advances their counters and drops expired ones.
     */
    public static void checkAndUpdate(BattleScreen gameScreen, Role mon, boolean ownerturn, long currentTime, List packets) {
        if (mon != null && !mon.buffs.isEmpty()) {
            Buff[] ms = new Buff[mon.buffs.size()];
            mon.buffs.values().toArray(ms);
            // The buffs are copied first because applying effects can remove entries from the live
            // table.
            for (Buff m : ms) {
                if (m != null) {
                    switch (m.type) {
                        case -3:
                            applyConditionalBuff(gameScreen, mon, m, (byte) 1, m.value, ownerturn, packets);
                            break;
                        case 60:
                            applyConditionalBuff(gameScreen, mon, m, (byte) 1, m.value, ownerturn, packets);
                            break;
                        case 61:
                            applyConditionalBuff(gameScreen, mon, m, (byte) 1, mon.maxHp * m.value / 100, ownerturn, packets);
                            break;
                        case 62:
                            applyConditionalBuff(gameScreen, mon, m, (byte) 2, m.value, ownerturn, packets);
                            break;
                        case 63:
                            applyConditionalBuff(gameScreen, mon, m, (byte) 2, mon.maxMp * m.value / 100, ownerturn, packets);
                            break;
                        default:
                            break;
                    }
                }
            }
            Hashtable buffs = mon.buffs;
            if (buffs != null) {
                Enumeration valueEnum = buffs.elements();
                // Every per-turn buff whose owner-turn flag matches is counted here, whatever its
                // type, including types the switch above does not apply.
                while (valueEnum.hasMoreElements()) {
                    Buff m = (Buff) valueEnum.nextElement();
                    if (m.isOwnerTurn() == ownerturn && m.isPerTurn()) {
                        m.usedCount++;
                    }
                }
            }
            removeExpiredBuffs(mon, mon.buffs, currentTime, packets);
        }
    }

    /**
     * Codes 69 to 75 each require one getKind value, for example 72 requires kind 10 and 73 kind
     * 7; code 76 accepts any kind, and any other code returns false.
     */
    private static boolean isValidBuffTarget(Role m, int kind) {
        boolean ret = true;
        int type = m.getKind();
        switch (kind) {
            case 69:
                if (type != 1) {
                    ret = false;
                }
                break;
            case 70:
                if (type != 5) {
                    ret = false;
                }
                break;
            case 71:
                if (type != 6) {
                    ret = false;
                }
                break;
            case 72:
                if (type != 10) {
                    ret = false;
                }
                break;
            case 73:
                if (type != 7) {
                    ret = false;
                }
                break;
            case 74:
                if (type != 8) {
                    ret = false;
                }
                break;
            case 75:
                if (type != 9) {
                    ret = false;
                }
                break;
            case 76:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * A null packet list is replaced by a local one, so effects still apply but their packets are
     * discarded. A dead target gets the buff only when it isSpecial; returns whether the buff
     * should be stored.
     */
    public static boolean tryApplyBuff(Role caster, Role enemy, long currentTime, Buff b, List packets, Random rand) {
        boolean ret = false;
        if (enemy != null && b != null) {
            if (packets == null) {
                packets = new ArrayList<>();
            }
            if (b.isSpecial() || enemy.isAlive()) {
                ret = applyBuffToTarget(caster, enemy, b, packets, rand);
            }
        }
        return ret;
    }

    /**
     * True when tar should act before tar2; equal speeds are decided at random.
     */
    public static boolean isBetterTarget(Role tar, Role tar2, Random rand) {
        boolean ret = false;
        if (tar != null) {
            if (tar2 == null) {
                ret = true;
            } else if (tar.isAlive()) {
                if (!tar2.isAlive()) {
                    ret = true;
                } else if (tar.speed >= tar2.speed) {
                    if (tar.speed > tar2.speed) {
                        ret = true;
                    } else if (rand != null && (rand.nextInt() & 1) > 0) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns true when the buff should be kept on the target as a lasting effect.
     */
    private static boolean applyBuffToTarget(Role caster, Role target, Buff buff, List packets, Random rand) {
        boolean keep = false;
        Hashtable buffs = target.buffs;
        int healBonus;
        // Heals scale by the caster's healBonus percent; a null caster scales by 100 percent.
        if (caster != null) {
            healBonus = caster.healBonus;
        } else {
            healBonus = 0;
        }
        switch (buff.type) {
            // Types -7 to -19 clear the opposite positive type and 11 to 23 the opposite negative
            // one, pairing t with 4 - t, so 15 clears -11 and -11 clears 15. These cases break
            // rather than return, so the incoming buff still goes on to the instant or lasting
            // checks below.
            case -19:
                removeBuffsByType(target, buffs, (byte) 23, packets);
                break;
            case -18:
                removeBuffsByType(target, buffs, (byte) 22, packets);
                break;
            case -17:
                removeBuffsByType(target, buffs, (byte) 21, packets);
                break;
            case -16:
                removeBuffsByType(target, buffs, (byte) 20, packets);
                break;
            case -15:
                removeBuffsByType(target, buffs, (byte) 19, packets);
                break;
            case -14:
                removeBuffsByType(target, buffs, (byte) 18, packets);
                break;
            case -13:
                removeBuffsByType(target, buffs, (byte) 17, packets);
                break;
            case -12:
                removeBuffsByType(target, buffs, (byte) 16, packets);
                break;
            case -11:
                removeBuffsByType(target, buffs, (byte) 15, packets);
                break;
            case -10:
                removeBuffsByType(target, buffs, (byte) 14, packets);
                break;
            case -9:
                removeBuffsByType(target, buffs, (byte) 13, packets);
                break;
            case -8:
                removeBuffsByType(target, buffs, (byte) 12, packets);
                break;
            case -7:
                removeBuffsByType(target, buffs, (byte) 11, packets);
                break;
            case 11:
                removeBuffsByType(target, buffs, (byte) -7, packets);
                break;
            case 12:
                removeBuffsByType(target, buffs, (byte) -8, packets);
                break;
            case 13:
                removeBuffsByType(target, buffs, (byte) -9, packets);
                break;
            case 14:
                removeBuffsByType(target, buffs, (byte) -10, packets);
                break;
            case 15:
                removeBuffsByType(target, buffs, (byte) -11, packets);
                break;
            case 16:
                removeBuffsByType(target, buffs, (byte) -12, packets);
                break;
            case 17:
                removeBuffsByType(target, buffs, (byte) -13, packets);
                break;
            case 18:
                removeBuffsByType(target, buffs, (byte) -14, packets);
                break;
            case 19:
                removeBuffsByType(target, buffs, (byte) -15, packets);
                break;
            case 20:
                removeBuffsByType(target, buffs, (byte) -16, packets);
                break;
            case 21:
                removeBuffsByType(target, buffs, (byte) -17, packets);
                break;
            case 22:
                removeBuffsByType(target, buffs, (byte) -18, packets);
                break;
            case 23:
                removeBuffsByType(target, buffs, (byte) -19, packets);
                break;
            case 64: {
                Role.beginAction();
                // Heals a percentage of maxHp scaled by healBonus: maxHp 800 with value 25 gives
                // 200, and healBonus 20 turns it into 240; the buff is never stored.
                int heal = target.maxHp * buff.value / 100;
                healBonus += 100;
                applyEffect(target, (byte) 1, healBonus * heal / 100, (byte) 0, packets);
                return keep;
            }
            case 77:
                // Types 77 to 82 clear buffs of types -1 to -6 respectively and are never stored
                // themselves.
                removeBuffsByType(target, buffs, (byte) -1, packets);
                return keep;
            case 78:
                removeBuffsByType(target, buffs, (byte) -2, packets);
                return keep;
            case 79:
                removeBuffsByType(target, buffs, (byte) -3, packets);
                return keep;
            case 80:
                removeBuffsByType(target, buffs, (byte) -4, packets);
                return keep;
            case 81:
                removeBuffsByType(target, buffs, (byte) -5, packets);
                return keep;
            case 82:
                removeBuffsByType(target, buffs, (byte) -6, packets);
                return keep;
            case 90:
                // removes up to buff.value random debuffs
                for (int i = 0; i < buff.value && buffs.size() > 0; i++) {
                    int buffKeySize = buffs.size();
                    Enumeration valueEnum = buffs.elements();
                    Buff[] tmpBuffs = new Buff[buffKeySize];
                    int tmpIdx = 0;
                    while (valueEnum.hasMoreElements() && tmpIdx < buffKeySize) {
                        Buff tmp = (Buff) valueEnum.nextElement();
                        if (tmp != null && tmp.type < 0) {
                            tmpBuffs[tmpIdx] = tmp;
                            tmpIdx++;
                        }
                    }
                    Buff[] filter = new Buff[tmpIdx];
                    if (tmpIdx > 0) {
                        System.arraycopy(tmpBuffs, 0, filter, 0, tmpIdx);
                    }
                    if (filter.length != 0) {
                        removeBuff(target, buffs, filter[Layout.randomInt(rand, filter.length)].key, packets);
                    }
                }
                return keep;
            case 96:
                return keep;
            case 97:
                // Type 97 clears every buff whose key's low byte equals the low byte of its value.
                removeBuffsByType(target, buffs, (byte) buff.value, packets);
                return keep;
            default:
                break;
        }
        // Instant effects apply only to a living target: -3 deals its value as damage, 60 heals
        // its value raised by healBonus (100 with healBonus 20 gives 120), 61 heals a percentage
        // of maxHp, and 62 and 63 restore mp by value or percentage.
        if (buff.isInstant() && target.isAlive()) {
            int statusKind;
            int amount;
            switch (buff.type) {
                case -3:
                    amount = -buff.value;
                    statusKind = 1;
                    break;
                case 60: {
                    int value = buff.value;
                    healBonus += 100;
                    amount = healBonus * value / 100;
                    statusKind = 1;
                    break;
                }
                case 61: {
                    int heal = target.maxHp * buff.value / 100;
                    healBonus += 100;
                    amount = healBonus * heal / 100;
                    statusKind = 1;
                    break;
                }
                case 62:
                    amount = buff.value;
                    statusKind = 2;
                    break;
                case 63:
                    amount = target.maxMp * buff.value / 100;
                    statusKind = 2;
                    break;
                default:
                    statusKind = -1;
                    amount = 0;
                    break;
            }
            if (statusKind >= 0) {
                applyEffect(target, (byte) statusKind, amount, (byte) 0, packets);
                return keep;
            }
        }
        // Only non-instant buffs are reported as lasting; an instant buff that applied nothing,
        // such as one on a dead target, also returns false.
        if (!buff.isInstant()) {
            keep = true;
        }
        return keep;
    }

    /**
     * Slots covered by a target pattern around the given slot; -1 marks a slot outside the row.
     */
    public static byte[] buildSlotPattern(byte skillTarget, byte actor) {
        int count = 1;
        byte[] actorLike;
        if (actor >= 0 && actor < 20) {
            switch (skillTarget) {
                case 1:
                    actorLike = new byte[]{actor};
                    break;
                case 2:
                    actorLike = new byte[2];
                    actorLike[0] = actor;
                    // Pattern 2 adds the slot two ahead unless that wraps past the row: slot 3
                    // gives [3, 5], while slot 8 gives 10, whose ones digit 0 marks it as outside,
                    // so [8, -1].
                    if ((actor + 2) % 10 <= 1) {
                        actorLike[1] = -1;
                        break;
                    }
                    actorLike[1] = (byte) (actor + 2);
                    break;
                case 3:
                    actorLike = new byte[3];
                    actorLike[1] = actor;
                    actorLike[0] = (byte) (actor - 2);
                    actorLike[2] = (byte) (actor + 2);
                    // Adding 10 before the modulus keeps a negative neighbour readable: slot 1
                    // gives -1, which reads as ones digit 9 and is dropped, and slot 18 gives 20,
                    // ones digit 0, also dropped.
                    if ((actorLike[0] + 10) % 10 >= 8) {
                        actorLike[0] = -1;
                    }
                    if ((actorLike[2] + 10) % 10 <= 1) {
                        actorLike[2] = -1;
                    }
                    break;
                case 4:
                    actorLike = new byte[]{actor, (byte) (actor + 2), (byte) (actor + 4), (byte) (actor + 6)};
                    // count starts at 1 so the actor's own slot is always kept; slot 4 gives 6 and
                    // 8, while 10 wraps to ones digit 0, at most 5, leaving [4, 6, 8, -1].
                    for (; count < actorLike.length; count++) {
                        if ((actorLike[count] + 10) % 10 <= actor % 10 + 1) {
                            actorLike[count] = -1;
                        }
                    }
                    break;
                case 5: {
                    actorLike = new byte[5];
                    // Every slot on the actor's side with the same parity: slot 13 starts at 11
                    // and gives 11, 13, 15, 17, 19, and slot 4 gives 0, 2, 4, 6, 8.
                    int flagEven = actor < 10 ? actor % 2 : actor % 2 + 10;
                    for (int idx = 0; idx < actorLike.length; idx++) {
                        actorLike[idx] = (byte) (idx * 2 + flagEven);
                    }
                    break;
                }
                case 6:
                    // The partner of an even slot is the next odd slot and the reverse, so 6 pairs
                    // with 7 and 7 with 6.
                    actorLike = new byte[]{actor, (byte) ((actor % 2 == 1 ? -1 : 1) + actor)};
                    break;
                case 7:
                    actorLike = new byte[4];
                    actorLike[0] = actor;
                    actorLike[1] = (byte) ((actor % 2 == 1 ? -1 : 1) + actor);
                    actorLike[2] = (byte) (actorLike[0] + 2);
                    actorLike[3] = (byte) (actorLike[1] + 2);
                    // The pair plus the pair two ahead: slot 2 gives [2, 3, 4, 5], while slot 9
                    // pairs with 8 and its next pair 11 and 10 wraps, so both become -1.
                    if ((actorLike[2] + 10) % 10 <= 1) {
                        actorLike[2] = -1;
                        actorLike[3] = -1;
                    }
                    break;
                case 8: {
                    actorLike = new byte[4];
                    // The three-slot column around the actor plus its partner: slot 4 gives [2, 4,
                    // 6, 5], and slot 1 gives [-1, 1, 3, 0].
                    byte[] column = buildSlotPattern((byte) 3, actor);
                    System.arraycopy(column, 0, actorLike, 0, column.length);
                    actorLike[3] = (byte) (actor + (actor % 2 != 1 ? 1 : -1));
                    break;
                }
                case 9: {
                    actorLike = new byte[3];
                    // The column around the partner without the partner itself, plus the actor:
                    // slot 4 has partner 5, column [3, 5, 7], result [3, 7, 4].
                    byte[] column = buildSlotPattern((byte) 3, (byte) ((actor % 2 != 1 ? 1 : -1) + actor));
                    actorLike[0] = column[0];
                    actorLike[1] = column[2];
                    actorLike[2] = actor;
                    break;
                }
                case 10: {
                    actorLike = new byte[10];
                    // Covers all ten slots of the actor's side.
                    int actorSide = actor < 10 ? 0 : 10;
                    for (int idx = 0; idx < 10; idx++) {
                        actorLike[idx] = (byte) (actorSide + idx);
                    }
                    break;
                }
                default:
                    actorLike = new byte[]{actor};
                    break;
            }
        } else {
            // Positions outside 0..19, such as the -2 and -3 results of selectSkillTarget, give
            // null.
            actorLike = null;
        }
        return actorLike;
    }

    /**
     * Returns units parallel to the pattern built around pos, with null wherever the pattern has
     * -1 or the slot is empty; returns null for a null skill, fewer than 20 slots or a position
     * outside 0..19.
     */
    public static Role[] selectSkillSlots(byte pos, Role[] allUnits, Skill2 attackingSkill) {
        Role[] unitsRet = null;
        if (allUnits != null && allUnits.length >= 20 && attackingSkill != null) {
            byte[] idxs = buildSlotPattern(attackingSkill.pattern, pos);
            if (idxs != null) {
                unitsRet = new Role[idxs.length];
                for (int idx = 0; idx < idxs.length; idx++) {
                    if (idxs[idx] >= 0) {
                        unitsRet[idx] = allUnits[idxs[idx]];
                    }
                }
            }
        }
        return unitsRet;
    }

    /**
     * Rolls each of the skill's effects whose extraFlag equals seqKind, copies those that land,
     * tags them with the attacker's position and start time, and applies them to e. Returns all
     * landed copies, including those not stored, or null when none landed or no effects exist.
     */
    private static Buff[] applyBuffs(Role attacker, Role e, Skill2 attackingSkill, long currentTime, byte seqKind, Random rand, List packets) {
        Buff[] bufs;
        if (e == null) {
            bufs = null;
        } else if (attackingSkill == null) {
            bufs = null;
        } else {
            if (attackingSkill.effects != null) {
                Buff[] pending = new Buff[attackingSkill.effects.size()];
                byte count = 0;
                for (Buff b : (Vector<Buff>) attackingSkill.effects) {
                    // castSkill passes seqKind 2 for effects on targets and 1 for effects on the
                    // caster.
                    if (b == null || b.extraFlag != seqKind) {
                        continue;
                    }
                    int chance;
                    chanceCalc: {
                        if (b == null) {
                            chance = 0;
                        } else {
                            // The chance starts from the effect's power; types -1 to -6 add the
                            // attacker's matching hit stat and subtract the target's matching
                            // resistance.
                            chance = b.power;
                            switch (b.type) {
                                case -6:
                                    // A resistance of 100 or more makes the target immune: the
                                    // chance is set to 0 and the floor of 10 below is skipped.
                                    if (e.charmResist >= 100) {
                                        chance = 0;
                                        break chanceCalc;
                                    }
                                    chance += attacker.charmHit - e.charmResist;
                                    break;
                                case -5:
                                    if (e.sealResist >= 100) {
                                        chance = 0;
                                        break chanceCalc;
                                    }
                                    chance += attacker.sealHit - e.sealResist;
                                    break;
                                case -4:
                                    if (e.blindResist >= 100) {
                                        chance = 0;
                                        break chanceCalc;
                                    }
                                    chance += attacker.blindHit - e.blindResist;
                                    break;
                                case -3:
                                    if (e.poisonResist >= 100) {
                                        chance = 0;
                                        break chanceCalc;
                                    }
                                    chance += attacker.poisonHit - e.poisonResist;
                                    break;
                                case -2:
                                    if (e.confusionResist >= 100) {
                                        chance = 0;
                                        break chanceCalc;
                                    }
                                    chance += attacker.confusionHit - e.confusionResist;
                                    break;
                                case -1:
                                    if (e.sleepResist >= 100) {
                                        chance = 0;
                                        break chanceCalc;
                                    }
                                    chance += attacker.sleepHit - e.sleepResist;
                                    break;
                                default:
                                    break;
                            }
                            // Any effect the target is not immune to keeps at least a 10 percent
                            // chance: power 40 with poisonHit 10 against poisonResist 70 gives
                            // -20, which becomes 10.
                            if (chance < 10) {
                                chance = 10;
                            }
                        }
                    }
                    // An immune target gets an mp packet of 0 with flag 32, and the effect is
                    // skipped.
                    if (chance <= 0) {
                        // flag 32 reports an immune target
                        applyEffect(e, (byte) 2, 0, (byte) 32, packets);
                        continue;
                    }
                    // The effect lands when Layout.randomInt(rand, 0, 99) is below the chance.
                    if (Layout.randomInt(rand, 0, 99) >= chance) {
                        continue;
                    }
                    if (count >= pending.length) {
                        break;
                    }
                    // The skill's template Buff is copied so per-target fields like slot and
                    // startTime never touch the shared effect list.
                    pending[count] = b.copy();
                    if (pending[count] != null) {
                        pending[count].slot = attacker.getPos();
                        pending[count].startTime = currentTime;
                        count++;
                    }
                }
                if (count <= 0) {
                    return null;
                }
                bufs = new Buff[count];
                System.arraycopy(pending, 0, bufs, 0, count);
                // Changes to the target's buffs happen while holding the target's monitor.
                synchronized (e) {
                    for (int i = 0; i < bufs.length; i++) {
                        Buff that = bufs[i];
                        // Only buffs that tryApplyBuff reports as lasting get a start record
                        // (isEnd 0) and are stored by addBuff, which also recomputes stats.
                        if (that != null && tryApplyBuff(attacker, e, currentTime, that, packets, rand)) {
                            addEffectRecord(e, that, (byte) 0, packets);
                            addBuff(e, that, e.buffs);
                        }
                    }
                    return bufs;
                }
            }
            bufs = null;
        }
        return bufs;
    }

    /**
     * Same formula and cap as hitChance: value 50 against other 150 gives 150 × 10000 / 300 =
     * 5000.
     */
    public static int hitChanceRaw(int value, int other) {
        int ratio = 7500;
        int tripled = value * 3;
        if (tripled == 0) {
            ratio = 0;
        } else {
            int computed = tripled * 10000 / (tripled + other);
            // Results above the cap, such as value 100 against other 50 giving 300 × 10000 / 350 =
            // 8571, keep the default of 7500.
            if (computed <= 7500) {
                ratio = computed;
            }
        }
        return ratio;
    }

    /**
     * Returns a SkillSlot for the primary skill when the role holds status -2, the type applyBuffs
     * tests against confusionResist, with byte 15, or status -6, tested against charmResist, with
     * byte 16; -2 is checked first, and otherwise or without a primary skill the result is null.
     */
    public static SkillSlot getForcedAction(Role role) {
        SkillSlot action = null;
        Skill2 skill = role.getPrimarySkill();
        if (skill != null) {
            if (role.hasStatus((byte) -2)) {
                action = new SkillSlot(skill, (byte) 15);
            } else if (role.hasStatus((byte) -6)) {
                action = new SkillSlot(skill, (byte) 16);
            }
        }
        return action;
    }

    /**
     * Negative codes -7 to -19 subtract from the same stat that 11 to 23 add to, so code -8 with
     * amount 30 lowers attack by 30; 50 and 51 add to all six status hit and resist values, and
     * codes without a case are ignored.
     */
    private static void addCombatStat(Role role, int attrType, int amount) {
        switch (attrType) {
            case -19:
                role.magicCritResist -= amount;
                break;
            case -18:
                role.magicCritRate -= amount;
                break;
            case -17:
                role.critResist -= amount;
                break;
            case -16:
                role.critRate -= amount;
                break;
            case -15:
                role.magicWard -= amount;
                break;
            case -14:
                role.magicFocus -= amount;
                break;
            case -13:
                role.evasion -= amount;
                break;
            case -12:
                role.hitRate -= amount;
                break;
            case -11:
                role.magicDefense -= amount;
                break;
            case -10:
                role.magicAttack -= amount;
                break;
            case -9:
                role.defense -= amount;
                break;
            case -8:
                role.attack -= amount;
                break;
            case -7:
                role.speed -= amount;
                break;
            case 1:
                role.maxHp += amount;
                break;
            case 2:
                role.maxMp += amount;
                break;
            case 3:
                role.maxHpPercent += amount;
                break;
            case 4:
                role.maxMpPercent += amount;
                break;
            case 11:
                role.speed += amount;
                break;
            case 12:
                role.attack += amount;
                break;
            case 13:
                role.defense += amount;
                break;
            case 14:
                role.magicAttack += amount;
                break;
            case 15:
                role.magicDefense += amount;
                break;
            case 16:
                role.hitRate += amount;
                break;
            case 17:
                role.evasion += amount;
                break;
            case 18:
                role.magicFocus += amount;
                break;
            case 19:
                role.magicWard += amount;
                break;
            case 20:
                role.critRate += amount;
                break;
            case 21:
                role.critResist += amount;
                break;
            case 22:
                role.magicCritRate += amount;
                break;
            case 23:
                role.magicCritResist += amount;
                break;
            case 24:
                role.speedPercent += amount;
                break;
            case 25:
                role.attackPercent += amount;
                break;
            case 26:
                role.defensePercent += amount;
                break;
            case 27:
                role.magicAttackPercent += amount;
                break;
            case 28:
                role.magicDefensePercent += amount;
                break;
            case 30:
                role.evasionPercent += amount;
                break;
            case 31:
                role.magicFocusPercent += amount;
                break;
            case 32:
                role.magicWardPercent += amount;
                break;
            case 38:
                role.sleepHit += amount;
                break;
            case 39:
                role.confusionHit += amount;
                break;
            case 40:
                role.poisonHit += amount;
                break;
            case 41:
                role.blindHit += amount;
                break;
            case 42:
                role.sealHit += amount;
                break;
            case 43:
                role.charmHit += amount;
                break;
            case 44:
                role.sleepResist += amount;
                break;
            case 45:
                role.confusionResist += amount;
                break;
            case 46:
                role.poisonResist += amount;
                break;
            case 47:
                role.blindResist += amount;
                break;
            case 48:
                role.sealResist += amount;
                break;
            case 49:
                role.charmResist += amount;
                break;
            case 50:
                role.sleepHit += amount;
                role.confusionHit += amount;
                role.poisonHit += amount;
                role.blindHit += amount;
                role.sealHit += amount;
                role.charmHit += amount;
                break;
            case 51:
                role.sleepResist += amount;
                role.confusionResist += amount;
                role.sealResist += amount;
                role.poisonResist += amount;
                role.blindResist += amount;
                role.charmResist += amount;
                break;
            case 52:
                role.physicalResist += amount;
                break;
            case 53:
                role.magicResist += amount;
                break;
            case 54:
                role.spellResist += amount;
                break;
            case 55:
                role.expBonus += amount;
                break;
            case 56:
                role.dropBonus += amount;
                break;
            case 59:
                role.healBonus += amount;
                break;
            case 65:
                role.reflectRate += amount;
                break;
            case 66:
                role.magicReflectRate += amount;
                break;
            case 67:
                role.reflectResist += amount;
                break;
            case 68:
                role.magicReflectResist += amount;
                break;
            case 69:
            case 70:
            case 71:
            case 72:
                // Codes 69 to 76 add attack, magic attack or special attack only when the role's
                // kind matches the code in isValidBuffTarget.
                if (isValidBuffTarget(role, attrType)) {
                    role.attack += amount;
                }
                break;
            case 73:
            case 74:
            case 75:
                if (isValidBuffTarget(role, attrType)) {
                    role.magicAttack += amount;
                }
                break;
            case 76:
                if (isValidBuffTarget(role, attrType)) {
                    role.specialAttack += amount;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Treats each buff's type as a combat stat code and its value as the amount.
     */
    private static void addCombatStatsFromBuffs(Role role, Hashtable buffs) {
        Enumeration valueEnum = buffs.elements();
        while (valueEnum.hasMoreElements()) {
            Buff v = (Buff) valueEnum.nextElement();
            if (v != null) {
                int value = v.value;
                addCombatStat(role, v.type, value);
            }
        }
    }

    /**
     * Only passive skills, skillType 2, that the role can use contribute their effects as combat
     * stat codes.
     */
    private static void addCombatStatsFromSkills(Role role, List skills) {
        if (role != null && skills != null) {
            int size = skills.size();
            for (int i = 0; i < size; i++) {
                Skill2 skill = (Skill2) skills.get(i);
                if (skill != null && skill.skillType == 2 && role.canUseSkill(skill) && skill.effects != null) {
                    int effectCount = skill.effects.size();
                    for (int j = 0; j < effectCount; j++) {
                        Buff effect = (Buff) skill.effects.get(j);
                        if (effect != null) {
                            addCombatStat(role, effect.type, effect.value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the same item sources as addEquipmentAttributes, but as combat stat codes; armor
     * defense is added there, not here.
     */
    private static void addEquipmentCombatStats(Role role, Item3[] items) {
        if (role != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                Item3 item = items[i];
                if (item != null && item.type == 1) {
                    Equipment equipment = (Equipment) item;
                    if (!equipment.isBroken()) {
                        if (equipment.attrTypes != null && equipment.attrValues != null) {
                            for (int j = 0; j < equipment.attrTypes.length; j++) {
                                addCombatStat(role, equipment.attrTypes[j], equipment.attrValues[j]);
                            }
                        }
                        if (equipment.extraAttrTypes != null && equipment.extraAttrValues != null) {
                            for (int j = 0; j < equipment.extraAttrTypes.length; j++) {
                                addCombatStat(role, equipment.extraAttrTypes[j], equipment.extraAttrValues[j]);
                            }
                        }
                        if (((equipment.bindFlags & 4) == 4 ? 1 : 0) == 1) {
                            addCombatStat(role, equipment.enchantType, equipment.enchantValue);
                        }
                        addCombatStat(role, equipment.enchantType2, equipment.enchantValue2);
                        // The third enchant's code is negated, so a stored 8 is applied as code -8
                        // and lowers attack by its value.
                        addCombatStat(role, -equipment.enchantType3, equipment.enchantValue3);
                        addCombatStat(role, equipment.enchaseType, equipment.enchaseValue);
                    }
                }
            }
        }
    }

    /**
     * Floors attack, defense, evasion, crit and status resistance values at 0; stats not listed,
     * such as speed and hitRate, keep any negative value.
     */
    private static void clampCombatStats(Role role) {
        if (role.attack < 0) {
            role.attack = 0;
        }
        if (role.magicAttack < 0) {
            role.magicAttack = 0;
        }
        if (role.specialAttack < 0) {
            role.specialAttack = 0;
        }
        if (role.defense < 0) {
            role.defense = 0;
        }
        if (role.magicDefense < 0) {
            role.magicDefense = 0;
        }
        if (role.evasion < 0) {
            role.evasion = 0;
        }
        if (role.critRate < 0) {
            role.critRate = 0;
        }
        if (role.magicCritRate < 0) {
            role.magicCritRate = 0;
        }
        if (role.sleepResist < 0) {
            role.sleepResist = 0;
        }
        if (role.confusionResist < 0) {
            role.confusionResist = 0;
        }
        if (role.sealResist < 0) {
            role.sealResist = 0;
        }
        if (role.poisonResist < 0) {
            role.poisonResist = 0;
        }
        if (role.blindResist < 0) {
            role.blindResist = 0;
        }
        if (role.charmResist < 0) {
            role.charmResist = 0;
        }
    }

    /**
     * Each bonus row holds a code and a value; rows shorter than two entries are skipped.
     * Attribute codes count only for players, element codes for every role.
     */
    private static void addBonusAttributes(Role role) {
        short[][] bonuses = role.getBonusStats();
        if (bonuses != null) {
            for (int i = 0; i < bonuses.length; i++) {
                if (bonuses[i] != null && bonuses[i].length >= 2) {
                    short attrType = bonuses[i][0];
                    short attrValue = bonuses[i][1];
                    if (role.getType() != 4 && role.getType() == 2) {
                        addAttribute((PlayerCharacter) role, attrType, attrValue);
                    }
                    addElementStat(role, bonuses[i][0], bonuses[i][1]);
                }
            }
        }
    }

    /**
     * Adds attribute codes from the usable passive skills of a player; other role types gain no
     * attributes here.
     */
    private static void addSkillAttributes(Role role) {
        if (role != null) {
            List skills = role.skills;
            if (skills != null) {
                int size = skills.size();
                for (int i = 0; i < size; i++) {
                    Skill2 skill = (Skill2) skills.get(i);
                    if (skill != null && skill.skillType == 2 && role.canUseSkill(skill) && skill.effects != null) {
                        int effectCount = skill.effects.size();
                        for (int j = 0; j < effectCount; j++) {
                            Buff effect = (Buff) skill.effects.get(j);
                            if (effect != null) {
                                if (role.type == 2) {
                                    addAttribute((PlayerCharacter) role, effect.type, effect.value);
                                } else if (role.type == 4) {
                                    byte type = effect.type;
                                    int value = effect.value;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Feeds the same code and value rows as addBonusAttributes into combat stats.
     */
    private static void addBonusCombatStats(Role role) {
        short[][] bonuses = role.getBonusStats();
        if (bonuses != null) {
            for (int i = 0; i < bonuses.length; i++) {
                if (bonuses[i] != null && bonuses[i].length >= 2) {
                    addCombatStat(role, bonuses[i][0], bonuses[i][1]);
                }
            }
        }
    }

    /**
     * Role.getGlobalModifiers applies the same rows to every player and type 4 unit on each
     * recompute; type 3 units never call this.
     */
    private static void addGlobalCombatStats(Role role) {
        short[][] modifiers = Role.getGlobalModifiers();
        if (modifiers != null) {
            for (int i = 0; i < modifiers.length; i++) {
                if (modifiers[i] != null && modifiers[i].length >= 2) {
                    addCombatStat(role, modifiers[i][0], modifiers[i][1]);
                }
            }
        }
    }
}
