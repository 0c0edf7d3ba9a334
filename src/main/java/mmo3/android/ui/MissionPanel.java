/*
 * Builds a centered mission dialog for a quest and an NPC, and turns its button clicks into quest
 * accept or submit requests. The constructor lays everything out on a 420 by 255 design grid
 * scaled to the frame: NPC portrait, title, a scrolling talk area, a scrolling reward area and at
 * most one action button. The talk area's text depends on whether the quest is already taken and
 * complete. Reward item slots report to MissionItemClickListener and MissionSelectListener, and
 * the latter writes the chosen item id into selectedIndex, which onClick reads when submitting.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/* Mission panel showing NPC dialogue, mission title, description
 * scrollbox, rewards and the accept/submit button at the bottom. */
public final class MissionPanel extends ContainerWidget implements ClickListener {
    /**
     * Shared by all panels; Paint flag 1 is ANTI_ALIAS_FLAG, and the color is set again on each
     * draw.
     */
    private static Paint fillPaint = new Paint(1);
    private Npc npc = null;

    /**
     * Quest shown by the panel; the item listeners read its condition arrays through this field.
     */
    QuestData quest = null;

    /**
     * Optional dialog that opened this panel, disposed together with the panel on accept or
     * submit; while it is set, the close button only disposes the panel, without the touch update.
     */
    private PopupDialog dialog = null;
    /**
     * Holds the id of the chosen finishConditions item, not its position; -1 means nothing has
     * been chosen yet.
     */
    int selectedIndex = -1;

    static {
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
    }

    public MissionPanel(Npc npc, QuestData quest) {
        this(npc, quest, null);
    }

