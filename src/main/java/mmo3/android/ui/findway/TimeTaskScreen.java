/*
 * Shows a list of timed tasks fetched from the server and lets the player path to the selected
 * one. loadContent sends a type-3 player request, and onResult parses the reply into FindWayInfo
 * entries. populateTasks then filters them by the player's subIndex and level range, inserts a
 * fixed time-task entry, and adds one FindWayPanel per entry. Choosing an entry fills the detail
 * pane, sets the id-5 button's state and text, and stores currentTask. A click on that button then
 * either sends the tower command or starts path finding with that task.
 */
package mmo3.android.ui.findway;

import android.graphics.Color;

import com.lantenor.game.uc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.stream.PrefixedReader;
import mmo3.android.chatinput.RewardPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.OnItemChosenListener;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.trade.IntArrayCallback;
import mmo3.android.trade.SubMenuPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class TimeTaskScreen extends HelpScreen implements OnItemChosenListener, ClickListener {
	/**
	 * Called after each successful list load, if one has been set.
	 */
	private IntArrayCallback listener;
	protected FindWayInfo currentTask;
	public RewardPanel rewardView;
	public ClickableView actionButton;
	@Override
	protected ContainerWidget createContent(int w) {
		return new SubMenuPanel(4, 0, w, 0);
	}

	@Override
	protected void setupButton(ClickableView button) {
		// Routes clicks on the base class's bottom button to onClick.
		button.setClickListener((ClickListener) this);
	}
	
	@Override
	protected void loadContent() {
		// The type byte 3 matches the only case that onResult handles. This screen is registered
		// for the reply, and then the request is sent.
		Packet request = Packet.buildPlayerByteRequest((byte)3);
		GameState.sendPacket(request, this);
		GameView.send(false, request);
	}
	
	private void populateTasks(List /*<FindWayInfo>*/ target) {
		for (Iterator it = target.iterator(); it.hasNext();) {
			FindWayInfo info = (FindWayInfo)it.next();
			// Index 4 entries are relabelled before filtering, so the label changes even if the
			// entry is removed below.
			if (info.index == 4) {
				info.findWayLabel = "進入通天塔";
			}
			if (info.index == 1) {
				// Index 1 is kept only for subIndex 1 or 2, and index 2 only for subIndex 4 or 5.
				// Other indexes skip this check.
				if (GameState.instance.player.subIndex != 2 && GameState.instance.player.subIndex != 1) {
					// Removing through the iterator keeps the loop valid. continue skips the level
					// check for an entry that is already gone.
					it.remove();
					continue;
				}
			} else if (info.index == 2) {
				if (GameState.instance.player.subIndex != 4 && GameState.instance.player.subIndex != 5) {
					it.remove();
					continue;
				}
			}
			// icon holds an inclusive "min-max" range. "30-40" keeps players at levels 30 to 40
			// and drops a level 41 player.
			String[] levelRange = info.icon.split("-");
			if (GameState.instance.player.level < Integer.parseInt(levelRange[0]) || GameState.instance.player.level > Integer.parseInt(levelRange[1])) {
				it.remove();
			}
		}
		FindWayInfo timeTask = new FindWayInfo();
		
		timeTask.description = "請到洛陽和青州的NPC“公告欄”查看詳細的時段任務內容。";
		timeTask.name = "时段任务";
		timeTask.findWayLabel = "前往";
		timeTask.extra = new QuestData((short)0);
		// Which target and repeatType the time task uses depends on whether the current map's
		// selectedId is 1006.
		if (GameState.currentMap.selectedId == 1006) {
			timeTask.extra.targetId = 1006;
			timeTask.extra.repeatType = 32;
		} else {
			timeTask.extra.targetId = 10;
			timeTask.extra.repeatType = 22;
		}
		// Inserted as the second entry, or as the first when nothing survived filtering. A size of
		// 0 gives index 0, and a size of 3 gives index 1.
		target.add(Math.min(1, target.size()), timeTask);
		
		int len = 0;
		Iterator iter = target.iterator();
		while (iter.hasNext()) {
			FindWayInfo info = (FindWayInfo)iter.next();
			FindWayPanel panel = new FindWayPanel(info);
			// zOrder records each panel's position in the list.
			panel.zOrder = len++;
			((SubMenuPanel)contentView).addEntry(panel);
		}
		((SubMenuPanel)contentView).collapseItem(0);
	}

	@Override
	public void onResult(Packet packet) {
		// Reads a type byte first. Any type other than 3 is ignored.
		PrefixedReader buffer = new PrefixedReader(packet.payload);
		try {
			byte type = buffer.readByte();
			switch (type) {
			case 3:
				int itemCount = buffer.readInt();
				
				List /*<FindWayInfo>*/ target = new ArrayList();
				for (int i = 0; i < itemCount; i++) {
					FindWayInfo info = FindWayInfo.read(buffer);
					// Entries that FindWayInfo.read returns as null are dropped, so the list can
					// be shorter than itemCount.
					if (info != null) {
						target.add(info);
					}
				}
				
				populateTasks(target);
				if (listener != null) {
					listener.apply();
				}
				
				break;
			}
		} catch (IOException ioe) {
			// A read failure throws before populateTasks runs, so the partial local list is
			// discarded and the listener is not called.
			ioe.printStackTrace();
		} finally {
			Layout.closeQuietly((InputStream) buffer);
		}
	}
	@Override
	public void updateClipRect() {
		// The select listener can only be set after super has created contentView.
		super.updateClipRect();
		((SubMenuPanel)contentView).setSelectListener(this);
	}
	@Override
	public void onItemChosen(int menuId, int itemIndex) {
		// notifySelect's return value is cast to the FindWayPanel for the chosen row.
		FindWayPanel panel = (FindWayPanel)((SubMenuPanel)contentView).notifySelect(-1, itemIndex);
		FindWayInfo info = panel.info;
		
		KineticPanel kPanel = (KineticPanel)detailPanel.parent;
		kPanel.reset();
		detailPanel.removeAllChildren();

		int currentY = Layout.gap << 2;
		int leftMargin = Layout.margin << 2;
		
		// The button is active only when the player's level is inside the range. The panel then
		// loses the button's height, as in the base layout. Entries without a range keep the
		// button state and panel height from the previous selection.
		if (info.icon != null && info.icon.length() > 0) {
			String[] levelRange = info.icon.split("-");
			if (GameState.instance.player.level < Integer.parseInt(levelRange[0]) || GameState.instance.player.level > Integer.parseInt(levelRange[1])) {
				findChildById(5).setActive(false);
				kPanel.height = height - (Layout.unit << 2) * 2;
			} else {
				findChildById(5).setActive(true);
				kPanel.height = height - (Layout.unit << 2) * 2;
				kPanel.height -= findChildById(5).height;
			}
		}
		actionButton = (ClickableView)findChildById(5);
		// An empty label leaves the button showing its previous text.
		if (info.findWayLabel.length() > 0) {
			actionButton.setPlainText(info.findWayLabel);
		}
		
		ContainerWidget descBox = new ContainerWidget(17001, 0, currentY, detailPanel.width, Layout.textHeight + Layout.padding);
		
		TextLabel label = new TextLabel(leftMargin, 0);
		label.setTextStyled(MainActivity.instance.getString(R.string.simple_desc), Color.WHITE, 0xff2e2405, Layout.labelStyle);
		descBox.addChild(label);
		
		// textX is the value column, placed one margin after the caption label. The reward, level
		// and completion rows reuse it.
		int textX = label.x + label.width + Layout.margin;
		TextLabel text = new TextLabel(textX, 0, descBox.width - textX - Layout.margin, Layout.textHeight);
		text.setSingleLine(false);
		text.setAlignment(9);
		text.setJustifiedText(info.description, true);
		descBox.addChild(text);
		// text.y is 0 inside descBox, so this adds the description's height plus two margins.
		currentY += text.y + text.height + (Layout.margin << 1);
		
		ContainerWidget extraView = new ContainerWidget(17001, 0, currentY, detailPanel.width, detailPanel.height);
		extraView.setAccepting(true);
		// The reward block appears when cost, level, duration, count and the entry count add up to
		// more than zero.
		if (info.cost + info.level + info.duration + info.count + info.entries.length > 0) {
			label = new TextLabel(leftMargin, 0);
			rewardView = new RewardPanel(textX, detailPanel.width - textX);
			rewardView.layoutRewards(info.cost, info.level, info.duration, info.count, info.entries);
			label.setTextStyled(MainActivity.instance.getString(R.string.reward), Color.WHITE, 0xff2e2405, Layout.labelStyle);
			extraView.addChild(label);
			extraView.addChild(rewardView);
			currentY += label.y + label.height + rewardView.height;
		}
		
		// 等级
		ContainerWidget levelContainer = new ContainerWidget(17001, 0, currentY, detailPanel.width, Layout.textHeight);
		// The level row shows the raw range text from icon, such as "30-40".
		if (info.icon != null && info.icon.length() > 0) {
			TextLabel levelText = new TextLabel(leftMargin, 0);
			TextLabel levelNumber = new TextLabel(textX, 0);
			levelText.setTextStyled(MainActivity.instance.getString(R.string.level), Color.WHITE, 0xff2e2405, Layout.labelStyle);
			levelNumber.setPlainText(info.icon);
			levelContainer.addChild(levelText);
			levelContainer.addChild(levelNumber);
			currentY += levelText.height;
		}
		
		// The completion row is added straight to detailPanel but created inactive. Its height
		// still moves currentY down.
		if (info.extra != null && info.index != -1) {
			ContainerWidget completionBox = new ContainerWidget(17001, 0, currentY, detailPanel.width, Layout.textHeight);
			label = new TextLabel(leftMargin, 0);
			text = new TextLabel(textX, 0);
			label.setTextStyled(MainActivity.instance.getString(R.string.completion), Color.WHITE, 0xff2e2405, Layout.labelStyle);
			text.setPlainText(info.extra.finished ? MainActivity.instance.getString(R.string.have_achieved) : MainActivity.instance.getString(R.string.not_achieve));
			text.x = label.x + label.width + Layout.margin;
			completionBox.addChild(label);
			completionBox.addChild(text);
			currentY += label.height;
			completionBox.setActive(false);
			detailPanel.addChild(completionBox);
		}
		
		this.detailPanel.addChild(descBox);
		this.detailPanel.addChild(extraView);
		this.detailPanel.addChild(levelContainer);
		// The content height is the sum of the rows that were added.
		this.detailPanel.height = currentY;
		// onClick acts on this stored task, so it relies on a selection having been made first.
		currentTask = panel.info;
	}
	@Override
	public void onClick(ClickableView sender) {
		if (sender.zOrder == 5) {
			// Index 4 sends the tower command with the player's tile coordinates, each cast to a
			// byte. A tile of 200 becomes -56.
			if (currentTask.index == 4) {
				Packet p = Packet.ofBytes(GameState.towerCommand, (byte)GameState.instance.player.getTileX(), (byte)GameState.instance.player.getTileY());
				GameView.send(false, p);
			} else {
				QuestData data = currentTask.extra;
				// Any other task starts path finding to its QuestData.
				GameView.instance.findWay(data, true);
			}
		}
	}
	public void setListener(IntArrayCallback listener) {
		this.listener = listener;
	}
}
