/*
 * Guide step that, when triggered, opens the item menu for the bag slot found by StudentFindTask.
 */
package mmo3.dialog;

import mmo3.android.trade.ItemPanel;

final class StudentFindFollowup extends GuideStep {
  StudentFindFollowup(StudentFindTask studentFindTask, ItemPanel itemPanel, short slotPosition) {
    this.owner = studentFindTask;
    this.teacher = itemPanel;
    this.slotIndex = slotPosition;
  }

  @Override
  public final void onAction() {
    // selectedSlot is stored 20 below the slot index; for example, slotIndex 23 gives selectedSlot
    // 3.
    this.teacher.selectedSlot = this.slotIndex - 20;
    this.teacher.showItemMenu(this.slotIndex);

  }

  final ItemPanel teacher;
  final short slotIndex;
  final StudentFindTask owner;
}
