/*
 * Title screen that fades its image in over white, then pulses a prompt and starts login on a tap.
 * A tap, or the login button while loginState is -10, calls checkVersion. That method fills in
 * device ids, shows a loading dialog and sends a version request with this screen as listener.
 * onResult then picks the server and either queues a login or starts the UC new-role flow. Login
 * callbacks hand work back through the static loginData and pendingAction, which afterEvents
 * consumes, and the shared paints are reset to full alpha after each faded draw.
 */
package app.android.barrier;

import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.lantenor.passport.LoginSdk;
import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import mmo3.android.archive.WifiMacReader;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

public final class TitleScreen extends ContainerWidget implements ResultListener {

    /**
     * Prompt alpha, stepped by afterEvents and clamped to 0..255.
     */
    private int textAlpha = 0;
    private int fadeInAlpha = 0;
    private boolean fadingIn = true;
    private boolean fadingDown = false;
    private CachedImage titleImage = null;
    protected static boolean loginReady = false;
    private ClickListener buttonListener = new TitleButtonListener(this);
    private PopupDialog versionDialog;
    /**
     * Prompt text: the version-check tip until enableLoginPrompt swaps in the click-to-login text.
     */
    private static String titleText = MainActivity.instance
            .getString(R.string.tips_version_check);
    /**
     * Queued action for afterEvents, with -1 meaning none; 1 sends a login request using
     * loginData.
     */
    static int pendingAction = -1;
    static Object loginData = null;
    private static boolean loginPending = false;
    boolean pendingLogin = false;
    /**
     * Stays -10 until UcLoginCallback stores its extra value 0 here; onResult and the login button
     * both read it.
     */
    static int loginState = -10;

    public TitleScreen() {
        super(12002);
        titleImage = CachedImage
                .fromResource(R.drawable.title);
        ClickableView brightButton = new ClickableView(8, 0, 0);
        brightButton.setLeftIcon(R.drawable.icon_open_brig);
        brightButton.setLeftAltIcon(R.drawable.icon_close_brig);
        brightButton.setPlainText(" ");
        brightButton.x = 0;
        brightButton.setClickListener(buttonListener);
        addChild(brightButton);
        // Hidden state is the opposite of the current setting; TitleButtonListener keeps that
        // pairing on each toggle.
        brightButton
                .setHidden(!MainActivity.instance.brightnessDimmed);

        ClickableView musicButton = new ClickableView(9, 0, 0);
        musicButton.setLeftIcon(R.drawable.icon_open_music);
        musicButton.setLeftAltIcon(R.drawable.icon_close_music);
        musicButton.setPlainText(" ");
        musicButton.remeasure();
        musicButton.x = brightButton.x + brightButton.width;
        musicButton.setClickListener(buttonListener);
        addChild(musicButton);
        musicButton.setHidden(!SoundManager.isEnabled());

        LabelPanel button = new LabelPanel(1, 0, 0);
        button.showHomeIcon();
        String strUCLogin = MainActivity.instance
                .getString(R.string.uc_center);
        button.showText(strUCLogin);
        button.x = ScreenMetrics.usableWidth - button.width;
        button.setClickListener(buttonListener);
        addChild(button);
    }

    public static void enableLoginPrompt() {
        loginReady = true;
        String strClickToLogin = MainActivity.instance
                .getString(R.string.click_to_login);
        titleText = strClickToLogin;
    }

