/*
 * Replays a recorded contest fight inside the regular battle screen instead of taking player
 * input. The constructor loads the session's schedule and puts each combatant into allBattlers at
 * its kind index: a PlayerCharacter for category 2, an EquipItem otherwise. Once the previous
 * round's log and effects are gone, each afterEvents tick pulls one BattleRound, builds a unit
 * packet with hp-change children from it and passes it to handlePacket. The input hooks return
 * false or deactivate buttons, and checkOutcome adds the result effect when the fight ends.
 */
package mmo3.main.contest;

import android.graphics.Canvas;

import com.lantenor.game.uc.UcInitState;

import java.util.ArrayList;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.Layout;
import game.android.battle.Buff;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import mmo3.android.screen.ScreenMetrics;
import game.main.BattleScreen;
import game.main.GameResources;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.packet.TeamInfo;

public final class ContestScene extends BattleScreen {
   private Skill2[] teams;
   private BattleRound pendingRound;
   private TeamInfo session;
   private BattleSchedule schedule;

   public ContestScene(TeamInfo session) {
      // Twenty slots, so a battle kind outside 0-19 throws ArrayIndexOutOfBoundsException in the
      // loop below.
      super(0, new Role[20]);
      this.session = session;
      this.teams = session.getMembers();
      this.pendingRound = null;
      // The session's name carries the battle text and its subtitle carries the round text, in
      // that order.
      this.schedule = new BattleSchedule(session.getName(), session.getSubtitle());
      this.schedule.loadBattles();

      for(int index = 0; index < this.schedule.size(); ++index) {
         // Two entries with the same kind share a slot, and the later one overwrites the earlier.
         this.allBattlers[this.schedule.getBattle(index).kind] = this.schedule.getBattle(index).category == 2 ? new PlayerCharacter() : new EquipItem();
         this.allBattlers[this.schedule.getBattle(index).kind].tileId = this.schedule.getBattle(index).id;
         this.allBattlers[this.schedule.getBattle(index).kind].hp = this.schedule.getBattle(index).curX;
         this.allBattlers[this.schedule.getBattle(index).kind].mp = this.schedule.getBattle(index).curY;
         this.allBattlers[this.schedule.getBattle(index).kind].maxHp = this.schedule.getBattle(index).baseX;
         this.allBattlers[this.schedule.getBattle(index).kind].maxMp = this.schedule.getBattle(index).baseY;
         this.allBattlers[this.schedule.getBattle(index).kind].label = this.schedule.getBattle(index).name;
         this.allBattlers[this.schedule.getBattle(index).kind].equipBits = this.schedule.getBattle(index).mapData;
         // A character's figure is its look, loaded as the world's characters load theirs (refreshLooks).
         if (this.schedule.getBattle(index).category == 2) {
            this.allBattlers[this.schedule.getBattle(index).kind].reload();
         }
      }

   }

   @Override
   protected final boolean canShowPanel() {
      return false;
   }

   @Override
   public final byte checkOutcome() {
      byte outcome = super.checkOutcome();
      // Outcomes 0 and 1 add the result effect, which hands the outcome on to the result dialog;
      // other values add nothing.
      if (outcome == 0 || 1 == outcome) {
         this.addEffect(new ContestResultScene(outcome, this.session));
      }

      return outcome;
   }

   @Override
   public final byte getNextAction() {
      // Caps the replay at 20 turns: at a turnCount of 20 or more, the next action is 0.
      return this.turnCount >= 20 ? 0 : super.getNextAction();
   }

