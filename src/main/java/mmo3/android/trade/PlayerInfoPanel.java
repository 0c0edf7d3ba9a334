/*
 * Lays out a two-row card for a Unit: the face image on the left, name and level on the top row,
 * and location and online status on the bottom row. All labels are created even when the unit is
 * null, but they are filled only for a non-null unit.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class PlayerInfoPanel extends ClickableView {
    private ImageWidget faceImage;
    private TextLabel locationText;
    private TextLabel levelText;
    private TextLabel nameText;
    private Unit player;
    private TextLabel statusText;

    public PlayerInfoPanel(int i, int i2, int i3, Unit unit) {
        // The first argument is passed through as the id, the panel sits at 0,0, and the last two
        // arguments are its width and height.
        super(i, 0, 0, i2, i3);
        this.faceImage = new ImageWidget(Layout.unit, 0);
        addChild(this.faceImage);
        this.nameText = new TextLabel(this.faceImage.x + this.faceImage.width, 0, (width * 7) >> 3, height >> 1);
        this.nameText.setAlignment(33);
        this.nameText.setPadding(Layout.unit << 2, 0, 0, 0);
        addChild(this.nameText);
        // Level starts at three quarters of the width and is an eighth wide, so with width 400 it
        // spans x 300 to 350.
        this.levelText = new TextLabel((width * 3) >> 2, 0, width >> 3, height >> 1);
        this.levelText.setAlignment(33);
        addChild(this.levelText);
        this.locationText = new TextLabel(this.faceImage.x + this.faceImage.width, height >> 1, (width * 7) >> 3, height >> 1);
        this.locationText.setAlignment(33);
        this.locationText.setPadding(Layout.unit << 2, 0, 0, 0);
        addChild(this.locationText);
        // Status starts at three quarters of the width and is seven sixteenths wide; with width
        // 400 that is x 300 with width 175.
        this.statusText = new TextLabel((width * 3) >> 2, height >> 1, (width * 7) >> 4, height >> 1);
        this.statusText.setAlignment(33);
        addChild(this.statusText);
        this.player = unit;
        if (unit != null) {
            // priority2 0 picks face_1_0; any other value picks face_1_1.
            if (unit.priority2 == 0) {
                this.faceImage.setFrameResizing(R.drawable.face_1_0);
            } else {
                this.faceImage.setFrameResizing(R.drawable.face_1_1);
            }
            int measuredHeight = this.faceImage.height;
            // Centres the face vertically against the height argument: height 80 and a face 48
            // high give y 16.
            this.faceImage.y = (i3 - measuredHeight) >> 1;
            this.nameText.setPlainText(unit.name);
            // Name and location x are set again after the face frame is applied, so they start at
            // the face width now in effect.
            this.nameText.x = this.faceImage.x + this.faceImage.width;
            this.levelText.setPlainText("Lv." + unit.level);
            // A null or empty iconName shows the unknown-location text instead of a place name.
            if (unit.iconName == null || unit.iconName.equals("")) {
                this.locationText.setPlainText("所在地点:未知");
            } else {
                this.locationText.setPlainText("所在地点:" + unit.iconName);
            }
            this.locationText.x = this.faceImage.x + this.faceImage.width;
            // Only priority2 1 counts as online, so a value of 2 gives face_1_1 but still shows
            // offline.
            this.statusText.setPlainText("状态:" + (unit.priority2 == 1 ? MainActivity.instance.getString(R.string.online) : MainActivity.instance.getString(R.string.offline)));
        }
    }
}
