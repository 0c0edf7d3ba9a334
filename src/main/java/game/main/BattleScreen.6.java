package game.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import java.util.Vector;

import com.lantenor.game.uc.PlatformService;
import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Sprite;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.MarqueeView;

public class BattleScreen extends ContainerWidget
{
    public ImageWidget headerWidget;
    private ByteListener listener;
    public boolean catchingCat = false;
    protected ImageWidget backgroundPanel = null;
    protected EffectView activePet = null;
    protected ImageWidget bottomBar = null;
    protected MarqueeView effect = null;
    public static boolean active = false;
    public int hiddenMask = 0;
    public boolean autoLocked = false;
    public PlayerCharacter player = null;
    public EquipItem target = null;
    public byte selectedIndex = -1;
    public int activeUnitId = -1;
    public Role allBattlers[] = null;
    public short slotPositions[] = new short[40];
    int actionFlags = 0;
    protected Vector actors = new Vector<>();
    private Path path = null;
    CachedImage buffer = null;
    /**
     * Multiplication binds tighter than the shift, so this is 7/64 of the width: a 640-pixel width
     * gives 70.
     */
    int cellW = ScreenMetrics.usableWidth * 7 >> 6;
    int cellH = ScreenMetrics.usableHeight * 7 >> 6;
    TargetSprite activeSequence = null;
    protected int catchCount = 0;
    protected Vector actionLog = new Vector<>();
    public String lastMessage = null;
    private static final String autoBattleStatusText;

    /**
     * Sets or clears bit index of hiddenMask; Java masks int shift counts to five bits, so index
     * must stay within 0..31.
     */
    public final void setFlag(int index, boolean flag)
    {
        if(flag)
        {
            hiddenMask |= 1 << index;
            return;
        } else
        {
            hiddenMask &= ~(1 << index);
            return;
        }
    }

    @Override
    public void draw(Canvas c)
    {
        Canvas page;
        if(buffer != null)
        {
            page = buffer.getCanvas();
            // Wipes the offscreen buffer to transparent so the previous frame does not show
            // through.
            page.drawColor(0, PorterDuff.Mode.CLEAR);
        } else
        {
            page = c;
        }
        boolean flag;
        if(activeSequence != null)
            flag = activeSequence.isEnemy;
        else
            flag = false;
        // Lowest set bit among the first 20 of actionFlags; pos stays -1 when none is set, and no
        // slots are shaded.
        int pos = -1;
        if(actionFlags != 0)
        {
            int bit = 0;
            do
            {
                if(bit >= 20)
                    break;
                if((actionFlags & 1 << bit) != 0)
                {
                    pos = bit;
                    break;
                }
                bit++;
            } while(true);
        }
        // Shade every slot on the side of the first flagged battler
        if(pos >= 0 && pos < 20)
        {
            ScreenMetrics.paint.setStyle(Paint.Style.FILL);
            int slot;
            int end;
            // Slots 0-9 form one side and 10-19 the other.
            if(pos < 10 || pos >= 20)
            {
                slot = 0;
                end = 10;
            } else
            {
                slot = 10;
                end = 20;
            }
            // Both tints share alpha 0x35; a white tint when the active sequence is an enemy's,
            // reddish otherwise.
            ScreenMetrics.paint.setColor(flag ? 0x35ffffff : 0x35ff6060);
            for(; slot < end; slot++)
            {
                // slotPositions holds x,y pairs, so its 40 shorts cover 20 slots.
                int index = slot << 1;
                int centerX = slotPositions[index];
                int centerY = slotPositions[index + 1];
                path.reset();
                // Each cell is a parallelogram cellW wide and cellH tall whose bottom edge is
                // shifted left by cellW/4. With cellW=cellH=70 the top edge starts 26 left of
                // center and 35 above it, and the bottom edge starts 17 further left.
                int leftOffset = (3 * cellW) / 8;
                int topOffset = cellH / 2;
                int slant = cellW / 4;
                int height = cellH;
                int left = centerX - leftOffset;
                int top = centerY - topOffset;
                int bottomLeft = left - slant;
                int bottom = top + height;
                path.moveTo(left, top);
                path.lineTo(left + cellW, top);
                path.lineTo(bottomLeft + cellW, bottom);
                path.lineTo(bottomLeft, bottom);
                page.drawPath(path, ScreenMetrics.paint);
            }

            // Restores full opacity on the shared paint for later callers.
            ScreenMetrics.paint.setAlpha(0xff);
        }
        if(allBattlers != null)
        {
            // The first half of the battlers is drawn in index order.
            for(int i = 0; i < allBattlers.length / 2; i++)
            {
                if((hiddenMask & 1 << i) != 0)
                    continue;
                if((actionFlags & 1 << i) != 0)
                    drawSlotShadow(page, i);
                drawUnit(page, allBattlers[i], i);
            }

            // In the second half each pair is drawn odd index first, so the even slot is painted
            // over it.
            for(int i = allBattlers.length / 2; i < allBattlers.length; i += 2)
            {
                int next = i + 1;
                if((hiddenMask & 1 << next) == 0)
                {
                    Role battler = allBattlers[next];
                    if((actionFlags & 1 << next) != 0)
                        drawSlotShadow(page, next);
                    drawUnit(page, battler, next);
                }
                if((hiddenMask & 1 << i) == 0)
                {
                    Role battler = allBattlers[i];
                    if((actionFlags & 1 << i) != 0)
                        drawSlotShadow(page, i);
                    drawUnit(page, battler, i);
                }
            }

            // Units whose hiddenMask bit is set are skipped above and drawn here after everyone
            // else, so they end up on top.
            for(int i = 0; i < allBattlers.length; i++)
                if((hiddenMask & 1 << i) != 0)
                    drawUnit(page, allBattlers[i], i);

            if(GameState.statusDisplayMode == 1)
            {
                for(int i = 0; i < allBattlers.length; i++)
                    drawUnitStatus(page, allBattlers[i]);

            }
        }
        if(actors != null)
        {
            for(int i = 0; i < actors.size(); i++)
            {
                Sprite sprite = (Sprite)actors.elementAt(i);
                if(sprite != null)
                    sprite.draw(page, sprite.posX, sprite.posY);
            }

        }
        // The buffer is copied to the screen with its height trimmed by 30% of the bottom bar: a
        // 100-pixel bar trims 30.
        if(buffer != null)
            buffer.drawNinePatch(c, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight - (bottomBar.height * 3) / 10, ScreenMetrics.paint);
        if(lastMessage != null)
        {
            ScreenMetrics.paint.setColor(0x88000000);
            Layout.fillBar(c, backgroundPanel.height, ScreenMetrics.usableWidth, Layout.lineHeight);
            int y = backgroundPanel.height + (Layout.lineHeight >> 1);
            Layout.drawBorderedText(c, 0xff000000, 0xffffffff, lastMessage, ScreenMetrics.offsetX, y, 36);
            ScreenMetrics.paint.setAlpha(0xff);
        }
        // This strip and the catching-cat strip share the row above the bottom bar; when both are
        // active the later text overdraws.
        if(canShowPanel())
        {
            ScreenMetrics.paint.setColor(0x88000000);
            Layout.fillBar(c, (ScreenMetrics.usableHeight - bottomBar.height) - Layout.lineHeight, ScreenMetrics.usableWidth, Layout.lineHeight);
            int y = (ScreenMetrics.usableHeight - bottomBar.height) - (Layout.lineHeight >> 1);
            Layout.drawBorderedText(c, 0xff000000, 0xffffffff, autoBattleStatusText, ScreenMetrics.offsetX, y, 36);
            ScreenMetrics.paint.setAlpha(0xff);
        }
        if(catchingCat)
        {
            ScreenMetrics.paint.setColor(0x88000000);
            Layout.fillBar(c, (ScreenMetrics.usableHeight - bottomBar.height) - Layout.lineHeight, ScreenMetrics.usableWidth, Layout.lineHeight);
            PlatformService platformService = Services.platform;
            String message = MainActivity.instance.getString(R.string.catching_cat);
            int y = (ScreenMetrics.usableHeight - bottomBar.height) - (Layout.lineHeight >> 1);
            Layout.drawBorderedText(c, 0xff000000, 0xffffffff, message, ScreenMetrics.offsetX, y, 36);
            ScreenMetrics.paint.setAlpha(0xff);
        }
        if(effect != null && effect.isVisible())
        {
            c.translate(effect.posX, effect.posY);
            effect.drawBackground(c);
            effect.drawForeground(c);
            // Undoes the translation so later drawing on c uses the original origin.
            c.translate(-effect.posX, -effect.posY);
        }
    }

