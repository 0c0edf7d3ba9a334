package game.main;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Path;
import com.lantenor.game.uc.R;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.Buff;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.battle.Monster;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import game.android.battle.UsableItem;
import mmo3.android.screen.ScreenMetrics;
import game.main.Listener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.screen.list.PopupPanel;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.GuideTipView;

public class BattleScreen extends ContainerWidget
{

    public static boolean sharedFlag = false;

    Listener battleManager;

    private GuideTipView catchDialog;
    GuideTipView confirmButton;
    protected PopupPanel popupPanel = null;
    protected LabelPanel itemButton = null;
    protected LabelPanel catchButton = null;

    public boolean autoMode = false;
    public boolean autoLocked = false;

    public PlayerCharacter player = null;
    public byte selectedIndex = -1;
    public int activeUnitId = -1;
    public Role[] allBattlers = null;
    public Role[] enemyBattlers = null;

    /**
     * This holds 20 slots as x,y pairs. The x of slot n is at 2n and its y at 2n+1, which matches
     * the 0 to 19 range used by findBestSlot.
     */
    public short[] slotPositions = new short[10 * 4];
    int actionFlags = 0;
    public short turnCount = 1;

    public short pendingTargetId = -1;

    private CachedImage extraIconSprite = null;
    private Path path = null;
    protected int offsetX2 = 0;
    protected int fadeLevel = 0;
    /**
     * For example, a usable width of 1280 gives a cell width of 1280*7/64 = 140.
     */
    int cellW = ScreenMetrics.usableWidth * 7 >> 6;
    int cellH = ScreenMetrics.usableHeight * 7 >> 6;
    ClickableView pendingAction = null;
    TargetSprite activeSequence = null;
    protected int catchCount = 0;
    protected int barHeight = ScreenMetrics.usableHeight >> 3;
    private LinearGradient barGradient = null;
    private LinearGradient barGradientSide = null;
    private LinearGradient atkGradient = null;
    private LinearGradient bodyGradient = null;
    private LinearGradient selectedShadeBottom = null;
    private LinearGradient lukGradient = null;
    private LinearGradient bleedGradient = null;
    private LinearGradient flashGradientSide = null;
    protected Vector actionLog = new Vector<>();
    int catchItemIndex = -1;
    public boolean dirty = false;


    final void startHunt()
    {
        //是否可以自动打开狩猎菜单
        boolean newbie;
        // The automatic hunt menu opens only for a living player while canShowPanel() is false.
        // Otherwise the pending action is just cleared.
        if(player != null && !player.isDead() && !canShowPanel()) {
            newbie = true;
        }else{
        	newbie = false;
        }
        if(newbie)
        {
            Vector items = player.listRelatedItems();
            int j = items.size();
            if(j > 0)
            {
                // In dirty mode the list is searched for the item whose id is 0x4f50. Only the
                // first match is kept.
                if(dirty)
                {
                    catchItemIndex = -1;
                    for(int i1 = 0;i1 < j;i1++)
                    {
                        Item3 item3 = (Item3)items.get(i1);
                        if(item3 != null && item3.id == 0x4f50)
                        {
                            catchItemIndex = i1;
                            break;
                        }
                    }

                }
                ClickableView aclickableview[] = buildChoiceListWithFlag(items, true, dirty);
                CompareTooltip comparetooltip = new CompareTooltip(catchButton, false);
                comparetooltip.showButtons(aclickableview, new SelectApplyListener(this, comparetooltip, items));
                comparetooltip.onDetach();
                boolean flag1;
                // If the guided item is absent, or its index is outside the built choices, dirty
                // is cleared and no guide tip is shown.
                if(dirty && catchItemIndex >= 0 && catchItemIndex < aclickableview.length)
                {
                    flag1 = true;
                } else
                {
                    flag1 = false;
                    dirty = false;
                }
                if(flag1)
                {
                    comparetooltip.updateClipRect();
                    catchDialog = new GuideTipView(aclickableview[catchItemIndex]);
                    catchDialog.setText(MainActivity.instance.getString(R.string.newbie_catch_pet_learn_1));
                    catchDialog.hideTip();
                    catchDialog.updateClipRect();
                    catchDialog.setLongDuration();
                    catchDialog.setFinishListener(new ApplySelectedTask(this, items, comparetooltip));
                    catchDialog.onDetach();

                }
            } else
            {
                pendingAction = null;
                battleManager.setActive(false);
                GameState.showTip(MainActivity.instance.getString(R.string.tip_no_hunt_item_to_use));
                // With nothing to hunt with, the catch button is hidden as well as the tip being
                // shown.
                catchButton.setVisible(false);
            }
        } else
        {
            pendingAction = null;
            battleManager.setActive(false);
        }
    }


