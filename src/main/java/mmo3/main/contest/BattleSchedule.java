/*
 * Turns the two raw texts of a contest replay into data: loadBattles splits the battle text into
 * BattleData entries and then the round text into a queue of BattleRound entries. loadBattles must
 * run before getBattle, size, findBattle or pollRound, because the list and the queue stay null
 * until then. ContestScene builds its battlers from the list and drains the queue one round per
 * pull.
 */
package mmo3.main.contest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public final class BattleSchedule {
   protected boolean ready = false;
   protected String battleData;
   protected String roundData;
   private List battles;
   private Queue pendingRounds;

   public BattleSchedule(String battleData, String roundData) {
      this.battleData = battleData;
      this.roundData = roundData;
   }

   // Entries are terminated by ';'; trailing text without one is ignored.
   private void parseRounds(String data) {
      // The queue holds at most 90 rounds; add throws IllegalStateException on a 91st.
      this.pendingRounds = new ArrayBlockingQueue(90);
      int start = 0;
      char[] chars;
      int length = (chars = data.toCharArray()).length;

      for(int i = 0; i < length; ++i) {
         char ch = chars[i];
         if (ch == ';') {
            // Two ';' in a row give an empty entry, which the parse rejects with
            // NumberFormatException.
            String entry = data.substring(start, i);
            this.pendingRounds.add(BattleRound.parse(entry));
            start = i + 1;
         }
      }

   }

   public final BattleData getBattle(int index) {
      BattleData battle = (BattleData)this.battles.get(index);
      return battle;
   }

   public final void loadBattles() {
      String data = this.battleData;
      this.battles = new ArrayList();
      int start = 0;
      char[] chars;
      int length = (chars = data.toCharArray()).length;

      for(int i = 0; i < length; ++i) {
         char ch = chars[i];
         if (ch == ';') {
            String entry = data.substring(start, i);
            this.battles.add(BattleData.parse(entry));
            start = i + 1;
         }
      }

      this.parseRounds(this.roundData);
   }

   public final int size() {
      return this.battles.size();
   }

   /**
    * Linear search that returns the first entry with the id; a missing id throws RuntimeException
    * instead of returning null.
    */
   public final BattleData findBattle(int id) {
      Iterator iterator = this.battles.iterator();

      while(iterator.hasNext()) {
         BattleData battle = (BattleData)iterator.next();
         if (battle.id == id) {
            return battle;
         }
      }

      throw new RuntimeException("not found battle");
   }

   protected final BattleRound pollRound() {
      // poll gives null once the queue is drained, which ContestScene takes as the end of the
      // replay.
      BattleRound round = (BattleRound)this.pendingRounds.poll();
      return round;
   }
}