    public final void addMessage(String message)
    {
        byte fromId = player.sideId;
        // The message is sent only when autoLocked, but logged whenever a named command can be
        // built from it.
        if(autoLocked)
            GameState.send(Packet.ofByteString(fromId, message));
        Packet command = Packet.makeNamedCommand(fromId, message);
        if(command != null)
            actionLog.addElement(command);
    }

    public final void processCats(Role[] units)
    {
        if(units != null)
        {
            for(int i = 0; i < units.length; i++)
                releasePet(units[i]);

        }
    }

    /**
     * Never allowed while auto-cast is on. Otherwise allowed for the active unit while the panel
     * shows, or for a catchable unit matching the target once this side is ready.
     */
    protected boolean canCatch(Role unit)
    {
        boolean allowed = false;
        if(!shouldAutoCast() && unit != null)
            if(unit.unitId == activeUnitId && canShowPanel())
                allowed = true;
            else
            if(target != null && unit.isCatchable() && unit.unitId == target.unitId && GameState.isSelfReady())
                allowed = true;
        return allowed;
    }

    public final Packet[] buildEffects(byte index)
    {
        allBattlers[index].fleeing = true;
        Packet packets[] = new Packet[2];
        packets[0] = Packet.makeTripleByteCommand(index, (byte)4, (byte)0);
        short position[] = getPosition(index);
        short offset[] = new short[2];
        // Units below index 10 are nudged left by offsetX, the others right.
        if(index < 10)
            offset[0] = (short)(position[0] - ScreenMetrics.offsetX);
        else
            offset[0] = (short)(position[0] + ScreenMetrics.offsetX);
        offset[1] = position[1];
        packets[1] = Packet.createByteShorts(index, offset[0], offset[1]);
        return packets;
    }

    protected PlayerCharacter getPlayer(Role team[])
    {
        if(team != null && selectedIndex >= 0 && selectedIndex < team.length)
            return (PlayerCharacter)team[selectedIndex];
        else
            return null;
    }

    public final ByteListener getListener()
    {
        return listener;
    }

    public final void tryCatch(Role unit)
    {
        if(unit != null)
            if(unit.isRemovable())
                releasePet(unit);
            else
                unit.refresh();
    }
}
