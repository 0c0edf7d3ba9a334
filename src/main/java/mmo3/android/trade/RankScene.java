/*
 * Runs a ranked contest page: a bottom strip of opponent cards, a scrolling challenge log, a
 * cooldown line and a reward line with a receive button. onClick routes each button click by the
 * button's zOrder, which was set when updateClipRect built that button; clicks open cost prompts
 * or sub-windows, or send requests. Replies come back to onResult, which reads the opcode and, for
 * opcode 203, the first payload byte; it then updates contestInfo or rankInfo, rebuilds the cards
 * or the log, and closes any loading popup. afterEvents recomputes the cooldown on every pass from
 * contestInfo and lastRefreshTime. updateClipRect must run before any reply arrives, because the
 * labels, buttons and list groups that onResult uses are assigned only there; the static fields
 * keep the chosen contest and the last figures across instances.
 */
package mmo3.android.trade;

import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.ScrollContainer;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.ContestPage;
import mmo3.android.chatinput.EffectView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.main.contest.ContestScene;
import mmo3.packet.DataRequest;
import mmo3.packet.ItemList;
import mmo3.packet.ResourceStats;
import mmo3.packet.SectionList;
import mmo3.packet.ShortListRequest;
import mmo3.packet.StatusInfo;
import mmo3.packet.StatusPacket;
import mmo3.packet.TeamInfo;
import mmo3.packet.ZoneListPacket;

/**
 * Acts as the click listener of its own toolbar buttons, so one switch on zOrder in onClick
 * handles all of them; the receive button and the opponent cards have their own listeners instead.
 */
public final class RankScene extends MenuPanel implements ClickListener
{
    /**
     * Last reward status taken from an opcode 204 reply.
     */
    public StatusInfo rankInfo;
    /**
     * Pending callback from setResultCallback. The -574 reply path and setStateListener clear it
     * after calling it, but buildRankList calls it with 2 and keeps it.
     */
    IntArrayCallback resultCallback;
    RoundSelectPanel playerState;
    public ClickableView refreshButton;
    /**
     * Replaced by a new ArenaWindow on each click of button 3.
     */
    public ArenaWindow reputationPanel;
    /**
     * Stays null until the first state reply (opcode 203, subtype 1, 5 or 6); later replies are
     * merged into it, not simply swapped in.
     */
    public ResourceStats contestInfo;
    private TextLabel rankLabel;
    private ContainerWidget listGroup;
    /**
     * Local clock time when the last state reply arrived; afterEvents and the clear-cooldown
     * prompt add the time passed since then to the server's lastUpdate.
     */
    private long lastRefreshTime;
    private ClickableView receiveButton;
    public ContainerWidget rewardListGroup;
    public TextLabel myRankLabel;
    private TextLabel rewardLabel;
    /**
     * These statics are shared by every instance. goldReward and copperReward hold getStartTime
     * and getLastUpdate of the latest state reply, and rankPoints holds getRankIndex.
     */
    public static int rankPoints = 0;
    public static long goldReward = 0L;
    public static long copperReward = 0L;
    public static long lastUpdateTime = 0L;
    /**
     * When true, the shown rank is the score plus one, and refreshContest does not ask for the
     * selected contest again.
     */
    public static boolean hasRank = false;
    public static boolean isLoading = false;
    /**
     * A value of 0 means no contest is chosen. requestContest and rematch send nothing for 0, and
     * updateClipRect then disables the refresh button.
     */
    public static int selectedContestId = 0;
    /**
     * Set by refreshContest. The first reply that is not opcode 204 disposes it and sets it back
     * to null.
     */
    PopupDialog loadingDialog;
    public ClickableView actionButton = null;
    public static int defaultLevel = 1;

    public RankScene()
    {
        // Passes 17001 up to MenuPanel; updateClipRect gives the same value to both
        // ContainerWidgets it creates.
        super(17001);
    }

