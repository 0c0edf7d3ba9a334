/*
 * Tab panel for the contest rank list that adds three title-bar buttons and answers their clicks
 * with popup dialogs. The constructor sets a RankScene as the layout. updateClipRect builds the
 * buttons and places them right to left from titleBarBounds[0]. onClick tells them apart by zOrder
 * 1, 2 and 3, the same numbers passed first to the ClickableView constructors. The third button
 * carries two stacked child labels, and the lower one stays reachable through timeLabel.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.trade.RankScene;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

public final class ContestPage extends TabPanel implements ClickListener {
    public boolean tipShown;
    /**
     * Null until updateClipRect creates it.
     */
    public ClickableView itemButton;
    public TextLabel timeLabel;

    public ContestPage() {
        super(12015, MainActivity.instance
                .getString(R.string.contest));
        tipShown = false;
        itemButton = null;
        RankScene contestList = new RankScene();
        setLayout(contestList);
    }

    @Override
    public final void onClick(ClickableView view) {
        // The three tests compare zOrder to distinct values, so at most one branch runs per click.
        if (view.zOrder == 1) {
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance
                    .getString(R.string.instructions));
            String msg = MainActivity.instance
                    .getString(R.string.contest_tip);
            dialog.addText(msg, 1);
            dialog.show();
        }
        if (view.zOrder == 2) {
            PopupDialog dialog = new PopupDialog((byte) 3);
            String strCombatEffectiveness = MainActivity.instance
                    .getString(R.string.combat_effectiveness);
            String strSystem = MainActivity.instance.getString(R.string.system);

            dialog.setText(strCombatEffectiveness + strSystem);
            dialog.pollSelection();
            dialog.show();
        }
        if (view.zOrder == 3) {
            PopupDialog dialog = new PopupDialog((byte) 0);
            String strAvoiedContestTip = MainActivity.instance
                    .getString(R.string.tips);
            dialog.setText(strAvoiedContestTip);
            // Both item ids are looked up in the player's items. The loop keeps the last slot that
            // isn't -1, so when both are found the second id's slot wins, and when neither is
            // found slotIndex stays -1. Only the test against -1 uses the value.
            short[] bagsSlots = {
                    GameState.instance.player.findItemSlot(28070),
                    GameState.instance.player.findItemSlot(28071) };
            short slotIndex = -1;
            for (int i = 0; i < bagsSlots.length; i++) {
                if (bagsSlots[i] != -1) {
                    slotIndex = bagsSlots[i];
                }
            }
            // With a slot found, the dialog offers a close button wired to a ButtonHandler for
            // this page; otherwise it only shows the no-item text.
            if (slotIndex != -1) {
                String strItemTip = MainActivity.instance
                        .getString(R.string.use_avoid_contest_item);
                dialog.addText(strItemTip, 33);
                String strYes = MainActivity.instance
                        .getString(R.string.go_to_my_bag);

                dialog.addCloseButton(strYes, new ButtonHandler(this));
            } else {
                String strNoAvoidContestItem = MainActivity.instance
                        .getString(R.string.no_avoid_contest_item);
                dialog.addText(strNoAvoidContestItem, 33);
            }
            dialog.show();
        }
    }

    @Override
    protected final void updateClipRect() {
        super.updateClipRect();
        // Each button is sized from its text by remeasure before the padding is added, so the
        // positions below use the padded width and height.
        ClickableView listButton = new ClickableView(1, 0, 0);
        listButton.setAlignment(36);
        listButton.setFrameResizing(R.drawable.btn_bw9);
        listButton.setSecondaryResizing(R.drawable.btn_bw9);
        listButton.setText(
                MainActivity.instance.getString(R.string.instructions),
                -8401986);
        listButton.remeasure();
        // A pad round the word, so the frame's edge and foot leave it whole (Fighting power's r
        // lay on the edge, its g and p were cut).
        listButton.width += Layout.PADDING << 1;
        listButton.height += Layout.PADDING << 1;
        // The right edge of the first button sits one PADDING left of titleBarBounds[0].
        listButton.x = ContestPage.titleBarBounds[0] - listButton.width
                - Layout.PADDING;
        // Shift binds looser than minus, so y is (titleBarBounds[1] - height) >> 1; e.g. 60 and 40
        // give 10, which centres the button in a span of titleBarBounds[1].
        listButton.y = ContestPage.titleBarBounds[1]
                - listButton.height >> 1;
        listButton.setClickListener(this);
        ClickableView setButton = new ClickableView(2, 0, 0);
        setButton.setAlignment(36);
        setButton.setFrameResizing(R.drawable.btn_bw9);
        setButton.setSecondaryResizing(R.drawable.btn_bw9);
        setButton.setText(MainActivity.instance
                .getString(R.string.combat_effectiveness_system), -8401986);
        setButton.remeasure();
        setButton.width += Layout.PADDING << 1;
        setButton.height += Layout.PADDING << 1;
        // Placed one PADDING to the left of the first button, on the same row.
        setButton.x = listButton.x - setButton.width - Layout.PADDING;
        setButton.y = listButton.y;
        setButton.setClickListener(this);
        itemButton = new ClickableView(3, 0, 0);
        itemButton.setAlignment(36);
        itemButton.setFrameResizing(R.drawable.btn_bw9);
        itemButton.setSecondaryResizing(R.drawable.btn_bw9);
        // One and a half times the second button's width, e.g. 120 gives 180. Its own text is
        // empty, and the two labels below are added as children instead.
        itemButton.width = setButton.width * 3 >> 1;
        itemButton.setText("", -8401986);
        itemButton.x = setButton.x - itemButton.width - Layout.PADDING;
        itemButton.y = setButton.y;
        itemButton.setClickListener(this);

        // The upper label starts one PADDING down and takes half the item button's height;
        // timeLabel starts half a height lower, so the two stack inside the button.
        TextLabel tips = new TextLabel(0, Layout.PADDING);
        String strTips = MainActivity.instance
                .getString(R.string.avoid_contest_item_time);
        tips.setTextStyled(strTips, -1, -8643043,
                1);
        tips.width = itemButton.width;
        tips.height = itemButton.height >> 1;
        tips.setAlignment(36);
        tips.setLineHeight(Layout.LINE_HEIGHT);
        itemButton.addChild(tips);
        timeLabel = new TextLabel(0, Layout.PADDING
                + (itemButton.height >> 1));
        timeLabel.width = itemButton.width;
        timeLabel.height = itemButton.height >> 1;
        timeLabel.setAlignment(36);
        timeLabel.setLineHeight(Layout.LINE_HEIGHT);
        itemButton.addChild(timeLabel);
        addChild(listButton);
        addChild(setButton);
        addChild(itemButton);
    }
}
