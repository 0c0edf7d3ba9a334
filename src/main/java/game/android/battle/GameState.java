/*
 * Keeps the client's global state in static fields: images and icons, options, login and server
 * data, the actors of the current map, and the packet queues. Outgoing packets wait in
 * outgoingPackets until encodePackets packs as many as fit a byte budget into one request.
 * Incoming controls pass through send(Packet) into queuedControls or orphanControls, which
 * nextState drains, while notifyListener hands resolved replies to listeners that sendPacket
 * registered by serial. Frame and loader lookups walk every loaded animation in a fixed order and
 * return the first match. Options persist in the records mmo3_gc, mmo3_mis and mmo3_msg, each read
 * back in the exact order it is written.
 */
package game.android.battle;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Sprite;
import mmo3.android.actor.TimedEntry;
import mmo3.android.actor.Unit;
import mmo3.android.archive.ArchiveIndex;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import mmo3.android.archive.Layout;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import mmo3.android.image.SpriteSheet;
import mmo3.android.map.WorldMap;
import mmo3.android.net.HttpTransport;
import mmo3.android.net.SocketTransport;
import mmo3.android.net.NetParams;
import mmo3.android.net.NetRequest;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.ChatInfo;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.PeddleShelfScreen;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.MissionPanel;
import mmo3.android.ui.PopupDialog;
import mmo3.dialog.SchoolTips;
import mmo3.packet.TeamInfo;
import game.main.BattleScreen;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

public final class GameState {
    public static CachedImage backgroundImage;
    public static CachedImage frameImage;
    public static CachedImage arrowImage;
    public static CachedImage cursorImage;
    public static CachedImage shadowImage;
    public static short[] tileIds;
    public static byte[] tileFlags;
    public static byte[] tileLayers;
    public static boolean[][] blockedCells;
    /**
     * The tracked mission values of the current character on the current server: a copy of columns
     * 1 to 20 of its row in missionSlots, made by loadMissions or initMissions. setMissionProgress
     * writes a value into both places, so the two stay in step while the character plays.
     */
    public static int[] trackedMissions;
    /**
     * Reused by encodePackets on every call: it is emptied at the start of the call and then holds
     * the ready packets seen during packing, which are copied into request.packets. Nothing
     * outside encodePackets reads it.
     */
    private static Vector ackPackets;
    /**
     * Scratch vector of findGroup, emptied and refilled on each call; only the array that
     * findGroup builds from it leaves the method, so callers never share this vector.
     */
    private static Vector matchingUnits;
    public static boolean autoBattle = false;
    public static boolean spectating = false;
    public static boolean debugEnabled = false;
    public static boolean fpsVisible = false;
    public static boolean logEnabled = false;
    public static int retryLimit = 5;
    public static int packetLimit = 50;
    /**
     * Turned false by loadGameConfig when the mmo3_gc record exists on the first load; it stays
     * true through a first run that has no record yet.
     */
    public static boolean firstLaunch = true;
    /**
     * Rises by one on each loadGameConfig call up to 2, jumps to 2 when a record is found on the
     * first call, and is set to 2 after saveSettings writes a record.
     */
    public static byte launchStage = 0;
    public static boolean loggedIn = false;
    /**
     * Restored from and saved to mmo3_gc; -1 until a record sets it.
     */
    public static byte orientation = -1;
    public static boolean soundEnabled = true;
    public static long lastSendTime = 0L;
    public static long lastReceiveTime = 0L;
    public static int[][] routeGrid = null;
    public static int[][] costGrid = null;
    public static int routeLength = 0;
    public static boolean showNames = true;
    public static boolean showHp = true;
    public static int directionDown = 0;
    public static int directionUp = 1;
    public static int directionLeft = 2;
    public static int directionRight = 3;
    public static short maxItems = 100;
    public static boolean musicOn = true;
    public static boolean effectsOn = true;
    public static boolean vibrationOn = true;
    public static int fontSize = 12;
    /**
     * Read when the class is initialised; field initialisers run in text order, so this happens
     * before the static block below.
     */
    public static ArchiveIndex archiveIndex = ArchiveIndex.readIndex("index.dat");
    public static byte archiveState = 0;
    public static boolean preloadImages = true;
    public static boolean cacheImages = true;
    /**
     * The HTTP transport that send(NetRequest) and openUrl hand every request to.
     */
    public static HttpTransport net = new HttpTransport();
    /**
     * Last serial handed out by sendPacket; it cycles through 1 to 255 and never yields 0.
     */
    private static int serialCounter = 0;
    /**
     * Listeners keyed by packet serial as Integer, filled by sendPacket and consumed by
     * notifyListener; sendPacket changes it under the table's own lock.
     */
    private static Hashtable controlListeners = new Hashtable();
    public static short maxFriends = 64;
    /**
     * Number of pet slots counted from slot 84: loops over pets run from 84 to 84 + petSlotCount -
     * 1, that is 84, 85 and 86 with the default 3.
     */
    public static byte petSlotCount = 3;
    public static short selectedSlot = 0;
    /**
     * Filled lazily by getFaceImage for faces 0 to 17 and freed by releaseFaceImages; the array
     * itself is kept.
     */
    public static CachedImage[] faceImages = new CachedImage[18];
    /**
     * mainLoader, sceneLoader and effectLoader are searched in that order by findFrame and
     * findLoader, after the actors' own loaders and before the battle scene.
     */
    public static ImageLoader mainLoader = null;
    public static Animation currentAnim = null;
    public static ImageLoader sceneLoader = null;
    /**
     * Background icons icon_bg0 to icon_bg8, filled by loadIcons and freed by releaseIcons.
     */
    public static CachedImage[] bgIcons = new CachedImage[9];
    /**
     * Indexed by icon id: loadIcons fills every id except 61 to 82, findIcon loads one on demand,
     * and releaseIcons frees them while keeping the array.
     */
    public static CachedImage[] icons = new CachedImage[507];
    /**
     * Mission marks of NPCs, created with 40 entries by loadMissionIcons and dropped by
     * releaseMissionIcons; getMissionIcon needs it allocated and uses entries 0 to 24.
     */
    public static CachedImage[] micons = null;
    public static CachedImage iconSmall = null;
    public static CachedImage iconMail = null;
    public static CachedImage iconFriend = null;
    public static CachedImage iconGuild = null;
    public static CachedImage iconShop = null;
    public static CachedImage iconBag = null;
    public static CachedImage iconTeam = null;
    public static CachedImage iconSkill = null;
    public static CachedImage iconCard = null;
    public static CachedImage iconMap = null;
    public static CachedImage iconChat = null;
    public static int[] frameColors = null;
    public static int[] textColors = null;
    public static int[] barColors = null;
    public static CachedImage iconSetting = null;
    public static CachedImage iconHelp = null;
    public static CachedImage iconQuest = null;
    public static CachedImage iconPet = null;
    public static CachedImage iconMenu = null;
    public static ImageLoader effectLoader = null;
    public static ImageLoader weatherLoader = null;
    /**
     * overlayLoader and uiLoader are the first places findFrame searches, before any actor;
     * findLoader reaches them only after the NPCs.
     */
    public static ImageLoader uiLoader = null;
    public static ImageLoader overlayLoader = null;
    public static CachedImage[] skillIcons = null;
    public static CachedImage iconNotice = null;
    public static CachedImage iconBadge = null;
    // Width and height of the icon12 image (GameView, state 44): the unit that slots, buttons and
    // list rows are sized by.
    public static int[] sizes;
    // The animated corona drawn around a selected icon or button: its size (corona5), its offset
    // from the icon it surrounds, and its 48 frames (GameView, state 44).
    public static int[] coronaSize;
    public static int[] coronaOffset;
    public static CachedImage[] coronaFrames;
    // Icons loaded once by GameView in state 44: the three currencies, honor, the heal and
    // status marks and the team and guild badges.
    public static CachedImage goldIcon;
    public static CachedImage silverIcon;
    public static CachedImage copperIcon;
    public static CachedImage honorIcon;
    public static CachedImage healHpIcon;
    public static CachedImage healMpIcon;
    public static CachedImage expIcon;
    public static CachedImage tiredIcon;
    // The mark ItemSlot draws on a broken piece of equipment (gameicon_31, loaded in state 44).
    public static CachedImage corruptMark;
    public static CachedImage icon28;
    public static CachedImage silenceIcon;
    public static CachedImage sleepIcon;
    public static CachedImage guildLeaderIcon;
    public static CachedImage teamLeaderIcon;
    public static CachedImage speakerOnIcon;
    public static CachedImage teamButtonBg;
    // Images from the packed archive R.raw.c (GameView, state 44).
    public static CachedImage sign1Image;
    public static CachedImage sign2Image;
    public static CachedImage avatarImage;
    public static CachedImage ico2Image;
    // Shared effects built in state 44: level up, the icon and face effects (Role and ChatMessage
    // duplicate faceEffect), and the dead and highlight sprites with the highlight's first frame.
    public static ImageLoader levelUpEffect;
    public static ImageLoader icoEffect;
    public static ImageLoader faceEffect;
    public static ImageLoader deadAnimData;
    public static ImageLoader highlightAnimData;
    public static CachedImage highlightFrame;
    // The walk-target cursor that WorldMap draws on the tapped cell: the highlight sprite itself.
    public static AnimatedSprite cursor;
    // Status image released when going back to character select or at logout.
    public static CachedImage statusA;
    // H-last: values that screens read and that no reply or data file on disk carries; each keeps
    // the default said here until something sets it.
    // Names of the three consumables of identify-again (InfoPanel.buildIdentifyItems and
    // IdentifyToggleListener list them beside their cost and the player's stock); the reply 194
    // of kind 1 (IdentifyWindow.onResult) carries them.
    public static String stoneName = "";
    public static String scrollName = "";
    public static String crystalName = "";
    // Percent of the full price that repairing costs (Equipment.repairCost): the full price.
    public static int repairRate = 100;
    // Kind byte of the opcode-200 request that enters the tower from the time-task list.
    public static byte towerCommand;
    // 2 hides the minimap (WorldMap.drawMiniMap); 0 draws it.
    public static byte battleMode;
    // The arena's current period (ArenaPage: match start and the daily tab only while it is
    // active). Null: no period known, so the start button stays enabled.
    public static TimedEntry battle;
    // The guild battle session (GuildPanel offers "join guild battle" to a leader while it is not
    // closed). A fresh one has state 0, closed.
    public static TeamInfo sessionInfo = new TeamInfo();

    // Flags reported to the server when an ordinary battle closes (GameView, state 21).
    public static boolean flagP;
    public static boolean flagO;
    // Per-login values that GameView.resetSession clears.
    public static String accountToken = "";
    public static String roleName = "";
    public static int roleId;
    public static int loginCount;
    // True until the first world entry after a login has run the name check (GameView, state 11).
    public static boolean needsNameCheck = true;
    // Step of the newbie finger guide; set to 0 when the guide to the first task NPC starts.
    public static int guideStep = -1;
    // Time the world scene was last rebuilt (GameView.handleStateAction).
    public static long lastReloadTime;
    public static String[] serverUrls = {"http://game.example:9394/m3/h?"};
    public static int serverIndex = 0;
    /**
     * Starts as the first entry of serverUrls; send(NetRequest) puts it in front of every relative
     * request url, and nextQueuedMessage counts its length against the url limit.
     */
    public static String serverUrl = GameState.serverUrls[0];
    public static final String appName;
    public static final String gameName;
    /**
     * Parallel arrays of the server list, one entry per server at the same index: serverHost maps
     * a name to its host, lookupServer maps a host to its index and port, and loadMissions and
     * initMissions size the mission table by serverNames.
     */
    public static String[] serverNames;
    public static String[] serverHosts;
    public static byte[] serverStates;
    public static int[] serverLoads;
    /** The socket port of each server of the list. */
    public static int[] serverPorts;
    /** The address ("host:port") of the server in use, its index in the list, and its socket port. */
    public static String serverAddress;
    public static int serverId;
    public static int serverPortNumber;
    /** The version status of the last server list (0, or -432, -433, -473). */
    public static short versionStatus;
    /** The characters of the account, from the login reply. */
    public static Vector characters = new Vector();
    /** The server time of the last reply, sent back with each request. */
    public static int serverTime;
    /**
     * The server clock as the character record last gave it: the server time in ms, the period
     * and end of the current server cycle, and the local time when it was read. The server time
     * now is serverTimeMillis + System.currentTimeMillis() - syncTimeMillis.
     */
    public static long serverTimeMillis;
    public static int serverInterval;
    public static long serverEndMillis;
    public static long syncTimeMillis;
    /** HTTP goes through the CMWAP proxy. */
    public static boolean useProxy;
    public static boolean firstRequest = true;
    /** A message for the error state (127) or the character screen. */
    public static String pendingText;
    /**
     * Saved in mmo3_gc together with selectedServerName; the static block starts it at -1, before
     * any server is chosen.
     */
    public static byte lastServerIndex;
    public static String selectedServerName;
    public static byte loginMode;
    public static byte loginType;
    public static boolean autoLogin;
    public static boolean rememberServer;
    public static boolean agreedTerms;
    /**
     * The login user, saved in mmo3_gc; loadMissions reads mmo3_mis back only when the owner
     * stored there equals this value after trimming.
     */
    public static String userId;
    public static String userPassword;
    public static boolean rememberPassword;
    public static byte netMode;
    public static short protocolVersion;
    public static String appVersion;
    public static int tipCounter;
    public static String channelCode;
    public static String gameCode;
    public static String osType;
    public static String deviceModel;
    public static String deviceToken;
    public static String deviceExtra;
    public static String deviceSecret;
    public static CachedImage iconImage;
    public static byte rankLow;
    public static byte rankHigh;
    public static int rankValue;
    public static byte loginStep;
    public static byte loginRetry;
    public static String versionCode;
    public static String sessionTag;
    public static byte sessionFlag;
    public static String sessionText;
    public static byte sessionIndex;
    public static String lastMessage;
    public static String noticeText;
    /**
     * Name of the character last played: saved in mmo3_gc and also sent in the option block of
     * encodeSettings. sortCharacters moves the matching character to the front, and saveSettings
     * clears it when the user changes.
     */
    public static String lastRoleName;
    public static String lastRoleNote;
    public static String lastUserId;
    /**
     * Chooses the socket transport over HTTP in drainQueue and refreshSession; saved in mmo3_gc
     * and true by default.
     */
    public static boolean useSocket;
    public static String systemTitle;
    public static String systemText;
    public static RankEntry[] rankEntries;
    /**
     * uid, sid and gameId fill the u, s and t fields of every request query, and buildParams
     * copies uid and sid into the parameters.
     */
    public static String uid;
    public static int sid;
    public static int gameId;
    public static String statusText;
    /**
     * Packets waiting to go to the server, in send order; queuePacket appends, and encodePackets
     * removes from the front exactly those it packed.
     */
    private static Vector outgoingPackets;
    /**
     * File names to request from the server, never duplicated: attach and addPendingName check
     * before adding, and encodePackets hands the list to Packet.requestFiles with the budget left
     * over.
     */
    private static Vector pendingNames;
    /**
     * Sprites whose images wait for the files in pendingNames; unlike the names, a sprite may
     * appear more than once. clearPendingNames empties both together.
     */
    public static Vector waitingSprites;
    /**
     * Received controls waiting for nextState, oldest first; send(Packet) and enqueue append.
     */
    public static Vector queuedControls;
    /**
     * Controls aimed at a unit id not known yet; nextState hands each one over as soon as findUnit
     * finds its unit, then drops it.
     */
    public static Vector orphanControls;
    /**
     * Chat lines for the HUD; while hasMessage is true its last element is the pinned system line
     * that addMessage and addSystemMessage replace in place.
     */
    private static Vector messages;
    /**
     * Messages shown one after another by GameView; queueDialog starts the display only when it
     * was empty.
     */
    private static Vector dialogQueue;
    /**
     * The current map, or null off map; request queries then leave the map field empty, and
     * buildParams sends 0.
     */
    public static WorldMap currentMap;
    public static short[] jumpTargets;
    /**
     * Other units on the map, without the player: addUnit skips the player's id, and findUnit
     * checks the player first before walking this list.
     */
    public static Vector units;
    public static Vector npcs;
    public static short currentMapId;
    public static short previousMapId;
    /**
     * Role arrays by template id; createRoles hands out fresh copies of them.
     */
    public static Hashtable roleTemplates;
    /**
     * Raw data by string key, read by getCachedData and emptied by clearCaches.
     */
    public static Hashtable byteCache;
    /**
     * Effect sets by group id as Short; addEffectSet keeps the first set stored for an id and
     * ignores later ones.
     */
    public static Hashtable effectSets;
    public static boolean busy;
    /**
     * The single GameState object, created in the static block; its instance fields (player,
     * skillsByIndex, combatFormulas) are read through it even by static methods.
     */
    public static GameState instance;
    /**
     * statCount, statTime and statValue go out as one stats packet from encodePackets at most
     * every 300000 ms while statsEnabled, and are zeroed each time.
     */
    public static short statCount;
    public static long statTime;
    public static short statValue;
    public static long lastStatTime;
    public static boolean statsEnabled;
    public static String inputText;
    public static byte[] inputData;
    public static boolean inputActive;
    public static boolean inputDone;
    public static boolean inputVisible;
    public static short cursorX;
    public static short cursorY;
    public static short cursorWidth;
    public static short cursorHeight;
    public static String mailTitle;
    public static String mailBody;
    public static String platform;
    public static String serviceUrl;
    public static boolean cameraFollow;
    public static boolean lockScreen;
    public static boolean chatFilter;
    public static boolean showGuide;
    public static final String wdDetail;
    public static final String xyDetail;
    public static final String ggDetail;
    public static final String tmDetail;
    public static final String mjDetail;
    public static int highlightColor;
    public static int secondaryColor;
    // The channel login (LoginSdk.loadMarketLoginData): the account the channel SDK answered
    // (UcLoginCallback sets it), the user and the key.
    public static String marketId;
    public static String marketUser = "";
    public static String marketKey = "";
    // Device identity filled in by TitleScreen.checkVersion before the version check: the SIM
    // subscriber id and the upper-cased Wi-Fi MAC address.
    public static String subscriberId = "";
    public static String macAddress = "";
    public static boolean macRequired;
    // HUD (ChatInfo) state: the side bar and the bottom menu shown, and the schedule mode last
    // chosen (-1 until the schedule panel is first opened).
    public static boolean showSidebar;
    public static boolean showMenu;
    public static byte savedMode = -1;
    // Guild costs by row (gold, silver, copper): row 4 creates a guild, rows 5 and 6 are the guild
    // battle bids; creating needs guildMinLevel.
    public static int[][] costTable;
    public static int guildMinLevel;
    public static boolean hasMessage;
    public static int[] menuIds;
    public static String[] menuNames;
    /**
     * Option flags exchanged with the server: 1 online visible, 2 self ready, 4 and 16 effect
     * quality 1 and 2, 8 and 32 display quality 1 and 2, 64 sound mode 1, and 128, 256, 512, 1024
     * set when the world, guild, team and private chats are off. sendSettings builds it,
     * applySettingBits reads it.
     */
    public static int settingBits;
    public static byte musicLevel;
    public static byte soundLevel;
    public static byte chatMode;
    public static byte chatLines;
    public static boolean showOthers;
    public static boolean autoBattleFlag;
    /**
     * encodeSettings sends any value below 2 as 1, so after a round trip through applySettings 0
     * reads back as 1.
     */
    public static byte volume;
    public static byte displayQuality;
    public static byte effectQuality;
    public static boolean onlineVisible;
    /**
     * applySettingBits always makes it true, whatever the bits hold.
     */
    public static boolean selfReady;
    public static byte soundMode;
    public static boolean showTitles;
    public static boolean showPets;
    /** Nearby players and nearby NPCs are shown as a list (true) or as a grid (false). */
    public static boolean listMode;
    /** The shop page shows the equipment compare frame instead of the item content. */
    public static boolean compareMode;
    /** Storage pages open to the player, 32 slots each from slot 92; expanding raises it to 2 and 3. */
    public static int warehouseLevel = 1;
    // H-state2: options of the settings screens (SettingsScreen/OptionToggleListener, saved in
    // mmo3_gc by saveSettings) and of SettingsPage and the contest tips (saved in mmo3_mis by
    // saveMissionConfig). View page: other players' names (0 shown, 2 hidden), team player info,
    // show range (5, 10, 100 or -1 for all); the welcome option is soundEnabled.
    public static byte screenMode;
    public static byte screenExtraMode;
    public static byte teamPlayerInfo;
    public static byte showRange = 100;
    // Team page: joining by invitation (0 manual, 1 accept, 2 refuse); requests are teamMode.
    public static byte inviteJoinMode;
    // Chat page: the local and school channels are open (the global one is chatWorldOn).
    public static boolean localChannel = true;
    public static boolean schoolChannel = true;
    // Battle page: network battle, battle detail, player attack, duel type, hp/mp bar place.
    public static boolean networkBattle;
    public static byte autoBattleMode;
    public static boolean backShow;
    public static byte duelType;
    public static byte hpmpShow;
    // Equip slot 11 (fashion) decides the look while set; EquipPanel shows its toggle.
    public static boolean toggleState;
    // Mission tracking (0 on, 1 off), the input method's extract view (0 off), and the contest
    // fail tip and low level warning.
    public static byte followMode;
    public static byte extractUiIndex;
    public static boolean failTipShown = true;
    public static boolean lowLevelWarn = true;
    // Color of the "not enough" part of a guild battle bid tip.
    public static int warnColor = 0xFFFF3030;
    /**
     * sendSettings sends 0 as speed 10, 1 as 20, and any other value as 50; it also travels as its
     * own byte in the option block.
     */
    public static byte speedIndex;
    public static byte localeIndex;
    public static byte chatChannel;
    public static byte tradeChannel;
    /**
     * isTeamModeOff tests 0 and isTeamModeClosed tests 2; encodeSettings sends any positive value
     * as 1.
     */
    public static byte teamMode;
    /**
     * 0, 1 or 2; encodeSettings sends it as two flag bytes that applySettings turns back into the
     * same value.
     */
    public static byte pkMode;
    public static byte maxTeamSize;
    /**
     * Each off state is sent as a set bit in settingBits (0x80 world, 0x100 guild, 0x200 team,
     * 0x400 private); chatSystemOn takes no part in that exchange.
     */
    public static boolean chatWorldOn;
    public static boolean chatGuildOn;
    public static boolean chatTeamOn;
    public static boolean chatPrivateOn;
    public static boolean chatSystemOn;
    /**
     * Server names of the mission record, index-aligned with missionSlots; entries may be null
     * until setMissionProgress or loadMissions assigns them, and saveMissionConfig writes null as
     * an empty name.
     */
    public static String[] missionServers;
    /**
     * Indexed as [server][slot 0 to 3][0 to 20]: column 0 holds the role id that owns the slot,
     * with 0 meaning free, and columns 1 to 20 its tracked mission values.
     */
    public static int[][][] missionSlots;
    /**
     * One flag per guide hint. All but guideMove, guideEquip, guideMount and guideAuto travel as
     * bits 1 to 24 of the long in the option block.
     */
    public static boolean guideMove;
    public static boolean guideAttack;
    public static boolean guideSkill;
    public static boolean guideItem;
    public static boolean guideQuest;
    public static boolean guideNpc;
    public static boolean guideTeam;
    public static boolean guideChat;
    public static boolean guideFriend;
    public static boolean guideGuild;
    public static boolean guideShop;
    public static boolean guideBag;
    public static boolean guidePet;
    public static boolean guideMap;
    public static boolean guideMail;
    public static boolean guideEquip;
    public static boolean guideForge;
    public static boolean guideArena;
    public static boolean guideDungeon;
    public static boolean guideTrade;
    public static boolean guideMount;
    public static boolean guideRank;
    public static boolean guideSetting;
    public static boolean guideAuto;
    public static boolean guideReward;
    public static boolean guideSign;
    public static boolean guideVip;
    public static boolean guideCard;
    public static byte guideStage;
    /**
     * Only bit 4 is used, for chatFilter; encodeSettings rebuilds the byte from chatFilter before
     * writing it.
     */
    public static byte displayBits;
    /**
     * The notify flags are saved in mmo3_gc; the order differs from the field order here, with
     * trade and mail written near the end.
     */
    public static boolean notifyFriend;
    public static boolean notifyGuild;
    public static boolean notifyTeam;
    public static boolean notifyTrade;
    public static boolean notifyMail;
    public static boolean notifyArena;
    public static boolean notifyBoss;
    public static boolean notifyEvent;
    public static boolean ratingShown;
    public static int launchCount;
    public static byte loginRetries;
    /**
     * NPCs of kind 3 on the current map, rebuilt by collectQuestNpcs and emptied by clearQuests.
     */
    public static Vector questNpcs;
    /**
     * Power formulas by key: a weapon category as a decimal string, "12" for no weapon, "21" and
     * "22" for physical and other pets. Each value holds 20 comma-separated factors; see
     * playerPower for what each factor weights.
     */
    public HashMap combatFormulas;
    public String[] labels;
    public boolean active = false;
    public int selectedIndex = -1;
    public int selectedCount = 0;
    public boolean locked = false;
    public short[] selection = new short[2];
    public Vector sceneUnits = null;
    /**
     * The player's character. Many static helpers read it as instance.player without a null check,
     * so it must be set before they run.
     */
    public PlayerCharacter player = null;
    /**
     * The default attack skill per weapon type under an Integer key, filled by putSkill; type 12
     * serves as the fallback of getDefaultSkill.
     */
    public Hashtable skillsByIndex = new Hashtable();
    // Mall tab to open when the 9999 reply arrives (ShopPanel; set by the menu actions).
    public byte mallTab;

