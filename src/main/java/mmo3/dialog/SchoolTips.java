/*
 * Drives the in-game guide. Each show method attaches a GuideTipView or PopupDialog with localized
 * text to a ChatInfo widget or another anchor, and gives it a step object as the listener that
 * carries the guide forward. Steps chain through other classes: the OK button of showTipsDialog
 * runs TipOkHandler, which calls showScheduleTip, and StudentFindTask calls showText with
 * StudentFindFollowup. Static fields hold flags and texts loaded once by the static initializer.
 * That initializer calls getString on MainActivity.instance, so the activity has to be set before
 * this class is first used.
 */
package mmo3.dialog;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;
import game.android.battle.GameState;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.StateListener2;
import app.android.barrier.ChatInfo;
import app.android.barrier.EnhancePanel;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.trade.RankScene;
import game.main.BattleScreen;
import game.main.GameResources;
import game.main.MainActivity;

public final class SchoolTips {
  /**
   * Looks up a string resource through the current activity.
   */
  static String getText(int id) {
    return MainActivity.instance.getString(id);
  }

  /**
   * The first call shows the full tips popup with an OK button and sets tipsShown. Any later call
   * takes the first branch and shows a plain tip dialog instead.
   */
  public static void showTipsDialog() {
    if (tipsShown) {
      UcInitState toaster = GameResources.toaster;
      UcInitState toaster1 = GameResources.toaster;
      // createTipDialog is given the resource id, not resolved text.
      DialogFactory.createTipDialog(R.string.level13_student_tips3);
    } else {
      // The flag is set before GameState.saveSettings is called at the end of this branch.
      tipsShown = true;
      UcInitState toaster = GameResources.toaster;
      String tipText = MainActivity.instance.getString(R.string.level13_student_tips2);
      PopupDialog tipDialog = new PopupDialog((byte) 1);
      UcInitState toaster1 = GameResources.toaster;
      tipDialog.setText(MainActivity.instance.getString(R.string.tips));
      tipDialog.addText(tipText, 1);
      UcInitState toaster2 = GameResources.toaster;
      // Pressing OK runs TipOkHandler, which disposes this dialog and continues with
      // showScheduleTip.
      tipDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new TipOkHandler());
      tipDialog.show();
      GameState.saveSettings();
    }
  }

  /**
   * Works like showText, but resolves the string id through the activity first.
   */
  public static void showTextById(int id, ContainerWidget parent, StateListener2 listener) {

    String S1;
    S1 = MainActivity.instance.getString(id);
    GuideTipView guideTip1 = new GuideTipView(parent);
    guideTip1.showTip(S1);
    guideTip1.setStateListener(listener);
    guideTip1.show();
  }

  /**
   * Shows the text as a guide tip anchored on parent, with listener attached to the tip.
   */
  public static void showText(String text, ContainerWidget parent, StateListener2 listener) {

    GuideTipView guideTip2 = new GuideTipView(parent);
    guideTip2.showTip(text);
    guideTip2.setStateListener(listener);
    guideTip2.show();
  }

  /**
   * Anchors the tip on target. EnhanceEquipConfirmStep receives the target, slot and panel so it
   * can act on them when the tip fires.
   */
  static void showEnhanceEquipConfirm(EnhancePanel enhancePanel, ItemSlot equipSlot,
      ClickableView target) {

    UcInitState toaster = GameResources.toaster;
    EnhanceEquipConfirmStep confirmStep = new EnhanceEquipConfirmStep(target, equipSlot, enhancePanel);
    String confirmText = MainActivity.instance.getString(R.string.click_to_enhance_equip_tip3);
    GuideTipView confirmTip = new GuideTipView(target);
    confirmTip.showTip(confirmText);
    confirmTip.setStateListener(confirmStep);
    confirmTip.show();
  }

  public static void showTipsOk(BattleScreen battleScreen) {

    PopupDialog pd = new PopupDialog((byte) 0);
    UcInitState toaster = GameResources.toaster;
    pd.setText(MainActivity.instance.getString(R.string.tips));
    UcInitState toaster1 = GameResources.toaster;
    pd.addText(MainActivity.instance.getString(R.string.level13_student_tips0), 1);
    UcInitState toaster2 = GameResources.toaster;
    String okText = MainActivity.instance.getString(R.string.ok);
    // The close button's action is GuideStartHandler, built with the given battle screen.
    pd.addCloseButton(okText, new GuideStartHandler(battleScreen));
    pd.show();
  }

  public static void showStudentStored() {

    // ChatInfo is prepared before its bubbleView is read as the anchor.
    ChatInfo.instance.prepare();
    UcInitState toaster = GameResources.toaster;
    AnimatedView bubble = ChatInfo.instance.bubbleView;
    StoredStudentStep1 step1 = new StoredStudentStep1();
    String S3 = MainActivity.instance.getString(R.string.student_stored_tip1);
    GuideTipView guideTip3 = new GuideTipView(bubble);
    guideTip3.showTip(S3);
    guideTip3.setStateListener(step1);
    guideTip3.show();
  }

  public static void showScheduleTip() {

    UcInitState toaster = GameResources.toaster;
    LabelPanel scheduleLabel2 = ChatInfo.instance.scheduleLabel;
    ScheduleStep scheduleStep = new ScheduleStep();
    String S4 = MainActivity.instance.getString(R.string.click_to_schedule_tip1);
    GuideTipView guideTip4 = new GuideTipView(scheduleLabel2);
    guideTip4.showTip(S4);
    guideTip4.setStateListener(scheduleStep);
    guideTip4.show();
  }

  public static void showClickSchedule() {

    GuideTipView guideTip5 = new GuideTipView(ChatInfo.instance.scheduleLabel);
    // Uses the text cached by the static initializer rather than looking it up again.
    guideTip5.showTip(clickScheduleText);
    guideTip5.setStateListener(new LevelChallengeStep());
    guideTip5.show();
  }

  public static void showLevel15Tip() {

    UcInitState toaster = GameResources.toaster;
    String S5 = MainActivity.instance.getString(R.string.level15_student_tips1);
    EffectView effect2 = ChatInfo.instance.effectView;
    // StudentFindTask, run as this tip's listener, opens the character menu and points at a bag
    // item.
    StudentFindTask task = new StudentFindTask();
    GuideTipView guideTip6 = new GuideTipView(effect2);
    guideTip6.showTip(S5);
    guideTip6.setStateListener(task);
    guideTip6.show();
  }

  public static void showSocietyDialog() {

    // Built with an empty argument array; the visible text comes from addEntryAt below.
    PopupDialog societyDialog = DialogFactory.createDialogWithText(new Object[0]);
    ClickableView wrapper = ChatInfo.instance.scheduleLabel;
    int x = wrapper.x;
    int y = wrapper.y;
    // The entry is placed at the schedule label's position and sized 70% of usable width by 50% of
    // usable height. For example, a usable area of 1000×600 gives a 700×300 entry.
    int width = (int) (ScreenMetrics.usableWidth * 0.7D);
    int height = (int) (ScreenMetrics.usableHeight * 0.5D);
    UcBalanceState display = GameResources.display;
    MainActivity activity = MainActivity.instance;
    UcInitState toaster = GameResources.toaster;
    societyDialog.addEntryAt(x, y, width, height, activity.getString(R.string.learn_dialog_society_tips));
    MainActivity activity1 = MainActivity.instance;
    UcInitState toaster1 = GameResources.toaster;
    societyDialog.addCloseButton(activity1.getString(R.string.learn_dialog_societ_go), new StrudeTipAction());
    societyDialog.show();
  }

  public static void showPlunderTip() {

    RankScene.defaultLevel = 1;
    GuideTipView guideTip7 = new GuideTipView(ChatInfo.instance.plunderWidget);
    UcInitState toaster = GameResources.toaster;
    guideTip7.showTip(MainActivity.instance.getString(R.string.plunder_student_tip1));
    guideTip7.setStateListener(new PlunderStudentAction());
    guideTip7.show();
  }

  public static void showEnhanceEquip() {

    // The enhance area is made visible before its label is used as the tip's anchor.
    ChatInfo.instance.setEnhanceVisible(true);
    UcInitState toaster = GameResources.toaster;
    LabelPanel enhanceLabel2 = ChatInfo.instance.enhanceLabel;
    EnhanceEquipStep enhanceStep = new EnhanceEquipStep();
    String S6 = MainActivity.instance.getString(R.string.click_to_enhance_equip_tip1);
    GuideTipView guideTip8 = new GuideTipView(enhanceLabel2);
    guideTip8.showTip(S6);
    guideTip8.setStateListener(enhanceStep);
    guideTip8.show();
  }

  public static void showEnhanceIdef() {

    ChatInfo.instance.setEnhanceVisible(true);
    UcInitState toaster = GameResources.toaster;
    LabelPanel enhanceLabel3 = ChatInfo.instance.enhanceLabel;
    EnhanceIdefStep idefStep = new EnhanceIdefStep();
    String S7 = MainActivity.instance.getString(R.string.click_to_enhance_idef_tip1);
    GuideTipView guideTip9 = new GuideTipView(enhanceLabel3);
    guideTip9.showTip(S7);
    guideTip9.setStateListener(idefStep);
    guideTip9.show();
  }

  /**
   * Uses the same anchor as the two enhance tips, but with literal text instead of a resource id.
   */
  public static void showIdefInfo() {

    ChatInfo.instance.setEnhanceVisible(true);
    LabelPanel enhanceLabel4 = ChatInfo.instance.enhanceLabel;
    PetEnhanceStep petStep = new PetEnhanceStep();
    GuideTipView guideTip10 = new GuideTipView(enhanceLabel4);
    guideTip10.showTip("进入强化系统查看宠物鉴定功能。");
    guideTip10.setStateListener(petStep);
    guideTip10.show();
  }

  /**
   * Clears firstRun and returns false on every call.
   */
  static boolean clearFirstRun() {
    firstRun = false;
    return false;
  }

  public static int schoolLevel;
  private static String clickScheduleText;
  static String clickTodayText;
  private static String clickReturnText;
  /**
   * Selects which branch showTipsDialog takes.
   */
  public static boolean tipsShown;
  public static boolean tipsShownAgain;
  /**
   * Starts true and stays so until clearFirstRun is called.
   */
  static boolean firstRun;
  static {
    schoolLevel = 0;
    UcInitState toaster = GameResources.toaster;
    // These strings are resolved once, when the class loads.
    clickScheduleText = MainActivity.instance.getString(R.string.click_to_schedule);
    UcInitState toaster1 = GameResources.toaster;
    clickTodayText = MainActivity.instance.getString(R.string.click_to_today);
    UcInitState toaster2 = GameResources.toaster;
    clickReturnText = MainActivity.instance.getString(R.string.click_to_return);
    tipsShown = false;
    tipsShownAgain = false;
    firstRun = true;
  }

}
