/*
 * Orders skills by ascending levelRequired, returning the difference between the two required
 * levels.
 */
package mmo3.android.trade;

import java.util.Comparator;
import game.android.battle.Skill2;

final class SkillComparator implements Comparator {
   final PetSkillView window;

   SkillComparator(PetSkillView window) {
      this.window = window;
   }

   @Override
   public final int compare(Object first, Object second) {
      Skill2 left = (Skill2)first;
      Skill2 right = (Skill2)second;
      return left.levelRequired - right.levelRequired;
   }
}
