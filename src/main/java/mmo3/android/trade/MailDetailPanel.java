/*
 * Renders one mail row in MailScreen. At the left are a status icon and the sender name, then the
 * date text; at the right are a received icon, an attachment icon, and either a detail button or a
 * selection toggle. The constructor places the right-hand widgets from the right edge leftward.
 * setMailData stores a Mail and calls refreshView to fill the icons and texts. Both buttons report
 * to the supplied ClickListener with ids that combine a flag bit with the row id, and setChecked
 * switches which of the two is active.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.Mail;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.archive.Layout;
import game.main.MainActivity;

final class MailDetailPanel extends ClickableView {
    final MailScreen page;
    private Mail mailData;
    private ImageWidget statusIcon;
    private ImageWidget receiveIcon;
    private ImageWidget attachIcon;
    private TextLabel contentText;
    private TextLabel timeText;
    private TextLabel stateText;
    private ClickableView detailButton;
    private ClickableView toggleButton;

    public MailDetailPanel(MailScreen mailScreen, int id, int panelWidth, int panelHeight, ClickListener clickListener) {
        super(id, 0, 0, panelWidth, panelHeight);
        this.page = mailScreen;
        int left = Layout.margin;
        // The shift applies after the subtraction, so the icon is centered vertically: a 60 px row
        // and a 40 px icon give y 10.
        this.statusIcon = new ImageWidget(left, panelHeight - GameState.sizes[1] >> 1, GameState.sizes[0], GameState.sizes[1]);
        addChild(this.statusIcon);
        int contentLeft = left + this.statusIcon.width;
        int buttonX = panelWidth - (GameState.sizes[0] + Layout.margin);
        // OR-ing 32768 into the row id gives the detail button its own id while the low bits keep
        // the row id, for ids below 32768; the toggle uses 131072 the same way.
        this.detailButton = new ClickableView(32768 | id, buttonX, this.statusIcon.y, GameState.sizes[0], GameState.sizes[1]);
        this.detailButton.setOverlayResizing(R.drawable.icon6);
        this.detailButton.setClickListener(clickListener);
        addChild(this.detailButton);
        // The toggle is first placed at the detail button's center and, after being resized to its
        // frame, moved back by half its size so it sits centered on that button: center x 720 with
        // a 30 px toggle gives x 705.
        this.toggleButton = new ClickableView(131072 | id, (this.detailButton.width >> 1) + buttonX, this.statusIcon.y + (this.detailButton.height >> 1));
        this.toggleButton.setOverlayResizing(R.drawable.unselect3);
        this.toggleButton.setOverlayFrame(R.drawable.select3, (byte) 0, false);
        this.toggleButton.resizeOverlayToFrame();
        this.toggleButton.x -= this.toggleButton.width >> 1;
        this.toggleButton.y -= this.toggleButton.height >> 1;
        this.toggleButton.setClickListener(clickListener);
        addChild(this.toggleButton);
        // Starts inactive; setChecked(true) activates it in place of the detail button.
        this.toggleButton.setActive(false);
        int receiveX = buttonX - GameState.sizes[0];
        this.receiveIcon = new ImageWidget(receiveX, this.detailButton.y, GameState.sizes[0], GameState.sizes[1]);
        addChild(this.receiveIcon);
        int attachX = receiveX - GameState.sizes[0];
        this.attachIcon = new ImageWidget(attachX, this.receiveIcon.y, GameState.sizes[0], GameState.sizes[1]);
        addChild(this.attachIcon);
        // The state text takes a quarter of the row width, and the time label to its left takes
        // three fifths of that quarter, e.g. 200 and 120 at 800 px.
        int stateX = attachX - (panelWidth >> 2);
        this.stateText = new TextLabel(stateX, 0, panelWidth >> 2, panelHeight);
        this.stateText.setTextColor(-8643043);
        this.stateText.setAlignment(34);
        addChild(this.stateText);
        int timeX = stateX - (((panelWidth >> 2) * 3) / 5);
        this.timeText = new TextLabel(timeX, 0, ((panelWidth >> 2) * 3) / 5, panelHeight);
        this.timeText.setTextColor(-13867840);
        this.timeText.setAlignment(34);
        addChild(this.timeText);
        // The date (yyyy-MM-dd HH:mm) does not fit a quarter of the row: it reads whole in the
        // small font across the remaining-time label's room too, which stays empty (no reply sets
        // remainingHours). In its quarter, 2026-12-18 02:31 read 2-18 02:31.
        this.stateText.x = timeX;
        this.stateText.width += this.timeText.width;
        this.stateText.setLineHeight(Layout.fontSmall);
        // The sender name fills the space between the status icon and the time label, less one
        // spacing.
        int contentRight = timeX - Layout.spacing;
        this.contentText = new TextLabel(contentLeft, 0, contentRight - contentLeft, panelHeight);
        this.contentText.setAlignment(33);
        addChild(this.contentText);
    }

    /**
     * Repeats the buttons' flag bits in their z order, matching their ids.
     */
    @Override
    public final void setZOrder(int flag) {
        this.zOrder = flag;
        this.detailButton.zOrder = flag | 32768;
        this.toggleButton.zOrder = flag | 131072;
    }

    public final void setMailData(Mail mail) {
        this.mailData = mail;
        refreshView();
    }

    public final void setChecked(boolean flag) {
        this.detailButton.setActive(!flag);
        this.toggleButton.setActive(flag);
    }

    /**
     * A row is checked when its toggle button is hidden (its checked look): a tap clears a
     * button's selected flag once its click is handled.
     */
    public final boolean isChecked() {
        return this.toggleButton.hidden;
    }

    public final void setToggleEnabled(boolean on) {
        this.toggleButton.setHidden(on);
    }

    public final boolean isToggleHidden() {
        return this.toggleButton.hidden;
    }

    public final Mail getMailData() {
        return this.mailData;
    }

    public final void setToggleHidden(boolean hidden) {
        this.toggleButton.setHidden(hidden);
    }

    /**
     * Needs setMailData first, since mailData is read without a null check.
     */
    public final void refreshView() {
        // senders 1000-1002 are system mails
        if (this.mailData.senderId == 1000 || this.mailData.senderId == 1002 || this.mailData.senderId == 1001) {
            int iconId;
            if (this.mailData.isPending()) {
                iconId = R.drawable.icon_system_mail_close;
            } else {
                iconId = R.drawable.icon_system_mail_open;
            }
            this.statusIcon.setOverlayResizing(iconId);
        } else {
            int iconId;
            if (this.mailData.isPending()) {
                iconId = R.drawable.icon_mail_close;
            } else {
                iconId = R.drawable.icon_mail_open;
            }
            this.statusIcon.setOverlayResizing(iconId);
        }
        int iconId;
        if (this.mailData.isRead()) {
            iconId = R.drawable.icon_mail_received;
        } else {
            iconId = R.drawable.icon_mail_unreceive;
        }
        this.receiveIcon.setOverlayFromId(iconId, true);
        // The icon is re-centered vertically after its overlay is set, using its current height.
        this.receiveIcon.y = (this.height - this.receiveIcon.height) >> 1;
        if (this.mailData.hasAttachments()) {
            this.attachIcon.setOverlayResizing(R.drawable.icon_mail_attach);
        } else {
            this.attachIcon.setOverlayResizing(-1);
        }
        this.stateText.setPlainText(this.mailData.timeText);
        // Negative hours leave the time label as it was; 24 or more shows whole days by integer
        // division (50 gives 2), 1 to 23 shows hours, and 0 shows "< 1" hour.
        if (this.mailData.remainingHours >= 0) {
            StringBuilder sb = new StringBuilder();
            if (this.mailData.remainingHours >= 24) {
                sb.append(this.mailData.remainingHours / 24);
                sb.append(MainActivity.instance.getString(R.string.day));
            } else if (this.mailData.remainingHours > 0) {
                sb.append(this.mailData.remainingHours);
                sb.append(MainActivity.instance.getString(R.string.hour));
            } else {
                sb.append("< 1");
                sb.append(MainActivity.instance.getString(R.string.hour));
            }
            this.timeText.setPlainText(sb.toString());
        }
        this.contentText.setPlainText(this.mailData.senderName);
    }
}
