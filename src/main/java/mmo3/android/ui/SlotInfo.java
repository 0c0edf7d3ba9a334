/*
 * Holds an index, label and count for one slot, together with the lottery window that owns it.
 */
package mmo3.android.ui;

final class SlotInfo {
    final LotteryView owner;
    public int index;
    public String label;
    public int count;

    public SlotInfo(LotteryView owner, int index, String label, int count) {
        this.owner = owner;
        this.index = index;
        this.label = label;
        this.count = count;
    }
}