   @Override
   public final void afterEvents() {
      // Moves the deadline to 60 s from now on every tick, before the base class runs, so the
      // countdown keeps restarting while the replay plays.
      this.countdownEndMs = System.currentTimeMillis() + 60000L;
      super.afterEvents();
      // A round is pulled only when nothing is pending. An empty schedule marks the scene
      // finished.
      // Pending are the round's event and the effects it shows (its hit's number): the next round waits for both.
      if (this.actionLog.isEmpty() && this.isActorsEmpty()) {
         BattleRound round = this.schedule.pollRound();
         if (round != null) {
            this.pendingRound = round;
            Skill2 found = null;
            Skill2[] members = this.teams;
            int memberCount = members.length;

            // Picks the team member whose skillId equals the round's teamId; if none matches, a
            // default skill stands in.
            for(int i = 0; i < memberCount; ++i) {
               Skill2 member = members[i];
               if (member.skillId == round.teamId) {
                  found = member;
                  break;
               }
            }

            Skill2 skill = found == null ? GameState.createDefaultSkill() : found;
            // findBattle throws if either id is missing from the schedule.
            byte attackerKind = this.schedule.findBattle(round.leftId).kind;
            byte defenderKind = this.schedule.findBattle(round.rightId).kind;
            Role attacker = this.allBattlers != null && attackerKind >= 0 && attackerKind < this.allBattlers.length ? this.allBattlers[attackerKind] : null;
            Role defender = this.allBattlers != null && defenderKind >= 0 && defenderKind < this.allBattlers.length ? this.allBattlers[defenderKind] : null;
            SkillEffects.selectSkillSlots(defenderKind, this.slots, skill);
            ArrayList effects = new ArrayList();
            // A round whose left and right ids are equal gets no hp-change children.
            if (round.leftId != round.rightId) {
               // A zero score goes through applyEffect with mode 4; a nonzero score becomes a
               // change on the defender, plus a negated damage change on the attacker when damage
               // is nonzero: score -120 with damage 30 gives children (defender, -120) and
               // (attacker, -30).
               if (round.score == 0) {
                  SkillEffects.applyEffect(defender, (byte)1, round.score, (byte)4, effects);
               } else {
                  effects.add(Packet.ofOptionalValue(defenderKind, (byte)1, round.score, (byte)0));
                  if (round.damage != 0) {
                     effects.add(Packet.ofOptionalValue(attackerKind, (byte)1, -round.damage, (byte)0));
                  }
               }
            }

            Packet[] children = (Packet[])effects.toArray(new Packet[effects.size()]);
            Packet packet = Packet.ofUnitWithChildren(this.schedule.findBattle(round.leftId).kind, this.schedule.findBattle(round.rightId).kind, System.currentTimeMillis(), skill, children);
            attacker.mp = round.posY;
            byte[] itemIds = round.itemIds;
            int itemCount = itemIds.length;

            // Buffs from itemIds go onto the defender before handlePacket, so the packet is
            // handled with them already in place.
            for(int i = 0; i < itemCount; ++i) {
               byte itemId = itemIds[i];
               defender.addBuff(new Buff(itemId));
            }

            this.handlePacket(packet);
            // The hit shows its number (the battle's effect for a change of hp, some twenty frames): the pace of a round.
            if (round.leftId != round.rightId) {
               this.playAttackEffect((byte)1, round.score, defenderKind, 0);
               if (round.damage != 0) {
                  this.playAttackEffect((byte)1, -round.damage, attackerKind, 0);
               }
            }
            ++this.turnCount;
         } else {
            this.battleOver = true;
         }
      }

      // Once a round has been taken, every tick sets turnCount to that round's type, replacing the
      // increment above; updateLabels and getNextAction read this value.
      if (this.pendingRound != null) {
         this.turnCount = (short)this.pendingRound.type;
      }

   }

   @Override
   public final void draw(Canvas canvas) {
      super.draw(canvas);
      // The tip strip is drawn only while the session's enabled flag is set; alpha is reset to 255
      // afterwards so that later drawing with the shared paint is opaque.
      if (this.session.enabled) {
         ScreenMetrics.paint.setColor(-2013265920);
         // The strip sits just above the bottom bar at top = usableHeight - bottomBar.height -
         // boxHeight, and the text's y is half a box up from the bar, in the strip's middle.
         Layout.fillRect(canvas, ScreenMetrics.usableHeight - this.bottomBar.height - Layout.boxHeight, ScreenMetrics.usableWidth, Layout.boxHeight);
         UcInitState toaster = GameResources.toaster;
         Layout.drawOutlinedText(canvas, -16777216, -1, MainActivity.instance.getString(com.lantenor.game.uc.R.string.frist_contest_tip), ScreenMetrics.offsetX, ScreenMetrics.usableHeight - this.bottomBar.height - (Layout.boxHeight >> 1), 36);
         ScreenMetrics.paint.setAlpha(255);
      }

   }

   @Override
   protected final boolean hasPlannedAction(Role role) {
      return false;
   }

   @Override
   protected final PlayerCharacter getPlayer(Role[] roles) {
      Role[] candidates = roles;
      int count = roles.length;

      for(int i = 0; i < count; ++i) {
         Role role = candidates[i];
         // Returns the battler whose tileId matches the local player's, so the player's replayed
         // figure is used; if there is none, the global player object is returned.
         if (role != null && role.tileId == GameState.instance.player.tileId) {
            return (PlayerCharacter)role;
         }
      }

      return GameState.instance.player;
   }

   @Override
   protected final void hideButtons() {
      super.hideButtons();
      this.actionButton.setActive(false);
      this.skillButton.setActive(false);
      this.defBarView.setActive(false);
      this.itemButton.setActive(false);
      this.catchButton.setActive(false);
      this.escapeButton.setActive(false);
      this.autoButton.setActive(false);
      this.autoToggleButton.setActive(false);
      this.chatButton.setActive(false);
      this.attackIcon.setActive(false);
      this.battleChatButton.setActive(false);
      this.autoBar.setActive(false);

      // menuButtons is indexed by the length of skillSlots, so it must be at least as long.
      for(int i = 0; i < this.skillSlots.length; ++i) {
         this.menuButtons[i].setActive(false);
         this.skillSlots[i].setActive(false);
      }

   }

   @Override
   protected final boolean performAction(int index) {
      return false;
   }

   @Override
   protected final void updateLabels() {
      // The right arrow shows the countdown seconds, and the cursor shows turnCount over the
      // 20-turn cap.
      this.rightArrow.setPlainText(MainActivity.instance.getString(com.lantenor.game.uc.R.string.empty_string) + this.countdownSec);
      this.cursor.setPlainText(this.turnCount + MainActivity.instance.getString(com.lantenor.game.uc.R.string.slash) + "20");
   }
}
