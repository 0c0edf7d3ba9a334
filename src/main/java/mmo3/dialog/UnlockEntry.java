/*
 * One unlock rule: the player level needed and the tab slot it enables.
 */
package mmo3.dialog;

final class UnlockEntry {
  protected int level;
  protected int slot;

  public UnlockEntry(int level, int slot) {
    this.level = level;
    this.slot = slot;
  }
}
