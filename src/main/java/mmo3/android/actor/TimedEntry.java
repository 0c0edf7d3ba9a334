/*
 * Holds a timed entry read from a stream: an active flag, a level and an absolute expiry time in
 * milliseconds, with helpers that turn the time left on the device clock into days and leftover
 * hours.
 */
package mmo3.android.actor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

public final class TimedEntry {
   private long expiryTime;
   private boolean active;
   private int level;

   public TimedEntry() {
      this.active = false;
   }

   public TimedEntry(int level, long expiryTime) {
      this.active = false;
      this.level = level;
      this.expiryTime = expiryTime;
   }

   /**
    * Fields are read in the order boolean, int, long, which must match the order in which they
    * were written.
    */
   public static TimedEntry read(DataInputStream stream) throws IOException {
      TimedEntry entry = new TimedEntry();
      entry.active = stream.readBoolean();
      entry.level = stream.readInt();
      entry.expiryTime = stream.readLong();
      return entry;
   }

   /**
    * Whole days left, truncated toward zero: 30 hours left gives 1, and 30 hours past expiry gives
    * -1.
    */
   public final int getRemainingDays() {
      return (int)((this.expiryTime - (new Date()).getTime()) / 1000L / 60L / 60L / 24L);
   }

   /**
    * Milliseconds until expiryTime by the wall clock; 0 or less once it has passed.
    */
   public final long remainingTime() {
      return this.expiryTime - (new Date()).getTime();
   }

   public final int getRemainingHours() {
      // Hours beyond the whole days: 30 hours left gives 30 - 1 * 24 = 6.
      return (int)((this.expiryTime - (new Date()).getTime()) / 1000L / 60L / 60L) - this.getRemainingDays() * 24;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final int getLevel() {
      return this.level;
   }

   public final long getExpiryTime() {
      return this.expiryTime;
   }
}
