package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class InfoPanel extends ContainerWidget {

    protected int mode = 0;

    protected int columnCount = 0;

    protected int cellHeight = 0;

    Object data;

    KineticPanel actionPanel;

    private TextLabel titleLabel;

    // Builds the order panel: item details on the left, count, gold and copper price inputs and the confirm button on the right.
    public final void buildLayout(ItemStack item, boolean forceSingle, int goldPrice, int copperPrice, ClickHandler handler) {
        // The panel is 13/16 of the usable width and 5/8 of the usable height: 800 by 480 gives
        // 650 by 300.
        width = (ScreenMetrics.usableWidth * 13) >> 4;
        height = (ScreenMetrics.usableHeight * 5) >> 3;
        // The item details take the left third; everything from toggleX onward is laid out after
        // it.
        final int iconLaneWidth = width / 3;
        final int detailHeight = height;
        ImageWidget detailPanel = new ImageWidget(0, 0, iconLaneWidth, detailHeight);
        detailPanel.setAccepting(true);
        detailPanel.setBgColor(-1777979);
        addChild(detailPanel);
        ImageWidget frameWidget = new ImageWidget(0, 0);
        frameWidget.setFrame(R.drawable.corner12, (byte) 3);
        detailPanel.addChild(frameWidget);
        // The icon is inset a quarter cell from the top-left corner of the detail lane.
        ItemSlot itemSlot = new ItemSlot(-1, GameState.cellSize[0] >> 2, GameState.cellSize[1] >> 2, GameState.cellSize[0], GameState.cellSize[1]);
        itemSlot.setShowLabel(false);
        itemSlot.updateClipRect();
        itemSlot.setStack(item);
        detailPanel.addChild(itemSlot);
        // The name starts one gap right of the icon and ends one gap short of the lane's right
        // edge.
        final int nameX = itemSlot.x + itemSlot.width + Layout.gap;
        final int nameW = detailPanel.width - nameX - Layout.gap;
        final int nameH = (GameState.cellSize[1] * 3) >> 1;
        TextLabel nameLabel = new TextLabel(nameX, 0, nameW, nameH);
        nameLabel.setSingleLine(false);
        nameLabel.setLeftIcon(R.drawable.icon23);
        nameLabel.setEndIcon(R.drawable.icon23, true, false);
        nameLabel.setText(item.item.name, -8643043);
        detailPanel.addChild(nameLabel);
        // This is a vertical start: one rowGap below the name label. It is passed as the y of the
        // scrolling description. detailTextW is its x, an inset of two gaps.
        final int detailTextX = nameLabel.y + nameLabel.height + Layout.rowGap;
        final int detailTextW = Layout.gap << 1;
        // The width leaves three gaps in total, two on the left and one on the right.
        final int detailTextWidth = detailPanel.width - Layout.gap * 3;
        final int detailTextHeight = detailPanel.height - detailTextX - (Layout.padding << 1);
        KineticPanel detailTextPanel = new KineticPanel(detailTextW, detailTextX, detailTextWidth, detailTextHeight, (byte) 0);
        detailPanel.addChild(detailTextPanel);
        // The description label matches the scroll panel's width so justified text wraps inside
        // it.
        final int labelX = detailTextPanel.width;
        TextLabel descLabel = new TextLabel(0, 0, labelX, 0);
        descLabel.setAlignment(9);
        descLabel.setSingleLine(false);
        descLabel.setJustifiedText(item.item.getDescription(), true);
        detailTextPanel.setContent(descLabel);
        final int toggleX = detailPanel.width;
        ImageWidget toggleHandle = new ImageWidget(toggleX, 0, Layout.sideWidth, height);
        toggleHandle.setBgColor(-13753339);
        addChild(toggleHandle);
        final int panelX = toggleHandle.x + toggleHandle.width;
        final int panelLeftW = width >> 6;
        final int panelLeftH = height;
        ImageWidget panelLeft = new ImageWidget(panelX, 0, panelLeftW, panelLeftH);
        panelLeft.setBgColor(-5793930);
        addChild(panelLeft);
        final int panelRightX = panelLeft.x + panelLeft.width;
        // This is the midpoint between the right area's left edge and the panel's right edge.
        // Lines 87 and 88 subtract half the frame size, so the background is centred on that point
        // and on half the height. With width 650 and panelRightX 260, the centre x is 455.
        final int panelRightW = (width + panelRightX) >> 1;
        final int panelRightH = (height >> 1);
        ImageWidget initPanel = new ImageWidget(panelRightW, panelRightH);
        initPanel.setFrameResizing(R.drawable.bg1);
        initPanel.resizeToFrame();
        initPanel.x -= initPanel.width >> 1;
        initPanel.y -= initPanel.height >> 1;
        addChild(initPanel);
        // Index 0 holds the chosen count and starts at 1, which matches the slider start and the
        // "1" on the quantity button.
        data = new int[]{1, 0, 0};
        final int countLabelX = (Layout.gap << 1) + panelRightX;
        final int countLabelY = (Layout.rowHeight * 5) >> 1;
        TextLabel countLabel = new TextLabel(countLabelX, countLabelY);
        countLabel.setTextStyled(MainActivity.instance.getString(R.string.count_colon), -1, -13753339, Layout.textSize);
        addChild(countLabel);
        final int sliderX = countLabel.x + countLabel.width + Layout.gap;
        final int sliderY = countLabel.y;
        int sliderStartY = sliderY + countLabel.height;
        // A single item, or a caller forcing it, shows a fixed count label with no slider, and
        // index 0 takes the full stack count.
        if (item.count == 1 || forceSingle) {
            ((int[]) data)[0] = item.count;
            final int maxCountValX = sliderX + Layout.rowHeight;
            final int maxCountValY = countLabel.y;
            final int maxCountValW = width >> 2;
            final int maxCountValH = countLabel.height;
            TextLabel maxCountVal = new TextLabel(maxCountValX, maxCountValY, maxCountValW, maxCountValH);
            maxCountVal.setAlignment(33);
            maxCountVal.setText(item.count + "", -13753339);
            addChild(maxCountVal);
        } else {
            StepSlider countSlider = new StepSlider(sliderX, sliderStartY, true, (byte) 1);
            // The slider is built at the bottom of the count row and then raised by its own
            // height, so its bottom aligns with the count label's bottom.
            countSlider.y -= countSlider.height;
            final int atLabelX = sliderX + GameState.cellSize[0];
            final int atLabelY = sliderStartY + Layout.padding;
            final int atLabelW = Layout.rowHeight << 1;
            final int atLabelH = Layout.rowHeight + Layout.padding * 3;
            ClickableView atLabel = new ClickableView(atLabelX, atLabelY, atLabelW, atLabelH);
            // The range runs from 1 to the stack count, so a count of zero can never be picked.
            countSlider.setRange(1, item.count);
            countSlider.setValue(1);
            countSlider.setListener(new NumberChangeListener(this, atLabel));
            addChild(countSlider);
            atLabel.setFrameResizing(R.drawable.button9);
            atLabel.setText("1", -205956);
            QuantityInputListener listener = new QuantityInputListener(this, item, countSlider, atLabel);
            atLabel.setClickListener(new InputPromptListener(this, atLabel, listener));
            addChild(atLabel);
            // The y cursor moves past the quantity button so the total price row lands below it
            // rather than on top.
            sliderStartY = atLabel.height + Layout.rowGap + sliderStartY;
        }
        final int payLabelX = countLabel.x;
        final int payLabelY = sliderStartY + (Layout.padding << 1);
        TextLabel payLabel = new TextLabel(payLabelX, payLabelY);
        payLabel.setTextStyled(MainActivity.instance.getString(R.string.total_price) + MainActivity.instance.getString(R.string.colon_chn), -1, -13753339, Layout.textSize);
        payLabel.height = GameState.cellSize[1];
        addChild(payLabel);
        final int currencyMarkX = payLabel.x + payLabel.width + Layout.gap;
        final int currencyMarkY = payLabel.y;
        final int currencyMarkW = GameState.cellSize[0];
        final int currencyMarkH = GameState.cellSize[1];
        ImageWidget currencyMark = new ImageWidget(currencyMarkX, currencyMarkY, currencyMarkW, currencyMarkH);
        currencyMark.setOverlayResizing(R.drawable.gold);
        addChild(currencyMark);
        final int gold2X = currencyMark.x + currencyMark.width;
        final int gold2Y = payLabel.y + Layout.rowGap;
        final int gold2W = width >> 2;
        final int gold2H = GameState.cellSize[1] - Layout.padding;
        // The gold field is id 1, the copper field id 2 and the confirm button id 8000.
        int clickListenableButtonId = 1;
        ClickableView gold = new ClickableView(clickListenableButtonId, gold2X, gold2Y, gold2W, gold2H);
        gold.setFrameResizing(R.drawable.button9);
        gold.setText(goldPrice + "", -1);
        addChild(gold);
        GoldPriceInputListener goldListener = new GoldPriceInputListener(this, gold);
        final int currencyMark2X = payLabel.x + payLabel.width + Layout.gap;
        final int currencyMark2Y = payLabel.y + payLabel.height + (Layout.padding << 1);
        final int currencyMark2W = currencyMarkW;
        final int currencyMark2H = currencyMarkH;
        ImageWidget currencyMark2 = new ImageWidget(currencyMark2X, currencyMark2Y, currencyMark2W, currencyMark2H);
        currencyMark2.setOverlayResizing(R.drawable.copper);
        addChild(currencyMark2);
        final int priceY = currencyMark2Y + Layout.rowGap;
        final int priceW = gold2W;
        final int priceH = currencyMark2H - Layout.padding;
        ClickableView price = new ClickableView(2, currencyMark2X + currencyMark2.width, priceY, priceW, priceH);
        price.setFrameResizing(R.drawable.button9);
        price.setText(copperPrice + "", -1);
        addChild(price);
        PriceInputListener priceListener = new PriceInputListener(this, price);
        // Gold and copper share one click listener that holds both fields and both input
        // listeners, so either field opens the same price entry.
        InputDialogListener priceInputListener = new InputDialogListener(this, gold, goldListener, price, priceListener);
        gold.setClickListener(priceInputListener);
        price.setClickListener(priceInputListener);
        // The confirm button is pinned to the bottom edge and spans from the right area's left
        // edge to the panel's right edge.
        final int okButtonY = height - GameState.cellSize[1];
        ClickableView okButton = new ClickableView(8000, panelRightX, okButtonY, width - panelRightX, GameState.cellSize[1]);
        okButton.setFrameResizing(R.drawable.button10);
        okButton.setSecondaryResizing(R.drawable.button15);
        okButton.setLeftIcon(R.drawable.icon4);
        okButton.setTextStyled(MainActivity.instance.getString(R.string.ok), -205956, -13753339, Layout.textSize);
        okButton.setClickListener(handler);
        addChild(okButton);
    }

    // Builds the buy or sell summary: item, count, total price and fees in gold and copper, and a closing hint.
    public final void buildSummary(ItemStack entry, final int[] priceInfo, boolean isBuy) {
        // The panel is 4/5 of the usable width: 800 gives 640. The height set here is replaced at
        // the end once the hint is laid out.
        width = (ScreenMetrics.usableWidth << 2) / 5;
        height = (ScreenMetrics.usableHeight * 5) >> 3;
        final int skillLabelW = Layout.labelWidth;
        final int skillLabelH = Layout.rowHeight;
        TextLabel skillLabel = new TextLabel(skillLabelW, skillLabelH >> 1);
        skillLabel.setTextStyled(MainActivity.instance.getString(isBuy ? R.string.buy_item_colon : R.string.sell_item_colon), -1, -13753339, Layout.textSize);
        skillLabel.height = GameState.cellSize[1];
        addChild(skillLabel);
        final int itemSlotX = skillLabel.x + skillLabel.width;
        ItemSlot itemSlot = new ItemSlot(-1, itemSlotX, skillLabelH >> 1, GameState.cellSize[0], GameState.cellSize[1]);
        itemSlot.setSkill(entry.item);
        addChild(itemSlot);
        final int descX = itemSlot.x + itemSlot.width + Layout.cellGap;
        TextLabel descLabel = new TextLabel(descX, skillLabelH >> 1);
        descLabel.height = GameState.cellSize[1];
        descLabel.setLeftIcon(R.drawable.icon23);
        descLabel.setEndIcon(R.drawable.icon23, true, false);
        descLabel.setAlignment(33);
        descLabel.setText(entry.item.name, -8643043);
        addChild(descLabel);
        final int countLabelX = descLabel.x + descLabel.width + (Layout.gap << 1);
        TextLabel countLabel = new TextLabel(countLabelX, skillLabelH >> 1);
        countLabel.height = GameState.cellSize[1];
        countLabel.setTextStyled(MainActivity.instance.getString(R.string.count_colon), -1, -13753339, Layout.textSize);
        addChild(countLabel);
        final int goldInputX = countLabel.x + countLabel.width + Layout.cellGap;
        TextLabel currencyMark = new TextLabel(goldInputX, skillLabelH >> 1);
        currencyMark.height = GameState.cellSize[1];
        // priceInfo[0] is shown as the count.
        currencyMark.setText(priceInfo[0] + "", -13753339);
        addChild(currencyMark);
        final int priceLabelY = (skillLabelH >> 1) + skillLabel.height;
        final int priceLabelW = (width >> 1);
        final int priceLabelH = Layout.rowHeight;
        // The price box takes the right half: it starts one cellGap past the middle and is half
        // the width less labelWidth and cellGap wide. The fee box below uses the same width at x =
        // labelWidth, which mirrors the margins. With width 640, labelWidth 40 and cellGap 8, the
        // box is 272 wide at x 328.
        final int priceLabelX = priceLabelW + Layout.cellGap;
        final int priceLabelXRight = (width >> 1) - Layout.labelWidth - Layout.cellGap;
        ImageWidget priceLabel = new ImageWidget(priceLabelX, priceLabelY + (priceLabelH >> 1), priceLabelXRight, (GameState.cellSize[1] << 1) + priceLabelH);
        priceLabel.setFrameResizing(R.drawable.button3);
        addChild(priceLabel);
        final int priceLabelXY = Layout.rowHeight;
        final int priceLabelHY = -Layout.rowHeight;
        final int priceLabelWY = priceLabelH >> 1;
        // y = -rowHeight + rowHeight/2 = -rowHeight/2, so the heading sits half a row above the
        // box and straddles its top frame edge. With rowHeight 40 it sits at -20.
        TextLabel priceLabelText = new TextLabel(priceLabelXY, priceLabelHY + priceLabelWY);
        priceLabelText.setTextStyled(MainActivity.instance.getString(isBuy ? R.string.price_total_colon : R.string.total_income_colon), -1, -13753339, Layout.textSize);
        priceLabel.addChild(priceLabelText);
        final int coin_1X = (Layout.rowHeight * 3) >> 1;
        final int coin_1Y = priceLabelH >> 1;
        final int coin_1W = GameState.cellSize[0];
        final int coin_1H = GameState.cellSize[1];
        ImageWidget coin_1 = new ImageWidget(coin_1X, coin_1Y, coin_1W, coin_1H);
        coin_1.setOverlayResizing(R.drawable.gold);
        priceLabel.addChild(coin_1);
        final int coin_1WY = coin_1.width + coin_1X;
        // The value field runs from the coin's right edge to 1.5 rows short of the box's right
        // edge.
        final int priceLabel_1WY = priceLabel.width - coin_1WY - ((Layout.rowHeight * 3) >> 1);
        final int priceLabel_1HY = coin_1.height - (Layout.padding << 1);
        TextLabel priceLabel_1 = new TextLabel(coin_1WY, coin_1Y + Layout.padding, priceLabel_1WY, priceLabel_1HY);
        priceLabel_1.setFrameResizing(R.drawable.bg_normal_dark);
        priceLabel.addChild(priceLabel_1);
        final int coin_2X = coin_1.x;
        final int coin_2Y = coin_1Y + coin_1H;
        final int coin_2W = GameState.cellSize[0];
        final int coin_2H = GameState.cellSize[1];
        ImageWidget coin_2 = new ImageWidget(coin_2X, coin_2Y, coin_2W, coin_2H);
        coin_2.setOverlayResizing(R.drawable.copper);
        priceLabel.addChild(coin_2);
        final int coin_2WY = coin_2X + coin_2W;
        final int coin_2HY = priceLabel.width - coin_2WY - ((Layout.rowHeight * 3) >> 1);
        final int coin_2WY2 = coin_2H - (Layout.padding << 1);
        TextLabel priceLabel_2 = new TextLabel(coin_2WY, coin_2Y + Layout.padding, coin_2HY, coin_2WY2);
        priceLabel_2.setFrameResizing(R.drawable.bg_normal_dark);
        priceLabel.addChild(priceLabel_2);
        final int servileLabelY = (skillLabelH >> 1) + skillLabel.height;
        final int servileLabelH = Layout.rowHeight;
        final int servileLabelX = Layout.labelWidth;
        final int servileLabelXRight = (width >> 1) - Layout.labelWidth - Layout.cellGap;
        ImageWidget servileLabel = new ImageWidget(servileLabelX, servileLabelY + (servileLabelH >> 1), servileLabelXRight, (GameState.cellSize[1] << 1) + servileLabelH);
        servileLabel.setFrameResizing(R.drawable.button3);
        addChild(servileLabel);
        final int servileLabelXY = Layout.rowHeight;
        final int servileLabelWXY = -Layout.rowHeight;
        final int servileLabelWY = servileLabelH >> 1;
        TextLabel servileLabelText = new TextLabel(servileLabelXY, servileLabelWXY + servileLabelWY);
        servileLabelText.setTextStyled(MainActivity.instance.getString(isBuy ? R.string.trade_fees_colon : R.string.custodial_fees_colon), -1, -13753339, Layout.textSize);
        servileLabel.addChild(servileLabelText);
        final int coin_3X = (Layout.rowHeight * 3) >> 1;
        final int coin_3Y = servileLabelH >> 1;
        final int coin_3W = GameState.cellSize[0];
        final int coin_3H = GameState.cellSize[1];
        ImageWidget coin_3 = new ImageWidget(coin_3X, coin_3Y, coin_3W, coin_3H);
        coin_3.setOverlayResizing(R.drawable.gold);
        servileLabel.addChild(coin_3);
        final int coin_3WY = coin_3Y + Layout.padding;
        // This uses the price box's width and the copper coin's right edge. Both boxes are built
        // with the same width formula and the same coin x, so the fee fields line up with the
        // price fields.
        final int coin_3HY = priceLabel.width - coin_2WY - ((Layout.rowHeight * 3) >> 1);
        final int coin_3WY2 = coin_3H - (Layout.padding << 1);
        TextLabel servileLabel_1 = new TextLabel(coin_2WY, coin_3WY, coin_3HY, coin_3WY2);
        servileLabel_1.setFrameResizing(R.drawable.bg_normal_dark);
        servileLabel.addChild(servileLabel_1);
        final int coin_4X = coin_3.x;
        final int coin_4Y = coin_3Y + coin_3H;
        final int coin_4W = GameState.cellSize[0];
        final int coin_4H = GameState.cellSize[1];
        ImageWidget coin_4 = new ImageWidget(coin_4X, coin_4Y, coin_4W, coin_4H);
        coin_4.setOverlayResizing(R.drawable.copper);
        servileLabel.addChild(coin_4);
        final int coin_4XY = coin_4X + coin_4W;
        final int coin_4YY = servileLabel.width - coin_4X - coin_4W - ((Layout.rowHeight * 3) >> 1);
        final int coin_4YYY = coin_4H - (Layout.padding << 1);
        TextLabel servileLabel_2 = new TextLabel(coin_4XY, coin_4Y + Layout.padding, coin_4YY, coin_4YYY);
        servileLabel_2.setFrameResizing(R.drawable.bg_normal_dark);
        servileLabel.addChild(servileLabel_2);
        if (isBuy) {
            // When buying, priceInfo holds the count and the per-unit gold and copper prices, and
            // each fee is one percent of that coin's total, rounded up. The multiply is done in
            // double before dividing. For example, count 3 at 50 gold gives a total of 150 and a
            // fee of ceil(1.5) = 2.
            int xishou = (int) Math.ceil((double) priceInfo[0] * priceInfo[1] / 100);
            int xicishou = (int) Math.ceil((double) priceInfo[0] * priceInfo[2] / 100);
            servileLabel_1.setText(xishou + "", -205956);
            servileLabel_2.setText(xicishou + "", -205956);
            priceLabel_1.setText(priceInfo[1] * priceInfo[0] + "", -205956);
            priceLabel_2.setText(priceInfo[2] * priceInfo[0] + "", -205956);
        } else {
            // When selling, priceInfo[1] and priceInfo[2] are shown as totals directly, so the fee
            // is one percent of each, rounded up. Gold and copper are rounded separately, with no
            // carry between them: 250 copper gives a fee of 3.
            int xishou = (int) Math.ceil(priceInfo[1] / 100.0);
            int xicishou = (int) Math.ceil(priceInfo[2] / 100.0);
            servileLabel_1.setText(xishou + "", -205956);
            servileLabel_2.setText(xicishou + "", -205956);
            priceLabel_1.setText(priceInfo[1] + "", -205956);
            priceLabel_2.setText(priceInfo[2] + "", -205956);
        }
        final int infoImageW = 0;
        final int infoImageH = priceLabel.y + priceLabel.height + Layout.padding;
        ImageWidget infoImage = new ImageWidget(infoImageW, infoImageH);
        // A divider spanning the full width is placed one padding below the price box.
        infoImage.setFrameWithFlags(Layout.frameFor(width, true, true), true, true);
        addChild(infoImage);
        final int infoLabelX = Layout.labelWidth;
        final int infoLabelY = infoImageH + (infoImage.height + Layout.rowGap);
        final int infoLabelW = width - (Layout.labelWidth << 1);
        final int infoLabelH = 0;
        TextLabel infoLabel = new TextLabel(infoLabelX, infoLabelY, infoLabelW, infoLabelH);
        infoLabel.setSingleLine(false);
        infoLabel.setTextColor(-8643043);
        infoLabel.setAlignment(33);
        infoLabel.setHighlightedText(isBuy ? MainActivity.instance.getString(R.string.buy_order_and_iteminfo_result_tip) : MainActivity.instance.getString(R.string.sell_order_and_iteminfo_result_tip));
        addChild(infoLabel);
        // The final height is recomputed so the panel ends one padding below the hint text,
        // whatever its line count.
        height = infoLabelY + (infoLabel.height + Layout.padding);
    }
}