    /**
     * 查找技能范围内存活目标最多的位置
     */
    private byte findBestSlot(Skill2 skill, byte slotIndex)
    {
        //假定各自编号起点，比如我方起点为0，敌方为10
        byte base = (byte)((1 - slotIndex / 10) * 10);
        byte s = base;

        int max = 0;
        for (byte c = base; c < base + 10; c++) {
		    Role[] targets;
		    if(skill == null) {
		        targets = null;
		    } else if(c >= 0 && c < 20) {
		        targets = selectBattlers(allBattlers,
                        SkillEffects.buildRangePattern(skill.rangeShape, c), false);
		    } else {
		        targets = null;
		    }
		    int cur = 0;
		    if(targets != null) {
		        for (int j = 0; j < targets.length; j++) {
                    if(targets[j] != null && !targets[j].isDead()) {
						cur++;
					}
				}
		    }
		    // The comparison is strict, so ties keep the lowest slot. When no slot reaches any
		    // living target, or skill is null, base itself is returned.
		    if(max < cur) {
				s = c;
				max = cur;
			}
		}

        return s;
    }

    /**
     * 从目标数组的前一半或后一半中挑选一个存活的目标
     * @param returnFirst      为 true 时在 selectedIndex 所在的一半中挑选，否则在另一半中挑选
     */
    private byte pickTargetIndex(boolean returnFirst, Role[] battlers)
    {
        byte result = 0;
        if(battlers != null) {
            //计算出来，挑选目标的范围的其实索引
            byte start = (byte)(returnFirst ? 
                        (selectedIndex < battlers.length / 2 ? 0 : battlers.length / 2) 
                        : (selectedIndex < battlers.length / 2 ? battlers.length / 2 : 0));

            for(int i = start; i<battlers.length/2 + start; i++) {
                if(battlers[i] != null && !battlers[i].isDead()) {
					// 在后一半中，若该位置是主角且下一位存活，则选下一位
					if (start != battlers.length / 2
                            || !battlers[i].isPlayer()
							|| battlers[i + 1] == null || battlers[i + 1].isDead()) {
						return (byte)i;
					}
                    return (byte)(i + 1);
                }
            }
        }

        // A null array, or a half with no living unit, also returns 0. That result cannot be told
        // apart from a real choice of slot 0.
        return result;
    }