    public static void restoreSelectedAccount() {
        // When any of the three server fields is null, this falls back to the first server;
        // otherwise it searches for the saved name and adopts its index and host.
        if (GameState.selectedServerName == null
                || GameState.serverNames == null
                || GameState.serverHosts == null) {
            GameState.serverIndex = 0;
            GameState.selectedServerName = GameState.serverNames[0];
            // The assignment inside the call stores serverHosts[0] in serverAddress and passes the
            // same string to lookupServer.
            GameState.serverUrl = GameState.lookupServer(GameState.serverAddress = GameState.serverHosts[0]);
        } else {
            for (int i = 0; i < GameState.serverNames.length; i++) {
                if (GameState.selectedServerName
                        .equals(GameState.serverNames[i])) {
                    GameState.serverIndex = (byte) i;
                    GameState.serverUrl = GameState.lookupServer(GameState.serverAddress = GameState.serverHosts[i]);
                    break;
                }
            }
            // Here the name can't be null, so this only catches a blank name, which also resets to
            // the first server. A non-blank name with no match leaves serverIndex and serverUrl as
            // they were.
            boolean loginError = GameState.selectedServerName == null
                    || GameState.selectedServerName.trim().length() <= 0;
            if (loginError) {
                GameState.serverIndex = 0;
                GameState.selectedServerName = GameState.serverNames[0];
                GameState.serverUrl = GameState.lookupServer(GameState.serverAddress = GameState.serverHosts[0]);
            }
        }
    }

    final void checkVersion() {
        // Blank ids are filled in from the device before the request is built; a null lookup
        // leaves the old value.
        boolean noSubscriberId = GameState.subscriberId == null
                || GameState.subscriberId.trim().length() <= 0;
        if (noSubscriberId) {
            String deviceId = MainActivity.instance.subscriberId;
            if (deviceId != null) {
                GameState.subscriberId = deviceId;
            }
        }
        boolean noMacAddress = GameState.macAddress == null
                || GameState.macAddress.trim().length() <= 0;
        if (noMacAddress) {
            String value = WifiMacReader
                    .getMacAddress(MainActivity.instance);
            if (value != null) {
                value = value.toUpperCase();
                // Some devices report the address with dots instead of colons
                if (value != null && value.trim().length() != 0
                        && !value.contains(":") && value.contains(".")) {
                    // E.g. aa.bb.cc is upper-cased and becomes AA:BB:CC; a value already holding a
                    // colon is kept.
                    value = value.replace('.', ':');
                }
                GameState.macAddress = value;
            }
        }
        // When macRequired is set, auto login is turned off.
        if (GameState.macRequired) {
            GameState.macRequired = true;
            GameState.autoLogin = false;
        }
        // Kept so onResult can dispose it when the reply arrives.
        versionDialog = GameView.showLoadingDialog(false);
        Packet packet = Packet.buildVersionInfo();
        // The packet goes to GameState.sendPacket with this screen as ResultListener before the
        // HTTP send, whose URL carries the SDK level, appVersion plus .a, and packet.serial.
        GameState.sendPacket(packet, this);
        int osv = Build.VERSION.SDK_INT;
        String gmv = GameState.appVersion + ".a";
        String url = ("http://update.example:9360/m3/r?osv=" + osv
                + "&gmv=" + gmv + "&ost=0&at=" + packet.serial);
        Log.d("HK", "URL:" + url);
        GameView.sendHttpRequest(packet, url);
    }

    @Override
    public final void onUpdate() {
        // Releases the title image. Both draw branches test it for null, so afterwards only the
        // white fill and the text are drawn.
        if (titleImage != null) {
            titleImage.release();
            titleImage = null;
        }
    }

    @Override
    public final void onEvent(int eventType, MotionEvent event, int action) {
        // Taps count only after enableLoginPrompt and once the fade-in has finished, and only for
        // eventType 1.
        if (loginReady && (!this.fadingIn) && eventType == 1) {
            SoundManager.playSound(R.raw.audio_11);
            checkVersion();
        }
    }