    // H-state3: values the screens set and read.
    // Codes of PlayerCharacter's capacity check (mail, reward).
    public static final byte resultOk = 0;
    public static final byte resultBagFull = 1;
    public static final byte resultPetFull = 2;
    // Per lottery level: ask before the first and the second draw (LotteryView, LotteryClickListener).
    public static boolean[][] lotteryResults;
    // The pointing finger of the lottery screen, until it is tapped.
    public static boolean fingerMode = true;
    // Channel of the chat input bar (ChatChannelPanel.channelTypes).
    public static byte chatType;
    // Schedule panel tab, -1 until one is chosen (HelperDialogReply, SchedulePanel).
    public static byte tabIndex = -1;
    public static boolean pendingRefresh;
    // Team tag given to units known to the player's team (Unit).
    public static short playerTeamId;
    public static boolean attributeGuideShown;
    // Tiles within which another unit counts as near (PlayerCharacter).
    public static int nearRange = 3;
    public static boolean fastMode;
    public static byte sortMode;
    public static byte modeIndex;
    public static boolean resetFlag;
    public static boolean learnPending;
    public static boolean showIdentifyTips = true;
    public static boolean optionEnabled;
    public static boolean identifyEnabled;
    public static byte rebornMode;
    public static byte pendingReborn;
    public static boolean tutorialActive;
    public static boolean shortcutTutorialPending;
    public static boolean inputLocked;
    // Register and login pages.
    public static String savedEmail;
    public static String savedOptionalValue;
    public static String extraLoginInfo = "";
    public static boolean autoLoginPending;
    public static CachedImage verifyCodeImage;
    // Map marks (WorldMap): locked units, minimap NPC marks by direction.
    public static CachedImage lockIcon;
    public static CachedImage redMarker;
    public static CachedImage blueMarker;

    static {
        // MainActivity.instance must already exist when GameState is first touched, since this
        // block reads strings from its resources and would fail otherwise.
        appName = MainActivity.instance.getString(R.string.lakoogame);
        gameName = MainActivity.instance.getString(R.string.empire_ol);
        serverNames = null;
        serverHosts = null;
        serverStates = null;
        serverLoads = null;
        lastServerIndex = -1;
        selectedServerName = "";
        loginMode = 0;
        loginType = 0;
        autoLogin = false;
        rememberServer = false;
        agreedTerms = false;
        userId = "";
        userPassword = "";
        rememberPassword = true;
        netMode = 1;
        protocolVersion = 11;
        appVersion = "1.0.0";
        tipCounter = 0;
        channelCode = "";
        gameCode = "0";
        osType = "10";
        deviceModel = Build.MODEL;
        deviceToken = "";
        deviceExtra = "";
        deviceSecret = "";
        iconImage = null;
        rankLow = 0;
        rankHigh = 0;
        rankValue = 0;
        loginStep = 0;
        loginRetry = 0;
        versionCode = "04A3";
        sessionTag = "";
        sessionFlag = 0;
        sessionText = "";
        sessionIndex = -1;
        lastMessage = "";
        noticeText = null;
        lastRoleName = "";
        lastRoleNote = "";
        lastUserId = "";
        useSocket = true;
        systemTitle = "";
        systemText = "";
        rankEntries = null;
        uid = "";
        sid = 0;
        gameId = 0;
        statusText = "";
        // The queues and lists are created here, so every static method that runs after class
        // loading finds them allocated.
        outgoingPackets = new Vector();
        pendingNames = new Vector();
        waitingSprites = new Vector();
        queuedControls = new Vector();
        orphanControls = new Vector();
        messages = new Vector();
        dialogQueue = new Vector();
        currentMap = null;
        jumpTargets = new short[]{-1, -1, -1};
        units = new Vector();
        npcs = new Vector();
        currentMapId = -1;
        previousMapId = -1;
        roleTemplates = new Hashtable();
        byteCache = new Hashtable();
        effectSets = new Hashtable();
        busy = false;
        instance = new GameState();
        statCount = 0;
        statTime = 0L;
        statValue = 0;
        lastStatTime = 0L;
        statsEnabled = false;
        inputText = "";
        inputData = null;
        inputActive = false;
        inputDone = false;
        inputVisible = true;
        cursorX = 0;
        cursorY = 0;
        cursorWidth = 0;
        cursorHeight = 0;
        mailTitle = "";
        mailBody = "";
        platform = "ucweb";
        // Taken from the system property lantenor.pay.url when set, otherwise the built-in
        // default.
        serviceUrl = System.getProperty("lantenor.pay.url", "http://203.0.113.1:8081/");
        cameraFollow = false;
        lockScreen = false;
        chatFilter = true;
        showGuide = true;
        wdDetail = MainActivity.instance.getString(R.string.wd_detail);
        xyDetail = MainActivity.instance.getString(R.string.xy_detail);
        ggDetail = MainActivity.instance.getString(R.string.gg_detail);
        tmDetail = MainActivity.instance.getString(R.string.tm_detail);
        mjDetail = MainActivity.instance.getString(R.string.mj_detail);
        highlightColor = 7884798;
        hasMessage = false;
        menuIds = null;
        menuNames = null;
        settingBits = 0;
        musicLevel = 0;
        soundLevel = 0;
        chatMode = 0;
        chatLines = 5;
        showOthers = true;
        autoBattleFlag = true;
        volume = 2;
        displayQuality = 0;
        effectQuality = 0;
        onlineVisible = false;
        selfReady = true;
        soundMode = 0;
        showTitles = true;
        showPets = true;
        speedIndex = 1;
        localeIndex = 2;
        chatChannel = 0;
        tradeChannel = 0;
        teamMode = 0;
        pkMode = 0;
        maxTeamSize = 6;
        chatWorldOn = true;
        chatGuildOn = true;
        chatTeamOn = true;
        chatPrivateOn = true;
        chatSystemOn = true;
        missionServers = null;
        missionSlots = null;
        guideMove = false;
        guideAttack = false;
        guideSkill = false;
        guideItem = false;
        guideQuest = false;
        guideNpc = false;
        guideTeam = false;
        guideChat = false;
        guideFriend = false;
        guideGuild = false;
        guideShop = false;
        guideBag = false;
        guidePet = false;
        guideMap = false;
        guideMail = false;
        guideEquip = false;
        guideForge = false;
        guideArena = false;
        guideDungeon = false;
        guideTrade = false;
        guideMount = false;
        guideRank = false;
        guideSetting = false;
        guideAuto = false;
        guideReward = false;
        guideSign = false;
        guideVip = false;
        guideCard = false;
        guideStage = 0;
        displayBits = 0;
        notifyFriend = true;
        notifyGuild = true;
        notifyTeam = true;
        notifyTrade = true;
        notifyMail = true;
        notifyArena = true;
        notifyBoss = true;
        notifyEvent = true;
        ratingShown = false;
        launchCount = 0;
        loginRetries = 2;
        questNpcs = new Vector();
    }

    /**
     * Releases each loaded mission mark and drops the array itself, so the next loadMissionIcons
     * creates a fresh one of 40 entries.
     */
    public static void releaseMissionIcons() {
        if (micons != null) {
            for (int i = 0; i < micons.length; i++) {
                if (micons[i] != null) {
                    micons[i].release();
                    micons[i] = null;
                }
            }
            micons = null;
        }
    }

