/*
 * Shows one guild's details in a menu panel split into two columns. The left column lists the
 * guild's name, level, chairman, member count, tax rate and stats. The right column holds
 * scrollable intro and notice boxes, and a bottom row holds action buttons chosen from the
 * viewer's state. updateClipRect builds the whole widget tree and keeps the labels and scroll
 * frames that onResult later refreshes when server packets arrive, dispatching on opcode. The
 * static helpers open popups whose OK callbacks are listener objects built around this panel.
 * guildIcon is loaded at the start of updateClipRect and released again in onUpdate.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import com.lantenor.game.uc.R;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Building;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import app.android.barrier.ChatInfo;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * Widget fields stay null until updateClipRect runs, and several are created only for some
 * viewers, so code that touches them checks for null first.
 */
public final class GuildPanel extends MenuPanel {
    /**
     * Created only when the viewer lacks flag 100, isDead() is false and the viewer is not this
     * guild's leader; otherwise it stays null, which setButtonsEnabled allows for.
     */
    public ClickableView joinButton;
    /**
     * Created only in the leader layout of updateClipRect; its text shows guildData.sub followed
     * by a percent sign.
     */
    ClickableView taxButton;
    /**
     * Source of every value the panel shows; its sub field holds the tax rate, which opcode 133
     * overwrites and the tax dialog uses as its starting value.
     */
    Building guildData;

    private ContainerWidget rootLayout;
    /**
     * The two scroll frames and their labels are kept so that opcode 126 can replace the intro and
     * notice text and reset the scroll position without rebuilding the layout.
     */
    private KineticPanel noticeFrame;
    private KineticPanel introFrame;
    private TextLabel noticeText;
    private TextLabel introText;
    /**
     * Shares the bottom-left slot with joinButton, and setButtonsEnabled always sets the two to
     * opposite active states.
     */
    private ClickableView cancelApplyButton;
    /**
     * Loaded at the start of updateClipRect because buildGuildInfo may append it, and released in
     * onUpdate.
     */
    private CachedImage guildIcon;

    /**
     * Ids 1 to 11, one for each kind of ClickableView made in updateClipRect; all of those buttons
     * report to the shared buttonListener, and the intro edit button uses editNameButtonId.
     */
    private final int requestJoinButtonId = 1;
    private final int cancelApplyButtonId = 2;
    private final int disbandButtonId = 3;
    private final int startBattleButtonId = 4;
    private final int exitButtonId = 5;
    private final int enterButtonId = 6;
    private final int editNameButtonId = 7;
    private final int editNoticeButtonId = 8;
    private final int taxButtonId = 9;
    private final int registBattleButtonId = 10;
    private final int joinBattleButtonId = 11;

    /**
     * One listener built around this panel handles clicks from every button, the tax button and
     * the edit buttons included.
     */
    private ClickListener buttonListener = new GuildMenuListener(this);

