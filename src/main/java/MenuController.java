/*
 * Drives the menu side of a game as an integer state machine. changeState switches screens: the
 * mode, sub-mode and difficulty menus, loading, the running game, a stats view, a theme-unlock
 * dialog and a theme picker. handleCommand maps menu commands to new states, and update and render
 * act on the current state each frame. Much state is shared through static fields of SudokuGame,
 * GameConstants, Display2 and MenuScreen, such as the game mode, difficulty, theme id and unlock
 * table. Loading is spread over frames: state 105 runs one loadStep per update and then enters
 * 102, where the session is updated and painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuController {

    /**
     * Created when loading starts or when the new-game dialog is confirmed, and released and
     * cleared by leaveGame.
     */
    public SudokuGame session;
    /**
     * Current screen code. Only changeState assigns it, after running exit work for the old code
     * and setup for the new one.
     */
    public int state;

    private MenuScreen menuScreen;
    private int itemIndex;
    private static Button[] titleSprites;
    /**
     * Loading progress, advanced once per update in state 105 and capped at 50; reaching 50 starts
     * the game.
     */
    private int loadStep;
    /**
     * Theme index unlocked on the stats screen, applied as themeId when the unlock dialog is
     * answered with OK.
     */
    private int unlockedThemeId;
    /**
     * Stats view selector: 0 makes keys move the difficulty cursor, any other value the mode
     * cursor.
     */
    public int statsView;

    /**
     * Stats screen layout: label baseline, arrow distance from centre, arrow drop below the label,
     * and the top-left corner of the record rows.
     */
    private int labelY;
    private int offsetX;
    private int gap;
    private int statsX;
    private int statsY;

    private Button[] modeButtons;
    private Button[] sdpButtons;
    private Button[] difficultyButtons;
    /**
     * State left by the last changeState; a Cancel in the cfmNewGame dialog returns to it.
     */
    private int previousState;

    /**
     * Row of GameConstants.slotStats shown on the stats screen, recomputed from the cursors on
     * every update in state 107.
     */
    public static int selectedLevel;

    public static Button[] icons;

    private Image background;
    private Image[] backgrounds;
    private Image preview;
    /**
     * Picker position from 0 to Constants.themeCount inclusive; the last value is the random-theme
     * entry.
     */
    private int themeIndexPane;
    private Button menuView;
    private Button lockedView;

    /**
     * True when the saved game is resumed; it stops entering state 105 from opening the cfmNewGame
     * dialog.
     */
    public boolean continuingGame;
    private int panelY = 40;

    /**
     * Set when the stats screen unlocks a theme, and cleared there on a frame with no handled key.
     */
    public static boolean themeUnlockShown = false;

    /**
     * Remembers that the random entry was last chosen, so loadThemeAssets reopens the picker on
     * it.
     */
    public static boolean showAllThemes = false;

    /**
     * Set by pause and consumed by update in state 102, which then opens the pause menu.
     */
    private boolean pendingPauseMenu = false;

    private int modeCursor;
    private int difficultyCursor;
    /**
     * True when the stats screen or loading was reached from the menus; on the stats screen it
     * enables back and disables OK.
     */
    public boolean inMenu;

    /**
     * Sets the stats layout and fetches the icon sets for the three image menus. statsY centres
     * five font lines vertically: with a 320-pixel screen and a 16-pixel font it is (320 - 80) / 2
     * = 120. titleSprites is static, so each new controller replaces the sprites drawTitle uses.
     */
    public MenuController(MenuScreen gc) {
        this.labelY = 50;
        this.offsetX = 55;
        this.gap = 4;
        this.statsX = GameConstants.centerX - 80;
        this.statsY = (Display2.screenHeight - Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight() * 5) / 2;

        this.menuScreen = gc;
        modeButtons = menuScreen.getSprites(Constants.modeMenuIcons);
        sdpButtons = menuScreen.getSprites(Constants.sdpModeMenuIcons);
        difficultyButtons = menuScreen.getSprites(Constants.difficultyMenuIcons);

        titleSprites = new Button[]{gc.getSprite(8), gc.getSprite(8)};

        Button tempView = gc.getSprite(75);
    }

    /**
     * Returns to the mode menu and drops the session. The session must not be null here, since
     * releaseResources is called on it. lastKeyPressed is reset to -1 so the last key recorded in
     * play is not carried over.
     */
    public final void leaveGame() {
        GameConstants.showHud = true;
        System.err.println("leaveGame()");
        if (SudokuGame.gameMode != 0 && SudokuGame.gameMode != 1) {
            changeState(100);
        } else {
            changeState(100);
        }

        session.releaseResources();
        session = null;
        Display2.lastKeyPressed = -1;
    }

    /**
     * Per-frame logic for the current state. States 100, 101, 106 and 108 do no work here.
     */
    protected final void update() {
        switch (state) {
            case 100:
                break;
            case 101:
                break;
            case 102:
                session.update();
                // The pause menu opens whenever pause() has set pendingPauseMenu, whatever the
                // stage. Without it, key 2048 opens the menu only outside stages 4, 5 and 9 and
                // while no flash is active. Opening resets MenuScreen.stateStep, switches
                // MenuScreen to mode 8 and clears keys so the same press is not read again.
                if (!pendingPauseMenu && (session.stage == 4 || session.stage == 5 || session.stage == 9
                        || !Display2.isKeyHeld(2048) || session.flashActive)) {
                    break;
                }
                pendingPauseMenu = false;
                menuScreen.stateStep = 0;
                MenuScreen.instance.setMode(8);
                Display2.clearKeys();
                break;
            case 105:
                // the game is loaded one step per frame
                if (menuScreen.dialog != null) {
                    String cmd = menuScreen.dialog.pressedAction();
                    // While the confirm dialog is up and nothing has been chosen, or after Cancel,
                    // return early so the loading steps do not advance behind the dialog.
                    if (!handleConfirm(cmd)) {
                        return;
                    }
                }
                // Only the listed step numbers do work, in this order: load session resources,
                // show the HUD, play the sound, load the sprite bank, start the game with
                // itemIndex, compute the layout, clear the menu and draw one frame. The steps
                // between them are empty frames that only move the progress bar.
                switch (loadStep) {
                    case 0:
                        session.loadResources();
                        break;
                    case 2:
                        GameConstants.showHud = true;
                        break;
                    case 6:
                        SudokuGame.playSound(SudokuGame.soundId);
                        break;
                    case 15:
                        MenuScreen.instance.getSpriteBank().load();
                        MenuScreen.instance.getSpriteBank().computeBounds();
                        break;
                    case 20:
                        session.startGame(itemIndex);
                        break;
                    case 30:
                        session.computeLayout();
                        break;
                    case 40:
                        menuScreen.currentMenu = null;
                        break;
                    case 46:
                        session.drawFrame();
                        break;
                }

                // The frame on which the counter reaches 50 ends the memory-free request and
                // enters the running game.
                loadStep = (++loadStep > 50) ? 50 : loadStep;
                if (loadStep >= 50) {
                    GameConstants.showHud = true;
                    Display2.freeMemoryRequested = false;
                    changeState(102);
                }

                break;
            case 106:
                break;
            case 107:
                // Key 4 moves the active cursor back and key 8 forward, both wrapping. In
                // difficulty view the cursor cycles through 0, 1 and 2.
                if (Display2.isKeyHeld(4)) {
                    Display2.clearKeys();
                    if (statsView == 0) {
                        if (difficultyCursor > 0) {
                            difficultyCursor--;
                        } else {
                            difficultyCursor = 2;
                        }
                    } else {
                        System.err.println(modeCursor);
                        System.err.println("             " + (Strings.gameModeNames.length - 2));
                        // In mode-list view the cursor wraps within 2..gameModeNames.length-2, so the
                        // first two entries are never reached here. With 10 entries the range is 2
                        // to 8.
                        if (modeCursor > 2) {
                            modeCursor--;
                        } else {
                            modeCursor = Strings.gameModeNames.length - 2;
                        }
                    }

                } else if (Display2.isKeyHeld(8)) {
                    Display2.clearKeys();
                    if (statsView == 0) {
                        if (difficultyCursor < 2) {
                            difficultyCursor++;
                        } else {
                            difficultyCursor = 0;
                        }
                    } else if (modeCursor < Strings.gameModeNames.length - 2) {
                        modeCursor++;
                    } else {
                        modeCursor = 2;
                    }

                } else if (Display2.isKeyHeld(2048)) {
                    Display2.clearKeys();
                    // Key 2048 only leaves when the screen was entered from a menu: back to the
                    // sub-mode menu for modes other than 0 and 1, and otherwise to the difficulty
                    // menu.
                    if (inMenu) {
                        if (SudokuGame.gameMode != 0 && SudokuGame.gameMode != 1) {
                            changeState(101);
                        } else {
                            changeState(103);
                        }
                    }

                } else if (!inMenu && Display2.isActionPressed()) {
                    // When Settings.enabled is set, starting play from here needs activation.
                    // Without it, the saved-game flag and continuingGame are cleared before the
                    // licence flow is shown.
                    if (Settings.enabled && !Licence.isActivated()) {
                        GameConstants.savedGameFlag = 0;
                        continuingGame = false;
                        Licence.showStatusOrActivate();
                        Display2.clearKeys();
                        return;
                    } else {
                        Display2.clearKeys();

                        // Before loading, the first threshold the coin total meets whose next
                        // theme (index i + 1) is still locked unlocks that theme and opens the
                        // unlock dialog instead. At most one theme unlocks per press. With
                        // thresholds 100 and 300, 150 coins and theme 1 locked, theme 1 is
                        // unlocked and unlockedThemeId becomes 1.
                        for (int i = 0; i < GameConstants.scoreThresholds.length; i++) {
                            if (i + 1 < Constants.themeCount && SudokuGame.coins >= GameConstants.scoreThresholds[i] && GameConstants.themeUnlocked[i + 1] == 0) {
                                changeState(108);
                                GameConstants.themeUnlocked[i + 1] = 1;
                                unlockedThemeId = i + 1;
                                themeUnlockShown = true;
                                return;
                            }
                        }
                        changeState(105);
                    }
                } else {
                    themeUnlockShown = false;
                }

                // This maps the cursors to a row of the slotStats table. Mode 0 gives rows 0–2, mode
                // 1 gives rows 3–5, and any other mode gives modeCursor + 4, so modeCursor 2 gives
                // row 6.
                if (modeCursor == 0) {
                    selectedLevel = difficultyCursor;
                } else if (modeCursor == 1) {
                    selectedLevel = 3 + difficultyCursor;
                } else {
                    selectedLevel = modeCursor + 4;
                }
                break;
            case 108:
                break;
            case 112:
                // Action applies the entry. Key 2048 closes the picker through MenuScreen mode 14
                // without changing the theme. Keys 4 and 8 step through entries 0 to
                // Constants.themeCount, wrapping both ways; with a themeCount of 10, moving left
                // from 0 gives 10, the random entry.
                if (Display2.isActionPressed()) {
                    Display2.clearKeys();
                    // An index at or past the end of themeUnlocked is the random entry, and
                    // showAllThemes records that choice.
                    if (themeIndexPane >= GameConstants.themeUnlocked.length) {
                        showAllThemes = true;
                        MenuScreen.instance.setMode(14);
                        // The random draw repeats until it lands on an unlocked theme, one whose
                        // themeUnlocked entry is not 0.
                        do {
                            SudokuGame.themeId = MainMode.randomRange(0, Constants.themeCount);
                        } while (0 == GameConstants.themeUnlocked[SudokuGame.themeId]);
                        System.err.println("GM-gameThemeId--------" + SudokuGame.themeId);
                    } else {
                        // Only a theme whose entry equals themeUnlockedValue is applied. Otherwise the
                        // picker stays open.
                        if (GameConstants.themeUnlocked[themeIndexPane] == GameConstants.themeUnlockedValue) {
                            MenuScreen.instance.setMode(14);
                            SudokuGame.themeId = themeIndexPane;
                        }
                        showAllThemes = false;
                    }
                    break;
                } else if (Display2.isKeyHeld(2048)) {
                    MenuScreen.instance.setMode(14);
                    Display2.clearKeys();
                    break;
                } else if (Display2.isKeyHeld(4)) {
                    Display2.clearKeys();
                    themeIndexPane -= 1;
                    if (themeIndexPane < 0) {
                        themeIndexPane = Constants.themeCount;
                    }
                    // Each move rebuilds the preview image for the new entry.
                    setThemePreview(themeIndexPane);
                } else if (Display2.isKeyHeld(8)) {
                    Display2.clearKeys();
                    themeIndexPane += 1;
                    if (themeIndexPane > Constants.themeCount) {
                        themeIndexPane = 0;
                    }
                    setThemePreview(themeIndexPane);
                }

                break;
        }

    }

    /**
     * Paints the current state. The menu states paint menuScreen.currentMenu, so changeState must
     * have built it first.
     */
    protected final void render(Graphics g) {
        switch (state) {

            case 100:
            case 103:
            case 104:
                menuScreen.currentMenu.paint(g);
                break;
            case 101:
                menuScreen.currentMenu.paint(g);
                break;
            case 102:
                session.paint(g);
                break;
            case 105:
                // Draws the loading text one font line above the vertical middle and, at the
                // middle, the progress bar filled by loadStep * 2; step 25 gives 50.
                if (loadStep < 100) {
                    int ypos = Display2.screenHeight >> 1;
                    Renderer.getSlot(Renderer.SLOT_DEFAULT).drawStringCenteredOnScreen(g, Strings.loadingText, ypos - Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight());
                    Renderer.drawProgressBar(g, loadStep << 1, ypos);
                } else if (MenuScreen.instance.modeTicks % 4 < 2) {
                    Renderer.getSlot(Renderer.SLOT_DEFAULT).drawStringCenteredOnScreen(g, Strings.pressAnyKeyPrompt, Display2.screenHeight - Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight());
                }

                break;
            case 106:
                break;
            case 107:
                // OK is offered only when the screen was not entered from a menu, matching update,
                // where action works only with inMenu false. From a menu only BACK is shown.
                if (!inMenu) {
                    Renderer.drawSoftKeys(g, "OK", "");
                    Renderer.drawSoftKeyBar(g, 0, -1, false);
                } else {
                    Renderer.drawSoftKeys(g, "", "BACK");
                }

                // For modes above 1, the title is the last gameModeNames entry and the label under
                // it is the mode name. For modes 0 and 1, the mode name is the title and the
                // difficulty name is the label.
                if (modeCursor > 1) {
                    drawTitle(g, Strings.gameModeNames[Strings.gameModeNames.length - 1]);
                } else {
                    drawTitle(g, Strings.gameModeNames[modeCursor]);
                }
                // title
                if (modeCursor > 1) {
                    Renderer.getSlot(Renderer.SLOT_MID).drawStringCenteredX(g, Strings.gameModeNames[modeCursor], labelY);
                } else {
                    Renderer.getSlot(Renderer.SLOT_MID).drawStringCenteredX(g, Strings.difficultyNames[difficultyCursor], labelY);
                }
                // left and right arrows
                Renderer.drawHorArrow(g, 0, GameConstants.centerX - offsetX, labelY + gap);
                Renderer.drawHorArrow(g, 1, GameConstants.centerX + offsetX, labelY + gap);

                // records
                for (int i = 0; i < Strings.statLabels.length; i++) {
                    // Row 0 is never drawn. Each row keeps its y from its index i, so row 1 sits
                    // one line below statsY.
                    if (i == 0) {
                        continue;
                    } else if (i == 2 || i == 3) {
                        // values stored in seconds, shown as hh:mm:ss
                        int total = GameConstants.slotStats[selectedLevel][i];
                        int[] hms = new int[3];
                        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown
                        // as 01:02:05. Each part below 10 gets a leading zero, and hours of 100 or
                        // more print in full.
                        hms[2] = total % 60;
                        hms[1] = total % 3600 / 60;
                        hms[0] = total / 3600;
                        StringBuffer buffer = new StringBuffer();
                        if (hms[0] < 10) {
                            buffer.append(0);
                        }
                        buffer.append(hms[0]);
                        buffer.append(":");
                        if (hms[1] < 10) {
                            buffer.append(0);
                        }
                        buffer.append(hms[1]);
                        buffer.append(":");
                        if (hms[2] < 10) {
                            buffer.append(0);
                        }
                        buffer.append(hms[2]);
                        String time = buffer.toString();
                        Renderer.getSlot(Renderer.SLOT_DEFAULT).drawString(g, Strings.statLabels[i] + Strings.space + time, statsX, statsY + Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight() * i);
                    } else if (i == 0) {
                        Renderer.getSlot(Renderer.SLOT_DEFAULT).drawString(g, Strings.statLabels[i] + Strings.space + GameConstants.slotStats[selectedLevel][i] + Strings.percentSign, statsX, statsY + Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight() * i);
                    } else if (i == 1 && GameConstants.slotStats[selectedLevel][i] >= 99999) {
                        Renderer.getSlot(Renderer.SLOT_DEFAULT).drawString(g, Strings.statLabels[i] + Strings.space + "99999", statsX, statsY + Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight() * i);
                    } else {
                        Renderer.getSlot(Renderer.SLOT_DEFAULT).drawString(g, Strings.statLabels[i] + Strings.space + GameConstants.slotStats[selectedLevel][i], statsX, statsY + Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight() * i);
                    }
                }

                break;
            case 108:
                if (menuScreen.dialog != null) {
                    menuScreen.dialog.paint(g);
                }
                break;
            case 112:
                System.err.println(themeIndexPane);

                // A theme whose themeUnlocked value equals themeUnlockedValue counts as playable
                // for the caption and the left soft key.
                int isCanPlay = GameConstants.themeUnlockedValue;
                int x = Display2.screenWidth >> 1;
                int y = Display2.screenHeight >> 1;

                // The random entry draws menuView, a locked theme (entry 0) draws lockedView, and
                // any other theme draws the preview centred on the screen.
                if (themeIndexPane == Constants.themeCount) {
                    menuView.draw(g, GameConstants.centerX, GameConstants.centerY);
                } else {
                    if (0 == GameConstants.themeUnlocked[themeIndexPane]) {
                        lockedView.draw(g, GameConstants.centerX, GameConstants.centerY);
                    } else {
                        g.drawImage(preview, x, y, Graphics.HCENTER | Graphics.VCENTER);

                    }
                }
                // The frame is centred vertically on the screen middle by starting basePart, half
                // its height, above it.
                int selPicWidth = background.getWidth();
                int selPicHeight = background.getHeight();
                int basePart = selPicHeight >> 1;
                // The frame is drawn twice. The first copy sits left of x, and the second is drawn
                // through drawImageRegion with transform 2 starting at x, so the two meet at the
                // centre.
                g.drawImage(background, x - selPicWidth, y - basePart, 0);
                Display2.drawImageRegion(g, background, 0, 0, selPicWidth, selPicHeight, 2, x, y - basePart, 0);
                String str;
                // The caption goes below the frame: half the frame height plus one font line below
                // the middle.
                y += selPicHeight >> 1;
                y += Renderer.getSlot(Renderer.SLOT_DEFAULT).getHeight();
                if (themeIndexPane == Constants.themeCount) {
                    Renderer.getSlot(Renderer.SLOT_DEFAULT).drawStringCenteredOnScreen(g, Strings.randomThemeLabel, y);
                } else {
                    if (isCanPlay == GameConstants.themeUnlocked[themeIndexPane]) {
                        str = Strings.themeNames[themeIndexPane];
                    } else {
                        str = Strings.lockedLabel;
                    }
                    Renderer.getSlot(Renderer.SLOT_DEFAULT).drawStringCenteredOnScreen(g, str, y);
                }
                // The left soft key appears for the random entry or a playable theme, while the
                // right one is always drawn.
                if (themeIndexPane == GameConstants.themeUnlocked.length) {
                    Renderer.drawSoftKeyBar(g, 0, -1, false);
                } else if (isCanPlay == GameConstants.themeUnlocked[themeIndexPane]) {
                    Renderer.drawSoftKeyBar(g, 0, -1, false);
                }
                Renderer.drawSoftKeyBar(g, -1, 1, false);
                // An entry counter sits between arrows 40 pixels from centre at panelY. It is
                // one-based, so entry 0 reads 1/11.
                Renderer.drawHorArrow(g, 0, GameConstants.centerX - 40, panelY);
                Renderer.getSlot(GameConstants.labelFontSlot).drawStringCentered(g, (themeIndexPane + 1) + "/11", GameConstants.centerX, panelY + 7);
                Renderer.drawHorArrow(g, 1, GameConstants.centerX + 40, panelY);
                break;
        }

    }

    /**
     * Switches states in three steps: a menu-bar reset for the three menu states, exit work for
     * the old state, then setup for the new one. Only then is newState stored, so setup code still
     * sees the old value in state, and previousState holds it too. Every change also resets
     * Display2.timeFrame to GameConstants.cellSize.
     */
    public final void changeState(int newState) {

        if (newState == 103 || newState == 101 || newState == 100) {
            Display2.menuBar.moveSelection(0, -1);
            Display2.menuBar.reset();
        }
        previousState = state;
        Display2.timeFrame = GameConstants.cellSize;
        switch (state) {
            // Leaving the theme picker drops its images, releases sprite tiles 149 and 150 that
            // loadThemeAssets requested, then asks for garbage collection.
            case 112:
                background = null;
                backgrounds = null;
                preview = null;
                MenuScreen.instance.spriteBank.releaseTiles(149);
                MenuScreen.instance.spriteBank.releaseTiles(150);
                System.gc();
                break;
        }
        switch (newState) {
            case 100:
                // With a saved game present (flag 1), the icons are fetched again and the
                // modeMenu2 layout opens with item 3 selected. Otherwise the plain modeMenu is
                // used.
                if (GameConstants.savedGameFlag == 1) {
                    modeButtons = MenuScreen.instance.getSprites(Constants.modeMenuIcons);
                    menuScreen.currentMenu = MenuScreen.createMenu("modeMenu2");
                    ((ImageMenu) menuScreen.currentMenu).setIcons(modeButtons);
                    ((ImageMenu) menuScreen.currentMenu).selectedIndex = 3;
                } else {
                    menuScreen.currentMenu = MenuScreen.createMenu("modeMenu");
                    ((ImageMenu) menuScreen.currentMenu).setIcons(modeButtons);
                }
                break;
            case 101:
                menuScreen.currentMenu = MenuScreen.createMenu("sdpModeMenu");
                ((ImageMenu) menuScreen.currentMenu).setIcons(sdpButtons);
                break;
            case 103:
                menuScreen.currentMenu = MenuScreen.createMenu("difficultyMenu");
                ((ImageMenu) menuScreen.currentMenu).setIcons(difficultyButtons);
                break;
            case 105:
                // Loading turns the HUD on, requests freed memory until loading ends, and shows
                // the menu bar.
                GameConstants.showHud = true;
                Display2.freeMemoryRequested = true;
                Display2.menuBar.show();
                // When a game is resumed from the menus (not a new game, savedGameFlag 1), only the
                // confirm dialog is opened here. The step and session reset is left to
                // handleConfirm on OK, and Cancel returns to the state held in previousState.
                if (!this.continuingGame && inMenu && GameConstants.savedGameFlag == 1) {
                    menuScreen.dialog = (Dialog) MenuScreen.createMenu("cfmNewGame");
                    break;
                }

                // A fresh load restarts at step 0 and keeps any existing session, creating one
                // only when none exists.
                loadStep = 0;
                if (session == null) {
                    session = new SudokuGame();
                }
                break;
            case 107:
                menuScreen.currentMenu = null;
                System.err.println("isInMenu" + inMenu + "@init stat@" + statsView + " gameMode---" + SudokuGame.gameMode + "gameDifficulty---" + SudokuGame.difficulty);
                // The mode cursor starts at the current game mode. From a menu the difficulty
                // cursor starts at 0; otherwise it starts at the current difficulty.
                int i = SudokuGame.gameMode;
                int j = SudokuGame.difficulty;
                modeCursor = i;
                if (inMenu) {
                    difficultyCursor = 0;
                } else {
                    difficultyCursor = j;
                }
                break;
            case 108:
                // The session must exist here, since its resources are released before the unlock
                // dialog is created.
                session.releaseResources();
                menuScreen.dialog = (Dialog) MenuScreen.createMenu("cfmThemeUnlock");
                break;
            case 112:
                loadThemeAssets();
                menuScreen.currentMenu = null;
                break;
        }

        state = newState;
    }

    /**
     * Maps a menu command to the next state for the menu states 100, 101, 103 and 104. A null
     * command, or a command in any other state, does nothing.
     */
    protected final void handleCommand(String command) {

        if (command == null) {
            return;
        }
        switch (state) {
            case 100:
                // cmd_c resumes the saved game. continuingGame is set first so that entering 105
                // skips the new-game dialog, and the saved mode and difficulty are restored right
                // after. Any other command, CANCEL included, takes the game mode from the selected
                // menu row.
                if (command.equals("cmd_c")) {
                    continuingGame = true;
                    changeState(105);
                    SudokuGame.gameMode = GameConstants.savedGameMode;
                    SudokuGame.difficulty = GameConstants.savedDifficulty;

                } else {
                    continuingGame = false;
                    SudokuGame.gameMode = ((OptionList) menuScreen.currentMenu).getSelectedIndex();
                }

                if (command.equals("cmd_qp")) {
                    changeState(103);
                    break;
                }
                if (command.equals("cmd_dp")) {
                    // When Settings.enabled is set, cmd_dp and cmd_sdp need activation, while
                    // cmd_qp does not.
                    if (Settings.enabled && !Licence.isActivated()) {
                        Licence.showStatusOrActivate();
                        Display2.clearKeys();
                        break;
                    }

                    changeState(103);
                    break;
                }
                if (command.equals("cmd_sdp")) {
                    if (Settings.enabled && !Licence.isActivated()) {
                        Licence.showStatusOrActivate();
                        Display2.clearKeys();
                        break;
                    }
                    changeState(101);
                    break;
                }
                // CANCEL hands control to MenuScreen mode 4 without changing this controller's
                // state.
                if (command.equals("CANCEL")) {
                    menuScreen.setMode(4);
                    break;
                }

                break;
            case 101:

                if (command.equals("cmd_one")) {
                    inMenu = true;
                    // Sub-modes are numbered from 2, so the first row of this menu gives mode 2.
                    SudokuGame.gameMode = 2 + ((OptionList) menuScreen.currentMenu).getSelectedIndex();
                    changeState(105);

                } else if (command.equals("cmd_two")) {

                    inMenu = true;
                    changeState(107);
                    // The view is set after changeState, so the log line in state 107 prints the
                    // previous view. The setup for 107 does not read it.
                    statsView = 1;

                } else if (command.equals("CANCEL")) {
                    changeState(100);
                }

                break;
            case 103:
                if (command.equals("cmd_one")) {
                    SudokuGame.difficulty = ((OptionList) menuScreen.currentMenu).getSelectedIndex();
                    // When Settings.enabled is set, difficulties above 1 need activation; lower
                    // ones start at once.
                    if (Settings.enabled && !Licence.isActivated() && SudokuGame.difficulty > 1) {
                        Licence.showStatusOrActivate();
                        Display2.clearKeys();
                        break;
                    }
                    inMenu = true;
                    changeState(105);

                } else if (command.equals("cmd_two")) {
                    if (Settings.enabled && !Licence.isActivated()) {
                        Licence.showStatusOrActivate();
                        Display2.clearKeys();
                        break;
                    }
                    inMenu = true;
                    changeState(107);
                    statsView = 0;

                } else if (command.equals("CANCEL") && (SudokuGame.gameMode == 0 || SudokuGame.gameMode == 1)) {
                    changeState(100);
                }
                break;
            case 104:
                if (command.equals("cmd")) {
                    // The selected row is kept in itemIndex and passed to startGame at load step
                    // 20.
                    itemIndex = ((OptionList) menuScreen.currentMenu).getSelectedIndex();
                    previousState = itemIndex;
                    changeState(105);

                } else if (command.equals("CANCEL")) {
                    changeState(100);
                }
                break;
        }

    }

    /**
     * Handles a dialog answer during loading and returns whether loading may go on this frame. A
     * null answer, or any other dialog, returns false. The theme-unlock dialog always returns
     * true. The new-game dialog returns true only for OK, which resets loadStep and makes sure a
     * session exists. Either dialog is cleared once it is answered.
     */
    public final boolean handleConfirm(String command) {
        if (command != null && menuScreen.dialog.configName.equals("cfmThemeUnlock")) {
            // Both answers go on to loading, and only OK switches themeId to the theme just
            // unlocked.
            if (command.equals("OK")) {
                changeState(105);
                System.err.println("cccccccccc");
                SudokuGame.themeId = unlockedThemeId;
                System.err.println("GM GameCore.gameThemeId--------" + SudokuGame.themeId);
            } else {
                changeState(105);
                System.err.println("bbbbbbbbbbbbb");
            }
            menuScreen.dialog = null;
            return true;
        } else if (command != null && menuScreen.dialog.configName.equals("cfmNewGame")) {
            if (command.equals("OK")) {
                loadStep = 0;
                if (session == null) {
                    session = new SudokuGame();
                }
            } else {
                // Cancel goes back to the state that was active before 105, and no loading step
                // runs.
                changeState(previousState);
            }
            menuScreen.dialog = null;
            return command.equals("OK");
        }
        return false;
    }

    /**
     * Returns to the mode menu only when MenuScreen's previous mode was 4.
     */
    protected final void handleBack() {
        if (MenuScreen.instance.previousMode == 4) {
            changeState(100);
        }
    }

    /**
     * Draws the title sprite at the top centre with the text three pixels down. titleSprites is
     * filled by the constructor, so a controller must exist first.
     */
    public static final void drawTitle(Graphics g, String title) {
        titleSprites[0].draw(g, GameConstants.centerX, 0);
        Renderer.getSlot(Renderer.SLOT_MID).drawStringCenteredX(g, title, 3);
    }

    /**
     * Builds the shared icon array from sprite bank ids, and MenuScreen.instance must be set. The
     * fourth and fifth icons use the same sprite id.
     */
    public static void loadIcons() {
        MenuController.icons = new Button[7];
        int i = 0;
        MenuController.icons[i++] = MenuScreen.instance.getSpriteBank().createSprite(4);
        MenuController.icons[i++] = MenuScreen.instance.getSpriteBank().createSprite(5);
        MenuController.icons[i++] = MenuScreen.instance.getSpriteBank().createSprite(74);
        MenuController.icons[i++] = MenuScreen.instance.getSpriteBank().createSprite(66);
        MenuController.icons[i++] = MenuScreen.instance.getSpriteBank().createSprite(66);
        MenuController.icons[i++] = MenuScreen.instance.getSpriteBank().createSprite(91);
    }

    /**
     * MenuScreen switches to mode 30 before the picker state loads its assets.
     */
    protected final void openThemeSelect() {
        MenuScreen.instance.setMode(30);
        changeState(112);
    }

    /**
     * Loads the frame and one background per theme, named /bg0.png upward, then starts the picker
     * on the current theme, or on the random entry when that was the last choice. The sprite bank
     * is loaded and its bounds computed after sprites 149 and 150 are requested, as load step 15
     * does.
     */
    private final void loadThemeAssets() {

        background = Display2.loadImage("/beijing_kuang.png");
        backgrounds = new Image[Constants.themeCount];
        for (int i = 0; i < Constants.themeCount; i++) {
            backgrounds[i] = Display2.loadImage("/bg" + i + ".png");
        }
        themeIndexPane = SudokuGame.themeId;
        if (showAllThemes) {
            themeIndexPane = Constants.themeCount;
        }
        setThemePreview(themeIndexPane);
        menuView = MenuScreen.instance.getSprite(149);
        lockedView = MenuScreen.instance.getSprite(150);
        MenuScreen.instance.getSpriteBank().load();
        MenuScreen.instance.getSpriteBank().computeBounds();

    }

    /**
     * Sets preview for an entry and always returns true. The random entry leaves preview null,
     * since render draws menuView for it. A locked theme (entry 0) gets a fixed image, and an
     * unlocked one gets its loaded background.
     */
    private final boolean setThemePreview(int themeIndex) {
        if (preview == null) {
            int wid = Display2.screenWidth;
            wid = wid >> 1;
            preview = Image.createImage(wid, wid);
        }
        if (themeIndex == Constants.themeCount) {
            preview = null;
            return true;
        }
        int isCanPlay = 0;
        if (isCanPlay == GameConstants.themeUnlocked[themeIndex]) {
            preview = MainMode.loadImage("image/a06_4");
        } else {
            preview = backgrounds[themeIndex];
        }
        return true;

    }

    /*
     * Resets the game HUD while a stage is running.
     */
    public final void pause() {
        // Acts only while a game is running: the session's stopwatch is frozen, and update opens
        // the pause menu on the next frame of state 102.
        if (session != null && state == 102) {
            session.stopwatch.freeze();
            pendingPauseMenu = true;
        }
    }

}
