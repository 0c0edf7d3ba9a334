/*
 * Shows a character-selection screen: a server list on the left and, on the right, up to four
 * characters placed on a diamond of four seats that rotates so the chosen one sits at the front.
 * updateClipRect builds every widget and then calls refreshCharacters, which fills the seats from
 * GameState.characters and lays out the four slot positions. Seat touches set a rotation that
 * afterEvents plays one frame per call, moving seats a fixed step and then snapping them onto
 * exact slots. Picking a server sends a login request with canSelect cleared, and onResult sets it
 * back and reloads the characters for the opcodes it handles.
 */
package mmo3.android.trade;

import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Tab;
import game.android.battle.TabView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.TabPanel;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ActionHandler;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class CharSelectScreen extends MenuPanel implements ActionHandler {
    private TextLabel serverListView;
    /**
     * Holds, per seat, the tileId of the character shown there, or 0 for an empty seat; it is
     * rewritten on every refreshCharacters call.
     */
    public static int[] seatValues = new int[4];
    private ClickableView createButton;
    private ImageWidget portrait;
    private MenuList menuList;
    private ClickableView loginButton;
    /**
     * Always four entries once filled, index i being the i-th character after sorting, or null
     * when fewer characters exist.
     */
    PlayerCharacter[] characters;
    private EffectView[] characterLabels;
    private ClickableView[] seatButtons;
    private ClickableView deleteButton;
    private ImageWidget mainPanel;
    private ImageWidget leftBanner;
    private ImageWidget rightBanner;
    private int contentWidth;
    private int contentHeight;
    /**
     * Cleared while a login request is in flight and set back to true when onResult gets a
     * non-null packet.
     */
    boolean canSelect;
    /**
     * Seat touched last; onSeatTouched measures the next rotation from it, and refreshCharacters
     * resets it to 0.
     */
    int lastSeat;
    /**
     * Number of seats, from 0 to 3, to rotate forward for the current touch; 0 means no move, and
     * 3 is played as one step backwards.
     */
    int rotationStep;
    /**
     * Number of animation frames for a one-seat rotation: four moving frames and a final snap
     * frame.
     */
    private int rotationSteps;
    /**
     * Frame counter of the rotation; any value at or above rotationSteps means idle, and a
     * negative start adds extra moving frames.
     */
    int animStep;
    /**
     * Index of the character at the front slot (slot 0); layoutSeats puts character i at slot (i -
     * selectedIndex) mod 4.
     */
    int selectedIndex;
    boolean rotateLeft;
    /**
     * Resting x of the left and right banners, from which afterEvents offsets them by floatOffset.
     */
    private int[] bannerBaseX;
    /**
     * Per-frame movement of a seat during rotation, taken from the distance between slot 0 and
     * slot 1 divided by rotationSteps - 1.
     */
    private int seatStepX;
    private int seatStepY;
    /**
     * Centre point of each slot: 0 bottom centre (front), 1 right, 2 top centre, 3 left, all
     * relative to mainPanel.
     */
    private int[][] seatPositions;
    /**
     * floatOffset bounces between roughly 0 and floatRange in steps of floatSpeed, giving the
     * banners a back-and-forth drift.
     */
    private int floatSpeed;
    private int floatOffset;
    private final int floatRange;
    private ClickListener seatListener;
    /**
     * Set when a load left no characters; afterEvents consumes it once on the next frame.
     */
    private boolean pendingCreate;

    public CharSelectScreen() {
        super(13502);
        canSelect = true;
        lastSeat = 0;
        rotationStep = 0;
        rotationSteps = 5;
        // animStep starts equal to rotationSteps so afterEvents runs no rotation before the first
        // touch.
        animStep = 5;
        selectedIndex = 0;
        rotateLeft = true;
        bannerBaseX = new int[2];
        floatSpeed = Layout.tinyGap;
        floatRange = Layout.largePadding;
        seatListener = new CharacterMenuListener(this);
        pendingCreate = false;
    }

    /**
     * Inverse of compute: writes slot-ordered positions back so that character i gets slot (i -
     * dir) mod 4. For dir = 1, character 1 takes slot 0 and character 0 takes slot 3.
     */
    private void applyPositions(int dir, int[][][] positions) {
        int i;
        for(i = dir; i < 4; i++) {
            seatButtons[i].x = positions[0][i - dir][0];
            seatButtons[i].y = positions[0][i - dir][1];
            characterLabels[i].x = positions[1][i - dir][0];
            characterLabels[i].y = positions[1][i - dir][1];
        }

        int j = 4 - dir;
        for(i = 0; i < dir; i++) {
            seatButtons[i].x = positions[0][i + j][0];
            seatButtons[i].y = positions[0][i + j][1];
            characterLabels[i].x = positions[1][i + j][0];
            characterLabels[i].y = positions[1][i + j][1];
        }

    }

    /**
     * Builds the delete confirmation dialog around the character at the front seat, so
     * selectedIndex must point at a non-null character; the prompt asks for the delete word to be
     * typed, and DeleteCharacterCallback receives the screen when the button is pressed.
     */
    static void showDeleteDialog(CharSelectScreen screen) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.delete_character));
        RichText prompt = new RichText(Layout.largePadding);
        prompt.setColor(-13753339);
        prompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_delete_character));
        // The character's label is styled with its own colour so it stands out inside the
        // confirmation sentence.
        prompt.appendStyledText(screen.characters[screen.selectedIndex].label, -15238064);
        prompt.appendText("?");
        prompt.appendText(MainActivity.instance.getString(R.string.new_line));
        prompt.appendText(MainActivity.instance.getString(R.string.less_than));
        prompt.appendText(MainActivity.instance.getString(R.string.tip_input_delete_character_1));
        prompt.appendStyledText(MainActivity.instance.getString(R.string.delete_en), -13867840);
        prompt.appendText(MainActivity.instance.getString(R.string.tip_input_delete_character_2));
        prompt.appendText(MainActivity.instance.getString(R.string.more_than));
        dialog.addTitledText(prompt, null, MainActivity.instance.getString(R.string.tip_input_delete_character), 6);
        DeleteCharacterCallback listener = new DeleteCharacterCallback(screen);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
        dialog.show();
    }

    /**
     * Ignores indices outside the server tabs; otherwise stores the server choice in GameState
     * and, only if a login token is available, sends a login request built from the stored user id
     * and password.
     */
    static void selectServer(CharSelectScreen screen, int index) {
        if(index >= 0 && index < screen.servers.length) {
            GameState.serverIndex = (byte) index;
            // serverAddress is assigned inside the argument, so serverAddress and serverUrl are
            // updated together from serverHosts[index].
            GameState.serverUrl = GameState.lookupServer(GameState.serverAddress = GameState.serverHosts[index]);
            // With a null token nothing is sent and canSelect stays as it was.
            String token = GameView.fetchLoginToken();
            if(token != null) {
                String userName = GameState.userId;
                String password = GameState.userPassword;
                String channel = GameState.channelCode;
                Packet packet = Packet.createLoginRequest(token, userName, password);
                // Selection stays blocked until onResult receives the reply; the screen is passed
                // to sendPacket along with the packet.
                screen.canSelect = false;
                packet.ready = true;
                GameState.sendPacket(packet, screen);
                GameView.send(true, packet, true);
            }
        }
    }

    /**
     * Needs updateClipRect to have created mainPanel, portrait, the banners, the buttons and
     * serverListView first. At most the first four characters after sorting are shown, and seats
     * past the end of the list become null (all four once the last character is deleted).
     */
    private void refreshCharacters(boolean forceCreate) {
        // Sorting first fixes which four characters fill seats 0 to 3.
        GameState.sortCharacters(GameState.characters);
        if(characters == null) {
            characters = new PlayerCharacter[4];
            seatPositions = new int[4][2];
        }
        int realCount = 0;
        Vector list = GameState.characters;
        // When GameState.characters is null, the array keeps its previous entries and realCount
        // stays 0.
        if(list != null) {
            for(int i = 0; i < characters.length; i++) {
                if(i < list.size()) {
                    characters[i] = (PlayerCharacter)list.elementAt(i);
                    characters[i].playAnimation(0);
                    realCount++;
                } else {
                    characters[i] = null;
                }
            }
        }

        // Seat buttons and character views are created once, on the first call, and later calls
        // only swap the shown character, so mainPanel never gets duplicate children.
        if(characterLabels == null) {
            characterLabels = new EffectView[4];
            seatButtons = new ClickableView[4];
            for(int i = 0; i < characters.length; i++) {
                // Seat button ids start at 10, keeping them apart from the delete, create and
                // login buttons (ids 1 to 3), which share the same listener.
                seatButtons[i] = new ClickableView(i+10, 0, 0);
                seatButtons[i].setFrameResizing(R.drawable.seat);
                seatButtons[i].resizeToFrame();
                seatButtons[i].setClickListener(seatListener);
                mainPanel.addChild(seatButtons[i]);

                characterLabels[i] = new EffectView(characters[i]);
                characterLabels[i].setAccepting(true);
                characterLabels[i].zOrder = i+10;
                characterLabels[i].highlighted = false;
                characterLabels[i].setClickListener(seatListener);
                mainPanel.addChild(characterLabels[i]);
                
                seatValues[i] = characters[i] == null ? 0 : characters[i].tileId;
            }
        } else {
        	for(int i = 0; i < characters.length; i++) {
        		characterLabels[i].setEffect(characters[i]);
        		seatValues[i] = characters[i] == null ? 0 : characters[i].tileId;
        	}
        }
        // Any rotation state is dropped: character 0 is put back at the front and the next touch
        // is measured from seat 0.
        selectedIndex = 0;
        lastSeat = 0;
        rotationStep = 0;
        // Slot 0 centre is half the width and four fifths of the height; with a 400 by 300 panel
        // that is (200, 240), and slot 1 is (400*13/16, 300*9/16) = (325, 168).
        seatPositions[0][0] = contentWidth >> 1;
        seatPositions[0][1] = contentHeight * 4 / 5;
        seatButtons[0].x = seatPositions[0][0] - (seatButtons[0].width >> 1);
        // A seat button is placed so its centre sits 9/20 of its height above the slot point,
        // while the character view stands with its bottom edge on the slot point.
        seatButtons[0].y = seatPositions[0][1] - (seatButtons[0].height * 9 / 20);
        characterLabels[0].x = seatPositions[0][0] - (characterLabels[0].width >> 1);
        characterLabels[0].y = seatPositions[0][1] - characterLabels[0].height;
        portrait.x = seatPositions[0][0] - (portrait.width >> 1);
        // The portrait sits behind the front seat, its bottom eighth extending below the bottom of
        // the front character view.
        portrait.y = characterLabels[0].y + characterLabels[0].height - (portrait.height * 7 >> 3);
        // Banners flank the front seat button, one gap away on each side, and their positions are
        // saved as the resting points for the float in afterEvents.
        bannerBaseX[0] = leftBanner.x = seatButtons[0].x - Layout.gap - leftBanner.width;
        bannerBaseX[1] = rightBanner.x = seatButtons[0].x + seatButtons[0].width + Layout.gap;
        leftBanner.y = rightBanner.y = seatPositions[0][1] - (leftBanner.height >> 1);
        seatPositions[1][0] = contentWidth * 13 >> 4;
        seatPositions[1][1] = contentHeight * 9 >> 4;
        seatButtons[1].x = seatPositions[1][0] - (seatButtons[1].width >> 1);
        seatButtons[1].y = seatPositions[1][1] - (seatButtons[0].height * 9 / 20);
        characterLabels[1].x = seatPositions[1][0] - (characterLabels[1].width >> 1);
        characterLabels[1].y = seatPositions[1][1] - characterLabels[1].height;
        seatPositions[2][0] = contentWidth >> 1;
        seatPositions[2][1] = contentHeight >> 2;
        seatButtons[2].x = seatPositions[2][0] - (seatButtons[2].width >> 1);
        seatButtons[2].y = seatPositions[2][1] - (seatButtons[0].height * 9 / 20);
        characterLabels[2].x = seatPositions[2][0] - (characterLabels[2].width >> 1);
        characterLabels[2].y = seatPositions[2][1] - characterLabels[2].height;
        seatPositions[3][0] = contentWidth * 3 >> 4;
        seatPositions[3][1] = contentHeight * 9 >> 4;
        seatButtons[3].x = seatPositions[3][0] - (seatButtons[3].width >> 1);
        seatButtons[3].y = seatPositions[3][1] - (seatButtons[0].height * 9 / 20);
        characterLabels[3].x = seatPositions[3][0] - (characterLabels[3].width >> 1);
        characterLabels[3].y = seatPositions[3][1] - characterLabels[3].height;
        // With the 400 by 300 example, seatStepX = (325 - 200) / 4 = 31 and seatStepY = (240 -
        // 168) / 4 = 18, the remainder being dropped by integer division.
        seatStepX = (seatPositions[1][0] - seatPositions[0][0]) / (rotationSteps - 1);
        seatStepY = (seatPositions[0][1] - seatPositions[1][1]) / (rotationSteps - 1);
        updateButtons(true);

        // Only a forced refresh with zero characters queues the create step; reloads after opcodes
        // 5 and 19 never do.
        if(forceCreate && realCount == 0) {
            pendingCreate = true;
        }
    }

    // Maps the touched seat to a rotation relative to the previously touched one and starts it.
    static void onSeatTouched(CharSelectScreen screen, int seat) {
        // Together the branches compute (seat - lastSeat + 4) % 4: from seat 1, touching seat 0
        // gives 3, and from seat 3 it gives 1; a lastSeat outside 0 to 3 leaves rotationStep
        // unchanged.
        if(screen.lastSeat == 0) {
            screen.rotationStep = seat;
        } else if(screen.lastSeat == 1) {
            switch(seat) {
                case 0:
                    screen.rotationStep = 3;
                    break;
                case 1:
                    screen.rotationStep = 0;
                    break;
                case 2:
                    screen.rotationStep = 1;
                    break;
                case 3:
                    screen.rotationStep = 2;
                    break;
                default:
                    break;
            }
        } else if(screen.lastSeat == 2) {
            switch(seat) {
                case 0:
                    screen.rotationStep = 2;
                    break;
                case 1:
                    screen.rotationStep = 3;
                    break;
                case 2:
                    screen.rotationStep = 0;
                    break;
                case 3:
                    screen.rotationStep = 1;
                    break;
                default:
                    break;
            }
        } else if(screen.lastSeat == 3) {
            switch(seat) {
                case 0:
                    screen.rotationStep = 1;
                    break;
                case 1:
                    screen.rotationStep = 2;
                    break;
                case 2:
                    screen.rotationStep = 3;
                    break;
                case 3:
                    screen.rotationStep = 0;
                    break;
                default:
                    break;
            }
        }
        screen.lastSeat = seat;
        // Step 1 plays one forward rotation, step 2 starts at animStep -4 so four extra moving
        // frames precede a mid-way advance, and step 3 plays one backward rotation; step 0 starts
        // nothing. Every started rotation hides the action buttons until the final snap.
        switch(screen.rotationStep) {
            case 1:
                screen.rotateLeft = true;
                screen.animStep = 0;
                screen.updateButtons(false);
                break;
            case 2:
                screen.rotateLeft = true;
                screen.animStep = -4;
                screen.updateButtons(false);
                break;
            case 3:
                screen.rotateLeft = false;
                screen.animStep = 0;
                screen.updateButtons(false);
                break;
            default:
                break;
        }
    }

    /**
     * Snaps each seat button and character view onto its exact slot point for a front character of
     * dir, using the same slot mapping as compute and applyPositions.
     */
    private void layoutSeats(int dir) {
        int i;
        for(i = dir; i < 4; i++) {
            seatButtons[i].x = seatPositions[i - dir][0] - (seatButtons[i].width >> 1);
            seatButtons[i].y = seatPositions[i - dir][1] - (seatButtons[i].height * 9 / 20);
            characterLabels[i].x = seatPositions[i - dir][0] - (characterLabels[i].width >> 1);
            characterLabels[i].y = seatPositions[i - dir][1] - characterLabels[i].height;
        }

        int j = 4 - dir;
        for(i = 0; i < dir; i++) {
            seatButtons[i].x = seatPositions[i + j][0] - (seatButtons[i].width >> 1);
            seatButtons[i].y = seatPositions[i + j][1] - (seatButtons[i].height * 9 / 20);
            characterLabels[i].x = seatPositions[i + j][0] - (characterLabels[i].width >> 1);
            characterLabels[i].y = seatPositions[i + j][1] - characterLabels[i].height;
        }

    }

    /**
     * Always returns false after blocking selection.
     */
    static boolean disableSelection(CharSelectScreen screen) {
        screen.canSelect = false;
        return false;
    }
    
    /**
     * Snapshots the current positions in slot order: index [0] holds seat buttons, [1] holds
     * character views, and the middle index is the slot (i - dir) mod 4 of character i.
     */
    private int[][][] compute(int dir) {
        int[][][] a = new int[2][4][2];
        int i;
        for(i = dir; i < 4; i++) {
            a[0][i - dir][0] = seatButtons[i].x;
            a[1][i - dir][0] = characterLabels[i].x;
            a[0][i - dir][1] = seatButtons[i].y;
            a[1][i - dir][1] = characterLabels[i].y;
        }

        int j = 4 - dir;
        for(i = 0; i < dir; i++) {
            a[0][i + j][0] = seatButtons[i].x;
            a[1][i + j][0] = characterLabels[i].x;
            a[0][i + j][1] = seatButtons[i].y;
            a[1][i + j][1] = characterLabels[i].y;
        }

        return a;
    }

    /**
     * With flag true, shows delete, login and the status text for an occupied front seat, or only
     * the create button for an empty one; with flag false, hides all four, as during a rotation.
     */
    private void updateButtons(boolean flag) {
        if(flag) {
            if(characters[selectedIndex] == null) {
                deleteButton.setActive(false);
                loginButton.setActive(false);
                createButton.setActive(true);
                serverListView.setActive(false);
            } else {
                deleteButton.setActive(true);
                loginButton.setActive(true);
                createButton.setActive(false);
                serverListView.setActive(true);
                serverListView.setPlainText(characters[selectedIndex].describeStatus());
            }
        } else {
            deleteButton.setActive(false);
            loginButton.setActive(false);
            createButton.setActive(false);
            serverListView.setActive(false);
        }
    }

    /**
     * Closes the widget that triggered the action and then sends command 1.
     */
    @Override
    public final void onAction(ContainerWidget widget) {
        widget.dispose();
        GameView.sendCommand((byte)1);
    }

    @Override
    public final void onResult(Packet packet) {
        if(packet == null)
            return;
        // Any reply re-enables selection, including opcodes this switch ignores.
        canSelect = true;
        switch(packet.opcode) {
            case 3:
                refreshCharacters(true);
                return;

            case 5:
                // Setting animStep to rotationSteps ends any running rotation before the seats are
                // reloaded and snapped to their slots.
                animStep = rotationSteps;
                refreshCharacters(false);
                return;

            case 19:
                animStep = rotationSteps;
                refreshCharacters(false);
                return;

            default:
                return;
        }
    }
    
    /**
     * Runs once per frame: first moves the banners, then advances one frame of any seat rotation,
     * then handles a queued create step.
     */
    @Override
    public final void afterEvents() {
        super.afterEvents();
        // floatOffset may overshoot floatRange or drop below 0 by one step before the direction
        // flips, since the bound check runs before the add.
        if(floatOffset > floatRange)
            floatSpeed = -Layout.tinyGap;
        else
        if(floatOffset < 0)
            floatSpeed = Layout.tinyGap;
        floatOffset += floatSpeed;
        leftBanner.x = bannerBaseX[0] - floatOffset;
        rightBanner.x = bannerBaseX[1] + floatOffset;
        boolean dir = rotateLeft;
        // The final frame (animStep == rotationSteps - 1) advances selectedIndex and snaps every
        // seat onto its slot, absorbing the rounding of seatStepX and seatStepY and the unequal
        // gaps between slots.
        if(animStep < rotationSteps) {
            if(dir) {
                if(animStep == rotationSteps - 1) {
                    selectedIndex = (selectedIndex + 1) % 4;
                    layoutSeats(selectedIndex);
                    updateButtons(true);
                } else {
                    // For a two-seat turn this runs at animStep 0, after the four frames started
                    // at -4: it advances one seat, snaps, and skips a frame, so the second seat
                    // takes three moving frames before the final snap advances again.
                    if(animStep == 0 && rotationStep == 2) {
                        selectedIndex = (selectedIndex + 1) % 4;
                        layoutSeats(selectedIndex);
                        updateButtons(true);
                        animStep++;
                    }
                    // In a forward turn each slot moves one step toward the previous slot: front
                    // toward left, right toward front, top toward right and left toward top.
                    int positions[][][] = compute(selectedIndex);
                    for(int j = 0; j < positions.length; j++) {
                        positions[j][0][0] -= seatStepX;
                        positions[j][0][1] -= seatStepY;
                        positions[j][1][0] -= seatStepX;
                        positions[j][1][1] += seatStepY;
                        positions[j][2][0] += seatStepX;
                        positions[j][2][1] += seatStepY;
                        positions[j][3][0] += seatStepX;
                        positions[j][3][1] -= seatStepY;
                    }

                    applyPositions(selectedIndex, positions);
                }
            } else
            if(animStep == rotationSteps - 1) {
                selectedIndex = (selectedIndex - 1 + 4) % 4;
                layoutSeats(selectedIndex);
                updateButtons(true);
            } else {
                // Only reachable with rotationStep 2 and a backward turn, which onSeatTouched
                // never pairs; it mirrors the forward two-seat case.
                if(animStep == 0 && rotationStep == 2) {
                    selectedIndex = (selectedIndex - 1 + 4) % 4;
                    layoutSeats(selectedIndex);
                    updateButtons(true);
                    animStep++;
                }
                int positions[][][] = compute(selectedIndex);
                for(int j = 0; j < positions.length; j++) {
                    positions[j][0][0] += seatStepX;
                    positions[j][0][1] -= seatStepY;
                    positions[j][1][0] -= seatStepX;
                    positions[j][1][1] -= seatStepY;
                    positions[j][2][0] -= seatStepX;
                    positions[j][2][1] += seatStepY;
                    positions[j][3][0] += seatStepX;
                    positions[j][3][1] += seatStepY;
                }

                applyPositions(selectedIndex, positions);
            }
            animStep++;
        }
        // Cleared before the check so the create command is considered only once per load; it is
        // not sent while the focused widget is on layer 12007.
        if(pendingCreate) {
            pendingCreate = false;
            ContainerWidget createPanel = TouchDispatcher.focused();
            if(createPanel == null || createPanel.layer != 12007)
                GameView.sendCommand((byte) 16);
        }
    }

    /**
     * Builds the whole screen: the left third holds the server list, and the right part holds
     * mainPanel with portrait, banners, the action buttons, the status text and the seats. It must
     * run before any rotation or packet handling, since those use the widgets created here.
     */
    @Override
    public final void updateClipRect() {
        ImageWidget leftImage = new ImageWidget(0, 0, ScreenMetrics.usableWidth / 3, height);
        leftImage.setAccepting(true);
        leftImage.setFrameResizing(R.drawable.button10_3);
        addChild(leftImage);
        ImageWidget listPanel = new ImageWidget(leftImage.width - (Layout.margin << 1), leftImage.height - (Layout.padding << 1) - Layout.spacing);
        listPanel.setFrameResizing(R.drawable.corner12);
        listPanel.x -= listPanel.width;
        listPanel.y -= listPanel.height;
        leftImage.addChild(listPanel);
        int panelY = leftImage.height * 3 >> 4;
        TextLabel mainText = new TextLabel(leftImage.width >> 1, (panelY - Layout.largePadding) >> 1);
        mainText.setTextStyled(MainActivity.instance.getString(R.string.server_list), -1, -13753339, Layout.titleSize);
        mainText.setOverlayResizing(R.drawable.icon23);
        mainText.setEndIcon(R.drawable.icon23, true, true);
        mainText.x -= mainText.width >> 1;
        leftImage.addChild(mainText);
        ImageWidget listFrame = new ImageWidget(Layout.margin, panelY, leftImage.width - (Layout.margin << 1), Layout.textSize);
        listFrame.setFrameWithoutSize(Layout.createFrame(listFrame.width, true, false));
        leftImage.addChild(listFrame);
        int listY = panelY + listFrame.height;
        KineticPanel kineticPanel = new KineticPanel(Layout.margin, listY, listFrame.width, leftImage.height - listY - (Layout.padding << 1) - Layout.spacing, (byte)0);
        menuList = new MenuList(kineticPanel.width, kineticPanel.height);
        menuList.updateClipRect();
        // No server names gives an empty list and a zero-length servers array, which makes
        // selectServer ignore every index.
        int numServers = GameState.serverNames == null ? 0 : GameState.serverNames.length;
        servers = new Tab[numServers];
        TabView views[] = new TabView[numServers];
        for(int i = 0; i < numServers; i++) {
            // A missing serverStates array gives every tab a state of 0.
            servers[i] = new Tab(GameState.serverNames[i], GameState.serverStates == null ? 0 : GameState.serverStates[i]);
            views[i] = new TabView(servers[i], i);
            views[i].width = menuList.width;
        }

        menuList.setItems(views);
        kineticPanel.setContent(menuList);
        // The stored server index is highlighted only when it falls inside the list.
        if(GameState.serverIndex >= 0 && GameState.serverIndex < menuList.getItemCount())
            menuList.selectItem(GameState.serverIndex);
        menuList.setOnSelectListener(new ActionForwarder(this));
        leftImage.addChild(kineticPanel);
        ImageWidget rightImage = new ImageWidget(leftImage.width + Layout.margin, 0, 0, height);
        rightImage.setAccepting(true);
        rightImage.width = width - rightImage.x;
        rightImage.setFrameResizing(R.drawable.button16);
        addChild(rightImage);
        mainPanel = new ImageWidget(Layout.margin, Layout.margin, rightImage.width - (Layout.margin << 1), rightImage.height - (Layout.margin << 1));
        mainPanel.setAccepting(true);
        mainPanel.setFrameResizing(R.drawable.bg3);
        rightImage.addChild(mainPanel);
        contentWidth = mainPanel.width;
        contentHeight = mainPanel.height;
        portrait = new ImageWidget(0, 0);
        portrait.setFrameResizing(R.drawable.char_select_bg);
        portrait.resizeToFrame();
        mainPanel.addChild(portrait);
        leftBanner = new ImageWidget(0, 0);
        leftBanner.setFrame(R.drawable.icon10, (byte) 2);
        leftBanner.resizeToFrame();
        mainPanel.addChild(leftBanner);
        rightBanner = new ImageWidget(0, 0);
        rightBanner.setFrameResizing(R.drawable.icon10);
        rightBanner.resizeToFrame();
        mainPanel.addChild(rightBanner);
        deleteButton = new ClickableView(1, mainPanel.width >> 3, mainPanel.height, mainPanel.width >> 2, Layout.rowHeight);
        deleteButton.setOverlayResizing(R.drawable.icon6);
        deleteButton.setTextStyled(MainActivity.instance.getString(R.string.delete_character), 0xffff0000, -13753339, Layout.shadowRadius);
        deleteButton.setHighlightColor(-7546625);
        deleteButton.y -= deleteButton.height;
        deleteButton.setClickListener(seatListener);
        mainPanel.addChild(deleteButton);
        // Create and login share one rectangle, right-aligned at seven eighths of the panel width;
        // updateButtons never shows both at once.
        createButton = new ClickableView(2, mainPanel.width * 7 >> 3, mainPanel.height, mainPanel.width >> 2, Layout.rowHeight);
        createButton.setOverlayResizing(R.drawable.icon4);
        createButton.setTextStyled(MainActivity.instance.getString(R.string.create_character), 0xff00ff00, -13753339, Layout.shadowRadius);
        createButton.setHighlightColor(0xffffff00);
        createButton.x -= createButton.width;
        createButton.y -= createButton.height;
        createButton.setClickListener(seatListener);
        mainPanel.addChild(createButton);
        loginButton = new ClickableView(3, mainPanel.width * 7 >> 3, mainPanel.height, mainPanel.width >> 2, Layout.rowHeight);
        loginButton.setOverlayResizing(R.drawable.icon4);
        loginButton.setTextStyled(MainActivity.instance.getString(R.string.game_login), 0xff00ff00, -13753339, Layout.shadowRadius);
        loginButton.setHighlightColor(0xffffff00);
        loginButton.x -= loginButton.width;
        loginButton.y -= loginButton.height;
        loginButton.setClickListener(seatListener);
        mainPanel.addChild(loginButton);
        serverListView = new TextLabel(0, Layout.spacing, mainPanel.width, mainPanel.height / 2);
        serverListView.setSingleLine(false);
        serverListView.setBgColor(0x66000000);
        serverListView.setAlignment(33);
        serverListView.setTextColor(-256);
        serverListView.setLineHeight(Layout.textSize);
        serverListView.setShadowColor(-13753339);
        serverListView.setPadding(Layout.largePadding, Layout.padding, Layout.largePadding, Layout.padding);
        // Runs after serverListView is built, since updateButtons inside refreshCharacters sets
        // its text and visibility.
        refreshCharacters(true);
        mainPanel.addChild(serverListView);
        // When no server has been resolved yet, the first entry is selected by default.
        if((GameState.serverAddress == null || GameState.serverUrl == null) && GameState.serverNames != null)
            menuList.selectItem(0);
    }

    /**
     * One tab per server name, built in updateClipRect; selectServer bounds its index by this
     * array's length.
     */
    Tab servers[];

}
