/*
 * Builds the help screen's list pane as a two-branch tree and fills the detail pane when an entry
 * is touched. Two static lists, filled once at class load, feed the tree: every skill entry is
 * always listed, while play-help entries are listed only once the player's level reaches their
 * minLevel. Each leaf node carries its HelpItem as its tag, and onNodeTouched reads that tag back
 * to lay out the title, a divider frame, a caption and the justified body text. The base class's
 * layout must run first, because updateClipRect calls it before using contentView and the button.
 */
package mmo3.android.ui.findway;

import android.graphics.Color;

import com.lantenor.game.uc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.NodeContainer;
import mmo3.android.ui.list.NodeListener;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TreeNode;
import game.main.MainActivity;
import game.main.Packet;

public final class HelpListScreen extends HelpScreen implements NodeListener {
	/*keep in mind that GameState.instance.player.level is the player's real level.
	 * the play section lock is based on this number, not another variable*/
	private static List /*<HelpItem>*/ skillItems = new ArrayList();
	/**
	 * Kept in ascending minLevel order. The look-ahead in updateClipRect takes the first item
	 * above a level as the next unlock, which is only the smallest such level while this order
	 * holds.
	 */
	private static List /*<HelpItem>*/ helpItems = new ArrayList();
	static {
		// Skill entries all use minLevel 1, and updateClipRect lists them without checking the
		// level.
		skillItems.add(new HelpItem(1, R.string.fighting_skills_1_content, R.string.fighting_skills_1));
		skillItems.add(new HelpItem(1, R.string.fighting_skills_2_content, R.string.fighting_skills_2));
		skillItems.add(new HelpItem(1, R.string.fighting_skills_3_content, R.string.fighting_skills_3));
		skillItems.add(new HelpItem(1, R.string.fighting_skills_4_content, R.string.fighting_skills_4));
		skillItems.add(new HelpItem(1, R.string.fighting_skills_5_content, R.string.fighting_skills_5));
		skillItems.add(new HelpItem(1, R.string.fighting_skills_6_content, R.string.fighting_skills_6));
		skillItems.add(new HelpItem(1, R.string.fighting_skills_7_content, R.string.fighting_skills_7));
		
		helpItems.add(new HelpItem(5, R.string.level_5_play_help_1, R.string.level_5_play_help_item_1));
		helpItems.add(new HelpItem(5, R.string.level_5_play_help_2, R.string.level_5_play_help_item_2));
		
		helpItems.add(new HelpItem(12, R.string.level_12_play_help_1, R.string.level_12_play_help_item_1));
		helpItems.add(new HelpItem(12, R.string.level_12_play_help_2, R.string.level_12_play_help_item_2));
		
		helpItems.add(new HelpItem(15, R.string.level_15_play_help_1, R.string.level_15_play_help_item_1));
		helpItems.add(new HelpItem(15, R.string.level_15_play_help_2, R.string.level_15_play_help_item_2));
		helpItems.add(new HelpItem(15, R.string.level_15_play_help_3, R.string.level_15_play_help_item_3));
		
		helpItems.add(new HelpItem(16, R.string.level_16_play_help_1, R.string.level_16_play_help_item_1));
		helpItems.add(new HelpItem(16, R.string.level_16_play_help_2, R.string.level_16_play_help_item_2));
		helpItems.add(new HelpItem(16, R.string.level_16_play_help_3, R.string.level_16_play_help_item_3));
		
		helpItems.add(new HelpItem(17, R.string.level_17_play_help_1, R.string.level_17_play_help_item_1));
		
		helpItems.add(new HelpItem(18, R.string.level_18_play_help_1, R.string.level_18_play_help_item_1));
		helpItems.add(new HelpItem(18, R.string.level_18_play_help_2, R.string.level_18_play_help_item_2));
		helpItems.add(new HelpItem(18, R.string.level_18_play_help_3, R.string.level_18_play_help_item_3));
		
		helpItems.add(new HelpItem(20, R.string.level_20_play_help_1, R.string.level_20_play_help_item_1));
		helpItems.add(new HelpItem(20, R.string.level_20_play_help_2, R.string.level_20_play_help_item_2));
		helpItems.add(new HelpItem(20, R.string.level_20_play_help_3, R.string.level_20_play_help_item_3));
		
		helpItems.add(new HelpItem(21, R.string.level_21_play_help_1, R.string.level_21_play_help_item_1));
		helpItems.add(new HelpItem(21, R.string.level_21_play_help_2, R.string.level_21_play_help_item_2));
		helpItems.add(new HelpItem(21, R.string.level_21_play_help_3, R.string.level_21_play_help_item_3));
		helpItems.add(new HelpItem(21, R.string.level_21_play_help_4, R.string.level_21_play_help_item_4));
		helpItems.add(new HelpItem(21, R.string.level_21_play_help_5, R.string.level_21_play_help_item_5));
		helpItems.add(new HelpItem(21, R.string.level_21_play_help_6, R.string.level_21_play_help_item_6));
		
		
	}
	/**
	 * updateClipRect casts contentView to NodeContainer, so this must keep returning one.
	 */
	@Override
	protected ContainerWidget createContent(int w) {
		return new NodeContainer(w);
	}

	/**
	 * Nothing is fetched: the tree is built from the static lists inside updateClipRect.
	 */
	@Override
	protected void loadContent() {

	}

	/**
	 * loadContent sends no request, so there is no reply to handle.
	 */
	@Override
	public void onResult(Packet packet) {

	}

