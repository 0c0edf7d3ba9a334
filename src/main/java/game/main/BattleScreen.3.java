package game.main;

import android.graphics.Canvas;

import com.lantenor.game.uc.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.Buff;
import mmo3.android.battle.DrugItem;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Skill2;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.list.MenuList;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ChoiceBuilder;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.screen.SettingsScreen;
import mmo3.android.ui.screen.SystemMenu;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.widget.SelectionMarker;

public class BattleScreen extends ContainerWidget {
    public static boolean active = false;
    public ImageWidget menuButton;
    SelectionMarker selectionMarker;
    GuideTipView guideTip;
    protected ImageWidget backgroundPanel = null;
    protected ImageWidget commandPanel = null;
    protected EffectView activePet = null;
    protected TextLabel cursor = null;
    protected LabelPanel chatButton = null;
    protected ClickableView battleChatButton = null;
    protected LabelPanel actionButton = null;
    protected LabelPanel skillButton = null;
    protected LabelPanel drugButton = null;
    protected LabelPanel itemButton = null;
    protected LabelPanel escapeButton = null;
    protected ClickableView autoToggleButton = null;
    protected ItemSlot[] skillSlots = null;
    public boolean autoMode = false;
    public boolean autoLocked = false;
    public PlayerCharacter player = null;
    public EquipItem target = null;
    public Role[] allBattlers = null;
    public Role[] enemyBattlers = null;
    int teamFlags = 0;
    private Vector effectQueue = new Vector<>();
    public CachedImage[] skillIcons = null;
    public CachedImage[] statusIcons = null;
    private Vector commandQueue = new Vector<>();
    public byte actionState = 0;
    protected int fadeLevel = 0;
    /**
     * Cursor step is three sixty-fourths of the screen width, rounded down; a 480-pixel-wide
     * screen gives 1440 >> 6 = 22.
     */
    private int cursorSpeed = ScreenMetrics.screenWidth * 3 >> 6;
    ClickableView pendingAction = null;
    TargetSprite activeSequence = null;
    protected int catchCount = 0;
    public String lastMessage = null;
    public boolean battleVisible = true;
    public StringBuffer logBuffer;

