/*
 * Builds one clickable trade-list row: the constructor stores an item's fields, copies kind, name
 * and count into a Unit, and lays out five text labels left to right.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

public final class ItemCell
extends ClickableView {

    private int id;
    private int kind;
    private String name;
    private byte typeCode;
    private int count;
    private int value;
    Unit detail;
    final ArenaPage panel;

    public ItemCell(ArenaPage panel, int id, int viewWidth, int viewHeight, int kind, String name, byte typeCode, int count, int value) {
        super(id, 0, 0, viewWidth, viewHeight);
        this.panel = panel;
        this.id = id;
        this.kind = kind;
        this.name = name;
        // A null name becomes empty, so the name label and detail.label always get a string.
        if (this.name == null)
            this.name = "";
        this.typeCode = typeCode;
        this.count = count;
        this.value = value;
        this.detail = new Unit();
        this.detail.tileId = this.kind;
        this.detail.label = this.name;
        // The byte cast keeps only the low eight bits, so a count of 200 becomes -56.
        this.detail.level = (byte)this.count;
        // columns: id, name, type, count, value
        int columnWidth = width / 9;
        TextLabel label = new TextLabel(0, 0, columnWidth, height);
        label.setPlainText(new StringBuilder().append(this.id).toString());
        addChild(label);
        // left adds up the widths of the labels already placed, so each new label starts where the
        // previous one ends.
        int left = label.width;
        label = new TextLabel(left, 0, columnWidth * 3, height);
        label.setPlainText(this.name);
        addChild(label);
        left += label.width;
        label = new TextLabel(left, 0, columnWidth, height);
        label.setPlainText(GameState.schoolName((int) this.typeCode));
        addChild(label);
        left += label.width;
        label = new TextLabel(left, 0, columnWidth, height);
        label.setPlainText(new StringBuilder().append(this.count).toString());
        addChild(label);
        left += label.width;
        label = new TextLabel(left, 0, columnWidth * 3, height);
        label.setPlainText(new StringBuilder().append(this.value).toString());
        addChild(label);
    }
}
