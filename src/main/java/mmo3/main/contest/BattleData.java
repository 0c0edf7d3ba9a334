/*
 * Holds one combatant of a contest replay, built by parse from one '|'-separated entry that
 * BattleSchedule cuts out of its text; ContestScene copies its fields onto a battler.
 */
package mmo3.main.contest;

public final class BattleData {
   public int id;
   public int baseX;
   public int baseY;
   public byte[] mapData;
   public byte kind;
   public byte category;
   public String name;
   public int curX;
   public int curY;
   public byte[] extraData;

   private BattleData(int id, int baseX, int baseY, byte[] mapData, byte kind, byte category, String name) {
      this.id = id;
      this.baseX = baseX;
      this.baseY = baseY;
      this.mapData = mapData;
      this.kind = kind;
      this.category = category;
      this.name = name;
      // The current pair starts equal to the base pair; ContestScene uses the current pair as
      // hp/mp and the base pair as their maxima.
      this.curX = baseX;
      this.curY = baseY;
      this.extraData = new byte[0];
   }

   // Parses one '|'-separated entry: kind|id|category|baseX|baseY|hexMapData|name
   public static BattleData parse(String line) {
      // split drops trailing empty strings, so an entry with an empty name, like any entry with
      // fewer than seven parts, throws ArrayIndexOutOfBoundsException; non-numeric fields throw
      // NumberFormatException.
      String[] parts = line.split("\\|");
      byte kind = Byte.valueOf(parts[0]);
      int id = Integer.valueOf(parts[1]);
      byte category = Byte.valueOf(parts[2]);
      int baseX = Integer.valueOf(parts[3]);
      int baseY = Integer.valueOf(parts[4]);
      byte[] mapData = HexCodec.toBytes(parts[5]);
      String name = parts[6];
      return new BattleData(id, baseX, baseY, mapData, kind, category, name);
   }
}