    // Draws a buff: a background frame, the effect icon and an up/down marker, all chosen by the buff type.
    private void drawStatusEffect(Canvas canvas, Buff effects, int x, int y) {
        // Starts at 4 because types 1, 2 and 33 break out of the frame switch below without
        // assigning, so they keep this frame.
        int buffIconIdx = 4;
        if(effects != null) {
            // Each icon is drawn at half the base icon size, then scaled by invScale; a base width
            // of 48 gives 24 before scaling.
            int iconSize = GameState.iconSize[0] >> 1;
            int statusIconSize = GameState.iconSize[1] >> 1;
            int w = (int)(iconSize * ScreenMetrics.invScale);
            int h = (int)(statusIconSize * ScreenMetrics.invScale);
            int skillIconIdx;
            // Picks the effect icon; -1 means the buff draws neither icon nor frame.
            switch(effects.type) {
            case -18:
            case 22:
                skillIconIdx = 29;
                break;
            case -16:
            case 20:
            case 56:
                skillIconIdx = 1;
                break;
            case -13:
            case -7:
            case 9:
            case 11:
            case 17:
            case 24:
            case 30:
            case 88:
                skillIconIdx = 33;
                break;
            case -11:
            case -10:
            case -6:
            case 2:
            case 8:
            case 14:
            case 27:
            case 43:
            case 49:
            case 87:
                skillIconIdx = 36;
                break;
            case -9:
            case 13:
            case 26:
            case 54:
                skillIconIdx = 45;
                break;
            case -8:
            case 12:
            case 25:
                skillIconIdx = 6;
                break;
            case -5:
            case 6:
            case 42:
            case 48:
            case 85:
                skillIconIdx = 41;
                break;
            case -4:
            case 41:
            case 47:
            case 76:
                skillIconIdx = 18;
                break;
            case -3:
            case 40:
            case 46:
                skillIconIdx = 39;
                break;
            case -2:
            case 39:
            case 45:
                skillIconIdx = 42;
                break;
            case -1:
            case 38:
            case 44:
                skillIconIdx = 43;
                break;
            case 1:
                skillIconIdx = 48;
                break;
            case 3:
            case 4:
                skillIconIdx = 49;
                break;
            case 5:
            case 75:
            case 84:
                skillIconIdx = 27;
                break;
            case 7:
            case 86:
                skillIconIdx = 34;
                break;
            case 10:
            case 89:
                skillIconIdx = 40;
                break;
            case 15:
            case 28:
            case 53:
                skillIconIdx = 38;
                break;
            case 16:
            case 18:
            case 29:
            case 31:
            case 50:
            case 71:
                skillIconIdx = 35;
                break;
            case 19:
            case 32:
            case 51:
            case 52:
                skillIconIdx = 37;
                break;
            case 21:
            case 23:
            case 67:
            case 68:
                skillIconIdx = 46;
                break;
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 57:
            case 95:
                skillIconIdx = 44;
                break;
            case 55:
                skillIconIdx = 4;
                break;
            case 58:
            case 60:
            case 61:
            case 62:
            case 63:
            case 91:
            case 92:
                skillIconIdx = 50;
                break;
            case 65:
                skillIconIdx = 7;
                break;
            case 66:
                skillIconIdx = 28;
                break;
            case 69:
                skillIconIdx = 3;
                break;
            case 70:
                skillIconIdx = 15;
                break;
            case 72:
                skillIconIdx = 30;
                break;
            case 73:
            case 74:
                skillIconIdx = 21;
                break;
            default:
                skillIconIdx = -1;
                break;
            }

            byte type = effects.type;
            int value = effects.value;
            int statusIconIdx;
            // Picks the up/down marker. Types -19 to -7 always get marker 1. The other listed
            // types get 1 for a negative value and 0 otherwise. Any other type gets no marker.
            switch(type) {
            case -19:
            case -18:
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
                statusIconIdx = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 95:
                if(value < 0) {
                    statusIconIdx = 1;
                    break;
                }
                statusIconIdx = 0;
                break;
            default:
                statusIconIdx = -1;
                break;
            }

            // Picks the background frame; -1 leaves the icon unframed rather than hiding it.
            switch(effects.type) {
            case -18:
            case -16:
            case 20:
            case 22:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 65:
            case 66:
                buffIconIdx = 3;
                break;
            case -15:
            case -14:
            case -13:
            case -12:
            case 17:
            case 19:
            case 23:
            case 30:
            case 32:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 51:
                buffIconIdx = 0;
                break;
            case -11:
            case 34:
                buffIconIdx = 1;
                break;
            case -10:
            case -9:
            case -8:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 21:
            case 25:
            case 26:
            case 27:
            case 29:
            case 31:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 50:
            case 69:
            case 70:
            case 71:
            case 73:
            case 74:
            case 75:
            case 76:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 95:
                buffIconIdx = 7;
                break;
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 3:
            case 11:
            case 24:
            case 36:
            case 60:
            case 61:
            case 67:
            case 91:
                buffIconIdx = 6;
                break;
            // No assignment here, so these types keep the initial frame 4.
            case 1:
            case 2:
            case 33:
                break;
            case 4:
            case 15:
            case 28:
            case 35:
            case 62:
            case 63:
            case 68:
            case 92:
                buffIconIdx = 2;
                break;
            case 37:
                buffIconIdx = 5;
                break;
            default:
                buffIconIdx = -1;
                break;
            }

            // All three layers share the same rectangle, so draw order decides what shows: frame
            // first, then icon, then marker on top.
            if(skillIconIdx != -1) {
                if(buffIconIdx != -1) {
                    GameState.buffIcons[buffIconIdx].drawScaled(canvas, x, y, w, h, ScreenMetrics.paint);
                }

                this.skillIcons[skillIconIdx].drawScaled(canvas, x, y, w, h, ScreenMetrics.paint);
            }

            if(statusIconIdx != -1) {
                this.statusIcons[statusIconIdx].drawScaled(canvas, x, y, w, h, ScreenMetrics.paint);
            }

        }
    }

