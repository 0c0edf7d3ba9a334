/*
 * Click handler for a row of toggle views in an identify panel. Each click flips the clicked
 * view's hidden state and records the choice in the owner's String[] data. It then rebuilds the
 * owner's description with stone, scroll and crystal totals, which depend on how many views are
 * hidden, next to counts read from the player. While the identify-tips flag is set, a teaching
 * popup is also shown.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;
import game.main.MainActivity;

final class IdentifyToggleListener
  implements ClickListener
{
  final InfoPanel owner;
  /**
   * Number of leading entries of items scanned when counting hidden views; it must not exceed
   * items.length, or the loop throws ArrayIndexOutOfBoundsException.
   */
  final int count;
  final ClickableView[] items;

  IdentifyToggleListener(InfoPanel paramInfoPanel, int paramInt, ClickableView[] paramArrayOfClickableView)
  {
    this.owner = paramInfoPanel;
    this.count = paramInt;
    this.items = paramArrayOfClickableView;
  }

  @Override
  public final void onClick(ClickableView paramClickableView)
  {
    int i = 0;
    // The flag is only read here, so the tip appears on every click while it stays set. The toggle
    // and rebuild below run at once either way, without waiting for the popup.
    if (GameState.showIdentifyTips)
    {
      PopupDialog localPopupDialog = new PopupDialog((byte)0);
      MainActivity localMainActivity1 = MainActivity.instance;
      UcInitState localUcInitState1 = GameResources.toaster;
      String str1 = localMainActivity1.getString(R.string.tips);
      localPopupDialog.setText(str1);
      MainActivity localMainActivity2 = MainActivity.instance;
      UcInitState localUcInitState2 = GameResources.toaster;
      String str2 = localMainActivity2.getString(R.string.equip_identify_again_teach_tips);
      localPopupDialog.content.setTitle(str2);
      TeachTipDismissAction localteachTipDismissAction = new TeachTipDismissAction(this);
      MainActivity localMainActivity3 = MainActivity.instance;
      UcInitState localUcInitState3 = GameResources.toaster;
      String str3 = localMainActivity3.getString(R.string.ok);
      localPopupDialog.addCloseButton(str3,localteachTipDismissAction);
      localPopupDialog.show();
    }

    // The clicked view's zOrder doubles as its index into owner.data: "0" marks it as now visible
    // and "1" as now hidden.
    if(paramClickableView.hidden){
    	paramClickableView.setHidden(false);
    	((String[])this.owner.data)[paramClickableView.zOrder]="0";
    }
    else{
    	paramClickableView.setHidden(true);
    	((String[])this.owner.data)[paramClickableView.zOrder]="1";
    }

    int n;
    int m;
    int k;
    // The count includes the view just toggled if it is among the first count items.
    for (int itemCount = 0; itemCount < this.count; itemCount++)
      if (this.items[itemCount].hidden){
    	  i++;
      }
    
    
    // One to three hidden views select a row of extra amounts at itemCounts[i*3], [i*3+1] and
    // [i*3+2]; for example, two hidden views read indices 6, 7 and 8. With zero, or four or more,
    // nothing is added. Because i reaches 3, itemCounts needs at least twelve entries.
    if ((i > 0) && (i < 4))
    {
      k = this.owner.itemCounts[(i * 3)].intValue();
      m = this.owner.itemCounts[(1 + i * 3)].intValue();
      n = this.owner.itemCounts[(2 + i * 3)].intValue();    
    }
    else
    {
      k = 0;
      m = 0;
      n = 0;
    }
    
    // A fresh RichText replaces the description on each click, so old lines never pile up.
    this.owner.description = new RichText(Layout.STANDARD);
    this.owner.description.currentColor = -13753339;   
    
    // A resource line appears only when its base amount at itemCounts[0], [1] or [2] is non-zero;
    // a non-zero extra alone shows nothing. Example: 10 base stones and two hidden views with
    // itemCounts[6] = 5 show the stone name with x 15, then the player's count in brackets.
    if (this.owner.itemCounts[0].intValue() != 0){
    	this.owner.description.appendText(GameState.stoneName);
    	this.owner.description.appendText(" x " + (this.owner.itemCounts[0].intValue() + k) + " ");
      MainActivity localMainActivity4 = MainActivity.instance;
      UcInitState localUcInitState4 = GameResources.toaster;
      String str4 = "(" + localMainActivity4.getString(R.string.equip_identify_now);
      this.owner.description.appendText(str4);
      this.owner.description.appendText(GameState.stoneName);
      // Stones are paired with getAttackCount, scrolls with getDefenseCount and crystals with
      // getSupportCount.
      this.owner.description.appendText(" x " + GameState.instance.player.getAttackCount() + ")");
      MainActivity localMainActivity5 = MainActivity.instance;
      UcInitState localUcInitState5 = GameResources.toaster;
      String str5 = localMainActivity5.getString(R.string.new_line);
      this.owner.description.appendText(str5);
    }
    
    if (this.owner.itemCounts[1].intValue() != 0){
    	this.owner.description.appendText(GameState.scrollName);
       this.owner.description.appendText(" x " + (m + this.owner.itemCounts[1].intValue()) + " ");
      MainActivity localMainActivity6 = MainActivity.instance;
      UcInitState localUcInitState6 = GameResources.toaster;
      String str6 = "(" + localMainActivity6.getString(R.string.equip_identify_now);
      this.owner.description.appendText(str6);
      this.owner.description.appendText(GameState.scrollName);
      this.owner.description.appendText(" x " + GameState.instance.player.getDefenseCount() + ")");
      MainActivity localMainActivity7 = MainActivity.instance;
      UcInitState localUcInitState7 = GameResources.toaster;
      String str7 = localMainActivity7.getString(R.string.new_line);
      this.owner.description.appendText(str7);
    }
    
    if (this.owner.itemCounts[2].intValue() != 0){
      this.owner.description.appendText(GameState.crystalName);
      this.owner.description.appendText(" x " + (n + this.owner.itemCounts[2].intValue()) + " ");
      MainActivity localMainActivity8 = MainActivity.instance;
      UcInitState localUcInitState8 = GameResources.toaster;
      String str8 = "(" + localMainActivity8.getString(R.string.equip_identify_now);
      this.owner.description.appendText(str8);
      this.owner.description.appendText(GameState.crystalName);
      this.owner.description.appendText(" x " + GameState.instance.player.getSupportCount() + ")");
      MainActivity localMainActivity9 = MainActivity.instance;
      UcInitState localUcInitState9 = GameResources.toaster;
      String str9 = localMainActivity9.getString(R.string.new_line);
      this.owner.description.appendText(str9);
    }
    // The rebuilt text only reaches the screen through this call.
    this.owner.infoBox.setRichText(this.owner.description);
  }
}
