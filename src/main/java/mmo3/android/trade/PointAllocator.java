/*
 * Handles plus and minus step presses on AttributePanel2. It changes the pending delta for one
 * attribute in pointDeltas[0], recounts spent and reset points, and then refreshes the colors,
 * totals, the draft character's combat stats and the display.
 */
package mmo3.android.trade;

import game.android.battle.SkillEffects;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StepListener;

final class PointAllocator
  implements StepListener
{
  final AttributePanel2 owner;
  
  PointAllocator(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onStep(ClickableView paramClickableView)
  {
    // low 4 bits select the attribute, bits 4-6 the direction (16 = add, 32 = remove)
    int i = paramClickableView.zOrder & 0xF;
    switch (paramClickableView.zOrder & 0x70)
    {
    case 16: 
      // Raising is blocked unless it undoes a pending removal, whenever all points are spent or
      // any stat is being lowered.
      if ((owner.pointDeltas[0][i] >= 0) && ((owner.spentPoints >= owner.totalPoints) || (owner.resetCount > 0))) {
        return;
      }
      owner.pointDeltas[0][i] += 1;
      break;
    case 32: 
      // Lowering is blocked for a stat with no pending addition while other points are spent, so
      // additions must be taken back first.
      if ((owner.spentPoints > 0) && (owner.pointDeltas[0][i] <= 0)) {
        return;
      }
      owner.pointDeltas[0][i] -= 1;
      // Clamped so a stat never drops below zero: a base of 5 with a delta of -6 becomes -5.
      if (owner.pointDeltas[0][i] < -owner.baseStats[i]) {
        owner.pointDeltas[0][i] = (-owner.baseStats[i]);
      }
      break;
    default: 
      break;
    }
    AttributePanel2.updateRowColors(owner);
    AttributePanel2.updateBaseValues(owner);
    // Positive deltas add to spentPoints and negative ones add their size to resetCount; deltas
    // {2, -1, 0} add 2 and 1.
    for (int j = 0; j < owner.pointDeltas[0].length; j++) {
      if (owner.pointDeltas[0][j] < 0) {
        owner.resetCount += -owner.pointDeltas[0][j];
      } else {
        owner.spentPoints += owner.pointDeltas[0][j];
      }
    }
    AttributePanel2.updateTotals(owner);
    SkillEffects.refreshCombatStats(owner.draft);
    owner.refreshDisplay();
  }
}
