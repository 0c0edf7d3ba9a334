/*
 * Builds and runs a two-column enhance and mix screen for items. Result packets with opcode 195
 * fill a column of category buttons and a list of recipes. A selected recipe shows its result
 * item, its description and up to four material slots with owned and needed counts. The confirm
 * dialogs lead to tryMix, which checks costs and materials before it sends a request packet.
 * updateClipRect must run before showNode, setMixEnabled or onResult, because they use the widgets
 * it creates. selectedNode, itemIndex and selectedIndex are shared between the display code and
 * the request that tryMix sends.
 */
package mmo3.android.trade;

import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import app.android.barrier.ShopPanel;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;

public final class EnhanceMixPanel extends MenuPanel {
    /**
     * Category buttons from a type 1 result are stacked here, and its height is set to the bottom
     * edge of the last button.
     */
    public mmo3.android.ui.list.ContainerWidget itemList;
    private mmo3.android.ui.list.ClickableView mixButton;
    public mmo3.android.ui.list.MenuList scrollBar;
    /**
     * Called with 0 at the end of every opcode 195 result, whatever the payload type, when set.
     */
    private IntArrayCallback listener;
    private mmo3.android.ui.list.TextLabel costLabel = null;
    /**
     * Set by showNode to the first sub-item of the node it shows, or null when that node has no
     * sub-items.
     */
    private game.android.battle.Item3 shownNode = null;
    private game.android.battle.Item3 lastNode = null;
    /**
     * Height given to costPanel when the shown node has no sub-items, so the description fills the
     * ingredient area.
     */
    int costValue = 0;
    /**
     * Height given to costPanel when the shown node has sub-items, leaving room for the hint and
     * material slots below it.
     */
    int bindValue = 0;
    /**
     * Recipe ids from the last type 2 result, in the same order as the recipes added to scrollBar.
     */
    Vector itemIds = new Vector();
    /**
     * Overwritten by the first byte of each category entry in a type 1 result, so it ends up
     * holding the last entry's value. tryMix sends it in the request packet.
     */
    byte itemIndex = 0;
    private mmo3.android.ui.list.ClickListener itemClick = new PanelClickListener(this);
    private mmo3.android.ui.list.ImageWidget leftPanel = null;
    public mmo3.android.ui.list.ImageWidget rightPanel = null;
    mmo3.android.ui.list.ImageWidget ingredientPanel = null;
    private mmo3.android.ui.list.ItemSlot itemPreview = null;
    private mmo3.android.ui.list.TextLabel titleLabel = null;
    private mmo3.android.ui.list.KineticPanel costPanel = null;
    /**
     * The slot arrays below hold four entries each, one per material position, built once in
     * updateClipRect.
     */
    private mmo3.android.ui.list.TextLabel[] slotNames = null;
    private mmo3.android.ui.list.TextLabel[] slotCounts = null;
    private mmo3.android.ui.list.ImageWidget hintPanel = null;
    public mmo3.android.ui.list.KineticPanel resultPanel = null;
    private mmo3.android.chatinput.EffectView itemView = null;
    private mmo3.android.ui.list.KineticPanel leftContent = null;
    private mmo3.android.ui.list.ImageWidget[] slotPanels = null;
    private mmo3.android.ui.list.KineticPanel rightContent = null;
    private mmo3.android.ui.list.ItemSlot[] slotIcons = null;
    private Vector itemButtons = null;
    private int listWidth = 0;
    /**
     * The node last shown by showNode. confirmBuy and confirmMix do nothing while it is null.
     */
    game.android.battle.Item3 selectedNode = null;
    private mmo3.android.ui.list.OnSelectListener bindListener = new SelectionListener2(this);
    /**
     * Starts at -1 and is sent as it stands in the mix request packet.
     */
    int selectedIndex = -1;
    /**
     * Matches the id given to the item info button in updateClipRect.
     */
    private final int itemButtonId = 102;
    /**
     * Matches the id given to mixButton in updateClipRect.
     */
    private final int mixButtonId = 103;
    /**
     * Matches the offset added to each category byte when category buttons get their z-order in
     * onResult.
     */
    private final int typeIdBase = 1000;
    private mmo3.android.ui.list.ClickListener slotClick = new ItemDisplayListener(this);
    /**
     * Value 1 selects the fashion texts. Any other value selects the rider and enhance texts.
     */
    public int mode;

    /**
     * Delegates to the private constructor. Its byte argument is never read.
     */
    public EnhanceMixPanel(int mode) {
        this(mode, (byte) 0);
    }

    private EnhanceMixPanel(int mode, byte unused) {
        super(13543);
        this.mode = mode;
    }