    public static void resetActor(Role unit) {
        unit.resetState();
    }

    private void startTargeting(Skill2 skill) {
        if(skill != null) {
            // Only one targeting sequence is kept; the previous one is disposed before the new
            // sprite takes its place.
            if(activeSequence != null) {
                activeSequence.dispose();
                activeSequence = null;
            }

            TargetSprite sprite = new TargetSprite(this, skill.target == 4 || skill.target == 5, skill.rangeShape, true);
            sprite.setArgs(new Object[] {
                new Byte((byte)1), skill
            });
            sprite.setMode(1);
            sprite.show();
            activeSequence = sprite;
        }
    }

    private void setPendingAction(ClickableView trigger) {
        this.pendingAction = trigger;
        // The marker sits at the button position shifted back by markerOffset, so it stays on
        // whichever button set the pending action.
        this.selectionMarker.x = trigger.x - GameState.markerOffset[0];
        this.selectionMarker.y = trigger.y - GameState.markerOffset[1];
        this.selectionMarker.setVisible(true);
    }

    static void setTeamFlag(BattleScreen screen, int bit) {
        // Sets one bit of teamFlags; bit 3 sets 0x8. Bits already set are kept.
        screen.teamFlags |= 1 << bit;
    }

    static void requestBringPet(BattleScreen screen, int petIndex, short playerId) {
        screen.showBringPetPopup(petIndex, playerId);
    }

    static void onSkillChosen(BattleScreen screen, Skill2 skill) {
        screen.startTargeting(skill);
    }

    // Handles a tap on a battle command button; ids with bit 0x8000 set are extra commands.
    static void onCommandClicked(BattleScreen screen, ClickableView button) {
        Role noBattler = null;
        ClickableView[] choices = null;
        int id = button.id;
        boolean autoStopped;
        // Auto mode is switched off only while canShowPanel() holds, and only by ids 7 to 13 or
        // any id with 0x8000 set.
        if(screen.canShowPanel()) {
            boolean isCommand;
            if((id & 0x8000) == 0) {
                switch(id) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    isCommand = true;
                    break;
                default:
                    isCommand = false;
                    break;
                }
            } else {
                isCommand = true;
            }

            if(isCommand) {
                screen.autoToggleButton.setChecked(false);
                // The server is told auto is off only if the panel can still show. The countdown
                // is refreshed either way.
                if(screen.canShowPanel()) {
                    GameState.setAutoBattle(false);
                    screen.player.resetAutoState();
                    Packet packet = Packet.autoCommand(0, (byte)0);
                    GameController.send(false, packet);
                    screen.refreshSlots();
                }

                screen.updateCountdown();
                autoStopped = true;
            } else {
                autoStopped = false;
            }
        } else {
            autoStopped = false;
        }

        // Any ordinary command except 7 and 11 drops the running target sequence. Commands 7 and
        // 11 keep it so a second tap can confirm it, and extra commands keep it for the same
        // reason.
        if(screen.activeSequence != null && (id & 0x8000) == 0 && id != 7 && id != 11) {
            screen.activeSequence.dispose();
            screen.activeSequence = null;
        }

