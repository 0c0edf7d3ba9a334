/*
 * Builds a screen comparing a given character with the current player. For each side it lays out a
 * combat-stat box and a base-attribute box, with an animated avatar above each attribute box. Each
 * value is colored against the other side's value, so the two columns show where one character is
 * stronger. updateClipRect builds and places everything from the panel's width and height and the
 * Layout spacings. It also adds a reset-all-points button whose press starts the ResetPointClick
 * and ResetPointConfirm dialogs.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.SkillEffects;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class AttributePanel
  extends MenuPanel
{
  /**
   * Character shown in the first column; when it has the current player's tileId, both columns
   * compare with the same character and show no color differences.
   */
  protected PlayerCharacter player;
  
  public AttributePanel(PlayerCharacter paramPlayerCharacter)
  {
    super(13520);
    player = paramPlayerCharacter;
  }
  
  /**
   * Index 0 holds the name so the array lines up with the label array, whose first entry is empty;
   * entries 1 to 6 are the base attributes as decimal strings.
   */
  private static String[] attributeValues(PlayerCharacter paramPlayerCharacter)
  {
    return new String[] { paramPlayerCharacter.name, String.valueOf(paramPlayerCharacter.baseConstitution), String.valueOf(paramPlayerCharacter.baseStrength), String.valueOf(paramPlayerCharacter.baseIntelligence), String.valueOf(paramPlayerCharacter.baseAgility), String.valueOf(paramPlayerCharacter.baseVigor), String.valueOf(paramPlayerCharacter.baseWill) };
  }
  
  /**
   * Same layout as attributeValues: the name first, then ten combat stats in the order of the
   * labels built in buildCombatPanel.
   */
  private static String[] combatValues(PlayerCharacter paramPlayerCharacter)
  {
    return new String[] { paramPlayerCharacter.name, String.valueOf(paramPlayerCharacter.maxHp), String.valueOf(paramPlayerCharacter.maxMp), String.valueOf(paramPlayerCharacter.attack), String.valueOf(paramPlayerCharacter.defense), String.valueOf(paramPlayerCharacter.magicAttack), String.valueOf(paramPlayerCharacter.magicDefense), String.valueOf(paramPlayerCharacter.hitRate), String.valueOf(paramPlayerCharacter.evasion), String.valueOf(paramPlayerCharacter.magicFocus), String.valueOf(paramPlayerCharacter.magicWard) };
  }
  
  /**
   * Builds a framed box of eleven rows, the name row plus ten stat lines, a fifth of the panel
   * wide plus four spacings and the panel's height minus eight margins.
   */
  private ContainerWidget buildCombatPanel(PlayerCharacter paramPlayerCharacter)
  {
    int i = 0;
    // Combat stats are recomputed first so the values read below are current.
    SkillEffects.refreshCombatStats(paramPlayerCharacter);
    ImageWidget localImageWidget = new ImageWidget(0, 0, width / 5 + (Layout.spacing << 2), height - (Layout.margin << 3));
    localImageWidget.setFrameResizing(R.drawable.button3);
    String[] labels = new String[11];
    labels[0] = "";
    labels[1] = MainActivity.instance.getString(R.string.hp);
    labels[2] = MainActivity.instance.getString(R.string.mp);
    labels[3] = MainActivity.instance.getString(R.string.phys_atk);
    labels[4] = MainActivity.instance.getString(R.string.phys_def);
    labels[5] = MainActivity.instance.getString(R.string.magic_atk);
    labels[6] = MainActivity.instance.getString(R.string.magic_def);
    labels[7] = MainActivity.instance.getString(R.string.phys_hit_rate);
    labels[8] = MainActivity.instance.getString(R.string.phys_dodge);
    labels[9] = MainActivity.instance.getString(R.string.magic_pierce);
    labels[10] = MainActivity.instance.getString(R.string.magic_res);
    String[] values = combatValues(paramPlayerCharacter);
    // A character whose tileId matches the current player's is compared with the panel's
    // character, and any other character with the current player, so each column is measured
    // against the other.
    String[] compareValues = combatValues(paramPlayerCharacter.tileId == GameState.instance.player.tileId ? player : GameState.instance.player);
    int j = Layout.spacing;
    for (int k = 0; k < labels.length; k++)
    {
      TextLabel localTextLabel = new TextLabel(j, i);
      // -1 is kept as the label color when the two values are equal.
      int m = -1;
      // green when this value is higher than the compared one, red when lower
      if ((k > 0) && (values[k].trim().length() > 0))
      {
        // Example: a value of "120" against "100" takes the first branch, and "80" against "100"
        // takes the second.
        if (Integer.parseInt(compareValues[k]) < Integer.parseInt(values[k])) {
          m = -16711936;
        } else if (Integer.parseInt(compareValues[k]) > Integer.parseInt(values[k])) {
          m = -65536;
        }
      }
      // The name row's color marks whose column it is: blue for the current player, red for anyone
      // else.
      if (k == 0) {
        m = paramPlayerCharacter.tileId == GameState.instance.player.tileId ? -16776961 : -65536;
      }
      // labels[0] is empty, so the name row reads as two spaces followed by the name.
      localTextLabel.setTextStyled(labels[k] + "  " + values[k], m, -16777216, 1);
      if (k == 0)
      {
        // The name row is raised by half its height to sit across the box's top edge. i is then
        // reset so that, after the increment below, the first stat row starts at half that height
        // plus Layout.margin and Layout.rowGap.
        localTextLabel.y = (0 - (localTextLabel.height >> 1));
        i = -(localTextLabel.height >> 1) + Layout.margin;
      }
      localTextLabel.markDirty();
      localImageWidget.addChild(localTextLabel);
      i += localTextLabel.height + Layout.rowGap;
    }
    return localImageWidget;
  }
  
  /**
   * Uses the same row scheme as buildCombatPanel with seven rows, the name plus six base
   * attributes. The box is a fifth of the panel wide and half its height minus two margins. Rows
   * here are packed without rowGap and start two spacings in from the left.
   */
  private ContainerWidget buildAttributePanel(PlayerCharacter paramPlayerCharacter)
  {
    int i = 0;
    ImageWidget localImageWidget = new ImageWidget(0, 0, width / 5, (height >> 1) - (Layout.margin << 1));
    localImageWidget.setFrameResizing(R.drawable.button3);
    String[] labels = new String[7];
    labels[0] = "";
    labels[1] = MainActivity.instance.getString(R.string.constitution);
    labels[2] = MainActivity.instance.getString(R.string.strength);
    labels[3] = MainActivity.instance.getString(R.string.intelligence);
    labels[4] = MainActivity.instance.getString(R.string.agile);
    labels[5] = MainActivity.instance.getString(R.string.vigor);
    labels[6] = MainActivity.instance.getString(R.string.will);
    String[] values = attributeValues(paramPlayerCharacter);
    String[] compareValues = attributeValues(paramPlayerCharacter.tileId == GameState.instance.player.tileId ? player : GameState.instance.player);
    int j = Layout.spacing << 1;
    for (int k = 0; k < labels.length; k++)
    {
      TextLabel localTextLabel = new TextLabel(j, i);
      int m = -1;
      if ((k > 0) && (values[k].trim().length() > 0))
      {
        if (Integer.parseInt(compareValues[k]) < Integer.parseInt(values[k])) {
          m = -16711936;
        } else if (Integer.parseInt(compareValues[k]) > Integer.parseInt(values[k])) {
          m = -65536;
        }
      }
      if (k == 0) {
        m = paramPlayerCharacter.tileId == GameState.instance.player.tileId ? -16776961 : -65536;
      }
      localTextLabel.setTextStyled(labels[k] + "  " + values[k], m, -16777216, 1);
      if (k == 0)
      {
        localTextLabel.y = (0 - (localTextLabel.height >> 1));
        i = -(localTextLabel.height >> 1) + Layout.margin;
      }
      localTextLabel.markDirty();
      localImageWidget.addChild(localTextLabel);
      i += localTextLabel.height;
    }
    return localImageWidget;
  }
  
  /**
   * Wraps the character's animation in an EffectView. Animation data is loaded and reset only when
   * it is missing, so existing data is not reloaded.
   */
  private static ContainerWidget buildAvatar(PlayerCharacter paramPlayerCharacter)
  {
    if (paramPlayerCharacter.getAnimationData() == null)
    {
      paramPlayerCharacter.loadAnimationData();
      paramPlayerCharacter.resetData();
    }
    AnimatedSprite localAnimatedSprite = new AnimatedSprite(paramPlayerCharacter.getAnimationData());
    localAnimatedSprite.setPlayer(paramPlayerCharacter.getPlayer());
    localAnimatedSprite.playAnimation(-1);
    localAnimatedSprite.updateAnimation(false);
    return new EffectView(localAnimatedSprite);
  }
  
  /**
   * Each call builds and adds a new set of children. The combat boxes sit side by side from the
   * left, vertically centred. The attribute boxes align to the bottom right, with the current
   * player's box outermost. Each avatar is centred over its attribute box, two margins above it.
   */
  @Override
  public final void updateClipRect()
  {
    ContainerWidget localContainerWidget1 = buildCombatPanel(player);
    ContainerWidget localContainerWidget2 = buildCombatPanel(GameState.instance.player);
    localContainerWidget1.x = (Layout.spacing << 2);
    // Subtraction binds before the shift, so this is (height - box height) / 2; for example, a
    // height of 400 and a box of 300 give y 50.
    localContainerWidget1.y = (height - localContainerWidget1.height >> 1);
    localContainerWidget2.x = (localContainerWidget1.x + localContainerWidget1.width + Layout.spacing);
    localContainerWidget2.y = localContainerWidget1.y;
    ContainerWidget localContainerWidget3 = buildAttributePanel(player);
    ContainerWidget localContainerWidget4 = buildAttributePanel(GameState.instance.player);
    // The current player's box is placed first because the other attribute box and both avatars
    // are positioned relative to it.
    localContainerWidget4.x = (width - localContainerWidget4.width - (Layout.spacing << 1));
    localContainerWidget4.y = (height - localContainerWidget4.height - (Layout.margin << 2));
    localContainerWidget3.y = localContainerWidget4.y;
    localContainerWidget3.x = (localContainerWidget4.x - localContainerWidget3.width - Layout.spacing);
    ContainerWidget localContainerWidget5 = buildAvatar(player);
    // Centres the avatar on its box: a box 100 wide at x 500 with an avatar 60 wide gives x 500 +
    // 20 = 520.
    localContainerWidget5.x = (localContainerWidget3.x + (localContainerWidget3.width - localContainerWidget5.width >> 1));
    localContainerWidget5.y = (localContainerWidget3.y - localContainerWidget5.height - (Layout.margin << 1));
    ContainerWidget localContainerWidget6 = buildAvatar(GameState.instance.player);
    localContainerWidget6.x = (localContainerWidget4.x + (localContainerWidget4.width - localContainerWidget6.width >> 1));
    localContainerWidget6.y = (localContainerWidget4.y - localContainerWidget6.height - (Layout.margin << 1));
    addChild(localContainerWidget4);
    addChild(localContainerWidget3);
    addChild(localContainerWidget1);
    addChild(localContainerWidget2);
    addChild(localContainerWidget5);
    addChild(localContainerWidget6);
    // The button is a sixth of the panel width plus two spacings wide and sits in the top-right
    // corner, one margin in from the right and the top.
    ClickableView localClickableView = new ClickableView(0, 0, 0, width / 6 + (Layout.spacing << 1), GameState.sizes[1] * 4 >> 2);
    localClickableView.setOverlayResizing(R.drawable.button10);
    localClickableView.setSecondaryResizing(R.drawable.button15);
    localClickableView.x = (width - localClickableView.width - Layout.margin);
    localClickableView.y = Layout.margin;
    MainActivity localMainActivity = MainActivity.instance;
    localClickableView.setText(localMainActivity.getString(R.string.reset_all_point), -13753339);
    localClickableView.setTextColor(-1);
    // The listener gets this panel so the confirmation step can rebuild it for the same character
    // after the reset.
    localClickableView.setClickListener(new ResetPointClick(this));
    addChild(localClickableView);
  }
}