    /**
     * Builds five lines of the form label, colon, value, with each value wrapped between
     * color_sharp markers behind a colour resource; the chairman line shows guildData.desc, and
     * the headquarters line shows getRuleValue() with the lvchn suffix.
     */
    private RichText buildGuildInfo() {
        RichText info = new RichText(Layout.unit);
        // Same dark ARGB text colour used by the other rich texts and the dividers in this panel.
        int cl = 0xFF2E2405;
        info.setColor(cl);
        info.appendText(MainActivity.instance.getString(R.string.guild_name));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.name + MainActivity.instance.getString(R.string.color_sharp));
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.build_headquarter));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.getRuleValue() + MainActivity.instance.getString(R.string.lvchn) + MainActivity.instance.getString(R.string.color_sharp));
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.chairman));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.desc + MainActivity.instance.getString(R.string.color_sharp));
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.guild_member_num));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        // Member count is printed as height / width; for example height 30 and width 40 gives "30
        // / 40".
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease)
                + guildData.height + " " + MainActivity.instance.getString(R.string.slash) + " " + guildData.width + MainActivity.instance.getString(R.string.color_sharp));
        // The icon is added only when height reaches width, so 40 / 40 or 41 / 40 gets it and 39 /
        // 40 does not; guildIcon must already be loaded by updateClipRect at this point.
        if (guildData.height >= guildData.width) {
            info.appendIcon(guildIcon);
        }
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.flourish));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.cost + MainActivity.instance.getString(R.string.color_sharp));
        return info;
    }

    /**
     * Builds four lines in the same colour-marker format: gold, silver and copper come from
     * baseStat, extraStat and maxStat, and the style line comes from getTierName().
     */
    private RichText buildGuildStats() {
        RichText info = new RichText(Layout.unit);
        int cl = 0xFF2E2405;
        info.setColor(cl);
        info.appendText(MainActivity.instance.getString(R.string.gold));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.baseStat + MainActivity.instance.getString(R.string.color_sharp));
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.silver));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.extraStat + MainActivity.instance.getString(R.string.color_sharp));
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.copper));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue)
                + guildData.maxStat + MainActivity.instance.getString(R.string.color_sharp));
        info.appendText(MainActivity.instance.getString(R.string.new_line));
        info.appendText(MainActivity.instance.getString(R.string.guild_style));
        info.appendText(MainActivity.instance.getString(R.string.colon_chn));
        info.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease)
                + guildData.getTierName() + MainActivity.instance.getString(R.string.color_sharp));
        return info;
    }

    /**
     * Opens a popup with a titled text field that starts empty; TextInputDialogCallback, given
     * this panel, handles the OK button.
     */
    void showRequestSignDialog() {
        PopupDialog popup = new PopupDialog((byte) 0);
        popup.setText(MainActivity.instance.getString(R.string.join_guild));
        popup.addTitledText(MainActivity.instance.getString(R.string.request_sign), "", MainActivity.instance.getString(R.string.request_sign), 20);
        popup.addCloseButton(MainActivity.instance.getString(R.string.ok), new TextInputDialogCallback(this));
        popup.show();
    }

    /**
     * Returns memo as stored, untrimmed, unless it is null or only whitespace; for example "   "
     * falls back to the without_intro string.
     */
    String getIntroText() {
        return guildData.memo != null && guildData.memo.trim().length() > 0
            ? guildData.memo : MainActivity.instance.getString(R.string.without_intro);
    }

    /**
     * Same rule as getIntroText, but applied to the image field, which holds the notice text, with
     * without_notice as the fallback.
     */
    String getNoticeText() {
        return guildData.image != null && guildData.image.trim().length() > 0
            ? guildData.image : MainActivity.instance.getString(R.string.without_notice);
    }

    /**
     * Only stores the guild; no widgets exist until updateClipRect runs.
     */
    public GuildPanel(Building guild) {
        super(13534);
        guildData = guild;
    }

    /**
     * With campId of zero or above the sign dialog opens directly; a negative campId first shows a
     * warning naming the player's eventName and this guild, and ReapplyConfirmListener handles OK.
     */
    static void showApplyDialog(GuildPanel panel) {
        // A negative camp id means an application to another guild is still pending
        if (GameState.instance.player.campId < 0) {
            PopupDialog popup = new PopupDialog((byte) 0);
            popup.setText(MainActivity.instance.getString(R.string.join_guild));
            popup.addText(MainActivity.instance.getString(R.string.tip_guild_apply_4_1) + " "
                    + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease)
                    + GameState.instance.player.eventName + " " + MainActivity.instance.getString(R.string.color_sharp)
                    + MainActivity.instance.getString(R.string.tip_guild_apply_4_2) + panel.guildData.name
                    + MainActivity.instance.getString(R.string.tip_guild_apply_4_3), 36);
            ReapplyConfirmListener confirmListener = new ReapplyConfirmListener(panel);
            popup.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmListener);
            popup.show();
        } else {
            panel.showRequestSignDialog();
        }
    }

    /**
     * Shows nothing when both amounts are zero or below; for example firstValue 500 and thirdValue
     * 0 produces note_4, then the gold label and "500", then a full stop, with no copper part.
     */
    static void showDestroyBattleConfirm(GuildPanel panel, int firstValue, int thirdValue) {
        if (firstValue > 0 || thirdValue > 0) {
            DestroyBattleConfirmListener confirmListener = new DestroyBattleConfirmListener(panel, firstValue, thirdValue);
            RichText rt = new RichText(Layout.unit);
            rt.appendText(MainActivity.instance.getString(R.string.tip_destroy_battle_note_4));
            if (firstValue > 0) {
                rt.appendText(MainActivity.instance.getString(R.string.gold));
                rt.appendText("" + firstValue);
            }
            if (thirdValue > 0) {
                rt.appendText(MainActivity.instance.getString(R.string.copper));
                rt.appendText("" + thirdValue);
            }
            rt.appendText("\u3002");
            rt.appendText(MainActivity.instance.getString(R.string.new_line));
            rt.appendText(MainActivity.instance.getString(R.string.tip_destroy_battle_note_5));
            rt.appendText(" ");
            rt.appendText(MainActivity.instance.getString(R.string.color_sharp));
            rt.appendText(MainActivity.instance.getString(R.string.color_decrease));
            // The guild name is placed between colour markers so that it stands out in the
            // confirmation text.
            rt.appendText(panel.guildData.name);
            rt.appendText(MainActivity.instance.getString(R.string.color_sharp));
            rt.appendText(" ");
            rt.appendText(MainActivity.instance.getString(R.string.tip_destroy_battle_note_6));
            PopupDialog popup = new PopupDialog((byte) 0);
            popup.setText(MainActivity.instance.getString(R.string.sure));
            popup.addAlignedText(rt, 36);
            popup.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmListener);
            popup.show();
        }
    }

    /**
     * The intro flag chooses between memo and image; the field is prefilled through the getters,
     * so an empty text starts out as the fallback string rather than blank.
     */
    static void showEditTextDialog(GuildPanel panel, boolean intro) {
        PopupDialog popup = new PopupDialog((byte) 0);
        if (intro) {
            popup.setText(MainActivity.instance.getString(R.string.alter_intro));
            popup.addTitledText(MainActivity.instance.getString(R.string.tip_alter_intro), panel.getIntroText(),
                    MainActivity.instance.getString(R.string.tip_alter_intro), 40);
        } else {
            popup.setText(MainActivity.instance.getString(R.string.alter_notice));
            popup.addTitledText(MainActivity.instance.getString(R.string.tip_alter_notice), panel.getNoticeText(),
                    MainActivity.instance.getString(R.string.tip_alter_notice), 40);
        }
        IntroNoticeEditListener editListener = new IntroNoticeEditListener(panel, intro);
        popup.addCloseButton(MainActivity.instance.getString(R.string.ok), editListener);
        popup.show();
    }

    static void enterGuild(GuildPanel panel) {
        // Entry is refused to a team follower that is not the leader (the team moves with its
        // leader, as in checkCanMove).
        if (GameState.instance.player.isFollower() && !GameState.instance.player.isLeader()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.forbid_into_guid));
        } else {
            // Screens are popped back to 20000 and any chat find is cancelled before the enter
            // request carrying the guild id is sent.
            TouchDispatcher.popTo(20000);
            ChatInfo.cancelFind();
            Packet packet = Packet.createGuildEnter(panel.guildData.id);
            GameView.send(true, packet);
        }
    }

    /**
     * Number input from 0 to 200 that starts at the current guildData.sub; TaxRateInputListener
     * handles OK.
     */
    static void showTaxRateDialog(GuildPanel panel) {
        TaxRateInputListener taxListener = new TaxRateInputListener(panel);
        PopupDialog popup = new PopupDialog((byte) 0);
        popup.setText(MainActivity.instance.getString(R.string.taxrate));
        popup.addNumberButton(MainActivity.instance.getString(R.string.tip_alter_taxrate), 0, 200, panel.guildData.sub, (byte) 2, true);
        popup.addCloseButton(MainActivity.instance.getString(R.string.ok), taxListener);
        popup.show();
    }

    @Override
    public void onUpdate() {
        // guildIcon is released after the superclass update and set to null, so only the next
        // updateClipRect reloads it.
        super.onUpdate();
        if (guildIcon != null) {
            guildIcon.release();
            guildIcon = null;
        }
    }

    @Override
    public void onResult(Packet packet) {
        // A null packet is ignored, and opcodes not listed below fall through to default without
        // any effect.
        if (packet == null) {
            return;
        }
        switch (packet.opcode) {
        case 133:
            if (guildData != null && packet.payload != null) {
                // The int read at offset 0 is narrowed to short, so only its low 16 bits survive;
                // the tax button's text is not refreshed here.
                guildData.sub = (short) Layout.readIntAt(packet.payload, 0);
            }
            break;
        case 126:
            // The payload holds two modified-UTF strings, the notice first and then the intro, and
            // they must be read in that order.
            ByteArrayInputStream bais = new ByteArrayInputStream(packet.payload);
            DataInputStream dis = new DataInputStream(bais);
            try {
                guildData.image = dis.readUTF();
                guildData.memo = dis.readUTF();
                // The labels are refreshed through the getters, so an empty string shows the
                // fallback text; the frames are then reset so that the new text starts at the top.
                noticeText.setPlainText(this.getNoticeText());
                introText.setPlainText(this.getIntroText());
                noticeFrame.reset();
                introFrame.reset();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                Layout.closeQuietly(bais);
                Layout.closeQuietly((InputStream) dis);
            }
            break;
        // Opcodes 129 and 130 both dispose the model.
        case 129:
            model.dispose();
            break;
        case 130:
            model.dispose();
            break;
        case 121:
            // With campId 0, join is enabled only when packet.targetId matches the player's
            // tileId; with a negative campId, join is disabled and cancel is enabled; a positive
            // campId changes nothing.
            if (GameState.instance.player.campId == 0) {
                if (packet.targetId == GameState.instance.player.tileId) {
                    setButtonsEnabled(true);
                }
            } else if (GameState.instance.player.campId < 0) {
                setButtonsEnabled(false);
            }
            break;
        case 134:
            // packet.result must be a Building, which is passed to GuildBattleInputListener for
            // the OK button.
            Building targetBuilding = (Building) packet.result;
            GuildBattleInputListener battleListener = new GuildBattleInputListener(this, targetBuilding);
            RichText rt = new RichText(Layout.unit);
            rt.setColor(0xFF2E2405);
            rt.appendText(MainActivity.instance.getString(R.string.tip_destroy_summary));
            rt.appendText(MainActivity.instance.getString(R.string.new_line));
            rt.appendText(MainActivity.instance.getString(R.string.tip_destroy_battle_note_1));
            rt.appendText(MainActivity.instance.getString(R.string.gold));
            // The cost text is read from rows 5 and 6 of GameState.costTable, using columns 0 and
            // 2 for the gold and copper amounts.
            rt.appendText(GameState.costTable[5][0] + "");
            rt.appendText(MainActivity.instance.getString(R.string.or));
            rt.appendText(MainActivity.instance.getString(R.string.copper));
            rt.appendText(GameState.costTable[5][2] + "");
            rt.appendText(MainActivity.instance.getString(R.string.new_line));
            rt.appendText(MainActivity.instance.getString(R.string.tip_destroy_battle_note_2));
            rt.appendText(MainActivity.instance.getString(R.string.gold));
            rt.appendText(GameState.costTable[6][0] + "");
            rt.appendText(MainActivity.instance.getString(R.string.comma));
            rt.appendText(MainActivity.instance.getString(R.string.copper));
            rt.appendText(GameState.costTable[6][2] + "");

            // Gives two labelled inputs, gold then copper, each with the same error message; the
            // els, msgs and mx arrays and the int array are passed to addChoiceList index for
            // index.
            RichText[] els = new RichText[2];
            els[0] = new RichText(Layout.unit);
            els[0].appendText(MainActivity.instance.getString(R.string.gold));
            els[1] = new RichText(Layout.unit);
            els[1].appendText(MainActivity.instance.getString(R.string.copper));

            String[] msgs = new String[2];
            msgs[0] = MainActivity.instance.getString(R.string.tip_input_corrent_value);
            msgs[1] = MainActivity.instance.getString(R.string.tip_input_corrent_value);
            byte[] mx = new byte[]{9, 9};
            PopupDialog popup1 = new PopupDialog((byte) 0);
            popup1.setText(MainActivity.instance.getString(R.string.tip_destroy_battle));
            popup1.addChoiceList(rt, els, msgs, mx, new int[]{10, 10});
            popup1.addCloseButton(MainActivity.instance.getString(R.string.ok), battleListener);
            popup1.show();
            break;
        default:
            break;
        }
    }

    /**
     * Passing true activates join and deactivates cancel, and false does the reverse; each button
     * is skipped when it was never created.
     */
    public void setButtonsEnabled(boolean yes) {
        if (joinButton != null) {
            joinButton.setActive(yes);
        }
        if (cancelApplyButton != null) {
            cancelApplyButton.setActive(!yes);
        }
    }

    @Override
    public void updateClipRect() {
        // Must come first, because both layout branches call buildGuildInfo, which may append this
        // icon.
        guildIcon = CachedImage.fromResource(R.drawable.icon18);

        int mbottomH = model.getArrowHeight();
        int pad = model.getTabOffsetX();
        int topH = TabPanel.getCenterBorderHeight();
        // Space left after padding on both sides and the bottom button row; for example height
        // 480, pad 10 and arrow height 60 gives 400.
        int contentH = height - pad - pad - mbottomH;
        // The leader layout adds the tax button and the intro and notice edit buttons.
        boolean showTax = GameState.instance.player.isGuildLeader(guildData);
        // The left column takes half the panel width; x is reused below for other positions.
        int x = width >> 1;
        ImageWidget guildBackground = new ImageWidget(pad, pad, x, contentH);
        guildBackground.setAccepting(true);
        guildBackground.setBgColor(0xFFE4DEC5);
        addChild(guildBackground);

        ImageWidget cb = new ImageWidget(guildBackground.width, 0);
        cb.setFrame(R.drawable.corner12, (byte) 1);
        cb.resizeToFrame();
        // The corner starts at the background's right edge and moves left by its own width, so it
        // sits inside the top-right corner.
        cb.x -= cb.width;
        guildBackground.addChild(cb);

        // Four pads narrower than the background, so placing it at x = pad * 2 later leaves equal
        // margins on both sides.
        int sw = guildBackground.width - (Layout.pad << 2);
        int sh = guildBackground.height - Layout.lineGap;
        rootLayout = new ContainerWidget(0x4269, 0, 0, sw, sh);

        int h;
        // The leader layout stacks the info label, then a tax row with a label and a button, then
        // the stats label, with h tracking the running y.
        if (showTax) {
            int sw1 = rootLayout.width;
            int sh1 = rootLayout.height;
            TextLabel introLabel = new TextLabel(0, 0, sw1, sh1);
            introLabel.setLineSpacing(Layout.textGap << 1);
            introLabel.setSingleLine(false);
            introLabel.setAlignment(9);
            introLabel.setRichTextAutoHeight(buildGuildInfo());
            rootLayout.addChild(introLabel);

            h = introLabel.height + (Layout.textGap << 1);
            TextLabel subLabel = new TextLabel(0, h);
            subLabel.setPlainText(MainActivity.instance.getString(R.string.taxrate) + MainActivity.instance.getString(R.string.colon_chn));
            subLabel.height = Layout.rowHeight + (Layout.lineGap << 1);
            rootLayout.addChild(subLabel);

            // h is reused here as an x coordinate: the tax button starts at the right edge of the
            // "tax rate:" label and is a quarter of the content width wide.
            h = subLabel.x + subLabel.width;
            int cl = rootLayout.width >> 2;
            taxButton = new ClickableView(taxButtonId, h, introLabel.height + (Layout.textGap << 1), cl, subLabel.height);
            taxButton.setOverlayResizing(R.drawable.button9);
            taxButton.setLeftAltIcon(R.drawable.button16_s);
            taxButton.setText(guildData.sub + "%", 0xFFFCDB7C);
            taxButton.setClickListener(buttonListener);
            rootLayout.addChild(taxButton);

            h = taxButton.y + taxButton.height + (Layout.textGap << 1);
            cl = rootLayout.width;
            TextLabel mainLabel = new TextLabel(0, h, cl, 0);
            mainLabel.setSingleLine(false);
            mainLabel.setAlignment(9);
            mainLabel.setRichTextAutoHeight(buildGuildStats());
            rootLayout.addChild(mainLabel);

            // After this line h is the total content height, the stats label's y plus its height.
            h += mainLabel.height;
        } else {
            int sw1 = rootLayout.width;
            int sh1 = rootLayout.height;
            TextLabel introLabel = new TextLabel(0, 0, sw1, sh1);
            introLabel.setLineSpacing(Layout.textGap << 1);
            introLabel.setSingleLine(false);
            introLabel.setAlignment(9);
            RichText ext = new RichText(Layout.unit);
            ext.setColor(0xFF2E2405);
            ext.appendRichText(buildGuildInfo());
            ext.appendText(MainActivity.instance.getString(R.string.new_line));
            ext.appendText(MainActivity.instance.getString(R.string.taxrate));
            ext.appendText(MainActivity.instance.getString(R.string.colon_chn));
            ext.appendText(guildData.sub + "%");
            ext.appendText(MainActivity.instance.getString(R.string.new_line));
            ext.appendRichText(buildGuildStats());
            introLabel.setRichTextAutoHeight(ext);
            rootLayout.addChild(introLabel);

            h = introLabel.height;
        }
        // rootLayout is shrunk to its content; for example a 400-high background with lineGap 10
        // leaves 390, so 300 of content is centred at y = 10 + 45 = 55.
        rootLayout.height = h;
        h = guildBackground.height - Layout.lineGap;
        if (rootLayout.height < h) {
            rootLayout.x = Layout.pad << 1;
            rootLayout.y = Layout.lineGap + ((h - rootLayout.height) >> 1);
            guildBackground.addChild(rootLayout);
        } else {
            // Content as tall as the space or taller goes inside a KineticPanel of the same bounds
            // so that it can scroll.
            x = Layout.pad << 1;
            int y = Layout.lineGap;
            sw = guildBackground.width - (Layout.pad << 2);
            sh = guildBackground.height - Layout.lineGap;
            KineticPanel carousel = new KineticPanel(x, y, sw, sh, (byte) 0);
            guildBackground.addChild(carousel);
            carousel.setContent(rootLayout);

        }

        // Two vertical divider strips follow the left column: a dark one panelWidth wide, then a
        // light one width/64 wide.
        ImageWidget partition = new ImageWidget(guildBackground.x + guildBackground.width,
                guildBackground.y, Layout.panelWidth, guildBackground.height);
        partition.setBgColor(0xFF2E2405);
        addChild(partition);

        partition = new ImageWidget(partition.x + partition.width, guildBackground.y, width >> 6,
                guildBackground.height);
        partition.setBgColor(0xFFA79776);
        addChild(partition);

        // The right column starts after the dividers and uses the rest of the width minus one pad;
        // h becomes the content height minus two centre-border heights.
        x = partition.x + partition.width;
        h = contentH - (topH << 1);
        int rightW = width - x - pad;
        int x1 = x + (Layout.pad << 2);
        int y = pad + topH + (Layout.lineGap << 1) + (Layout.unit >> 1);
        sw = rightW - (Layout.pad << 3);
        // The intro box is 2/5 of h high; the notice box below has the same height and starts near
        // 3/5 of h.
        sh = h * 2 / 5;
        ImageWidget introBackground = new ImageWidget(x1, y, sw, sh);
        introBackground.setFrameResizing(R.drawable.button10_3);
        addChild(introBackground);

        x1 = Layout.cellPad << 3;
        // Subtraction binds tighter than the shift, so this is (0 - unit) >> 1; for example unit
        // 20 gives -10, which puts the title half above the box's top edge.
        y = 0 - Layout.unit >> 1;
        TextLabel introLabel = new TextLabel(x1, y);
        introLabel.setTextStyled(MainActivity.instance.getString(R.string.intro), -1, 0xFF2E2405,
                Layout.fontSize);
        introBackground.addChild(introLabel);

        x1 = introBackground.width - (Layout.cellPad << 1);
        // The corner's anchor sits near the box's bottom-right corner, and the lines below
        // subtract its width and height so that it stays inside.
        y = introBackground.height - Layout.cellPad * 3;
        ImageWidget corner2 = new ImageWidget(x1, y);
        corner2.setFrameResizing(R.drawable.corner12);
        corner2.resizeToFrame();
        corner2.x -= corner2.width;
        corner2.y -= corner2.height;
        introBackground.addChild(corner2);

        x1 = Layout.unit;
        y = Layout.unit;
        sw = introBackground.width - (Layout.unit << 1) - Layout.cellPad;
        // Shift binds looser than addition, so this subtracts (unit + cellPad) * 2; for example
        // unit 20 and cellPad 4 gives 48.
        sh = introBackground.height - (Layout.unit + Layout.cellPad << 1);
        introFrame = new KineticPanel(x1, y, sw, sh, (byte) 0);
        introBackground.addChild(introFrame);
        sw = introFrame.width;
        sh = introFrame.height;
        introText = new TextLabel(0, 0, sw, sh);
        introText.setAlignment(33);
        introText.setSingleLine(false);
        // Filled through getIntroText, so an empty memo shows the fallback text here as well.
        introText.setPlainText(this.getIntroText());
        introFrame.setContent(introText);

        x1 = introBackground.x;
        // The notice box's y is measured from the top of the content area, at 3/5 of h, and moved
        // up by half of GameState.sizes[1].
        y = pad + topH + (h * 3 / 5) - (GameState.sizes[1] >> 1);
        sw = rightW - (Layout.pad << 3);
        sh = h * 2 / 5;
        ImageWidget noticeBackground = new ImageWidget(x1, y, sw, sh);
        noticeBackground.setFrameResizing(R.drawable.button10_3);
        addChild(noticeBackground);

        x1 = Layout.cellPad << 3;
        y = 0 - Layout.unit >> 1;
        TextLabel noticeLabel = new TextLabel(x1, y);
        noticeLabel.setTextStyled(MainActivity.instance.getString(R.string.notice), -1, 0xFF2E2405,
                Layout.fontSize);
        noticeBackground.addChild(noticeLabel);

        // Bottom-right corner for the notice box, placed with the same arithmetic as corner2.
        ImageWidget corner3 = new ImageWidget(noticeBackground.width - (Layout.cellPad << 1), noticeBackground.height - Layout.cellPad * 3);
        corner3.setFrameResizing(R.drawable.corner12);
        corner3.resizeToFrame();
        corner3.x -= corner3.width;
        corner3.y -= corner3.height;
        noticeBackground.addChild(corner3);

        x1 = Layout.unit;
        y = Layout.unit;
        sw = noticeBackground.width - (Layout.unit << 1) - Layout.cellPad;
        sh = noticeBackground.height - (Layout.unit + Layout.cellPad << 1);
        // Same inset and scroll setup as the intro frame, so that opcode 126 can refresh both
        // boxes in the same way.
        noticeFrame = new KineticPanel(x1, y, sw, sh, (byte) 0);
        noticeBackground.addChild(noticeFrame);
        sw = noticeFrame.width;
        sh = noticeFrame.height;
        noticeText = new TextLabel(0, 0, sw, sh);
        noticeText.setAlignment(33);
        noticeText.setSingleLine(false);
        noticeText.setPlainText(this.getNoticeText());
        noticeFrame.setContent(noticeText);

        // Each edit button is anchored 5 cellPads in from its box's right edge, then shifted left
        // by its own width and up by half its height, so that it straddles the box's bottom edge.
        if (showTax) {
            x = introBackground.x + introBackground.width - (Layout.cellPad * 5);
            y = introBackground.y + introBackground.height;
            ClickableView introButton = new ClickableView(editNameButtonId, x, y);
            introButton.setOverlayResizing(R.drawable.button_edit);
            introButton.resizeToFrame();
            introButton.x -= introButton.width;
            introButton.y -= (introButton.height >> 1);
            introButton.setClickListener(buttonListener);
            addChild(introButton);

            x = noticeBackground.x + noticeBackground.width - (Layout.cellPad * 5);
            y = noticeBackground.y + noticeBackground.height;
            ClickableView noticeButton = new ClickableView(editNoticeButtonId, x, y);
            noticeButton.setOverlayResizing(R.drawable.button_edit);
            noticeButton.resizeToFrame();
            noticeButton.x -= noticeButton.width;
            noticeButton.y -= (noticeButton.height >> 1);
            noticeButton.setClickListener(buttonListener);
            addChild(noticeButton);
        }

        // Each bottom button is arrow-height tall and a quarter of the panel wide, placed at
        // quarter slots along the bottom edge.
        h = model.getArrowHeight();
        PlayerCharacter viewer = GameState.instance.player;
        // With flag 100 set, no bottom buttons are created at all, so joinButton and
        // cancelApplyButton stay null.
        if (!viewer.hasFlag100()) {
            int cl;
            // When isDead() is true, a non-leader gets the start-battle button in slot 0, and the
            // leader gets disband in slot 0 and register in slot 1.
            if (viewer.isDead()) {
                if (!viewer.isGuildLeader(guildData)) {
                    x = 0;
                    y = this.height - h;
                    cl = this.width >> 2;
                    ClickableView battleButton = new ClickableView(startBattleButtonId, x, y, cl, h);
                    battleButton.setOverlayResizing(R.drawable.bg_normal);
                    battleButton.setLeftIcon(R.drawable.icon_in_battle);
                    battleButton.setTextStyled(MainActivity.instance.getString(R.string.start_guild_battle), 0xFFEDA108, 0xFFFFFFFF,
                            Layout.fontSize);
                    battleButton.setFocusColor(0xFFF9D23C);
                    battleButton.setClickListener(buttonListener);
                    addChild(battleButton);
                } else {
                    x = 0;
                    y = this.height - h;
                    cl = this.width >> 2;
                    ClickableView disbandButton = new ClickableView(disbandButtonId, x, y, cl, h);
                    disbandButton.setOverlayResizing(R.drawable.bg_normal);
                    disbandButton.setLeftIcon(R.drawable.icon6);
                    disbandButton.setTextStyled(MainActivity.instance.getString(R.string.disband_guild), 0xFF7C1E1D, 0xFFFFFFFF, Layout.fontSize);
                    disbandButton.setFocusColor(0xFFFF0000);
                    disbandButton.setClickListener(buttonListener);
                    addChild(disbandButton);
                    x = disbandButton.x + disbandButton.width;
                    y = this.height - h;
                    cl = this.width >> 2;
                    ClickableView registBattleButton = new ClickableView(registBattleButtonId, x, y, cl, h);
                    registBattleButton.setOverlayResizing(R.drawable.bg_normal);
                    registBattleButton.setLeftIcon(R.drawable.bz_icon1);
                    registBattleButton.setFocusColor(0xFF00FF00);
                    registBattleButton.setTextStyled(MainActivity.instance.getString(R.string.regist_guild_battle), 0xFF177C50, 0xFFFFFFFF, Layout.fontSize);
                    registBattleButton.setClickListener(buttonListener);
                    addChild(registBattleButton);
                }
            } else {
                if (!viewer.isGuildLeader(guildData)) {
                    x = 0;
                    y = this.height - h;
                    cl = this.width >> 2;
                    // Join and cancel take the same slot; which one is active depends on campId,
                    // as set below.
                    joinButton = new ClickableView(requestJoinButtonId, x, y, cl, h);
                    joinButton.setOverlayResizing(R.drawable.bg_normal);
                    joinButton.setLeftIcon(R.drawable.icon86);
                    joinButton.setTextStyled(MainActivity.instance.getString(R.string.request_join_guild), 0xFF0000FF, 0xFFFFFFFF,
                            Layout.fontSize);
                    joinButton.setFocusColor(0xFF8CD8FF);
                    joinButton.setClickListener(buttonListener);
                    addChild(joinButton);

                    x = 0;
                    y = this.height - h;
                    cl = this.width >> 2;
                    cancelApplyButton = new ClickableView(cancelApplyButtonId, x, y, cl, h);
                    cancelApplyButton.setOverlayResizing(R.drawable.bg_normal);
                    cancelApplyButton.setLeftIcon(R.drawable.icon6);
                    cancelApplyButton.setTextStyled(MainActivity.instance.getString(R.string.cancel_apply), 0xFF7C1E1D, 0xFFFFFFFF,
                            Layout.fontSize);
                    cancelApplyButton.setFocusColor(0xFFFF0000);
                    cancelApplyButton.setClickListener(buttonListener);
                    addChild(cancelApplyButton);
                    // For example, with guild id 7: campId 0 makes join active, campId -7 makes
                    // cancel active, and campId -3 or any positive value leaves both inactive.
                    if (viewer.campId == 0) {
                        joinButton.setActive(true);
                        cancelApplyButton.setActive(false);
                    } else if (viewer.campId > 0 || viewer.campId + guildData.id != 0) {
                            joinButton.setActive(false);
                            cancelApplyButton.setActive(false);
                    } else {
                        joinButton.setActive(false);
                        cancelApplyButton.setActive(true);
                    }
                } else {
                    // The leader gets only the exit button in slot 0 on this branch.
                    x = 0;
                    y = this.height - h;
                    cl = this.width >> 2;
                    ClickableView exitButton = new ClickableView(exitButtonId, x, y, cl, h);
                    exitButton.setOverlayResizing(R.drawable.bg_normal);
                    exitButton.setLeftIcon(R.drawable.icon6);
                    exitButton.setTextStyled(MainActivity.instance.getString(R.string.exit_guild), 0xFF7C1E1D, 0xFFFFFFFF, Layout.fontSize);
                    exitButton.setFocusColor(0xFFFF0000);
                    exitButton.setClickListener(buttonListener);
                    addChild(exitButton);
                }
            }

            // The enter button takes the last slot, x = 3/4 of the width, whenever flag 100 is
            // clear.
            x = this.width * 3 >> 2;
            y = this.height - h;
            cl = this.width >> 2;
            ClickableView enterButton = new ClickableView(enterButtonId, x, y, cl, h);
            enterButton.setOverlayResizing(R.drawable.bg_normal);
            enterButton.setLeftIcon(R.drawable.icon_guild);
            enterButton.setTextStyled(MainActivity.instance.getString(R.string.enter), 0xFF177C50, 0xFFFFFFFF, Layout.fontSize);
            enterButton.setFocusColor(0xFF00FF00);
            enterButton.setClickListener(buttonListener);
            addChild(enterButton);
            if (viewer.isGuildLeader(guildData) && !GameState.sessionInfo.isClosed()) {
                // Placed one quarter-width left of enter, so x = width/2, the third slot; it
                // appears only for the leader while sessionInfo is not closed.
                x = enterButton.x - (this.width >> 2);
                y = this.height - h;
                cl = this.width >> 2;
                ClickableView joinBattleButton = new ClickableView(joinBattleButtonId, x, y, cl, h);
                joinBattleButton.setOverlayResizing(R.drawable.bg_normal);
                joinBattleButton.setLeftIcon(R.drawable.bz_icon2);
                joinBattleButton.setFocusColor(0xFF00FF00);
                joinBattleButton.setTextStyled(MainActivity.instance.getString(R.string.join_guild_battle), 0xFF177C50, 0xFFFFFFFF, Layout.fontSize);
                addChild(joinBattleButton);
                joinBattleButton.setClickListener(buttonListener);
            }
        }
    }
}