    /**
     * Fills the right column for one recipe node: preview tile, name, description, material slots
     * and, for equipment, an animated avatar. It also resizes costPanel depending on whether the
     * node lists materials. When sub-items exist, the array must hold at least one entry and at
     * most four, one for each slot built in updateClipRect.
     */
    final void showNode(game.android.battle.Item3 node) {
        this.itemPreview.setTile(node);
        this.titleLabel.setPlainText(node.name);
        this.rightPanel.setActive(true);
        this.costLabel.setJustifiedText(node.getDescription(), true);
        this.costPanel.reset();
        this.selectedNode = node;
        // With materials, costPanel shrinks to bindValue so the hint and result panels fit below
        // it. Without materials it grows to costValue and those panels are hidden.
        if (node.subItems != null) {
            this.costPanel.height = this.bindValue;
            this.hintPanel.setActive(true);
            this.resultPanel.setActive(true);
            int index = 0;
            for (int idx = 0; idx < node.subItems.length; idx++) {
                // Sub-items fill slots from the front. For example, two materials use slots 0 and
                // 1, and slots 2 and 3 are hidden by the loop after this one.
                this.slotIcons[index].setTile(node.subItems[idx]);
                // Horizontal centre of the icon. The name and count labels are each shifted so
                // that their own centres line up with it.
                int center = this.slotIcons[index].x + (this.slotIcons[index].width / 2);
                // Names longer than four characters keep only the first three, followed by the
                // ellipsis string. A six-character name shows three characters and the ellipsis,
                // while a four-character name is shown whole.
                if (node.subItems[idx].name.length() > 4) {
                    String str = node.subItems[idx].name.substring(0, 3);
                    this.slotNames[index].setHighlightedText(str + MainActivity.instance.getString(R.string.ellipsis));
                } else {
                    this.slotNames[index].setHighlightedText(node.subItems[idx].name);
                }
                this.slotNames[index].x = center - (this.slotNames[index].width / 2);
                // speed holds the needed count parsed from the result packet. The owned count is
                // capped at it: owning 7 of 5 shows 5/5, while owning 2 of 5 shows 2/5, each
                // wrapped in the bracket strings.
                if (GameState.instance.player.sumCount(node.subItems[idx].id) >= node.subItems[idx].speed) {
                    this.slotCounts[index].setHighlightedText(MainActivity.instance.getString(R.string.left_brackets) + node.subItems[idx].speed + MainActivity.instance.getString(R.string.slash) + node.subItems[idx].speed + MainActivity.instance.getString(R.string.right_brackets));
                } else {
                    this.slotCounts[index].setHighlightedText(MainActivity.instance.getString(R.string.left_brackets) + GameState.instance.player.sumCount(node.subItems[idx].id) + MainActivity.instance.getString(R.string.slash) + node.subItems[idx].speed + MainActivity.instance.getString(R.string.right_brackets));
                }
                this.slotCounts[index].x = center - (this.slotCounts[index].width / 2);
                this.slotIcons[index].setActive(true);
                this.slotNames[index].setActive(true);
                this.slotCounts[index].setActive(true);
                index++;
            }
            // Sets the container holding the slot widgets to end one margin below the last count
            // label filled, so resultPanel scrolls over filled slots only. index is at least 1
            // here whenever sub-items is non-empty.
            this.slotCounts[index - 1].parent.height = this.slotCounts[index - 1].y + this.slotCounts[index - 1].height + mmo3.android.archive.Layout.margin;
            while (index < this.slotIcons.length) {
                this.slotIcons[index].setActive(false);
                this.slotNames[index].setActive(false);
                this.slotCounts[index].setActive(false);
                index++;
            }
            // Resets the scroll state so each newly shown node starts at the top of its material
            // list.
            this.resultPanel.reset();
        } else {
            this.costPanel.height = this.costValue;
            this.hintPanel.setActive(false);
            this.resultPanel.setActive(false);
        }
        // Only Equipment nodes get an avatar. The preview is built from the result of GameState's
        // player.copy(), not from that player itself.
        if (node instanceof Equipment) {
            Equipment equipInfo = (Equipment) node;
            PlayerCharacter player = (PlayerCharacter) GameState.instance.player.copy();
            AnimatedSprite avatar = player.createInfo(equipInfo);
            avatar.playAnimation(-1);
            avatar.updateAnimation(false);
            this.itemView.setEffect(avatar);
            // Centres the avatar at three quarters of the right panel's width. With a panel width
            // of 400 and a view width of 80, x becomes 300 - 40 = 260.
            this.itemView.x = (this.rightPanel.width * 3) >> 2;
            this.itemView.x -= this.itemView.width >> 1;
            // The vertical centre is half of costPanel's bottom edge. With y 100 and height 200
            // that gives 150, then half the view height is subtracted.
            this.itemView.y = (this.costPanel.y + this.costPanel.height) >> 1;
            this.itemView.y -= this.itemView.height >> 1;
        }
        this.lastNode = node;
        this.shownNode = node.subItems != null ? node.subItems[0] : null;
    }