    @Override
    public final void onClick(ClickableView paramButton)
    {
        // The zOrder values come from updateClipRect: 1 is btn_bw2, 2 is btn_bw1, 3 is
        // actionButton, 4 is btn_bw3, 5 is the strip's btn_bw5 and 6 is refreshButton. Widgets
        // with zOrder 0 use other listeners, so the default case never acts.
        switch (paramButton.zOrder)
        {
            case 1:
            {
                PopupDialog localPopupDialog6 = new PopupDialog((byte)0);
                RichText localRichText3 = new RichText();
                localRichText3.appendText(MainActivity.instance.getString(R.string.add_time_need));
                localRichText3.appendText("\n");
                // Each currency row appears only when its amount is positive. If amountD, amountE
                // and amountF are all zero, the popup shows only the heading text.
                if (this.contestInfo.amountD > 0)
                {
                    localRichText3.appendIcon(CachedImage.fromResource(R.drawable.gold));
                    localRichText3.appendInt(this.contestInfo.amountD);
                    localRichText3.appendNewline();
                }
                if (this.contestInfo.amountE > 0)
                {
                    localRichText3.appendIcon(CachedImage.fromResource(R.drawable.silver));
                    localRichText3.appendInt(this.contestInfo.amountE);
                    localRichText3.appendNewline();
                }
                if (this.contestInfo.amountF > 0)
                {
                    localRichText3.appendIcon(CachedImage.fromResource(R.drawable.copper));
                    localRichText3.appendInt(this.contestInfo.amountF);
                    localRichText3.appendNewline();
                }
                localPopupDialog6.addAlignedText(localRichText3, 1);
                // Nothing is sent until the player confirms, which runs ContestBagCheckAction.
                localPopupDialog6.addCloseButton(MainActivity.instance.getString(R.string.sure), new ContestBagCheckAction(this));
                localPopupDialog6.show();
                break;
            }
            case 2:
            {
                // Remaining part of the 10-minute cooldown, rounded to whole minutes
                long l6 = 600000L - (this.contestInfo.getLastUpdate() + (System.currentTimeMillis() - this.lastRefreshTime) - this.contestInfo.getStartTime());
                // Math.round on a float rounds half up. Example: 150000 ms left gives 2.5 minutes,
                // which rounds to 3. A negative remainder is clamped to zero first.
                int i9 = Math.round((float)((l6 < 0L ? 0L : l6) / 1000.0D / 60.0D));
                // Below 30 seconds left the minutes round to 0, and the click does nothing.
                if (i9 != 0)
                {
                    PopupDialog localPopupDialog5 = new PopupDialog((byte)0);
                    localPopupDialog5.setText(MainActivity.instance.getString(R.string.tips));
                    RichText localRichText2 = new RichText();
                    localRichText2.setFontSize(Layout.fontSize);
                    localRichText2.appendText(MainActivity.instance.getString(R.string.clean_time_need));
                    if (this.contestInfo.amountA > 0)
                    {
                        localRichText2.appendIcon(CachedImage.fromResource(R.drawable.gold));
                        // The price is the per-minute amount times the rounded minutes. Example:
                        // amountA 10 and 3 minutes show 30 gold. The same minute count goes to
                        // ContestScaledCheckAction.
                        localRichText2.appendInt(this.contestInfo.amountA * i9);
                        localRichText2.appendNewline();
                    }
                    if (this.contestInfo.amountB > 0)
                    {
                        localRichText2.appendIcon(CachedImage.fromResource(R.drawable.silver));
                        localRichText2.appendInt(this.contestInfo.amountB * i9);
                        localRichText2.appendNewline();
                    }
                    if (this.contestInfo.amountC > 0)
                    {
                        localRichText2.appendIcon(CachedImage.fromResource(R.drawable.copper));
                        localRichText2.appendInt(this.contestInfo.amountC * i9);
                        localRichText2.appendNewline();
                    }
                    localPopupDialog5.addTitledText(localRichText2, MainActivity.instance.getString(R.string.clean_cdtime_alert_vip_tips));
                    localPopupDialog5.addCloseButton(MainActivity.instance.getString(R.string.sure), new ContestScaledCheckAction(this, i9));
                    localPopupDialog5.show();
                }
                break;
            }
            case 3:
                this.reputationPanel = new ArenaWindow(this, defaultLevel);
                // Centres the window by halving the size difference with >> 1. Example: page 960
                // wide and window 400 wide gives x = 280.
                this.reputationPanel.x = (this.width - this.reputationPanel.width >> 1);
                this.reputationPanel.y = (this.height - this.reputationPanel.height >> 1);
                addChild(this.reputationPanel);
                break;
            case 4:
            {
                // Every request in this class is first passed to GameState.sendPacket with the
                // object that handles its reply, then handed to GameView.send. Here the handler is
                // a separate callback, not this scene.
                ShortListRequest localShortListRequest = ShortListRequest.requestOrder();
                GameState.sendPacket(localShortListRequest, new ContestShowCallback(this));
                GameView.send(true, localShortListRequest);
                break;
            }
            case 5:
            {
                ZoneListPacket localZoneListPacket = new ZoneListPacket();
                GameState.sendPacket(localZoneListPacket, new ContestMapShowCallback(this));
                GameView.send(true, localZoneListPacket);
                break;
            }
            case 6:
            {
                // The refresh prompt shows the player's current copper count from getCounterC next
                // to a fixed fee quoted in the text. Confirming runs FriendAddWarnAction.
                PopupDialog localPopupDialog4 = new PopupDialog((byte)0);
                localPopupDialog4.setText("刷新");
                RichText localRichText1 = new RichText();
                localRichText1.setFontSize(Layout.fontSize);
                localRichText1.appendText("如重新匹配对手成功，系统将收取10000铜板费用，是否确认刷新呢？");
                MainActivity localMainActivity2 = MainActivity.instance;
                localRichText1.appendText(localMainActivity2.getString(R.string.new_line));
                localRichText1.appendText("你的铜板");
                localRichText1.appendIcon(CachedImage.fromResource(R.drawable.copper));
                localRichText1.appendText(":" + GameState.instance.player.getCounterC());
                localPopupDialog4.addAlignedText(localRichText1, 36);
                localPopupDialog4.addCloseButton("确认刷新", new FriendAddWarnAction(this));
                localPopupDialog4.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onResult(Packet paramPacket)
    {
        // The superclass sees every packet first. A 204 reply does not close the loading popup;
        // every other opcode does, in the branches below.
        super.onResult(paramPacket);
        if (paramPacket.opcode == 204)
        {
            StatusInfo localStatusInfo = (StatusInfo)paramPacket.result;
            this.rankInfo = localStatusInfo;
            RichText localRichText3 = new RichText();
            localRichText3.setFontSize(Layout.fontSmall);
            StringBuilder localStringBuilder4 = new StringBuilder();
            StringBuilder localStringBuilder5 = localStringBuilder4.append(MainActivity.instance.getString(R.string.my_rank)).append(":");
            // Reads this.contestInfo, so a 204 reply that arrives before any state reply would
            // dereference null.
            int i16 = this.contestInfo.getScoreValue();
            // Example: score 41 with hasRank true shows 42; with hasRank false it shows 41.
            localRichText3.appendFormattedText(localStringBuilder5.append((hasRank ? 1 : 0) + i16).toString(), -1, -65536);
            localRichText3.appendFormattedText(MainActivity.instance.getString(R.string.reward), -1, -65536);
            localRichText3.appendIcon(CachedImage.fromResource(R.drawable.copper));
            localRichText3.appendFormattedText("" + localStatusInfo.getValueC(), -1, -65536);
            // The receive button is enabled only when the status is flagged; the tip text changes
            // to match.
            if (!localStatusInfo.isFlagged())
            {
                localRichText3.appendFormattedText(MainActivity.instance.getString(R.string.receive_tip1), -1, -65536);
                this.receiveButton.setActive(false);
            }
            else
            {
                localRichText3.appendFormattedText(MainActivity.instance.getString(R.string.receive_tip2), -1, -65536);
                this.receiveButton.setActive(true);
            }
            this.rewardLabel.setRichTextOptions(localRichText3, true, false);
            this.rewardLabel.setAlignment(1);
            this.rewardLabel.setActive(true);
            // Kind 2 also shows a success message built from the same copper value.
            if (localStatusInfo.getKind() == 2)
            {
                String str11 = MainActivity.instance.getString(R.string.tips);
                Object[] arrayOfObject3 = {localStatusInfo.getValueC()};
                String str12 = String.format(MainActivity.instance.getString(R.string.successfull_receive), arrayOfObject3);
                GameView.showMessage(str11, str12 + MainActivity.instance.getString(R.string.copper));
            }
        }
        else if (paramPacket.opcode == 0)
        {
            // ByteBuffer reads big-endian by default, so the first two payload bytes form the
            // short. The payload needs at least two bytes.
            short k = ByteBuffer.wrap(paramPacket.payload).getShort();
            // The callback runs only for this code and only once, because it is cleared right
            // after.
            if ((k == -574) && (this.resultCallback != null))
            {
                this.resultCallback.apply(k);
                this.resultCallback = null;
            }
            if (this.loadingDialog != null)
            {
                this.loadingDialog.dispose();
                this.loadingDialog = null;
            }
        }
        else
        {
            if (paramPacket.opcode == 203)
            {
                // For opcode 203 the first payload byte picks the reply kind. Kinds 1 and 5 share
                // one path, while 6, 3 and 4 each have their own.
                switch (paramPacket.payload[0])
                {
                    case 1:
                    case 5:
                    {
                        ResourceStats localResourceStats1 = (ResourceStats)paramPacket.result;
                        TextLabel localTextLabel1 = this.myRankLabel;
                        StringBuilder localStringBuilder1 = new StringBuilder();
                        StringBuilder localStringBuilder2 = localStringBuilder1.append(MainActivity.instance.getString(R.string.my_rank)).append(":");
                        int i19 = localResourceStats1.getScoreValue();
                        localTextLabel1.setTextStyled(localStringBuilder2.append((hasRank ? 1 : 0) + i19).toString(), -65536, -1, 1);
                        this.myRankLabel.setActive(true);
                        // On the first reply the object is adopted whole, and the parent's time
                        // label is set once here. Later replies copy amountD–F and
                        // totalGain/totalLoss from the earlier object, so those stay as first
                        // received while amountA–C come fresh.
                        if (this.contestInfo == null)
                        {
                            this.contestInfo = localResourceStats1;
                            Log.d("HK", "contestInfoData.expiretime1:" + this.contestInfo.totalGain + "," + this.contestInfo.totalLoss);
                            // totalGain is read as epoch milliseconds. When it is later than
                            // totalLoss it is shown as month, day, hour and minute in the parent's
                            // timeLabel; otherwise a fixed notice is shown. The parent must be a
                            // ContestPage or the cast fails.
                            if (this.contestInfo.totalLoss < this.contestInfo.totalGain)
                            {
                                Date localDate = new Date(this.contestInfo.totalGain);
                                String str14 = new SimpleDateFormat("MM月dd日HH时mm分").format(localDate);
                                Log.d("HK", "strDate:" + str14);
                                ((ContestPage)this.parent).timeLabel.setTextStyled(str14, -1, -8643043, Layout.font);
                            }
                            else
                            {
                                ((ContestPage)this.parent).timeLabel.setTextStyled("当前没有该效果", -1, -8643043, Layout.font);
                            }
                        }
                        else
                        {
                            localResourceStats1.amountD = this.contestInfo.amountD;
                            localResourceStats1.amountE = this.contestInfo.amountE;
                            localResourceStats1.amountF = this.contestInfo.amountF;
                            localResourceStats1.totalGain = this.contestInfo.totalGain;
                            localResourceStats1.totalLoss = this.contestInfo.totalLoss;
                            Log.d("HK", "contestInfoData.expiretime2:" + this.contestInfo.totalGain);
                            this.contestInfo = localResourceStats1;
                        }
                        // The local receipt time is stored so the cooldown can move forward
                        // between replies without new server data.
                        this.lastRefreshTime = System.currentTimeMillis();
                        lastUpdateTime = this.lastRefreshTime;
                        goldReward = localResourceStats1.getStartTime();
                        copperReward = localResourceStats1.getLastUpdate();
                        rankPoints = localResourceStats1.getRankIndex();
                        break;
                    }
                    case 3:
                        setStateListener((ItemList)paramPacket.result);
                        break;
                    case 4:
                        buildRankList((SectionList)paramPacket.result);
                        break;
                    case 6:
                    {
                        ResourceStats localResourceStats2 = (ResourceStats)paramPacket.result;
                        TextLabel localTextLabel2 = this.myRankLabel;
                        StringBuilder localStringBuilder3 = new StringBuilder();
                        StringBuilder localStringBuilder6 = localStringBuilder3.append(MainActivity.instance.getString(R.string.my_rank)).append(":");
                        int i22 = localResourceStats2.getScoreValue();
                        localTextLabel2.setTextStyled(localStringBuilder6.append((hasRank ? 1 : 0) + i22).toString(), -65536, -1, 1);
                        this.myRankLabel.setActive(true);
                        if (this.contestInfo == null)
                        {
                            this.contestInfo = localResourceStats2;
                        }
                        else
                        {
                            // This kind works the other way round: it keeps the earlier amountA–C
                            // and takes fresh amountD–F and totals, so the two reply kinds refresh
                            // separate halves of the price data.
                            localResourceStats2.amountA = this.contestInfo.amountA;
                            localResourceStats2.amountB = this.contestInfo.amountB;
                            localResourceStats2.amountC = this.contestInfo.amountC;
                            this.contestInfo = localResourceStats2;
                        }
                        this.lastRefreshTime = System.currentTimeMillis();
                        lastUpdateTime = this.lastRefreshTime;
                        goldReward = localResourceStats2.getStartTime();
                        copperReward = localResourceStats2.getLastUpdate();
                        rankPoints = localResourceStats2.getRankIndex();
                        break;
                    }
                    default:
                        break;
                }
            }
            if (this.loadingDialog != null)
            {
                this.loadingDialog.dispose();
                this.loadingDialog = null;
            }
        }
    }

    /**
     * Rebuilds the opponent strip from an ItemList. Cards are placed left to right, and the
     * content width grows by one card width each time; with no items the strip is emptied but its
     * width keeps its last value.
     */
    private void setStateListener(ItemList l1)
    {
        this.rewardListGroup.removeAllChildren();
        int i = 0;
        for (int m2 = 0; m2 < l1.getItems().length; m2++)
        {
            ClickableView localClickableView = new ClickableView(0, 0);
            localClickableView.setFrameResizing(R.drawable.bg_bw11);
            localClickableView.x = i;
            // Bottom-aligns each card in the strip. The running sum i gives x, so three cards 120
            // wide land at 0, 120 and 240, and the width ends at 360.
            localClickableView.y = (this.rewardListGroup.height - localClickableView.height);
            i += localClickableView.width;
            this.rewardListGroup.width = i;
            this.rewardListGroup.addChild(localClickableView);
            // The level and, above it, the name: a text high each, so both stand below the
            // Clear CD / Add time / Arena / Ranks row on the strip's top.
            TextLabel localTextLabel2 = new TextLabel(0, 0, localClickableView.width, Layout.textHeight);
            localTextLabel2.setAlignment(4);
            localTextLabel2.setTextStyled("" + l1.getItems()[m2].itemLevel, -16776961, -1, Layout.font);
            // The level line sits two spacings above the card's bottom, and the name line sits one
            // margin above the level line.
            localTextLabel2.y = (localClickableView.height - localTextLabel2.height - (Layout.spacing << 1));
            localClickableView.addChild(localTextLabel2);
            TextLabel localTextLabel3 = new TextLabel(0, 0, localClickableView.width, Layout.textHeight);
            localTextLabel3.setAlignment(4);
            localTextLabel3.setPlainText(l1.getItems()[m2].title);
            localTextLabel3.y = (localTextLabel2.y - localTextLabel3.height - Layout.margin);
            localClickableView.addChild(localTextLabel3);
            TextLabel localTextLabel4 = new TextLabel(0, Layout.topOffset, (int)(0.3D * localClickableView.width), (int)(0.8D * Layout.rowHeight));
            localTextLabel4.setLineHeight((int)(0.8D * Layout.rowHeight));
            localTextLabel4.setTextColor(-1);
            localTextLabel4.setAlignment(33);
            localTextLabel4.setPlainText("" + String.valueOf(l1.getItems()[m2].rank));
            // The rank label starts 35% of the card width from the right edge and is 30% wide.
            // Example: a 200-wide card puts it at x = 130, ending at 190.
            localTextLabel4.x = (localClickableView.width - (int)(0.35D * localClickableView.width));
            localClickableView.addChild(localTextLabel4);
            int m = l1.getItems()[m2].rank;
            Unit localUnit = new Unit();
            localUnit.portraitId = l1.getItems()[m2].portraitId;
            localUnit.loadPortrait();
            EffectView localEffectView = new EffectView(localUnit.portrait, false);
            localEffectView.highlighted = false;
            localEffectView.flipped = true;
            localEffectView.autoAdvance = false;
            localEffectView.x = (localClickableView.width - localEffectView.width >> 1);
            // The portrait is centred, then lifted by half its own height. Example: a card 200
            // high and a portrait 80 high give y = 60 - 40 = 20.
            localEffectView.y = ((localClickableView.height - localEffectView.height >> 1) - (localEffectView.height >> 1));
            localClickableView.addChild(localEffectView);
            int j = l1.getItems()[m2].index;
            String str = l1.getItems()[m2].title;
            // The listener gets the item's rank, index and title, read into locals first.
            localClickableView.setClickListener(new ContestEnterListener(this, m, j, str));
        }
        if (this.loadingDialog != null)
        {
            this.loadingDialog.dispose();
            this.loadingDialog = null;
        }
        // The pending callback runs with no argument and is then cleared, after the loading popup
        // closes.
        if (this.resultCallback != null)
        {
            this.resultCallback.apply();
            this.resultCallback = null;
        }
    }

    /**
     * Rebuilds the challenge log from a SectionList, one ChallengePanel per section, stacked
     * downward.
     */
    private void buildRankList(SectionList n1)
    {
        this.listGroup.removeAllChildren();
        int i = 0;
        for (int j = 0; j < n1.getSections().length; j++)
        {
            ChallengePanel localChallengePanel = new ChallengePanel(this, n1.getSections()[j]);
            localChallengePanel.y = i;
            this.listGroup.addChild(localChallengePanel);
            // Each step is 0.53 of that panel's height, truncated to int. Panels 100 high get y =
            // 0, 53 and 106, and the group height ends at 159. An empty list leaves the height at
            // 0.
            i = (int)(i + 0.53D * localChallengePanel.height);
        }
        this.listGroup.height = i;
        if (this.resultCallback != null)
            this.resultCallback.apply(2);
    }

    // Entry points for the listeners of this scene
    static void selectContest(RankScene scene, int contestId)
    {
        // Stores the id even when it is 0, which clears the selection without sending anything.
        scene.requestContest(contestId);
    }

    static void startChallenge(RankScene scene, ContainerWidget anchor, int targetId, String targetName)
    {
        // Offers two choices, add friend and blacklist, as an array copied out of the Vector.
        // PlayerMenuAction gets the menu, the target id and the name.
        Vector<String> localVector = new Vector<>();
        localVector.add(MainActivity.instance.getString(R.string.add_friend));
        localVector.add(MainActivity.instance.getString(R.string.add_black));
        String[] arrayOfString = new String[localVector.size()];
        localVector.toArray(arrayOfString);
        CompareTooltip localPopupMenu = new CompareTooltip(anchor, true, true);
        localPopupMenu.showStringChoices(arrayOfString, new PlayerMenuAction(scene, localPopupMenu, targetId, targetName));
        localPopupMenu.show();
        // The close listener is attached after show().
        localPopupMenu.setStateListener(new PlayerMenuCloseListener(scene));
    }

    static void refreshContest(RankScene scene)
    {
        // The popup opens before the three requests are sent. The first reply with an opcode other
        // than 204 closes it, without waiting for the others.
        scene.loadingDialog = GameView.showLoadingPopup();
        DataRequest localDataRequest1 = DataRequest.requestState();
        GameState.sendPacket(localDataRequest1, scene);
        GameView.send(false, localDataRequest1);
        DataRequest localDataRequest2 = DataRequest.requestRecords();
        GameState.sendPacket(localDataRequest2, scene);
        GameView.send(false, localDataRequest2);
        StatusPacket localStatusRequest = StatusPacket.requestReward();
        GameState.sendPacket(localStatusRequest, scene);
        GameView.send(false, localStatusRequest);
        // Skipped when hasRank is true. With no contest chosen, requestContest only stores 0.
        if (!hasRank)
            scene.requestContest(selectedContestId);
    }

    static void rematch(RankScene scene)
    {
        // Like requestContest but with the flag set to true, and it leaves selectedContestId as it
        // is; for 0 it does nothing.
        if (selectedContestId != 0)
        {
            DataRequest localDataRequest = DataRequest.ofIndexFlag(selectedContestId, true);
            GameState.sendPacket(localDataRequest, scene);
            GameView.send(false, localDataRequest);
            scene.refreshButton.setActive(true);
        }
    }

    private void requestContest(int paramInt)
    {
        selectedContestId = paramInt;
        if (paramInt != 0)
        {
            DataRequest localDataRequest = DataRequest.ofIndexFlag(paramInt, false);
            GameState.sendPacket(localDataRequest, this);
            GameView.send(false, localDataRequest);
            // Enables the refresh button, which updateClipRect disabled while no contest was
            // chosen.
            this.refreshButton.setActive(true);
        }
    }

    public final void setResultCallback(IntArrayCallback paramIntArrayCallback)
    {
        // Replaces any callback still pending, without calling it.
        this.resultCallback = paramIntArrayCallback;
    }

    @Override
    public final void afterEvents()
    {
        super.afterEvents();
        if (this.contestInfo != null)
        {
            // Example: startTime 1,000,000, lastUpdate 1,300,000 and 60,000 ms since the reply
            // give 600000 - 360000 = 240000 ms, so 240 seconds.
            long l3 = 600000L - (this.contestInfo.getLastUpdate() + (System.currentTimeMillis() - this.lastRefreshTime) - this.contestInfo.getStartTime());
            long l4 = (l3 < 0L ? 0L : l3) / 1000L;
            // While the player is busy the countdown shows as finished and the clear-cooldown
            // button is disabled.
            if (GameState.instance.player.isBusy())
                l4 = 0L;
            // The child with id 2 is active only while seconds remain.
            findChildById(2).setActive(l4 > 0L);
            // The minutes and seconds are not zero-padded: 125 seconds shows as 2:5. At zero, the
            // second format, which shows only the rank index, replaces this one.
            String str1 = String.format(MainActivity.instance.getString(R.string.receive_tip3),
                    String.format("%d:%d", Long.valueOf(l4 / 60L), Long.valueOf(l4 - l4 / 60L * 60L)),
                    Integer.valueOf(this.contestInfo.getRankIndex()));
            if (l4 <= 0L)
            {
                str1 = String.format(MainActivity.instance.getString(R.string.receive_tip4),
                        Integer.valueOf(this.contestInfo.getRankIndex()));
            }
            this.rankLabel.setTextStyled(str1, -16711936, -16760832, 1);
        }
    }

    public static void enter(TeamInfo paramTeamInfo)
    {
        // Swaps in a new ContestScene as the active scene before command 21 is sent and flag 10 is
        // set on the player.
        GameView.activeScene = new ContestScene(paramTeamInfo);
        GameView.activeScene.setCloseCallback(new ContestFailCloseCallback());
        GameView.sendCommand((byte)21);
        GameState.instance.player.setFlag10(true);
    }

    @Override
    public final void updateClipRect()
    {
        // Builds the whole page. Each call adds a fresh set of children and reassigns the fields
        // that onResult and afterEvents read.
        super.updateClipRect();
        ImageWidget localImageWidget1 = new ImageWidget(0, 0);
        localImageWidget1.setFrameResizing(R.drawable.bg_bw3);
        addChild(localImageWidget1);
        ImageWidget localImageWidget2 = new ImageWidget(0, 0);
        localImageWidget2.setAccepting(true);
        localImageWidget2.setFrameResizing(R.drawable.bg_bw4);
        localImageWidget2.resizeToFrame();
        localImageWidget2.x = (this.width - localImageWidget2.width >> 1);
        // The bg_bw4 strip is centred horizontally and sits one margin above the page's bottom
        // edge.
        localImageWidget2.y = (this.height - localImageWidget2.height - Layout.margin);
        addChild(localImageWidget2);
        ClickableView localClickableView1 = new ClickableView(5, Layout.smallGap, 0);
        localClickableView1.setFrameResizing(R.drawable.btn_bw5);
        // The refresh button matches btn_bw5's width and takes GameState.sizes[1] as its height.
        // It sits at the strip's bottom, with btn_bw5 directly above it.
        this.refreshButton = new ClickableView(6, Layout.margin, 0, localClickableView1.width, GameState.sizes[1]);
        this.refreshButton.setFrameResizing(R.drawable.button10);
        this.refreshButton.setSecondaryResizing(R.drawable.button15);
        this.refreshButton.setPlainText("刷新");
        this.refreshButton.setOverlayResizing(R.drawable.gameicon_18);
        this.refreshButton.y = (localImageWidget2.height - this.refreshButton.height - Layout.margin);
        this.refreshButton.setClickListener(this);
        // Stays disabled until a contest is chosen, which enables it through requestContest or
        // rematch.
        if (selectedContestId == 0)
            this.refreshButton.setActive(false);
        localImageWidget2.addChild(this.refreshButton);
        localClickableView1.setClickListener(this);
        localClickableView1.y = (this.refreshButton.y - localClickableView1.height);
        localImageWidget2.addChild(localClickableView1);
        // Two button widths wide, starting half a button to the left, so it is centred over
        // btn_bw5. Example: button x 10 and width 100 give label x -40 and width 200, with both
        // centred at 60.
        int i1 = localClickableView1.x - (int)(0.5D * localClickableView1.width);
        int i2 = 2 * localClickableView1.width;
        int i3 = (int)(0.9D * Layout.rowHeight);
        this.myRankLabel = new TextLabel(i1, 0, i2, i3);
        this.myRankLabel.setLineHeight((int)(0.9D * Layout.rowHeight));
        this.myRankLabel.y = (localClickableView1.y - this.myRankLabel.height);
        this.myRankLabel.setActive(false);
        localImageWidget2.addChild(this.myRankLabel);
        // The reputation label is offset four small gaps right and is six button widths wide. It
        // stays hidden.
        int i4 = localClickableView1.x + (Layout.smallGap << 2);
        int i5 = 6 * Layout.buttonWidth;
        int i6 = (int)(0.9D * Layout.rowHeight);
        TextLabel localTextLabel2 = new TextLabel(i4, 0, i5, i6);
        localTextLabel2.setLineHeight((int)(0.9D * Layout.rowHeight));
        localTextLabel2.setAlignment(1);
        Object[] arrayOfObject1 = new Object[2];
        arrayOfObject1[0] = MainActivity.instance.getString(R.string.my_reputation);
        arrayOfObject1[1] = GameState.instance.player.fame;
        localTextLabel2.setTextStyled(String.format("%s:%d", arrayOfObject1), -65536, -1, 1);
        localTextLabel2.y = (this.myRankLabel.y - localTextLabel2.height);
        localTextLabel2.setActive(false);
        localImageWidget2.addChild(localTextLabel2);
        // The scroll area runs from btn_bw5's right edge to the strip's right edge at full strip
        // height; rewardListGroup scrolls inside it.
        int i7 = localClickableView1.x + localClickableView1.width;
        int i8 = localImageWidget2.width - (localClickableView1.x + localClickableView1.width);
        int i9 = localImageWidget2.height;
        ScrollContainer localScrollContainer = new ScrollContainer(i7, 0, i8, i9);
        this.rewardListGroup = new ContainerWidget(17001);
        this.rewardListGroup.height = localImageWidget2.height;
        localScrollContainer.setContent(this.rewardListGroup);
        localImageWidget2.addChild(localScrollContainer);
        // Positions are fractions of the page width. On a page 960 wide, the action button lands
        // at x = 570 and the btn_bw3 button at x = 742, both with their tops at the strip's top.
        int i10 = (int)(this.width * 0.59375F);
        int i11 = localImageWidget2.y;
        this.actionButton = new ClickableView(3, i10, i11);
        this.actionButton.setFrameResizing(R.drawable.btn_bw4);
        this.actionButton.setClickListener(this);
        addChild(this.actionButton);
        int i12 = (int)(this.width * 0.7729167F);
        int i13 = localImageWidget2.y;
        ClickableView localClickableView7 = new ClickableView(4, i12, i13);
        localClickableView7.setFrameResizing(R.drawable.btn_bw3);
        localClickableView7.setClickListener(this);
        addChild(localClickableView7);
        int i14 = localImageWidget2.x;
        ClickableView localClickableView8 = new ClickableView(2, i14, 0);
        localClickableView8.setFrameResizing(R.drawable.btn_bw1);
        localClickableView8.setClickListener(this);
        // Bottom-aligned with the action button. btn_bw2 then sits directly to its right.
        localClickableView8.y = (this.actionButton.y + this.actionButton.height - localClickableView8.height);
        addChild(localClickableView8);
        int i15 = localClickableView8.x + localClickableView8.width;
        int i16 = localClickableView8.y;
        ClickableView localClickableView10 = new ClickableView(1, i15, i16);
        localClickableView10.setFrameResizing(R.drawable.btn_bw2);
        localClickableView10.setClickListener(this);
        addChild(localClickableView10);
        int i17 = (int)(this.width * 0.32916668F);
        int i18 = (int)(this.height * 0.0375F);
        // On a 960×640 page this lands at (316, 24). The placeholder text sizes the label, which
        // stays hidden until a 204 reply fills it.
        this.rewardLabel = new TextLabel(i17, i18);
        this.rewardLabel.setLineHeight(Layout.fontSmall);
        this.rewardLabel.setSingleLine(false);
        this.rewardLabel.setTextStyled("我的排名000：    奖励0000铜钱  领取时间明天", -65536, -1, 1);
        this.rewardLabel.setAlignment(1);
        this.rewardLabel.setActive(false);
        addChild(this.rewardLabel);
        int i19 = GameState.instance.playerPower();
        // Pet power is added only while the player carries something.
        int i21 = (GameState.instance.player.carried != null ? GameState.instance.petPower() : 0) + i19;
        RichText localRichText = new RichText();
        localRichText.setFontSize(Layout.fontSmall);
        localRichText.appendFormattedText("我的总战力:" + i21, -1, -16776961);
        TextLabel localTextLabel5 = new TextLabel(0, 0);
        localTextLabel5.setRichText(localRichText);
        localTextLabel5.setLineHeight(Layout.fontSmall);
        // Right-aligned to leave two margins before rewardLabel's left edge.
        localTextLabel5.x = (this.rewardLabel.x - localTextLabel5.width - (Layout.margin << 1));
        localTextLabel5.y = this.rewardLabel.y;
        addChild(localTextLabel5);
        // Vertically centres the button on rewardLabel. Example: label y 24, height 20 and button
        // height 40 give y = 24 - 10 = 14.
        int i22 = this.rewardLabel.y - (GameState.sizes[1] - this.rewardLabel.height >> 1);
        int i23 = 3 * Layout.buttonWidth >> 1;
        int i24 = GameState.sizes[1];
        // zOrder 0, so its clicks go to ContestWaitListener, not onClick. It stays disabled until
        // a flagged 204 reply.
        this.receiveButton = new ClickableView(0, i22, i23, i24);
        this.receiveButton.setFrameResizing(R.drawable.button10);
        this.receiveButton.setSecondaryResizing(R.drawable.button15);
        this.receiveButton.x = (this.width - this.receiveButton.width - (Layout.smallGap << 1));
        this.receiveButton.setClickListener(new ContestWaitListener(this));
        this.receiveButton.setPlainText(MainActivity.instance.getString(R.string.receive));
        this.receiveButton.setActive(false);
        addChild(this.receiveButton);
        int i25 = localClickableView8.x;
        int i26 = localClickableView8.y - Layout.rowHeight - Layout.bottomGap;
        int i27 = localClickableView10.x;
        int i28 = localClickableView10.width + i27;
        int i29 = Layout.rowHeight;
        // The cooldown line sits one row plus bottomGap above btn_bw1. Its width is btn_bw2's
        // right-edge coordinate, its x plus its width.
        this.rankLabel = new TextLabel(i25, i26, i28, i29);
        addChild(this.rankLabel);
        // The challenge log: the page's width less a margin each side, so a row (bg_bw2) holds its
        // words and its View button, and down to the cooldown line (a fifth of the page in and the
        // page wide, its rows ran past the page's edge; 7/16 of the page high, over that line).
        int i30 = Layout.margin;
        int i31 = this.rewardLabel.y + this.rewardLabel.height + Layout.spacing;
        int i32 = this.width - (Layout.margin << 1);
        // The log fills the gap from just below rewardLabel down to the cooldown line's top.
        int i33 = this.rankLabel.y - i31;
        KineticPanel localKineticPanel = new KineticPanel(i30, i31, i32, i33, (byte)0);
        this.listGroup = new ContainerWidget(17001);
        localKineticPanel.setContent(this.listGroup);
        addChild(localKineticPanel);
        // Registers ContestCloseListener with this scene on the model's destroy event.
        this.model.setDestroyListener(new ContestCloseListener(this));
    }
}
