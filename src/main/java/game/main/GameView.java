/*
 * Runs the game's one SurfaceView: a state machine over byte states, a renderer, and many dialog
 * and packet helpers, most of them static and reached through instance. Each call to tickRefresh
 * either takes a new state from GameState.nextState or ticks the current one. Every change runs
 * switchState(old, 3), then switchState(new, 1), and later ticks run switchState(state, 2).
 * drawFrame paints every TouchDispatcher layer and the marquee into an offscreen bitmap, then
 * copies it to the surface. Sends queue packets in GameState and either drain the queue or pump it
 * through the socket or HTTP transport, pushing idleDeadline forward each time. Input from the UI
 * thread comes in through backPressed, pendingMessages and TouchDispatcher.postTouch.
 */
package game.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lantenor.passport.LoginSdk;
import com.lantenor.game.uc.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import mmo3.android.actor.Npc;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Unit;
import game.android.battle.Record;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Item3;
import game.android.battle.EquipItem;
import game.android.battle.QuestData;
import game.android.battle.Item2;
import game.android.battle.UsableItem;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.ChatInputBar;
import mmo3.android.chatinput.TextEntryListener;
import app.android.barrier.BarrierChallengeView;
import app.android.barrier.ChatInfo;
import app.android.barrier.LoginPage;
import app.android.barrier.LoadingScreen;
import app.android.barrier.LogoScene;
import app.android.barrier.TabPanel;
import app.android.barrier.TitleScreen;
import mmo3.android.trade.CharSelectScreen;
import mmo3.android.trade.CharacterCreateScreen;
import mmo3.android.trade.PeddleShelfScreen;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.LoopListener;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.map.WorldMap;
import mmo3.android.net.HttpTransport;
import mmo3.android.net.NetParams;
import mmo3.android.net.NetRequest;
import mmo3.android.net.SocketTransport;
import mmo3.android.image.ImageLoader;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.RebornWindow;
import mmo3.android.ui.TipStyle;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.PackedArchive;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import mmo3.dialog.DialogFactory;
import mmo3.dialog.MemberTier;
import mmo3.main.contest.ContestScene;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * When true, drawFrame skips the whole frame: no layer is painted and nothing is posted to the
     * surface.
     */
    public static boolean drawingDisabled = false;

    /**
     * Set by the constructor to the newest GameView. Static helpers such as showResult,
     * fetchLoginToken and confirmBoothPurchase call through it, so a view must be constructed
     * before they run.
     */
    public static GameView instance = null;
    /**
     * Battle scene of states 20 and 21. State 20's entry shows it and state 21's tick prepares it.
     * State 20's exit reads its deferred packet and result, then sets this back to null.
     */
    public static BattleScreen activeScene = null;
    /**
     * Absolute millisecond time after which the world state's tick polls the server. onIdleReset
     * moves it forward on every send made here.
     */
    public static long idleDeadline = 0L;
    /**
     * Idle-poll delays in milliseconds, chosen by onIdleReset. All three are public and can be
     * changed at run time.
     */
    public static int defaultTimeout = 8000;
    public static int vipTimeout = 5000;
    public static int connectedTimeout = 1000;
    /**
     * The state tickRefresh is in. tickRefresh never switches to 0, because it and isValidState
     * treat 0 as no change. The constructor starts it at 2.
     */
    public static byte currentState = 0;
    // Set while the activity is paused (MainActivity.onPause); the game loop sleeps meanwhile.
    public static boolean paused = false;

    private final String serviceUrl = "http://a.9game.cn/game/detail_503911.html";

    /**
     * Surface holder from the constructor. drawFrame locks and posts its canvas once per frame.
     */
    public SurfaceHolder holder = null;
    /**
     * Built in the constructor at maximum priority. surfaceCreated starts it only when it is not
     * already alive.
     */
    public Thread gameThread = null;
    /**
     * Raw resource id of the music last started, or -1 for none. Music changes compare against it
     * so a playing track is not restarted. Map loading resets it to -1 so the next world entry
     * starts its track again.
     */
    private int currentMusicId = -1;
    /**
     * Picks which of two tracks the battle state's entry plays.
     */
    public boolean altTheme = false;

    /**
     * Main layer of the current state. Each entry finds it again by layer id or builds it new, and
     * most exits set it back to null.
     */
    private ContainerWidget currentScreen = null;
    /**
     * Tip texts added from any thread, guarded by the vector's own monitor. tickRefresh shows at
     * most one per tick, oldest first.
     */
    private Vector pendingMessages = new Vector();
    /**
     * Offscreen RGB_565 frame the size of the surface, made in surfaceCreated. Every layer is
     * painted here before the copy to the screen.
     */
    private Bitmap frameBitmap;
    /** Back was pressed over a screen: the next tick takes away the top layer. */
    private volatile boolean backPressed;
    /**
     * Canvas over frameBitmap. Until surfaceCreated has run it is null and drawFrame draws
     * nothing.
     */
    private Canvas frameCanvas;
    private Paint paint = new Paint();
    /**
     * Step counter for map loading (state 12). It is reset to 0 on entry and advances at most one
     * step per tick.
     */
    protected int loadStep = 0;
    /**
     * Time the world screen last lost focus or last had images released. After 60000 ms of
     * continuous focus on the world screen, its tick releases unused images and restarts the
     * count.
     */
    private long lastActivityTime = 0L;
    /**
     * The logout confirmation now shown, kept so showLogoutDialog does not stack a second one.
     * clearLogoutDialog sets it back to null.
     */
    PopupDialog logoutDialog = null;
    /**
     * Time passed to updateIdleTimer, or -1 when unset. The world tick locks a busy player once
     * more than lockTimeout ms have passed since it, then resets it to -1.
     */
    protected long heartbeatTime = -1;
    /**
     * Milliseconds a busy player may go past heartbeatTime before the world tick sets locked.
     */
    private int lockTimeout = 2000;
    /**
     * False until handleVersionCheck runs. While false, each title entry that builds a new title
     * screen sends the version request again.
     */
    private boolean titleShown = false;
    /**
     * Result code of the last closed battle, taken from its zOrder. It waits here until the next
     * world entry hands it to pendingListener.
     */
    private byte pendingByte;
    /**
     * Listener from the last closed battle. The next world entry calls it once with pendingByte,
     * then clears it.
     */
    private ByteListener pendingListener;

    /**
     * Scrolling system-message bar, built in state 44's entry. drawFrame draws it only when it is
     * non-null and visible.
     */
    private MarqueeView marquee = null;

    private LoopListener marqueeListener = new QueueHeadConsumer(this);

    public final boolean initialized = true;
    /**
     * Set by showGuideFinger; nothing here clears it.
     */
    public boolean showOverlay = false;
    /**
     * Text input bar added to the activity layout by the constructor, hidden at first. The back
     * key closes it when it is shown, and tickRefresh runs its pending action on each tick without
     * a state change.
     */
    ChatInputBar chatInput;

    /**
     * True when either the server address or the URL is null. resetSession sets the address to an
     * empty string, which counts as known here.
     */
    public static boolean isServerUnknown() {
        if (GameState.serverAddress == null || GameState.serverUrl == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs one step of a state's life: to = 1 on entry, 2 on each tick and 3 on exit, as
     * tickRefresh calls it. The result is the state to move to. Every branch gives 0 (stay) except
     * state 99, which returns 99 for any step; that equals currentState, so tickRefresh sees no
     * change. A from or to without a case does nothing. Most entries pop TouchDispatcher back to
     * the state's layer id and reuse the layer found there. They build and show a new screen only
     * when find returns null.
     */
    private byte switchState(byte from, byte to) {
        switch (from) {
            case 1: {
                switch (to) {
                    case 3:
                        // Leaving the title drops every layer and keeps no current screen.
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                    case 1:
                        // Each title entry starts a fresh session. resetSession replaces
                        // GameState.instance and clears account, map, quests, caches and settings
                        // before the screen is looked up.
                        resetSession();
                        TouchDispatcher.popTo(12002);
                        // When a title layer (id 12002) is still stacked, it is reused as is. The
                        // block below, with its music and version request, runs only when none was
                        // found.
                        currentScreen = TouchDispatcher.find(12002);
                        if (currentScreen == null) {
                            ChatInfo.pendingAction = 0;
                            // The title track starts only when it is not already the current one,
                            // so a running track is not restarted.
                            if (currentMusicId != R.raw.music1) {
                                currentMusicId = R.raw.music1;
                                SoundManager.playMusic(MainActivity.instance, currentMusicId);
                            }

                            currentScreen = new TitleScreen();
                            currentScreen.show();

                            // The version request goes out only until handleVersionCheck sets
                            // titleShown.
                            if (!titleShown) {
                                Packet packet = Packet.buildVersionInfo();
                                int osv = Build.VERSION.SDK_INT;
                                String gmv = GameState.appVersion + ".a";
                                // The query carries the Android SDK level, the app version with
                                // ".a" appended, a fixed ost of 0 and the serial of the version
                                // packet just built.
                                String url = "http://game-server.example:9360/m3/r?osv=" + osv + "&gmv=" + gmv + "&ost=0" + "&at=" + packet.serial;
                                Log.d("HK", "URL:" + url);
                                // Same steps as sendHttpRequest, written out in full: mark the
                                // network busy, queue the packet, push the idle deadline forward,
                                // then open the URL.
                                ChatInfo.setNetBusy(true);
                                if (packet != null) {
                                    GameState.queuePacket(packet);
                                }
                                onIdleReset();
                                GameState.openUrl(url);
                            }
                        }
                        break;
                }
                break;
            }
            case 2: {
                switch (to) {
                    case 3:
                        // Leaving the logo state disposes its screen. This needs an earlier entry
                        // to have set currentScreen.
                        currentScreen.dispose();
                        currentScreen = null;
                        break;
                    case 1:
                        // Entry of state 2, the state the constructor sets: reuse layer 12001 or
                        // build a LogoScene.
                        TouchDispatcher.popTo(12001);
                        currentScreen = TouchDispatcher.find(12001);
                        if (currentScreen == null) {
                            currentScreen = new LogoScene();
                            currentScreen.show();
                        }
                }
                break;
            }
            case 4: {
                switch (to) {
                    case 1:
                        TouchDispatcher.popTo(12003);
                        currentScreen = TouchDispatcher.find(12003);
                        if (currentScreen == null) {
                            // Login page on layer 12003, built only when none is stacked.
                            currentScreen = new LoginPage();
                            currentScreen.show();
                        }
                        break;
                    case 3:
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                }
                break;
            }
            case 6: {
                switch (to) {
                    case 1:
                        TouchDispatcher.popTo(12006);
                        currentScreen = TouchDispatcher.find(12006);
                        if (currentScreen == null) {
                            // Character selection: layer 12006 is a tab panel around a
                            // CharSelectScreen, with mode byte 0.
                            currentScreen = new TabPanel(12006, MainActivity.instance.getString(R.string.game_login), new CharSelectScreen(), (byte) 0);
                            currentScreen.show();

                            // A text left in GameState.pendingText is shown once as a tip, then
                            // cleared. A blank text is cleared without a tip. This runs only when
                            // the panel is newly built.
                            if (GameState.pendingText != null) {
                                if (!"".equals(GameState.pendingText.trim())) {
                                    instance.showErrorTip(GameState.pendingText, (byte) 0);
                                }
                                GameState.pendingText = null;
                            }
                        }
                        break;
                    case 3:
                        // Unlike most exits, this one leaves currentScreen as it was.
                        TouchDispatcher.clear();
                        break;
                }
                break;
            }
            case 7: {
                switch (to) {
                    case 1:
                        TouchDispatcher.popTo(12005);
                        currentScreen = TouchDispatcher.find(12005);
                        if (currentScreen == null) {
                            // State 7 entry: the loading bar goes to 80 before the login token is
                            // fetched, and to 100 only after a login request has been posted.
                            currentScreen = new LoadingScreen();
                            LoadingScreen loader = (LoadingScreen) currentScreen;
                            loader.setTargetProgress(80);
                            currentScreen.show();

                            // fetchLoginToken shows a network tip and returns null on failure. In
                            // that case nothing is sent and the bar stays at 80.
                            String token = fetchLoginToken();
                            if (token != null) {
                                String user = GameState.userId;
                                String pwd = GameState.userPassword;
                                String session = GameState.accountToken;
                                // The request carries the fetched token plus the stored user id
                                // and password.
                                Packet packet = Packet.createLoginRequest(token, user, pwd);
                                packet.ready = true;
                                HttpTransport.post(GameState.encodePacket(packet), 0);
                                loader.setTargetProgress(100);
                            }
                        }
                        break;
                    case 3:
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                }
                break;
            }
            case 11:
                handleWorldState(to);
                break;
            case 12:
                loadMapState(to);
                break;
            case 5: {
                switch (to) {
                    case 1:
                        TouchDispatcher.popTo(12005);
                        currentScreen = TouchDispatcher.find(12005);
                        if (currentScreen == null) {
                            // Entering state 5 sets the bar to 50 only when a new loading screen
                            // is built; a reused one keeps its progress.
                            currentScreen = new LoadingScreen();
                            ((LoadingScreen) currentScreen).setTargetProgress(50);
                            currentScreen.show();
                        }
                        break;
                    case 2: {
                        // Runs on every tick while state 5 is current. When a token comes back or
                        // a non-empty user id is stored, a login request with an empty token goes
                        // out over HTTP. A loading screen, if current, then moves to 90. The
                        // fetched token is not put into this request.
                        String token = fetchLoginToken();
                        if (token != null || (GameState.userId != null && !GameState.userId.equals(""))) {
                            Packet packet = Packet.createLoginRequest("", GameState.userId, GameState.userPassword);
                            packet.ready = true;
                            HttpTransport.post(GameState.encodePacket(packet), 0);
                            if (currentScreen != null && currentScreen instanceof LoadingScreen) {
                                ((LoadingScreen) currentScreen).setTargetProgress(90);
                            }
                        }
                        break;
                    }
                    case 3:
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                }
                break;
            }
            case 13: {
                switch (to) {
                    case 1:
                        TouchDispatcher.popTo(12005);
                        currentScreen = TouchDispatcher.find(12005);
                        if (currentScreen == null) {
                            currentScreen = new LoadingScreen();
                            currentScreen.show();
                        }

                        // The cast also runs on a reused screen, so layer 12005 must hold a
                        // LoadingScreen.
                        LoadingScreen loader = (LoadingScreen) currentScreen;
                        loader.setTargetProgress(30);
                        // If there is no player, or hasNoPendingPackets is true, a type-7 packet
                        // goes out alone. Otherwise a heartbeat goes first and the type-7 packet
                        // follows in the same send. Neither send waits for the queue to empty.
                        if (GameState.instance == null || GameState.instance.player == null || GameState.instance.player.hasNoPendingPackets()) {
                            Packet packet = new Packet((short) 7);
                            send(false, packet, false);
                        } else {
                            Packet packet1 = Packet.buildHeartbeat();
                            Packet packet2 = new Packet((short) 7);
                            sendPackets(false, new Packet[]{packet1, packet2});
                        }
                        loader.setTargetProgress(50);
                        // Title music is kept or started again. The bar then reaches 100, which
                        // the tick below waits for.
                        if (currentMusicId != R.raw.music1) {
                            currentMusicId = R.raw.music1;
                            SoundManager.playMusic(MainActivity.instance, currentMusicId);
                        }
                        loader.setTargetProgress(100);
                        break;
                    case 2:
                        // Ticks of state 13 do nothing until the loading bar reports 100. From
                        // then on, each tick enqueues a one-byte packet of value 1.
                        if (currentScreen != null && currentScreen instanceof LoadingScreen) {
                            LoadingScreen loadingScreen = (LoadingScreen) currentScreen;
                            if (loadingScreen.getProgress() == 100) {
                                GameState.enqueue(Packet.ofByte((byte) 1));
                            }
                        }
                        break;
                    case 3:
                        // Leaving state 13 closes the socket when sockets are in use, drops every
                        // layer and resets the whole session.
                        if (GameState.useSocket) {
                            SocketTransport.close();
                        }
                        TouchDispatcher.clear();
                        resetSession();
                        break;
                }
                break;
            }
            case 15: {
                switch (to) {
                    case 1:
                        // Returning to character selection releases statusA, resets settings and
                        // drops the player object before the panel is shown.
                        if (GameState.statusA != null) {
                            GameState.statusA.release();
                            GameState.statusA = null;
                        }
                        ChatInfo.pendingAction = 0;
                        GameState.resetSettings();
                        GameState.instance.player = null;

                        TouchDispatcher.popTo(12006);
                        currentScreen = TouchDispatcher.find(12006);
                        if (currentScreen == null) {
                            currentScreen = new TabPanel(12006, MainActivity.instance.getString(R.string.game_login), new CharSelectScreen(), (byte) 0);
                            currentScreen.show();
                        }
                        break;
                    case 3:
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                }
                break;
            }
            case 16: {
                switch (to) {
                    case 3:
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                    case 1:
                        TouchDispatcher.popTo(12006);
                        currentScreen = TouchDispatcher.find(12006);
                        if (currentScreen == null) {
                            // Same layer id as state 6, built with the three-argument TabPanel
                            // constructor.
                            currentScreen = new TabPanel(12006, MainActivity.instance.getString(R.string.game_login), new CharSelectScreen());
                            currentScreen.show();
                        }

                        // The creation tab (layer 12007) is pushed on top unless it is already the
                        // top layer, so entering again does not stack a second one.
                        ContainerWidget screen = TouchDispatcher.topLayer();
                        if (screen == null || screen.layer != 12007) {
                            CharacterCreateScreen createScreen = new CharacterCreateScreen();
                            new TabPanel(12007, MainActivity.instance.getString(R.string.create_character), createScreen, (byte) 16).show();
                        }
                }
                break;
            }
            case 99: {
                return 99;
            }
            case 19:
                handleStateAction(to);
                break;
            case 20: {
                switch (to) {
                    case 1: {
                        TouchDispatcher.clear();

                        // Battle music: altTheme picks between two tracks. The track starts only
                        // when it differs from the one playing.
                        int musicId = altTheme ? R.raw.music15 : R.raw.music14;
                        if (musicId != currentMusicId) {
                            currentMusicId = musicId;
                            SoundManager.playMusic(MainActivity.instance, currentMusicId);
                        }
                        // activeScene must be set before state 20 is entered; its show puts the
                        // battle on screen.
                        activeScene.show();
                        break;
                    }
                    case 2: {
                        // Each battle tick updates every npc. While there is no player it also
                        // asks for the logout dialog, which showLogoutDialog keeps to one.
                        updateIdleTimers();
                        if (GameState.instance == null || GameState.instance.player == null) {
                            showLogoutDialog();
                        }
                        break;
                    }
                    case 3: {
                        // The world chat screen saves and clears its state before the battle
                        // closes.
                        if (ChatInfo.current != null) {
                            ChatInfo.current.saveState();
                            ChatInfo.clearState();
                        }
                        // A battle already closing is not finished or reported twice. A
                        // non-contest battle sends both flags as int-byte packets plus its item
                        // list in one non-waiting send. A contest battle only clears both flags.
                        if (activeScene != null && !activeScene.isClosing) {
                            activeScene.finish();
                            if (!(activeScene instanceof ContestScene)) {
                                Packet p1 = Packet.createIntByte(1, (byte) (GameState.flagP ? 1 : 0));
                                Packet p2 = Packet.createIntByte(0, (byte) (GameState.flagO ? 1 : 0));
                                Packet p3 = Packet.buildItemList(activeScene);
                                sendPackets(false, new Packet[]{p1, p2, p3});
                            } else {
                                GameState.flagP = false;
                                GameState.flagO = false;
                            }
                        }

                        // The battle layer leaves the dispatcher, and the map is marked for a
                        // forced redraw, before activeScene is dropped.
                        TouchDispatcher.removeLayer(activeScene);
                        GameState.currentMap.forceRedraw = true;
                        // The deferred packet, result listener and result code must be read before
                        // activeScene is cleared. The deferred packet runs only after
                        // activeScene is null, so it does not see the closed battle. The listener
                        // gets the code when the world state is next entered.
                        Packet deferred = activeScene.pendingPacket;
                        pendingListener = activeScene.getResultListener();
                        pendingByte = (byte) activeScene.zOrder;
                        activeScene = null;
                        if (deferred != null) {
                            deferred.execute();
                        }
                        // The player is set inactive and chat touch is enabled again only after
                        // the deferred packet has run. This needs GameState.instance.player to be
                        // non-null.
                        GameState.instance.player.setActive(false);
                        ChatInfo.setTouchEnabled(true);
                        break;
                    }
                }
                break;
            }
            case 21:
                switch (to) {
                    case 1: {
                        // Battle-loading entry: the whole map is drawn first, then the loading
                        // screen is shown at 30.
                        GameState.currentMap.drawAll();

                        TouchDispatcher.popTo(12005);
                        currentScreen = TouchDispatcher.find(12005);
                        if (currentScreen == null) {
                            currentScreen = new LoadingScreen();
                            currentScreen.show();
                        }
                        ((LoadingScreen) currentScreen).setTargetProgress(30);
                        // The map gets an offscreen buffer the size of the usable screen only when
                        // none exists yet. A forced redraw is then requested.
                        if (WorldMap.screenBuffer == null && GameState.currentMap != null) {
                            CachedImage countryImage = CachedImage.create(ScreenMetrics.usableWidth, ScreenMetrics.usableHeight);
                            GameState.currentMap.setScreenBuffer(countryImage);
                            GameState.currentMap.forceRedraw = true;
                        }

                        ((LoadingScreen) currentScreen).setTargetProgress(50);
                        ChatInfo.prepareMap();
                        break;
                    }
                    case 2:
                        // Runs on every tick of state 21: the map's npcs are released, the battle
                        // scene is prepared, and a one-byte packet of value 20 is enqueued while
                        // the bar moves from 80 to 100. currentScreen must still be the loading
                        // screen, and activeScene must be set.
                        GameState.currentMap.releaseNpcs();
                        activeScene.prepare();

                        ((LoadingScreen) currentScreen).setTargetProgress(80);
                        byte queryType = 20;
                        GameState.enqueue(Packet.ofByte(queryType));

                        ((LoadingScreen) currentScreen).setTargetProgress(100);
                        break;
                    case 3:
                        TouchDispatcher.clear();
                        currentScreen = null;
                        break;
                }
                break;

            case 127:
                switch (to) {
                    case 3:
                        // Leaving the error state sets pendingText to an empty text rather than
                        // null. State 6's entry then finds only a blank text and shows no tip.
                        GameState.pendingText = "";
                        TouchDispatcher.clear();
                        break;
                    case 1:
                        // Entering the error state removes the current screen's layer and shows
                        // pendingText as a severity-1 tip.
                        TouchDispatcher.removeLayer(currentScreen);
                        showErrorTip(GameState.pendingText, (byte) 1);
                        break;
                }
                break;
            case 44:
                switch (to) {
                    case 1: {
                        // One-time asset setup in state 44. The app version comes from resources,
                        // with a fixed fallback when getString gives null.
                        GameState.appVersion = MainActivity.instance.getString(R.string.version);
                        if (GameState.appVersion == null) {
                            GameState.appVersion = "2.3.1";
                        }
                        // The icon's size goes into GameState.sizes. sizes[0] and sizes[1] later
                        // set the marquee's padding and height.
                        GameState.iconImage = CachedImage.fromResource(R.drawable.icon12);
                        GameState.sizes = Layout.getImageSize(GameState.iconImage);
                        CachedImage coronaImage = CachedImage.fromResource(R.drawable.corona5);
                        GameState.coronaSize = Layout.getImageSize(coronaImage);
                        // This copy only gives the corona's size and is released at once; frames
                        // 18 to 20 load corona5 again.
                        coronaImage.release();
                        GameState.coronaOffset = new int[2];
                        // Offset that centres the icon inside the corona. Subtraction binds
                        // tighter than the shift, so it is (corona - icon) / 2. Example: a corona
                        // 64 wide and an icon 48 wide give (64 - 48) >> 1 = 8.
                        GameState.coronaOffset[0] = GameState.coronaSize[0] - GameState.sizes[0] >> 1;
                        GameState.coronaOffset[1] = GameState.coronaSize[1] - GameState.sizes[1] >> 1;
                        // Forty-eight frames in runs of three, with every slot filled. The runs
                        // are corona1 to corona4, then alpha 128, alpha 160, corona5, 160, 128, a
                        // blank image, then again 128, 160, corona5, 160, 128, blank. Slots with
                        // the same picture share one image object.
                        GameState.coronaFrames = new CachedImage[48];
                        for (int j = 0; j < 12; j += 3) {
                            // j steps through 0, 3, 6 and 9, so j / 3 + 1 names corona1 to
                            // corona4. Each image fills slots j to j + 2.
                            CachedImage loadedCorona = CachedImage.fromResource(Layout.resourceId("corona" + (j / 3 + 1) + ".png", "drawable"));
                            GameState.coronaFrames[j + 2] = GameState.coronaFrames[j + 1] = GameState.coronaFrames[j] = loadedCorona;
                        }
                        GameState.coronaFrames[38] = GameState.coronaFrames[37] = GameState.coronaFrames[36] = GameState.coronaFrames[20] = GameState.coronaFrames[19] = GameState.coronaFrames[18] = CachedImage.fromResource(R.drawable.corona5);
                        // The faded frames are copies of frame 18 (corona5) with alpha 128 and
                        // 160; each alpha level is one shared image.
                        GameState.coronaFrames[44] = GameState.coronaFrames[43] = GameState.coronaFrames[42] = GameState.coronaFrames[32] = GameState.coronaFrames[31] = GameState.coronaFrames[30] = GameState.coronaFrames[26] = GameState.coronaFrames[25] = GameState.coronaFrames[24] = GameState.coronaFrames[14] = GameState.coronaFrames[13] = GameState.coronaFrames[12] = CachedImage.withAlpha(GameState.coronaFrames[18], 128);
                        GameState.coronaFrames[41] = GameState.coronaFrames[40] = GameState.coronaFrames[39] = GameState.coronaFrames[35] = GameState.coronaFrames[34] = GameState.coronaFrames[33] = GameState.coronaFrames[23] = GameState.coronaFrames[22] = GameState.coronaFrames[21] = GameState.coronaFrames[17] = GameState.coronaFrames[16] = GameState.coronaFrames[15] = CachedImage.withAlpha(GameState.coronaFrames[18], 160);
                        // Blank frames are one fresh image of the corona's size.
                        GameState.coronaFrames[47] = GameState.coronaFrames[46] = GameState.coronaFrames[45] = GameState.coronaFrames[29] = GameState.coronaFrames[28] = GameState.coronaFrames[27] = CachedImage.create(GameState.coronaSize[0], GameState.coronaSize[1]);
                        GameState.goldIcon = CachedImage.fromResource(R.drawable.gold);
                        GameState.silverIcon = CachedImage.fromResource(R.drawable.silver);
                        GameState.copperIcon = CachedImage.fromResource(R.drawable.copper);
                        GameState.honorIcon = CachedImage.fromResource(R.drawable.honor);
                        GameState.healHpIcon = CachedImage.fromResource(R.drawable.heal_hp);
                        GameState.healMpIcon = CachedImage.fromResource(R.drawable.heal_mp);
                        GameState.expIcon = CachedImage.fromResource(R.drawable.info_exp);
                        GameState.tiredIcon = CachedImage.fromResource(R.drawable.heal_tired);
                        GameState.corruptMark = CachedImage.fromResource(R.drawable.gameicon_31);
                        GameState.icon28 = CachedImage.fromResource(R.drawable.gameicon_28);
                        GameState.silenceIcon = CachedImage.fromResource(R.drawable.icon_in_battle);
                        GameState.sleepIcon = CachedImage.fromResource(R.drawable.icon_stop_pk);
                        GameState.guildLeaderIcon = CachedImage.fromResource(R.drawable.icon_guild_leader);
                        GameState.teamLeaderIcon = CachedImage.fromResource(R.drawable.icon_team_leader);
                        GameState.speakerOnIcon = CachedImage.fromResource(R.drawable.speaker_on);
                        GameState.teamButtonBg = CachedImage.fromResource(R.drawable.mui_team_button_bg1);
                        GameState.lockIcon = CachedImage.fromResource(R.drawable.icon_lock);
                        GameState.redMarker = CachedImage.fromResource(R.drawable.icon_red);
                        GameState.blueMarker = CachedImage.fromResource(R.drawable.icon_blue);

                        // Five images from the packed archive. releaseUnusedImages never releases
                        // any of them.
                        PackedArchive archive = PackedArchive.getById(R.raw.c);
                        GameState.arrowImage = archive.getEntry("/arrow.png");
                        GameState.sign1Image = archive.getEntry("/sign_1.png");
                        GameState.sign2Image = archive.getEntry("/sign_2.png");
                        GameState.avatarImage = archive.getEntry("/avatar.png");
                        GameState.ico2Image = archive.getEntry("/ico_2.png");

                        // The dead and highlight sprites become the sprite list. The highlight
                        // also becomes GameState.cursor and supplies its first frame as
                        // highlightFrame.
                        Vector sprites = new Vector();
                        AnimatedSprite deadSprite = new AnimatedSprite("a_dead");
                        sprites.addElement(deadSprite);
                        AnimatedSprite highlight = new AnimatedSprite("a_hlight");
                        sprites.addElement(highlight);
                        GameState.cursor = highlight;
                        GameState.setSpriteList(sprites);
                        GameState.levelUpEffect = new ImageLoader("a_lvup");
                        GameState.levelUpEffect.build();
                        GameState.deadAnimData = deadSprite.getAnimationData();
                        GameState.highlightAnimData = highlight.getAnimationData();
                        GameState.highlightFrame = highlight.getAnimationData().loadImage(0, false);
                        GameState.icoEffect = new ImageLoader("a_ico_1");
                        GameState.icoEffect.build();
                        GameState.faceEffect = new ImageLoader("a_face_1");
                        GameState.faceEffect.build();

                        // A first GameState is created here, before sounds and the game config are
                        // loaded.
                        GameState.instance = new GameState();
                        SoundManager.loadSounds(MainActivity.instance);
                        GameState.loadGameConfig();
                        // Volumes are applied again from their stored values only when this call
                        // starts the title track.
                        if (currentMusicId != R.raw.music1) {
                            currentMusicId = R.raw.music1;
                            SoundManager.playMusic(MainActivity.instance, currentMusicId);
                            SoundManager.setMusicVolume(SoundManager.getMusicVolume());
                            SoundManager.setEffectVolume(SoundManager.getEffectVolume());
                        }

                        // Marquee box from the usable screen: x and y at 3/16 of width and height,
                        // width at 5/8 of the width, height equal to the icon's height. Example:
                        // an 800 x 480 area gives x 150, y 90, width 500.
                        int marqueeX = ScreenMetrics.usableWidth * 3 >> 4;
                        int marqueeY = ScreenMetrics.usableHeight * 3 >> 4;
                        int marqueeWidth = ScreenMetrics.usableWidth * 5 >> 3;
                        int marqueeHeight = GameState.sizes[1];
                        marquee = new MarqueeView(marqueeX, marqueeY, marqueeWidth, marqueeHeight);
                        marquee.setFrameResizing(R.drawable.mui_scroll_message_bg);
                        marquee.freeze();
                        marquee.setGap(marquee.width);
                        marquee.setSpeed(Layout.fontSize >> 2);
                        marquee.setGap(33);
                        marquee.setPadding(GameState.sizes[0] >> 1, GameState.sizes[0] >> 1);
                        // The marquee starts stopped and hidden. refreshMarquee starts it once the
                        // system queue holds a message.
                        marquee.setScrollListener(marqueeListener);
                        marquee.updateClipRect();
                        marquee.setPlaying(false);
                        marquee.setVisible(false);
                        marquee.width = ScreenMetrics.usableWidth * 5 >> 3;
                        int highlightColor = GameState.highlightColor;
                        int secondaryColor = GameState.secondaryColor;
                        Layout.applyDefaults();
                        break;
                    }
                    case 2: {
                        // Each tick of state 44 enqueues a one-byte packet of value 1.
                        byte queryType = 1;
                        GameState.enqueue(Packet.ofByte(queryType));
                        break;
                    }
                }
                break;
        }
        // Every state except 99 stays put; changes come only from GameState.nextState in
        // tickRefresh.
        return 0;
    }

    /**
     * Shows a message with a single OK button and no timeout. callback receives the dialog's state
     * changes. The dialog is returned so the caller can track it, as showLogoutDialog does.
     */
    public static PopupDialog showConfirmDialog(String msg, StateListener2 callback) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(msg, 36);
        dialog.disableTimeout();
        dialog.addButton(MainActivity.instance.getString(R.string.ok), PopupDialog.wrap(dialog));

        dialog.setStateListener(callback);
        dialog.show();
        return dialog;
    }

    /**
     * Forgets the stored logout dialog so the next showLogoutDialog builds a new one. It always
     * returns null.
     */
    static PopupDialog clearLogoutDialog(GameView view) {
        view.logoutDialog = null;
        return null;
    }

    /**
     * Loading popup without buttons; closeable decides whether Return may close it. It is returned
     * so the caller can close it later.
     */
    public static PopupDialog showLoadingDialog(boolean closeable) {
        PopupDialog dialog = new PopupDialog((byte) 2);
        dialog.addItemDescription(null, MainActivity.instance.getString(R.string.tip_loading), 4);
        dialog.setCloseOnReturn(closeable);
        dialog.updateClipRect();
        dialog.show();
        return dialog;
    }

    /**
     * Confirmation with one close button, labelled OK when shopType is -1 and Shop otherwise. The
     * ClickHandler gets shopType and callback.
     */
    public static void showSureDialog(String msg, int shopType, StateListener2 callback) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(msg, 33);
        ClickHandler handler = new ClickHandler(shopType, callback);
        if (shopType == -1) {
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), handler);
        } else {
            dialog.addCloseButton(MainActivity.instance.getString(R.string.shop), handler);
        }

        dialog.show();
    }

    /**
     * Same as showTipWithCodeListener with no callback.
     */
    public static void showTip(String msg, int shopType, short level, int cost) {
        showTipWithCodeListener(msg, shopType, level, cost, null);
    }

    /**
     * Tip with one close button, labelled OK for shopType -1 and Shop otherwise. The ItemDialog
     * handler gets shopType, cost, callback and level.
     */
    public static void showTipWithCodeListener(String msg, int shopType, short level, int cost, StateListener2 callback) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(msg, 12);
        ItemDialog handler = new ItemDialog(shopType, cost, callback, level);
        if (shopType == -1) {
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), handler);
        } else {
            dialog.addCloseButton(MainActivity.instance.getString(R.string.shop), handler);
        }

        dialog.show();
    }

    /**
     * Plain message with a caller-given title and no button added.
     */
    public static void showMessage(String title, String msg) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(title);
        dialog.addText(msg, 33);
        dialog.show();
    }

    /**
     * Unlike the overload below, this one uses a close button with a caller-given label and lets
     * Return close the dialog.
     */
    public static void showConfirm(String title, String msg, String buttonText, DialogButtonAction action) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(title);
        dialog.addText(msg, 36);
        dialog.addCloseButton(buttonText, action);
        dialog.setCloseOnReturn(true);
        dialog.show();
    }

    /**
     * Title, message and a plain OK button that runs action.
     */
    public static void showConfirm(String title, String msg, DialogButtonAction action) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(title);
        dialog.addText(msg, 36);
        dialog.addButton(MainActivity.instance.getString(R.string.ok), action);
        dialog.show();
    }

    /**
     * Package-level way to reach the private showItemInfo.
     */
    static void showItemInfoFor(ItemStack itemStack, String uniqueId) {
        showItemInfo(itemStack, uniqueId);
    }

    /**
     * Shows rich text, icons included, with an OK button.
     */
    public static void showRichText(RichText text) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addAlignedText(text, 36);
        dialog.addButton(MainActivity.instance.getString(R.string.ok), PopupDialog.wrap(dialog));
        dialog.show();
    }

    /**
     * Applies a server reply. Null, empty or cancelled replies, and replies from a URL containing
     * one fixed host string, are ignored. The body holds an int server time, an int that is
     * skipped, a short count and that many commands. Each command that is not skipped goes to
     * GameState.send in order.
     */
    public static void applyNetResponse(NetRequest response) {
        if (response == null || response.data == null || response.data.length == 0 || response.cancelled
                || response.url.indexOf("api.mixpanel.com") != -1)
            return;

        byte[] data = response.data;
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            GameState.serverTime = dataStream.readInt();
            // The second int is read and dropped.
            dataStream.readInt();
            short count = dataStream.readShort();
            for (int i = 0; i < count; i++) {
                Packet packet = Packet.readCommand(dataStream);
                boolean skip = false;
                // Packets already sent with this request are not applied again
                if (response.filterSent && response.packets != null) {
                    for (int j = 0; j < response.packets.length; j++) {
                        if (packet.serial == response.packets[j].serial) {
                            skip = true;
                            break;
                        }
                    }
                }
                if (!skip) {
                    GameState.send(packet);
                }
            }
        } catch (IOException e) {
            // If reading fails, the commands read before the failure have already been passed on;
            // the rest are lost.
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(stream);
            Layout.closeQuietly((InputStream) dataStream);
        }
    }

    /**
     * Builds the purchase confirmation for booth slot index. An empty slot, or an item with no
     * listing in listings, ends with a tip. The text lists the expiry when expireTime is positive,
     * startTime beside the gold icon, duration beside the copper icon when each is positive, the
     * item name, and "x maxLevel" when maxLevel is above 1. PurchaseConfirmListener receives the
     * listing, the booth dialog, boothType and slots.
     */
    static void confirmBoothPurchase(GameView view, PopupDialog boothDialog, int boothType, short slots, Vector listings,
            ItemStack[] items, int index) {
        ItemStack itemStack = items[index];
        if (itemStack == null) {
            instance.showErrorTip(MainActivity.instance.getString(R.string.tip_select_one_item), (byte) 0);
        } else {
            Record listing = PeddleShelfScreen.findItem(listings, itemStack, index);
            if (listing == null) {
                instance.showErrorTip(MainActivity.instance.getString(R.string.tip_peddle_item_not_exist), (byte) 0);
            } else {
                RichText text = new RichText(Layout.fontSize);
                text.setColor(-13753339);
                if (listing.target.item.expireTime > 0L) {
                    String expireText = Layout.formatTime(listing.target.item.expireTime);
                    text.appendText(MainActivity.instance.getString(R.string.tip_expire_time));
                    text.appendStyledText(expireText + "\n", -8643043);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_confirm_buy_1));
                if (listing.startTime > 0) {
                    text.appendIcon(GameState.goldIcon);
                    text.appendText(" " + listing.startTime);
                }
                if (listing.duration > 0) {
                    text.appendIcon(GameState.copperIcon);
                    text.appendText(" " + listing.duration);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_confirm_buy_2));
                text.appendText(" " + listing.target.item.name + " ");
                if (listing.maxLevel > 1) {
                    text.appendText("x " + (int) listing.maxLevel);
                    text.appendText(MainActivity.instance.getString(R.string.tip_confirm_buy_3));
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_confirm_buy_4));
                PopupDialog confirmDialog = new PopupDialog((byte) 0);
                confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
                confirmDialog.addAlignedText(text, 4);
                PurchaseConfirmListener listener = new PurchaseConfirmListener(view, listing, boothDialog, boothType, slots);
                confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
                confirmDialog.show();
            }
        }
    }

    /**
     * Static way to reach the private requestMapJump on a given view.
     */
    public static void requestMapJumpFor(GameView view, short mapId, byte x) {
        view.requestMapJump(mapId, x);
    }

    /**
     * Waits for the queue to empty, passing 1000 as the timeout to each socket request or HTTP
     * post.
     */
    public static void sendPacket(Packet packet) {
        dispatchPacket(true, packet, 1000, false);
    }

    /**
     * Queues packet when non-null, pushes the idle deadline forward, then opens url through
     * GameState.openUrl instead of draining the packet queue.
     */
    public static void sendHttpRequest(Packet packet, String url) {
        ChatInfo.setNetBusy(true);
        if (packet != null) {
            GameState.queuePacket(packet);
        }
        onIdleReset();
        GameState.openUrl(url);
    }

    /**
     * Pops back to the world layer (20000), then sends two packets, each waiting for the queue: a
     * map-jump packet and a short-byte packet with the same map id and x.
     */
    private void requestMapJump(short mapId, byte x) {
        TouchDispatcher.popTo(20000);
        currentScreen = TouchDispatcher.find(20000);
        ContainerWidget screen = currentScreen;
        Packet p1 = Packet.createMapJump(mapId, x);
        dispatchPacket(true, p1, -1, false);
        Packet p2 = Packet.ofShortByte(mapId, x);
        dispatchPacket(true, p2, -1, false);
    }

    /**
     * Sends packet with the default timeout of -1, over the socket when one is in use.
     */
    public static void send(boolean waitFirst, Packet packet) {
        dispatchPacket(waitFirst, packet, -1, false);
    }

    /**
     * Common send path. The network is marked busy, packet is queued when non-null, and the idle
     * deadline is pushed forward. Without waitFirst, GameState.drainQueue handles the queue. With
     * it, the loop runs until GameState.isQueueEmpty is true, each pass handing the next message
     * to the socket (when sockets are in use and useNet2 is false) or to HTTP, with timeout.
     */
    private static void dispatchPacket(boolean waitFirst, Packet packet, int timeout, boolean useNet2) {
        ChatInfo.setNetBusy(true);
        if (packet != null) {
            GameState.queuePacket(packet);
        }
        onIdleReset();
        if (waitFirst) {
            while (true) {
                boolean sent = GameState.isQueueEmpty();
                if (sent) break;
                // useNet2 forces the HTTP path even when GameState.useSocket is set.
                if (GameState.useSocket && !useNet2) {
                    NetParams msg = GameState.nextControlMessage();
                    SocketTransport.request(msg, timeout);
                } else {
                    NetRequest msg = GameState.nextQueuedMessage();
                    HttpTransport.post(msg, timeout);
                }
            }
        } else {
            // Non-waiting sends pass useNet2 on so drainQueue can choose the same transport.
            GameState.drainQueue(useNet2);
        }
    }

    /**
     * Same as the two-argument send, with useNet2 passed through.
     */
    public static void send(boolean waitFirst, Packet packet, boolean useNet2) {
        dispatchPacket(waitFirst, packet, -1, useNet2);
    }

    /**
     * Becomes the shared instance, sets state 2 and registers for surface callbacks. The game
     * thread is built here but not started; surfaceCreated starts it. MainActivity.instance and
     * MainActivity.layout must exist before this runs, because the hidden chat input bar is added
     * to that layout.
     */
    public GameView(Context context) {
        super(context);

        instance = this;
        currentState = 2;
        setFocusable(true);
        setFocusableInTouchMode(true);
        holder = getHolder();
        holder.addCallback(this);
        // An opaque surface format, matching the RGB_565 frame bitmap that has no alpha channel.
        holder.setFormat(PixelFormat.OPAQUE);
        gameThread = new Thread(new GameLoopRunnable());
        gameThread.setPriority(Thread.MAX_PRIORITY);
        chatInput = new ChatInputBar(MainActivity.instance);
        chatInput.setVisibility(View.GONE);
        MainActivity.layout.addView(chatInput, Layout.layoutParams);
    }

    /**
     * Size changes are ignored; the frame bitmap keeps the size it had in surfaceCreated.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Makes the offscreen frame the size of the surface and starts the game thread once. A later
     * surfaceCreated replaces the bitmap and canvas but does not start the thread again while it
     * is alive.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        frameBitmap = Bitmap.createBitmap(holder.getSurfaceFrame().width(),
                holder.getSurfaceFrame().height(), Bitmap.Config.RGB_565);
        frameCanvas = new Canvas(frameBitmap);
        frameCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        if (!gameThread.isAlive()) {
            gameThread.start();
        }
    }

    /**
     * Nothing stops here. drawFrame skips the copy whenever lockCanvas returns null.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Lets the player choose who uses an item: the player first when includeSelf is set, then each
     * pet. It shows a tip when there are no pets. PetChoiceListener gets the dialog, includeSelf,
     * the pet slot ids, itemSlot and handler.
     */
    private void showItemUseMenu(boolean includeSelf, short itemSlot, ResultListener handler) {
        Short[] petIds = GameState.instance.player.getPetSlotIndices();
        Vector petNames = GameState.instance.player.describePets(0);
        if (petIds == null || petNames == null) {
            instance.showErrorTip(MainActivity.instance.getString(R.string.tip_without_pet), (byte) 0);
        } else {
            // Example: includeSelf true and two pets give ["self", pet 1, pet 2], so pet i sits at
            // index i + 1. The loop runs over petIds, so petNames needs at least petIds.length
            // entries.
            String[] names = new String[(includeSelf ? 1 : 0) + petNames.size()];
            int idx = 0;
            if (includeSelf) {
                names[0] = MainActivity.instance.getString(R.string.self);
                idx = 1;
            }
            for (int i = 0; i < petIds.length; i++) {
                names[idx + i] = (String) petNames.elementAt(i);
            }

            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.item_use));
            dialog.showSelectionList(names, new PetChoiceListener(this, dialog, includeSelf, petIds, itemSlot, handler));
            dialog.show();
        }
    }

    /**
     * Sends several packets over the socket when one is in use.
     */
    public static void sendPackets(boolean waitFirst, Packet[] packets) {
        sendPackets(waitFirst, packets, false);
    }

    /**
     * Batch form of dispatchPacket: every packet is queued first, then one wait loop or one
     * drainQueue covers them all. The wait loop calls post with no timeout, and
     * SocketTransport.post rather than request.
     */
    public static void sendPackets(boolean waitFirst, Packet[] packets, boolean useNet2) {
        ChatInfo.setNetBusy(true);
        if (packets != null) {
            for (int i = 0; i < packets.length; i++) {
                GameState.queuePacket(packets[i]);
            }
        }
        onIdleReset();
        if (waitFirst) {
            while (true) {
                boolean sent = GameState.isQueueEmpty();
                if (sent) break;
                if (GameState.useSocket && !useNet2) {
                    SocketTransport.post(GameState.nextControlMessage());
                } else {
                    HttpTransport.post(GameState.nextQueuedMessage());
                }
            }
        } else {
            GameState.drainQueue(useNet2);
        }
    }

    /**
     * Sends packets and waits until the queue is empty, always over HTTP because useNet2 is true.
     */
    public static void dispatchAll(Packet[] packets) {
        sendPackets(true, packets, true);
    }

    /**
     * Returns true when the player is short. It checks gold, then silver, then copper and shows
     * the short-of-money dialog for the first shortage only. Example: enough gold but 30 silver
     * for a cost of 50 shows the silver dialog and returns true; copper is not checked.
     */
    public static boolean checkCost(int gold, int silver, int copper) {
        if (GameState.instance.player.getCounterA() < gold) {
            DialogFactory.createShortOfMoneyDialog(MemberTier.GOLD, gold);
            return true;
        }
        if (GameState.instance.player.getCounterB() < silver) {
            DialogFactory.createShortOfMoneyDialog(MemberTier.SILVER, silver);
            return true;
        }
        if (GameState.instance.player.getCounterC() < copper) {
            DialogFactory.createShortOfMoneyDialog(MemberTier.COPPER, copper);
            return true;
        }
        return false;
    }

    /**
     * Enqueues a one-byte command. Zero is skipped because tickRefresh treats state 0 as no
     * change.
     */
    public static void sendCommand(byte cmd) {
        if (cmd != 0) {
            Packet packet = Packet.ofByte(cmd);
            GameState.enqueue(packet);
        }
    }

    /**
     * Tip with a Shop button that runs a ShopAction.
     */
    public static void showShopDialog(String msg) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(msg, 12);
        ShopAction action = new ShopAction();
        dialog.addButton(MainActivity.instance.getString(R.string.shop), action);
        dialog.show();
    }

    /**
     * Shows nothing unless the stack has an item and a positive count.
     */
    private static void showItemInfo(ItemStack itemStack, String uniqueId) {
        if (itemStack != null && itemStack.item != null && itemStack.count > 0) {
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.item_info));
            dialog.showItem(itemStack.item, uniqueId);
            dialog.addButton(MainActivity.instance.getString(R.string.ok), PopupDialog.createEmpty());
            dialog.show();
        }
    }

    /**
     * Rich-text tip whose close button runs a RichShopAction. createGuildFlow uses it for missing
     * money.
     */
    private static void showShopRichDialog(RichText text) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addAlignedText(text, 12);
        RichShopAction action = new RichShopAction();
        dialog.addCloseButton(MainActivity.instance.getString(R.string.shop), action);
        dialog.show();
    }

    /**
     * Uses the buff item in itemSlot on the player. Only item types 2 and 12 qualify, and canUse
     * must pass. An opposing buff blocks use with a tip, a buff already active asks first through
     * SameBuffListener, and otherwise the packet is sent, waiting for the queue.
     */
    private void useBuffItem(short itemSlot, ResultListener handler) {
        Item3 item = GameState.instance.player.getItem(itemSlot);
        boolean usable = item != null && (item.type == 2 || item.type == 12);
        if (usable) {
            UsableItem useItem = (UsableItem) item;
            if (GameState.instance.player.canUse(useItem)) {
                if (GameState.instance.player.hasOpposingBuff(useItem.effect.type)) {
                    // Effect types 61 and 91 pick the hp tip; any other type picks the mp tip.
                    if (useItem.effect.type != 61 && useItem.effect.type != 91) {
                        showErrorTip(MainActivity.instance.getString(R.string.tip_connot_use_mp), (byte) 0);
                    } else {
                        showErrorTip(MainActivity.instance.getString(R.string.tip_connot_use_hp), (byte) 0);
                    }
                } else if (GameState.instance.player.hasBuffFor(useItem)) {
                    PopupDialog confirmDialog = new PopupDialog((byte) 0);
                    confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
                    confirmDialog.addText(MainActivity.instance.getString(R.string.tip_confirm_use_same_buffer), 4);
                    SameBuffListener listener = new SameBuffListener(this, itemSlot, handler);
                    confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
                    confirmDialog.show();
                } else if (!GameState.instance.player.locked || currentState != 21) {
                    Packet packet = Packet.createIntShortWithCount(-1, itemSlot);
                    // The handler is registered with GameState.sendPacket before the packet is
                    // dispatched.
                    if (handler != null) {
                        GameState.sendPacket(packet, handler);
                    }
                    dispatchPacket(true, packet, -1, false);
                }
            }
        }
    }

    /**
     * True for a nonzero state other than the current one. Example: with currentState 11, 0 and 11
     * give false and 12 gives true.
     */
    public static boolean isValidState(int state) {
        return (state == 0 || state == currentState) ? false : true;
    }

    /**
     * A state taken from the control queue outside tickRefresh (the battle does this): when it is
     * a real change, it is queued again as a state command, so the next pass switches to it.
     */
    public static boolean handleControl(int state) {
        if (!isValidState(state)) {
            return false;
        }
        sendCommand((byte) state);
        return true;
    }

    /**
     * Asks the focused screen to refresh, but only when its layer is 12005 or 15001.
     */
    public static void refreshCurrentBattleScreen() {
        ContainerWidget screen = TouchDispatcher.focused();
        if (screen != null && ((screen.layer == 12005)
                || (screen.layer == 15001))) {
            screen.requestRefresh();
        }
    }

    /**
     * Rename prompt: type 0 renames the account, 1 a character and 2 a guild. Another type leaves
     * title and text null. RenameListener receives dialogType.
     */
    private void showRenameDialog(byte dialogType) {
        String testString = null;
        String title = null;
        switch (dialogType) {
            case 0:
                title = MainActivity.instance.getString(R.string.rename_account);
                testString = MainActivity.instance.getString(R.string.tip_input_new_account);
                break;
            case 1:
                title = MainActivity.instance.getString(R.string.rename_character);
                testString = MainActivity.instance.getString(R.string.tip_input_new_name);
                break;
            case 2:
                title = MainActivity.instance.getString(R.string.rename_guild);
                testString = MainActivity.instance.getString(R.string.tip_input_new_guild_name);
                break;
        }
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(title);
        dialog.addTitledText(testString, null, testString, 20);
        RenameListener handler = new RenameListener(this, dialogType);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), handler);
        dialog.show();
    }

    /**
     * Warning whose close button runs GotoEnhanceAction.
     */
    public static void showWarning(String msg) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(msg, 12);
        GotoEnhanceAction action = new GotoEnhanceAction();
        dialog.addCloseButton(MainActivity.instance.getString(R.string.tip_goto_equip_enhance), action);
        dialog.show();
    }

    /**
     * Uses an item of type 12 only. Too little skill experience for the item's potentialNeed, or a
     * level below minLevel, gives a tip; otherwise the packet is sent, waiting for the queue.
     */
    private void useTreasureOrItem(short itemSlot, ResultListener handler) {
        Item3 item = GameState.instance.player.getItem(itemSlot);
        boolean isTreasure = item != null && item.type == 12;
        if (isTreasure) {
            Item2 treasure = (Item2) item;
            if (GameState.instance.player.getSkillExp() < treasure.skill.potentialNeed) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_needmore_sp), (byte) 0);
            } else if (GameState.instance.player.level < item.minLevel) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_needhigher_level), (byte) 0);
            } else {
                Packet packet = Packet.createIntShortWithCount(-1, itemSlot);
                if (handler != null) {
                    GameState.sendPacket(packet, handler);
                }
                dispatchPacket(true, packet, -1, false);
            }
        }
    }

    /**
     * Loads login data for the stored market id, user and key with locale zh_CN. Code -801 shows a
     * network tip with the code and returns null; any other code returns the data's login string.
     */
    public static String fetchLoginToken() {
        LoginSdk.LoginData data = LoginSdk.loadMarketLoginData(GameState.marketId, GameState.marketUser, "zh_CN", GameState.marketKey, MainActivity.instance);
        if (data.getCode() == -801) {
            GameView.instance.showErrorTip(Layout.formatText(MainActivity.instance.getString(R.string.tip_network_fail), "" + data.getCode()), (byte) 1);
            return null;
        } else {
            return data.getLoginData();
        }
    }

    /**
     * Map loading in state 12. Entry resets loadStep to 0, clears effects and pending names,
     * releases unused images, and then falls through into the first step. Each tick runs one step,
     * and the bar goes 70, 80, 90, 100 as steps 0 to 3 finish.
     */
    private void loadMapState(int subState) {
        switch (subState) {
            case 1:
                TouchDispatcher.popTo(12005);
                currentScreen = TouchDispatcher.find(12005);
                if (currentScreen == null) {
                    currentScreen = new LoadingScreen();
                    currentScreen.show();
                }

                ((LoadingScreen) currentScreen).setTargetProgress(50);
                loadStep = 0;
                GameState.clearEffects();
                GameState.clearPendingNames();
                releaseUnusedImages();
                ((LoadingScreen) currentScreen).setTargetProgress(60);
                // fall through: loading continues with the first step
            case 2:
                if (GameState.currentMap != null) {
                    switch (loadStep) {
                        case 0:
                            // Step 0: the map resolves its names, and each collected name is
                            // queued with GameState.addPendingName.
                            GameState.currentMap.resolveNames();
                            String[] npcBuffers = GameState.currentMap.collectNames();
                            if (npcBuffers != null) {
                                for (int i = 0; i < npcBuffers.length; i++) {
                                    GameState.addPendingName(npcBuffers[i]);
                                }
                            }
                            ((LoadingScreen) currentScreen).setTargetProgress(70);
                            loadStep++;
                            break;
                        case 1:
                            // Step 1 sends one queued request per tick, by socket or HTTP, and
                            // moves on only on a tick that finds the queue empty.
                            Vector pendingMsgs = GameState.pendingRequests();
                            if (!pendingMsgs.isEmpty()) {
                                boolean send = GameState.useSocket;
                                if (send) {
                                    NetParams msg = GameState.nextControlMessage();
                                    SocketTransport.post(msg);
                                } else {
                                    NetRequest msg = GameState.nextQueuedMessage();
                                    HttpTransport.post(msg, 0);
                                }
                            } else {
                                ((LoadingScreen) currentScreen).setTargetProgress(80);
                                loadStep++;
                            }
                            break;
                        case 2:
                            // Step 2 restarts npc animations and role images through resetAll,
                            // then loads icons.
                            resetAll();
                            GameState.loadIcons();
                            loadStep++;
                            ((LoadingScreen) currentScreen).setTargetProgress(90);
                            break;
                        case 3:
                            ((LoadingScreen) currentScreen).setTargetProgress(100);

                            // The map's track is named from its type, e.g. type 3 gives
                            // music3.ogg.
                            String mapMusicFile = "music" + (int) GameState.currentMap.type + ".ogg";
                            int musicId = Layout.resourceId(mapMusicFile, "raw");
                            // When the title track is playing or the map's track differs, the
                            // music is paused and currentMusicId set to -1, so the world entry's
                            // comparison always starts its track.
                            if (currentMusicId == R.raw.music1 || musicId != currentMusicId) {
                                SoundManager.pauseMusic();
                                currentMusicId = -1;
                            }
                            // Tracked missions load once per session; resetSession sets them back
                            // to null.
                            if (GameState.trackedMissions == null) {
                                GameState.loadMissions(CharSelectScreen.seatValues, GameState.instance.player.tileId);
                                int i = 0;
                                for (; i < GameState.trackedMissions.length; i++) {
                                    if (GameState.trackedMissions[i] != 0) {
                                        break;
                                    }
                                }
                                // No shortcut set yet: take the player's saved ones
                                if (i == GameState.trackedMissions.length && GameState.instance.player.skillBook != null) {
                                    // Fills every slot but the last from skillBook, with 0 for an
                                    // empty entry. Example: four tracked slots all 0 set slots 0
                                    // to 2 from skillBook[0] to [2]. skillBook needs at least
                                    // length - 1 entries.
                                    for (i = 0; i < GameState.trackedMissions.length - 1; i++) {
                                        GameState.setMissionProgress(GameState.instance.player.skillBook[i] == null ? 0 : GameState.instance.player.skillBook[i].id, i);
                                    }
                                }
                            }
                            // The map is marked for redraw, and a one-byte packet of value 11 is
                            // enqueued.
                            GameState.currentMap.needsRedraw = true;
                            Packet mapReady = Packet.ofByte((byte) 11);
                            GameState.enqueue(mapReady);
                            break;
                    }
                }
                break;
            // Leaving map loading drops every layer and calls updateIdleTimer with the current
            // time, which unlocks the player and sets heartbeatTime.
            case 3:
                TouchDispatcher.clear();
                currentScreen = null;
                updateIdleTimer(System.currentTimeMillis());
                break;
        }
    }

    /**
     * Sends a character rename, type byte 1, without waiting.
     */
    static void sendCharacterRename(String name) {
        dispatchPacket(false, Packet.createRename((byte) 1, name), -1, false);
    }

    /**
     * Does nothing without an npc list. Otherwise the npcs become the sprite list, each npc with a
     * nonzero animationId restarts loop 0 (direct when its anchor is 0), and every role template
     * whose animation data is missing or unloaded gets a new ImageLoader by its name and is set
     * inactive.
     */
    public static void resetAll() {
        if (GameState.npcs != null) {
            GameState.setSpriteList(GameState.npcs);
            for (int i = 0; i < GameState.npcs.size(); i++) {
                Npc npc = (Npc) GameState.npcs.elementAt(i);
                if (npc.animationId != 0) {
                    boolean direct = npc.getAnchor() == 0;
                    npc.switchAnimationLoop(0, direct);
                }
            }
            if (GameState.roleTemplates != null) {
                Enumeration enumeration = GameState.roleTemplates.elements();
                while (enumeration.hasMoreElements()) {
                    Role[] roles = (Role[]) enumeration.nextElement();
                    for (int i = 0; i < roles.length; i++) {
                        Role role = roles[i];
                        if (role != null && (role.getAnimationData() == null || !role.getAnimationData().isLoaded())) {
                            role.setAnimationData(new ImageLoader(roles[i].name));
                            role.setActive(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The world state (11). Entry rebuilds or reuses the chat screen on layer 20000, picks music,
     * and runs the one-off checks that follow. The tick handles locking, idle polling, the logout
     * dialog and image release. Exit releases unused images.
     */
    private void handleWorldState(int subState) {
        switch (subState) {
            case 1: {
                lastActivityTime = System.currentTimeMillis();
                // Unlike other entries, this pops to the root and then looks up layer 20000.
                TouchDispatcher.popToRoot();
                currentScreen = TouchDispatcher.find(20000);
                if (currentScreen == null) {
                    // The existing chat screen object is reset and reused; a new ChatInfo is built
                    // only when there is none.
                    if (ChatInfo.current != null) {
                        currentScreen = ChatInfo.current;
                        ChatInfo.current.reset();
                    } else {
                        currentScreen = new ChatInfo();
                    }
                    currentScreen.show();

                    // A stacked layer 16002 is shown again with a BattleEnterListener attached.
                    ContainerWidget remoteLayer = TouchDispatcher.find(16002);
                    if (remoteLayer != null) {
                        remoteLayer.setStateListener(new BattleEnterListener(this, remoteLayer));
                        remoteLayer.show();
                    }
                }

                // From here on ChatInfo.current must be non-null, as must GameState.currentMap and
                // the player.
                ChatInfo.current.onEnter();
                refreshMarquee();
                ChatInfo.current.refreshTop();
                String musicFile = "music" + (int) GameState.currentMap.type + ".ogg";
                int musicId = Layout.resourceId(musicFile, "raw");
                // When the map type has no track resource, the map id picks one from fixed groups
                // and any other id gets the title track. Example: a map whose type has no file and
                // whose id is 4 plays music3.
                if (musicId == 0) {
                    switch (GameState.currentMap.selectedId) {
                        case 1:
                        case 2:
                        case 3:
                        case 40:
                        case 52:
                        case 1001:
                        case 1045:
                            musicId = R.raw.music2;
                            break;
                        case 4:
                        case 34:
                        case 51:
                        case 1002:
                        case 1011:
                        case 1022:
                        case 1033:
                        case 1036:
                        case 1040:
                        case 2907:
                            musicId = R.raw.music3;
                            break;
                        case 5:
                        case 7:
                        case 9:
                        case 22:
                        case 1014:
                        case 1038:
                        case 1042:
                            musicId = R.raw.music8;
                            break;
                        case 6:
                        case 10:
                        case 11:
                        case 1006:
                        case 1007:
                            musicId = R.raw.music11;
                            break;
                        case 8:
                        case 26:
                        case 37:
                        case 46:
                        case 48:
                        case 1012:
                        case 1023:
                        case 1028:
                        case 1037:
                        case 1046:
                            musicId = R.raw.music7;
                            break;
                        case 12:
                        case 16:
                        case 20:
                        case 21:
                        case 39:
                        case 42:
                        case 50:
                        case 1010:
                        case 1025:
                        case 1030:
                        case 1031:
                        case 1032:
                            musicId = R.raw.music12;
                            break;
                        case 13:
                        case 35:
                        case 36:
                        case 43:
                        case 49:
                        case 1003:
                        case 1005:
                        case 1008:
                        case 1016:
                        case 1047:
                            musicId = R.raw.music4;
                            break;
                        case 14:
                        case 25:
                        case 44:
                        case 1013:
                        case 1043:
                        case 1044:
                        case 1051:
                        case 1053:
                            musicId = R.raw.music6;
                            break;
                        case 15:
                        case 19:
                        case 29:
                        case 31:
                        case 38:
                        case 1004:
                        case 1018:
                        case 1026:
                        case 1041:
                            musicId = R.raw.music9;
                            break;
                        case 17:
                        case 18:
                        case 28:
                        case 32:
                        case 1009:
                        case 1015:
                        case 1024:
                        case 1029:
                        case 1039:
                        case 1048:
                        case 1049:
                        case 1050:
                            musicId = R.raw.music10;
                            break;
                        case 23:
                        case 30:
                        case 33:
                        case 41:
                        case 45:
                        case 1021:
                        case 1034:
                            musicId = R.raw.music5;
                            break;
                        case 24:
                        case 27:
                        case 47:
                        case 1017:
                        case 1019:
                        case 1027:
                            musicId = R.raw.music13;
                            break;
                        default:
                            musicId = R.raw.music1;
                    }
                }
                // Music restarts only when the chosen track differs from currentMusicId.
                if (musicId != currentMusicId) {
                    currentMusicId = musicId;
                    SoundManager.playMusic(MainActivity.instance, currentMusicId);
                }

                // Runs once per session, since resetSession sets needsNameCheck back to true. On a
                // normal map, an extraByte from 1 to 4 brings up a rename prompt with account and
                // name, and an ack packet is then sent without waiting.
                if (GameState.needsNameCheck) {
                    if (GameState.currentMap.isNormalMap()) {
                        byte extraByte = GameState.instance.player.extraByte;
                        if (extraByte > 0 && extraByte <= 4) {
                            PopupDialog dialog = new PopupDialog((byte) 0);
                            String testString = MainActivity.instance.getString(R.string.tip_your_account);
                            testString = Layout.formatText(testString, GameState.uid);
                            testString += Layout.formatText(MainActivity.instance.getString(R.string.tip_your_name), GameState.instance.player.name);
                            testString += MainActivity.instance.getString(R.string.tip_visitor_fixed_name);
                            dialog.setText(MainActivity.instance.getString(R.string.rename));
                            dialog.addTitledText(testString, GameState.instance.player.name, testString, 8);
                            RenameCallback handler = new RenameCallback(this);
                            dialog.addCloseButton(MainActivity.instance.getString(R.string.rename), handler);

                            dialog.show();
                        }
                        Packet packet = Packet.buildAckPacket();
                        send(false, packet, false);
                    }
                    GameState.needsNameCheck = false;
                }

                ChatInfo.pendingAction = 0;
                GameState.instance.player.setActive(false);
                // The reborn window opens when the player is dead and guildRank is not 100, or
                // when onlineState is 100.
                if (GameState.instance.player.isDead() && GameState.instance.player.guildRank != 100 || GameState.instance.player.onlineState == 100) {
                    RebornWindow panel = new RebornWindow();
                    panel.show();
                }

                // After a battle that flagged pendingCheck, the pet-tired dialog shows when the
                // player has a partner whose target pet has complete equipment.
                if (BattleScreen.pendingCheck) {
                    BattleScreen.pendingCheck = false;
                    if (GameState.instance.player.hasPartner()
                            && GameState.instance.player.getPetTag(GameState.instance.player.targetSlot) != null
                            && GameState.instance.player.getPetTag(GameState.instance.player.targetSlot).isCompleteEquip()) {
                        DialogFactory.createPetTiredDialog();
                    }
                }

                // Delivers the closed battle's result once and forgets the listener.
                if (pendingListener != null) {
                    pendingListener.onByte(pendingByte);
                    pendingListener = null;
                }

                if (GameState.currentMap != null) {
                    GameState.currentMap.updateScrollBounds();
                }

                // New characters are guided to the first NPC that has a task
                if (!GameState.currentMap.isNormalMap() && GameState.instance.player != null && GameState.instance.player.level <= 1 && GameState.instance.player.experience == 0 && GameState.countQuests() == 0 && GameState.npcs != null) {
                    for (int i = GameState.npcs.size() - 1; i >= 0; i--) {
                        Npc npc = (Npc) GameState.npcs.get(i);
                        if (npc != null && (npc.tasks != null && npc.tasks.size() > 0 || npc.direction == 2)) {
                            showGuideFinger(npc);
                            break;
                        }
                    }
                }
                // The guide's first quest taken and not handed in yet (its step kept with the settings): on to its target.
                if (GameState.guideStage == 2) {
                    guideToQuest();
                }
                // Its step 3: the skills, until the skill guide is done (guideSkill, kept with the settings too).
                if (GameState.guideStage == 3 && !PlayerCharacter.isSkillGuideShown()) {
                    GameState.instance.player.skillTutorialPending = true;
                }
                // Then the fight: the shortcut lesson of the next battle, until it is done (guideAttack, kept so too).
                GameState.shortcutTutorialPending = GameState.guideStage == 3 && PlayerCharacter.isSkillGuideShown() && !PlayerCharacter.isBattleGuideShown();

                // A special zone opens the challenge window unless it is already the top layer
                // (12021).
                if (WorldMap.isSpecialZone(GameState.currentMap.selectedId)
                        && (TouchDispatcher.topLayer() == null || TouchDispatcher.topLayer().layer != 12021)) {
                    BarrierChallengeView window = new BarrierChallengeView();
                    window.setDestroyListener(new ChallengeCallback(this, window));
                    window.show();
                }

                // Rebuilds the player's look when slot 11 is filled and toggleState is off.
                // Equipment 3 writes its style into bit field 15 (the female style for a nonzero
                // typeIndex, the male one otherwise, together with its quality), equipment 1 adds
                // its bits, and a new loader is built from equipBits and attached.
                if (GameState.instance.player.slots[11] != null && !GameState.toggleState) {
                    GameState.instance.player.getAnimationData();
                    GameState.instance.player.buildEquipState((Equipment) null, 11);
                    Equipment equip = GameState.instance.player.getEquip((short) 3);
                    if (equip != null) {
                        short lookId = GameState.instance.player.typeIndex != 0 ? equip.femaleStyle : equip.maleStyle;
                        byte quality = equip.quality;
                        PlayerCharacter.writeBitField(GameState.instance.player.equipBits, 15, lookId, quality);
                    }
                    equip = GameState.instance.player.getEquip((short) 1);
                    if (equip != null) {
                        PlayerCharacter.encodeItemBits(equip, GameState.instance.player.equipBits);
                    }

                    ImageLoader imgLoader = ImageLoader.createLoader(GameState.instance.player.equipBits);
                    imgLoader.build();
                    GameState.instance.player.setAnimationData(imgLoader);
                    GameState.attach(imgLoader, GameState.instance.player);
                    GameState.instance.player.loadAnimation();
                    GameState.instance.player.setFrame(-1);
                    GameState.instance.player.setActive(false);
                    GameState.attach(GameState.instance.player.getAnimationData(), GameState.instance.player);
                    GameState.instance.player.refresh();
                }
                break;
            }
            case 2: {
                GameView view = GameView.instance;
                // Example: with heartbeatTime T, a busy player and a tick after T + 2000, the
                // player is locked and heartbeatTime goes back to -1.
                if (view.heartbeatTime != -1 && GameState.instance.player.isBusy() && System.currentTimeMillis() - view.heartbeatTime > view.lockTimeout) {
                    view.heartbeatTime = -1;
                    GameState.instance.player.locked = true;
                }

                // The idle poll runs only while no request is waiting: the deadline moves forward
                // first, then the session is refreshed.
                if (!GameState.net.isWaiting() && System.currentTimeMillis() >= idleDeadline) {
                    onIdleReset();
                    ChatInfo.setNetBusy(true);
                    GameState.refreshSession();
                }

                if (GameState.instance == null || GameState.instance.player == null) {
                    showLogoutDialog();
                }

                // Any other focused layer restarts the count, so images are released only after 60
                // seconds of unbroken focus on the world screen.
                if (TouchDispatcher.focused() != ChatInfo.current) {
                    lastActivityTime = System.currentTimeMillis();
                } else {
                    if ((currentState == 21 || currentState == 20) == false) {
                        ContainerWidget screen = TouchDispatcher.focused();
                        if (screen != null && screen.layer == 20000 && System.currentTimeMillis() - lastActivityTime > 60000) {
                            releaseUnusedImages();
                            lastActivityTime = System.currentTimeMillis();
                        }
                    }
                }
                break;
            }
            // Leaving the world releases unused images, except in battle states.
            case 3:
                if ((currentState == 21 || currentState == 20) == false) {
                    releaseUnusedImages();
                }
                break;
        }
    }

    /**
     * Sends an account rename without waiting.
     */
    static void sendAccountRename(String name) {
        dispatchPacket(false, Packet.createAccountRename(name), -1, false);
    }

    /**
     * Releases named cached images that nothing here still uses. An image is kept if it is one of
     * the five archive images, if GameState.findImage finds it by name and key, or if a map npc
     * shows it. Nothing is released when there is no map or the map has no npc array.
     */
    public static void releaseUnusedImages() {
        Vector cachedList = CachedImage.getNamedImages();
        for (int i = 0; i < cachedList.size(); i++) {
            CachedImage img = (CachedImage) cachedList.get(i);
            if (img != GameState.arrowImage
                    && img != GameState.sign1Image
                    && img != GameState.sign2Image
                    && img != GameState.ico2Image
                    && img != GameState.avatarImage
                    && GameState.findImage(img.getName(), Layout.parseKey(img.getSubKey())) == null
                    && GameState.currentMap != null && GameState.currentMap.npcs != null) {
                boolean inUse = false;
                for (int j = 0; j < GameState.currentMap.npcs.length; j++) {
                    if (GameState.currentMap.npcs[j] != null && GameState.currentMap.npcs[j].image == img) {
                        inUse = true;
                        break;
                    }
                }
                if (!inUse) {
                    img.release();
                }
            }
        }
    }

    /**
     * Sends a guild rename, type byte 2, without waiting.
     */
    static void sendGuildRename(String name) {
        dispatchPacket(false, Packet.createRename((byte) 2, name), -1, false);
    }

    /**
     * With a layer 12015 stacked, the chat screen is set inactive and a battle scene gets
     * setPaused(false). Without one, chat is set active and relaid out, and a battle scene gets
     * setPaused(true).
     */
    public static void resetView() {
        ContainerWidget screen = TouchDispatcher.find(12015);
        if (screen != null) {
            if (ChatInfo.current != null) {
                ChatInfo.current.setActive(false);
            }
            if (activeScene != null) {
                activeScene.setPaused(false);
            }
        } else {
            if (ChatInfo.current != null) {
                ChatInfo.current.setActive(true);
                ChatInfo.current.refreshLayout();
            }
            if (activeScene != null) {
                activeScene.setPaused(true);
            }
        }
    }

    /**
     * State 20 alone counts as battle here.
     */
    public static boolean isInBattle() {
        return currentState == 20;
    }

    /**
     * Both battle states, loading (21) and fighting (20), count as locked.
     */
    public static boolean isLocked() {
        return currentState == 21 || currentState == 20;
    }

    public static boolean isLoadingBattle() {
        return currentState == 21;
    }

    /**
     * Sets the next idle-poll deadline. Connected sockets poll after 1000 ms, VIP players on HTTP
     * after 5000 ms and others after 8000 ms. For example, a non-VIP player at time T gets T +
     * 8000. When not connected, GameState.instance must be non-null.
     */
    public static void onIdleReset() {
        if (GameState.useSocket) {
            idleDeadline = System.currentTimeMillis() + connectedTimeout;
        } else if (GameState.instance.player != null && GameState.instance.player.isVip()) {
            idleDeadline = System.currentTimeMillis() + vipTimeout;
        } else {
            idleDeadline = System.currentTimeMillis() + defaultTimeout;
        }
    }

    /**
     * Read-only view of the booth's listed items, with an empty action.
     */
    public static void showBoothItems() {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.check_booth));
        dialog.showBuyPanelReadOnly(PeddleShelfScreen.peddleItems, PeddleShelfScreen.getShelfSlots(), PopupDialog.createEmpty());
        dialog.show();
    }

    public static void showRebornWindow() {
        RebornWindow panel = new RebornWindow();
        panel.show();
    }

    /**
     * Looks for the layer by 14999, the z-order showCancelDuelDialog gives its dialog, and
     * disposes it when found.
     */
    public static void closeCancelDuelDialog() {
        ContainerWidget screen = TouchDispatcher.findLayer(15001, 14999);
        if (screen != null) {
            screen.dispose();
        }
    }

    /**
     * Loading popup that Return cannot close.
     */
    public static PopupDialog showLoadingPopup() {
        PopupDialog dialog = new PopupDialog((byte) 2);
        dialog.addItemDescription(null, MainActivity.instance.getString(R.string.tip_loading), 4);
        dialog.setCloseOnReturn(false);
        dialog.updateClipRect();
        dialog.show();
        return dialog;
    }

    /**
     * Drops all session data. GameState.instance is replaced first, so the player and selection
     * are gone. Account and server fields are emptied, the map and its buffers recycled, chats,
     * units, npcs, mails, trades and caches cleared, and settings reset. It is called on each
     * title entry and on leaving state 13.
     */
    private static void resetSession() {
        GameState.instance = new GameState();
        GameState.serverAddress = "";
        GameState.selectedServerName = "";
        GameState.accountToken = "";
        GameState.roleName = "";
        if (GameState.statusA != null) {
            GameState.statusA.release();
            GameState.statusA = null;
        }
        GameState.serverId = 0;
        GameState.serverPortNumber = 0;
        GameState.roleId = 0;
        GameState.loginCount = 0;
        GameState.clearEffects();
        GameState.clearQuests();
        GameState.trackedMissions = null;
        // The newbie guide's finger leads no more; its step comes back with the settings.
        GameState.guideStep = -1;
        if (GameState.currentMap != null) {
            GameState.currentMap.clearTexts();
            GameState.currentMap.recycle();
            WorldMap.releaseBuffers();
            GameState.currentMap = null;
        }
        GameState.instance.selectedIndex = -1;
        releaseUnusedImages();
        GameState.clearChats();
        GameState.units.removeAllElements();
        GameState.npcs.removeAllElements();
        GameState.needsNameCheck = true;
        GameState.clearMails();
        GameState.clearTrades();
        GameState.clearCaches();
        GameState.resetSettings();
    }

    /**
     * Shows the logout confirmation unless the stored one is still the layer findLayer(15001,
     * 45000) returns, so repeated ticks do not stack dialogs.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null || TouchDispatcher.findLayer(15001, 45000) != logoutDialog) {
            logoutDialog = showConfirmDialog(MainActivity.instance.getString(R.string.tip_character_logout), new LogoutListener(this));
        }
    }

    /**
     * Updates npcs from last to first.
     */
    private static void updateIdleTimers() {
        Vector actors = GameState.npcs;
        if (actors != null) {
            for (int i = actors.size() - 1; i >= 0; i--) {
                ((Npc) actors.elementAt(i)).update();
            }
        }
    }

    /**
     * Shows the head of the system queue, or hides and stops the marquee when the queue is empty.
     * A null head leaves the marquee as it was. The head is not removed here.
     */
    final void refreshMarquee() {
        Vector messages = GameState.getSystemQueue();
        if (messages.isEmpty()) {
            marquee.setPlaying(false);
            marquee.setVisible(false);
        } else {
            RichText text = (RichText) messages.get(0);
            if (text != null) {
                text.setColor(-205956);
                text.setFontSize((float) Layout.fontSize);
                marquee.setRichText(text);
                // The text's width (measuredWidth) is what the scroll runs through, once.
                marquee.measure(false, false);
                // The offset starts at the marquee's width.
                marquee.setOffset(marquee.width);
                marquee.setVisible(true);
                marquee.setPlaying(true);
            }
        }
    }

    /**
     * Enters the current state. Right after construction that is state 2, the logo.
     */
    protected final void init() {
        switchState(currentState, (byte) 1);
    }

    /**
     * Sub-step handler for state 19. Entry clears the controls, rebuilds the sprite list and looks
     * and records the reload time, then sends the enter-world request without waiting. Ticks do
     * nothing.
     */
    public final void handleStateAction(byte subState) {
        switch (subState) {
            case 1: {
                TouchDispatcher.popTo(12005);
                currentScreen = TouchDispatcher.find(12005);
                if (currentScreen == null) {
                    currentScreen = new LoadingScreen();
                    currentScreen.show();
                }
                ((LoadingScreen) currentScreen).setTargetProgress(10);
                GameState.clearControls();
                GameState.setSpriteList(GameState.collectActors());
                ((LoadingScreen) currentScreen).setTargetProgress(30);
                GameState.instance.player.refresh();
                GameState.refreshLooks();
                GameState.lastReloadTime = System.currentTimeMillis();
                ((LoadingScreen) currentScreen).setTargetProgress(50);
                // The server answers with the player record, the map, its npcs and state 12.
                send(false, Packet.enterWorld(GameState.instance.player.tileId));
                break;
            }
            // Exit only makes layer 12005 current again.
            case 3: {
                TouchDispatcher.popTo(12005);
                currentScreen = TouchDispatcher.find(12005);
                ContainerWidget screen = currentScreen;
                break;
            }
            default:
                break;
        }
    }

    /**
     * One pass of the state machine. A nonzero state from GameState.nextState that differs from
     * the current one switches at once. Otherwise this pass runs the chat bar's pending action, a
     * pending back press, one queued tip, the dispatcher update and the current state's tick, and
     * whatever that tick returns may switch. Example: in state 12 with nextState 11,
     * switchState(12, 3) clears the layers, currentState becomes 11 and switchState(11, 1) builds
     * the world screen.
     */
    public void tickRefresh() {
        byte nextState = GameState.nextState();
        boolean changed = nextState != 0 && nextState != currentState;
        if (!changed) {
            if (chatInput != null) {
                chatInput.performPendingAction();
            }
            // Back, pressed on the UI thread, takes away the top layer here, on the thread that draws
            // the layers, so that no layer leaves while it is drawn.
            if (backPressed) {
                backPressed = false;
                ContainerWidget top = TouchDispatcher.topLayer();
                if (top != null) {
                    top.handleAction();
                }
            }
            // One tip per pass; any others wait for later passes.
            synchronized (pendingMessages) {
                if (!pendingMessages.isEmpty()) {
                    GameView.instance.showErrorTip((String) pendingMessages.remove(0), (byte) 0);
                }
            }
            // While GameState is not ready, neither the dispatcher nor the state tick runs.
            // Readiness is checked again after the dispatcher update.
            if (!GameState.isReady()) {
                nextState = 0;
            } else {
                TouchDispatcher.update();
                if (!GameState.isReady()) {
                    nextState = 0;
                } else {
                    nextState = switchState(currentState, (byte) 2);
                }
            }
            changed = nextState != 0 && nextState != currentState;
        }
        // Exit runs before currentState changes and entry after, so each sees its own state.
        if (changed) {
            switchState(currentState, (byte) 3);
            currentState = nextState;
            switchState(currentState, (byte) 1);
        }
    }

    /**
     * Back goes to the chat bar when it is shown, closing it on the UI thread with a sound.
     * Otherwise, when a screen has focus, the back press is handed to tickRefresh. With no focused
     * screen, or for any other key, the key stays unhandled.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            if (chatInput.isShown()) {
                SoundManager.playSound(R.raw.audio_03);
                Runnable task = new ChatCloseTask(this);
                MainActivity.instance.runOnUiThread(task);
            } else {
                ContainerWidget topScreen = TouchDispatcher.focused();
                if (topScreen != null) {
                    backPressed = true;
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * The event is copied with MotionEvent.obtain because the framework reuses the original after
     * this returns. Every touch is consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        TouchDispatcher.postTouch(MotionEvent.obtain(ev));
        return true;
    }

    /**
     * Opens a text-input task on the UI thread, with the result going to handler.
     */
    public final void showInputDialog(byte prompt, String title, String defaultText, int maxLength, TextEntryListener handler) {
        final TextInputTask task = new TextInputTask(this, true, (byte) 0, prompt, maxLength, title, defaultText, (TextLabel) null, handler, (Object[]) null);
        MainActivity.instance.runOnUiThread(task);
    }

    /**
     * Same as above, but the entered text goes to the source label.
     */
    public final void showInputDialog(byte prompt, String title, String defaultText, int maxLength, TextLabel source) {
        final TextInputTask task = new TextInputTask(this, true, (byte) 0, prompt, maxLength, title, defaultText, source, (TextEntryListener) null, (Object[]) null);
        MainActivity.instance.runOnUiThread(task);
    }

    /**
     * Prompt form: prompt goes into the other byte argument position, with a fixed 8 and a maximum
     * length of 50, and args are passed on.
     */
    public final void showPrompt(byte prompt, String title, String defaultText, Object[] args, TextEntryListener handler) {
        final TextInputTask task = new TextInputTask(this, true, prompt, (byte) 8, 50, title, defaultText, (TextLabel) null, handler, args);
        MainActivity.instance.runOnUiThread(task);
    }

    /**
     * Input task with the first flag false and fixed bytes 0 and 8.
     */
    public final void showTextInput(String title, String defaultText, int maxLength, TextEntryListener handler) {
        final TextInputTask task = new TextInputTask(this, false, (byte) 0, (byte) 8, maxLength, title, defaultText, (TextLabel) null, handler, (Object[]) null);
        MainActivity.instance.runOnUiThread(task);
    }

    /**
     * Duel request dialog whose Refuse and Start buttons share one DuelListener. The initiator's
     * name is wrapped in the text's colour markup.
     */
    public final void showDuelDialog(int initiatorId, String initiatorName) {
        PopupDialog dialog = new PopupDialog((byte) 1);
        DuelListener handler = new DuelListener(this, initiatorId);
        dialog.setText(MainActivity.instance.getString(R.string.duel));
        String testString = MainActivity.instance.getString(R.string.tip_be_ask_to_duel_1);
        testString += "#0000ff" + initiatorName + "#";
        testString += MainActivity.instance.getString(R.string.tip_be_ask_to_duel_2);
        dialog.addText(testString, 4);
        dialog.addButton(MainActivity.instance.getString(R.string.refuse), handler);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.start), handler);
        dialog.show();
    }

    /**
     * Sends a friend request without waiting. The player's own id is ignored, and an existing
     * friend gives a tip. handler is registered before the send.
     */
    public final void sendFriendRequest(int targetId, String targetName, ResultListener handler) {
        if (targetId != GameState.instance.player.tileId) {
            if (GameState.instance.player.getFriend(targetId) != null) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_friend_has_exist), (byte) 0);
            } else {
                Packet packet = Packet.ofIntAndText((byte) 1, targetId, targetName);
                if (handler != null) {
                    GameState.sendPacket(packet, handler);
                }
                dispatchPacket(false, packet, -1, false);
            }
        }
    }

    /**
     * Booth purchase panel. BoothListener receives the items, boothType, slots and prices.
     */
    public final void showBoothDialog(int boothType, short slots, ItemStack[] items, Vector prices) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.check_booth));
        dialog.showBuyPanel(prices, items, new BoothListener(this, items, boothType, slots, prices));
        dialog.show();
    }

    /**
     * Duel cancel dialog at z-order 14999, which closeCancelDuelDialog looks for. Return cannot
     * close it.
     */
    public final void showCancelDuelDialog() {
        PopupDialog dialog = new PopupDialog((byte) 1);
        dialog.setZOrder(14999);
        dialog.setCloseOnReturn(false);
        dialog.setText(MainActivity.instance.getString(R.string.duel));
        dialog.addText(MainActivity.instance.getString(R.string.tip_cancel_duel), 4);
        CancelDuelListener handler = new CancelDuelListener(this);
        dialog.addButton(MainActivity.instance.getString(R.string.cancel_duel), handler);
        dialog.show();
    }

    /**
     * Guild name prompt with an OK button handled by GuildNameListener.
     */
    public final void openGuildCreate() {
        PopupDialog dialog = new PopupDialog((byte) 0);
        String testString = MainActivity.instance.getString(R.string.input_guild_name);
        dialog.addTitledText(testString, "", MainActivity.instance.getString(R.string.input_guild_name), 10);
        GuildNameListener handler = new GuildNameListener(this);
        dialog.addButton(MainActivity.instance.getString(R.string.ok), handler);
        dialog.show();
    }

    public final void showTip(String msg) {
        showErrorTip(msg, (byte) 0);
    }

    /**
     * Safe to call from any thread: the message waits in pendingMessages until tickRefresh shows
     * it.
     */
    public final void enqueueMessage(String message) {
        synchronized (pendingMessages) {
            pendingMessages.add(message);
        }
    }

    /**
     * Blocks by id and name. Ids of 10000 or less and null or blank names are ignored without a
     * tip, and an id already blocked gives a tip. Sent without waiting.
     */
    public final void addBlacklistWithText(int targetId, String name, ResultListener handler) {
        if (targetId > 10000 && name != null && !"".equals(name.trim())) {
            if (GameState.instance.player.getBlocked(targetId) != null) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_black_has_exist), (byte) 0);
            } else {
                Packet packet = Packet.ofIntAndText((byte) 2, targetId, name);
                if (handler != null) {
                    GameState.sendPacket(packet, handler);
                }
                dispatchPacket(false, packet, -1, false);
            }
        }
    }

    /**
     * A heartbeat of 0 or less locks the player and leaves heartbeatTime alone. A positive one
     * unlocks the player and records it.
     */
    public final void updateIdleTimer(long heartbeat) {
        if (heartbeat <= 0) {
            GameState.instance.player.locked = true;
        } else {
            GameState.instance.player.locked = false;
            heartbeatTime = heartbeat;
        }
    }

    /**
     * Type 58 is an invitation into the inviter's team and 50 a request to join the player's team;
     * any other type shows nothing. Each dialog's Refuse and Agree buttons share one listener.
     */
    public final void showTeamInvite(short inviteType, int inviterId, String inviterName) {
        if (inviteType == 58) {
            PopupDialog dialog = new PopupDialog((byte) 1);
            TeamInviteListener handler = new TeamInviteListener(this, inviterId);
            dialog.setText(MainActivity.instance.getString(R.string.team_request));
            String testString = "#BC2121" + inviterName + "#" + MainActivity.instance.getString(R.string.tip_be_invited_in_team);
            dialog.addText(testString, 4);
            String text = MainActivity.instance.getString(R.string.refuse);
            dialog.addButton(text, handler);
            text = MainActivity.instance.getString(R.string.agree);
            dialog.addCloseButton(text, handler);
            dialog.show();
        } else if (inviteType == 50) {
            PopupDialog dialog = new PopupDialog((byte) 1);
            dialog.setText(MainActivity.instance.getString(R.string.team_request));
            String testString = "#ae1717" + inviterName + "#" + MainActivity.instance.getString(R.string.request_join_team);
            dialog.addText(testString, 4);
            JoinTeamListener handler = new JoinTeamListener(this, inviterId);
            dialog.addButton(MainActivity.instance.getString(R.string.refuse), handler);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.agree), handler);
            dialog.show();
        }
    }

    /** The unit picked last from a player list (PlayerMenuPanel.removeBlackAndSelect); null for none. */
    public Unit selectedUnit;

    public final void selectUnit(Unit unit) {
        selectedUnit = unit;
    }

    /**
     * Adds the unit to the local block list, with priority2 set to -1, before the request is sent
     * without waiting.
     */
    public final void addBlacklistFromUnit(Unit entry) {
        if (entry != null) {
            if (GameState.instance.player.getBlocked(entry.tileId) != null) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_black_has_exist), (byte) 0);
            } else {
                entry.priority2 = -1;
                GameState.instance.player.addBlock(entry);
                Packet packet = Packet.ofIntAndText((byte) 2, entry.tileId, entry.name);
                dispatchPacket(false, packet, -1, false);
            }
        }
    }

    /**
     * Quest info starts pathfinding in non-direct mode.
     */
    public final void showQuestInfo(QuestData quest) {
        findWay(quest, false);
    }

    /**
     * Disband confirmation whose close button runs DisbandGuildListener with handler.
     */
    public final void showDisbandGuildDialog(ResultListener handler) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        String testString = MainActivity.instance.getString(R.string.tip_disband_guild_op);
        dialog.addTitledText(testString, "", MainActivity.instance.getString(R.string.tip_input_disband_guild), 7);
        DisbandGuildListener listener = new DisbandGuildListener(this, handler);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
        dialog.show();
    }

    /**
     * Uses the item in itemSlot, and only outside the battle states. Item ids 9994 and 9993 open
     * the rename dialogs of type 1 and 2. Type 2 goes through useItemFromSlot unless its flags
     * mark it as one that cannot be used here. Types 12, 11 and 9 have their own checks, and any
     * other item is sent with a wait.
     */
    public final void useItemOrNpc(short itemSlot, ResultListener handler) {
        boolean inBattle = GameView.currentState == 21 || GameView.currentState == 20;
        if (!inBattle) {
            ItemStack itemStack = GameState.instance.player.getSlot(itemSlot);
            if (itemStack != null && itemStack.item != null) {
                boolean isShield = itemStack.item.id == 9994;
                if (isShield) {
                    showRenameDialog((byte) 1);
                } else {
                    boolean isUnshield = itemStack.item.id == 9993;
                    if (isUnshield) {
                        showRenameDialog((byte) 2);
                    } else if (itemStack.item.type == 2) {
                        UsableItem item = (UsableItem) itemStack.item;
                        boolean inCombat = (item.useFlags & 1) != 0;
                        boolean outOfCombat = (item.useFlags & 2) != 0;
                        // A type-2 item with flag 1 clear and flag 2 set is refused with a tip.
                        if (!inCombat && outOfCombat) {
                            showErrorTip(MainActivity.instance.getString(R.string.tip_connot_use_battle), (byte) 0);
                        } else {
                            useItemFromSlot(itemStack, itemSlot, handler);
                        }
                    } else {
                        boolean isTreasure = itemStack.item.type == 12;
                        if (isTreasure) {
                            Item2 tool = (Item2) itemStack.item;
                            // Flags 8 and 16 together open the choice menu with the player
                            // included, but only when there are pet slots; with none, the item
                            // goes straight to useTreasureOrItem. Flag 8 alone opens the menu
                            // without the player.
                            if ((tool.useFlags & 8) != 0 && (tool.useFlags & 0x10) != 0) {
                                if (GameState.instance.player.countPetSlots() != 0) {
                                    showItemUseMenu(true, itemSlot, handler);
                                    return;
                                }
                            } else if ((tool.useFlags & 8) != 0) {
                                showItemUseMenu(false, itemSlot, handler);
                                return;
                            }
                            useTreasureOrItem(itemSlot, handler);
                        } else {
                            boolean isGem = itemStack.item.type == 11;
                            // Type 11 items are sent without waiting for the queue.
                            if (isGem) {
                                PlayerCharacter player = GameState.instance.player;
                                Item3 template = itemStack.item;
                                Packet packet = Packet.createIntShortWithCount(-1, itemSlot);
                                if (handler != null) {
                                    GameState.sendPacket(packet, handler);
                                }
                                dispatchPacket(false, packet, -1, false);
                            } else if (itemStack.item.type == 9) {
                                Item2 chest = (Item2) itemStack.item;
                                // Category 0 opens the chest panel, 2 needs the item's minLevel, 3
                                // needs a free pet slot, and 4 and 9 open the pet choice menu.
                                // Other categories, and those that pass, are sent with a wait.
                                switch (chest.category) {
                                    case 0:
                                        ChatInfo ak = ChatInfo.current;
                                        ChatInfo.showChestPanel();
                                        return;
                                    case 2:
                                        if (itemStack.item.minLevel > GameState.instance.player.level) {
                                            String msg = MainActivity.instance.getString(R.string.tip_cant_use_treasure_box_below_level);
                                            msg += "#ff0000" + (int) itemStack.item.minLevel + "#";
                                            msg += MainActivity.instance.getString(R.string.lvchn) + "\uff01";
                                            showErrorTip(msg, (byte) 0);
                                            return;
                                        }
                                        break;
                                    case 3:
                                        if (chest.category == 3 && !GameState.instance.player.hasFreePetSlot()) {
                                            instance.showErrorTip(MainActivity.instance.getString(R.string.tip_cant_use_pet_egg_with_shelf_full), (byte) 0);
                                            return;
                                        }
                                        break;
                                    case 4:
                                        showItemUseMenu(false, itemSlot, handler);
                                        return;
                                    case 9:
                                        showItemUseMenu(false, itemSlot, handler);
                                        return;
                                }
                                Packet packet = Packet.createIntShortWithCount(-1, itemSlot);
                                if (handler != null) {
                                    GameState.sendPacket(packet, handler);
                                }
                                send(true, packet);
                            } else {
                                Packet packet = Packet.createIntShortWithCount(-1, itemSlot);
                                if (handler != null) {
                                    GameState.sendPacket(packet, handler);
                                }
                                send(true, packet);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A single item shows its info directly. Several show a list of names whose choice goes to
     * ItemChoiceListener. Null or empty lists show nothing.
     */
    public final void showItemChoices(Vector items, String highlightId) {
        if (items != null && items.size() > 0) {
            if (items.size() == 1) {
                ItemStack itemStack = (ItemStack) items.elementAt(0);
                showItemInfo(itemStack, highlightId);
            } else {
                ItemStack[] itemArray = new ItemStack[items.size()];
                String[] names = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    itemArray[i] = (ItemStack) items.elementAt(i);
                    names[i] = itemArray[i].item.name;
                }
                PopupDialog dialog = new PopupDialog((byte) 0);
                dialog.setText(MainActivity.instance.getString(R.string.item_info));
                dialog.showSelectionList(names, new ItemChoiceListener(this, itemArray, highlightId));
                dialog.show();
            }
        }
    }

    /**
     * For a type-2 item, flags 8 and 16 together open the choice menu with the player (only when
     * pets exist), and flag 8 alone opens it without. Otherwise the item goes to useBuffItem.
     * Other types do nothing.
     */
    public final void useItemFromSlot(ItemStack itemStack, short itemSlot, ResultListener handler) {
        boolean isConsumable = itemStack != null && itemStack.item != null && itemStack.item.type == 2;
        if (isConsumable) {
            UsableItem item = (UsableItem) itemStack.item;
            boolean show = (item.useFlags & 8) != 0
                    && (item.useFlags & 0x10) != 0;
            if (show) {
                if (GameState.instance.player.countPetSlots() != 0) {
                    showItemUseMenu(true, itemSlot, handler);
                    return;
                }
            } else if ((item.useFlags & 8) != 0) {
                showItemUseMenu(false, itemSlot, handler);
                return;
            }
            useBuffItem(itemSlot, handler);
        }
    }

    /**
     * Acts only when guildId is negative; the guild name is shown in the colour markup strings.
     */
    public final void cancelGuildApply(ResultListener handler) {
        if (GameState.instance.player.guildId < 0) {
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.sure));
            String testString = MainActivity.instance.getString(R.string.tip_confirm_cancel_apply);
            testString += " " + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease);
            testString += GameState.instance.player.guildName + MainActivity.instance.getString(R.string.color_sharp) + " ?";
            dialog.addText(testString, 4);
            CancelApplyListener listener = new CancelApplyListener(this, handler);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
            dialog.show();
        }
    }

    /**
     * Sends the request with no name and no handler.
     */
    public final void addFriend(int targetId) {
        sendFriendRequest(targetId, null, null);
    }

    /**
     * A negative petSlot uses the item on the player, as a treasure or as a buff item. Otherwise
     * the pet must exist and pass checkRequirement, whose code picks the tip. The item type then
     * decides: buffs go through canUse and the same-buff confirmation, tools through
     * checkPotential, and a category-9 type-9 item on a pet whose lastSlot is negative opens the
     * enhance dialog. Anything left is sent with the pet's tileId, waiting for the queue.
     */
    public final void useItemSlot(short petSlot, short slotIndex, ResultListener handler) {
        Item3 slotItem = GameState.instance.player.getItem(slotIndex);
        if (petSlot < 0) {
            boolean isTreasure = slotItem != null && slotItem.type == 12;
            if (isTreasure) {
                useTreasureOrItem(slotIndex, handler);
            } else {
                boolean isConsumable = slotItem != null && slotItem.type == 2;
                if (isConsumable) {
                    useBuffItem(slotIndex, handler);
                }
            }
        } else {
            EquipItem pet = GameState.instance.player.getPetTag(petSlot);
            if (pet != null && slotItem != null) {
                int useResult = pet.checkRequirement(slotItem);
                if (useResult != 0) {
                    GameView.instance.showErrorTip(EquipItem.getUseErrorTip(useResult, pet, slotItem), (byte) 0);
                    return;
                }
                boolean isConsumable = slotItem.type == 2;
                if (isConsumable) {
                    if (!pet.canUse((UsableItem) slotItem)) return;
                    boolean hasSameBuff = pet.hasBuffFor((UsableItem) slotItem);
                    if (hasSameBuff) {
                        PopupDialog confirmDialog = new PopupDialog((byte) 0);
                        confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
                        confirmDialog.addText(MainActivity.instance.getString(R.string.tip_confirm_use_same_buffer), 4);
                        SameBuffConfirm listener = new SameBuffConfirm(this, slotIndex, pet, handler);
                        confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
                        confirmDialog.show();
                        return;
                    }
                } else {
                    boolean isTool = slotItem.type == 12;
                    if (isTool) {
                        if (!pet.checkPotential((Item2) slotItem)) return;
                    } else {
                        boolean isPetEgg = slotItem.type == 9 && ((Item2) slotItem).category == 9;
                        if (isPetEgg && pet.lastSlot < 0) {
                            PopupDialog dialog = new PopupDialog((byte) 0);
                            dialog.setText(MainActivity.instance.getString(R.string.pet_enhance));
                            EnhancePetListener listener = new EnhancePetListener(this, petSlot, slotItem, slotIndex, handler);
                            dialog.showItem(slotItem);
                            dialog.addCloseButton(MainActivity.instance.getString(R.string.enhance), listener);
                            dialog.show();
                            return;
                        }
                    }
                }
                Packet packet = Packet.createIntShortWithCount(pet.tileId, slotIndex);
                if (handler != null) {
                    GameState.sendPacket(packet, handler);
                }
                dispatchPacket(true, packet, -1, false);
            }
        }
    }

    /**
     * Pops to screenId and makes that layer current; the result tells whether such a layer was
     * stacked.
     */
    public final boolean openScreen(int screenId) {
        TouchDispatcher.popTo(screenId);
        this.currentScreen = TouchDispatcher.find(screenId);
        return this.currentScreen != null;
    }

    /**
     * The newbie guide's finger (guide step 0) at the quest tracker: a tap on it walks the player to
     * the npc (TaskCompleteListener), who is met on arrival as a tap meets it (ChatInfo.interactWith).
     */
    public final void showGuideFinger(Npc npc) {
        // Marks guide step 0, hides the chat menus and returns to the world layer before placing
        // the tip.
        GameState.guideStep = 0;
        ChatInfo.current.hideMenus();
        showOverlay = true;
        TouchDispatcher.popTo(20000);
        CachedImage arrowFront = CachedImage.fromResource(R.drawable.mui_map_bg);
        // The tip's Rect gets four fifths of the usable width, the map background's height plus
        // the top margin, one fifth of the width, and twice the font size. Example: a width of 800
        // gives 640 and 160.
        int pRect = ScreenMetrics.usableWidth / 5;
        int pX = (ScreenMetrics.usableWidth << 2) / 5;
        int pY = arrowFront.getHeight() + Layout.topMargin;
        int pHeight = Layout.fontSize << 1;
        arrowFront.release();
        GuideTipView guideView = new GuideTipView(new Rect(pX, pY, pRect, pHeight));
        guideView.style = TipStyle.FINGER;
        guideView.showTip("");
        guideView.setStateListener(new TaskCompleteListener(this, npc));
        guideView.show();
    }

    /**
     * The newbie guide's step 2 (GameState.guideStage, kept with the settings the server holds): the
     * finger leads to the target npc, on this map, of a quest held, where it is handed in.
     */
    public final void guideToQuest() {
        // Walks the skillBook entries in order and guides to the first whose targetId is the
        // current map id and whose repeatType finds an npc. When none matches, nothing is shown.
        QuestData[] quests = GameState.instance.player.skillBook;
        for (int i = 0; quests != null && i < quests.length; i++) {
            Npc npc = quests[i] != null && quests[i].targetId == GameState.currentMapId ? GameState.findNpc(quests[i].repeatType) : null;
            if (npc != null) {
                showGuideFinger(npc);
                return;
            }
        }
    }

    /**
     * Returns false for a null npc, tileId 0, an npc already selected, or a moving player. The
     * world layer 20000 must be a ChatInfo, as the world entry builds it; its interactWith gives
     * the result.
     */
    public final boolean tryActivateNpc(Npc npc) {
        if (npc == null || npc.tileId == 0) return false;
        if (npc.isSelected()) return false;
        if (GameState.instance.player.isMoving()) return false;

        if (this.currentScreen == null || this.currentScreen.layer != 20000) {
            this.currentScreen = TouchDispatcher.find(20000);
            if (this.currentScreen == null) return false;
        }
        return ((ChatInfo) this.currentScreen).interactWith(npc);
    }

    /**
     * The idle poll of the world screen also asks for the extra world data (Packet.pollExtra).
     */
    public static boolean needsExtraPoll() {
        // True only in the world state.
        return currentState == 11;
    }

    /**
     * Shows the result code a finished request was answered with.
     */
    public static void showResult(byte code) {
        // The network failure text is followed by the code in parentheses, e.g. code 3 gives "(3)"
        // at the end.
        instance.showErrorTip(MainActivity.instance.getString(R.string.tip_fail_to_net) + "(" + code + ")", (byte) 0);
    }

    /**
     * Loading popup for a request. A cancellable one gets a Cancel button through
     * CancelNetListener; otherwise a progress of Layout.scale(4, 5) is set.
     */
    public final PopupDialog showLoading(NetRequest network) {
        PopupDialog dialog = new PopupDialog((byte) 2);
        dialog.addItemDescription(null, MainActivity.instance.getString(R.string.tip_loading), 4);
        dialog.setCloseOnReturn(false);
        if (network != null && network.isCancelable()) {
            dialog.updateClipRect();
            String text = MainActivity.instance.getString(R.string.cancel);
            dialog.addButton(text, new CancelNetListener(this, network));
        } else {
            dialog.setProgress(Layout.scale(4, 5));
        }
        dialog.show();
        return dialog;
    }

    /**
     * One option, to find the hand-in npc when the quest is finished or the related npc when it is
     * not, handled by QuestNpcListener.
     */
    public final void showQuestNpc(QuestData quest) {
        if (quest != null) {
            String[] modes = new String[1];
            if (quest.finished) {
                modes[0] = MainActivity.instance.getString(R.string.find_submit_npc);
            } else {
                modes[0] = MainActivity.instance.getString(R.string.find_correlation_npc);
            }
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.mission_detail));
            dialog.showNpc(null, quest);
            dialog.addOptions(modes, new QuestNpcListener(this, quest));
            dialog.show();
        }
    }

    /**
     * Confirms dropping slot items from itemSlot, but not in battle and not on the novice map. The
     * hint names the item alone when one is held and slot is 1, and with "x slot" when more than
     * one is held and slot is positive. DropListener gets itemSlot, slot and handler.
     */
    public final void dropItem(short itemSlot, short slot, ResultListener handler) {
        boolean inBattle = GameView.currentState == 21 || GameView.currentState == 20;
        if (inBattle) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_discard_in_battle));
        } else {
            ItemStack itemStack = GameState.instance.player.getSlot(itemSlot);
            if (itemStack != null && itemStack.item != null) {
                boolean restricted = PlayerCharacter.isNoviceMap();
                if (restricted) {
                    instance.showErrorTip(MainActivity.instance.getString(R.string.tip_cant_discard_in_novice_map), (byte) 0);
                } else {
                    String sellHint = null;
                    if (itemStack.count == 1 && slot == 1) {
                        String itemName = itemStack.item.name;
                        String sellFail = "";
                        sellFail = MainActivity.instance.getString(R.string.new_line);
                        sellHint = MainActivity.instance.getString(R.string.tip_cant_sell_item);
                        sellHint += MainActivity.instance.getString(R.string.new_line);
                        sellHint += MainActivity.instance.getString(R.string.tip_drop_item);
                        sellHint = " #ae1717" + itemName + "# " + sellFail + sellHint;
                    } else if (itemStack.count > 1 && slot > 0) {
                        String itemName = itemStack.item.name;
                        String sellFail = "";
                        sellFail = MainActivity.instance.getString(R.string.new_line);
                        sellHint = MainActivity.instance.getString(R.string.tip_cant_sell_item);
                        sellHint += MainActivity.instance.getString(R.string.new_line);
                        sellHint += MainActivity.instance.getString(R.string.tip_drop_item);
                        sellHint = " #ae1717" + itemName + " x " + (int) slot + "# " + sellFail + sellHint;
                    }
                    PopupDialog dialog = new PopupDialog((byte) 0);
                    dialog.setText(MainActivity.instance.getString(R.string.sure));
                    dialog.addText(sellHint, 4);
                    DropListener listener = new DropListener(this, itemSlot, slot, handler);
                    dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Moves the player toward the quest's npc. It is refused with tips when the player is dead
     * (unless guildRank is 100), has onlineState 100, or isBattleIdle is true. Direct mode walks
     * on this map or jumps to the target map. Otherwise, a finished quest, or one with at most one
     * npc name, starts a move, and several names open a choice list. Example: an unfinished quest
     * with two varNames opens the list.
     */
    public final void findWay(QuestData quest, boolean directMode) {
        if (quest != null) {
            if (GameState.instance.player.isDead() && GameState.instance.player.guildRank != 100 || GameState.instance.player.onlineState == 100) {
                instance.showErrorTip(MainActivity.instance.getString(R.string.tip_not_move_3), (byte) 0);
            } else if (GameState.instance.player.isBattleIdle()) {
                instance.showErrorTip(MainActivity.instance.getString(R.string.tip_find_npc_2), (byte) 0);
            } else if (directMode) {
                if (quest.targetId == GameState.currentMap.selectedId) {
                    TouchDispatcher.popTo(20000);
                    this.currentScreen = TouchDispatcher.find(20000);
                    ContainerWidget screen = this.currentScreen;
                    ChatInfo.startQuestMove(quest);
                } else {
                    this.requestMapJump(quest.targetId, quest.repeatType);
                }
            } else {
                // A finished quest counts as one npc; an unfinished one counts its varNames, or
                // one when there are none.
                int memberCount = quest.finished ? 1 : (quest.varNames != null ? quest.varNames.length : 1);
                if (quest.finished || memberCount == 1) {
                    short questNpc = quest.targetId;
                    if (!quest.finished && quest.varIds != null) {
                        questNpc = quest.varIds[0];
                    }
                    if (questNpc == GameState.currentMap.selectedId) {
                        TouchDispatcher.popTo(20000);
                        this.currentScreen = TouchDispatcher.find(20000);
                        ContainerWidget screen = this.currentScreen;
                        ChatInfo.startMove(quest, 0);
                    } else if (!quest.finished && quest.varTypes != null) {
                        TouchDispatcher.popTo(20000);
                        this.currentScreen = TouchDispatcher.find(20000);
                        ContainerWidget screen = this.currentScreen;
                        ChatInfo.startMove(quest, 0);
                    } else {
                        TouchDispatcher.popTo(20000);
                        this.currentScreen = TouchDispatcher.find(20000);
                        ContainerWidget screen = this.currentScreen;
                        ChatInfo.startMove(quest, 0);
                    }
                } else {
                    PopupDialog dialog = new PopupDialog((byte) 0);
                    dialog.setText(MainActivity.instance.getString(R.string.find_correlation_npc));
                    ItemSelectListener selector = new ItemSelectListener(this, dialog, quest);
                    dialog.showSelectionList(quest.varNames, selector);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Adds the unit to the local friend list before the request is sent without waiting.
     */
    public final void addFriendFromUnit(Unit unit) {
        if (unit != null) {
            if (GameState.instance.player.getFriend(unit.tileId) != null) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_friend_has_exist), (byte) 0);
            } else {
                GameState.instance.player.addFriend(unit);
                Packet packet = Packet.ofIntAndText((byte) 1, unit.tileId, unit.name);
                dispatchPacket(false, packet, -1, false);
            }
        }
    }

    /**
     * Paints in back-to-front order: a black fill, every dispatcher layer, then the marquee
     * translated to its position and back. The finished bitmap goes to the surface in one
     * drawBitmap. unlockCanvasAndPost sits in finally so the surface is released even if the copy
     * throws. With a null canvas the frame is dropped.
     */
    public final void drawFrame() {
        if (!GameView.drawingDisabled && frameCanvas != null) {
            frameCanvas.drawColor(Color.BLACK);
            TouchDispatcher.draw(frameCanvas);
            if (marquee != null) {
                marquee.afterEvents();
                if (marquee.isVisibleNow()) {
                    frameCanvas.translate(marquee.x, marquee.y);
                    marquee.draw(frameCanvas);
                    frameCanvas.translate(-marquee.x, -marquee.y);
                }
            }
            Canvas screenCanvas = holder.lockCanvas();
            if (screenCanvas != null) {
                try {
                    screenCanvas.drawBitmap(frameBitmap, 0.0F, 0.0F, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    holder.unlockCanvasAndPost(screenCanvas);
                }
            }
        }
    }

    /**
     * Blocks by id alone without waiting. The player's own id is ignored, and an id already
     * blocked gives a tip.
     */
    public final void addBlacklist(int targetId) {
        if (targetId != GameState.instance.player.tileId) {
            if (GameState.instance.player.getBlocked(targetId) != null) {
                showErrorTip(MainActivity.instance.getString(R.string.tip_black_has_exist), (byte) 0);
            } else {
                Packet packet = Packet.ofIntAndText((byte) 2, targetId, null);
                dispatchPacket(false, packet, -1, false);
            }
        }
    }

    /**
     * Records that the version reply came and enables the title's login prompt. Status -432 or
     * -433 shows an update dialog, with the too-old or too-new text, that Return cannot close.
     * Status -473 offers an optional update, and only while the title screen (layer 12002) is
     * current.
     */
    protected final void handleVersionCheck() {
        titleShown = true;
        TitleScreen.enableLoginPrompt();
        if (GameState.versionStatus != -432 && GameState.versionStatus != -433) {
            if (currentScreen != null && currentScreen.layer == 12002 && GameState.versionStatus == -473) {
                String testString = MainActivity.instance.getString(R.string.ask_update_version);
                PopupDialog dialog = new PopupDialog((byte) 0);
                dialog.setText(MainActivity.instance.getString(R.string.update_version));
                UpdateNowListener listener = new UpdateNowListener(this);
                dialog.addText(testString, 4);
                dialog.addButton(MainActivity.instance.getString(R.string.update_now), listener);
                dialog.show();
            }
        } else {
            String testString;
            if (GameState.versionStatus == -432) {
                testString = MainActivity.instance.getString(R.string.ask_tooold_version);
            } else {
                testString = MainActivity.instance.getString(R.string.ask_toonew_version);
            }
            PopupDialog dialog = new PopupDialog((byte) 1);
            dialog.setText(MainActivity.instance.getString(R.string.update_version));
            ForceUpdateListener listener = new ForceUpdateListener(this);
            dialog.addText(testString, 4);
            dialog.setCloseOnReturn(false);
            dialog.addButton(MainActivity.instance.getString(R.string.update_now), listener);
            dialog.show();
        }
    }

    /**
     * The battle scene shows its next message when one is active; otherwise the marquee refreshes
     * from the system queue.
     */
    public final void showNextMessage() {
        if (activeScene != null) {
            activeScene.showNextMessage();
        } else {
            refreshMarquee();
        }
    }

    /**
     * Checks the guild minimum level, then gold, silver and copper against costTable[4][0], [1]
     * and [2], showing a tip or a shop dialog for the first one that fails. When all pass, a
     * confirmation shows the copper cost and the guild name, and CreateGuildListener runs on
     * confirm.
     */
    public final void createGuildFlow(String guildName, ResultListener handler) {
        if (GameState.instance.player.level < GameState.guildMinLevel) {
            String testString = MainActivity.instance.getString(R.string.tip_create_guild_fail_level_1);
            testString += GameState.guildMinLevel;
            testString += MainActivity.instance.getString(R.string.tip_create_guild_fail_level_2);
            instance.showErrorTip(testString, (byte) 0);
        } else if (GameState.instance.player.getCounterA() < GameState.costTable[4][0]) {
            RichText text = new RichText(Layout.fontSize);
            text.setColor(-13753339);
            text.appendIcon(GameState.goldIcon);
            text.appendText(MainActivity.instance.getString(R.string.tip_create_guild_fail_need));
            text.appendIcon(GameState.goldIcon);
            text.appendText(GameState.costTable[4][0] + MainActivity.instance.getString(R.string.will_not_deduct));
            showShopRichDialog(text);
        } else if (GameState.instance.player.getCounterB() < GameState.costTable[4][1]) {
            RichText text = new RichText(Layout.fontSize);
            text.setColor(-13753339);
            text.appendIcon(GameState.silverIcon);
            text.appendText(MainActivity.instance.getString(R.string.tip_create_guild_fail_need));
            text.appendIcon(GameState.silverIcon);
            text.appendText(GameState.costTable[4][1] + MainActivity.instance.getString(R.string.will_not_deduct));
            showShopRichDialog(text);
        } else if (GameState.instance.player.getCounterC() < GameState.costTable[4][2]) {
            RichText text = new RichText(Layout.fontSize);
            text.setColor(-13753339);
            text.appendIcon(GameState.copperIcon);
            text.appendText(MainActivity.instance.getString(R.string.tip_create_guild_fail_need));
            text.appendIcon(GameState.copperIcon);
            text.appendText(GameState.costTable[4][2] + MainActivity.instance.getString(R.string.will_deduct));
            showShopRichDialog(text);
        } else {
            RichText text = new RichText(Layout.fontSize);
            text.appendText(MainActivity.instance.getString(R.string.create_guild_need_cost));
            text.appendIcon(GameState.copperIcon);
            String testString = MainActivity.instance.getString(R.string.color_sharp);
            testString += MainActivity.instance.getString(R.string.color_decrease);
            testString += GameState.costTable[4][2];
            testString += MainActivity.instance.getString(R.string.color_sharp);
            text.appendText(testString);
            testString = MainActivity.instance.getString(R.string.tip_confirm_create_guild);
            testString += MainActivity.instance.getString(R.string.color_sharp);
            testString += MainActivity.instance.getString(R.string.color_decrease) + " " + guildName;
            testString += MainActivity.instance.getString(R.string.color_sharp) + " ?";
            text.appendText("\uff0c" + testString);
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.create_guild));
            dialog.addAlignedText(text, 4);
            CreateGuildListener listener = new CreateGuildListener(this, guildName, handler);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.create), listener);
            dialog.show();
        }
    }

    /**
     * Tip with an OK button. severity goes to ErrorTipListener, which receives the dialog's state
     * changes.
     */
    public final void showErrorTip(String message, byte severity) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(message, 36);
        dialog.addButton(MainActivity.instance.getString(R.string.ok), PopupDialog.wrap(dialog));
        dialog.setStateListener(new ErrorTipListener(this, severity));
        dialog.show();
    }

    /**
     * Exit confirmation whose Cancel and OK buttons share one ExitListener.
     */
    public final void showExitDialog() {
        ExitListener listener = new ExitListener(this);
        String testString = MainActivity.instance.getString(R.string.tips);
        String cancel = MainActivity.instance.getString(R.string.tip_confirm_exit);
        String cancelString = MainActivity.instance.getString(R.string.cancel);
        String okString = MainActivity.instance.getString(R.string.ok);
        PopupDialog dialog = new PopupDialog((byte) 1);
        dialog.setText(testString);
        dialog.addText(cancel, 36);
        dialog.addButton(cancelString, listener);
        dialog.addCloseButton(okString, listener);
        dialog.show();
    }
}