    @Override
    public final void drawBackground(Canvas canvas) {
        int w = ScreenMetrics.usableWidth;
        int h = ScreenMetrics.usableHeight;
        if (this.fadingIn) {
            // The paint is shared, so its alpha is restored to 255 after the faded image.
            ScreenMetrics.paint.setColor(-1);
            canvas.drawRect(0.0F, 0.0F, w, h, ScreenMetrics.paint);
            if (titleImage != null) {
                ScreenMetrics.paint.setAlpha(fadeInAlpha);
                titleImage.drawNinePatch(canvas, 0, 0, w, h, ScreenMetrics.paint);
                ScreenMetrics.paint.setAlpha(255);
            }
        } else {
            if (titleImage != null) {
                titleImage.drawNinePatch(canvas, 0, 0, w, h, ScreenMetrics.paint);
            }
            // The version string sits at the bottom right: x is the width minus its measured
            // width, and y is the height minus the text size.
            int x = ScreenMetrics.usableWidth
                    - (int) ScreenMetrics.textPaint.measureText(GameState.appVersion);
            int y = ScreenMetrics.usableHeight
                    - (int) ScreenMetrics.textPaint.getTextSize();
            Layout.drawOutlinedText(canvas, -16777216, -256,
                    GameState.appVersion, x, y, 9);

            ScreenMetrics.textPaint.setAlpha(this.textAlpha);

            // textAlpha goes into the top byte of both gradient colours, e.g. 128 turns 0x2e2405
            // into 0x802e2405. The text's y is 15/16 of the height, so 750 for 800.
            Layout.drawGradientText(canvas, 0x2e2405 | this.textAlpha << 24,
                    0xfcdb7c | this.textAlpha << 24, Layout.FONT_SIZE,
                    titleText, ScreenMetrics.offsetX,
                    ScreenMetrics.usableHeight * 15 >> 4, 20,
                    ScreenMetrics.textPaint);
            ScreenMetrics.textPaint.setAlpha(255);
        }
    }

    @Override
    public final void onResult(Packet result) {
        if (this.versionDialog != null) {
            this.versionDialog.dispose();
        }
        if (this.versionDialog != null) {
            this.versionDialog.dispose();
        }
        // Opcode 9 restores the server choice. Once loginState is 0 it queues a login with the
        // stored market token; before that it starts the UC new-role flow on the UI thread.
        if (result.opcode == 9) {
            restoreSelectedAccount();
            if (loginState == 0) {
                String token = LoginSdk.loadMarketLoginData(
                        GameState.marketId, GameState.marketUser, "zh_CN",
                        GameState.marketKey, MainActivity.instance)
                        .getLoginData();
                if (token != null) {
                    loginData = token;
                    pendingAction = 1;
                }
            } else {
                MainActivity.instance.runOnUiThread(new UcNewRoleRunnable(this));
            }
        } else if (result.opcode == 3) {
            GameView.sendCommand((byte) 6);
        } else {
            String str = MainActivity.instance
                    .getString(R.string.tip_fail_to_net);
            GameView.instance.showTip(str);
        }
    }

    @Override
    public final void afterEvents() {
        if (this.fadingIn) {
            // Rising 10 per call, fadeInAlpha first passes 255 on call 26 (260), which clamps it
            // and ends the fade.
            this.fadeInAlpha += 10;
            if (this.fadeInAlpha > 255) {
                this.fadeInAlpha = 255;
                this.fadingIn = false;
            }
        } else {
            // Pulse the prompt text between transparent and opaque
            this.textAlpha += (this.fadingDown ? -10 : 10) << 1;
            if (this.textAlpha < 0) {
                this.textAlpha = 0;
                this.fadingDown = false;
            } else if (this.textAlpha > 255) {
                this.textAlpha = 255;
                this.fadingDown = true;
            }
        }
        if (pendingAction != -1) {
            // pendingAction is cleared before dispatch so each queued action runs once.
            int action = pendingAction;
            pendingAction = -1;
            switch (action) {
            case 1:
                String token = (String) loginData;
                String account = GameState.userId;
                String password = GameState.userPassword;
                String partition = GameState.extraLoginInfo;
                // The login request carries the token plus the stored user id and password.
                Packet packet = Packet.createLoginRequest(token,
                        account, password);
                GameView.send(true, packet, true);
            }
        }
    }

    @Override
    public final void handleAction() {
        GameView.instance.showExitDialog();
    }
}