    /**
     * Releases and clears every loaded icon and background icon but keeps both arrays, so findIcon
     * and loadIcons can fill them again later.
     */
    public static void releaseIcons() {
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                if (icons[i] != null) {
                    icons[i].release();
                    icons[i] = null;
                }
            }
        }
        if (bgIcons != null) {
            for (int i = 0; i < bgIcons.length; i++) {
                if (bgIcons[i] != null) {
                    bgIcons[i].release();
                    bgIcons[i] = null;
                }
            }
        }
    }

    public static void releaseFaceImages() {
        if (faceImages != null) {
            for (int i = 0; i < faceImages.length; i++) {
                if (faceImages[i] != null) {
                    faceImages[i].release();
                    faceImages[i] = null;
                }
            }
        }
    }

    /**
     * Returns the live vector, not a copy; changes made through it change what encodePackets
     * requests next.
     */
    public static Vector getPendingNames() {
        return pendingNames;
    }

    /**
     * Clears the requested file names and the sprites waiting on them together, so no sprite stays
     * queued for a file that is no longer requested.
     */
    public static void clearPendingNames() {
        if (pendingNames != null) {
            pendingNames.removeAllElements();
        }
        if (waitingSprites != null) {
            waitingSprites.removeAllElements();
        }
    }

    /**
     * Reloads the player's animation and look first, then reloads each other unit; needs
     * instance.player set.
     */
    public static void refreshLooks() {
        instance.player.loadAnimation();
        instance.player.reload();
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).reload();
        }
    }

    /**
     * Sends the options to the server: the block from encodeSettings, settingBits recomputed from
     * the current options, and the walk speed. The block is encoded before the bits are
     * recomputed, and settingBits is not part of the block.
     */
    public static void sendSettings() {
        byte[] data = encodeSettings();
        if (onlineVisible) {
            settingBits |= 1;
        } else {
            // (bits | b) - b clears bit b whatever its state: with settingBits 5, (5 | 1) - 1 = 4;
            // with settingBits 4, (4 | 1) - 1 = 4.
            settingBits = (settingBits | 1) - 1;
        }
        if (selfReady) {
            settingBits |= 2;
        } else {
            settingBits = (settingBits | 2) - 2;
        }
        if (effectQuality == 1) {
            // Effect quality 1 sets bit 4 and clears bit 16: starting from 0x10, ((0x10 | 4) |
            // 0x10) - 16 = 4.
            settingBits = ((settingBits | 4) | 0x10) - 16;
        } else if (effectQuality == 2) {
            settingBits = ((settingBits | 0x10) | 4) - 4;
        } else {
            // Any other effect quality clears both bits, which applySettingBits reads back as
            // quality 0.
            settingBits = (((settingBits | 4) - 4) | 0x10) - 16;
        }
        if (displayQuality == 1) {
            // Display quality uses bits 8 and 32 in the same way that effect quality uses 4 and
            // 16.
            settingBits = ((settingBits | 8) | 0x20) - 32;
        } else if (displayQuality == 2) {
            settingBits = ((settingBits | 0x20) | 8) - 8;
        } else {
            settingBits = (((settingBits | 8) - 8) | 0x20) - 32;
        }
        if (soundMode == 1) {
            settingBits |= 0x40;
        } else {
            settingBits = (settingBits | 0x40) - 64;
        }
        // The chat bits are set when a channel is off, the inverse of the option flags.
        if (!chatWorldOn) {
            settingBits |= 0x80;
        } else {
            settingBits = (settingBits | 0x80) - 128;
        }
        if (!chatGuildOn) {
            settingBits |= 0x100;
        } else {
            settingBits = (settingBits | 0x100) - 256;
        }
        if (!chatTeamOn) {
            settingBits |= 0x200;
        } else {
            settingBits = (settingBits | 0x200) - 512;
        }
        if (!chatPrivateOn) {
            settingBits |= 0x400;
        } else {
            settingBits = (settingBits | 0x400) - 1024;
        }
        int bits = settingBits;
        int speed;
        // Maps speedIndex to the speed sent: 0 gives 10, 1 gives 20, anything else 50.
        switch (speedIndex) {
            case 0:
                speed = 10;
                break;
            case 1:
                speed = 20;
                break;
            default:
                speed = 50;
                break;
        }
        Packet packet = Packet.settings(data, bits, (short) speed);
        GameView.send(false, packet);
    }

    /**
     * Restores the defaults of the character options and clears the guide flags listed here.
     * chatMode becomes 1, while the static block starts it at 0; musicLevel, guideAttack,
     * guideQuest, guideBag, guideArena, guideTrade and guideSign are left as they are.
     */
    public static void resetSettings() {
        soundLevel = 0;
        chatMode = 1;
        chatLines = 5;
        showOthers = true;
        autoBattleFlag = true;
        volume = 2;
        displayQuality = 0;
        effectQuality = 0;
        onlineVisible = false;
        selfReady = true;
        soundMode = 0;
        showTitles = true;
        showPets = true;
        speedIndex = 1;
        teamMode = 0;
        pkMode = 0;
        chatWorldOn = true;
        chatGuildOn = true;
        chatTeamOn = true;
        chatPrivateOn = true;
        guideMove = false;
        guideSkill = false;
        guideItem = false;
        guideNpc = false;
        guideTeam = false;
        guideGuild = false;
        guidePet = false;
        guideMap = false;
        guideChat = false;
        guideEquip = false;
        guideFriend = false;
        guideMail = false;
        guideShop = false;
        guideForge = false;
        guideDungeon = false;
        guideMount = false;
        guideRank = false;
        guideSetting = false;
        guideAuto = false;
        guideReward = false;
        guideVip = false;
        guideCard = false;
        guideStage = 0;
    }

    /**
     * Reverses sendSettings by reading each option from settingBits. When both bits of a pair are
     * set, bit 4 wins over 16 and bit 8 over 32; selfReady is made true whatever bit 2 holds.
     */
    public static void applySettingBits() {
        if ((settingBits & 1) != 0) {
            onlineVisible = true;
        } else {
            onlineVisible = false;
        }
        selfReady = true;
        if ((settingBits & 4) != 0) {
            effectQuality = 1;
        } else if ((settingBits & 0x10) != 0) {
            effectQuality = 2;
        } else {
            effectQuality = 0;
        }
        if ((settingBits & 8) != 0) {
            displayQuality = 1;
        } else if ((settingBits & 0x20) != 0) {
            displayQuality = 2;
        } else {
            displayQuality = 0;
        }
        if ((settingBits & 0x40) != 0) {
            soundMode = 1;
        } else {
            soundMode = 0;
        }
        if ((settingBits & 0x80) != 0) {
            chatWorldOn = false;
        } else {
            chatWorldOn = true;
        }
        if ((settingBits & 0x100) != 0) {
            chatGuildOn = false;
        } else {
            chatGuildOn = true;
        }
        if ((settingBits & 0x200) != 0) {
            chatTeamOn = false;
        } else {
            chatTeamOn = true;
        }
        if ((settingBits & 0x400) != 0) {
            chatPrivateOn = false;
        } else {
            chatPrivateOn = true;
        }
    }

    public static byte getVolume() {
        return volume;
    }

    public static boolean isAutoBattle() {
        return autoBattle;
    }

    public static boolean isOnlineVisible() {
        return onlineVisible;
    }

    public static boolean isSelfReady() {
        return selfReady;
    }

    /**
     * Counts distinct sheets used by the other units, their carried sprites, the player and the
     * player's carried sprite; NPCs are not counted. collectFrames compares sheets by image, so
     * two units sharing one image count once.
     */
    public static int countLoadedFrames() {
        Vector frames = new Vector();
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                Unit unit = (Unit) units.elementAt(i);
                collectFrames(frames, unit.getAnimationData());
                if (unit.carried != null) {
                    collectFrames(frames, unit.carried.getAnimationData());
                }
            }
        }
        if (instance.player != null) {
            collectFrames(frames, instance.player.getAnimationData());
            if (instance.player.carried != null) {
                collectFrames(frames, instance.player.carried.getAnimationData());
            }
        }
        return frames.size();
    }

    /**
     * Rebuilds questNpcs from the NPCs of kind 3, keeping their order in npcs.
     */
    public static void collectQuestNpcs() {
        questNpcs.removeAllElements();
        for (int i = 0; i < npcs.size(); i++) {
            Npc npc = (Npc) npcs.elementAt(i);
            if (npc.kind == 3) {
                questNpcs.addElement(npc);
            }
        }
    }

    /**
     * Picks the default attack by the weapon in equipment slot 2: with no weapon it uses type 12,
     * and with a weapon whose type has no skill it falls back to the skill of type 12. Returns
     * null when type 12 has none either; needs instance.player set.
     */
    public static Skill getDefaultSkill() {
        ItemStack weapon = instance.player.slots[2];
        byte weaponType;
        if (weapon == null) {
            weaponType = 12;
        } else {
            // The item in slot 2 is cast to Equipment, so it must be one.
            weaponType = ((Equipment) weapon.item).weaponCategory;
            if (instance.skillsByIndex.get((int) weaponType) == null) {
                return (Skill) instance.skillsByIndex.get(12);
            }
        }
        return (Skill) instance.skillsByIndex.get((int) weaponType);
    }

    // The default attack as a full skill for the team table: the weapon's skill (getDefaultSkill)
    // by id, name, power and cost.
    public static Skill2 createDefaultSkill() {
        Skill weaponSkill = getDefaultSkill();
        if (weaponSkill == null) {
            return null;
        }
        Skill2 skill = new Skill2(weaponSkill.id);
        skill.name = weaponSkill.name;
        skill.basePower = weaponSkill.power;
        skill.mpCost = weaponSkill.cost;
        return skill;
    }

    public static boolean isTeamModeOff() {
        return teamMode == 0;
    }

    public static boolean isTeamModeClosed() {
        return teamMode == 2;
    }

    /**
     * Resets the team tables of the player and of each pet in slots 84 onward, then sends the
     * options, whose block carries those tables.
     */
    public static void resetShortcuts() {
        instance.player.initTeamTable();
        for (int i = 84; i < petSlotCount + 84; i++) {
            Role role = instance.player.getPetTag((short) i);
            if (role != null) {
                role.initTeamTable();
            }
        }
        sendSettings();
    }

    public static void clearEffects() {
        effectSets.clear();
    }

    /**
     * Reads mmo3_msg: a count byte, then per role an int id, a line-count byte and that many UTF
     * strings. Returns null when the record is missing, the count is not positive, or any read
     * fails, since the table is handed out only after the whole loop.
     */
    private static Hashtable loadMessageNotes() {
        Hashtable notes = null;
        byte[] data = Layout.readRecord("mmo3_msg");
        if (data != null) {
            Hashtable table = new Hashtable();
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);
            try {
                byte count = in.readByte();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        int roleId = in.readInt();
                        byte lineCount = in.readByte();
                        String[] lines = new String[lineCount];
                        if (lineCount > 0) {
                            for (int j = 0; j < lineCount; j++) {
                                lines[j] = in.readUTF();
                            }
                        }
                        table.put(new Integer(roleId), lines);
                    }
                    notes = table;
                }
            } catch (Exception e) {
            } finally {
                Layout.closeQuietly((InputStream) in);
                Layout.closeQuietly(byteIn);
            }
        }
        return notes;
    }

    /**
     * Builds the option block that sendSettings sends, in the exact order applySettings reads it;
     * a field added or moved here must be added or moved there too. Returns null if writing fails.
     */
    private static byte[] encodeSettings() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try {
            // Volume and chat mode below 2 are sent as 1.
            out.writeByte(volume < 2 ? 1 : (int) volume);
            out.writeByte(chatMode < 2 ? 1 : (int) chatMode);
            // pkMode becomes two flags: 1 gives (1, 1), 2 gives (0, 1), 0 gives (0, 0);
            // applySettings maps each pair back.
            out.writeByte(pkMode == 1 ? 1 : 0);
            out.writeByte(pkMode > 0 ? 1 : 0);
            out.writeBoolean(autoBattleFlag);
            // Any positive teamMode is sent as 1, so 2 comes back from applySettings as 1.
            out.writeByte(teamMode > 0 ? 1 : (int) teamMode);
            out.writeByte(guideStage);
            out.writeByte(!autoBattle ? 0 : 1);
            displayBits = (byte) ((chatFilter ? 4 : 0) | 0);
            out.writeByte(displayBits);
            // A placeholder int kept for the layout; applySettings reads it and throws it away.
            out.writeInt(0);
            // one bit per tutorial hint that has already been shown
            long guideBits = 0L | (guideSkill ? 2L : 0L) | (guideAttack ? 4L : 0L) | (guideTeam ? 8L : 0L)
                    | (guidePet ? 16L : 0L) | (guideGuild ? 32L : 0L) | (guideChat ? 64L : 0L)
                    | (guideShop ? 128L : 0L) | (guideMap ? 256L : 0L) | (guideFriend ? 512L : 0L)
                    | (guideSign ? 1024L : 0L) | (guideMail ? 2048L : 0L) | (guideForge ? 4096L : 0L)
                    | (guideDungeon ? 8192L : 0L) | (guideTrade ? 16384L : 0L) | (guideRank ? 32768L : 0L)
                    | (guideSetting ? 65536L : 0L) | (guideNpc ? 131072L : 0L) | (guideItem ? 262144L : 0L)
                    | (guideQuest ? 524288L : 0L) | (guideArena ? 1048576L : 0L) | (guideBag ? 2097152L : 0L)
                    | (guideReward ? 4194304L : 0L);
            // Bit 0 is never set; the highest bit used is 24, for guideCard, matching the masks in
            // applySettings.
            long moreBits = (guideVip ? 8388608L : 0L) | guideBits;
            out.writeLong((guideCard ? 16777216L : 0L) | moreBits);
            out.writeByte(chatLines);
            out.writeByte(speedIndex);
            out.writeUTF(lastRoleName);
            out.writeUTF(lastRoleNote);
            // The player's team table, 2 rows of 7 ints, written row by row.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 7; j++) {
                    out.writeInt(instance.player.teamTable[i][j]);
                }
            }
            // applySettings reads this many pet groups, so the count must equal the number of pets
            // the loop below writes.
            out.writeByte((byte) instance.player.countPetSlots());
            // Each pet present in slots 84 onward is written as its id and its 2 × 7 team table;
            // empty slots write nothing.
            for (int i = 84; i < petSlotCount + 84; i++) {
                Role role = instance.player.getPetTag((short) i);
                if (role != null) {
                    out.writeInt(role.tileId);
                    for (int j = 0; j < 2; j++) {
                        for (int k = 0; k < 7; k++) {
                            out.writeInt(role.teamTable[j][k]);
                        }
                    }
                }
            }
            out.writeBoolean(SchoolTips.tipsShown);
            return byteOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(byteOut);
            Layout.closeQuietly(out);
        }
        return null;
    }

    /**
     * True when the player's pet has a main skill of category 1; petPower then uses formula "21"
     * and the physical part.
     */
    private static boolean isPetPhysical() {
        return instance.player.carried != null && instance.player.carried.mainSkill != null
                && instance.player.carried.mainSkill.category == 1;
    }

    /**
     * Sends the url exactly as given, without the server prefix that send(NetRequest) adds, and
     * always returns 0.
     */
    public static int openUrl(String url) {
        NetRequest request = new NetRequest("");
        request.url = url;
        net.send(request);
        return 0;
    }

    public static int send(NetRequest request) {
        int result = 0;
        if (request != null && request.url != null) {
            if (request.url.startsWith("local://")) {
                net.send(request);
            } else {
                request.url = serverUrl + request.url;
                net.send(request);
            }
        } else {
            result = -3;
        }
        return result;
    }

    /**
     * The name of a guild's style (Building.tier, read with the guild record). No resource names
     * the styles, so the number itself is shown.
     */
    public static String tierName(byte tier) {
        return String.valueOf(tier);
    }

    /**
     * Schools 1 to 5 use the same order as getSchoolCode and 0 is no school; any other value shows
     * the unknown text followed by the number, so 7 gives that text plus "7".
     */
    public static String schoolName(int school) {
        String name;
        switch (school) {
            case 0:
                name = MainActivity.instance.getString(R.string.no_school);
                break;
            case 1:
                name = MainActivity.instance.getString(R.string.school_wd);
                break;
            case 2:
                name = MainActivity.instance.getString(R.string.school_xy);
                break;
            case 3:
                name = MainActivity.instance.getString(R.string.school_gg);
                break;
            case 4:
                name = MainActivity.instance.getString(R.string.school_tm);
                break;
            case 5:
                name = MainActivity.instance.getString(R.string.school_mj);
                break;
            default:
                name = MainActivity.instance.getString(R.string.unknown) + school;
                break;
        }
        return name;
    }

    /**
     * Encodes what encodePackets packed within maxBytes; returns null if encoding throws.
     */
    private static String buildPayloadString(int maxBytes, NetRequest request) {
        String payload = null;
        try {
            payload = Layout.encode(encodePackets(maxBytes, request));
        } catch (Exception e) {}
        return payload;
    }

    /**
     * Gathers the ItemStack results of packets with opcode 64; a null array gives null, and no
     * match gives an empty vector.
     */
    public static Vector collectItems(Packet[] packets) {
        Vector items;
        if (packets == null) {
            items = null;
        } else {
            items = new Vector();
            for (int i = 0; i < packets.length; i++) {
                if (packets[i] != null && packets[i].opcode == 64 && packets[i].result != null
                        && packets[i].result instanceof ItemStack) {
                    items.addElement(packets[i].result);
                }
            }
        }
        return items;
    }

    /**
     * Removes the NPC with this id from npcs and returns it, or null when none has it.
     */
    public static Npc removeNpc(byte id) {
        Npc npc = findNpc((int) id);
        if (npc != null) {
            npcs.removeElement(npc);
        }
        return npc;
    }

    /**
     * The image of the first frame findFrame(name, id) finds, or null.
     */
    public static ResourceRef findImage(String name, int id) {
        SpriteSheet frame = findFrame(name, id);
        return frame == null ? null : frame.image;
    }

    /**
     * Returns the first target whose templateId equals id; null for a null vector or no match.
     */
    public static MissionTarget findMissionTarget(Vector skills, short id) {
        if (skills != null) {
            for (int i = 0; i < skills.size(); i++) {
                MissionTarget skill = (MissionTarget) skills.elementAt(i);
                if (skill.templateId == id) {
                    return skill;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Searches the sprites from the last to the first, so the most recently added sprite wins.
     * With withCarried, a unit's carried sprite is tried right after the unit itself.
     */
    private static SpriteSheet findFrameIn(String name, int id, Vector sprites, boolean withCarried) {
        if (sprites != null && name != null && name.trim().length() != 0) {
            for (int i = sprites.size() - 1; i >= 0; i--) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                SpriteSheet frame;
                if (sprite == null) {
                    frame = null;
                } else {
                    ImageLoader loader = sprite.getAnimationData();
                    if (loader != null && name != null && name.trim().length() != 0) {
                        frame = loader.findFrame(name, id);
                    } else {
                        frame = null;
                    }
                }
                if (frame != null) {
                    return frame;
                }
                if (withCarried && sprite instanceof Unit) {
                    AnimatedSprite carried = ((Unit) sprite).carried;
                    if (carried == null) {
                        frame = null;
                    } else {
                        ImageLoader loader = carried.getAnimationData();
                        if (loader != null && name != null && name.trim().length() != 0) {
                            frame = loader.findFrame(name, id);
                        } else {
                            frame = null;
                        }
                    }
                    if (frame != null) {
                        return frame;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Looks for an equipment part frame among other units, starting at a random unit so repeated
     * calls spread over them. The first pass wants the full key part_id, such as "hair_5"; the
     * second only the bare part name. For body, hair, feet and face only units of the requested
     * gender qualify. The player's own frame is the last resort, taken without that check.
     */
    public static SpriteSheet findPartFrame(String part, int id, boolean male) {
        int pass = 0;
        SpriteSheet frame;
        if (units != null) {
            // start at a random unit so that different units get reused
            int index = Layout.randomInt(units.size());
            String key = part + "_" + id;
            int tried = 0;
            while (tried < units.size()) {
                Unit unit = (Unit) units.elementAt(index);
                if (unit != null && unit.getAnimationData() != null && (unit.isMale() == male
                        || !part.equals("body") && !part.equals("hair") && !part.equals("feet") && !part.equals("face"))) {
                    frame = unit.getAnimationData().findFrame(key);
                    if (frame != null) {
                        return frame;
                    }
                }
                tried++;
                // Wraps around, so after units.size() steps the index is back at the start for the
                // second pass.
                index = (index + 1) % units.size();
            }
            while (pass < units.size()) {
                Unit unit = (Unit) units.elementAt(index);
                if (unit != null && unit.getAnimationData() != null && (unit.isMale() == male
                        || !part.equals("body") && !part.equals("hair") && !part.equals("feet") && !part.equals("face"))) {
                    frame = unit.getAnimationData().findFrame(part);
                    if (frame != null) {
                        return frame;
                    }
                }
                pass++;
                index = (index + 1) % units.size();
            }
        }
        // Reached also when units is null, so the player's frame is still tried.
        if (instance.player != null && instance.player.getAnimationData() != null) {
            frame = instance.player.getAnimationData().findFrame(part);
        } else {
            frame = null;
        }
        return frame;
    }

    /**
     * Same walk as the id version: last sprite first, and a unit before its carried sprite.
     */
    private static SpriteSheet findFrameIn(String name, Vector sprites, boolean withCarried) {
        SpriteSheet frame;
        if (sprites != null && name != null && name.trim().length() != 0) {
            for (int i = sprites.size() - 1; i >= 0; i--) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                ImageLoader loader = sprite.getAnimationData();
                if (loader != null) {
                    frame = loader.findFrame(name);
                    if (frame != null) {
                        return frame;
                    }
                }
                if (withCarried && sprite instanceof Unit) {
                    AnimatedSprite carried = ((Unit) sprite).carried;
                    if (carried == null) {
                        frame = null;
                    } else {
                        ImageLoader carriedLoader = carried.getAnimationData();
                        if (carriedLoader != null && name != null && name.trim().length() != 0) {
                            frame = carriedLoader.findFrame(name);
                        } else {
                            frame = null;
                        }
                    }
                    if (frame != null) {
                        return frame;
                    }
                }
            }
            frame = null;
        } else {
            frame = null;
        }
        return frame;
    }

    /**
     * Gives the sprite's loader only when its name equals the requested one; blank names, no
     * sprite and no data give null.
     */
    private static ImageLoader matchLoader(String name, AnimatedSprite sprite) {
        return name != null && name.trim().length() != 0 && sprite != null && sprite.getAnimationData() != null
                ? matchLoader(name, sprite.getAnimationData()) : null;
    }

    private static ImageLoader matchLoader(String name, ImageLoader loader) {
        if (name != null && name.trim().length() != 0 && loader != null) {
            if (loader == null || !loader.getName().equals(name)) {
                loader = null;
            }
        } else {
            loader = null;
        }
        return loader;
    }

    /**
     * Wraps one packet in a request through buildRequest; null gives null.
     */
    public static NetRequest encodePacket(Packet packet) {
        return packet == null ? null : buildRequest(new Packet[]{packet});
    }

    /**
     * Fills the request parameters from the session, the player's id (0 without a player) and the
     * current map id (0 without a map). Unless withoutBody is true it also packs outgoingPackets
     * into the payload within 3000 bytes, which removes the packed packets from the queue.
     */
    public static NetParams buildParams(boolean withoutBody) {
        NetParams params = new NetParams();
        params.uid = uid;
        params.sid = sid;
        params.playerId = instance.player == null ? 0 : instance.player.tileId;
        params.mapId = currentMap != null ? currentMapId : (short) 0;
        params.secure = true;
        if (!withoutBody) {
            params.payload = encodePackets(3000, params);
        }
        return params;
    }

    public static void clearChats() {
        ChatChannelPanel.clear();
    }

    /**
     * Stores a tracked mission value both in trackedMissions and in the record rows. It finds the
     * row for selectedServerName, taking the first null entry or growing both arrays by one server
     * when none fits, then the slot owned by the player's id or the first free one. An index
     * outside trackedMissions does nothing.
     */
    public static final void setMissionProgress(int value, int index) {
        if (index >= 0 && index < trackedMissions.length) {
            trackedMissions[index] = value;
            int server = 0;
            while (true) {
                if (server >= missionServers.length) {
                    server = -1;
                    break;
                }
                if (selectedServerName != null && selectedServerName.equals(missionServers[server])) {
                    break;
                }
                if (missionServers[server] == null) {
                    missionServers[server] = selectedServerName;
                    break;
                }
                server++;
            }
            // Growing: the new server gets the old length as index, and its slot 0 is claimed for
            // the player at once, so the slot search below finds it there.
            if (server < 0) {
                server = missionServers.length;
                String[] grown = new String[server + 1];
                for (int i = 0; i < server; i++) {
                    grown[i] = missionServers[i];
                }
                grown[server] = selectedServerName;
                missionServers = grown;
                if (missionSlots.length != missionServers.length) {
                    int[] dimensions = {missionServers.length, 4, 21};
                    // Array.newInstance with {n, 4, 21} builds a full int[n][4][21]; the old
                    // server rows are then copied in by reference.
                    int[][][] slots = (int[][][]) Array.newInstance(int.class, dimensions);
                    System.arraycopy(missionSlots, 0, slots, 0, missionSlots.length);
                    slots[server][0][0] = instance.player.tileId;
                    missionSlots = slots;
                }
            }
            int slot = 0;
            while (true) {
                if (slot >= missionSlots[server].length) {
                    slot = -1;
                    break;
                }
                if (missionSlots[server][slot][0] == instance.player.tileId) {
                    break;
                }
                if (missionSlots[server][slot][0] == 0) {
                    missionSlots[server][slot][0] = instance.player.tileId;
                    break;
                }
                slot++;
            }
            // When all four slots belong to other roles, slot 3 is reused. Column index + 1 holds
            // the value because column 0 is the owner: index 0 goes to column 1, index 19 to
            // column 20.
            int target = slot < 0 ? 3 : slot;
            missionSlots[server][target][index + 1] = value;
            return;
        }
    }

    public static void inviteToTeam(int roleId, String roleName) {
        inviteTeam(roleId, roleName, null);
    }

    /**
     * Refused with a tip while the player peddles. Otherwise the listener is registered first, so
     * the packet carries its serial when sent. With a name, a tip with the name in blue appears
     * only in state 11 with no overlay on top, and a line with the name in yellow always goes to
     * the pinned system message and team channel 7.
     */
    public static void inviteTeam(int roleId, String roleName, ResultListener listener) {
        if (instance.player.isPeddling()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_invite_team_peddle));
        } else {
            Packet packet = Packet.inviteTeam(roleId);
            if (listener != null) {
                sendPacket(packet, listener);
            }
            GameView.send(false, packet);
            if (roleName != null) {
                if (GameView.currentState == 11 && !TouchDispatcher.isOverlayTop()) {
                    String prefix = MainActivity.instance.getString(R.string.tip_invite_team_1);
                    GameView.instance.showTip(prefix + "#0000ff" + roleName + "#"
                            + MainActivity.instance.getString(R.string.tip_invite_team_2));
                }
                String prefix = MainActivity.instance.getString(R.string.tip_invite_team_1);
                String text = prefix + "#ffff00" + roleName + "#"
                        + MainActivity.instance.getString(R.string.tip_invite_team_2);
                addSystemMessage(text);
                ChatChannelPanel.add(ChatMessage.create(text), 7);
            }
        }
    }

    /**
     * Stores the two strings in the record wappay_gil_api, and only when both are non-blank; a
     * write failure is dropped without notice.
     */
    public static final void savePayInfo(String first, String second) {
        if (first != null && first.trim().length() > 0 && second != null && second.trim().length() > 0) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            try {
                out.writeUTF(first);
                out.writeUTF(second);
                Layout.writeRecord("wappay_gil_api", byteOut.toByteArray());
            } catch (Exception e) {
                return;
            } finally {
                Layout.closeQuietly(out);
                Layout.closeQuietly(byteOut);
            }
        }
    }

    /**
     * Writes the layout loadMessageNotes reads; a missing or empty line array is stored as 0
     * lines, and a null or empty table as a lone 0 count. Failures are dropped.
     */
    private static void saveMessageNotes(Hashtable notes) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try {
            if (notes == null || notes.isEmpty()) {
                out.writeByte(0);
            } else {
                out.writeByte(notes.size());
                Enumeration keys = notes.keys();
                while (keys.hasMoreElements()) {
                    Integer key = (Integer) keys.nextElement();
                    String[] lines = (String[]) notes.get(key);
                    out.writeInt(key);
                    if (lines != null && lines.length != 0) {
                        out.writeByte(lines.length);
                        for (int i = 0; i < lines.length; i++) {
                            out.writeUTF(lines[i]);
                        }
                        continue;
                    }
                    out.writeByte(0);
                }
            }
            Layout.writeRecord("mmo3_msg", byteOut.toByteArray());
        } catch (Exception e) {
        } finally {
            Layout.closeQuietly(out);
            Layout.closeQuietly(byteOut);
        }
    }

    /**
     * Gets every sprite's images ready in four passes, each over all sprites before the next
     * starts: load and prepare missing data; call onPrepare; load parts and frames and build
     * loaders not yet built; refresh, and queue the missing files through attach for data still
     * not loaded. So any sprite's onPrepare runs after all sprites' data was prepared.
     */
    public static void setSpriteList(Vector sprites) {
        if (sprites != null) {
            int size = sprites.size();
            for (int i = 0; i < size; i++) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                if (sprite != null && (sprite.getAnimationData() == null || !sprite.getAnimationData().isLoaded())) {
                    sprite.loadAnimationData();
                    ImageLoader loader = sprite.getAnimationData();
                    if (loader != null) {
                        loader.resetFrames();
                        loader.resetParts();
                        ImageLoader current = sprite.getAnimationData();
                        if (!current.isPrepared()) {
                            current.prepare();
                        }
                    }
                }
            }
            for (int i = 0; i < size; i++) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                if (sprite != null) {
                    sprite.onPrepare();
                }
            }
            for (int i = 0; i < size; i++) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                if (sprite != null) {
                    ImageLoader loader = sprite.getAnimationData();
                    if (loader != null && !loader.isBuilt()) {
                        loader.loadParts();
                        loader.loadFrames();
                        if (!loader.isBuilt()) {
                            loader.build();
                        }
                    }
                }
            }
            for (int i = 0; i < size; i++) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                if (sprite != null && sprite.getAnimationData() != null) {
                    sprite.getAnimationData().refresh();
                    if (!sprite.getAnimationData().isLoaded()) {
                        attach(sprite.getAnimationData(), sprite);
                    }
                }
            }
        }
    }

    /**
     * Adds each sheet of the loader whose image has a path, unless a sheet with a matching image
     * is already in frames. The check is linear, so the total cost grows with the square of the
     * number of sheets.
     */
    private static void collectFrames(Vector frames, ImageLoader loader) {
        if (loader != null && loader.sheets != null) {
            for (int i = 0; i < loader.sheets.length; i++) {
                SpriteSheet frame = loader.sheets[i];
                if (frame != null && frame.image.path != null) {
                    boolean known;
                    if (frames != null && frame != null) {
                        known = false;
                        for (int j = 0; j < frames.size(); j++) {
                            if (((SpriteSheet) frames.elementAt(j)).image.matches(frame.image)) {
                                known = true;
                                break;
                            }
                        }
                    } else {
                        known = false;
                    }
                    if (!known) {
                        frames.addElement(frame);
                    }
                }
            }
        }
    }

    /**
     * Runs the NPC's touch task at once, unless there is no player or NPC, the NPC is of kind 4,
     * or the player is trading or in battle.
     */
    public static void touchNpc(Npc npc) {
        if (instance.player != null && npc != null && npc.kind != 4 && !instance.player.inTrade
                && !instance.player.inBattle) {
            new NpcTouchTask(npc).run();
        }
    }

    /**
     * Ignores the player's own id. A unit already known by id keeps its object and receives the
     * new state through copyStateTo, so references held elsewhere stay valid; only new ids are
     * appended.
     */
    public static void addUnit(Unit unit) {
        if (unit != null && instance != null && instance.player != null && unit.tileId != instance.player.tileId) {
            Unit existing = findUnit(unit.tileId);
            if (existing != null) {
                unit.copyStateTo(existing);
            } else {
                units.addElement(unit);
            }
        }
    }

    /**
     * Drops the character's notes from mmo3_msg and writes the rest back; with no readable record
     * nothing is written.
     */
    public static final void removeNotes(PlayerCharacter character) {
        if (character != null) {
            Integer key = new Integer(character.tileId);
            Hashtable notes = loadMessageNotes();
            if (notes != null) {
                if (notes.containsKey(key)) {
                    notes.remove(key);
                }
                saveMessageNotes(notes);
            }
        }
    }

    /**
     * Keeps the first set stored for a group id; a later set with the same id is ignored.
     */
    public static void addEffectSet(EffectSet effectSet) {
        if (effectSet != null && !effectSets.containsKey(new Short(effectSet.effectGroupId))) {
            effectSets.put(new Short(effectSet.effectGroupId), effectSet);
        }
    }

    /**
     * Every message goes to channel 0 and to the channel of its kind. Kind 7 becomes the pinned
     * system line of the HUD and, for players above level 15, also a queued dialog; other kinds
     * are inserted before the pinned line.
     */
    public static void addChatMessage(ChatMessage message) {
        if (message != null) {
            ChatChannelPanel.add(message, 0);
            ChatChannelPanel.add(message, message.kind);
            if (message.kind == 7) {
                addMessage(message.buildLines(Layout.textWidth), true);
                if (instance.player.level > 15) {
                    queueDialog(message.content);
                }
            } else {
                addMessage(message.buildMarkupLines(), false);
            }
        }
    }

    /**
     * Writes into the player's quest book only for an index inside it; other indexes and a missing
     * book are ignored.
     */
    private static void setQuest(QuestData quest, int index) {
        if (instance.player != null) {
            QuestData[] quests = instance.player.skillBook;
            if (quests != null && index < quests.length && index >= 0) {
                quests[index] = quest;
            }
        }
    }

    /**
     * Queues the files a loader still lacks: with no frames at all, its name plus ".s"; otherwise
     * each file from getMissingFiles. In the first case the sprite always waits, in the second
     * only when something is missing. File names are never duplicated; sprites may be.
     */
    public static void attach(ImageLoader loader, AnimatedSprite sprite) {
        if (loader != null) {
            if (loader.frames == null) {
                String fileName = loader.getName() + ".s";
                if (fileName != null && !pendingNames.contains(fileName)) {
                    pendingNames.addElement(fileName);
                }
                if (sprite != null) {
                    waitingSprites.addElement(sprite);
                }
            } else {
                Vector missing = loader.getMissingFiles();
                if (missing != null && missing.size() > 0) {
                    for (int i = 0; i < missing.size(); i++) {
                        String fileName = (String) missing.elementAt(i);
                        if (fileName != null && !pendingNames.contains(fileName)) {
                            pendingNames.addElement(fileName);
                        }
                    }
                    if (sprite != null) {
                        waitingSprites.addElement(sprite);
                    }
                }
            }
        }
    }

    /**
     * Keeps a pinned line at the end of messages while hasMessage is true. replaceLast puts text
     * in that place, replacing the previous pinned line; otherwise text goes just before it.
     * Example: with [A, S] and S pinned, adding B gives [A, B, S], then adding T with replaceLast
     * gives [A, B, T].
     */
    public static void addMessage(RichText text, boolean replaceLast) {
        if (text != null) {
            if (replaceLast) {
                if (hasMessage) {
                    messages.removeElementAt(messages.size() - 1);
                } else {
                    hasMessage = true;
                }
                messages.addElement(text);
            } else if (hasMessage && messages.size() > 0) {
                messages.add(messages.size() - 1, text);
            } else {
                messages.addElement(text);
            }
            if (ChatInfo.instance != null) {
                ChatInfo.instance.refreshMessages();
            }
        }
    }

    /**
     * Copies the packets marked ready onto request.packets; with none ready, request.packets is
     * left as it was.
     */
    private static void attachAckPackets(NetRequest request, Packet[] packets) {
        Vector acked;
        if (packets != null && packets.length > 0) {
            acked = new Vector();
            for (int i = 0; i < packets.length; i++) {
                if (packets[i] != null && packets[i].ready) {
                    acked.addElement(packets[i]);
                }
            }
        } else {
            acked = null;
        }
        if (acked.size() > 0) {
            int size = acked.size();
            request.packets = new Packet[size];
            for (int i = 0; i < size; i++) {
                request.packets[i] = (Packet) acked.elementAt(i);
            }
        }
    }

    /**
     * Registers the listener under a fresh serial and stamps that serial on the packet. It does
     * not send the packet, so callers send it afterwards, as inviteTeam and applyTeam do.
     */
    public static void sendPacket(Packet packet, ResultListener listener) {
        if (packet != null && listener != null) {
            synchronized (controlListeners) {
                // From 0 the sequence runs 2, 4, ..., 254, 1, 3, ..., 255, 2: every value from 1
                // to 255 and never 0. A listener still registered when its serial comes round
                // again is replaced by the new one.
                serialCounter = (serialCounter + 1) % 255 + 1;
                packet.serial = serialCounter;
                Log.d("HK", "addNetWorkListener control.serial:" + packet.serial);
                controlListeners.put(new Integer(serialCounter), listener);
            }
        }
    }

    /**
     * Reads the block encodeSettings writes, field by field in the same order. A short or broken
     * block stops at the failing read; options read before it keep their new values.
     */
    public static void applySettings(byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);
            try {
                volume = in.readByte();
                chatMode = in.readByte();
                byte pkFirst = in.readByte();
                byte pkSecond = in.readByte();
                // Reverses the two pkMode flags: (1, any) gives 1, (0, 0) gives 0, (0, 1) gives 2.
                if (pkFirst == 1) {
                    pkMode = 1;
                } else if (pkSecond == 0) {
                    pkMode = 0;
                } else {
                    pkMode = 2;
                }
                autoBattleFlag = in.readBoolean();
                teamMode = in.readByte();
                guideStage = in.readByte();
                autoBattle = in.readByte() == 1;
                displayBits = in.readByte();
                // chatFilter is bit 4 of the display byte.
                chatFilter = (displayBits & 4) >> 2 == 1;
                // Skips the placeholder int that encodeSettings writes.
                in.readInt();
                long guideBits = in.readLong();
                // Each guide flag is one bit of the long, bit 1 for guideSkill up to bit 24 for
                // guideCard, as encodeSettings sets them.
                guideSkill = (2L & guideBits) >> 1 == 1L;
                guideAttack = (4L & guideBits) >> 2 == 1L;
                guideTeam = (8L & guideBits) >> 3 == 1L;
                guidePet = (0x10L & guideBits) >> 4 == 1L;
                guideGuild = (0x20L & guideBits) >> 5 == 1L;
                guideChat = (0x40L & guideBits) >> 6 == 1L;
                guideShop = (0x80L & guideBits) >> 7 == 1L;
                guideMap = (0x100L & guideBits) >> 8 == 1L;
                guideFriend = (0x200L & guideBits) >> 9 == 1L;
                guideSign = (0x400L & guideBits) >> 10 == 1L;
                guideMail = (0x800L & guideBits) >> 11 == 1L;
                guideForge = (0x1000L & guideBits) >> 12 == 1L;
                guideDungeon = (0x2000L & guideBits) >> 13 == 1L;
                guideTrade = (0x4000L & guideBits) >> 14 == 1L;
                guideRank = (0x8000L & guideBits) >> 15 == 1L;
                guideSetting = (0x10000L & guideBits) >> 16 == 1L;
                guideNpc = (0x20000L & guideBits) >> 17 == 1L;
                guideItem = (0x40000L & guideBits) >> 18 == 1L;
                guideQuest = (0x80000L & guideBits) >> 19 == 1L;
                guideArena = (0x100000L & guideBits) >> 20 == 1L;
                guideBag = (0x200000L & guideBits) >> 21 == 1L;
                guideReward = (0x400000L & guideBits) >> 22 == 1L;
                guideVip = (0x800000L & guideBits) >> 23 == 1L;
                guideCard = (0x1000000L & guideBits) >> 24 == 1L;
                chatLines = in.readByte();
                speedIndex = in.readByte();
                lastRoleName = in.readUTF();
                lastRoleNote = in.readUTF();
                int[] dimensions = {2, 7};
                int[][] block = (int[][]) Array.newInstance(int.class, dimensions);
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 7; j++) {
                        block[i][j] = in.readInt();
                    }
                }
                // The team table is replaced by a new 2 × 7 array, not filled in place.
                instance.player.teamTable = block;
                byte petCount = in.readByte();
                for (int i = 0; i < petCount; i++) {
                    int petId = in.readInt();
                    EquipItem pet = instance.player.findPetById(petId);
                    if (pet != null) {
                        for (int j = 0; j < 2; j++) {
                            for (int k = 0; k < 7; k++) {
                                pet.teamTable[j][k] = in.readInt();
                            }
                        }
                    } else {
                        // A pet that is not found still has 14 ints in the block; they are read
                        // and dropped so the next pet's id is read at the right place.
                        for (int j = 0; j < 14; j++) {
                            in.readInt();
                        }
                    }
                }
                SchoolTips.tipsShown = in.readBoolean();
                if (ChatInfo.instance != null) {
                    ChatInfo.instance.refreshSettings();
                }
            } catch (Exception e) {
                return;
            } finally {
                Layout.closeQuietly(byteIn);
                Layout.closeQuietly((InputStream) in);
            }
        }
    }

    /**
     * Restores mmo3_mis and picks the current character's row: on the server named
     * selectedServerName, the slot whose column 0 is playerId, or else the first slot not owned by
     * an id in roleIds. A record of another user, or any case that leaves trackedMissions null,
     * ends in initMissions, because the finally block checks it even after the early returns.
     */
    public static final void loadMissions(int[] roleIds, int playerId) {
        byte count = 1;
        byte[] data = Layout.readRecord("mmo3_mis");
        if (data == null) {
            initMissions(playerId);
        } else {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);
            try {
                String owner = in.readUTF();
                if (owner == null) {
                    return;
                }
                if (!owner.trim().equals(userId)) {
                    System.out.println(owner + " + " + userId);
                    return;
                }
                followMode = in.readByte();
                extractUiIndex = in.readByte();
                failTipShown = in.readBoolean();
                lowLevelWarn = in.readBoolean();
                byte storedCount = in.readByte();
                if (storedCount > 0) {
                    count = storedCount;
                }
                int length;
                // The arrays get room for every server of the current list, even when fewer are
                // stored: with 2 stored and 5 servers, there are 5 rows.
                if (serverNames != null && count < serverNames.length) {
                    length = serverNames.length;
                } else {
                    length = count;
                }
                missionServers = new String[length];
                int[] dimensions = {length, 4, 21};
                missionSlots = (int[][][]) Array.newInstance(int.class, dimensions);
                int current = -1;
                // Stops at the end of the data, so rows past the stored count keep null names and
                // zero slots.
                for (int i = 0; in.available() > 0 && i < length; i++) {
                    missionServers[i] = in.readUTF();
                    // Only the first row carrying the current server's name is taken, and only
                    // while nothing is tracked yet.
                    if (trackedMissions == null && current == -1 && selectedServerName != null
                            && selectedServerName.equals(missionServers[i])) {
                        current = i;
                    }
                    for (int slot = 0; slot < 4; slot++) {
                        for (int k = 0; k < 21; k++) {
                            missionSlots[i][slot][k] = in.readInt();
                        }
                        if (trackedMissions == null && current == i && missionSlots[i][slot][0] == playerId) {
                            trackedMissions = new int[20];
                            System.arraycopy(missionSlots[i][slot], 1, trackedMissions, 0, 20);
                        }
                    }
                    // The current server has no slot for this character yet: the first slot whose
                    // owner is not one of roleIds is claimed; a 0 in roleIds matches nothing here.
                    // When all four are taken, nothing is claimed and the finally block falls back
                    // to initMissions.
                    if (current == i && trackedMissions == null) {
                        // take the first slot that no other known role uses
                        int slot = 0;
                        nextSlot: while (slot < 4) {
                            for (int k = 0; k < roleIds.length; k++) {
                                if (roleIds[k] != 0 && missionSlots[i][slot][0] == roleIds[k]) {
                                    slot++;
                                    continue nextSlot;
                                }
                            }
                            trackedMissions = new int[20];
                            missionSlots[i][slot][0] = playerId;
                            break;
                        }
                    }
                }
                // Each server of the current list missing from the record is written into the last
                // empty row found during the scan.
                if (serverNames != null) {
                    for (int s = 0; s < serverNames.length; s++) {
                        int emptyIndex = -1;
                        boolean found = false;
                        for (int i = 0; i < missionServers.length; i++) {
                            if (missionServers[i] == null || missionServers[i].trim().length() <= 0) {
                                emptyIndex = i;
                                continue;
                            }
                            if (missionServers[i].equals(serverNames[s])) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            continue;
                        }
                        if (emptyIndex >= 0) {
                            missionServers[emptyIndex] = serverNames[s];
                        }
                        // When that row belongs to the current server, the player takes a free
                        // slot or its own slot there, or the first slot not owned by a known role.
                        if (trackedMissions == null && selectedServerName != null && selectedServerName.equals(missionServers[emptyIndex])) {
                            for (int slot = 0; slot < 4; slot++) {
                                if (missionSlots[emptyIndex][slot][0] == 0) {
                                    missionSlots[emptyIndex][slot][0] = playerId;
                                    trackedMissions = new int[20];
                                    break;
                                }
                                if (missionSlots[emptyIndex][slot][0] == playerId) {
                                    trackedMissions = new int[20];
                                    System.arraycopy(missionSlots[emptyIndex][slot], 1, trackedMissions, 0,
                                            trackedMissions.length);
                                    break;
                                }
                            }
                            if (trackedMissions == null) {
                                int slot = 0;
                                nextFreeSlot: while (slot < 4) {
                                    for (int k = 0; k < roleIds.length; k++) {
                                        if (missionSlots[emptyIndex][slot][0] == roleIds[k]) {
                                            slot++;
                                            continue nextFreeSlot;
                                        }
                                    }
                                    missionSlots[emptyIndex][slot][0] = playerId;
                                    trackedMissions = new int[20];
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                Layout.closeQuietly((InputStream) in);
                Layout.closeQuietly(byteIn);
                // Runs after every path through the try, the returns included, so the method
                // leaves with trackedMissions set.
                if (trackedMissions == null) {
                    initMissions(playerId);
                }
            }
        }
    }

    /**
     * Builds the frame key of an equipment part, part_id or, for weapon and cwe, part_gender_id,
     * then checks that frame frameId exists. An unknown part type gives false.
     */
    public static boolean hasPartFrame(int id, int frameId, int partType, int gender) {
        String part = ImageLoader.nameOf(partType);
        return part == null ? false
                : hasFrame(!part.equals("weapon") && !part.equals("cwe") ? part + "_" + id : part + "_" + gender + "_" + id,
                        frameId);
    }

    /**
     * True when any tracked value equals the mission id; false with no player or no tracked list.
     */
    public static boolean isMissionFollowed(short missionId) {
        boolean tracked = false;
        if (instance.player != null && trackedMissions != null) {
            for (int i = 0; i < trackedMissions.length; i++) {
                if (trackedMissions[i] == missionId) {
                    return true;
                }
            }
            return tracked;
        }
        return tracked;
    }

    /**
     * Tests a quest against a mask of states: id 0 always passes; mask bit 1 passes for a finished
     * quest; otherwise the flags of the held quest are used, or 8 when the player does not hold
     * it. So mask 8 passes whenever the quest is not held.
     */
    public static boolean checkQuestCondition(short questId, byte mask) {
        boolean matches = false;
        if (questId == 0) {
            matches = true;
        } else if ((mask & 1) > 0 && isQuestDone(questId)) {
            matches = true;
        } else {
            QuestData[] quests = instance.player.skillBook;
            byte flags;
            found: {
                if (quests != null) {
                    for (int i = 0; i < quests.length; i++) {
                        if (quests[i] != null && quests[i].id == questId) {
                            flags = quests[i].getFlags();
                            break found;
                        }
                    }
                }
                flags = 8;
            }
            if ((flags & mask) > 0) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Sends over the socket unless forceUrl is set or useSocket is false, resetting the transport
     * first; otherwise it sends the HTTP request of the queue. Both paths pack and remove queued
     * packets.
     */
    public static int drainQueue(boolean forceUrl) {
        int result;
        if (useSocket && !forceUrl) {
            SocketTransport.reset();
            result = SocketTransport.send(buildParams(false));
        } else {
            result = send(nextQueuedMessage());
        }
        return result;
    }

    /**
     * Elements 0 to 5 map to none, metal, wood, water, fire and earth; any other value shows the
     * unknown text followed by the number.
     */
    public static String getPropertyName(int element) {
        String name;
        switch (element) {
            case 0:
                name = MainActivity.instance.getString(R.string.none);
                break;
            case 1:
                name = MainActivity.instance.getString(R.string.metal);
                break;
            case 2:
                name = MainActivity.instance.getString(R.string.wood);
                break;
            case 3:
                name = MainActivity.instance.getString(R.string.water);
                break;
            case 4:
                name = MainActivity.instance.getString(R.string.fire);
                break;
            case 5:
                name = MainActivity.instance.getString(R.string.earth);
                break;
            default:
                name = MainActivity.instance.getString(R.string.unknown) + element;
                break;
        }
        return name;
    }

    /**
     * Returns the first skill whose skillId equals id; null for a null vector or no match.
     */
    public static Skill2 findSkill(Vector skills, short id) {
        if (skills != null) {
            for (int i = 0; i < skills.size(); i++) {
                Skill2 skill = (Skill2) skills.elementAt(i);
                if (skill.skillId == id) {
                    return skill;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finds a frame by name, in this order, returning the first hit: overlay and UI loaders, scene
     * units, other units (then again with carried sprites), NPCs, the player's loaders and carried
     * sprite, the main, scene and effect loaders, and last the battle scene's battlers, type-10
     * entities and effect loaders. A new loader belongs where its priority lies, since earlier
     * matches hide later ones.
     */
    public static SpriteSheet findFrame(String name) {
        SpriteSheet frame;
        if (name != null && name.trim().length() != 0) {
            if (overlayLoader != null) {
                frame = overlayLoader.findFrame(name);
                if (frame != null) {
                    return frame;
                }
            }
            if (uiLoader != null) {
                frame = uiLoader.findFrame(name);
                if (frame != null) {
                    return frame;
                }
            }
            frame = findFrameIn(name, instance.sceneUnits, false);
            if (frame == null) {
                frame = findFrameIn(name, units, false);
                if (frame == null) {
                    frame = findFrameIn(name, units, true);
                    if (frame == null) {
                        frame = findFrameIn(name, npcs, false);
                        if (frame == null) {
                            if (instance.player != null) {
                                AnimatedSprite player = instance.player;
                                if (player == null) {
                                    frame = null;
                                } else {
                                    ImageLoader loader = player.getAnimationData();
                                    if (loader != null && name != null && name.trim().length() != 0) {
                                        frame = loader.findFrame(name);
                                    } else {
                                        frame = null;
                                    }
                                }
                                if (frame != null) {
                                    return frame;
                                }
                                ImageLoader playerEffects = instance.player.loader;
                                if (playerEffects != null && name != null && name.trim().length() != 0) {
                                    frame = playerEffects.findFrame(name);
                                } else {
                                    frame = null;
                                }
                                if (frame != null) {
                                    return frame;
                                }
                                // The carried sprite's effect loader is tried here and, after its
                                // animation data, once more below.
                                if (instance.player.carried != null) {
                                    ImageLoader mountLoader = instance.player.carried.loader;
                                    if (mountLoader != null && name != null && name.trim().length() != 0) {
                                        frame = mountLoader.findFrame(name);
                                    } else {
                                        frame = null;
                                    }
                                    if (frame != null) {
                                        return frame;
                                    }
                                }
                                if (instance.player.carried != null) {
                                    AnimatedSprite carried = instance.player.carried;
                                    if (carried == null) {
                                        frame = null;
                                    } else {
                                        ImageLoader loader = carried.getAnimationData();
                                        if (loader != null && name != null && name.trim().length() != 0) {
                                            frame = loader.findFrame(name);
                                        } else {
                                            frame = null;
                                        }
                                    }
                                    if (frame != null) {
                                        return frame;
                                    }
                                    ImageLoader carriedEffects = instance.player.carried.loader;
                                    if (carriedEffects != null && name != null && name.trim().length() != 0) {
                                        frame = carriedEffects.findFrame(name);
                                    } else {
                                        frame = null;
                                    }
                                    if (frame != null) {
                                        return frame;
                                    }
                                }
                            }
                            ImageLoader main = mainLoader;
                            if (main != null && name != null && name.trim().length() != 0) {
                                frame = main.findFrame(name);
                            } else {
                                frame = null;
                            }
                            if (frame == null) {
                                ImageLoader scene = sceneLoader;
                                if (scene != null && name != null && name.trim().length() != 0) {
                                    frame = scene.findFrame(name);
                                } else {
                                    frame = null;
                                }
                                if (frame == null) {
                                    ImageLoader effects = effectLoader;
                                    if (effects != null && name != null && name.trim().length() != 0) {
                                        frame = effects.findFrame(name);
                                    } else {
                                        frame = null;
                                    }
                                    if (frame == null) {
                                        // The battle scene is searched only while one is active.
                                        if (GameView.activeScene != null) {
                                            Role[] roles = GameView.activeScene.allBattlers;
                                            searchRoles: {
                                                if (roles != null && name != null && name.trim().length() != 0) {
                                                    for (int i = roles.length - 1; i >= 0; i--) {
                                                        if (roles[i] != null) {
                                                            ImageLoader loader = roles[i].getAnimationData();
                                                            if (loader != null) {
                                                                frame = loader.findFrame(name);
                                                                if (frame != null) {
                                                                    break searchRoles;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    frame = null;
                                                } else {
                                                    frame = null;
                                                }
                                            }
                                            if (frame != null) {
                                                return frame;
                                            }
                                            Vector entities = GameView.activeScene.getEntities();
                                            searchEntities: {
                                                if (entities != null && name != null && name.trim().length() != 0) {
                                                    for (int i = entities.size() - 1; i >= 0; i--) {
                                                        Sprite entity = (Sprite) entities.elementAt(i);
                                                        // Only entities of type 10 are cast to animated
                                                        // sprites and searched.
                                                        if (entity.type == 10) {
                                                            ImageLoader loader = ((AnimatedSprite) entity).getAnimationData();
                                                            if (loader != null) {
                                                                frame = loader.findFrame(name);
                                                                if (frame != null) {
                                                                    break searchEntities;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    frame = null;
                                                } else {
                                                    frame = null;
                                                }
                                            }
                                            if (frame != null) {
                                                return frame;
                                            }
                                            if (GameView.activeScene.effectLoaders != null) {
                                                for (int i = 0; i < GameView.activeScene.effectLoaders.length; i++) {
                                                    ImageLoader loader = GameView.activeScene.effectLoaders[i];
                                                    if (loader != null && name != null && name.trim().length() != 0) {
                                                        frame = loader.findFrame(name);
                                                    } else {
                                                        frame = null;
                                                    }
                                                    if (frame != null) {
                                                        return frame;
                                                    }
                                                }
                                            }
                                        }
                                        frame = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            frame = null;
        }
        return frame;
    }

    /**
     * The same search as findFrame(name) with a frame id, plus two more stops: the carried sprites
     * of the player's followers, when the player has subordinates, and the mount of the player's
     * carried sprite.
     */
    public static SpriteSheet findFrame(String name, int id) {
        int effectIndex = 0;
        SpriteSheet frame;
        if (name != null && name.trim().length() != 0) {
            if (overlayLoader != null) {
                frame = overlayLoader.findFrame(name, id);
                if (frame != null) {
                    return frame;
                }
            }
            if (uiLoader != null) {
                frame = uiLoader.findFrame(name, id);
                if (frame != null) {
                    return frame;
                }
            }
            frame = findFrameIn(name, id, instance.sceneUnits, false);
            if (frame == null) {
                frame = findFrameIn(name, id, units, false);
                if (frame == null) {
                    frame = findFrameIn(name, id, units, true);
                    if (frame == null) {
                        frame = findFrameIn(name, id, npcs, false);
                        if (frame == null) {
                            if (instance.player != null) {
                                AnimatedSprite player = instance.player;
                                if (player == null) {
                                    frame = null;
                                } else {
                                    ImageLoader loader = player.getAnimationData();
                                    if (loader != null && name != null && name.trim().length() != 0) {
                                        frame = loader.findFrame(name, id);
                                    } else {
                                        frame = null;
                                    }
                                }
                                if (frame != null) {
                                    return frame;
                                }
                                ImageLoader playerEffects = instance.player.loader;
                                if (playerEffects != null && name != null && name.trim().length() != 0) {
                                    frame = playerEffects.findFrame(name, id);
                                } else {
                                    frame = null;
                                }
                                if (frame != null) {
                                    return frame;
                                }
                                if (instance.player.carried != null) {
                                    ImageLoader mountLoader = instance.player.carried.loader;
                                    if (mountLoader != null && name != null && name.trim().length() != 0) {
                                        frame = mountLoader.findFrame(name, id);
                                    } else {
                                        frame = null;
                                    }
                                    if (frame != null) {
                                        return frame;
                                    }
                                }
                                Vector team = instance.player.followers;
                                if (instance.player.hasSubordinates() && team != null && !team.isEmpty()) {
                                    for (int i = 0; i < team.size(); i++) {
                                        Unit member = (Unit) team.get(i);
                                        if (member != null && member.carried != null) {
                                            ImageLoader mountLoader = member.carried.loader;
                                            if (mountLoader != null && name != null && name.trim().length() != 0) {
                                                frame = mountLoader.findFrame(name, id);
                                            } else {
                                                frame = null;
                                            }
                                            if (frame != null) {
                                                return frame;
                                            }
                                        }
                                    }
                                }
                                if (instance.player.carried != null) {
                                    AnimatedSprite carried = instance.player.carried;
                                    if (carried == null) {
                                        frame = null;
                                    } else {
                                        ImageLoader loader = carried.getAnimationData();
                                        if (loader != null && name != null && name.trim().length() != 0) {
                                            frame = loader.findFrame(name, id);
                                        } else {
                                            frame = null;
                                        }
                                    }
                                    if (frame != null) {
                                        return frame;
                                    }
                                    if (instance.player.carried.mount != null) {
                                        ImageLoader mountLoader = instance.player.carried.mount.loader;
                                        if (mountLoader != null && name != null && name.trim().length() != 0) {
                                            frame = mountLoader.findFrame(name, id);
                                        } else {
                                            frame = null;
                                        }
                                        if (frame != null) {
                                            return frame;
                                        }
                                    }
                                    ImageLoader carriedEffects = instance.player.carried.loader;
                                    if (carriedEffects != null && name != null && name.trim().length() != 0) {
                                        frame = carriedEffects.findFrame(name, id);
                                    } else {
                                        frame = null;
                                    }
                                    if (frame != null) {
                                        return frame;
                                    }
                                }
                            }
                            ImageLoader main = mainLoader;
                            if (main != null && name != null && name.trim().length() != 0) {
                                frame = main.findFrame(name, id);
                            } else {
                                frame = null;
                            }
                            if (frame == null) {
                                ImageLoader scene = sceneLoader;
                                if (scene != null && name != null && name.trim().length() != 0) {
                                    frame = scene.findFrame(name, id);
                                } else {
                                    frame = null;
                                }
                                if (frame == null) {
                                    ImageLoader effects = effectLoader;
                                    if (effects != null && name != null && name.trim().length() != 0) {
                                        frame = effects.findFrame(name, id);
                                    } else {
                                        frame = null;
                                    }
                                    if (frame == null) {
                                        if (GameView.activeScene != null) {
                                            Role[] roles = GameView.activeScene.allBattlers;
                                            searchRoles: {
                                                if (roles != null && name != null && name.trim().length() != 0) {
                                                    for (int i = roles.length - 1; i >= 0; i--) {
                                                        AnimatedSprite role = roles[i];
                                                        if (role != null) {
                                                            ImageLoader loader = role.getAnimationData();
                                                            if (loader != null) {
                                                                frame = loader.findFrame(name, id);
                                                                if (frame != null) {
                                                                    break searchRoles;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    frame = null;
                                                } else {
                                                    frame = null;
                                                }
                                            }
                                            if (frame != null) {
                                                return frame;
                                            }
                                            Vector entities = GameView.activeScene.getEntities();
                                            searchEntities: {
                                                if (entities != null && name != null && name.trim().length() != 0) {
                                                    for (int i = entities.size() - 1; i >= 0; i--) {
                                                        Sprite entity = (Sprite) entities.elementAt(i);
                                                        if (entity.type == 10) {
                                                            AnimatedSprite sprite = (AnimatedSprite) entity;
                                                            if (sprite == null) {
                                                                frame = null;
                                                            } else {
                                                                ImageLoader loader = sprite.getAnimationData();
                                                                if (loader != null && name != null && name.trim().length() != 0) {
                                                                    frame = loader.findFrame(name, id);
                                                                } else {
                                                                    frame = null;
                                                                }
                                                            }
                                                            if (frame != null) {
                                                                break searchEntities;
                                                            }
                                                        }
                                                    }
                                                    frame = null;
                                                } else {
                                                    frame = null;
                                                }
                                            }
                                            if (frame != null) {
                                                return frame;
                                            }
                                            if (GameView.activeScene.effectLoaders != null) {
                                                for (; effectIndex < GameView.activeScene.effectLoaders.length; effectIndex++) {
                                                    ImageLoader loader = GameView.activeScene.effectLoaders[effectIndex];
                                                    if (loader != null && name != null && name.trim().length() != 0) {
                                                        frame = loader.findFrame(name, id);
                                                    } else {
                                                        frame = null;
                                                    }
                                                    if (frame != null) {
                                                        return frame;
                                                    }
                                                }
                                            }
                                        }
                                        frame = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            frame = null;
        }
        return frame;
    }

    /**
     * Returns the first loader whose name equals name, walking from the last sprite; with
     * withCarried a unit's carried sprite is checked right after it.
     */
    private static ImageLoader findLoaderIn(String name, Vector sprites, boolean withCarried) {
        if (name != null && name.trim().length() != 0 && sprites != null) {
            for (int i = sprites.size() - 1; i >= 0; i--) {
                AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
                ImageLoader loader = sprite.getAnimationData();
                if (loader != null && loader.getName().equals(name)) {
                    return loader;
                }
                if (withCarried && sprite instanceof Unit) {
                    loader = matchLoader(name, ((Unit) sprite).carried);
                    if (loader != null) {
                        return loader;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Maps an NPC's speed 55 to 79 onto mission marks 0 to 24 and loads micon_<speed>.png the
     * first time: speed 60 uses entry 5 and micon_60.png. Other speeds give null. micons must
     * already exist, as loadMissionIcons creates it.
     */
    public static CachedImage getMissionIcon(Npc npc) {
        CachedImage icon;
        if (npc.speed >= 55 && npc.speed <= 79) {
            if (micons[npc.speed - 55] == null) {
                micons[npc.speed - 55] = CachedImage.fromResource(
                        Layout.resourceId("micon_" + (int) npc.speed + ".png", "drawable"));
            }
            icon = micons[npc.speed - 55];
        } else {
            icon = null;
        }
        return icon;
    }

    /**
     * Builds a GET query from the session (u, s), the map id (empty with no map), the game id (t)
     * and the encoded packets (c); p stays empty. The ready packets are kept on the request.
     */
    private static NetRequest buildRequest(Packet[] packets) {
        String query = new StringBuilder("u=").append(uid).append("&s=").append(sid).append("&p=&m=")
                .append(currentMap == null ? "" : "" + (int) currentMapId).append("&t=").append(gameId).append("&c=")
                .append(Packet.encode(packets)).toString();
        NetRequest request = new NetRequest(query);
        attachAckPackets(request, packets);
        return request;
    }

    public static NetParams nextControlMessage() {
        return buildParams(false);
    }

    /**
     * Hides the NPC, clears its flag-hidden and blocked states, resets its direction to -1 and
     * stamps the current time.
     */
    public static void resetNpc(byte id) {
        Npc npc = findNpc((int) id);
        if (npc != null) {
            npc.setFlagHidden(false);
            npc.setBlocked(false);
            npc.setHidden(true);
            npc.setDirection((byte) -1);
            npc.lastTime = System.currentTimeMillis();
        }
    }

    public static void applyToTeam(int roleId, String roleName) {
        applyTeam(roleId, roleName, null);
    }

    /**
     * Works like inviteTeam, with the apply packet and texts: refused while peddling, listener
     * registered before sending, a blue-name tip only in state 11 without an overlay, and a
     * yellow-name line always added.
     */
    public static void applyTeam(int roleId, String roleName, ResultListener listener) {
        if (instance.player.isPeddling()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_apply_team_peddle));
        } else {
            Packet packet = Packet.applyTeam(roleId);
            if (listener != null) {
                sendPacket(packet, listener);
            }
            GameView.send(false, packet);
            if (roleName != null) {
                if (GameView.currentState == 11 && !TouchDispatcher.isOverlayTop()) {
                    String prefix = MainActivity.instance.getString(R.string.tip_apply_team_1);
                    GameView.instance.showTip(prefix + "#0000ff" + roleName + "#"
                            + MainActivity.instance.getString(R.string.tip_apply_team_2));
                }
                String prefix = MainActivity.instance.getString(R.string.tip_apply_team_1);
                String text = prefix + "#ffff00" + roleName + "#"
                        + MainActivity.instance.getString(R.string.tip_apply_team_2);
                addSystemMessage(text);
                ChatChannelPanel.add(ChatMessage.create(text), 7);
            }
        }
    }

    /**
     * Stores the character's chatMessagesAlt lines under its id in mmo3_msg, replacing any old
     * entry. A null array is first replaced by an empty one, so the entry is written with 0 lines.
     */
    public static final void saveNotes(PlayerCharacter character) {
        if (character != null) {
            Integer key = new Integer(character.tileId);
            Hashtable notes = loadMessageNotes();
            if (notes == null) {
                notes = new Hashtable();
            } else if (notes.containsKey(key)) {
                notes.remove(key);
            }
            if (character.chatMessagesAlt == null) {
                character.chatMessagesAlt = new String[0];
            }
            notes.put(key, character.chatMessagesAlt);
            saveMessageNotes(notes);
        }
    }

    public static void addTeamMessage(ChatMessage message) {
        ChatChannelPanel.add(message, 7);
    }

    /**
     * Appends to the send queue; null is ignored.
     */
    public static void queuePacket(Packet packet) {
        if (packet != null) {
            outgoingPackets.addElement(packet);
        }
    }

    /** The commands waiting to be sent. */
    public static Vector pendingRequests() {
        return outgoingPackets;
    }

    /**
     * Chooses the server with this address ("host:port", one of serverHosts): its socket port goes
     * to SocketTransport and its index to serverId. Returns the game url of that server (the path
     * of serverUrls[0] on that host), for serverUrl; with no address, serverUrl as it is.
     */
    public static String lookupServer(String address) {
        if (address == null || address.length() == 0) {
            return serverUrl;
        }
        for (int i = 0; serverHosts != null && i < serverHosts.length; i++) {
            if (address.equals(serverHosts[i])) {
                serverId = i;
                if (serverPorts != null && serverPorts[i] > 0) {
                    serverPortNumber = serverPorts[i];
                    SocketTransport.setPort(serverPortNumber);
                }
                break;
            }
        }
        String base = serverUrls[0];
        return "http://" + address + base.substring(base.indexOf('/', base.indexOf("://") + 3));
    }

    /**
     * Sets the quest's bit in extraBytes: id 19 sets bit 3 of byte 2. Negative ids and ids past
     * the array are ignored; extraBytes must not be null.
     */
    public static void markQuestDone(short questId) {
        if (instance.player != null) {
            byte[] doneBits = instance.player.extraBytes;
            if (questId >= 0) {
                int byteIndex = questId / 8;
                int bit = questId % 8;
                if (byteIndex >= 0 && byteIndex < doneBits.length) {
                    doneBits[byteIndex] = (byte) (1 << bit | doneBits[byteIndex]);
                }
            }
        }
    }

    /**
     * A tile is passable when the map calls it walkable and no visible NPC stands on it.
     */
    public static boolean isPassable(int tileX, int tileY) {
        if (currentMap != null && currentMap.isWalkable(tileX, tileY)) {
            for (int i = npcs.size() - 1; i >= 0; i--) {
                Npc npc = (Npc) npcs.elementAt(i);
                if (npc != null && !npc.isHidden() && npc.tileX == tileX && npc.tileY == tileY) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks every tile that a step from (x, y) by (dx, dy) would cover: one tile when the target
     * lies on a tile corner, two when it lies inside a tile in one axis, four in both. With
     * 16-pixel tiles, target (40, 32) covers columns 2 and 3 of row 2. Any blocked tile gives
     * false.
     */
    public static boolean isPassable(int x, int y, int dx, int dy) {
        boolean free = false;
        int targetX = x + dx;
        int targetY = y + dy;
        int[][] cells;
        if (targetX % WorldMap.tileWidth != 0 && targetY % WorldMap.tileHeight != 0) {
            cells = new int[][]{{targetX / WorldMap.tileWidth, targetY / WorldMap.tileHeight + 1},
                    {targetX / WorldMap.tileWidth, targetY / WorldMap.tileHeight},
                    {targetX / WorldMap.tileWidth + 1, targetY / WorldMap.tileHeight + 1},
                    {targetX / WorldMap.tileWidth + 1, targetY / WorldMap.tileHeight}};
        } else if (targetY % WorldMap.tileHeight != 0) {
            cells = new int[][]{{targetX / WorldMap.tileWidth, targetY / WorldMap.tileHeight + 1},
                    {targetX / WorldMap.tileWidth, targetY / WorldMap.tileHeight}};
        } else if (targetX % WorldMap.tileWidth != 0) {
            cells = new int[][]{{targetX / WorldMap.tileWidth, targetY / WorldMap.tileHeight},
                    {targetX / WorldMap.tileWidth + 1, targetY / WorldMap.tileHeight}};
        } else {
            cells = new int[][]{{targetX / WorldMap.tileWidth, targetY / WorldMap.tileHeight}};
        }
        for (int i = 0; i < cells.length; i++) {
            int[] cell = cells[i];
            if (cell != null && cell.length >= 2 ? !isPassable(cell[0], cell[1]) : true) {
                return free;
            }
        }
        free = true;
        return free;
    }

    /**
     * Packs queued packets into one body: a count byte, the bytes of each packet that fits the
     * remaining budget, then a file request sized to what is left. Packing stops at the first
     * packet that does not fit; it and later ones stay queued. Budget 100 and packets of 40, 50
     * and 30 bytes pack two, leaving 10.
     */
    private static byte[] encodePackets(int maxBytes, NetRequest request) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try {
            // Placeholder for the count, overwritten at the end once it is known.
            out.writeByte(0);
            long now = System.currentTimeMillis();
            // Adds a stats packet at most every 300000 ms while enabled; it joins the queue before
            // packing, so it may go out in this same body.
            if (statsEnabled && now - lastStatTime > 300000L) {
                Packet stats = Packet.stats(statCount, statTime, statValue);
                if (stats != null) {
                    outgoingPackets.addElement(stats);
                }
                statCount = 0;
                statTime = 0L;
                statValue = 0;
                lastStatTime = now;
            }
            if (ackPackets == null) {
                ackPackets = new Vector();
            } else if (!ackPackets.isEmpty()) {
                ackPackets.removeAllElements();
            }
            int size = outgoingPackets.size();
            // ids gets the serial of each packet visited, including the one that stops the loop;
            // slots after it stay 0.
            request.ids = new int[size];
            int written = 0;
            for (int i = 0; i < size; i++) {
                Packet packet = (Packet) outgoingPackets.elementAt(i);
                request.ids[i] = packet.serial;
                byte[] bytes = packet.toBytes();
                // The ready check runs before the size check, so a ready packet that does not fit
                // is still listed on the request.
                if (packet.ready) {
                    ackPackets.addElement(packet);
                }
                if (maxBytes < bytes.length) {
                    break;
                }
                maxBytes -= bytes.length;
                written++;
                out.write(bytes);
            }
            if (request != null && ackPackets.size() > 0) {
                int ackCount = ackPackets.size();
                request.packets = new Packet[ackCount];
                for (int i = 0; i < ackCount; i++) {
                    request.packets[i] = (Packet) ackPackets.elementAt(i);
                }
            }
            // Removes from the front exactly the packets written; the rest keep their order for
            // the next call.
            if (written >= outgoingPackets.size()) {
                outgoingPackets.removeAllElements();
            } else {
                for (int i = 0; i < written; i++) {
                    outgoingPackets.removeElementAt(0);
                }
            }
            Packet fileRequest = Packet.requestFiles(pendingNames, maxBytes);
            if (fileRequest != null) {
                out.write(fileRequest.toBytes());
                // The file request counts as one more entry in the leading byte.
                written++;
            }
            byte[] bytes = byteOut.toByteArray();
            // written is stored as a single byte.
            bytes[0] = (byte) written;
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(byteOut);
            Layout.closeQuietly(out);
        }
        return null;
    }

    /**
     * Schools 1 to 5 give their detail texts; any other value, 0 included, shows the unknown text
     * followed by the number.
     */
    public static String schoolDetail(int school) {
        String detail;
        switch (school) {
            case 1:
                detail = wdDetail;
                break;
            case 2:
                detail = xyDetail;
                break;
            case 3:
                detail = ggDetail;
                break;
            case 4:
                detail = tmDetail;
                break;
            case 5:
                detail = mjDetail;
                break;
            default:
                detail = MainActivity.instance.getString(R.string.unknown) + school;
                break;
        }
        return detail;
    }

    /**
     * Returns the first role whose tileId equals id; null for a null vector or no match.
     */
    public static Role findRole(Vector roles, short id) {
        if (roles != null) {
            for (int i = 0; i < roles.size(); i++) {
                Role role = (Role) roles.elementAt(i);
                if (role.tileId == id) {
                    return role;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finds the first NPC whose box holds (x, y): its width and height, or one tile without
     * animation data, centred on its tile horizontally and standing on the tile's bottom edge.
     * With tiles 32 wide and an NPC 48 wide at posX 100, the box runs from x 92 to 140.
     */
    public static Npc npcAt(int x, int y) {
        if (npcs != null) {
            for (int i = 0; i < npcs.size(); i++) {
                Npc npc = (Npc) npcs.elementAt(i);
                int width;
                if (npc.getAnimationData() == null) {
                    width = WorldMap.tileWidth;
                } else {
                    width = npc.width;
                }
                int height;
                if (npc.getAnimationData() == null) {
                    height = WorldMap.tileHeight;
                } else {
                    height = npc.height;
                }
                if (Layout.isInside(npc.posX + WorldMap.tileWidth / 2 - width / 2, npc.posY + WorldMap.tileHeight - height,
                        width, height, x, y)) {
                    return npc;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finds a loaded animation by name in nearly the order of findFrame, except that the overlay
     * and UI loaders come after the NPCs here.
     */
    public static ImageLoader findLoader(String name) {
        ImageLoader loader;
        if (name != null && name.trim().length() != 0) {
            loader = findLoaderIn(name, instance.sceneUnits, false);
            if (loader == null) {
                loader = findLoaderIn(name, units, false);
                if (loader == null) {
                    loader = findLoaderIn(name, units, true);
                    if (loader == null) {
                        loader = findLoaderIn(name, npcs, false);
                        if (loader == null) {
                            if (overlayLoader != null && overlayLoader.getName().equals(name)) {
                                loader = overlayLoader;
                            } else if (uiLoader != null && uiLoader.getName().equals(name)) {
                                loader = uiLoader;
                            } else {
                                if (instance.player != null) {
                                    loader = matchLoader(name, instance.player);
                                    if (loader != null) {
                                        return loader;
                                    }
                                    loader = matchLoader(name, instance.player.loader);
                                    if (loader != null) {
                                        return loader;
                                    }
                                    if (instance.player.carried != null) {
                                        loader = matchLoader(name, instance.player.carried);
                                        if (loader != null) {
                                            return loader;
                                        }
                                        loader = matchLoader(name, instance.player.carried.loader);
                                        if (loader != null) {
                                            return loader;
                                        }
                                    }
                                }
                                loader = matchLoader(name, mainLoader);
                                if (loader == null) {
                                    loader = matchLoader(name, sceneLoader);
                                    if (loader == null) {
                                        loader = matchLoader(name, effectLoader);
                                        if (loader == null) {
                                            if (GameView.activeScene != null) {
                                                Role[] roles = GameView.activeScene.allBattlers;
                                                searchRoles: {
                                                    if (name != null && name.trim().length() != 0 && roles != null) {
                                                        for (int i = roles.length - 1; i >= 0; i--) {
                                                            if (roles[i] != null) {
                                                                loader = roles[i].getAnimationData();
                                                                if (loader != null && loader.getName().equals(name)) {
                                                                    break searchRoles;
                                                                }
                                                            }
                                                        }
                                                        loader = null;
                                                    } else {
                                                        loader = null;
                                                    }
                                                }
                                                if (loader != null) {
                                                    return loader;
                                                }
                                                Vector entities = GameView.activeScene.getEntities();
                                                searchEntities: {
                                                    if (name != null && name.trim().length() != 0 && entities != null) {
                                                        for (int i = entities.size() - 1; i >= 0; i--) {
                                                            Sprite entity = (Sprite) entities.elementAt(i);
                                                            if (entity.type == 10) {
                                                                loader = ((AnimatedSprite) entity).getAnimationData();
                                                                if (loader != null && loader.getName().equals(name)) {
                                                                    break searchEntities;
                                                                }
                                                            }
                                                        }
                                                        loader = null;
                                                    } else {
                                                        loader = null;
                                                    }
                                                }
                                                if (loader != null) {
                                                    return loader;
                                                }
                                                if (GameView.activeScene.effectLoaders != null) {
                                                    for (int i = 0; i < GameView.activeScene.effectLoaders.length; i++) {
                                                        loader = matchLoader(name, GameView.activeScene.effectLoaders[i]);
                                                        if (loader != null) {
                                                            return loader;
                                                        }
                                                    }
                                                }
                                            }
                                            loader = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            loader = null;
        }
        return loader;
    }

    public static NetRequest nextQueuedMessage() {
        String query = new StringBuilder("u=").append(uid).append("&s=").append(sid).append("&p=")
                .append(instance.player == null ? "" : (Object) Integer.valueOf(instance.player.tileId)).append("&m=")
                .append(currentMap == null ? "" : (Object) Short.valueOf(currentMapId)).append("&c=").toString();
        // the whole URL has to stay below 1000 characters after encoding
        int maxBytes = (1000 - query.length() - serverUrl.length() - 4) / 4 * 3;
        NetRequest request = new NetRequest("");
        request.url = query + buildPayloadString(maxBytes, request);
        return request;
    }

    /**
     * Appends the NPC only when no NPC with its id is known yet; a repeated id is dropped.
     */
    public static void addNpc(Npc npc) {
        if (npc != null && findNpc(npc.tileId) == null) {
            npcs.addElement(npc);
        }
    }

    /**
     * Restores the saved lines only when their count equals the character's current array length;
     * otherwise the current lines stay.
     */
    public static final void restoreNotes(PlayerCharacter character) {
        if (character != null) {
            Integer key = new Integer(character.tileId);
            Hashtable notes = loadMessageNotes();
            if (notes != null) {
                String[] lines = (String[]) notes.get(key);
                if (lines != null && character.chatMessagesAlt != null && lines.length == character.chatMessagesAlt.length) {
                    character.chatMessagesAlt = lines;
                }
            }
        }
    }

    /**
     * Routes an incoming control: scene controls go straight to the active battle scene and are
     * dropped without one; controls for one unit go to it, or wait in orphanControls until it
     * appears; the rest queue in queuedControls for nextState.
     */
    public static void send(Packet packet) {
        if (packet != null) {
            if (packet.isSceneControl()) {
                if (GameView.activeScene != null) {
                    GameView.activeScene.handlePacket(packet);
                }
            } else if (packet.targetId != -1 && !packet.isBroadcast()) {
                Unit unit = findUnit(packet.targetId);
                if (unit != null) {
                    unit.handlePacket(packet);
                } else {
                    orphanControls.add(packet);
                }
            } else {
                queuedControls.addElement(packet);
            }
        }
    }

    public static void setOnlineVisible(boolean visible) {
        onlineVisible = visible;
    }

    private static boolean hasFrame(String name, int id) {
        return findFrame(name, id) != null;
    }

    /**
     * Removes a held quest: stops following it, resets the progress of each finish action of type
     * 2 by rewriting its data as target id, name, required count and a progress byte of 0, then
     * frees the slot. Returns false when the quest is not held.
     */
    public static boolean abandonQuest(short questId) {
        if (instance.player != null) {
            QuestData[] quests = instance.player.skillBook;
            if (quests != null) {
                for (int i = 0; i < quests.length; i++) {
                    if (quests[i] != null && quests[i].id == questId) {
                        if (ChatInfo.instance != null) {
                            ChatInfo.instance.removeFollow(questId);
                        }
                        QuestData quest = quests[i];
                        if (quest.finishActions != null) {
                            for (int j = 0; j < quest.finishActions.length; j++) {
                                Condition action = quest.finishActions[j];
                                if (action != null && action.type == 2 && action.type == 2) {
                                    ByteArrayInputStream byteIn = new ByteArrayInputStream(action.data);
                                    DataInputStream in = new DataInputStream(byteIn);
                                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                                    DataOutputStream out = new DataOutputStream(byteOut);
                                    try {
                                        short targetId = in.readShort();
                                        String targetName = in.readUTF();
                                        byte required = in.readByte();
                                        out.writeShort(targetId);
                                        out.writeUTF(targetName);
                                        out.writeByte(required);
                                        out.writeByte(0);
                                        action.data = byteOut.toByteArray();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        Layout.closeQuietly((InputStream) in);
                                        Layout.closeQuietly(byteIn);
                                        Layout.closeQuietly(out);
                                        Layout.closeQuietly(byteOut);
                                    }
                                }
                            }
                        }
                        quests[i] = null;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Same as drainQueue without forceUrl: socket when useSocket, else the HTTP queue request.
     */
    public static int refreshSession() {
        int result;
        if (useSocket) {
            SocketTransport.reset();
            result = SocketTransport.send(buildParams(false));
        } else {
            result = send(nextQueuedMessage());
        }
        return result;
    }

    // returns the only available quest action of the npc (flag | index), or -1
    static int indexOfNpc(Npc npc) {
        int result = -1;
        int questIndex = 0;
        QuestData[] quests = instance.player.skillBook;
        int count;
        int action;
        if (quests != null) {
            action = -1;
            count = 0;
            for (int i = 0; i < quests.length; i++) {
                QuestData quest = quests[i];
                // A held quest counts when its target is this map and its repeatType holds this
                // NPC's id; its action is 0x8000 | slot.
                if (quest != null && quest.targetId == currentMapId && quest.repeatType == npc.tileId) {
                    count++;
                    action = 0x8000 | i;
                }
            }
            if (hasTrackedCondition(npc)) {
                return result;
            }
        } else {
            action = -1;
            count = 0;
        }
        if (npc.tasks != null) {
            for (; questIndex < npc.tasks.size(); questIndex++) {
                QuestData quest = (QuestData) npc.tasks.elementAt(questIndex);
                short id = quest.id;
                // An NPC task counts when it is not held, not finished, can be accepted, and no
                // held quest has its subType; its action is 0x10000 | task index.
                if ((instance.player == null ? null : instance.player.findQuest(id)) == null && !isQuestDone(quest.id)
                        && quest.canAccept() && findByTypeId(quest.subType) == null) {
                    count++;
                    action = 0x10000 | questIndex;
                }
            }
            if (hasTrackedCondition(npc)) {
                return result;
            }
        }
        // Only a single candidate is returned: two held quests and one task give three candidates
        // and -1.
        if (count == 1) {
            result = action;
        }
        return result;
    }

    public static String genderName(int gender) {
        String name;
        switch (gender) {
            case 0:
                name = MainActivity.instance.getString(R.string.female);
                break;
            case 1:
                name = MainActivity.instance.getString(R.string.male);
                break;
            default:
                name = MainActivity.instance.getString(R.string.unknown) + gender;
                break;
        }
        return name;
    }

    /**
     * The host at the same index as the name in serverNames; null when either list is missing or
     * the name is absent.
     */
    public static String serverHost(String name) {
        if (name != null && serverNames != null && serverHosts != null) {
            for (int i = 0; i < serverNames.length; i++) {
                if (name.equals(serverNames[i])) {
                    return serverHosts[i];
                }
            }
            return null;
        }
        return null;
    }

    public static QuestData findQuest(short questId) {
        return instance.player == null ? null : instance.player.findQuest(questId);
    }

    /**
     * Hands a resolved reply for the player, or a broadcast, to the listener waiting under its
     * serial; without one, opcode 10 goes to ItemPanel's listener. The listener is then dropped,
     * except after opcode 0 replies whose code is -36 or whose status byte is 186, which keep it
     * for another reply; an unreadable payload also keeps it.
     */
    public static void notifyListener(Packet packet) {
        if (packet.isResolved() && controlListeners.size() > 0
                && (instance.player != null && packet.targetId == instance.player.tileId || packet.isBroadcast())) {
            Log.d("HK", "notifyControlListener control.type:" + (int) packet.opcode + ",control.serial:" + packet.serial);
            Integer key = new Integer(packet.serial);
            ResultListener listener = (ResultListener) controlListeners.get(key);
            if (listener == null) {
                if (packet.opcode == 10 && ItemPanel.resultListener != null) {
                    ItemPanel.resultListener.onResult(packet);
                }
            } else {
                listener.onResult(packet);
                if (packet.opcode == 0) {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(packet.payload);
                    DataInputStream in = new DataInputStream(byteIn);
                    try {
                        short code = in.readShort();
                        int status = Layout.toUnsigned((int) in.readByte());
                        if (code != -36 && status != 186) {
                            controlListeners.remove(key);
                        }
                    } catch (IOException e) {}
                } else {
                    controlListeners.remove(key);
                }
            }
        }
    }

    /**
     * The reverse of schoolName for schools 1 to 5, matching the trimmed name; blank or unknown
     * names give 0.
     */
    public static byte getSchoolCode(String name) {
        int school = 0;
        if (name != null && !"".equals(name.trim())) {
            if (MainActivity.instance.getString(R.string.school_wd).equals(name.trim())) {
                school = 1;
            } else if (MainActivity.instance.getString(R.string.school_xy).equals(name.trim())) {
                school = 2;
            } else if (MainActivity.instance.getString(R.string.school_gg).equals(name.trim())) {
                school = 3;
            } else if (MainActivity.instance.getString(R.string.school_tm).equals(name.trim())) {
                school = 4;
            } else if (MainActivity.instance.getString(R.string.school_mj).equals(name.trim())) {
                school = 5;
            }
        }
        return (byte) school;
    }

    /**
     * Checks the player first, then the other units; null when no id matches.
     */
    public static Unit findUnit(int id) {
        PlayerCharacter player = instance.player;
        Unit unit = player;
        if (unit == null || player.tileId != id) {
            for (int i = 0; i < units.size(); i++) {
                unit = (Unit) units.elementAt(i);
                if (id == unit.tileId) {
                    return unit;
                }
            }
            unit = null;
        }
        return unit;
    }

    /**
     * Returns the first held quest with this subType; 0 never matches, and a missing book is not
     * checked for.
     */
    public static QuestData findByTypeId(short itemId) {
        if (instance.player != null) {
            QuestData[] quests = instance.player.skillBook;
            for (int i = 0; i < quests.length; i++) {
                if (itemId != 0 && quests[i] != null && quests[i].subType == itemId) {
                    return quests[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same query as buildRequest with only a heartbeat packet marked ready; no packets are
     * attached to the request.
     */
    public static NetRequest buildHeartbeatRequest() {
        Packet heartbeat = Packet.buildHeartbeat();
        heartbeat.ready = true;
        String query = new StringBuilder("u=").append(uid).append("&s=").append(sid).append("&p=&m=")
                .append(currentMap == null ? "" : "" + (int) currentMapId).append("&t=").append(gameId).append("&c=")
                .append(Packet.encode(new Packet[]{heartbeat})).toString();
        return new NetRequest(query);
    }

    public static void enqueue(Packet packet) {
        if (packet != null) {
            queuedControls.addElement(packet);
        }
    }

    /**
     * True when the NPC has an entry whose quest condition passes: dialog entries (only for
     * type-five NPCs), item entries, shop entries or quest entries. Any non-empty shop list makes
     * it true even when no shop condition passes.
     */
    private static boolean hasTrackedCondition(Npc npc) {
        int index = 0;
        if (npc != null) {
            if (npc.isTypeFive() && npc.dialogIds != null && npc.dialogIds.length > 0) {
                for (int i = 0; i < npc.dialogIds.length; i++) {
                    if (checkQuestCondition(npc.dialogNext[i], npc.dialogExtra[i])) {
                        return true;
                    }
                }
            }
            if (npc.itemIds != null && npc.itemIds.length > 0) {
                for (int i = 0; i < npc.itemIds.length; i++) {
                    if (checkQuestCondition(npc.itemCounts[i], npc.itemFlags[i])) {
                        return true;
                    }
                }
            }
            if (npc.shopIds != null && npc.shopIds.length > 0) {
                for (; index < npc.shopIds.length; index++) {
                    if (checkQuestCondition(npc.shopPrices[index], npc.shopFlags[index])) {
                        return true;
                    }
                }
                return true;
            }
            if (npc.questIds != null && npc.questIds.length > 0) {
                for (int i = 0; i < npc.questIds.length; i++) {
                    if (checkQuestCondition(npc.questRewards[i], npc.questFlags[i])) {
                        return true;
                    }
                }
                return index != 0;
            }
        }
        return index != 0;
    }

    /**
     * Checks the player's name first, then the other units; blank names give null.
     */
    public static Unit findUnitByName(String name) {
        Unit unit;
        if (name != null && name.trim().length() > 0) {
            PlayerCharacter player = instance.player;
            unit = player;
            if (unit == null || !name.equals(player.name)) {
                for (int i = 0; i < units.size(); i++) {
                    unit = (Unit) units.elementAt(i);
                    if (name.equals(unit.name)) {
                        return unit;
                    }
                }
                unit = null;
            }
        } else {
            unit = null;
        }
        return unit;
    }

    /**
     * The player's pet when ownerId is the player and a pet is out; otherwise the pet of the first
     * unit with that id that carries one, or null.
     */
    public static EquipItem findPet(int ownerId) {
        PlayerCharacter player = instance.player;
        if (player == null || player.carried == null || player.tileId != ownerId) {
            for (int i = 0; i < units.size(); i++) {
                Unit unit = (Unit) units.elementAt(i);
                if (unit != null && unit.carried != null && ownerId == unit.tileId) {
                    return unit.carried;
                }
            }
            return null;
        }
        return player.carried;
    }

    /**
     * The first task with this id among the NPCs' task lists, or null.
     */
    public static QuestData findNpcQuest(short questId) {
        QuestData quest;
        if (npcs == null) {
            quest = null;
        } else {
            for (int i = 0; i < npcs.size(); i++) {
                Npc npc = (Npc) npcs.elementAt(i);
                if (npc != null && npc.tasks != null) {
                    quest = npc.findTask(questId);
                    if (quest != null) {
                        return quest;
                    }
                }
            }
            quest = null;
        }
        return quest;
    }

    /**
     * Polls with one packet, or with an extra packet as well when GameView asks for it; in the
     * single case a null poll gives null.
     */
    public static NetRequest buildPollRequest() {
        NetRequest request;
        if (GameView.needsExtraPoll()) {
            request = buildRequest(new Packet[]{Packet.poll(), Packet.pollExtra()});
        } else {
            Packet poll = Packet.poll();
            request = poll == null ? null : buildRequest(new Packet[]{poll});
        }
        return request;
    }

    /**
     * The first NPC whose task list holds this quest, or null.
     */
    public static Npc findNpcWithQuest(short questId) {
        if (npcs != null) {
            for (int i = 0; i < npcs.size(); i++) {
                Npc npc = (Npc) npcs.elementAt(i);
                if (npc != null && npc.tasks != null && npc.findTask(questId) != null) {
                    return npc;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Reads the app options from mmo3_gc in the order saveSettings writes them; a change to one
     * needs the same change in the other. Each call moves launchStage toward 2: on the first call
     * with a record, firstLaunch turns false and launchStage jumps to 2.
     */
    public static final void loadGameConfig() {
        byte[] data = Layout.readRecord("mmo3_gc");
        if (launchStage < 2) {
            launchStage++;
        }
        if (data != null) {
            if (launchStage == 1) {
                firstLaunch = false;
                launchStage++;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);
            try {
                userId = in.readUTF();
                rememberPassword = in.readBoolean();
                userPassword = in.readUTF();
                loginType = in.readByte();
                autoLogin = in.readBoolean();
                rememberServer = in.readBoolean();
                agreedTerms = in.readBoolean();
                lastServerIndex = in.readByte();
                selectedServerName = in.readUTF();
                loginMode = in.readByte();
                useSocket = in.readBoolean();
                // lastUserId records whose character lastRoleName is, so saveSettings can clear it
                // for another user.
                lastUserId = userId;
                lastRoleName = in.readUTF();
                SoundManager.setMusicVolume(in.readInt());
                SoundManager.setEffectVolume(in.readInt());
                localeIndex = in.readByte();
                // The locale is applied as soon as its index is read.
                applyLocale();
                lastMessage = in.readUTF();
                notifyFriend = in.readBoolean();
                notifyGuild = in.readBoolean();
                notifyTeam = in.readBoolean();
                notifyArena = in.readBoolean();
                notifyBoss = in.readBoolean();
                notifyEvent = in.readBoolean();
                ratingShown = in.readBoolean();
                launchCount = in.readInt();
                autoBattle = in.readBoolean();
                chatChannel = in.readByte();
                tradeChannel = in.readByte();
                // The HUD is synced right after the channel options are read, before the remaining
                // fields.
                if (ChatInfo.instance != null) {
                    ChatInfo.instance.syncOptions();
                }
                cameraFollow = in.readBoolean();
                lockScreen = in.readBoolean();
                orientation = in.readByte();
                MainActivity.instance.brightnessDimmed = in.readBoolean();
                MainActivity.instance.dimBrightness = in.readFloat();
                SoundManager.savedMusicVolume = in.readFloat();
                SoundManager.savedEffectVolume = in.readFloat();
                SoundManager.applyEnabled(in.readBoolean(), false);
                if (MainActivity.instance.brightnessDimmed) {
                    MainActivity.instance.setBrightness(MainActivity.instance.dimBrightness);
                }
                BattleScreen.active = in.readBoolean();
                notifyTrade = in.readBoolean();
                notifyMail = in.readBoolean();
                screenMode = in.readByte();
                screenExtraMode = in.readByte();
                teamPlayerInfo = in.readByte();
                showRange = in.readByte();
                soundEnabled = in.readBoolean();
                inviteJoinMode = in.readByte();
                localChannel = in.readBoolean();
                schoolChannel = in.readBoolean();
                networkBattle = in.readBoolean();
                autoBattleMode = in.readByte();
                backShow = in.readBoolean();
                duelType = in.readByte();
                hpmpShow = in.readByte();
                toggleState = in.readBoolean();
                attributeGuideShown = in.readBoolean();
                extraLoginInfo = in.readUTF();
            } catch (Exception e) {
                // A record shorter than this layout stops here; fields read so far keep their new
                // values.
                return;
            } finally {
                Layout.closeQuietly((InputStream) in);
                Layout.closeQuietly(byteIn);
            }
        }
    }

    // H-state2: the character last played on this account (lastRoleName) goes first in the
    // character select list; the others keep the server's order.
    public static void sortCharacters(Vector list) {
        if (list != null && lastRoleName != null && lastRoleName.length() > 0) {
            // Starts at 1: a match at 0 is already first.
            for (int i = 1; i < list.size(); i++) {
                PlayerCharacter character = (PlayerCharacter) list.elementAt(i);
                if (lastRoleName.equals(character.label)) {
                    list.removeElementAt(i);
                    list.insertElementAt(character, 0);
                    break;
                }
            }
        }
    }

    /**
     * Removes the unit with this id from units, found through findUnit.
     */
    public static void removeUnit(int id) {
        Unit unit = findUnit(id);
        if (unit != null) {
            units.removeElement(unit);
        }
    }

    public static byte[] getCachedData(String key) {
        return key == null ? null : (byte[]) byteCache.get(key);
    }

    public static Npc findNpc(int id) {
        if (npcs != null) {
            for (int i = 0; i < npcs.size(); i++) {
                Npc npc = (Npc) npcs.elementAt(i);
                if (npc.tileId == id) {
                    return npc;
                }
            }
            return null;
        }
        return null;
    }

    public static EffectSet getEffectSet(short id) {
        return (EffectSet) effectSets.get(id);
    }

    /**
     * Index 0 uses the device locale from ScreenMetrics, 1 English, 2 Simplified and 3 Traditional
     * Chinese; other values keep the device locale. The configuration changes only when the locale
     * differs from the current one.
     */
    public static void applyLocale() {
        Locale locale = ScreenMetrics.locale;
        switch (localeIndex) {
            case 0:
                locale = ScreenMetrics.locale;
                break;
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                break;
        }
        if (!locale.equals(ScreenMetrics.resources.getConfiguration().locale)) {
            ScreenMetrics.configuration.locale = locale;
        }
    }

    /**
     * Prefixes the green system marker and puts the line in the pinned place at the end of
     * messages, replacing the previous pinned line.
     */
    public static void addSystemMessage(String text) {
        if (text != null) {
            if (hasMessage) {
                messages.removeElementAt(messages.size() - 1);
            } else {
                hasMessage = true;
            }
            String line = MainActivity.instance.getString(R.string.system_message_green) + text;
            messages.addElement(new RichText(line));
            if (ChatInfo.instance != null) {
                ChatInfo.instance.refreshMessages();
            }
        }
    }

    /**
     * Writes the app options to mmo3_gc in the order loadGameConfig reads them. The password is
     * stored only when rememberPassword is set, else an empty string. A successful write moves
     * launchStage to 2.
     */
    public static final void saveSettings() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try {
            out.writeUTF(userId);
            out.writeBoolean(rememberPassword);
            if (rememberPassword) {
                out.writeUTF(userPassword);
            } else {
                out.writeUTF("");
            }
            out.writeByte(loginType);
            out.writeBoolean(autoLogin);
            out.writeBoolean(rememberServer);
            out.writeBoolean(agreedTerms);
            out.writeByte(lastServerIndex);
            out.writeUTF(selectedServerName);
            out.writeByte(loginMode);
            out.writeBoolean(useSocket);
            // For a different user than the one lastRoleName belongs to, it is cleared before
            // being written.
            if (userId == null || !userId.equals(lastUserId)) {
                lastRoleName = "";
                lastUserId = userId;
            }
            out.writeUTF(lastRoleName);
            out.writeInt(SoundManager.getMusicVolume());
            out.writeInt(SoundManager.getEffectVolume());
            out.writeByte(localeIndex);
            out.writeUTF(lastMessage);
            out.writeBoolean(notifyFriend);
            out.writeBoolean(notifyGuild);
            out.writeBoolean(notifyTeam);
            out.writeBoolean(notifyArena);
            out.writeBoolean(notifyBoss);
            out.writeBoolean(notifyEvent);
            out.writeBoolean(ratingShown);
            out.writeInt(launchCount);
            out.writeBoolean(autoBattle);
            out.writeByte(chatChannel);
            out.writeByte(tradeChannel);
            if (ChatInfo.instance != null) {
                ChatInfo.instance.syncOptions();
            }
            out.writeBoolean(cameraFollow);
            out.writeBoolean(lockScreen);
            out.writeByte(orientation);
            out.writeBoolean(MainActivity.instance.brightnessDimmed);
            out.writeFloat(MainActivity.instance.dimBrightness);
            out.writeFloat(SoundManager.savedMusicVolume);
            out.writeFloat(SoundManager.savedEffectVolume);
            out.writeBoolean(SoundManager.isEnabled());
            out.writeBoolean(BattleScreen.active);
            out.writeBoolean(notifyTrade);
            out.writeBoolean(notifyMail);
            out.writeByte(screenMode);
            out.writeByte(screenExtraMode);
            out.writeByte(teamPlayerInfo);
            out.writeByte(showRange);
            out.writeBoolean(soundEnabled);
            out.writeByte(inviteJoinMode);
            out.writeBoolean(localChannel);
            out.writeBoolean(schoolChannel);
            out.writeBoolean(networkBattle);
            out.writeByte(autoBattleMode);
            out.writeBoolean(backShow);
            out.writeByte(duelType);
            out.writeByte(hpmpShow);
            out.writeBoolean(toggleState);
            out.writeBoolean(attributeGuideShown);
            out.writeUTF(extraLoginInfo);
            Layout.writeRecord("mmo3_gc", byteOut.toByteArray());
            if (launchStage < 2) {
                launchStage = 2;
            }
        } catch (Exception e) {
            return;
        } finally {
            Layout.closeQuietly(out);
            Layout.closeQuietly(byteOut);
        }
    }

    /**
     * Starts GameView's display only when the queue was empty; later messages wait behind the one
     * shown.
     */
    public static void queueDialog(String text) {
        if (text != null) {
            boolean wasEmpty = dialogQueue.isEmpty();
            dialogQueue.addElement(new RichText(text));
            if (wasEmpty) {
                GameView.instance.showNextMessage();
            }
        }
    }

    // A message already laid out by the caller (its own font size), queued like queueDialog's.
    public static void queueDialog(RichText text) {
        if (text != null) {
            boolean wasEmpty = dialogQueue.isEmpty();
            dialogQueue.addElement(text);
            if (wasEmpty) {
                GameView.instance.showNextMessage();
            }
        }
    }

    /**
     * Reads the quest's bit in extraBytes, as markQuestDone sets it: id 19 is bit 3 of byte 2.
     * False with no player, a negative id or an id past the array.
     */
    public static boolean isQuestDone(int questId) {
        boolean done = false;
        if (instance.player != null) {
            byte[] doneBits = instance.player.extraBytes;
            if (questId >= 0 && doneBits != null && doneBits != null) {
                int byteIndex = questId / 8;
                int bit = questId % 8;
                if (byteIndex >= 0 && byteIndex < doneBits.length && (doneBits[byteIndex] & 1 << bit) != 0) {
                    done = true;
                }
            }
        }
        return done;
    }

    /**
     * Writes mmo3_mis in the layout loadMissions reads: owner, four options, a server count byte,
     * then per server its name (empty for null) and 4 slots of 21 ints. The record is written only
     * when both mission arrays exist.
     */
    public static final void saveMissionConfig() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try {
            if (userId != null) {
                out.writeUTF(userId);
            } else {
                out.writeUTF("");
            }
            out.writeByte(followMode);
            out.writeByte(extractUiIndex);
            out.writeBoolean(failTipShown);
            out.writeBoolean(lowLevelWarn);
            if (missionServers != null && missionSlots != null) {
                out.writeByte(missionServers.length);
                for (int i = 0; i < missionServers.length; i++) {
                    if (missionServers[i] == null) {
                        out.writeUTF("");
                    } else {
                        out.writeUTF(missionServers[i]);
                    }
                    for (int slot = 0; slot < 4; slot++) {
                        out.writeInt(missionSlots[i][slot][0]);
                        for (int k = 0; k < 20; k++) {
                            out.writeInt(missionSlots[i][slot][k + 1]);
                        }
                    }
                }
                Layout.writeRecord("mmo3_mis", byteOut.toByteArray());
            }
        } catch (Exception e) {
        } finally {
            Layout.closeQuietly(out);
            Layout.closeQuietly(byteOut);
        }
    }

    public static void addPendingName(String fileName) {
        if (fileName != null && !pendingNames.contains(fileName)) {
            pendingNames.addElement(fileName);
        }
    }

    /**
     * Returns every known unit with this team id, with the player last when it belongs too; ids
     * below 10000 and teams with no member give null.
     */
    public static Unit[] findGroup(int teamId) {
        int index = 0;
        Unit[] team;
        if (teamId < 10000) {
            team = null;
        } else {
            if (matchingUnits == null) {
                matchingUnits = new Vector();
            } else if (!matchingUnits.isEmpty()) {
                matchingUnits.removeAllElements();
            }
            for (int i = 0; i < units.size(); i++) {
                Unit unit = (Unit) units.elementAt(i);
                if (unit != null && unit.teamId == teamId) {
                    matchingUnits.addElement(unit);
                }
            }
            if (instance.player.teamId == teamId) {
                matchingUnits.addElement(instance.player);
            }
            if (matchingUnits.size() == 0) {
                team = null;
            } else {
                team = new Unit[matchingUnits.size()];
                for (; index < team.length; index++) {
                    team[index] = (Unit) matchingUnits.elementAt(index);
                }
            }
        }
        return team;
    }

    /**
     * Loads face_<n>.png on first use for faces 0 to 17; other values give null.
     */
    public static CachedImage getFaceImage(int face) {
        CachedImage image;
        if (face >= 0 && face < 18 && faceImages != null) {
            if (faceImages[face] == null) {
                faceImages[face] = CachedImage.fromResource(Layout.resourceId("face_" + face + ".png", "drawable"));
            }
            image = faceImages[face];
        } else {
            image = null;
        }
        return image;
    }

    public static boolean isQueueEmpty() {
        return outgoingPackets.isEmpty();
    }

    public static boolean hasPendingNames() {
        return !pendingNames.isEmpty();
    }

    /**
     * Copies each template of the set, numbers each copy by its position (tileId = index) and
     * reloads it; empty positions stay null. An unknown id gives null.
     */
    public static Role[] createRoles(int templateId) {
        Role[] templates = (Role[]) roleTemplates.get(templateId);
        Role[] roles;
        if (templates == null) {
            roles = null;
        } else {
            roles = new Role[templates.length];
            for (int i = 0; i < roles.length; i++) {
                if (templates[i] != null) {
                    roles[i] = templates[i].copy();
                    roles[i].tileId = i;
                    roles[i].reload();
                }
            }
        }
        return roles;
    }

    /**
     * Executes queued controls from the head. An unresolved control stays at the head and stops
     * the run; a resolved one is removed, and one with a non-zero nextState also stops the run.
     * Then each orphan control whose unit is now known is handed over and dropped from
     * orphanControls.
     */
    public static byte nextState() {
        int index = 0;
        Vector controls = queuedControls;
        byte result;
        if (controls != null && !controls.isEmpty()) {
            Packet packet = null;
            for (int i = 0; i < controls.size(); i++) {
                packet = (Packet) controls.elementAt(0);
                packet.execute();
                if (!packet.isResolved()) {
                    break;
                }
                // A listener run by execute may wait for its own reply and run this loop meanwhile.
                controls.removeElement(packet);
                if (packet.nextState != 0) {
                    break;
                }
            }
            // Reflects the last control executed: its next state, or 0 while it is still pending.
            result = packet.isResolved() ? packet.nextState : (byte) 0;
        } else {
            result = 0;
        }
        Vector delivered = new Vector();
        for (int i = 0; i < orphanControls.size(); i++) {
            Packet packet = (Packet) orphanControls.elementAt(i);
            Unit unit = findUnit(packet.targetId);
            if (unit != null) {
                unit.handlePacket(packet);
                delivered.add(packet);
            }
        }
        for (; index < delivered.size(); index++) {
            Packet packet = (Packet) delivered.elementAt(index);
            if (orphanControls.contains(packet)) {
                orphanControls.remove(packet);
            }
        }
        if (queuedControls.size() == 0) {
            delivered.removeAllElements();
        }
        return result;
    }

    /**
     * Refused with a tip on a battle map; otherwise sends the kick for this role on behalf of the
     * player.
     */
    public static void kick(int roleId) {
        if (currentMap.isBattleMap()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_kick_team_arena));
        } else {
            Packet packet = Packet.kickTeam(instance.player.tileId, roleId);
            GameView.send(true, packet);
        }
    }

    public static boolean hasNoControlMessages() {
        return queuedControls.isEmpty();
    }

    /**
     * True for 10001 to 10999; findGroup accepts any id from 10000 up.
     */
    public static boolean isTeamId(int id) {
        return id > 10000 && id < 11000;
    }

    /**
     * Counts the filled slots of the player's quest book; 0 with no player or book.
     */
    public static int countQuests() {
        int count = 0;
        if (instance.player != null) {
            QuestData[] quests = instance.player.skillBook;
            if (quests != null) {
                int found = 0;
                for (int i = 0; i < quests.length; i++) {
                    if (quests[i] != null) {
                        found++;
                    }
                }
                count = found;
            }
        }
        return count;
    }

    /**
     * Loads icon_<id>.png on first use and keeps it; ids outside the array give null. Id 46 is
     * never loaded here and comes only from loadIcons, as gameicon_33. A failed load leaves the
     * entry null, so it is tried again next time.
     */
    public static CachedImage findIcon(int iconId) {
        CachedImage icon = null;
        if (icons != null && iconId >= 0 && iconId < icons.length) {
            if (icons[iconId] == null) {
                if (iconId == 46) {
                    return icon;
                }
                try {
                    icons[iconId] = CachedImage.fromResource(Layout.resourceId("icon_" + iconId + ".png", "drawable"));
                } catch (Exception e) {}
            }
            icon = icons[iconId];
        }
        return icon;
    }

    /**
     * The id of the first held quest; 0 without a player, -1 when the book is missing or empty.
     */
    public static int firstQuestId() {
        int result = 0;
        if (instance.player != null) {
            QuestData[] quests = instance.player.skillBook;
            if (quests != null) {
                for (int i = 0; i < quests.length; i++) {
                    if (quests[i] != null) {
                        return quests[i].id;
                    }
                }
                return -1;
            }
            result = -1;
        }
        return result;
    }

    /**
     * Starts a fresh mission table: one row per server of the current list, or one row for
     * selectedServerName with no list. The player owns slot 0 of the current server's row,
     * trackedMissions starts empty, and a server missing from the list falls back to row 0.
     */
    private static void initMissions(int playerId) {
        int current;
        if (serverNames != null) {
            missionServers = serverNames.clone();
            current = 0;
            while (true) {
                if (current >= missionServers.length) {
                    current = 0;
                    break;
                }
                if (missionServers[current] != null && missionServers[current].equals(selectedServerName)) {
                    break;
                }
                current++;
            }
        } else {
            (missionServers = new String[1])[0] = selectedServerName;
            current = 0;
        }
        int[] dimensions = {missionServers.length, 4, 21};
        (missionSlots = (int[][][]) Array.newInstance(int.class, dimensions))[current][0][0] = playerId;
        trackedMissions = new int[20];
    }

    /**
     * 20 is the size of the quest book that acceptQuest creates.
     */
    public static boolean isSlotsFull() {
        return countQuests() == 20;
    }

    /**
     * The first NPC whose direction field is 1 or 2, or null.
     */
    public static Npc findNpcWithMark() {
        if (npcs != null) {
            for (int i = 0; i < npcs.size(); i++) {
                Npc npc = (Npc) npcs.elementAt(i);
                if (npc != null && (npc.direction == 2 || npc.direction == 1)) {
                    return npc;
                }
            }
            return null;
        }
        return null;
    }

    public static void clearControls() {
        queuedControls.removeAllElements();
    }

    public static void clearCaches() {
        byteCache.clear();
    }

    public static void clearMessages() {
        messages.clear();
        hasMessage = false;
        if (ChatInfo.instance != null) {
            ChatInfo.instance.refreshMessages();
        }
    }

    public static Vector getMessages() {
        return messages;
    }

    public static void clearDialogs() {
        dialogQueue.removeAllElements();
    }

    public static Vector getSystemQueue() {
        return dialogQueue;
    }

    // The sprites whose images the world scene needs: the other units and their pets, the
    // player and pet, and the NPCs (for setSpriteList when the world is entered).
    public static Vector collectActors() {
        Vector actors = new Vector();
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                Unit unit = (Unit) units.elementAt(i);
                actors.addElement(unit);
                if (unit.carried != null) {
                    actors.addElement(unit.carried);
                }
            }
        }
        if (instance.player != null) {
            actors.addElement(instance.player);
            if (instance.player.carried != null) {
                actors.addElement(instance.player.carried);
            }
        }
        if (npcs != null) {
            for (int i = 0; i < npcs.size(); i++) {
                actors.addElement(npcs.elementAt(i));
            }
        }
        return actors;
    }

    // The game loop ticks the current state only while GameState is not busy.
    public static boolean isReady() {
        return !busy;
    }

    /**
     * Loads every icon not loaded yet except ids 61 to 82, icon 46 from gameicon_33, then the nine
     * background icons. A failing icon is skipped; a failing background icon ends the loading.
     */
    public static void loadIcons() {
        try {
            int bgIndex = 0;
            for (int i = 0; i < icons.length; i++) {
                if (icons[i] == null && (i <= 60 || i >= 83)) {
                    if (i == 46) {
                        icons[i] = CachedImage.fromResource(R.drawable.gameicon_33);
                    } else {
                        try {
                            icons[i] = CachedImage.fromResource(Layout.resourceId("icon_" + i + ".png", "drawable"));
                        } catch (Exception e) {}
                    }
                }
            }
            for (; bgIndex < bgIcons.length; bgIndex++) {
                if (bgIcons[bgIndex] == null) {
                    bgIcons[bgIndex] = CachedImage.fromResource(Layout.resourceId("icon_bg" + bgIndex + ".png", "drawable"));
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Creates micons when needed and loads the mission mark of each NPC on the map; nothing
     * happens with no NPCs.
     */
    public static void loadMissionIcons() {
        if (npcs != null && npcs.size() != 0) {
            int size = npcs.size();
            if (micons == null) {
                micons = new CachedImage[40];
            }
            for (int i = 0; i < size; i++) {
                getMissionIcon((Npc) npcs.elementAt(i));
            }
        }
    }

    /**
     * Rates the player's power from the formula of the equipped weapon's category, or "12" with no
     * weapon. Factors 0 to 4 weight attack stats and 5 scales their sum; 6 to 11 do the same for
     * magic; 12 to 18 weight defence stats and 19 scales that sum. Factors 0 = 1, 5 = 2, 12 = 1,
     * 19 = 0.5, others 0, attack 100, defence 40 give 220.
     */
    public final int playerPower() {
        int power;
        if (combatFormulas == null) {
            power = 0;
        } else {
            ItemStack weapon = instance.player.slots[2];
            if (weapon != null && weapon.item != null) {
                Equipment equipment = (Equipment) weapon.item;
                String formula = (String) combatFormulas.get("" + (int) equipment.weaponCategory);
                if (formula != null && !"".equals(formula.trim()) && formula.contains(",")) {
                    String[] factors = formula.split(",");
                    if (factors != null && factors.length == 20) {
                        // Categories 1, 5, 6 and 10 use the physical part, 7, 8 and 9 the magic
                        // part; other categories give 0.
                        switch (equipment.weaponCategory) {
                            case 1:
                            case 5:
                            case 6:
                            case 10:
                                {
                                    int attack = (int) ((instance.player.attack * Float.parseFloat(factors[0])
                                            + instance.player.attackPercent * Float.parseFloat(factors[1])
                                            + instance.player.specialAttack * Float.parseFloat(factors[2])
                                            + instance.player.hitRate * Float.parseFloat(factors[3])
                                            + instance.player.critRate * Float.parseFloat(factors[4]))
                                            * Float.parseFloat(factors[5]));
                                    float defense = instance.player.defense * Float.parseFloat(factors[12])
                                            + instance.player.defensePercent * Float.parseFloat(factors[13])
                                            + instance.player.magicDefense * Float.parseFloat(factors[14])
                                            + instance.player.maxHp * Float.parseFloat(factors[15])
                                            + instance.player.maxHpPercent * Float.parseFloat(factors[16])
                                            + instance.player.maxMp * Float.parseFloat(factors[17])
                                            + instance.player.speed * Float.parseFloat(factors[18]);
                                    return attack + (int) (Float.parseFloat(factors[19]) * defense);
                                }
                            case 7:
                            case 8:
                            case 9:
                                {
                                    int attack = (int) ((instance.player.magicAttack * Float.parseFloat(factors[6])
                                            + instance.player.magicAttackPercent * Float.parseFloat(factors[7])
                                            + instance.player.magicFocus * Float.parseFloat(factors[8])
                                            + instance.player.hitRate * Float.parseFloat(factors[9])
                                            + instance.player.critRate * Float.parseFloat(factors[10]))
                                            * Float.parseFloat(factors[11]));
                                    float defense = instance.player.defense * Float.parseFloat(factors[12])
                                            + instance.player.defensePercent * Float.parseFloat(factors[13])
                                            + instance.player.magicDefense * Float.parseFloat(factors[14])
                                            + instance.player.maxHp * Float.parseFloat(factors[15])
                                            + instance.player.maxHpPercent * Float.parseFloat(factors[16])
                                            + instance.player.maxMp * Float.parseFloat(factors[17])
                                            + instance.player.speed * Float.parseFloat(factors[18]);
                                    return attack + (int) (Float.parseFloat(factors[19]) * defense);
                                }
                            default:
                                break;
                        }
                    }
                }
            } else {
                String formula = (String) combatFormulas.get("12");
                if (formula != null && !"".equals(formula.trim()) && formula.contains(",")) {
                    String[] factors = formula.split(",");
                    if (factors != null && factors.length == 20) {
                        int attack = (int) ((instance.player.attack * Float.parseFloat(factors[0])
                                + instance.player.attackPercent * Float.parseFloat(factors[1])
                                + instance.player.specialAttack * Float.parseFloat(factors[2])
                                + instance.player.hitRate * Float.parseFloat(factors[3])
                                + instance.player.critRate * Float.parseFloat(factors[4])) * Float.parseFloat(factors[5]));
                        float defense = instance.player.defense * Float.parseFloat(factors[12])
                                + instance.player.defensePercent * Float.parseFloat(factors[13])
                                + instance.player.magicDefense * Float.parseFloat(factors[14])
                                + instance.player.maxHp * Float.parseFloat(factors[15])
                                + instance.player.maxHpPercent * Float.parseFloat(factors[16])
                                + instance.player.maxMp * Float.parseFloat(factors[17])
                                + instance.player.speed * Float.parseFloat(factors[18]);
                        return (int) (Float.parseFloat(factors[19]) * defense) + attack;
                    }
                }
            }
            power = 0;
        }
        return power;
    }

    /**
     * Rates the player's pet: formula "21" and the physical part for a pet whose main skill is of
     * category 1, else "22" and the magic part; the defence part is the same in both. 0 with no
     * pet, no formula, or a count other than 20.
     */
    public final int petPower() {
        int power;
        if (combatFormulas != null && instance.player.carried != null) {
            String formula = (String) combatFormulas.get(isPetPhysical() ? "21" : "22");
            if (formula != null && !"".equals(formula.trim()) && formula.contains(",")) {
                String[] factors = formula.split(",");
                if (factors != null && factors.length == 20) {
                    EquipItem pet = instance.player.carried;
                    float physical = pet.attack;
                    int physicalPart = (int) ((Float.parseFloat(factors[0]) * physical
                            + pet.attackBonus * Float.parseFloat(factors[1])
                            + pet.attackAptitude * Float.parseFloat(factors[2])
                            + pet.hitRate * Float.parseFloat(factors[3])
                            + pet.critRate * Float.parseFloat(factors[4])) * Float.parseFloat(factors[5]));
                    int magicPart = (int) ((pet.magicAttack * Float.parseFloat(factors[6])
                            + pet.magicBonus * Float.parseFloat(factors[7])
                            + pet.magicAptitude * Float.parseFloat(factors[8])
                            + pet.hitRate * Float.parseFloat(factors[9])
                            + pet.critRate * Float.parseFloat(factors[10])) * Float.parseFloat(factors[11]));
                    float defense = pet.defense * Float.parseFloat(factors[12])
                            + pet.defenseBonus * Float.parseFloat(factors[13])
                            + pet.magicDefense * Float.parseFloat(factors[14])
                            + pet.maxHp * Float.parseFloat(factors[15])
                            + pet.hpBonus * Float.parseFloat(factors[16])
                            + pet.maxMp * Float.parseFloat(factors[17])
                            + pet.speed * Float.parseFloat(factors[18]);
                    int defensePart = (int) (Float.parseFloat(factors[19]) * defense);
                    return isPetPhysical() ? defensePart + physicalPart : defensePart + magicPart;
                }
            }
            power = 0;
        } else {
            power = 0;
        }
        return power;
    }

    /**
     * Same as petPower for a given pet; the pet must not be null once a formula is found.
     */
    public final int petPower(EquipItem pet) {
        int power;
        if (combatFormulas == null) {
            power = 0;
        } else {
            String formula = (String) combatFormulas.get(
                    pet != null && pet.mainSkill != null && pet.mainSkill.category == 1 ? "21" : "22");
            if (formula != null && !"".equals(formula.trim()) && formula.contains(",")) {
                String[] factors = formula.split(",");
                if (factors != null && factors.length == 20) {
                    int physicalPart = (int) ((pet.attack * Float.parseFloat(factors[0])
                            + pet.attackBonus * Float.parseFloat(factors[1])
                            + pet.attackAptitude * Float.parseFloat(factors[2])
                            + pet.hitRate * Float.parseFloat(factors[3])
                            + pet.critRate * Float.parseFloat(factors[4])) * Float.parseFloat(factors[5]));
                    int magicPart = (int) ((pet.magicAttack * Float.parseFloat(factors[6])
                            + pet.magicBonus * Float.parseFloat(factors[7])
                            + pet.magicAptitude * Float.parseFloat(factors[8])
                            + pet.hitRate * Float.parseFloat(factors[9])
                            + pet.critRate * Float.parseFloat(factors[10])) * Float.parseFloat(factors[11]));
                    float defense = pet.defense * Float.parseFloat(factors[12])
                            + pet.defenseBonus * Float.parseFloat(factors[13])
                            + pet.magicDefense * Float.parseFloat(factors[14])
                            + pet.maxHp * Float.parseFloat(factors[15])
                            + pet.hpBonus * Float.parseFloat(factors[16])
                            + pet.maxMp * Float.parseFloat(factors[17])
                            + pet.speed * Float.parseFloat(factors[18]);
                    int defensePart = (int) (Float.parseFloat(factors[19]) * defense);
                    return pet != null && pet.mainSkill != null && pet.mainSkill.category == 1
                            ? defensePart + physicalPart : defensePart + magicPart;
                }
            }
            power = 0;
        }
        return power;
    }

    // The highest id among the default attack skills (putSkill): a team-table slot holding an id
    // up to it holds a default attack, which Role.fillReservedSlot may overwrite.
    public static int reservedPartnerLimit;
    /** The count that a CONDONCE condition compares with its byte; no reply on disk sets it yet. */
    public static int onceCount;

    /**
     * Registers the default attack of a weapon type; a later skill for the same type replaces it,
     * and reservedPartnerLimit only ever grows.
     */
    public final void putSkill(byte weaponType, Skill skill) {
        if (skill != null) {
            skillsByIndex.put(new Integer(weaponType), skill);
            if (skill.id > reservedPartnerLimit) {
                reservedPartnerLimit = skill.id;
            }
        }
    }

    // action: flag in the high bits, index into the matching npc or quest list in the low 15 bits
    public final void enterDungeon(int action, Npc npc) {
        // kind keeps bits 15 and up: 0x8000 a held quest, 0x10000 an NPC task, 0x18000 a dialog,
        // 0x20000 an entry of the item list, 0x28000 a shop, 0x30000 the menu, 0x38000 a transfer.
        // For example 0x10003 gives kind 0x10000 and index 3.
        int kind = action & ~0x7fff;
        int index = action & 0x7fff;
        switch (kind) {
            case 32768:
            case 65536:
                {
                    QuestData quest;
                    if (kind == 32768) {
                        quest = instance.player.skillBook[index];
                    } else {
                        quest = (QuestData) npc.tasks.elementAt(index);
                    }
                    // Up to level 20 the quest opens MissionPanel, while a finished quest that is
                    // no longer held opens nothing.
                    if (player.level <= 20) {
                        if (quest != null) {
                            short questId = quest.id;
                            if ((instance.player != null ? instance.player.findQuest(questId) : null) == null
                                    && isQuestDone(quest.id)) {
                                break;
                            }
                            new MissionPanel(npc, quest).show();
                        }
                        break;
                    }
                    Log.d("HK", "showMissionDialog in Model");
                    if (quest != null) {
                        short questId = quest.id;
                        if ((instance.player == null ? null : instance.player.findQuest(questId)) == null
                                && isQuestDone(quest.id)) {
                            break;
                        }
                        // Above level 20 a popup shows the quest: a held, complete quest with a
                        // submit button, an acceptable one with an accept button (both only while
                        // the player is not busy), otherwise the NPC's text.
                        PopupDialog dialog = new PopupDialog((byte) 0, true, 16001);
                        dialog.setText(MainActivity.instance.getString(R.string.npc));
                        MissionAcceptListener acceptListener = new MissionAcceptListener(this, quest, npc);
                        short currentId = quest.id;
                        if ((instance.player == null ? null : instance.player.findQuest(currentId)) != null) {
                            if (quest.isComplete()) {
                                dialog.showMission(npc, quest, true, true);
                                if (!instance.player.isBusy()) {
                                    dialog.addCloseButton(MainActivity.instance.getString(R.string.submit_mission), acceptListener);
                                }
                            } else {
                                dialog.showNpc(npc, quest);
                            }
                        } else if (quest.canAccept()) {
                            dialog.showMission(npc, quest, false, true);
                            if (!instance.player.isBusy()) {
                                dialog.addCloseButton(MainActivity.instance.getString(R.string.accept_mission), acceptListener);
                            }
                            // Quests 1, 11, 2001 and 2006 attach the newbie tip step to the accept
                            // button, run when the dialog is destroyed.
                            if (quest.id == 1 || quest.id == 11 || quest.id == 2001 || quest.id == 2006) {
                                ClickableView button = dialog.findButton(MainActivity.instance.getString(R.string.accept_mission));
                                if (button != null) {
                                    dialog.setDestroyListener(new NewbieTipStep(this, button, dialog, quest, npc));
                                }
                            }
                        } else {
                            dialog.showNpc(npc, quest);
                        }
                        dialog.show();
                    }
                    break;
                }
            case 98304:
                {
                    Packet packet = Packet.npcAction(npc.dialogIds[index], npc.dialogFlagsA[index],
                            npc.dialogFlagsB[index], (byte) npc.tileId);
                    GameView.send(true, packet);
                    break;
                }
            case 131072:
                {
                    GameView.instance.altTheme = true;
                    // A local battle scene is built only when not spectating, not in auto battle
                    // and not leading followers; otherwise, or when no scene can be built, the
                    // server is asked to run the function.
                    if (!spectating && !autoBattle && (!instance.player.isLeader() || instance.player.countFollowers() <= 0)) {
                        BattleScreen scene = ChatInfo.createScene(npc, index);
                        if (scene != null) {
                            ChatInfo.closeAll();
                            GameView.activeScene = scene;
                            GameView.sendCommand((byte) 21);
                            break;
                        }
                        Packet packet = Packet.npcFunction((byte) 1, (int) npc.itemIds[index], (byte) npc.tileId);
                        GameView.send(true, packet);
                        break;
                    }
                    short functionId = npc.itemIds[index];
                    GameView.send(true, Packet.npcFunction((byte) 1, (int) functionId, (byte) npc.tileId));
                    break;
                }
            case 163840:
                {
                    Packet packet = Packet.npcShop(npc.shopIds[index], (byte) npc.tileId, (byte) 0);
                    // Marked ready, so the packet is listed on the request that carries it.
                    packet.ready = true;
                    GameView.send(true, packet);
                    break;
                }
            case 196608:
                ChatInfo.instance.openMenu();
                break;
            case 229376:
                {
                    Packet packet = Packet.npcTransfer(npc.questIds[index], (byte) npc.tileId);
                    packet.ready = true;
                    GameView.send(true, packet);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Adds a copy of the quest to the player's 20-slot book, creating the book on first use. It
     * takes the first free slot, but a chain quest (subType -1) takes slot 0 and the quest already
     * there moves to the free slot. Returns false when the book is full or there is no player.
     */
    public final boolean acceptQuest(QuestData quest) {
        boolean accepted = false;
        if (quest != null) {
            QuestData copy = quest.copy();
            if (player != null) {
                QuestData[] quests = player.skillBook;
                if (quests == null) {
                    QuestData[] created = new QuestData[20];
                    created[0] = copy;
                    player.skillBook = created;
                    accepted = true;
                } else {
                    int free = 0;
                    if (instance.player != null) {
                        QuestData[] current = instance.player.skillBook;
                        free = -1;
                        for (int i = 0; i < current.length; i++) {
                            if (current[i] == null) {
                                free = i;
                                break;
                            }
                        }
                    }
                    if (free != -1) {
                        // chain quests always take the first slot
                        if (copy.subType == -1 && free != 0) {
                            setQuest(quests[0], free);
                            setQuest(copy, 0);
                        } else {
                            setQuest(copy, free);
                        }
                        accepted = true;
                    }
                }
            }
        }
        return accepted;
    }
    // H-state3: whether the unit with this id is on the player's block list (chat).
    public static boolean isBlocked(int unitId) {
        return instance.player != null && instance.player.getBlocked(unitId) != null;
    }

    public static void setAutoBattle(boolean on) {
        autoBattle = on;
    }

    // Session reset (GameView.resetSession): the quest NPCs of the last map.
    public static void clearQuests() {
        questNpcs.removeAllElements();
    }

    // Session reset: the mail being written.
    public static void clearMails() {
        mailTitle = "";
        mailBody = "";
    }

    // Session reset: the booth shelf of the last character; the next open asks the server again.
    public static void clearTrades() {
        PeddleShelfScreen.peddleItems = new Vector();
        PeddleShelfScreen.setShelfSlots(null);
    }
}
