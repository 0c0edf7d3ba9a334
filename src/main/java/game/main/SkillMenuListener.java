/*
 * Handles a pick from a battle skill menu. The tooltip is closed on every pick. An index outside
 * the skills vector, or a null entry, does nothing.
 */
package game.main;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.actor.Role;
import game.android.battle.GameState;
import game.android.battle.Skill2;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;

/**
 * Validates the chosen skill against the caster before passing it to onSkillChosen.
 */
final class SkillMenuListener implements OnSelectListener {
    final BattleScreen battle;
    final CompareTooltip dialog;
    /**
     * Entries are read in menu order and cast to Skill2, so the vector must hold only Skill2
     * objects or nulls.
     */
    final Vector skills;
    final Role caster;

    SkillMenuListener(BattleScreen battleScreen, CompareTooltip compareTooltip, Vector vector, Role role) {
        this.battle = battleScreen;
        this.dialog = compareTooltip;
        this.skills = vector;
        this.caster = role;
    }

    @Override
    public final void onItemSelected(ClickableView list, int index) {
        dialog.dispose();
        if (index >= 0 && index < this.skills.size()) {
            Skill2 skill = (Skill2)this.skills.get(index);
            if (skill != null) {
                // MP is checked first. A skill costing 30 with the caster at 20 MP shows the
                // not-enough-MP tip, even if canUseSkill would also fail. A cost equal to the
                // caster's mp passes.
                if (skill.mpCost > this.caster.mp) {
                    this.battle.cancelSelection();
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.not_enough_mp));
                } else if (!this.caster.canUseSkill(skill)) {
                    this.battle.cancelSelection();
                    String string = MainActivity.instance.getString(R.string.skill);
                    String string2 = skill.name;
                    // The tip joins the skill label, the skill's name and the cannot-use text,
                    // with no spaces added between them.
                    GameView.instance.showTip(new StringBuilder(String.valueOf(string)).append(string2).append(MainActivity.instance.getString(R.string.cannot_use)).toString());
                } else {
                    BattleScreen.onSkillChosen(this.battle, skill);
                }
            }
        }
    }
}
