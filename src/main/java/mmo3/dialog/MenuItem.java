/*
 * One entry of the school menu: the skill and category ids reported when it is chosen, plus its
 * display label.
 */
package mmo3.dialog;

public final class MenuItem {
  public MenuItem(SchoolMenuBuilder owner, short skillId, byte categoryId, String label) {
    this.owner = owner;
    this.skillId = skillId;
    this.categoryId = categoryId;
    this.label = label;
  }

  public byte categoryId;
  public String label;
  public short skillId;
  final SchoolMenuBuilder owner;
}