    public MissionPanel(Npc npc, QuestData quest, PopupDialog dialog) {
        // 16001 is the same id the panel passes to TouchDispatcher.updateById after disposing.
        super(16001);
        this.npc = npc;
        this.quest = quest;
        this.dialog = dialog;
        ImageWidget frame = new ImageWidget(0, 0);
        frame.setAccepting(true);
        frame.setFrameResizing(R.drawable.bg_rw);
        // The frame is 29/16 of offsetX wide and centered on (offsetX, offsetY); e.g. offsetX 400
        // gives width 725 and x 400 - 362 = 38.
        frame.width = ScreenMetrics.offsetX * 29 >> 4;
        frame.height = ScreenMetrics.offsetY * 29 >> 4;
        frame.x = ScreenMetrics.offsetX - (frame.width >> 1);
        frame.y = ScreenMetrics.offsetY - (frame.height >> 1);
        // The close button gets zOrder 0, which onClick treats as close, and is moved to the
        // frame's top-right corner.
        ClickableView closeButton = new ClickableView(0, frame.x, frame.y);
        closeButton.setFrameResizing(R.drawable.icon_close);
        closeButton.setSecondaryResizing(R.drawable.icon_close_click);
        closeButton.x += frame.width - closeButton.width;
        closeButton.y += closeButton.height >> 2;
        closeButton.setClickListener(this);
        if (this.npc != null && this.npc.getAnimationData() != null) {
            ImageLoader loader = this.npc.getAnimationData();
            AnimatedSprite sprite = new AnimatedSprite(loader);
            sprite.playAnimation(-1);
            sprite.updateAnimation(false);
            EffectView portrait = new EffectView(sprite);
            // The portrait box starts at (10, 34) and is 59 by 66 on the design grid; because >>
            // binds looser than -, each += adds half of the box size minus the portrait size,
            // which centers the portrait in the box.
            portrait.x = frame.width * 10 / 420;
            portrait.y = frame.height * 34 / 255;
            portrait.x += frame.width * 59 / 420 - portrait.width >> 1;
            portrait.y += frame.height * 66 / 255 - portrait.height >> 1;
            frame.addChild(portrait);
        }

        TextLabel titleLabel = new TextLabel(frame.width * 84 / 420, frame.height * 23 / 255);
        titleLabel.setTextStyled(quest.name, -205956, -13753339, Layout.shadowRadius);
        // Shifting up by its own height puts the label's bottom edge on row 23.
        titleLabel.y -= titleLabel.height;
        frame.addChild(titleLabel);
        KineticPanel talkPanel = new KineticPanel(frame.width * 86 / 420, frame.height * 39 / 255,
                frame.width * 312 / 420, frame.height * 80 / 255, (byte) 0);
        ContainerWidget talkContent = new ContainerWidget(17001);
        talkContent.x = 0;
        talkContent.y = 0;
        talkContent.width = talkPanel.width;
        // Three cases: a quest not yet taken shows the NPC's line with the player's line below it;
        // a taken, complete quest shows resultText; a taken, incomplete quest shows finishText.
        // The last two are centered vertically in the panel.
        if (GameState.findQuest(quest.id) == null) {
            TextLabel npcLine = new TextLabel(0, 0);
            npcLine.width = talkPanel.width;
            npcLine.setAlignment(9);
            npcLine.setSingleLine(false);
            // The label is added whether or not text was set.
            if (quest.description != "" && quest.description != null && !quest.description.equals("")) {
                npcLine.setJustifiedText(this.npc.label + "\uff1a\u201c" + quest.description + "\u201d", false);
            }

            talkContent.addChild(npcLine);
            TextLabel playerLine = new TextLabel(0, npcLine.height + Layout.lineGap);
            playerLine.width = talkPanel.width;
            playerLine.setAlignment(9);
            playerLine.setSingleLine(false);
            if (quest.summary != "" && quest.summary != null && !quest.summary.equals("")) {
                playerLine.setJustifiedText("\u6211\uff1a\u201c" + quest.summary + "\u201d", false);
            }

            talkContent.addChild(playerLine);
            // The content height ends at the player line's bottom, so the panel can scroll down to
            // it.
            talkContent.height = playerLine.y + playerLine.height;
        } else if (GameState.findQuest(quest.id) != null && quest.isComplete()) {
            TextLabel resultLine = new TextLabel(0, 0);
            resultLine.width = talkPanel.width;
            resultLine.setAlignment(9);
            resultLine.setSingleLine(false);
            resultLine.setJustifiedText("" + quest.resultText, false);
            resultLine.y += talkPanel.height - resultLine.height >> 1;
            talkContent.addChild(resultLine);
            talkContent.height = talkPanel.height;
        } else if (GameState.findQuest(quest.id) != null && !quest.isComplete()) {
            TextLabel finishLine = new TextLabel(0, 0);
            finishLine.width = talkPanel.width;
            finishLine.setAlignment(9);
            finishLine.setSingleLine(false);
            finishLine.setJustifiedText("" + quest.finishText, false);
            finishLine.y += talkPanel.height - finishLine.height >> 1;
            talkContent.addChild(finishLine);
            talkContent.height = talkPanel.height;
        }

        talkPanel.setContent(talkContent);
        frame.addChild(talkPanel);
        // The reward heading sits one gap below the talk panel, at column 55.
        ImageWidget rewardTitle = new ImageWidget(frame.width * 55 / 420, talkPanel.y + talkPanel.height + Layout.gap);
        rewardTitle.setFrameResizing(R.drawable.bt_rwjl);
        frame.addChild(rewardTitle);
        int rewardLeft = rewardTitle.x;
        int rewardTop = Layout.gap + rewardTitle.y + rewardTitle.height;
        // The reward panel reaches from the heading down to row 200 and across to column 398.
        KineticPanel rewardPanel = new KineticPanel(rewardLeft, rewardTop, frame.width * 398 / 420 - rewardLeft,
                frame.height * 200 / 255 - rewardTop, (byte) 0);
        ContainerWidget rewardContent = new ContainerWidget(17001);
        rewardContent.x = 0;
        rewardContent.y = 0;
        rewardContent.width = rewardPanel.width;
        int left = 0;
        // Amounts and icons are parallel arrays; only positive amounts get an icon and a label,
        // and each pair moves left to the label's right edge plus two gaps.
        int[] amounts = {quest.goldReward, quest.moneyReward, quest.expReward};
        int[] icons = new int[3];
        icons[0] = R.drawable.silver;
        icons[1] = R.drawable.copper;
        icons[2] = R.drawable.info_exp;
        int rowHeight = 0;
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                ImageWidget icon = new ImageWidget(left, 0);
                icon.setFrameResizing(icons[i]);
                // Centers the icon within the slot height, the height of the amount
                // label.
                icon.y += (GameState.sizes[1] - icon.height) / 2;
                rewardContent.addChild(icon);
                // A slot high: less 2 units (12 px) it was a thin bar that cut the amount through the
                // middle, and the icon above it.
                TextLabel amountLabel = new TextLabel(icon.x + icon.width + Layout.gap, 0, frame.width / 5,
                        GameState.sizes[1]);
                amountLabel.setFrameResizing(R.drawable.button9);
                amountLabel.setTextStyled(String.valueOf(amounts[i]), -205956, -13753339, Layout.shadowRadius);
                rewardContent.addChild(amountLabel);
                // rowHeight keeps the height of the last label shown, so it stays 0 when no amount
                // is positive, and the item rows then start one gap from the top.
                rowHeight = amountLabel.height;
                left = amountLabel.x + amountLabel.width + (Layout.gap << 1);
            }
        }

        int top = Layout.gap + rowHeight;
        if (quest.acceptConditions != null && quest.acceptConditions.length > 0) {
            ImageWidget itemsTitle = new ImageWidget(0, top);
            itemsTitle.setFrameResizing(R.drawable.pic_wp);
            itemsTitle.y += GameState.sizes[1] - itemsTitle.height >> 1;
            rewardContent.addChild(itemsTitle);
            int itemLeft = itemsTitle.x + itemsTitle.width + (Layout.gap << 1);
            ItemSlot slot = null;
            // One listener serves all slots; each slot's zOrder is its index i, which the listener
            // uses to look up acceptConditions.
            MissionItemClickListener itemListener = new MissionItemClickListener(this);
            for (int i = 0; i < quest.acceptConditions.length; i++) {
                slot = new ItemSlot(i, itemLeft, top, GameState.sizes[0], GameState.sizes[1]);
                slot.setStack(quest.acceptConditions[i]);
                slot.setClickListener(itemListener);
                rewardContent.addChild(slot);
                itemLeft += slot.width + (Layout.gap << 1);
            }
            // slot is the last one created; the length check above guarantees that it exists.
            top += slot.height;
        }

        if (quest.finishConditions != null && quest.finishConditions.length > 0) {
            ImageWidget choiceTitle = new ImageWidget(0, top);
            choiceTitle.setFrameResizing(R.drawable.pic_kxwp);
            choiceTitle.y += GameState.sizes[1] - choiceTitle.height >> 1;
            rewardContent.addChild(choiceTitle);
            int itemLeft = choiceTitle.x + choiceTitle.width + (Layout.gap << 1);
            ItemSlot[] slots = new ItemSlot[quest.finishConditions.length];
            ImageWidget[] marks = new ImageWidget[quest.finishConditions.length];
            // The listener shares the marks array so it can hide every frame and show the picked
            // one.
            MissionSelectListener selectListener = new MissionSelectListener(this, marks);
            for (int i = 0; i < quest.finishConditions.length; i++) {
                slots[i] = new ItemSlot(i, itemLeft, top, GameState.sizes[0], GameState.sizes[1]);
                slots[i].setStack(quest.finishConditions[i]);
                slots[i].setClickListener(selectListener);
                rewardContent.addChild(slots[i]);
                // Selection frame drawn over the slot, shown when it is picked.
                marks[i] = new ImageWidget(slots[i].x, slots[i].y, slots[i].width, slots[i].height);
                marks[i].setFrameResizing(R.drawable.bg_xz);
                marks[i].setActive(false);
                rewardContent.addChild(marks[i]);
                itemLeft += slots[i].width + (Layout.gap << 1);
            }
            // The first slot's height moves top past the choice row.
            top += slots[0].height;
        }

        // The total content height lets the panel scroll to the last row.
        rewardContent.height = top;
        rewardPanel.setContent(rewardContent);
        frame.addChild(rewardPanel);
        // The action button has zOrder 1. It is a submit button when the quest is taken, complete
        // and the player isn't busy, and an accept button when the quest isn't taken and canAccept
        // holds; otherwise no button is added.
        if (GameState.findQuest(quest.id) != null) {
            if (quest.isComplete() && !GameState.instance.player.isBusy()) {
                ClickableView submitButton = new ClickableView(1, 0, frame.height * 205 / 255);
                submitButton.setFrameResizing(R.drawable.btn_zb);
                submitButton.setSecondaryFrame(R.drawable.btn_zb, (byte) 1, false);
                // (frame width minus button width) >> 1 centers the button horizontally.
                submitButton.x = frame.width - submitButton.width >> 1;
                submitButton.setLineHeight(Layout.fontSmall);
                submitButton.setTextStyled(MainActivity.instance.getString(R.string.submit_mission), -205956, -13753339,
                        Layout.shadowRadius);
                submitButton.setClickListener(this);
                frame.addChild(submitButton);
            }
        } else if (quest.canAccept()) {
            ClickableView acceptButton = new ClickableView(1, 0, frame.height * 205 / 255);
            acceptButton.setFrameResizing(R.drawable.btn_zb);
            acceptButton.setSecondaryFrame(R.drawable.btn_zb, (byte) 1, false);
            acceptButton.x = frame.width - acceptButton.width >> 1;
            // At the small size Accept mission fits its button (at the text size it ran past it).
            acceptButton.setLineHeight(Layout.fontSmall);
            acceptButton.setTextStyled(MainActivity.instance.getString(R.string.accept_mission), -205956, -13753339,
                    Layout.shadowRadius);
            acceptButton.setClickListener(this);
            frame.addChild(acceptButton);
        }

        this.addChild(frame);
        this.addChild((Widget) closeButton);
        this.enabled = true;
    }

    @Override
    public final void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        // Each draw fills the panel's whole area with the shared paint, after the base background.
        fillPaint.setColor(1879048192);
        Layout.fillRect(canvas, this.width, this.height, fillPaint);
    }

    @Override
    public final void onClick(ClickableView clicked) {
        // Clicks are told apart by zOrder: 0 is close and 1 is the action button; any other tag
        // returns without closing.
        switch (clicked.zOrder) {
            case 0:
                // With no owning dialog, close the panel and refresh touch for id 16001; with one,
                // break to the plain dispose at the end.
                if (this.dialog == null) {
                    this.dispose();
                    TouchDispatcher.updateById(16001);
                    return;
                }
                break;
            case 1:
                // A taken quest is submitted only when complete; an incomplete one returns here
                // and keeps the panel open.
                if (GameState.findQuest(this.quest.id) != null) {
                    if (this.quest.isComplete()) {
                        if (this.quest.finishConditions != null && this.quest.finishConditions.length > 0) {
                            // With several choices the player must pick one first, and the panel
                            // stays open with a tip; with one choice its item id is taken
                            // automatically; with none, selectedIndex is sent as it is.
                            if (this.quest.finishConditions.length > 1) {
                                if (this.selectedIndex == -1) {
                                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_mission_item));
                                    return;
                                }
                            } else {
                                this.selectedIndex = this.quest.finishConditions[0].item.id;
                            }
                        }

                        if (this.dialog != null) {
                            this.dialog.dispose();
                        }

                        this.dispose();
                        TouchDispatcher.updateById(16001);
                        // isAutoSubmit picks which packet builder carries the quest id and the
                        // chosen item id.
                        if (GameState.instance.player.isAutoSubmit()) {
                            Packet packet = Packet.ofIntInt(this.quest.id, this.selectedIndex);
                            GameView.send(true, packet);
                            return;
                        }

                        Packet packet = Packet.makeIntPairCommand(this.quest.id, this.selectedIndex);
                        GameView.send(true, packet);
                    }
                    return;
                }

                if (this.quest.canAccept()) {
                    if (this.dialog != null) {
                        this.dialog.dispose();
                    }

                    // The panel closes before the full-list check, so when the list is full the
                    // tip shows with the panel already gone.
                    this.dispose();
                    TouchDispatcher.updateById(16001);
                    if (GameState.isSlotsFull()) {
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.mission_list_full));
                        return;
                    }

                    // The accept request carries the quest id and the NPC's tileId.
                    Packet packet = Packet.createIntShortWithCount(this.quest.id, this.npc.tileId);
                    GameView.send(true, packet);
                    return;
                }
                // A quest that is neither taken nor acceptable breaks out of the switch and just
                // closes the panel.
                break;
            default:
                return;
        }
        this.dispose();
    }
}