	/**
	 * super builds a new contentView on each call, so the tree below is rebuilt from scratch each
	 * time rather than added to an old one.
	 */
	@Override
	public void updateClipRect() {
		super.updateClipRect();
		
		TreeNode help = new TreeNode(MainActivity.instance.getString(R.string.fighting_skills));
		TreeNode note = new TreeNode(MainActivity.instance.getString(R.string.play_trailer));
		TreeNode mission = new TreeNode(MainActivity.instance.getString(R.string.already_open_play));
		// Each leaf's tag is its HelpItem. Category nodes keep no tag, which is how onNodeTouched
		// tells them apart.
		Iterator iter = skillItems.iterator();
		while (iter.hasNext()) {
			HelpItem item = (HelpItem)iter.next();
			TreeNode newer = new TreeNode(MainActivity.instance.getString(item.titleId));
			newer.tag = item;
			help.addChild(newer);
		}
		
		iter = helpItems.iterator();
		
		{
			// looks ahead for the next level that unlocks further play help
			int nextLevelLimit = GameState.instance.player.level;
			// At level 13, the first item above 13 has minLevel 15, so the search stops at 15. At
			// level 21 or above the loop body never runs.
			while (nextLevelLimit < 21) {
				boolean found = false;
				iter = helpItems.iterator();
				while (iter.hasNext()) {
					HelpItem item = (HelpItem)iter.next();
					if (item.minLevel > nextLevelLimit) {
						nextLevelLimit = item.minLevel;
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
				nextLevelLimit++;
			}
			// Entries are shown when level >= minLevel. At level 12, this shows the two level-5
			// and the two level-12 entries.
			iter = helpItems.iterator();
			while (iter.hasNext()) {
				HelpItem item = (HelpItem)iter.next();
				if (GameState.instance.player.level >= item.minLevel) {
					TreeNode newer = new TreeNode(MainActivity.instance.getString(item.titleId));
					newer.tag = item;
					mission.addChild(newer);
				}
			}
		}
		List nodes = new ArrayList();
		
		// Empty branches are left out. Below level 5, the lowest minLevel, the play-help branch
		// has no children and is dropped.
		if (help.getChildCount2() > 0) {
			nodes.add(help);
		}
		if (mission.getChildCount2() > 0) {
			nodes.add(mission);
		}
		// The array keeps the list's order, so the skills branch always comes before the play-help
		// branch.
		TreeNode[] nodes_list = (TreeNode[])nodes.toArray(new TreeNode[nodes.size()]);
		for (int i = 0, n = nodes_list.length; i < n; ++i) {
			((NodeContainer)contentView).addNode(nodes_list[i]);
		}
		((NodeContainer)contentView).setListener(this);
		
		// Turns off the child with id 5, the button that HelpScreen adds.
		findChildById(5).setActive(false);
	}

	@Override
	public void onNodeTouched(TreeNode node) {
		// The panel's height is the full height less eight units, the same as the base layout
		// without the button. With a unit of 10, that is height - 80.
		KineticPanel panel = (KineticPanel)detailPanel.parent;
		panel.reset();
		panel.height = height - (Layout.unit << 2) * 2;
		
		HelpItem item = (HelpItem)node.tag;
		// Touching a category header stops here. The panel has been reset, but the previous
		// details are still in place.
		if (item == null) {
			return;
		}
		// currentY is the running top edge: each widget is placed at it and then pushes it down by
		// its own height.
		int currentY = Layout.gap << 1;
		int leftMargin = Layout.margin << 2;
		
		detailPanel.removeAllChildren();
		// Width is the detail width less the four-margin indent and one margin on the right. The
		// height is 1.2 text lines.
		TextLabel label = new TextLabel(leftMargin, currentY, detailPanel.width - leftMargin - Layout.margin, (int)(Layout.textHeight * 1.2));
		label.setAlignment(1);
		label.setLineHeight((int)(Layout.textHeight * 1.1));
		label.setTextStyled(MainActivity.instance.getString(item.titleId), Color.RED, Color.BLACK, 1);
		label.setLeftIcon(R.drawable.icon23);
		label.setEndIcon(R.drawable.icon23, true, true);
		currentY += label.height + Layout.spacing;
		ImageWidget image = new ImageWidget(leftMargin, currentY);
		// The frame's size is copied onto the widget afterwards so that currentY advances by the
		// frame's real height.
		image.setFrameWithoutSize(Layout.createFrame(detailPanel.width - leftMargin - Layout.margin, true, true));
		image.width = image.getFrame().getWidth();
		image.height = image.getFrame().getHeight();
		currentY += image.height;
		TextLabel intro = new TextLabel(leftMargin + Layout.margin, currentY, detailPanel.width - leftMargin - Layout.margin, (int)(Layout.textHeight * 1.2));
		intro.setAlignment(1);
		intro.setLineHeight((int)(Layout.textHeight * 1.1));
		intro.setTextStyled(MainActivity.instance.getString(R.string.content_introduction), Color.WHITE, Color.BLACK, 1);
		// The caption in the help captions' dark red: white, it hardly showed on the pane's cream.
		intro.setTextColor(-8643043);
		currentY += intro.height;
		// The multi-line body starts one text line tall. The panel height below is taken from its
		// final y and height.
		TextLabel desc = new TextLabel(leftMargin, currentY, detailPanel.width - leftMargin - Layout.margin, Layout.textHeight);
		desc.setSingleLine(false);
		desc.setAlignment(9);
		desc.setJustifiedText(MainActivity.instance.getString(item.contentId), true);
		
		// Children are added in the same top-to-bottom order in which their y positions were
		// computed.
		detailPanel.addChild(label);
		detailPanel.addChild(image);
		detailPanel.addChild(intro);
		detailPanel.addChild(desc);
		// The content height ends at the bottom of the description, so the whole body fits inside
		// the kinetic panel.
		detailPanel.height = desc.y + desc.height;
	}
}
