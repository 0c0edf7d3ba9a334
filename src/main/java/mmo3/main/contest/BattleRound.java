/*
 * Holds one scripted exchange of a contest replay, decoded by parse from a '|'-separated entry and
 * used by ContestScene one round at a time. parse reads the fixed fields by position, not in
 * declaration order, and then reads two byte lists, each preceded by its count.
 */
package mmo3.main.contest;

public final class BattleRound {
   protected short teamId;
   protected int leftId;
   protected int rightId;
   protected int posX;
   protected int posY;
   protected int attack;
   protected int defense;
   protected int score;
   protected int damage;
   protected byte type;
   protected byte[] skillIds;
   protected byte[] itemIds;
   protected boolean finished = false;
   protected boolean started = false;

   protected BattleRound() {
   }

   // Fields 0-9 are fixed; then a skill count with its ids, then an item count with its ids.
   public static BattleRound parse(String line) {
      BattleRound round = new BattleRound();
      String[] parts = line.split("\\|");
      round.type = Byte.valueOf(parts[0]);
      round.leftId = Integer.valueOf(parts[1]);
      round.posX = Integer.valueOf(parts[2]);
      round.posY = Integer.valueOf(parts[3]);
      round.teamId = Short.valueOf(parts[7]);
      round.rightId = Integer.valueOf(parts[4]);
      round.attack = Integer.valueOf(parts[5]);
      round.defense = Integer.valueOf(parts[6]);
      round.score = Integer.valueOf(parts[8]);
      round.damage = Integer.valueOf(parts[9]);
      // Counts are parsed as bytes, so a negative count throws NegativeArraySizeException and a
      // count past the entry's end throws ArrayIndexOutOfBoundsException; a tail '2|5|7|1|3' gives
      // skills {5,7} and items {3}.
      round.skillIds = new byte[Byte.valueOf(parts[10])];
      int offset = 11;

      int i;
      for(i = 0; i < round.skillIds.length; ++i) {
         round.skillIds[i] = Byte.valueOf(parts[offset]);
         ++offset;
      }

      round.itemIds = new byte[Byte.valueOf(parts[offset])];
      ++offset;

      // Here offset advances in the loop header and i in the body, which walks the parts the same
      // way as the skill loop.
      for(i = 0; i < round.itemIds.length; ++offset) {
         round.itemIds[i] = Byte.valueOf(parts[offset]);
         ++i;
      }

      return round;
   }
}