        if((id & 0x8000) != 0) {
            // A second tap on the pending button confirms it. lastMessage is read before dispose()
            // and written back after, so the message left by applySelection() survives whatever
            // dispose() does to it.
            if(screen.pendingAction != null && screen.pendingAction.id == id) {
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                if(screen.activeSequence != null) {
                    screen.activeSequence.applySelection();
                    String message = screen.lastMessage;
                    screen.activeSequence.dispose();
                    screen.activeSequence = null;
                    screen.lastMessage = message;
                }
            } else if(screen.isCommandEnabled(button.id & ~0x8000)) {
                screen.setPendingAction(button);
            }
        } else {
            switch(id) {
            case 7: {
                if(screen.pendingAction != null && screen.pendingAction.id == id) {
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    screen.cancelSelection();
                    if(screen.activeSequence != null) {
                        screen.activeSequence.applySelection();
                        String message = screen.lastMessage;
                        screen.activeSequence.dispose();
                        screen.activeSequence = null;
                        screen.lastMessage = message;
                    }
                    break;
                }

                // First tap: start targeting with the own pet's attack skill and mark this button,
                // so the next tap confirms.
                Role[] battlers = screen.allBattlers;
                int index = screen.findOwnPetIndex();
                screen.startTargeting((battlers != null && index >= 0 && index < battlers.length ? battlers[index] : noBattler).attackSkill);
                screen.setPendingAction(button);
                // In the tutorial, a visible first skill slot gets a guide tip, and the step waits
                // on its listener. Otherwise the tutorial ends here.
                if(screen.isTutorialBattle()) {
                    if(screen.skillSlots[0] != null && screen.skillSlots[0].isVisible()) {
                        GuideTipView tip = new GuideTipView(screen.skillSlots[0]);
                        MainActivity activity = MainActivity.instance;
                        tip.setText(activity.getString(R.string.tip_teach_select_target));
                        tip.setListener(new TutorialTargetListener(screen));
                        tip.show();
                        break;
                    }

                    GameState.tutorialActive = false;
                    PlayerCharacter.finishTutorialStep();
                }
                break;
            }
            case 8: {
                screen.setPendingAction(button);
                if(screen.activeSequence != null) {
                    screen.activeSequence.dispose();
                    screen.activeSequence = null;
                }

                // Opening the skill menu replaces any running target sequence and clears the
                // previous message.
                screen.lastMessage = null;
                Role[] battlers = screen.allBattlers;
                int index = screen.findOwnPetIndex();
                Role actor;
                if(battlers != null && index >= 0 && index < battlers.length) {
                    actor = battlers[index];
                } else {
                    actor = null;
                }

                // When skills cannot be used, the highlight, pending action and marker are all
                // cleared, so no button stays marked after nothing opened.
                if(!actor.canUseSkill()) {
                    screen.skillButton.setHighlighted(false);
                    MainActivity activity = MainActivity.instance;
                    GameState.showToast(activity.getString(R.string.cannot_use_skill));
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    break;
                }

                Vector skills = actor.getSkills();
                if(skills != null && skills.size() > 0) {
                    screen.skillButton.setHighlighted(true);
                    if(skills != null && skills.size() > 0) {
                        String[] names = new String[skills.size()];
                        for(int i = 0; i < names.length; ++i) {
                            names[i] = ((Skill2)skills.get(i)).name;
                        }

                        // Menu width is the widest skill name plus one icon plus padding. Row
                        // height is two and a half lines; a line height of 20 gives 50.
                        choices = ChoiceBuilder.build(skills,
                                Layout.maxTextWidth(names) + GameState.iconSize[0] + Layout.padding,
                                Layout.lineHeight * 5 >> 1, false, null);
                    }

                    if(choices != null) {
                        MenuList menu = new MenuList(screen.skillButton, false);
                        menu.setItems(choices, new SkillMenuListener(screen, menu, skills, actor));
                        menu.show();
                    }
                    break;
                }

                screen.skillButton.setHighlighted(false);
                MainActivity activity = MainActivity.instance;
                GameState.showToast(activity.getString(R.string.tip_no_skill_to_use));
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                break;
            }
            case 9: {
                screen.setPendingAction(button);
                if(screen.activeSequence != null) {
                    screen.activeSequence.dispose();
                    screen.activeSequence = null;
                }

                screen.lastMessage = null;
                Vector drugs = new Vector<>();
                screen.player.collectDrugs(drugs);
                // An empty drug list shows a toast and clears the pending action instead of
                // opening an empty menu.
                if(drugs.size() <= 0) {
                    MainActivity activity = MainActivity.instance;
                    GameState.showToast(activity.getString(R.string.tip_no_drug_to_use));
                    screen.drugButton.setHighlighted(false);
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    break;
                }

                ClickableView[] drugChoices = buildChoices(drugs, true);
                if(drugChoices != null) {
                    MenuList menu = new MenuList(screen.drugButton, false);
                    menu.setItems(drugChoices, new DrugMenuListener(screen, menu, drugs));
                    menu.show();
                }
                break;
            }
            case 10:
                screen.setPendingAction(button);
                screen.showExchangeDialog();
                break;
            case 11:
                if(screen.pendingAction != null && screen.pendingAction.id == id) {
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    if(screen.activeSequence != null) {
                        screen.activeSequence.applySelection();
                        String message = screen.lastMessage;
                        screen.activeSequence.dispose();
                        screen.activeSequence = null;
                        screen.lastMessage = message;
                    }
                    break;
                }

                screen.setPendingAction(button);
                screen.startHunt();
                break;
            case 12: {
                screen.setPendingAction(button);
                // In an arena the escape is refused, but the button stays pending and marked.
                if(GameState.currentScene.isArena()) {
                    MainActivity activity = MainActivity.instance;
                    GameController.instance.showMessage(activity.getString(R.string.tip_cannot_escape_arena));
                    break;
                }

                Role actor = screen.currentSlotPet(screen.allBattlers);
                MainActivity activity = MainActivity.instance;
                screen.lastMessage = activity.getString(R.string.escape);
                screen.escapeButton.setHighlighted(true);
                // The escape runs in this order: set state 5, cancel the current selection,
                // replace the actor's action, then hide the battle view. The extra packet goes out
                // only when autoLocked is set.
                screen.actionState = 5;
                screen.cancelSelection();
                actor.cancelAction();
                actor.setAction(1, 0);
                screen.battleVisible = false;
                if(screen.autoLocked) {
                    GameState.send(new Packet((short)36));
                }
                break;
            }
            case 13:
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                // autoStopped is true when this same tap already switched auto off, because 13 is
                // in the command set above. So while the panel can show, this button turns auto
                // off, and otherwise it turns auto on.
                if(!autoStopped) {
                    GameState.setAutoBattle(true);
                    Role hero = screen.player;
                    if(screen.autoLocked) {
                        // Sends the hero's auto skill id, or 0 when the hero has none.
                        Packet packet = Packet.autoCommand(hero.hasAutoSkill() ? hero.autoSkillId : 0, (byte)1);
                        GameController.send(false, packet);
                    }

                    screen.autoToggleButton.setChecked(true);
                    screen.updateCountdown();
                }
                break;
            case 14: {
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                String[] phrases = GameState.instance.player.phrases;
                MenuList menu = new MenuList(screen.battleChatButton, false);
                menu.setItems(phrases, new ChatPhraseListener(screen, menu));
                menu.show();
                break;
            }
            case 15: {
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                // A selected menu button opens settings with argument 7 instead of the default
                // page.
                if(screen.menuButton.isSelected()) {
                    new SettingsScreen(7).show();
                } else {
                    new SettingsScreen().show();
                }

                GameController.onMenuOpened();
                break;
            }
            case 16:
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                GameController.instance.openWindow((byte)2, "", SystemMenu.create(), null, null);
                break;
            default:
                break;
            }
        }
    }

    static void onItemChosen(BattleScreen screen, short actorId) {
        screen.openItemUse(actorId);
    }

    private void queueCommand(byte[] packet, long heroId) {
        if(packet != null) {
            // Queued as a pair of the hero id and the packet. The id is cut to 16 bits, so 70000
            // is stored as 4464. A null packet is not queued.
            this.commandQueue.addElement(new Object[] {
                new Short((short)(int)heroId), packet
            });
        }
    }

    public static boolean isSameTeam(byte teamA, byte[] teamB) {
        // Teams match when both ids are below 10 or both are above 10, so 10 never matches
        // anything. Only teamB[0] is compared, which needs at least one element; a null teamB
        // gives false.
        return teamB == null?false:(teamA < 10 && teamB[0] < 10?true:teamA > 10 && teamB[0] > 10);
    }

    static boolean isAutoAvailable(BattleScreen screen) {
        return screen.autoLocked && screen.player.isAutoEnabled();
    }

    /**
     * True when any byte of the encoded reply equals the query's targetId. A null encoding gives
     * false.
     */
    private static boolean hasActionCode(Packet packet, Packet query) {
        boolean found = false;
        byte[] codes = encodeReply(packet);
        if(codes != null) {
            for(int i = 0; i < codes.length; ++i) {
                if(codes[i] == query.targetId) {
                    return true;
                }
            }
        }

        return found;
    }

    // Command 114: pet slot, pet uid and target.
    private static byte[] buildPetCommand(byte memSlot, int petUid, short targetUid) {
        // Big-endian, 8 bytes in all: 1 command, 1 slot, 4 uid, 2 target. Returns null if writing
        // fails.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;

        try {
            dos.writeByte(114);
            dos.writeByte(memSlot);
            dos.writeInt(petUid);
            dos.writeShort(targetUid);
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bos);
            Layout.closeQuietly(dos);
        }

        return result;
    }

    // Command 117: target only.
    private static byte[] encodeTargetCommand(short targetUid) {
        // Big-endian, 3 bytes: 1 command, 2 target. Returns null if writing fails.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;

        try {
            dos.writeByte(117);
            dos.writeShort(targetUid);
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bos);
            Layout.closeQuietly(dos);
        }

        return result;
    }

    // Command 33: actor and item slot.
    private static byte[] encodeItemCommand(short actorId, byte itemSlot) {
        // Big-endian, 4 bytes: 1 command, 2 actor, 1 slot. Returns null if writing fails.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;

        try {
            dos.writeByte(33);
            dos.writeShort(actorId);
            dos.writeByte(itemSlot);
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bos);
            Layout.closeQuietly(dos);
        }

        return result;
    }

    /**
     * The result has one entry per target id, so positions line up with targetIds. An entry stays
     * null when its id is out of range, its candidate is null, or its candidate is defeated and
     * allowDefeated is false. A null argument gives null.
     */
    public static Role[] collectBattlers(Role[] candidates, byte[] targetIds, boolean allowDefeated) {
        if(targetIds != null && candidates != null) {
            Role[] selected = new Role[targetIds.length];
            for(int i = 0; i < selected.length; ++i) {
                byte id = targetIds[i];
                Role player = candidates != null && id >= 0 && id < candidates.length?candidates[id]:null;
                if(player != null && (!player.isDefeated() || allowDefeated)) {
                    selected[i] = player;
                }
            }

            return selected;
        } else {
            return null;
        }
    }

    private static ClickableView[] buildChoices(Vector items, boolean showCount) {
        return buildChoices(items, showCount, false);
    }

    /**
     * Every item is read as a DrugItem. A null or empty vector gives null rather than an empty
     * array. Width is the widest name plus one icon plus padding.
     */
    private static ClickableView[] buildChoices(Vector items, boolean showCount, boolean compact) {
        ClickableView[] choices = null;
        if(items != null && items.size() > 0) {
            String[] names = new String[items.size()];
            for(int i = 0; i < names.length; ++i) {
                names[i] = ((DrugItem)items.get(i)).name;
            }

            int width = Layout.maxTextWidth(names) + GameState.iconSize[0];
            choices = ChoiceBuilder.build(items, Layout.padding + width, Layout.lineHeight * 5 >> 1, showCount, null, compact);
        }

        return choices;
    }
}
