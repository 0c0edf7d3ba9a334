/*
 * Draws one row of the pet skill list: an optional skill icon over a frame, a scrolling name line
 * across the left two thirds, and a detail line on the right. setSkill loads the icon and fills
 * both lines according to the owner's display mode. getSkill hands the row's skill back to the
 * button handler. The cached icon is released on each update and whenever a new skill is set.
 */
package mmo3.android.trade;

import android.graphics.Canvas;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Skill2;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class SkillSlotPanel extends ClickableView {
	final PetSkillView owner;
	
	private Skill2 skill;
	
	private CachedImage icon;
	private MarqueeView nameLine;
	private TextLabel detailLine;

	public SkillSlotPanel(PetSkillView owner, int index, int cellY, int cellWidth, int cellHeight) {
		super(index, 0, cellY, cellWidth, cellHeight);
		this.owner = owner;
		
		// The name starts two icon sizes in and ends at two thirds of the row; setSkill later
		// moves its left edge to match the icon.
		nameLine = new MarqueeView(Layout.iconSize << 1, 0, width * 2 / 3 - (Layout.iconSize << 1), height);
		nameLine.setAlignment(33);
		nameLine.setLineHeight(Layout.lineHeight);
		nameLine.setGap(width >> 3);
		addChild(nameLine);
		
		// The detail line runs from two thirds of the row to the right edge less two paddings, on
		// the same y as the name.
		detailLine = new TextLabel(width * 2 / 3, nameLine.y, width - width * 2 / 3 - (Layout.padding << 1), height);
		detailLine.setAlignment(34);
		detailLine.setLineHeight(Layout.lineHeight);
		addChild(detailLine);
		
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
		// Releases the cached icon on each update, so only a later setSkill loads it again.
		if (icon != null) { icon.release(); icon = null; }
	}
	
	public final void setSkill(Skill2 skill) {
		this.skill = skill;
		// Releases any previous icon first, so repeated calls hold at most one icon.
		if (icon != null) { icon.release(); icon = null; }
		if (skill != null) {
			// Only extraA values 0 to 51 load an icon, from the drawable named skill_ followed by
			// that number; other values leave the row without an icon.
			if (skill.extraA >= 0 && skill.extraA <= 51) 
					icon = CachedImage.fromResource(Layout.resourceId("skill_" + ((int) skill.extraA) + ".png", "drawable"));
			// Modes 1 and 4 show an active mark and the current level. Modes 3, 5 and 6 show
			// learning progress. Any other mode leaves both lines with their previous text.
			switch (owner.displayMode) {
				case 1:
				case 4:
					// mark the skill that is active for the player or for the pet
					if ((owner.displayMode == 1 && skill.skillId == GameState.instance.player.tileId) || 
							(owner.displayMode == 4 && owner.pet != null && skill.skillId == owner.pet.tileId))
						nameLine.setJustifiedText(skill.name + owner.sharpText + owner.decreaseText + owner.leftBracketText + MainActivity.instance.getString(R.string.activation) + owner.rightBracketText + owner.sharpText, false);
					else nameLine.setPlainText(skill.name);
					detailLine.setJustifiedText(MainActivity.instance.getString(R.string.lveng) + owner.sharpText + owner.decreaseText + (int) skill.currentSkillLevel + owner.sharpText, false);
					break;
				case 3:
				case 5:
				case 6:
					nameLine.setPlainText(skill.name);
					// Only when isForbiddenSchool is true does the detail show level progress;
					// otherwise it shows the cant_learn text in a fixed colour.
					if (skill.isForbiddenSchool()) {
						if (skill.currentSkillLevel == 0)
							detailLine.setText(MainActivity.instance.getString(R.string.full_level), -13753339);
						else {
							// A negative level is made positive, so -3 and 3 both give 3, shown as
							// level 2 up to level 3. Level 1 shows the unlearn text instead.
							byte level = skill.currentSkillLevel < 0 ? (byte) -skill.currentSkillLevel : skill.currentSkillLevel;
							if (level == 1) detailLine.setText(MainActivity.instance.getString(R.string.unlearn), -8643043);
							else detailLine.setJustifiedText(MainActivity.instance.getString(R.string.lveng) + (level - 1) + owner.sharpText + owner.decreaseText + owner.upToText + owner.sharpText + MainActivity.instance.getString(R.string.lveng) + (int) level, false);
						}
					} else detailLine.setText(MainActivity.instance.getString(R.string.cant_learn), -7887463);
					break;
			}
			
		}
		// With an icon, the name starts one slot width past the icon's left edge, right after it. Its
		// width is then recomputed so it still ends at two thirds of the row.
		if (icon != null) {
			nameLine.x = Layout.iconSize + GameState.sizes[0];
			nameLine.width = width * 2 / 3 - nameLine.x;
			nameLine.markDirty();
		} else {
			nameLine.x = (Layout.iconSize << 1);
			nameLine.width = width * 2 / 3 - nameLine.x;
			nameLine.markDirty();
		}
	}
	
	@Override
	public final void afterEvents() {
		super.afterEvents();
		// After each event pass, the marquee's playing flag is set from the row's hidden flag.
		nameLine.setPlaying(hidden);
	}
	
	@Override
	public final void drawContent(Canvas canvas) {
		super.drawContent(canvas);
		if (skill != null) {
			if (icon != null) {
				// The icon is drawn at three quarters of its width, centred across one icon width
				// past Layout.iconSize and vertically in the row. An icon 64 wide gives size 48, x
				// offset 8 and y of (height - 48) / 2.
				int margin4 = (icon.getWidth() * 3 >> 2);
				int skX = (icon.getWidth() - margin4) >> 1;
				int iconY = (height - margin4) >> 1;
				// A frame from GameState.icons, indexed by extraB, is drawn under the icon only
				// when extraB is a valid index; the icon is drawn either way.
				if (skill.extraB >= 0 && skill.extraB < GameState.icons.length) 
					GameState.icons[skill.extraB].drawNinePatch(canvas, Layout.iconSize + skX, iconY, margin4, margin4, ScreenMetrics.paint);
				icon.drawNinePatch(canvas, Layout.iconSize + skX, iconY, margin4, margin4, ScreenMetrics.paint);
			}
		}
	}
	
	/**
	 * Returns the skill last passed to setSkill, which may be null.
	 */
	public final Skill2 getSkill() {
		return skill;
	}
}
