/*
 * Receives the skill and category ids chosen by SchoolMenuBuilder, either directly or through its
 * menu.
 */
package mmo3.dialog;

public interface MenuCallback {
  void onSelect(short skillId, byte categoryId);

}