    /** Checks the currencies and materials of the node and, if all suffice, sends the mix request. */
    static void tryMix(EnhanceMixPanel panel, game.android.battle.Item3 node) {
        boolean canAfford;
        // The mix stops here when GameView.checkCost returns true for the node's first three cost
        // values.
        if (GameView.checkCost(node.agility, node.intellect, node.spirit)) {
            canAfford = false;
        } else if (node.luck > GameState.instance.player.fame) {
            int required = node.luck;
            mmo3.android.archive.RichText text = new mmo3.android.archive.RichText(mmo3.android.archive.Layout.baseUnit);
            text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_1));
            text.appendText("\n");
            text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_2));
            text.appendText(MainActivity.instance.getString(R.string.honor));
            text.appendInt(required);
            text.appendText("\n");
            text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_3));
            text.appendText(MainActivity.instance.getString(R.string.honor));
            text.appendInt(GameState.instance.player.fame);
            text.appendText("\n");
            text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_4));
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.sure));
            dialog.addAlignedText(text, 36);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new InsufficientFundsListener(panel));
            dialog.addButton(MainActivity.instance.getString(R.string.cancel), PopupDialog.wrap(dialog));
            dialog.show();
            canAfford = false;
        } else {
            canAfford = true;
        }
        if (canAfford) {
            boolean hasMaterials = true;
            // Materials are checked in slot order and only the first one short is reported. The
            // loop breaks after showing its dialog, so a single dialog appears even when several
            // materials are missing.
            if (node.subItems != null) {
                for (int idx = 0; idx < node.subItems.length; idx++) {
                    if (GameState.instance.player.sumCount(node.subItems[idx].id) < node.subItems[idx].speed) {
                        mmo3.android.archive.RichText text = new mmo3.android.archive.RichText(mmo3.android.archive.Layout.baseUnit);
                        text.setColor(-13753339);
                        text.appendText(MainActivity.instance.getString(R.string.equip_enhance_notenough1) + "[ ");
                        byte color = node.subItems[idx].color;
                        short durability = node.subItems[idx].durability;
                        // Item icons are drawn as a background chosen by color, overlaid with the
                        // icon indexed by durability. The dialogs and cost lines all use this same
                        // pair.
                        text.appendIcons(new mmo3.android.archive.CachedImage[]{GameState.bgIcons[color], GameState.icons[durability]});
                        text.appendText(node.subItems[idx].name + " ]");
                        text.appendText(MainActivity.instance.getString(R.string.equip_enhance_notenough2));
                        PopupDialog dialog = new PopupDialog((byte) 0);
                        dialog.setText(MainActivity.instance.getString(R.string.sure));
                        dialog.addAlignedText(text, 33);
                        MissingMaterialListener confirm = new MissingMaterialListener(panel);
                        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
                        dialog.show();
                        hasMaterials = false;
                        break;
                    }
                }
            }
            // Reached only when every cost check passed and no material was short.
            if (hasMaterials) {
                game.android.battle.Item3 copy = node.copy();
                if (copy.type == 2) {
                    copy.bindFlags |= 4;
                } else if (copy.intellect > 0) {
                    copy.bindFlags |= 4;
                }
                // The request carries itemIndex from the last category parsed and selectedIndex.
                // It goes to GameState.sendPacket along with the panel, then to GameView.send.
                game.main.Packet packet = game.main.Packet.create((byte) 3, panel.itemIndex, (byte) 0, panel.selectedIndex);
                GameState.sendPacket(packet, panel);
                GameView.send(false, packet);
            }
        }
    }

    /**
     * Appends one line per non-zero cost (gold from agility, silver from intellect, copper from
     * spirit, honor from luck), then one line per material as icon, name and needed count. Zero
     * costs are left out, so a node with only a silver cost yields one cost line.
     */
    private static void appendNodeText(mmo3.android.archive.RichText text, game.android.battle.Item3 node) {
        if (node.agility != 0) {
            text.appendText(MainActivity.instance.getString(R.string.gold));
            text.appendText(" #ae1717" + node.agility + "# ");
            text.appendText(MainActivity.instance.getString(R.string.new_line));
        }
        if (node.intellect != 0) {
            text.appendText(MainActivity.instance.getString(R.string.silver));
            text.appendText(" #ae1717" + node.intellect + "# ");
            text.appendText(MainActivity.instance.getString(R.string.new_line));
        }
        if (node.spirit != 0) {
            text.appendText(MainActivity.instance.getString(R.string.copper));
            text.appendText(" #ae1717" + node.spirit + "# ");
            text.appendText(MainActivity.instance.getString(R.string.new_line));
        }
        if (node.luck != 0) {
            text.appendText(MainActivity.instance.getString(R.string.honor));
            text.appendText(" #ae1717" + node.luck + "# ");
            text.appendText(MainActivity.instance.getString(R.string.new_line));
        }
        if (node.subItems != null) {
            for (int i = 0; i < node.subItems.length; i++) {
                byte color = node.subItems[i].color;
                short durability = node.subItems[i].durability;
                text.appendIcons(new mmo3.android.archive.CachedImage[]{GameState.bgIcons[color], GameState.icons[durability]});
                text.appendText(" #ae1717" + node.subItems[i].name + " x " + node.subItems[i].speed + "# ");
                text.appendText(MainActivity.instance.getString(R.string.new_line));
            }
        }
    }

    /**
     * Shows the mix button at full opacity with one text color, or hides it at half opacity with
     * another.
     */
    final void setMixEnabled(boolean enabled) {
        if (enabled) {
            this.mixButton.setVisible(true);
            // A fresh Paint copied from the shared ScreenMetrics.paint is used, so changing alpha
            // here leaves the shared paint as it was.
            Paint paint = new Paint(mmo3.android.screen.ScreenMetrics.paint);
            paint.setAlpha(255);
            this.mixButton.paint = paint;
            this.mixButton.setTextColor(-205956);
            return;
        }
        this.mixButton.setVisible(false);
        Paint paint2 = new Paint(mmo3.android.screen.ScreenMetrics.paint);
        paint2.setAlpha(128);
        this.mixButton.paint = paint2;
        this.mixButton.setTextColor(-69173);
    }

    /** Shows the purchase confirmation for the selected node. */
    static void confirmBuy(EnhanceMixPanel panel) {
        // Builds a dialog naming the selected node with its icon and listing its costs through
        // appendNodeText. The OK button goes to BuyConfirmListener.
        if (panel.selectedNode != null) {
            mmo3.android.archive.RichText text = new mmo3.android.archive.RichText(mmo3.android.archive.Layout.baseUnit);
            text.setColor(-13753339);
            text.appendText(MainActivity.instance.getString(R.string.equip_enhance_buy_1) + "[ ");
            byte color = panel.selectedNode.color;
            short durability = panel.selectedNode.durability;
            text.appendIcons(new mmo3.android.archive.CachedImage[]{GameState.bgIcons[color], GameState.icons[durability]});
            text.appendText(" " + panel.selectedNode.name + " ]");
            text.appendText(MainActivity.instance.getString(R.string.new_line));
            text.appendText(MainActivity.instance.getString(R.string.equip_enhance_buy_2));
            text.appendText(MainActivity.instance.getString(R.string.new_line));
            appendNodeText(text, panel.selectedNode);
            // A non-zero silver cost adds the bind-with-silver notice after the cost lines.
            if (panel.selectedNode.intellect != 0) {
                text.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.tip_bind_with_silver_exchange_1) + MainActivity.instance.getString(R.string.color_sharp));
                text.appendText(MainActivity.instance.getString(R.string.silver));
                text.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.tip_bind_with_silver_exchange_2) + MainActivity.instance.getString(R.string.color_sharp));
            }
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.equip_enhance_buy_1));
            dialog.addAlignedText(text, 33);
            BuyConfirmListener confirm = new BuyConfirmListener(panel);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
            dialog.show();
        }
    }

    /** Shows the mix confirmation: the first material, the result and the cost. */
    static void confirmMix(EnhanceMixPanel panel) {
        // Besides selectedNode being non-null, this needs selectedNode.subItems to be non-null and
        // non-empty, because the first material is read without a check.
        if (panel.selectedNode != null) {
            mmo3.android.archive.RichText text = new mmo3.android.archive.RichText(mmo3.android.archive.Layout.baseUnit);
            text.setColor(-13753339);
            // mode picks between the fashion and rider wording at three points in the text. The
            // icon, cost and bind-notice parts are the same for both modes.
            if (panel.mode == 1) {
                text.appendText(MainActivity.instance.getString(R.string.fashion_enhance_show_mix_tips0) + "[ ");
            } else {
                text.appendText(MainActivity.instance.getString(R.string.rider_enhance_show_mix_tips0) + "[ ");
            }
            // Only the first material is named as the item being turned into the result, even when
            // the node lists more than one.
            byte color = panel.selectedNode.subItems[0].color;
            short durability = panel.selectedNode.subItems[0].durability;
            text.appendIcons(new mmo3.android.archive.CachedImage[]{GameState.bgIcons[color], GameState.icons[durability]});
            text.appendText(" " + panel.selectedNode.subItems[0].name + " ] ");
            if (panel.mode == 1) {
                text.appendText(MainActivity.instance.getString(R.string.fashion_enhance_show_mix_tips1));
                text.appendText(MainActivity.instance.getString(R.string.new_line));
                text.appendText(MainActivity.instance.getString(R.string.fashion_enhance_show_mix_tips2));
            } else {
                text.appendText(MainActivity.instance.getString(R.string.rider_enhance_show_mix_tips1));
                text.appendText(MainActivity.instance.getString(R.string.new_line));
                text.appendText(MainActivity.instance.getString(R.string.rider_enhance_show_mix_tips2));
            }
            text.appendText("[ ");
            byte resultColor = panel.selectedNode.color;
            short resultDurability = panel.selectedNode.durability;
            text.appendIcons(new mmo3.android.archive.CachedImage[]{GameState.bgIcons[resultColor], GameState.icons[resultDurability]});
            // The result name is closed with a full-width exclamation mark.
            text.appendText(" " + panel.selectedNode.name + " ]\uff01");
            text.appendText(MainActivity.instance.getString(R.string.new_line));
            if (panel.mode == 1) {
                text.appendText(MainActivity.instance.getString(R.string.fashion_enhance_show_mix_tips3));
            } else {
                text.appendText(MainActivity.instance.getString(R.string.rider_enhance_show_mix_tips3));
            }
            text.appendText(MainActivity.instance.getString(R.string.new_line));
            text.appendText(MainActivity.instance.getString(R.string.equip_enhance_buy_2));
            text.appendText(MainActivity.instance.getString(R.string.new_line));
            appendNodeText(text, panel.selectedNode);
            if (panel.selectedNode.intellect != 0) {
                text.appendText(MainActivity.instance.getString(R.string.new_line));
                text.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.tip_bind_with_silver_exchange_1) + MainActivity.instance.getString(R.string.color_sharp));
                text.appendText(MainActivity.instance.getString(R.string.silver));
                text.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.tip_bind_with_silver_exchange_2) + MainActivity.instance.getString(R.string.color_sharp));
            }
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.equip_enhance_mix));
            dialog.addAlignedText(text, 33);
            MixConfirmListener confirm = new MixConfirmListener(panel);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
            dialog.show();
        }
    }

    /**
     * Lays out the whole panel. Two overlapping detail panels sit on the left half, with the right
     * one hidden until showNode shows it. A separator, a thin strip, the recipe list and the mix
     * button fill the right half, and a shop strip sits at the bottom. It must run once before the
     * other methods, which use the widgets it assigns.
     */
    @Override // mmo3.android.trade.MenuPanel
    public final void updateClipRect() {
        int margin = model.getTabOffsetX();
        int btmHeight = model.getArrowHeight();
        int border = TabPanel.getCenterBorderHeight();
        // Height between the bottom strip and the margins. With height 480, arrow height 60 and
        // margin 10 this is 400, and the side panels then lose 2 × border from it.
        int innerHeight = ((this.height - btmHeight) - margin) - margin;
        this.leftPanel = new mmo3.android.ui.list.ImageWidget(margin, border + margin, this.width >> 1, innerHeight - (border << 1));
        this.leftPanel.setAccepting(true);
        this.leftPanel.setBgColor(-1777979);
        addChild(this.leftPanel);
        this.leftContent = new mmo3.android.ui.list.KineticPanel(0, 0, this.leftPanel.width, this.leftPanel.height, (byte) 0);
        this.leftPanel.addChild(this.leftContent);
        this.itemList = new mmo3.android.ui.list.ContainerWidget(17001, 0, 0, this.leftContent.width, 0);
        this.leftContent.setContent(this.itemList);
        // Same bounds as leftPanel. Both cover the left half, and this one starts hidden until
        // showNode calls setActive(true) on it.
        this.rightPanel = new mmo3.android.ui.list.ImageWidget(margin, border + margin, this.width >> 1, innerHeight - (border << 1));
        this.rightPanel.setAccepting(true);
        this.rightPanel.setBgColor(-1777979);
        this.rightPanel.setActive(false);
        addChild(this.rightPanel);
        this.itemPreview = new mmo3.android.ui.list.ItemSlot(-1, mmo3.android.archive.Layout.margin, mmo3.android.archive.Layout.topOffset, GameState.sizes[0], GameState.sizes[1]);
        this.itemPreview.setAccepting(false);
        this.rightPanel.addChild(this.itemPreview);
        // Placed at the right edge of rightPanel and then shifted left by its width plus a margin,
        // so it sits flush right with a margin. It uses the shared click listener with id 102.
        mmo3.android.ui.list.ClickableView itemInfo = new mmo3.android.ui.list.ClickableView(102, this.rightPanel.width, this.itemPreview.y + mmo3.android.archive.Layout.margin, GameState.sizes[0], GameState.sizes[1] - (mmo3.android.archive.Layout.margin << 1));
        itemInfo.setFrameResizing(R.drawable.equip_enhance_iteminfo_back);
        itemInfo.x -= mmo3.android.archive.Layout.margin + itemInfo.width;
        itemInfo.setClickListener(this.itemClick);
        this.rightPanel.addChild(itemInfo);
        // The title starts just right of the preview tile. Its width is whatever remains before
        // the info button, minus a margin.
        this.titleLabel = new mmo3.android.ui.list.TextLabel(this.itemPreview.x + this.itemPreview.width + mmo3.android.archive.Layout.itemGap, this.itemPreview.y);
        this.titleLabel.width = (this.rightPanel.width - this.titleLabel.x) - itemInfo.width;
        this.titleLabel.width -= mmo3.android.archive.Layout.margin;
        this.titleLabel.height = this.itemPreview.height;
        this.titleLabel.setLineHeight(mmo3.android.archive.Layout.lineHeight);
        this.titleLabel.setTextColor(-8643043);
        this.titleLabel.setSingleLine(false);
        this.titleLabel.setLeftIcon(R.drawable.icon23);
        this.titleLabel.setEndIcon(R.drawable.icon23, true, false);
        this.rightPanel.addChild(this.titleLabel);
        this.ingredientPanel = new mmo3.android.ui.list.ImageWidget(mmo3.android.archive.Layout.margin, this.rightPanel.x + this.itemPreview.height + mmo3.android.archive.Layout.margin, this.rightPanel.width - (mmo3.android.archive.Layout.margin << 1), (this.rightPanel.height - this.itemPreview.height) - (mmo3.android.archive.Layout.margin << 1));
        this.ingredientPanel.setAccepting(true);
        this.ingredientPanel.setFrameResizing(R.drawable.enhance_item_bg);
        this.rightPanel.addChild(this.ingredientPanel);
        this.itemView = new mmo3.android.chatinput.EffectView((AnimatedSprite) null);
        this.rightPanel.addChild(this.itemView);
        // Two heights for costPanel, chosen by showNode: costValue fills the ingredient area minus
        // two margins, and bindValue takes half of the height left below the preview.
        this.costValue = this.ingredientPanel.height - (mmo3.android.archive.Layout.margin << 1);
        this.bindValue = ((this.rightPanel.height - this.itemPreview.height) - mmo3.android.archive.Layout.margin) >> 1;
        // Built with the same height formula as bindValue, so the hint and result panels placed
        // below are laid out for the case with materials.
        this.costPanel = new mmo3.android.ui.list.KineticPanel(mmo3.android.archive.Layout.margin, mmo3.android.archive.Layout.margin + this.ingredientPanel.y, this.rightPanel.width - (mmo3.android.archive.Layout.margin << 1), ((this.rightPanel.height - this.itemPreview.height) - mmo3.android.archive.Layout.margin) >> 1, (byte) 0);
        this.costLabel = new mmo3.android.ui.list.TextLabel(mmo3.android.archive.Layout.margin, mmo3.android.archive.Layout.margin, this.costPanel.width - (mmo3.android.archive.Layout.margin << 1), 0);
        this.costLabel.setTextColor(-13753339);
        this.costLabel.setAlignment(9);
        this.costLabel.setSingleLine(false);
        this.costPanel.setContent(this.costLabel);
        this.rightPanel.addChild(this.costPanel);
        this.hintPanel = new mmo3.android.ui.list.ImageWidget(mmo3.android.archive.Layout.margin, this.costPanel.y + this.costPanel.height + mmo3.android.archive.Layout.margin);
        this.hintPanel.setFrameWithFlags(mmo3.android.archive.Layout.createFrame(this.ingredientPanel.width - mmo3.android.archive.Layout.margin, true, true), true, true);
        this.rightPanel.addChild(this.hintPanel);
        // Takes the rest of the ingredient area after costPanel and hintPanel, minus four margins.
        this.resultPanel = new mmo3.android.ui.list.KineticPanel(mmo3.android.archive.Layout.margin, this.hintPanel.y + this.hintPanel.height + mmo3.android.archive.Layout.margin, this.costPanel.width, ((this.ingredientPanel.height - this.costPanel.height) - this.hintPanel.height) - (mmo3.android.archive.Layout.margin << 2), (byte) 0);
        mmo3.android.ui.list.ContainerWidget resultSlots = new mmo3.android.ui.list.ContainerWidget(17001, 0, 0, this.resultPanel.width, 0);
        this.slotIcons = new mmo3.android.ui.list.ItemSlot[4];
        this.slotNames = new mmo3.android.ui.list.TextLabel[4];
        this.slotCounts = new mmo3.android.ui.list.TextLabel[4];
        int x = mmo3.android.archive.Layout.margin;
        int margin2 = mmo3.android.archive.Layout.margin;
        // Four icons with five equal gaps across the ingredient width. With a width of 360 and an
        // icon width of 60 the gap is (360 - 240) / 5 = 24.
        int gap = (this.ingredientPanel.width - (GameState.sizes[0] * 4)) / 5;
        int x2 = mmo3.android.archive.Layout.margin;
        int y2 = mmo3.android.archive.Layout.margin;
        for (int i = 0; i < 4; i++) {
            if (i % 4 == 0) {
                x2 = mmo3.android.archive.Layout.margin;
                y2 = mmo3.android.archive.Layout.margin;
            }
            // Each icon starts one gap after the previous icon's right edge. With margin 8, gap 24
            // and icon width 60, the x positions are 32, 116, 200 and 284.
            int x3 = x2 + gap;
            this.slotIcons[i] = new mmo3.android.ui.list.ItemSlot(i, x3, y2, GameState.sizes[0], GameState.sizes[1]);
            this.slotIcons[i].setClickListener(this.slotClick);
            resultSlots.addChild(this.slotIcons[i]);
            this.slotNames[i] = new mmo3.android.ui.list.TextLabel(-1, x3, this.slotIcons[i].y + GameState.sizes[1] + mmo3.android.archive.Layout.margin);
            this.slotNames[i].setLineHeight(mmo3.android.archive.Layout.lineGap);
            // The labels start out with a placeholder of six ellipsis strings, which showNode
            // replaces with real text.
            this.slotNames[i].setPlainText(MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis));
            resultSlots.addChild(this.slotNames[i]);
            this.slotCounts[i] = new mmo3.android.ui.list.TextLabel(-1, x3, this.slotNames[i].y + mmo3.android.archive.Layout.lineGap);
            this.slotCounts[i].setLineHeight(mmo3.android.archive.Layout.lineGap);
            this.slotCounts[i].setPlainText(MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis));
            resultSlots.addChild(this.slotCounts[i]);
            x2 = GameState.sizes[0] + x3;
            if (i == 0) {
                x = this.slotCounts[0].y + mmo3.android.archive.Layout.lineGap + mmo3.android.archive.Layout.margin;
            }
        }
        this.resultPanel.setContent(resultSlots);
        this.rightPanel.addChild(this.resultPanel);
        // A column-wide separator, then a strip one sixty-fourth of the panel width wide, mark the
        // start of the right half.
        mmo3.android.ui.list.ImageWidget seperator = new mmo3.android.ui.list.ImageWidget((this.width >> 1) + margin, border + margin, mmo3.android.archive.Layout.columnWidth, innerHeight - (border << 1));
        seperator.setBgColor(-13753339);
        addChild(seperator);
        mmo3.android.ui.list.ImageWidget bgRight = new mmo3.android.ui.list.ImageWidget(seperator.x + seperator.width, border + margin, this.width >> 6, innerHeight - (border << 1));
        bgRight.setBgColor(-5793930);
        addChild(bgRight);
        // The list width fits in the right half after the separator, margin and two border widths.
        // With width 800, column width 4, margin 10 and border 6 it is 400 - 14 - 12 = 374.
        this.listWidth = ((this.width >> 1) - (mmo3.android.archive.Layout.columnWidth + margin)) - (border << 1);
        // The list is one button height shorter than leftPanel, leaving room for mixButton, which
        // sits right below it at that height.
        this.rightContent = new mmo3.android.ui.list.KineticPanel(bgRight.x + bgRight.width, border + margin, this.listWidth, this.leftPanel.height - GameState.sizes[1], (byte) 0);
        this.scrollBar = new mmo3.android.ui.list.MenuList(this.listWidth, 0);
        this.scrollBar.updateClipRect();
        this.scrollBar.setKeepSelection(true);
        // Selection keeps its highlight, and bindListener receives each selection.
        this.scrollBar.setOnSelectListener(this.bindListener);
        this.rightContent.setContent(this.scrollBar);
        addChild(this.rightContent);
        this.mixButton = new mmo3.android.ui.list.ClickableView(103, bgRight.x + bgRight.width, this.rightContent.y + this.rightContent.height, this.listWidth, GameState.sizes[1]);
        this.mixButton.setFrameResizing(R.drawable.button10);
        this.mixButton.setSecondaryResizing(R.drawable.button15);
        this.mixButton.setTextStyled(MainActivity.instance.getString(R.string.equip_enhance_mix), -205956, -13753339, mmo3.android.archive.Layout.fontSize);
        this.mixButton.setClickListener(this.itemClick);
        // The mix button starts hidden and at half opacity until setMixEnabled(true) is called.
        setMixEnabled(false);
        Paint normal = mmo3.android.screen.ScreenMetrics.paint;
        Paint newNormal = new Paint(normal);
        newNormal.setAlpha(128);
        this.mixButton.paint = newNormal;
        addChild(this.mixButton);
        // The shop strip's first panel goes in the bottom band reserved by the arrow height.
        // refreshValues updates it after a type 3 result.
        this.slotPanels = ShopPanel.buildShopPanel(this.width, btmHeight);
        this.slotPanels[0].y = this.height - btmHeight;
        addChild(this.slotPanels[0]);
    }

    /**
     * Handles server results with opcode 195. The first payload byte picks the action: 1 builds
     * category buttons, 2 rebuilds the recipe list and 3 refreshes the shown node after success.
     * Every other opcode is ignored.
     */
    @Override // mmo3.android.trade.MenuPanel
    public final void onResult(game.main.Packet result) {
        // A null result is ignored, and the listener is not called.
        if (result == null) {
            return;
        }
        switch (result.opcode) {
            case 195:
                // The mix button label is reset for the current mode before the payload is read.
                if (this.mode == 1) {
                    this.mixButton.setTextStyled(MainActivity.instance.getString(R.string.get_final_fashion), -205956, -13753339, mmo3.android.archive.Layout.fontSize);
                } else {
                    this.mixButton.setTextStyled(MainActivity.instance.getString(R.string.equip_enhance_mix), -205956, -13753339, mmo3.android.archive.Layout.fontSize);
                }
                // Fields are read strictly in order, so any change in the server layout misaligns
                // every later read.
                ByteArrayInputStream bais = new ByteArrayInputStream(result.payload);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    byte type = dis.readByte();
                    if (type == 1) {
                        int size = dis.readInt();
                        this.itemButtons = new Vector();
                        for (int i = 0; i < size; i++) {
                            // The first byte of each entry is stored in the itemIndex field. The
                            // second is local and sets the button's z-order with an offset of
                            // 1000.
                            this.itemIndex = dis.readByte();
                            byte itemIndex = dis.readByte();
                            String typeName = dis.readUTF();
                            mmo3.android.ui.list.ClickableView button = new mmo3.android.ui.list.ClickableView(0, 0, this.leftPanel.width, GameState.sizes[1]);
                            button.setFrameResizing(R.drawable.equip_enhance_btn_bg);
                            button.setLineHeight(36);
                            button.setLineHeight(mmo3.android.archive.Layout.lineHeight);
                            button.setTextColor(-205956);
                            button.setFocusColor(-13753339);
                            button.setZOrder(itemIndex + 1000);
                            button.setPlainText(typeName);
                            button.setClickListener(this.itemClick);
                            this.itemButtons.add(button);
                            // Buttons stack with no gap: with height 50, three buttons sit at y 0,
                            // 50 and 100, and the list height becomes 150.
                            if (i > 0) {
                                int y = ((mmo3.android.ui.list.ClickableView) this.itemButtons.get(i - 1)).y;
                                button.y = ((mmo3.android.ui.list.ClickableView) this.itemButtons.get(i - 1)).height + y;
                            }
                            this.itemList.addChild(button);
                        }
                        // The list ends at the last button's bottom edge, when there is one.
                        if (size > 0) {
                            this.itemList.height = ((mmo3.android.ui.list.ClickableView) this.itemButtons.get(this.itemButtons.size() - 1)).y + ((mmo3.android.ui.list.ClickableView) this.itemButtons.get(this.itemButtons.size() - 1)).height;
                        }
                    } else if (type == 2) {
                        // Clears the previous recipes and their scroll position before the new
                        // list is read.
                        if (this.scrollBar != null) {
                            this.scrollBar.clear();
                            this.scrollBar.height = 0;
                            this.rightContent.reset();
                        }
                        Vector dataSource = new Vector();
                        int mountCount = dis.readInt();
                        this.itemIds = new Vector();
                        for (int mountIdx = 0; mountIdx < mountCount; mountIdx++) {
                            int mountId = dis.readInt();
                            this.itemIds.add(Integer.valueOf(mountId));
                            // The short after each recipe id is read only to move past it.
                            dis.readShort();
                            game.android.battle.Item3 resultItem = game.android.battle.Item3.readItem(dis);
                            game.android.battle.Item3[] subItems = new game.android.battle.Item3[4];
                            int index = 0;
                            // Four optional material entries follow the result item. Each has a
                            // short flag, and a positive flag means an item and its needed count
                            // (kept in speed) come next. Present entries are packed from the
                            // front: if only the first and third are present, they land at indexes
                            // 0 and 1 and index ends at 2.
                            if (dis.readShort() > 0) {
                                game.android.battle.Item3 subItem = game.android.battle.Item3.readItem(dis);
                                subItem.speed = dis.readInt();
                                index = 0 + 1;
                                subItems[0] = subItem;
                            }
                            if (dis.readShort() > 0) {
                                game.android.battle.Item3 subItem2 = game.android.battle.Item3.readItem(dis);
                                subItem2.speed = dis.readInt();
                                index++;
                                subItems[index - 1] = subItem2;
                            }
                            if (dis.readShort() > 0) {
                                game.android.battle.Item3 subItem3 = game.android.battle.Item3.readItem(dis);
                                subItem3.speed = dis.readInt();
                                index++;
                                subItems[index - 1] = subItem3;
                            }
                            if (dis.readShort() > 0) {
                                game.android.battle.Item3 subItem4 = game.android.battle.Item3.readItem(dis);
                                subItem4.speed = dis.readInt();
                                index++;
                                subItems[index - 1] = subItem4;
                            }
                            // The four cost values come after the materials: gold, silver, copper
                            // and honor, as appendNodeText labels them.
                            resultItem.agility = dis.readInt();
                            resultItem.intellect = dis.readInt();
                            resultItem.spirit = dis.readInt();
                            resultItem.luck = dis.readInt();
                            // Only a recipe with at least one material gets a subItems array,
                            // sized to the count present. Without materials subItems stays as
                            // readItem left it. Each recipe sets the mix button text again, so the
                            // text set by the last recipe parsed is the one that stays.
                            if (index > 0) {
                                resultItem.subItems = new game.android.battle.Item3[index];
                                for (int subIdx = 0; subIdx < index; subIdx++) {
                                    resultItem.subItems[subIdx] = subItems[subIdx];
                                }
                                if (this.mode == 1) {
                                    this.mixButton.setPlainText(MainActivity.instance.getString(R.string.get_final_fashion));
                                } else {
                                    this.mixButton.setPlainText(MainActivity.instance.getString(R.string.equip_enhance_mix));
                                }
                            } else {
                                this.mixButton.setPlainText(MainActivity.instance.getString(R.string.equip_enhance_buy_1));
                            }
                            dataSource.add(resultItem);
                        }
                        // The list is only rebuilt and scrolled to the top when at least one
                        // recipe arrived.
                        if (dataSource.size() > 0) {
                            this.scrollBar.appendItems(mmo3.android.ui.list.MenuList.createItems(dataSource, this.listWidth, (mmo3.android.archive.Layout.baseUnit * 5) >> 1, false, null));
                            if (this.rightContent != null) {
                                this.rightContent.reset();
                            }
                        }
                    } else if (type == 3) {
                        showNode(this.selectedNode);
                        ShopPanel.refreshValues(this.slotPanels);
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_success_buy));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether or not parsing succeeded.
                    mmo3.android.archive.Layout.closeQuietly(bais);
                    mmo3.android.archive.Layout.closeQuietly((InputStream) dis);
                }
                if (this.listener != null) {
                    this.listener.apply(0);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