    /**
     * 执行战斗动作.
     */
    private int performAction(Role activePlayer, byte act, 
            Skill2 skill, byte slotIndex, short itemId, Random rng)
    {
        // The turn counter serves as the timestamp for every packet and command that this action
        // queues.
        long time = this.turnCount;
        byte id = activePlayer.unitIndex;
        
        // 先清空可选目标
        pendingAction = null;
        battleManager.setActive(false);

        // Cases 1 to 5 have no break, so after buffs are settled here, control falls into the
        // default block, which switches on act again. Any other act value skips buff settlement
        // and goes straight to the default block.
        switch(act) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        {
            // 出手前结算buff
            SkillEffects.triggerBuffEffects(
                    this, activePlayer, true, time, this.actionLog);
            // A unit left untargetable by its own buffs loses the turn. One command is queued and
            // 0 is returned, so the caller treats this as a completed action, not a rejection.
            if(!activePlayer.isTargetable()) {
                byte[] bytes = new byte[]{ Layout.lookupCode(36) };
                queueCommand(bytes, time);
                return 0;
            }
        }
        default:
        {
            // This message is built before the per-action checks. Every rejection logs it
            // unchanged, with payload byte 2 already set. The first byte is 2 for a player actor
            // and 1 otherwise.
            Packet msg = Packet.buildRawMessage(
                    new byte[] { activePlayer.isPlayer() ? (byte)2 : (byte)1 });
            switch(act) {
            case 1: {
                pendingAction = null;
                battleManager.setActive(false);
                msg.payload[2] = 0x21;
                Role tRole = enemyBattlers[slotIndex];
                boolean tEnemy = skill.target == 4
                        || skill.target == 5;
                if(!tEnemy && skill.rangeShape == 1) {
                    // 技能作用在己方但目标无效时，自动查找一个
                    if(tRole == null || tRole.isDead() || tRole.escaped) {
                        slotIndex = pickTargetIndex(false, enemyBattlers);
                    }
                }
                if(tEnemy && skill.rangeShape == 1) {
                    if(tRole == null || tRole.escaped) {
                        if(msg != null) {
                            actionLog.addElement(msg);
                        }
                        return -1;
                    }
                    // A dead single target is accepted only when it is not a player and one of the
                    // skill's effect types is 64.
                    if(tRole.isDead()
                            && (tRole.isPlayer()
                                || (skill.effectType1 != 64 
                                    && skill.effectType2 != 64))) {
                        if(msg != null) {
                            actionLog.addElement(msg);
                        }
                        return -1;
                    }
                }
                Vector v = new Vector();
                int errorCode = SkillEffects.castSkill(skill, slotIndex, v, activePlayer, rng, this, time);
                if(errorCode < 0) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return errorCode;
                }
                Packet[] ps = new Packet[v.size()];
                v.copyInto(ps);
                Packet pkt = Packet.ofUnitWithChildren(id, slotIndex, time, skill, ps);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                short sk = skill.skillId;
                if(activePlayer.unitId != player.unitId) {
                    // A negative skill id marks a cast by a unit other than the main player.
                    sk = (short)(-skill.skillId);//非主角出手时取负
                }
                Checks.activeScene.queueCommand(
                        encodeItemCommand(sk, slotIndex), time);
                break;
            }
            case 2: {
                msg.payload[2] = 0x22;
                Role tRole;
                if(enemyBattlers != null && slotIndex >= 0 && slotIndex < enemyBattlers.length) {
                    tRole = enemyBattlers[slotIndex];
                } else {
                    tRole = null;
                }
                if(tRole != null
                        && tRole.isPlayer()
                        && tRole.isDead()) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }

                // 取得消耗物品
                ItemStack itemStack = this.player.getSlot(itemId);
                if(itemStack == null
                        || itemStack.item.type != 2) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }
                // 得出消耗物品的效果（BUFF）
                UsableItem itemInfo = (UsableItem)itemStack.item;
                if(!tRole.isTargetable() && (tRole.isPlayer() || !itemInfo.effect.isSpecial())) {
                    if (msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }
                // 目标不对也不行
                boolean bSelect = (itemInfo.useFlags & 4) == 0;
                // This rejects the item when the same-side test disagrees with bSelect. If bit 4
                // of useFlags is clear, the target must be on the actor's side; if set, it must be
                // on the other side. For example, group 3 aiming at slot 12 is same-side false, so
                // an item with the bit clear is rejected.
                if(((activePlayer.getGroup() / 10 == slotIndex / 10) ^ bSelect)) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }
                // 消耗
                player.reduceSlot(itemId, (short)1);

                // tRole is read again after the item is consumed, and the buff goes to whatever
                // occupies the slot at that point.
                if(enemyBattlers != null && slotIndex >= 0 && slotIndex < enemyBattlers.length) {
                    tRole = enemyBattlers[slotIndex];
                } else {
                    tRole = null;
                }
                final Buff buff = itemInfo.effect.copy();
                // 返回信息队列
                Vector v1 = new Vector();
                if(SkillEffects.tryApplyBuff(
                        activePlayer, tRole, time, buff, v1, rng)) {
                    SkillEffects.applyBuff(tRole, buff, tRole.buffs);
                    Packet packet = Packet.buildUnitUpdate(tRole, buff);
                    v1.addElement(packet);
                }
                Packet[] ps = new Packet[v1.size()];
                v1.copyInto(ps);
                Packet pkt = Packet.ofLongWithChildren(id, slotIndex, time, ps);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                short sItemId = itemId;
                // Units with roleType 4 send the item id negated.
                if(activePlayer.roleType == 4) {
                    sItemId = (short)(-itemId);
                }
                Checks.activeScene.queueCommand(buildSelectPacket(sItemId, slotIndex), time);
                break;
            }
            case 3: {
                Monster target = player.findMonster(pendingTargetId);
                // A missing monster is logged the same way as an unknown action. When autoLocked
                // is set, the extra long-valued packet is logged too.
                if(target == null) {
                    Packet pkt = Packet.makeTripleByteCommand(id, (byte)0, (byte)-1);
                    if(pkt != null) {
                        actionLog.addElement(pkt);
                    }
                    if(this.autoLocked) {
                        pkt = Packet.ofLongValue(id, time);
                        if(pkt != null) {
                            actionLog.addElement(pkt);
                        }
                    }
                    return -1;
                }

                // 放在出手者同队的相邻位置
                byte slot = target.unitIndex = (byte)(id < 10 ? id + 1 : id - 1);
                this.enemyBattlers[slot] = target.copy();
                Packet pkt = Packet.createLongRecord(time, id, (byte)(id - 1), 
                		target.unitId, target.id,
                        target.position, 
                        target.intellect, target.spirit, target.luck, target.vitality);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                Checks.activeScene.queueCommand(
		                encodeTargetCommand(pendingTargetId), time);
                return 0;
            }
            case 4: {
                pendingAction = null;
                battleManager.setActive(false);

                ItemStack itemStack = this.player.getSlot(itemId);
                if(itemStack == null || itemStack.item == null || itemStack.count <= 0
                        || itemStack.item.type != 9
                        || ((Item2)itemStack.item).category != 11 ) {
                    return -1;
                }
                Role target = this.enemyBattlers[slotIndex];
                // When the target is missing or dead, the result byte is 0 and no item is
                // consumed, but the command is still queued.
                if(target == null || target.isDead()) {
                    Packet pkt = Packet.createLongBytesIntShort(
                            time, id, slotIndex, (byte)0,
                            itemStack.item.id, itemId);
                    if(pkt != null) {
                        actionLog.addElement(pkt);
                    }
                    Checks.activeScene.queueCommand(
                            encodeBattleAction(slotIndex, itemStack.item.id, itemId), time);
                    return 0;
                }
                
                player.reduceSlot(itemId, (short)1);
                int queryResult = Layout.randomInt(rng, 100);
                Packet pkt = Packet.createLongBytesIntShort(
                        time, id, slotIndex,
                        queryResult < (((Item2)itemStack.item).quality2*( 11 - countReadyPets(slotIndex))/10) ? (byte)1 : (byte)0, 
                        itemStack.item.id ,itemId);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                Checks.activeScene.queueCommand(
                        encodeBattleAction(slotIndex, itemStack.item.id, itemId), time);
                return 0;
            }
            case 5: {
                byte escaped = 0;
                // 50% 几率逃跑
                if(Layout.randomInt(rng, 100) < 50) {
                    activePlayer.escaped = true;
                    escaped = 1;
                }
                Packet pkt = Packet.createLongBytes(time, id, escaped);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                queueCommand(
                    new byte[] { Layout.lookupCode(pkt.opcode) }, time);
                break;
            }
            default: {
                Packet pkt = Packet.makeTripleByteCommand(id, (byte)0, (byte)-1);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                if(this.autoLocked) {
                    pkt = Packet.ofLongValue(id, time);
                    if(pkt != null) {
                        actionLog.addElement(pkt);
                    }
                }
                return -1;
            }
            }
        }
        }
        return 0;
    }

    static Role unitAtCurrentIndex(BattleScreen screen, Role[] units)
    {
        int index = screen.currentIndex();
        // An index outside the array, or a null array, gives null instead of throwing.
        return units != null && index >= 0 && index < units.length ? units[index] : null;
    }

    public static Role getUnitAt(Role[] units, int index)
    {
        if(units != null && index >= 0 && index < units.length) {
            return units[index];
        }
        return null;
    }

    /**
     * 打开携带宠物的界面；携带数量已满时给出提示
     */
    private void showBringPetPopup(int slotIndex, short itemId)
    {
        // Any sequence already running is disposed first, so only one is ever active.
        if(this.activeSequence != null) {
            activeSequence.dispose();
            activeSequence = null;
        }

        // The limit check uses >=, so reaching maxPetCount already blocks opening the popup.
        if(GameState.battleScreen.battleManager.getPetCount() >= GameState.maxPetCount) {
            pendingAction = null;
            battleManager.setActive(false);
            // 上限提示
            GameState.showTip(
                    MainActivity.instance.getString(R.string.bring_pet_num_reach_max) + (int) GameState.maxPetCount + "！");
            return;
        }
        activeSequence = new TargetSprite(this, false, (byte)1, false);
        activeSequence.setArgs(new Object[]{ 
            new Byte((byte)3), new Integer(slotIndex), new Short(itemId)
        });
        activeSequence.setMode(3);
        if(dirty) {
                activeSequence.setFinishListener(new ReloadTask2(this));
        }
        activeSequence.onDetach();
    }


    /**
     * 绘制格子的阴影，位于角色下方
     */
    private void drawSlotShadow(Canvas canvas, int slotIndex)
    {
        boolean bEnemy = this.activeSequence != null ? this.activeSequence.isEnemy : false;
        // The x and y positions are read from slotPositions as a pair. The shadow starts 3/8 of a
        // cell left of the slot and half a cell plus one bar above it.
        int x = slotPositions[(slotIndex<<1)] - (cellW * 3 >> 3);
        int y = slotPositions[(slotIndex<<1) + 1] - (cellH >> 1) - barHeight;
        int rectW = cellW>>2;
        canvas.translate(x, y);
        // 填充四边形
        ScreenMetrics.paint.setShader(bEnemy?barGradient:atkGradient);
        Layout.fillRect(canvas, 0, cellW, barHeight);
        ScreenMetrics.paint.setShader(bEnemy?selectedShadeBottom:bleedGradient);
        // The alpha stays within 0 to 255 only while catchCount is between 0 and cellH.
        ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
        canvas.translate(0, catchCount);
        Layout.fillRect(canvas, 0, cellW, barHeight>> 3);
        canvas.translate(-rectW, cellH-catchCount);
        ScreenMetrics.paint.setAlpha(255);
        ScreenMetrics.paint.setShader(bEnemy?barGradientSide:bodyGradient);
        // path must already exist before this method runs.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(rectW, -cellH);
        path.lineTo(rectW, barHeight - cellH);
        path.lineTo(0, barHeight);
        canvas.drawPath(path, ScreenMetrics.paint);
        canvas.translate(0, catchCount);
        ScreenMetrics.paint.setShader(bEnemy?lukGradient:flashGradientSide);
        ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(rectW, -cellH);
        path.lineTo(rectW, -cellH + (barHeight>>3));
        path.lineTo(0, barHeight>>3);
        canvas.drawPath(path, ScreenMetrics.paint);
        ScreenMetrics.paint.setAlpha(255);
        ScreenMetrics.paint.setShader(null);
        // The translations in this method add up to zero, so the canvas ends where it started. The
        // shared paint's alpha and shader are also reset above.
        canvas.translate(-x + rectW, -y-cellH - catchCount);
    }

    /**
     * 角色头上的状态：行动图标、HP/MP 条或数值
     */
    private void drawUnitStatus(Canvas canvas, Role role)
    {
        if(role != null && !role.isDead()) {
            //行动方的角色，显示在头顶
            if(role.unitId == activeUnitId) {
                this.extraIconSprite.draw(canvas, role.x,
                    role.y - (role.height * 2 / 3) - 16 + offsetX2,
                    20, 
                    ScreenMetrics.paint);
            }else if(role.isPlayer()){
        	//主角
        		Layout.drawBar(canvas, 
        				role.x-Layout.unitWidth*20,role.y-Layout.unitHeight*11,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFFFF0000, role.hpBarValue());
                Layout.drawBar(canvas,
                		role.x-Layout.unitWidth*20, role.y-Layout.unitHeight*5,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFF229294, role.mpBarValue());
            }else if(role.isPet()){//宠
                Layout.drawBar(canvas,
                		role.x-Layout.unitWidth*20, role.y-Layout.unitHeight*11,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFFFF0000, role.hpBarValue());
                Layout.drawBar(canvas,
                		role.x-Layout.unitWidth*20, role.y-Layout.unitHeight*5,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFF229294, role.mpBarValue());
            }else {
                // 其他角色：血条及数值
                Layout.drawBar(canvas,
                		role.x-Layout.unitWidth*20, role.y-Layout.unitHeight*5,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFFFF0000, role.hpBarValue());
                // The text size is raised only for the countdown and then set back, because
                // textPaint is shared.
                ScreenMetrics.textPaint.setTextSize(Layout.textSize);
                Layout.drawTextBar(canvas, 0xFF2E2405,
                        0xFFFFFFFF, "" + (int) role.countdown,
                        Layout.unitWidth*20 + role.x, role.y - (Layout.textSize*3 >> 2), 
                        9);
                ScreenMetrics.textPaint.setTextSize(Layout.defaultTextSize);
            }
        }
        
    }

    private void drawUnit(Canvas canvas, Role role, int slot_index)
    {
        if(role == null) {
            // Empty slots still show their gauge when the slot's bit is set in actionFlags. That
            // is one bit per slot.
            if(slot_index >= 0 && (actionFlags & (1<<slot_index)) != 0) {
                drawSlotGauge(canvas, slot_index);
            }
            return;
        }
        
        boolean buff39000 = false, buff49000 = false;
        Buff b = null;
        
        LightingColorFilter cf = null;
        // Dead units are drawn without any tint.
        if(!role.isDead()) {
            for(Enumeration e = role.buffs.elements(); e.hasMoreElements(); ) {
                b = (Buff)e.nextElement();
                switch(b.type) {
                case -5:
                    buff49000 = true;
                    break;
                case -3:
                    buff39000 = true;
                    break;
                }
            }

            // With fadeLevel 8 and both buffs, c1 is 0xFF005000 and c2 adds 127, giving
            // 0xFF00507F. Buff -3 alone adds only the green term, and -5 alone adds only the blue
            // term.
            if (buff39000 && buff49000) {
                // 混合
                int c1 = (fadeLevel * 160 / 16 << 8) - 16777216;
                int c2 = (16 - fadeLevel) * 255 / 16 + c1;
                cf = new LightingColorFilter(0xFFFFFFFF, c2);
            } else if (buff39000) {
                int c1 = 0xFF000000 + (fadeLevel * 128 / 16 << 8);
                cf = new LightingColorFilter(0xFFFFFFFF, c1);
            } else if (buff49000) {
                int c1 = 0xFF000000 + (16 - fadeLevel) * 255 / 16;
                cf = new LightingColorFilter(0xFFFFFFFF, c1);
            }
        }
        
        if (cf != null) {
            ScreenMetrics.paint.setColorFilter(cf);
        }

        int tx = role.x;
        int ty = role.y;
        role.draw(canvas, tx, ty);
        // The filter is cleared right after drawing, because ScreenMetrics.paint is shared with
        // every other draw.
        if(cf != null) {
            ScreenMetrics.paint.setColorFilter(null);
        }
        if(slot_index >= 0 && (actionFlags & (1<<slot_index)) != 0) {
            drawSlotGauge(canvas, slot_index);
        }
        // HP, MP and the turn icon are hidden while GameState.InShop is nonzero.
        if(GameState.InShop == 0) {
            drawUnitStatus(canvas, role);
        }
        drawPetSkills(canvas, role);
    }

}
