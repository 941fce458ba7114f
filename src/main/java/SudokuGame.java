/*
 * Runs one Sudoku game session on a MIDP canvas. initGame and startGame reset coins, board,
 * stopwatch and the offscreen buffer, then loadPuzzle fills a SudokuState from two BoardLoader
 * seeds, and loadResources and computeLayout build the sprites and their spacing. Each update
 * reads keys and acts on the value held in stage: 2 board play, 3 aid-tool menu, 5 aid tool in
 * progress, 9 digit picker, and 4 finish walk and result screen. paint draws the matching screen.
 * Aid tools are split between update, which charges coins and starts them, and drawAidTools, which
 * advances the animated ones once per paint and sets aidDone so the next update returns to stage
 * 2. Finishing writes the best time, coins, per-level stats and the next puzzle counter into
 * GameConstants and saves through MenuScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SudokuGame {
    /**
     * Shared by every instance. Stage 2 keys 256 or 16384 and toggleHighlight flip it, and
     * drawHighlights skips all row, column and box shading while it is false.
     */
    public static boolean highlightEnabled = true;

    /**
     * Static, so one balance is read by paint, the aid menu and the result code. initGame loads it
     * from GameConstants.savedCoins, a stage 3 purchase subtracts the tool price, and the result
     * screen adds the bonus and reward before writing it back.
     */
    public static int coins;
    /**
     * Running total of aid-tool prices paid in this game, reset by initGame. The result screen
     * stores it as stat 4 of the level, replacing the earlier value rather than adding to it.
     */
    private int spentCoins;
    /**
     * Screen state read by paint and update: 2 board play, 3 aid-tool menu, 5 aid tool in
     * progress, 9 digit picker, 4 finish walk and result. It changes through setStage, and
     * tickFlash also assigns it when a flash ends during stage 5.
     */
    public int stage = 2;
    /**
     * Digit-picker layout relative to the screen centre. Sprite i*3+j sits at centerX + numpadX +
     * cellGap*(j+2), and its label at centerX + offsetX + cellGap*(j+2) plus half the sprite
     * width. For j = 0 the sprite lands at centerX - 91 + 60 = centerX - 31.
     */
    private int cellGap = 30;
    private int offsetX = -100;
    private int offsetY = -100;
    private int numpadX = -91;
    private int numpadY = -90;

    /**
     * The result panel and the aid menu are both panelWidth wide. The result panel is panelHeight
     * tall and the aid menu aidPanelHeight tall.
     */
    private int panelHeight = 80;
    private int panelWidth = 170;
    private int aidPanelHeight = 130;
    private int itemStartX;
    /**
     * The aid-menu positions below are fixed at construction from GameConstants.centerX and
     * centerY. With aidPanelHeight 130, panelTop is centerY - 65 + 33 = centerY - 32. That puts
     * arrowY at centerY - 35, nameY at centerY - 7, descriptionY at centerY + 8 and scoreY at
     * centerY - 52.
     */
    private int panelTop = GameConstants.centerY - this.aidPanelHeight / 2 + 33;
    private int itemSpacing = 26;
    private int arrowOffsetX;
    private int arrowY = this.panelTop - 3;
    /**
     * With panelWidth 170, text starts at centerX - 77, 8 pixels inside the panel's left edge. The
     * price column starts at centerX + 25, 60 pixels in from the right edge.
     */
    private int textLeftX = GameConstants.centerX - this.panelWidth / 2 + 8;
    private int nameY = this.panelTop + 25;
    private int descriptionY = this.nameY + 15;
    private int priceX = GameConstants.centerX + this.panelWidth / 2 - 60;
    private int scoreY = this.panelTop - 20;

    /**
     * Top-bar offsets used by drawTopBar. With topBarY 30, the timer text sits at y 11 and the key
     * labels at y 20. The hint icon anchor is at x offset 6 and y 24, and the icon is drawn 6
     * pixels lower again.
     */
    private int topBarY = 30;
    private int timerInsetX = 4;
    private int timerY = this.topBarY - 19;
    private int labelInsetX = 22;
    private int labelTopY = this.topBarY - 10;
    private int hintLabelX = this.labelInsetX - 16;
    private int hintLabelY = this.labelTopY + 4;
    /**
     * Set by computeLayout from the logo and strip sprites, so they stay 0 until that runs.
     */
    private int logoX;
    private int logoY;
    private int tileStepX;
    private int tileStepY;
    /**
     * Height of the top gradient band and the y of the top strip sprites. The bottom strip uses
     * the same distance up from the screen bottom.
     */
    private int topStripY = 2;
    /**
     * Scratch coordinates shared by the draw methods. Each method sets them before use, so their
     * values carry no meaning between calls.
     */
    private int drawX = 0;
    private int drawY = 0;
    /**
     * Scratch position reused by drawBoardFrame and drawGrid for the cell picked from
     * GameConstants.cornerMarkers.
     */
    private int markerX = 0;
    private int markerY;
    /**
     * Cursor cell, kept in 0..8. The arrow keys in stage 2 wrap it, so moving left from column 0
     * lands on column 8.
     */
    private byte selectedCol = 0;
    private byte selectedRow = 0;
    /**
     * Copied from Display2.lastKeyPressed at the start of each update. Digit entry turns
     * KEY_NUM1..KEY_NUM9 into 1..9 by subtracting KEY_NUM0.
     */
    private int lastKey;
    /**
     * Flash of a cell whose action was refused. flashRow and flashCol record the cell, flashTimer
     * counts from 4 down past 0 in tickFlash, and paint draws a marker there while flashActive
     * holds.
     */
    public boolean flashActive;
    private int flashCol;
    private int flashRow;
    private int flashTimer;

    /**
     * Incremented once per update and reset to 0 once it passes 999999999. Its parity drives the
     * two-tone tints, the blinking flash marker and the bouncing empty-cell marker.
     */
    private int frameCounter;
    /**
     * Taken from Display2.isAnyKeyHeld each update. Digit entry in stages 2 and 9 requires it and
     * clears it once a digit is taken.
     */
    private boolean keyAccepted;
    public static int fontIndex;
    public static int soundId;
    /**
     * When true, digit keys append notes to the cursor cell instead of setting its value, and
     * cursor movement is ignored. paint shows a blinking block in the next note slot. Note mode
     * ends by itself once noteCount reaches GameConstants.notesPerCell.
     */
    private boolean noteMode;
    private boolean inputLocked;
    private BoardLoader boardLoader;
    /**
     * One entry per aid tool: text is the name, label the description, and index the price copied
     * from GameConstants.aidToolPrices.
     */
    private Entry[] aidToolEntries;
    /**
     * Selected tool, 0..3. In mode 1 the menu keeps it in 1..3 and never draws tool 0.
     */
    private int aidTool;
    /**
     * aidRunning marks a tool that is animating across paints, and aidDone is set when it ends.
     * The next stage 5 update sees aidDone, clears it and returns to stage 2.
     */
    private boolean aidDone;
    private boolean aidRunning;
    /**
     * aidTicks is the per-step countdown for tools 1 and 2. For tool 2, aidX and aidY hold the row
     * and column being checked, and aidRepeat forces the scan past a cell just judged wrong. Tool
     * 3 reuses aidX as the count of cells refilled so far.
     */
    private int aidTicks;
    private int aidX;
    private int aidY;
    private boolean aidRepeat = false;
    /**
     * Inset and offset of the note-mode cursor block inside its note slot.
     */
    private int markerInset = 2;
    private int markerOffset = 1;
    /**
     * Updates left in which a debug combination is accepted. Key 16384 sets it to 10, and each
     * update lowers it toward 0.
     */
    private int cheatKeyWindow;
    /**
     * Arrow keys move the cursor only when this equals 3. A move sets it to 0 and each stage 2
     * update adds 1, so at most one move happens every three updates.
     */
    private int keyCooldown = 3;
    /**
     * Which of the four tools may be bought for the current cursor cell. updateAidAvailability
     * recomputes it on every stage 3 update, and drawMenu and paint read it.
     */
    private boolean[] aidAvailable = new boolean[4];

    /**
     * animRow and animCol mark the cell the finish walk is on, moved by advanceFinishCell.
     * resultTimer counts the result screen down from GameConstants.resultTimerSteps[0].
     */
    private int animRow;
    private int animCol;
    private int resultTimer;
    /**
     * Debug overlays toggled by key combinations in update. They draw the digits of current or
     * solution as small text on each cell.
     */
    private boolean showCurrentValues = false;
    private boolean showSolution = false;
    /**
     * Sprite arrays built by loadResources. fixedSprites hold the theme frame pieces and uiSprites
     * the cursor, panel and HUD icons. optionSprites hold the aid icons, with row 0 static and row
     * Constants.selectorId animated. numberSprites hold digit sprites indexed by value - 1, plus
     * the result animation in the last slot. colorNumberSprites hold the mode 1 digit sets.
     */
    private Button[] fixedSprites;
    private Button[] uiSprites;
    private Button[][] optionSprites;
    private Button[] numberSprites;
    private Button[][] colorNumberSprites;
    /**
     * Sprite ids recorded by loadResources so that releaseResources can release them. The array
     * has 60 slots, and slots that are never written stay 0.
     */
    private static int[] loadedIds;
    private int loadedCount;
    /**
     * Indexes GameConstants.coinRewards and, together with gameMode, picks the level and the
     * puzzle slot.
     */
    public static int difficulty;

    public Stopwatch stopwatch;
    public static int themeId;
    /**
     * Selects the variant. Mode 1 uses sprite digits and the digit picker. Mode 2 shades the
     * SudokuState.regionIds regions and draws no grid lines. Modes 3, 4 and 5 add their own cell
     * tiles.
     */
    public static int gameMode;
    /**
     * Screen-sized buffer created in initGame and dropped by releaseResources.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    private int[] statsSnapshot;
    private SudokuState board;

    /**
     * Resets all per-game state: it maps mode and difficulty to MenuController.selectedLevel,
     * records them for a later continue, reloads coins, and rebuilds the board, loader, aid
     * entries, stopwatch and offscreen buffer. For a new game the level index matches the slot
     * loadPuzzle picks. Mode 0 gives difficulty, mode 1 gives 3 + difficulty, and mode 3 gives 7.
     */
    private void initGame() {
        if (gameMode == 0) {
            MenuController.selectedLevel = difficulty;
        } else if (gameMode == 1) {
            MenuController.selectedLevel = 3 + difficulty;
        }else {
            MenuController.selectedLevel =  gameMode + 4;
        }
        GameConstants.savedGameFlag = 1;
        GameConstants.savedGameMode = gameMode;
        GameConstants.savedDifficulty = difficulty;
        inputLocked = false;
        noteMode = false;
        // Coins start from the saved coins and are written back to GameConstants.savedCoins whenever
        // they change.
        coins = GameConstants.savedCoins;
        spentCoins = 0;
        // Sized to one stats row, so startGame can copy the current level's row into it.
        statsSnapshot = new int[GameConstants.slotStats[0].length];
        aidDone = false;
        aidRunning = false;
        showSolution = false;
        showCurrentValues = false;
        GameConstants.layoutBoard();
        MainMode.clearCache();
        board = new SudokuState();
        boardLoader = new BoardLoader();
        aidToolEntries = new Entry[4];
        for (int i = 0; i < this.aidToolEntries.length; ++i) {
            this.aidToolEntries[i] = new Entry();
            this.aidToolEntries[i].text = Strings.aidToolNames[i];
            this.aidToolEntries[i].index = GameConstants.aidToolPrices[i];
            this.aidToolEntries[i].label = Strings.aidToolDescriptions[i];
        }
        this.stopwatch = new Stopwatch();
        // A continued game restores the clock that update mirrored into GameConstants.elapsedSeconds.
        if (MenuScreen.instance.gameController.continuingGame) {
            stopwatch.setElapsedSeconds(GameConstants.elapsedSeconds);
            System.err.println("GC 134!!! MainMode.self.gameMenu.isContinue");
        }
        // The buffer is created at screen size. drawFrame renders the static board layers into it,
        // and paint blits it first.
        this.offscreenImage = Image.createImage(GameConstants.screenWidth, GameConstants.screenHeight);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
    }

    /**
     * Renders the theme background, cell tiles and grid into offscreenImage. Paint stages 2, 9, 5
     * and 4 blit that image before redrawing the layers on top.
     */
    public final void drawFrame() {
        drawBoardFrame(offscreenGraphics);
        drawCellTiles(offscreenGraphics);
        if (this.gameMode != 2) {
            drawGrid(offscreenGraphics);
        }
    }

    /**
     * Fills the whole screen with the current colour, then draws the screen for the current stage.
     * Stages 2, 9, 5 and 4 start from the offscreen image, while stage 3 redraws the board
     * directly. Stage 2 and stage 5 painting also changes state, because the flash and aid timers
     * advance once per paint.
     */
    public final void paint(Graphics g) {
        Graphics g2 = g;
        g2.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        g2.setFont(GameConstants.font);
        switch (this.stage) {
            case 2: {
                // Layers go background, tiles, highlights, grid and digits, then cursor, flash
                // marker and HUD, so later layers cover earlier ones.
                g2.drawImage(offscreenImage, 0, 0, 0);
                drawHighlights(g2);
                drawBoardFrame(g2);
                drawCellTiles(g2);
                drawHighlights(g2);
                if (this.gameMode != 2) {
                    drawGrid(g2);
                }
                drawDigitsAndNotes(g2);
                if (noteMode) {
                    // In note mode the block marks note slot noteCount, at column noteCount % 3
                    // and row noteCount / 3. With noteCount 4 it fills the middle slot. It shows
                    // on 4 of every 10 modeTicks.
                    if ((MenuScreen.instance.modeTicks % 10) > 5) {
                        g2.setColor(0x00ff00);
                        g2.fillRect(GameConstants.cellPositions[this.selectedRow][this.selectedCol][0] + (this.board.noteCount % 3) * GameConstants.noteSpacingX + markerOffset, GameConstants.cellPositions[this.selectedRow][this.selectedCol][1] + (this.board.noteCount / 3) * GameConstants.noteSpacingY + markerInset, (GameConstants.rowHeight / GameConstants.noteColumns) - markerInset, (GameConstants.rowHeight / GameConstants.noteRows) - markerInset);
                    }
                } else {
                    // Outside note mode, the selector sprite flips between its two frames every 10
                    // modeTicks. It is drawn one pixel up and left of the cell's corner.
                    if ((MenuScreen.instance.modeTicks % 20) > 10) {
                        this.uiSprites[Constants.selectorId].setFrame(0);
                    } else {
                        this.uiSprites[Constants.selectorId].setFrame(1);
                    }

                    this.uiSprites[Constants.selectorId].draw(g2, GameConstants.cellPositions[this.selectedRow][this.selectedCol][0] - 1, GameConstants.cellPositions[this.selectedRow][this.selectedCol][1] - 1);
                }
                if (this.noteMode) {
                    // This second cursor pass runs on a faster cycle and is on when modeTicks % 4
                    // is 2 or 3.
                    if ((MenuScreen.instance.modeTicks % 4) > 1) {
                        g2.setColor(0x00ff00);
                        g2.fillRect(GameConstants.cellPositions[this.selectedRow][this.selectedCol][0] + (this.board.noteCount % 3) * GameConstants.noteSpacingX + markerOffset, GameConstants.cellPositions[this.selectedRow][this.selectedCol][1] + (this.board.noteCount / 3) * GameConstants.noteSpacingY + markerInset, (GameConstants.rowHeight / GameConstants.noteColumns) - markerInset, (GameConstants.rowHeight / GameConstants.noteRows) - markerInset);
                    }
                } else {
                    if ((MenuScreen.instance.modeTicks % 4) > 1) {
                        this.uiSprites[Constants.selectorId].setFrame(0);
                    } else {
                        this.uiSprites[Constants.selectorId].setFrame(1);
                    }

                    this.uiSprites[Constants.selectorId].draw(g2, GameConstants.cellPositions[this.selectedRow][this.selectedCol][0] - 1, GameConstants.cellPositions[this.selectedRow][this.selectedCol][1] - 1);
                }

                if (this.flashActive) {
                    tickFlash();
                    // An empty flashed cell gets a marker that bounces by a quarter of its height on
                    // alternate frames. A filled cell gets the blinking frame drawn by drawFlashMarker.
                    if (this.board.given[this.flashRow][this.flashCol] == -1) {
                        this.uiSprites[Constants.hudIconsId].setFrame(2);
                        this.drawX = GameConstants.cellPositions[this.flashRow][this.flashCol][0] + GameConstants.rowHeight;
                        this.drawY = GameConstants.cellPositions[this.flashRow][this.flashCol][1] + GameConstants.rowHeight;
                        if ((this.frameCounter % 2) == 0) {
                            MainMode.drawButton(g2, this.uiSprites[Constants.hudIconsId], this.drawX, this.drawY + this.uiSprites[Constants.hudIconsId].getHeight() / 4);
                        } else {
                            MainMode.drawButton(g2, this.uiSprites[Constants.hudIconsId], this.drawX, this.drawY - this.uiSprites[Constants.hudIconsId].getHeight() / 4);
                        }
                    } else {
                        drawFlashMarker(g2);
                    }
                }
                drawTopBar(g2);
                MainMode.drawBanner(g2, Strings.gameTitle);

                if (!noteMode) {
                    // HUD icon frame 3 sits at the bottom left, one sprite width plus 5 pixels in
                    // from the left edge.
                    uiSprites[Constants.hudIconsId].setFrame(3);
                    MainMode.drawButton(g2, uiSprites[Constants.hudIconsId], MainMode.widthOf(uiSprites[Constants.hudIconsId]) + 5, GameConstants.screenHeight);
                }
            }
            break;
            case 3: {
                drawBoardFrame(g2);
                drawCellTiles(g2);
                drawHighlights(g2);
                if (this.gameMode != 2) {
                    drawGrid(g2);
                }
                drawDigitsAndNotes(g2);
                drawTopBar(g2);
                // The prompt appears only under the two conditions update checks before a
                // purchase: coins cover the price, and the tool is available for the cursor cell.
                if ((aidToolEntries[aidTool].index <= coins)) {
                    if (aidAvailable[aidTool]) {
                        MainMode.drawMessage(g2, Strings.pressOkPrompt);
                    }
                }
                MainMode.drawBanner(g2, Strings.aidToolsTitle);

                drawMenu(g2);
                break;
            }
            case 9: {
                g2.drawImage(offscreenImage, 0, 0, 0);
                drawHighlights(g2);
                drawBoardFrame(g2);
                drawCellTiles(g2);
                drawHighlights(g2);
                if (this.gameMode != 2) {
                    drawGrid(g2);
                }
                drawDigitsAndNotes(g2);
                drawTopBar(g2);
                MainMode.drawPanel(this.uiSprites[Constants.panelId], g2, GameConstants.centerX, GameConstants.centerY, 120, 120);

                // Digit picker: a 3 by 3 grid of sprites labelled 1 to 9 over a 120 by 120 panel.
                // Cell (i, j) shows digit i*3 + j + 1 with sprite i*3 + j, so i = 1, j = 2 shows
                // 6.
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        this.colorNumberSprites[0][i * 3 + j].draw(g2, GameConstants.centerX + this.numpadX + this.cellGap * (j + 2), GameConstants.centerY + this.numpadY + this.cellGap * (i + 2) - 7);
                        MainMode.tint(g2, 0xFF00FF);
                        MainMode.drawText(GameConstants.detailFontSlot, g2, Strings.emptyText + (i * 3 + j + 1), GameConstants.centerX + this.offsetX + this.cellGap * (j + 2) + this.colorNumberSprites[0][i * 3 + j].getWidth() / 2, GameConstants.centerY + this.offsetY + this.cellGap * (i + 2) + 7 + this.colorNumberSprites[0][i * 3 + j].getHeight() / 2, 0);
                    }
                }
                break;
            }
            case 5: {
                g2.drawImage(offscreenImage, 0, 0, 0);
                drawHighlights(g2);
                drawBoardFrame(g2);
                drawCellTiles(g2);
                drawHighlights(g2);
                if (this.gameMode != 2) {
                    drawGrid(g2);
                }
                drawDigitsAndNotes(g2);
                drawTopBar(g2);
                // Stage 5 draws the board, then lets drawAidTools advance and draw the running
                // tool.
                drawAidTools(g2);
                break;
            }
            case 4: {
                g2.drawImage(offscreenImage, 0, 0, 0);
                drawHighlights(g2);
                drawBoardFrame(g2);
                drawCellTiles(g2);
                drawHighlights(g2);
                if (this.gameMode != 2) {
                    drawGrid(g2);
                }
                // Once the walk reaches the result position, digits are drawn normally. Before
                // that, every given digit is drawn with the static digit sprites
                // (colorNumberSprites[1] in mode 1), and the cell under the walk is drawn again
                // further down.
                if (this.animRow == GameConstants.finishRow && this.animCol == 0) {
                    drawDigitsAndNotes(g2);
                } else {
                    if (gameMode == 1) {
                        for (int c = 0; c < 9; ++c) {
                            for (int i = 0; i < 9; ++i) {
                                this.drawX = GameConstants.cellPositions[c][i][0] + GameConstants.halfRow;
                                this.drawY = GameConstants.cellPositions[c][i][1] + GameConstants.halfRow;
                                if (this.board.given[c][i] != -1) {
                                    this.colorNumberSprites[1][this.board.given[c][i] - 1].draw(g2, this.drawX, this.drawY);
                                }
                            }
                        }
                    } else {
                        for (int c = 0; c < 9; ++c) {
                            for (int i = 0; i < 9; ++i) {
                                this.drawX = GameConstants.cellPositions[c][i][0] + GameConstants.halfRow;
                                this.drawY = GameConstants.cellPositions[c][i][1] + GameConstants.halfRow;
                                if (this.board.given[c][i] != -1) {
                                    this.numberSprites[this.board.given[c][i] - 1].draw(g2, this.drawX, this.drawY);
                                }
                            }
                        }
                    }
                }
                drawTopBar(g2);
                if (this.animRow == GameConstants.finishRow && this.animCol == 0) {
                    // Result phases by resultTimer: above resultTimerSteps[1] the finish animation plays,
                    // above resultTimerSteps[2] one message shows, and down to 1 the other.
                    if (this.resultTimer > GameConstants.resultTimerSteps[1]) {
                        if ((MenuScreen.instance.modeTicks % 4) > 1) {
                            // The last numberSprites entry is the result animation. It advances on
                            // 2 of every 4 modeTicks.
                            this.numberSprites[Constants.numberSpriteIds.length - 1].advance();
                        }
                        this.numberSprites[Constants.numberSpriteIds.length - 1].draw(g2, GameConstants.centerX, GameConstants.centerY);
                    } else if (this.resultTimer > 0) {
                        MainMode.drawPanel(this.uiSprites[Constants.panelId], g2, GameConstants.centerX, GameConstants.screenHeight / 2, this.panelWidth, this.panelHeight);
                        if (this.resultTimer > GameConstants.resultTimerSteps[2]) {
                            MainMode.drawLabel(GameConstants.labelFontSlot, g2, 0, Strings.puzzleSolvedMessage, GameConstants.centerX, GameConstants.centerY - GameConstants.font.getHeight());
                            // The first message shows the reward for the current difficulty. The
                            // second shows coinRewards[0] after a plus sign and a space.
                            MainMode.drawLabel(GameConstants.labelFontSlot, g2, 0, Strings.plusSign + GameConstants.coinRewards[this.difficulty] + Strings.space + Strings.coinsUnit, GameConstants.centerX, GameConstants.centerY + GameConstants.font.getHeight());
                        } else if (this.resultTimer > 0) {
                            MainMode.drawLabel(GameConstants.labelFontSlot, g2, 0, Strings.newBestTimeMessage, GameConstants.centerX, GameConstants.centerY - GameConstants.font.getHeight());
                            MainMode.drawLabel(GameConstants.labelFontSlot, g2, 0, Strings.plusSign + Strings.space + GameConstants.coinRewards[0] + Strings.space + Strings.coinsUnit, GameConstants.centerX, GameConstants.centerY + GameConstants.font.getHeight());
                        }
                    }
                } else if (gameMode == 1 && this.board.given[this.animRow][this.animCol] != -1) {
                    // During the walk, the cell under it is drawn again with colorNumberSprites[0]
                    // in mode 1 and with numberSprites otherwise, indexed by digit - 1.
                    this.drawX = GameConstants.cellPositions[this.animRow][this.animCol][0] + GameConstants.halfRow;
                    this.drawY = GameConstants.cellPositions[this.animRow][this.animCol][1] + GameConstants.halfRow;
                    this.colorNumberSprites[0][this.board.given[this.animRow][this.animCol] - 1].draw(g2, this.drawX, this.drawY);
                } else if (this.board.given[this.animRow][this.animCol] != -1) {
                    this.drawX = GameConstants.cellPositions[this.animRow][this.animCol][0] + GameConstants.halfRow;
                    this.drawY = GameConstants.cellPositions[this.animRow][this.animCol][1] + GameConstants.halfRow;
                    this.numberSprites[this.board.given[this.animRow][this.animCol] - 1].draw(g2, this.drawX, this.drawY);
                }
                MainMode.drawMessage(g2, Strings.pressOkPrompt);
                break;
            }
        }
    }

    /**
     * Paint-side half of stage 5: update starts a tool, and this method advances it once per
     * paint, then sets aidDone so the next update returns to stage 2. Tool 0 has no case here
     * because update finishes it within one call. Mode 1 and the other modes run the same steps,
     * apart from a few tint calls.
     */
    private void drawAidTools(Graphics g) {
        if (gameMode == 1) {
            switch (aidTool) {
                case 1:
                    // Tool 1 already wrote the solution digit in update. Here aidTicks runs 5, 4,
                    // 3, 2, 1, 0, -1, so the tool ends on the sixth paint while the tint
                    // alternates with frameCounter parity.
                    if (aidRunning) {
                        aidTicks--;
                        if (aidTicks < 0) {
                            aidRunning = false;
                            aidDone = true;
                        }
                        if ((this.frameCounter % 2) == 0) {
                            MainMode.tint(g, 0xFF00FF);
                        } else {
                            MainMode.tint(g, 0xFFF222);
                        }
                        if (this.board.current[this.selectedRow][this.selectedCol] != -1) {
                            System.err.println("aid tools entry ok");
                        } else {
                            System.err.println("aid tools Auto-entry special error!!!");
                        }
                    }
                    break;
                case 2:
                    if (aidRunning) {
                        // At aidTicks 5 the scan moves forward past cells with no tentative entry
                        // and past a cell flagged by aidRepeat. After column 8 it goes to column 0
                        // of the next row. Past (8,8) the tool ends, but the break leaves only
                        // this loop, so the rest of the paint still runs on (8,8).
                        while ((aidTicks == 5 && aidRepeat) || (aidTicks == 5 && board.entries[aidX][aidY] == -1)) {
                            if (aidY < 8) {
                                aidY++;
                                aidRepeat = false;
                            } else {
                                if (aidX < 8) {
                                    aidX++;
                                    aidY = 0;
                                    aidRepeat = false;
                                } else {
                                    aidRunning = false;
                                    aidDone = true;
                                    break;
                                }
                            }
                        }

                        // Each examined cell shows the advancing marker during the six paints from
                        // aidTicks 5 down to 0.
                        if (board.entries[aidX][aidY] != -1) {
                            uiSprites[Constants.aidMarkerId].advance();
                            uiSprites[Constants.aidMarkerId].draw(g, GameConstants.getCellX(aidX, aidY), GameConstants.getCellY(aidX, aidY));
                        }

                        // On tick 0, a tentative digit equal to the solution is committed to
                        // given. A wrong one is flagged so the scan leaves it, and a working
                        // digit that disagrees with the solution is cleared.
                        if (aidTicks == 0 && board.entries[aidX][aidY] == board.solution[aidX][aidY]) {
                            board.given[aidX][aidY] = board.solution[aidX][aidY];
                            board.entries[aidX][aidY] = -1;
                        } else if (aidTicks == 0) {
                            aidRepeat = true;
                            if (board.working[aidX][aidY] != board.solution[aidX][aidY]) {
                                board.working[aidX][aidY] = -1;
                            }
                        }
                        // After tick 0, aidTicks wraps back to 5, so the next paint's scan moves
                        // past this cell.
                        board.saveCell(aidX, aidY);
                        aidTicks--;
                        if (aidTicks < 0) {
                            aidTicks = 5;
                        }
                    }
                    break;
                case 3:
                    if (aidRunning) {
                        // Tool 3 refills the box holding the cursor one cell per paint, nine
                        // paints in all, writing the solution into given, current and working.
                        // Once aidX passes 8, the next paint ends the tool.
                        int boxRow = (selectedRow / 3) * 3;
                        int boxCol = (selectedCol / 3) * 3;
                        if (aidX < 9) {
                            int targetRow = boxRow + GameConstants.boxRefillOrder[aidX][0];
                            int targetCol = boxCol + GameConstants.boxRefillOrder[aidX][1];

                            board.given[targetRow][targetCol] = board.solution[targetRow][targetCol];
                            board.current[targetRow][targetCol] = board.given[targetRow][targetCol];
                            board.working[targetRow][targetCol] = board.given[targetRow][targetCol];
                            board.saveCell(targetRow, targetCol);
                            if ((frameCounter % 2) == 0) {
                                MainMode.tint(g, 0xFF00FF);
                            } else {
                                MainMode.tint(g, 0xFFF222);
                            }
                            aidX++;
                        } else {
                            if ((frameCounter % 2) == 0) {
                                aidX++;
                            }
                            int targetRow = 0;
                            int targetCol = 0;

                            for (int i = 0; i < 9; i++) {
                                if ((frameCounter % 2) == 0) {
                                    MainMode.tint(g, 0xFF00FF);
                                } else {
                                    MainMode.tint(g, 0xFFF222);
                                }
                            }
                            if (aidX > 1) {
                                aidRunning = false;
                                aidDone = true;
                            }
                        }
                    }
                    break;
            }
            // The flash timer also runs here, because stage 5 painting skips the stage 2 flash
            // code. When the flash expires, tickFlash sends stage 5 back to stage 3, and that is
            // how a refused tool returns to the menu.
            if (!flashActive) {
                return;
            }
            tickFlash();
            drawFlashMarker(g);
            return;
        }
        switch (aidTool) {
            case 1:
                if (aidRunning) {
                    aidTicks--;
                    if (aidTicks < 0) {
                        aidRunning = false;
                        aidDone = true;
                    }
                    if ((this.frameCounter % 2) == 0) {
                        MainMode.tint(g, 0xFF00FF);
                    } else {
                        MainMode.tint(g, 0xFFF222);
                    }
                    if (this.board.current[this.selectedRow][this.selectedCol] == -1) {
                        System.err.println("aid tools Auto-entry special error!!!");
                    }
                }
                break;
            case 2:
                if (aidRunning) {
                    while ((aidTicks == 5 && aidRepeat) || (aidTicks == 5 && board.entries[aidX][aidY] == -1)) {
                        if (aidY < 8) {
                            aidY++;
                            aidRepeat = false;
                        } else {
                            if (aidX < 8) {
                                aidX++;
                                aidY = 0;
                                aidRepeat = false;
                            } else {
                                aidRunning = false;
                                aidDone = true;
                                break;
                            }
                        }
                    }
                    {
                        // Outside mode 1, the whole tool 2 step is drawn with one fixed tint
                        // instead of alternating ones.
                        MainMode.tint(g, 0xFF00FF);
                        if (board.entries[aidX][aidY] != -1) {
                            uiSprites[Constants.aidMarkerId].advance();
                            uiSprites[Constants.aidMarkerId].draw(g, GameConstants.getCellX(aidX, aidY), GameConstants.getCellY(aidX, aidY));
                        }

                        if (aidTicks == 0 && board.entries[aidX][aidY] == board.solution[aidX][aidY]) {
                            board.given[aidX][aidY] = board.solution[aidX][aidY];
                            board.entries[aidX][aidY] = -1;
                        } else if (aidTicks == 0) {
                            aidRepeat = true;
                            if (board.working[aidX][aidY] != board.solution[aidX][aidY]) {
                                board.working[aidX][aidY] = -1;
                            }
                        }
                        board.saveCell(aidX, aidY);
                        aidTicks--;
                        if (aidTicks < 0) {
                            aidTicks = 5;
                        }
                    }
                }
                break;
            case 3:
                if (aidRunning) {
                    int boxRow = (selectedRow / 3) * 3;
                    int boxCol = (selectedCol / 3) * 3;
                    if (aidX < 9) {
                        int targetRow = boxRow + GameConstants.boxRefillOrder[aidX][0];
                        int targetCol = boxCol + GameConstants.boxRefillOrder[aidX][1];

                        board.given[targetRow][targetCol] = board.solution[targetRow][targetCol];
                        board.current[targetRow][targetCol] = board.given[targetRow][targetCol];
                        board.working[targetRow][targetCol] = board.given[targetRow][targetCol];
                        board.saveCell(targetRow, targetCol);
                        if ((frameCounter % 2) == 0) {
                            MainMode.tint(g, 0xFF00FF);
                        } else {
                            MainMode.tint(g, 0xFFF222);
                        }
                        drawX = GameConstants.cellPositions[targetRow][targetCol][0] + GameConstants.halfRow;
                        drawY = GameConstants.cellPositions[targetRow][targetCol][1] + GameConstants.halfRow;

                        aidX++;
                    } else {
                        if ((frameCounter % 2) == 0) {
                            aidX++;
                        }

                        for (int i = 0; i < 9; i++) {
                            if ((frameCounter % 2) == 0) {
                                MainMode.tint(g, 0xFF00FF);
                            } else {
                                MainMode.tint(g, 0xFFF222);
                            }
                        }
                        if (aidX > 0) {
                            aidRunning = false;
                            aidDone = true;
                        }
                    }
                }
                break;
        }
        if (!flashActive) {
            return;
        }
        tickFlash();
        drawFlashMarker(g);
    }

    /**
     * Draws the aid menu: a row of tool icons, an arrow at the selected one, the wrapped name and
     * description, the price and the coin balance.
     */
    private void drawMenu(Graphics g) {
        MainMode.drawPanel(this.uiSprites[Constants.panelId], g, GameConstants.centerX, GameConstants.centerY, this.panelWidth, this.aidPanelHeight);
        // Mode 1 starts the icon row at centerX - 73 instead of centerX - 55. In both cases the
        // arrow ends up 16 pixels left of the icon position.
        if (gameMode == 1) {
            this.itemStartX = GameConstants.centerX - 73;
            this.arrowOffsetX = -12;
        } else {
            this.itemStartX = GameConstants.centerX - 55;
            this.arrowOffsetX = -12;
        }
        if (gameMode == 1) {
            this.itemStartX = GameConstants.centerX - 73;
            this.arrowOffsetX = -16;
        } else {
            this.itemStartX = GameConstants.centerX - 55;
            this.arrowOffsetX = -16;
        }
        for (int i = 0; i < this.aidToolEntries.length; ++i) {
            // Icon i is drawn at itemStartX + i * (itemSpacing + half its width). With a 20-pixel
            // icon, icon 2 sits 72 pixels right of itemStartX.
            if (gameMode != 1 || i != 0) {
                // The selected, affordable option animates from row Constants.selectorId. Every
                // other option shows frame 0 when usable and frame 1 when not.
                if ((this.aidTool == i) && (coins >= this.aidToolEntries[i].index)) {
                    if ((MenuScreen.instance.modeTicks % 2) == 0) {
                        this.optionSprites[Constants.selectorId][i].advance();
                    }

                    MainMode.drawButton(g, this.optionSprites[Constants.selectorId][i], this.itemStartX + i * (this.itemSpacing + this.optionSprites[Constants.selectorId][i].getWidth() / 2), this.panelTop + this.optionSprites[Constants.selectorId][i].getHeight() / 2);
                } else {
                    if ((coins >= this.aidToolEntries[i].index) && aidAvailable[i]) {
                        optionSprites[0][i].setFrame(0);
                    } else {
                        optionSprites[0][i].setFrame(1);
                    }
                    MainMode.drawButton(g, this.optionSprites[0][i], this.itemStartX + i * (itemSpacing + this.optionSprites[0][i].getWidth() / 2), this.panelTop + this.optionSprites[0][i].getHeight() / 2);
                }
            }
        }
        uiSprites[Constants.selectorId].setFrame(0);
        // The arrow x uses the width of icon 0 of the animated row for every position, offset by
        // arrowOffsetX.
        uiSprites[Constants.selectorId].draw(g, this.arrowOffsetX + this.itemStartX + this.aidTool * (this.itemSpacing + this.optionSprites[Constants.selectorId][0].getWidth() / 2), this.arrowY);

        BitmapFont fnt;
        // The name and description wrap to panelWidth - 10, which is 160 pixels. Successive lines
        // step by the font height minus 5.
        String[] nameLines = (fnt = Renderer.getSlot(GameConstants.detailFontSlot)).wrapText(aidToolEntries[this.aidTool].text, this.panelWidth - 10);
        for (int count = 0; count < nameLines.length; count++) {
            fnt.drawString(g, nameLines[count], this.textLeftX, this.nameY + count * (fnt.getHeight() - 5));
        }
        // The price label and its amount share the first name line, starting at priceX.
        fnt.drawString(g, Strings.priceLabel, this.priceX, this.nameY);
        fnt.drawString(g, Strings.emptyText + this.aidToolEntries[this.aidTool].index, this.priceX + fnt.getStringWidth(Strings.priceLabel), this.nameY);

        String[] descriptionLines = fnt.wrapText(this.aidToolEntries[this.aidTool].label, this.panelWidth - 10);
        for (int count = 0; count < descriptionLines.length; count++) {
            fnt.drawString(g, descriptionLines[count], this.textLeftX, this.descriptionY + count * (fnt.getHeight() - 5));
        }
        MainMode.drawLabel(GameConstants.detailFontSlot, g, 0, Strings.coinsLabel + (Strings.space) + this.coins, GameConstants.centerX, this.scoreY);
    }

    /**
     * Draws the HUD strip: icon frame 0 and the formatted stopwatch time at one eighth of the
     * width, then three key labels with icons at three, four and five sixths. On a 240-pixel
     * screen those columns start at 120, 160 and 200, plus labelInsetX for the labels. The
     * third-sixth icon shows frame 5 in mode 1, and otherwise frame 4 or 1 depending on noteMode.
     */
    private void drawTopBar(Graphics g) {
        this.uiSprites[Constants.hudIconsId].setFrame(0);
        MainMode.drawButton(g, this.uiSprites[Constants.hudIconsId], GameConstants.screenWidth / 8, this.topBarY);
        Renderer.getSlot(GameConstants.labelFontSlot).drawString(g, this.stopwatch.getFormattedTime(), GameConstants.screenWidth / 8 + this.timerInsetX, this.timerY);
        if (gameMode == 1) {
            MainMode.drawLabel(GameConstants.labelFontSlot, g, 0, Strings.starKeyLabel, GameConstants.screenWidth / 6 * 3 + this.labelInsetX, this.labelTopY);

            this.uiSprites[Constants.hudIconsId].setFrame(5);
            MainMode.drawButton(g, this.uiSprites[Constants.hudIconsId], GameConstants.screenWidth / 6 * 3 + this.hintLabelX, this.hintLabelY + 6);
        } else {
            MainMode.drawLabel(GameConstants.labelFontSlot, g, 0, Strings.starKeyLabel, GameConstants.screenWidth / 6 * 3 + this.labelInsetX, this.labelTopY);
            if (noteMode) {
                this.uiSprites[Constants.hudIconsId].setFrame(4);
                MainMode.drawButton(g, this.uiSprites[Constants.hudIconsId], GameConstants.screenWidth / 6 * 3 + this.uiSprites[Constants.hudIconsId].getWidth() / 2, this.topBarY);
            } else {
                this.uiSprites[Constants.hudIconsId].setFrame(1);
                MainMode.drawButton(g, this.uiSprites[Constants.hudIconsId], GameConstants.screenWidth / 6 * 3 + this.uiSprites[Constants.hudIconsId].getWidth() / 2, this.topBarY);
            }
        }
        MainMode.drawLabel(GameConstants.labelFontSlot, g, 0, Strings.hashKeyLabel, (GameConstants.screenWidth / 6 << 2) + this.labelInsetX, this.labelTopY);
        this.uiSprites[Constants.hudIconsId].setFrame(2);
        MainMode.drawButton(g, this.uiSprites[Constants.hudIconsId], (GameConstants.screenWidth / 6 << 2) + this.uiSprites[Constants.hudIconsId].getWidth() / 2, this.topBarY);
        MainMode.drawLabel(GameConstants.labelFontSlot, g, 0, Strings.zeroKeyLabel, GameConstants.screenWidth / 6 * 5 + this.labelInsetX, this.labelTopY);
        this.uiSprites[Constants.hudIconsId].setFrame(6);
        MainMode.drawButton(g, this.uiSprites[Constants.hudIconsId], GameConstants.screenWidth / 6 * 5 + this.uiSprites[Constants.hudIconsId].getWidth() / 2, this.topBarY);
    }

    /**
     * Called once per paint while flashActive holds. Sound 2 plays on the first call, when
     * flashTimer is still 4. After five calls the timer drops below 0 and the flash ends,
     * returning stage 5 to the aid menu.
     */
    private void tickFlash() {
        if (this.flashTimer == 4) {
            playSound(2);
        }
        flashTimer--;
        if (flashTimer < 0) {
            flashActive = false;
            if (stage == 5) {
                stage = 3;
            }
        }
    }

    /**
     * A flash already running is left alone, so repeated refusals neither restart its timer nor
     * move it to another cell.
     */
    private void startFlash() {
        if (flashActive) {
            return;
        }
        flashTimer = 4;
        flashActive = true;
        flashCol = selectedCol;
        flashRow = selectedRow;
    }

    /**
     * Draws HUD icon frame 7 at the centre of the flashed cell on even frames only, so it blinks.
     */
    private void drawFlashMarker(Graphics g) {
        if ((frameCounter % 2) == 0) {
            this.drawX = GameConstants.cellPositions[this.flashRow][this.flashCol][0] + GameConstants.halfRow;
            this.drawY = GameConstants.cellPositions[this.flashRow][this.flashCol][1] + GameConstants.halfRow;
            uiSprites[Constants.hudIconsId].setFrame(7);
            uiSprites[Constants.hudIconsId].draw(g, drawX, drawY);
        }
    }

    /**
     * Draws the theme background. Each palettes[themeId] row is an RGB triple used as a gradient
     * stop. Rows 3 to 4 span from the top strip sprite's height to centerY, and rows 4 to 5 from
     * centerY to the bottom strip. Rows 0 to 1 fill the band above topStripY, and rows 1 to 2 the
     * band below the bottom strip.
     */
    private void drawBoardFrame(Graphics g) {
        MainMode.fillGradient(g, GameConstants.palettes[this.themeId][3][0], GameConstants.palettes[this.themeId][3][1], GameConstants.palettes[this.themeId][3][2], GameConstants.palettes[this.themeId][4][0], GameConstants.palettes[this.themeId][4][1], GameConstants.palettes[this.themeId][4][2], MainMode.heightOf(this.fixedSprites[2]), GameConstants.centerY, 0, GameConstants.screenWidth);
        MainMode.fillGradient(g, GameConstants.palettes[this.themeId][4][0], GameConstants.palettes[this.themeId][4][1], GameConstants.palettes[this.themeId][4][2], GameConstants.palettes[this.themeId][5][0], GameConstants.palettes[this.themeId][5][1], GameConstants.palettes[this.themeId][5][2], GameConstants.centerY, GameConstants.screenHeight - MainMode.heightOf(this.fixedSprites[3]), 0, GameConstants.screenWidth);

        MainMode.fillGradient(g, GameConstants.palettes[this.themeId][0][0], GameConstants.palettes[this.themeId][0][1], GameConstants.palettes[this.themeId][0][2], GameConstants.palettes[this.themeId][1][0], GameConstants.palettes[this.themeId][1][1], GameConstants.palettes[this.themeId][1][2], 0, this.topStripY, 0, GameConstants.screenWidth);
        // The board box is filled with the theme's board colour, starting at the cell listed first
        // in cornerMarkers.
        this.markerX = GameConstants.cellPositions[GameConstants.cornerMarkers[0][0]][GameConstants.cornerMarkers[0][1]][0];
        this.markerY = GameConstants.cellPositions[GameConstants.cornerMarkers[0][0]][GameConstants.cornerMarkers[0][1]][1];
        g.setColor(GameConstants.themeBoardColors[this.themeId]);
        g.fillRect(this.markerX, this.markerY, GameConstants.boxWidth, GameConstants.boxHeight);
        // Strip tiles are laid outward from the centre on both sides, (screenWidth / tileStepX +
        // 1) / 2 + 1 per side. With 240 pixels and 32-pixel tiles that is 5 each side. The right
        // side is drawn through drawFlags with flag 1. computeLayout must have set tileStepX and
        // tileStepY, since a 0 here throws ArithmeticException.
        for (int i = 0; i < (GameConstants.screenWidth / this.tileStepX + 1) / 2 + 1; ++i) {
            this.fixedSprites[2].draw(g, GameConstants.centerX - (i + 1) * this.tileStepX, this.topStripY);
        }

        for (int i = 0; i < (GameConstants.screenWidth / this.tileStepX + 1) / 2 + 1; ++i) {
            this.fixedSprites[2].drawFlags(g, GameConstants.centerX + (i + 1) * this.tileStepX, this.topStripY, 1);
        }

        this.fixedSprites[1].draw(g, 0, this.topStripY);
        this.fixedSprites[1].drawFlags(g, GameConstants.screenWidth, this.topStripY, 1);
        // The logo advances one frame each time the frame layer is drawn.
        this.fixedSprites[0].advance();
        this.fixedSprites[0].draw(g, this.logoX, this.logoY);

        for (int i = 0; i < (GameConstants.screenWidth / this.tileStepY + 1) / 2 + 1; ++i) {
            this.fixedSprites[3].draw(g, GameConstants.centerX - (i + 1) * this.tileStepY, GameConstants.screenHeight - this.topStripY);
        }

        for (int i = 0; i < (GameConstants.screenWidth / this.tileStepY + 1) / 2 + 1; ++i) {
            this.fixedSprites[3].drawFlags(g, GameConstants.centerX + (i + 1) * this.tileStepY, GameConstants.screenHeight - this.topStripY, 1);
        }
        MainMode.fillGradient(g, GameConstants.palettes[this.themeId][1][0], GameConstants.palettes[this.themeId][1][1], GameConstants.palettes[this.themeId][1][2], GameConstants.palettes[this.themeId][2][0], GameConstants.palettes[this.themeId][2][1], GameConstants.palettes[this.themeId][2][2], GameConstants.screenHeight - this.topStripY, GameConstants.screenHeight, 0, GameConstants.screenWidth);
    }

    /**
     * Shades the cursor's row, column, and its box or region through MainMode.drawHighlight,
     * passing each cell's row and column along with its pixel position. The row and column loop
     * makes 18 calls, with the cursor cell drawn twice.
     */
    private void drawHighlights(Graphics g) {
        // Tile state is reset even when highlighting is off, so drawCellTiles starts from the
        // same state either way.
        MainMode.resetTileState();
        if (!highlightEnabled) {
            return;
        }
        for (int i = 0; i < 9; ++i) {
            MainMode.drawHighlight(g, GameConstants.cellPositions[this.selectedRow][i][0], GameConstants.cellPositions[this.selectedRow][i][1], this.selectedRow, i);
            MainMode.drawHighlight(g, GameConstants.cellPositions[i][this.selectedCol][0], GameConstants.cellPositions[i][this.selectedCol][1], i, this.selectedCol);
        }

        // Mode 2 highlights every cell sharing the selected cell's region number in
        // SudokuState.regionIds, not a 3x3 box.
        if (this.gameMode == 2) {
            byte selectedRegion = SudokuState.regionIds[this.selectedRow][this.selectedCol];
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    if (SudokuState.regionIds[i][j] == selectedRegion) {
                        MainMode.drawHighlight(g, GameConstants.cellPositions[i][j][0], GameConstants.cellPositions[i][j][1], i, j);
                    }
                }
            }
        } else {
            // boxRow and boxCol are the top-left cell of the cursor's 3 by 3 box. A cursor at (4,
            // 7) gives (3, 6).
            int boxCol = this.selectedCol / 3 * 3;
            int boxRow = (this.selectedRow / 3) * 3;
            for (int r = 0; r < 3; ++r) {
                for (int c = 0; c < 3; ++c) {
                    MainMode.drawHighlight(g, GameConstants.cellPositions[boxCol + r][boxCol + c][0], GameConstants.cellPositions[boxRow + r][boxRow + c][1], boxRow + r, boxCol + c);
                }
            }
        }
    }

    /**
     * Draws per-mode background tiles. Mode 1 puts a marker tile under each given digit, and mode
     * 2 tiles every cell by its region number. Mode 4 puts tile 3 on
     * GameConstants.blockCentreCells, and mode 3 puts tile 3 on both diagonals, drawing the shared
     * centre twice. Mode 5 draws tiles from board.antiDiagonalTiles where they are not -1, and
     * mode 0 draws none.
     */
    private void drawCellTiles(Graphics g) {
        MainMode.resetTileState();
        if (gameMode == 1) {
            for (int r = 0; r < 9; ++r) {
                for (int c = 0; c < 9; ++c) {
                    if (this.board.given[r][c] != -1) {
                        MainMode.drawTile(MainMode.markerTileId, g, GameConstants.cellPositions[r][c][0], GameConstants.cellPositions[r][c][1]);
                    }
                }
            }
        } else if (gameMode == 2) {
            for (int r = 0; r < 9; ++r) {
                for (int c = 0; c < 9; ++c) {
                    MainMode.drawTile(SudokuState.regionIds[r][c], g, GameConstants.cellPositions[r][c][0], GameConstants.cellPositions[r][c][1]);
                }
            }
        } else if (gameMode == 4) {
            for (int k = 0; k < GameConstants.blockCentreCells.length; k++) {
                MainMode.drawTile(3, g, GameConstants.cellPositions[GameConstants.blockCentreCells[k][0]][GameConstants.blockCentreCells[k][1]][0], GameConstants.cellPositions[GameConstants.blockCentreCells[k][0]][GameConstants.blockCentreCells[k][1]][1]);
            }
        } else if (gameMode == 3) {
            for (int k = 0; k < 9; k++) {
                MainMode.drawTile(3, g, GameConstants.cellPositions[GameConstants.diagonalCells[k][0]][GameConstants.diagonalCells[k][1]][0], GameConstants.cellPositions[GameConstants.diagonalCells[k][0]][GameConstants.diagonalCells[k][1]][1]);
            }
            for (int k = 0; k < 9; k++) {
                MainMode.drawTile(3, g, GameConstants.cellPositions[GameConstants.antiDiagonalCells[k][0]][GameConstants.antiDiagonalCells[k][1]][0], GameConstants.cellPositions[GameConstants.antiDiagonalCells[k][0]][GameConstants.antiDiagonalCells[k][1]][1]);
            }
        } else if (gameMode == 5) {
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    if (this.board.antiDiagonalTiles[i][j] != -1) {
                        MainMode.drawTile(this.board.antiDiagonalTiles[i][j], g, GameConstants.cellPositions[i][j][0], GameConstants.cellPositions[i][j][1]);
                    }
                }
            }
        }
    }

    /**
     * Draws each cell by precedence: a given digit wins. Otherwise a tentative entry shows only
     * while working is empty, and a working digit is drawn over it. Mode 1 uses sprite sets
     * indexed by digit - 1, with set 0 for given and working digits and the animated set 2 for
     * tentative ones. The other modes draw font text and also draw notes.
     */
    private void drawDigitsAndNotes(Graphics g) {
        if (gameMode == 1) {
            for (int i = 0; i < this.colorNumberSprites[2].length; i++) {
                if (MenuScreen.instance.modeTicks % 2 == 0) {
                    this.colorNumberSprites[2][i].advance();
                }
            }
            for (int r = 0; r < 9; ++r) {
                for (int c = 0; c < 9; ++c) {
                    // A gridStep of 999 switches digit placement to the digitOffsetX/digitOffsetY offsets
                    // instead of the cell centre.
                    if (GameConstants.gridStep == 999) {
                        this.drawX = GameConstants.cellPositions[r][c][0] + GameConstants.digitOffsetX;
                        this.drawY = GameConstants.cellPositions[r][c][1] + GameConstants.digitOffsetY;
                    } else {
                        this.drawX = GameConstants.cellPositions[r][c][0] + GameConstants.halfRow;
                        this.drawY = GameConstants.cellPositions[r][c][1] + GameConstants.halfRow;
                    }
                    if (this.board.given[r][c] != -1) {
                        this.colorNumberSprites[0][this.board.given[r][c] - 1].draw(g, this.drawX, this.drawY);
                    } else {
                        if ((this.board.entries[r][c] != -1) && (this.board.working[r][c] == -1)) {
                            this.colorNumberSprites[2][this.board.entries[r][c] - 1].draw(g, this.drawX, this.drawY);
                        }
                        if (this.board.working[r][c] != -1) {
                            this.colorNumberSprites[0][this.board.working[r][c] - 1].draw(g, this.drawX, this.drawY);
                        }
                    }

                    // The debug overlays are drawn on top of the cell's digit at the same point.
                    if (this.showCurrentValues && (this.board.current[r][c] != -1)) {
                        MainMode.drawText(Renderer.SLOT_TINY, g, Strings.emptyText + this.board.current[r][c], this.drawX, this.drawY, 0);
                    }
                    if (this.showSolution) {
                        MainMode.drawText(Renderer.SLOT_TINY, g, Strings.emptyText + this.board.solution[r][c], this.drawX, this.drawY, 0);
                    }
                }
            }
        } else {
            for (int r = 0; r < 9; ++r) {
                for (int c = 0; c < 9; ++c) {
                    if (GameConstants.gridStep == 999) {
                        this.drawX = GameConstants.cellPositions[r][c][0] + GameConstants.digitOffsetX;
                        this.drawY = GameConstants.cellPositions[r][c][1] + GameConstants.digitOffsetY;
                    } else {
                        this.drawX = GameConstants.cellPositions[r][c][0] + GameConstants.halfRow;
                        this.drawY = GameConstants.cellPositions[r][c][1] + GameConstants.halfRow;
                    }
                    if (this.showSolution) {
                        MainMode.drawText(Renderer.SLOT_TINY, g, Strings.emptyText + this.board.solution[r][c], this.drawX, this.drawY, 0);
                    }
                    // Each kind of digit sets its own colour and font slot before drawing, so the
                    // given, tentative, confirmed and note digits stay distinct.
                    g.setColor(GameConstants.givenDigitColor);
                    if (this.board.given[r][c] != -1) {
                        MainMode.drawText(Renderer.SLOT_GIVEN, g, Strings.emptyText + this.board.given[r][c], this.drawX, this.drawY, 0);
                    } else {
                        if ((this.board.entries[r][c] != -1) && (this.board.working[r][c] == -1)) {
                            g.setColor(0xff0000);
                            MainMode.drawText(Renderer.SLOT_TENTATIVE, g, Strings.emptyText + this.board.entries[r][c], this.drawX, this.drawY, 0);
                        }
                        if (this.board.working[r][c] != -1) {
                            g.setColor(0x5d879f);
                            MainMode.drawText(Renderer.SLOT_CONFIRMED, g, Strings.emptyText + this.board.working[r][c], this.drawX, this.drawY, 0);
                        }
                        // Notes sit in a grid centred on the cell and stop at the first -1 slot.
                        // Note i sits at column i % 3, row i / 3, spaced by colsA and colsB.
                        this.drawX = GameConstants.cellPositions[r][c][0] + (GameConstants.rowHeight >> 1) - GameConstants.noteSpacingX;
                        this.drawY = GameConstants.cellPositions[r][c][1] + (GameConstants.rowHeight >> 1) - (GameConstants.noteSpacingY >> 1);
                        // With rowHeight 24 and noteSpacingX 7, the note columns sit 5, 12 and 19
                        // pixels into the cell. The loop bound is the note array length of the
                        // cursor cell, and the -1 test stops it early.
                        for (int i = 0; i < this.board.candidates[this.selectedRow][this.selectedCol].length && this.board.candidates[r][c][i] != -1; i++) {
                            g.setColor(0xe8ef31);
                            MainMode.drawText(Renderer.SLOT_TINY, g, Strings.emptyText + this.board.candidates[r][c][i], this.drawX + (i % 3) * GameConstants.noteSpacingX, this.drawY + (i / 3) * GameConstants.noteSpacingY, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws ten horizontal and ten vertical lines across the board box. Every third line, starting
     * with the first, gets a second line one pixel further in, so box borders are two pixels wide.
     * Spacing is rowHeight + 2 after a thick line and rowHeight + 1 after a thin one. With
     * rowHeight 20 the lines fall at 0, 22, 43, 64 and 86 pixels from the box edge.
     */
    private void drawGrid(Graphics g) {
        int drawVY = GameConstants.boxY;
        int drawVX = GameConstants.boxX;

        for (int i = 0; i < 10; ++i) {
            g.setColor(GameConstants.palettes[this.themeId][6][0], GameConstants.palettes[this.themeId][6][1], GameConstants.palettes[this.themeId][6][2]);
            if (i % 3 == 0) {
                g.drawLine(GameConstants.boxX, drawVY + 1, GameConstants.boxX + GameConstants.boxWidth, drawVY + 1);
            }
            g.drawLine(GameConstants.boxX, drawVY, GameConstants.boxX + GameConstants.boxWidth, drawVY);
            if (((i % 3) == 0)) {
                drawVY += GameConstants.rowHeight + 2;
            } else {
                drawVY += GameConstants.rowHeight + 1;
            }
            if (i % 3 == 0) {
                g.drawLine(drawVX + 1, GameConstants.boxY, drawVX + 1, GameConstants.boxY + GameConstants.boxHeight);
            }
            g.drawLine(drawVX, GameConstants.boxY, drawVX, GameConstants.boxY + GameConstants.boxHeight);
            if ((i % 3) == 0) {
                drawVX += 2 + GameConstants.rowHeight;
            } else {
                drawVX += GameConstants.rowHeight + 1;
            }
        }
        // Sixteen corner pieces come from GameConstants.cornerMarkers as row, column and frame.
        // Markers on row 8 or column 8 are pushed by edgeOffset so they sit on the far edge of
        // that cell.
        for (int i = 0; i < 16; i++) {
            this.markerX = GameConstants.cellPositions[GameConstants.cornerMarkers[i][0]][GameConstants.cornerMarkers[i][1]][0];
            this.markerY = GameConstants.cellPositions[GameConstants.cornerMarkers[i][0]][GameConstants.cornerMarkers[i][1]][1];
            if ((GameConstants.cornerMarkers[i][0] == 8) && (GameConstants.cornerMarkers[i][1] == 8)) {
                this.markerX = this.markerX + GameConstants.edgeOffset;
                this.markerY = this.markerY + GameConstants.edgeOffset;
            } else if ((GameConstants.cornerMarkers[i][0] == 8)) {
                this.markerY = this.markerY + GameConstants.edgeOffset;
            } else if ((GameConstants.cornerMarkers[i][1] == 8)) {
                this.markerX = this.markerX + GameConstants.edgeOffset;
            }
            this.fixedSprites[4].setFrame(GameConstants.cornerMarkers[i][2]);
            this.fixedSprites[4].draw(g, this.markerX, this.markerY);
        }
    }

    /**
     * Runs one step of game logic: snapshot input, advance frameCounter, run or freeze the
     * stopwatch, handle debug combinations, then act on the stage. Stage 2 handles the cursor,
     * digits, notes and the solve check, and stage 3 the aid menu and purchases. Stage 9 takes one
     * picked digit, stage 5 starts the chosen tool, and stage 4 drives the finish walk and the
     * result bookkeeping.
     */
    public final void update() {
        lastKey = Display2.lastKeyPressed;
        keyAccepted = Display2.isAnyKeyHeld();
        ++frameCounter;
        if (frameCounter > 999999999) {
            frameCounter = 0;
        }
        {
            // The HUD clock is frozen while mode 8 runs or while state 102 is current outside
            // stage 2. Otherwise it advances and is mirrored into GameConstants.elapsedSeconds, which
            // initGame restores on a continue.
            if ((MenuScreen.instance.mode == 8) || (this.stage != 2 && MenuScreen.instance.gameController.state == 102)) {
                this.stopwatch.freeze();
            } else {
                this.stopwatch.resume();
                GameConstants.elapsedSeconds = this.stopwatch.getSeconds();

            }
        }
        // Debug combinations, active only under Display2.cheatMode. Key 16384 opens a 10-update
        // window. Within it, keys 32768, 524288, 65536 and 1048576 fill the board from the
        // solution, add 10 coins, or toggle the current and solution overlays. Filling current
        // lets the next stage 2 solve check finish the puzzle, and the added coins are not written
        // to savedCoins here.
        if (Display2.cheatMode) {
            if (this.cheatKeyWindow > 0) {
                this.cheatKeyWindow--;
            }
            if (Display2.isKeyHeld(16384)) {
                Display2.clearKeys();
                this.cheatKeyWindow = 10;
            }
            if ((this.cheatKeyWindow > 0) && Display2.isKeyHeld(32768)) {
                Display2.clearKeys();
                SudokuState.copyBoard(this.board.current, this.board.solution);
                SudokuState.copyBoard(board.given, this.board.solution);
            } else if ((this.cheatKeyWindow > 0) && Display2.isKeyHeld(524288)) {
                Display2.clearKeys();
                this.coins += 10;
            } else if ((this.cheatKeyWindow > 0) && Display2.isKeyHeld(65536)) {
                Display2.clearKeys();
                this.showCurrentValues = !this.showCurrentValues;
            } else if ((this.cheatKeyWindow > 0) && Display2.isKeyHeld(1048576)) {
                Display2.clearKeys();
                this.showSolution = !this.showSolution;
            }
        }
        switch (this.stage) {
            case 2: {
                System.out.println("keyPressedCount" + this.keyCooldown);
                // keyCooldown climbs by one per stage 2 update, up to 3.
                keyCooldown = keyCooldown < 3 ? keyCooldown + 1 : 3;
                System.out.println("keyPressedCount===" + this.keyCooldown);
                // Cursor movement and the aid-menu, clear and highlight keys work only outside
                // note mode. The checks form one chain, so at most one of them acts per update.
                if (!this.noteMode) {
                    if ((keyCooldown == 3) && Display2.isKeyHeld(4)) {
                        Display2.clearKeys();
                        if (this.selectedCol > 0) {
                            --this.selectedCol;
                        } else {
                            this.selectedCol = 8;
                        }
                        keyCooldown = 0;

                    } else if ((keyCooldown == 3) && Display2.isKeyHeld(8)) {
                        Display2.clearKeys();
                        if (this.selectedCol < 8) {
                            ++this.selectedCol;
                        } else {
                            this.selectedCol = 0;
                        }
                        keyCooldown = 0;
                    } else if ((keyCooldown == 3) && Display2.isKeyHeld(1)) {
                        Display2.clearKeys();
                        if (this.selectedRow > 0) {
                            --this.selectedRow;
                        } else {
                            this.selectedRow = 8;
                        }
                        keyCooldown = 0;
                    } else if ((keyCooldown == 3) && Display2.isKeyHeld(2)) {
                        Display2.clearKeys();
                        if (this.selectedRow < 8) {
                            ++this.selectedRow;
                        } else {
                            this.selectedRow = 0;
                        }
                        keyCooldown = 0;
                    } 
                    else if (Display2.isKeyHeld(256) || Display2.isKeyHeld(16384)) {
                        Display2.clearKeys();
                        highlightEnabled = !highlightEnabled;
                    } 
                    else if (Display2.isKeyHeld(1024) && !flashActive) {
                        // Opening the aid menu is refused while a flash runs. Mode 1 starts on
                        // tool 1 because tool 0 is hidden there.
                        Display2.clearKeys();
                        this.setStage(3);
                        if (gameMode == 1) {
                            this.aidTool = 1;
                        } else {
                            this.aidTool = 0;
                        }
                    } else if (Display2.isKeyHeld(8192) && !flashActive) {
                        // Key 8192 empties a non-given cell through clearCell(..., true) and
                        // flashes the cursor cell either way, setting the flash fields directly.
                        Display2.clearKeys();
                        if (this.board.given[selectedRow][selectedCol] == -1) {
                            this.board.clearCell(this.selectedRow, this.selectedCol, true);
                        }
                        flashActive = true;
                        flashTimer = 4;
                        flashRow = selectedRow;
                        flashCol = selectedCol;
                    }
                }
                // In note mode the chain above is skipped, so key 1024 is consumed here without
                // opening the aid menu.
                if (Display2.isKeyHeld(1024)) {
                    Display2.clearKeys();
                } else if ((keyAccepted) && (lastKey >= Canvas.KEY_NUM1) && (lastKey <= Canvas.KEY_NUM9)) {
                    // Digit entry: KEY_NUM7 gives digit 7. On a given cell the key is cleared but
                    // no digit is stored.
                    Display2.clearKeys();
                    keyAccepted = false;
                    if ((lastKey != 0) && (this.board.given[this.selectedRow][this.selectedCol] == -1)) {
                        if (!noteMode) {
                            // current holds the digit before this entry. It is saved first so
                            // logMove receives the old value after setCell has
                            // overwritten the cell.
                            this.board.previousValue = this.board.current[this.selectedRow][this.selectedCol];
                            this.board.setCell(this.selectedRow, this.selectedCol, (byte) (lastKey - Canvas.KEY_NUM0));
                            // A tentative entry with no confirmed value is the state drawDigitsAndNotes
                            // paints in red, and it gets sound 5.
                            if ((this.board.entries[this.selectedRow][this.selectedCol] != -1) && (this.board.working[this.selectedRow][this.selectedCol] == -1)) {
                                playSound(5);
                            }
                            this.board.logMove(this.selectedRow, this.selectedCol, (byte) (lastKey - Canvas.KEY_NUM0), this.board.previousValue);
                        } else {
                            // Notes append at noteCount. Note mode ends once noteCount reaches
                            // GameConstants.notesPerCell, so further digits cannot index past that slot.
                            this.board.candidates[this.selectedRow][this.selectedCol][this.board.noteCount++] = (byte) (lastKey - Canvas.KEY_NUM0);
                            this.board.saveCandidate(this.selectedRow, this.selectedCol, this.board.noteCount - 1);
                            if (this.board.noteCount >= GameConstants.notesPerCell) {
                                noteMode = false;
                            }
                        }
                    }
                } else if ((Display2.isKeyHeld(4096)) && gameMode != 1) {
                    // Outside mode 1 this key toggles note mode. Entering it resets noteCount to 0
                    // so notes fill from slot 0. On a given cell the switch is refused with a
                    // flash, and on any other cell clearCell(..., false) runs first.
                    Display2.clearKeys();
                    noteMode = !noteMode;
                    if (noteMode) {
                        this.board.noteCount = 0;
                        if (this.board.given[selectedRow][selectedCol] != -1) {
                            noteMode = false;
                            this.startFlash();
                        }
                        if (this.board.given[selectedRow][selectedCol] == -1) {
                            this.board.clearCell(this.selectedRow, this.selectedCol, false);
                        }
                    }
                }else if ((Display2.isKeyHeld(4096)) && gameMode == 1) {
                    // In mode 1 the same key opens the digit picker instead of note mode.
                    Display2.clearKeys();
                    setStage(9);
                    keyAccepted = false;
                    
                }
                // The solve check runs every update in stage 2. On success, the solution
                // overwrites current and given so the finish animation shows complete digits, and
                // every digit sprite is rewound to frame 0.
                if (isBoardSolved()) {
                    playSound(1);
                    SudokuState.copyBoard(this.board.current, this.board.solution);
                    SudokuState.copyBoard(this.board.given, this.board.solution);
                    // resultTimer starts at resultTimerSteps[0], and the walk starts at (0, 0).
                    this.resultTimer = GameConstants.resultTimerSteps[0];
                    setStage(4);
                    this.animRow = 0;
                    this.animCol = 0;
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 9; j++) {
                            if ((gameMode == 1) && (this.board.given[i][j] != -1)) {
                                this.colorNumberSprites[1][this.board.given[i][j] - 1].setFrame(0);
                            } else if (this.board.given[i][j] != -1) {
                                this.numberSprites[this.board.given[i][j] - 1].setFrame(0);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // Availability is refreshed before input, so the purchase check sees the cursor
                // cell's current state.
                updateAidAvailability();
                if (Display2.isKeyHeld(2048)) {
                    Display2.clearKeys();
                    this.setStage(2);
                } else if (Display2.isKeyHeld(4)) {
                    // Left and right cycle the tool with wrap. Outside mode 1, going left from 0
                    // gives 3 and going right from 3 gives 0. In mode 1 the range is 1..3.
                    Display2.clearKeys();
                    if (gameMode == 1) {
                        aidTool = aidTool > 1 ? aidTool - 1 : 3;
                    } else {
                        aidTool = aidTool > 0 ? aidTool - 1 : 3;
                    }
                } else if (Display2.isKeyHeld(8)) {
                    Display2.clearKeys();
                    if (gameMode == 1) {
                        aidTool = aidTool < 3 ? aidTool + 1 : 1;
                    } else {
                        aidTool = aidTool < 3 ? aidTool + 1 : 0;
                    }
                } else {
                    // Keys 1024 and 256 both confirm. When the purchase is refused, the key is not
                    // cleared.
                    if ((Display2.isKeyHeld(1024)) || Display2.isKeyHeld(256)) {
                        // A purchase needs both enough coins and a tool that is usable for the
                        // current selection. The cost is taken from GameConstants.aidToolPrices, the
                        // same values initGame copied into aidToolEntries[i].index for display.
                        if (aidToolEntries[this.aidTool].index <= coins) {
                            if (aidAvailable[aidTool]) {
                                Display2.clearKeys();
                                this.setStage(5);
                                // The price is charged on entry to stage 5, before the tool runs,
                                // and savedCoins is updated at once.
                                coins -= GameConstants.aidToolPrices[aidTool];
                                spentCoins += GameConstants.aidToolPrices[aidTool];
                                GameConstants.savedCoins = coins;
                            }
                        }
                    }
                }
                break;
            }
            case 9: {
                // The picker takes one digit and returns to stage 2 whatever happens to it. Entry
                // follows the stage 2 rules, and on a given cell the digit is dropped.
                if ((keyAccepted) && (lastKey >= Canvas.KEY_NUM1) && (lastKey <= Canvas.KEY_NUM9)) {
                    keyAccepted = false;
                    if ((lastKey != 0) && (this.board.given[this.selectedRow][this.selectedCol] == -1)) {
                        if (!noteMode) {
                            this.board.previousValue = this.board.current[this.selectedRow][this.selectedCol];
                            this.board.setCell(this.selectedRow, this.selectedCol, (byte) (lastKey - Canvas.KEY_NUM0));
                            if ((this.board.entries[this.selectedRow][this.selectedCol] != -1) && (this.board.working[this.selectedRow][this.selectedCol] == -1)) {
                                playSound(5);
                            }
                            this.board.logMove(this.selectedRow, this.selectedCol, (byte) (lastKey - Canvas.KEY_NUM0), this.board.previousValue);
                        } else {
                            this.board.candidates[this.selectedRow][this.selectedCol][this.board.noteCount++] = (byte) (lastKey - Canvas.KEY_NUM0);
                            this.board.saveCandidate(this.selectedRow, this.selectedCol, this.board.noteCount - 1);
                            if (this.board.noteCount >= GameConstants.notesPerCell) {
                                noteMode = false;
                            }
                        }
                    }
                    this.setStage(2);
                } else if ((Display2.isKeyHeld(4096)) || (Display2.lastKeyPressed == -11) || (Display2.lastKeyPressed == -8)) {
                    // Key 4096, or a lastKeyPressed of -11 or -8, leaves the picker without
                    // entering a digit.
                    Display2.clearKeys();
                    this.setStage(2);
                    keyAccepted = false;
                }
                break;
            }
            case 5: {
                switch (aidTool) {
                    // Auto note: clears the cell's notes and refills them from randomValue. When
                    // the second slot stays -1, the first slot is set to the solution digit. A
                    // filled cell only flashes the cursor and stays in stage 5 until tickFlash
                    // returns to the menu.
                    case 0:// auto note
                        Display2.clearKeys();
                        for (int i = 0; i < GameConstants.notesPerCell; i++) {
                            board.candidates[selectedRow][selectedCol][i] = -1;
                        }
                        if (board.given[selectedRow][selectedCol] == -1) {
                            aidDone = true;
                            // Every note slot is filled from randomValue, one call per slot. The
                            // second-slot test then decides whether slot 0 is replaced by the
                            // solution digit.
                            for (int i = 0; i < board.candidates[selectedRow][selectedCol].length; i++) {
                                board.candidates[selectedRow][selectedCol][i] = board.randomValue(selectedRow, selectedCol);
                            }
                            if (board.candidates[selectedRow][selectedCol][1] == -1) {
                                board.candidates[selectedRow][selectedCol][0] = board.solution[selectedRow][selectedCol];
                            }
                            board.entries[selectedRow][selectedCol] = -1;
                            board.working[selectedRow][selectedCol] = -1;
                            board.current[selectedRow][selectedCol] = -1;
                            board.saveCell(selectedRow, selectedCol);
                        } else {
                            aidDone = false;
                            this.startFlash();
                        }
                        if (aidDone) {
                            aidDone = false;
                            setStage(2);
                        }
                        break;
                    // Auto-entry writes the solution into given, current and working at once.
                    // drawAidTools counts aidTicks down once per paint from 5, and aidDone then
                    // sends the next update back to stage 2.
                    case 1:// auto-entry
                        if (aidDone) {
                            aidDone = false;
                            setStage(2);
                            return;
                        }
                        // The tool starts only once: aidRunning keeps later updates from repeating
                        // it, and they only wait for aidDone. On a given cell it flashes instead
                        // and aidRunning stays false, and the expiring flash returns the stage to
                        // 3.
                        if (!aidRunning) {
                            Display2.clearKeys();
                            if (this.board.given[selectedRow][selectedCol] == -1) {
                                aidRunning = true;
                                aidTicks = 5;
                                this.board.clearCell(this.selectedRow, this.selectedCol, true);
                                this.board.given[selectedRow][selectedCol] = this.board.solution[selectedRow][selectedCol];
                                this.board.current[selectedRow][selectedCol] = this.board.given[selectedRow][selectedCol];
                                this.board.working[selectedRow][selectedCol] = this.board.given[selectedRow][selectedCol];
                            } else {
                                aidDone = false;
                                this.startFlash();
                            }
                            this.board.saveCell(selectedRow, selectedCol);
                        }
                        break;
                    case 2:// check fix
                        if (aidDone) {
                            aidDone = false;
                            setStage(2);
                            return;
                        }

                        // Tool 2 only resets its scan here. drawAidTools then walks the board from
                        // (0, 0) with aidTicks at 5.
                        if ((!aidRunning) && !aidRunning) {
                            aidRunning = true;
                            aidX = 0;
                            aidY = 0;
                            aidTicks = 5;
                            aidRepeat = false;
                        }
                        break;
                    case 3:
                        System.out.println("isAidToolUseEnd" + aidDone);
                        if (aidDone) {
                            this.aidDone = false;
                            this.setStage(2);
                            return;
                        } else {
                            // The box is emptied here, all in one update. drawAidTools then
                            // refills one cell per paint from the solution, using the offsets in
                            // GameConstants.boxRefillOrder.
                            if (!aidRunning) {
                                playSound(4);
                                Display2.clearKeys();
                                this.aidX = 0;
                                aidRunning = true;
                                int boxRow = (this.selectedRow / 3) * 3;
                                int boxCol = (this.selectedCol / 3) * 3;

                                for (int i = 0; i < 9; i++) {
                                    int targetRow = boxRow + i / 3;
                                    int targetCol = boxCol + i % 3;
                                    this.board.clearCell(targetRow, targetCol, true);
                                    this.board.given[targetRow][targetCol] = -1;
                                    this.board.current[targetRow][targetCol] = this.board.given[targetRow][targetCol];
                                    this.board.working[targetRow][targetCol] = this.board.given[targetRow][targetCol];
                                }
                                // The last entry of boxRefillOrder is overwritten with the origin of
                                // the selected box.
                                GameConstants.boxRefillOrder[GameConstants.boxRefillOrder.length - 1][0] = boxRow;
                                GameConstants.boxRefillOrder[GameConstants.boxRefillOrder.length - 1][1] = boxCol;
                            }
                        }
                        break;
                }
                // After the tool step, each stage 5 update stores every note slot of the cursor
                // cell through saveCandidate.
                for (int i = 0; i < GameConstants.notesPerCell; i++) {
                    board.saveCandidate(selectedRow, selectedCol, i);
                }
            }
            break;
            case 4: {
                // The result screen runs while the finish animation rests on column 0 of
                // GameConstants.finishRow. The first frame (resultTimer == resultTimerSteps[0]) raises stat 7
                // once per result.
                if ((animRow == GameConstants.finishRow && animCol == 0)) {
                    if (resultTimer == GameConstants.resultTimerSteps[0]) {
                        ++GameConstants.slotStats[MenuController.selectedLevel][7];
                    }
                    resultTimer--;
                    // the result screen stays until a key is pressed or the timer runs out
                    if (!Display2.isAnyKeyHeld() && resultTimer >= 0) {
                        // In the last message phase, a time slower than the stored one, with a
                        // stored time present, ends the wait at once by forcing resultTimer to -1.
                        if (resultTimer < (GameConstants.resultTimerSteps[2] + 2)) {
                            if ((this.stopwatch.getSeconds() > this.getBestTime()) && (this.getBestTime() != 0)) {
                                this.resultTimer = -1;
                                break;
                            }
                        } else if (resultTimer < GameConstants.resultTimerSteps[1]) {
                            break;
                        }
                        break;
                    }

                    try {
                    	if(gameMode == 0)
                        this.stopwatch.getSeconds();
                    } catch (Throwable e) {
                    }

                    // Leaving the result screen: input and the free-memory request are cleared,
                    // the controller moves to state 107, and the stats view is chosen by mode.
                    Display2.clearKeys();
                    Display2.freeMemoryRequested = false;
                    MenuScreen.instance.gameController.inMenu = false;
                    MenuScreen.instance.gameController.changeState(107);
                    // Modes 0 and 1 return to stats view 0, and every later mode returns to
                    // stats view 1.
                    if (gameMode <=1) {
                        MenuScreen.instance.gameController.statsView = 0;
                    } else {
                        MenuScreen.instance.gameController.statsView = 1;
                    }

                    // Stat 2 holds the time that getBestTime returns. It is overwritten only
                    // when the new time is lower or the slot is still 0, and either case earns 5
                    // extra coins.
                    if ((this.stopwatch.getSeconds() < this.getBestTime()) || (this.getBestTime() == 0)) {
                        GameConstants.slotStats[MenuController.selectedLevel][2] = this.stopwatch.getSeconds();
                        coins += 5;
                    }
                    // The difficulty reward is added on top of any bonus, and the total is stored
                    // back into GameConstants.savedCoins so coins and score stay equal.
                    GameConstants.savedCoins = coins += GameConstants.coinRewards[difficulty];
                    // Per-level stats: 6 is total seconds, 5 completions, 1 a copy of 5, 3 the
                    // average time (6 / 5) and 4 the coins spent. Stat 0 is 100 × completions /
                    // result screens shown (stat 7). For example, 3 completions in 450 seconds
                    // over 4 results gives an average of 150 and a stat 0 of 75.
                    GameConstants.slotStats[MenuController.selectedLevel][6] += this.stopwatch.getSeconds();
                    GameConstants.slotStats[MenuController.selectedLevel][5]++;
                    GameConstants.slotStats[MenuController.selectedLevel][0] = GameConstants.slotStats[MenuController.selectedLevel][5] * 1000 / (GameConstants.slotStats[MenuController.selectedLevel][7] * 10);
                    GameConstants.slotStats[MenuController.selectedLevel][1] = GameConstants.slotStats[MenuController.selectedLevel][5];
                    GameConstants.slotStats[MenuController.selectedLevel][3] = GameConstants.slotStats[MenuController.selectedLevel][6] / GameConstants.slotStats[MenuController.selectedLevel][5];
                    GameConstants.slotStats[MenuController.selectedLevel][4] = this.spentCoins;
                    // This per-slot counter picks the next puzzle in loadPuzzle. It wraps to 0
                    // once it reaches the slot's puzzle count in puzzlesPerSlot - 1, so puzzles cycle
                    // within that slot.
                    if (GameConstants.nextPuzzle[GameConstants.puzzleSlot] < GameConstants.puzzlesPerSlot[GameConstants.puzzleSlot] - 1) {
                        GameConstants.nextPuzzle[GameConstants.puzzleSlot]++;
                    } else {
                        GameConstants.nextPuzzle[GameConstants.puzzleSlot] = 0;
                    }
                    // saveGameState runs last, so it stores the updated coins, stats and puzzle
                    // counter.
                    MenuScreen.saveGameState();
                    break;
                }
                // In mode 1 the finish walk advances the cell's colorNumberSprites[1] sprite by
                // one frame and moves to the next cell on every update. Other modes set the cell's
                // digit sprite to frame 1 and move on only once isLastFrame reports true.
                if ((gameMode == 1) && (this.board.current[this.animRow][this.animCol] != -1)) {
                    this.colorNumberSprites[1][this.board.current[this.animRow][this.animCol] - 1].advance();
                    this.advanceFinishCell();
                    break;
                }
                // Indexing by current - 1 relies on the solve check having copied the solution
                // into current, so every cell holds 1..9.
                this.numberSprites[this.board.current[this.animRow][this.animCol] - 1].setFrame(1);
                if (this.numberSprites[this.board.current[this.animRow][this.animCol] - 1].isLastFrame()) {
                    this.advanceFinishCell();
                }
            }
        }
    }

    /**
     * Tool 2 is always offered. Tools 0 and 1 need a non-given cursor cell, and tool 3 needs at
     * least one non-given cell in the cursor's box.
     */
    private void updateAidAvailability() {
        aidAvailable[2] = true;
        if (board.given[selectedRow][selectedCol] == -1) {
            aidAvailable[0] = true;
            aidAvailable[1] = true;
        } else {
            aidAvailable[0] = false;
            aidAvailable[1] = false;
        }

        int boxRow = (selectedRow / 3) * 3;
        int boxCol = (selectedCol / 3) * 3;
        aidAvailable[3] = false;
        for (int i = 0; i < 9; i++) {
            int targetRow = boxRow + i / 3;
            int targetCol = boxCol + i % 3;
            if (board.given[targetRow][targetCol] == -1) {
                aidAvailable[3] = true;
            }
        }
    }

    /**
     * Walks the finish animation in row-major order, from (0,0) through (8,8). Past the last cell
     * the row becomes GameConstants.finishRow (-1) and the column 0, where the result screen runs.
     */
    private void advanceFinishCell() {
        if (this.animCol < 8) {
            ++this.animCol;
        } else {
            this.animCol = (byte) 0;
            if (this.animRow < 8) {
                ++this.animRow;
            } else {
                animRow = -1;
            }
        }
    }

    /**
     * Chooses the puzzle slot, builds the board from two seeds, then sets the mode. A new game
     * uses mode*3 + difficulty for modes 0 and 1, so mode 1 with difficulty 2 gives 5, and mode +
     * 4 otherwise, so mode 3 gives 7. A continue reuses GameConstants.puzzleSlot.
     */
    private void loadPuzzle() {
        int slot = 0;
        if (MenuScreen.instance.gameController.continuingGame) {
            slot = GameConstants.puzzleSlot;
        } else {
            if (gameMode <= 1) {
                slot = gameMode * 3 + difficulty;
            } else {
                slot = gameMode + 4;
            }
        }
        // Each puzzle uses two consecutive seeds, at positions 2n and 2n+1 of the slot. For
        // example, counter 3 reads seeds 6 and 7.
        this.board.initBoard(boardLoader.loadBoard(slot, GameConstants.nextPuzzle[slot] << 1), boardLoader.loadBoard(slot, (GameConstants.nextPuzzle[slot] << 1) + 1));
        this.board.setMode(gameMode);
        // The slot is stored so a later continue and the result code's counter step use the same
        // slot.
        GameConstants.puzzleSlot = slot;
        for (int i = 0; i < GameConstants.nextPuzzle.length; ++i) {
            System.err.print(" " + GameConstants.nextPuzzle[i]);
        }
        // Mode 2 also replaces SudokuState.regionIds, choosing the layout by the slot counter
        // modulo 20, so counter 23 uses layout 3.
        if (gameMode == 2) {
            SudokuState.regionIds = BoardLoader.parseBoard(BoardLoader.regionLayouts[GameConstants.nextPuzzle[GameConstants.puzzleSlot] % 20]);
        }
    }

    /**
     * Returns stat 2 of the current level. A 0 means no time is stored yet, and the result code
     * then records any time as the best.
     */
    private static int getBestTime() {
        return GameConstants.slotStats[MenuController.selectedLevel][2];
    }

    /**
     * Solved means every cell of current holds a digit and passes isValidPlacement against the rest of
     * current. A single -1 stops the scan.
     */
    private boolean isBoardSolved() {
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; j++) {
                if ((board.current[i][j] == -1) || (!board.isValidPlacement(board.current, i, j))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only assigns. Entering a stage triggers nothing else, so callers set any related fields such
     * as aidTool or resultTimer themselves.
     */
    private void setStage(int value) {
        if (value != this.stage) {
            this.stage = value;
        }
    }

    /**
     * stageIndex is only logged, and every call starts a fresh game in stage 2. initGame must come
     * first because it sets MenuController.selectedLevel, whose stats row is then copied into
     * statsSnapshot.
     */
    public final void startGame(int stageIndex) {
        System.err.println("temp enterStage" + stageIndex);
        System.err.println("game mode" + gameMode);
        System.err.println("game diffculty" + difficulty);
        initGame();
        MainMode.copyArray(this.statsSnapshot, GameConstants.slotStats[MenuController.selectedLevel]);
        for (int i = 0; i < this.statsSnapshot.length; ++i) {
            System.err.print("gameStat " + this.statsSnapshot[i]);
        }
        // loadPuzzle reads GameConstants.puzzleSlot on a continue, so it must run after
        // initGame and before the stage switch.
        this.loadPuzzle();
        this.inputLocked = false;
        this.setStage(2);
    }

    /**
     * Creates the sprites from the menu's sprite bank and records each id in loadedIds for
     * releaseResources. The mode 1 digit sets are built only when gameMode is 1. computeLayout
     * reads fixedSprites, so it must run after this.
     */
    public final void loadResources() {
        if (MenuController.showAllThemes && !MenuController.themeUnlockShown) {
            System.err.println("random gameThemeId");
            // Redraws until GameConstants.themeUnlocked has a non-zero entry for the theme. If every
            // entry is 0, this loop does not end.
            do {
                themeId = MainMode.randomRange(0, Constants.themeCount);
            } while (GameConstants.themeUnlocked[themeId] == 0);
        }
        loadedCount = 0;
        // The combined id count of all sets must fit these 60 slots; a write past the end throws
        // ArrayIndexOutOfBoundsException.
        loadedIds = new int[120 / 2];
        System.err.println("GC GameCore.gameThemeId--------" + themeId);
        TileMap spriteBank = MenuScreen.getSpriteBank();
        fixedSprites = null;
        fixedSprites = new Button[Constants.fixedSpriteIds[themeId].length];
        for (int i = 0; i < fixedSprites.length; ++i) {
            fixedSprites[i] = spriteBank.createSprite(Constants.fixedSpriteIds[themeId][i]);
            loadedIds[loadedCount++] = Constants.fixedSpriteIds[themeId][i];
        }
        uiSprites = null;
        uiSprites = new Button[Constants.uiSpriteIds.length];
        for (int i = 0; i < uiSprites.length; ++i) {
            if (uiSprites[i] == null) {
                uiSprites[i] = spriteBank.createSprite(Constants.uiSpriteIds[i]);
                loadedIds[loadedCount++] = Constants.uiSpriteIds[i];
            }
        }
        optionSprites = null;
        optionSprites = new Button[Constants.optionSpriteIds.length][Constants.optionSpriteIds[0].length];
        for (int i = 0; i < optionSprites.length; ++i) {
            for (int j = 0; j < optionSprites[i].length; ++j) {
                optionSprites[i][j] = spriteBank.createSprite(Constants.optionSpriteIds[i][j]);
                loadedIds[loadedCount++] = Constants.optionSpriteIds[i][j];
            }
        }

        numberSprites = null;
        numberSprites = new Button[Constants.numberSpriteIds.length];
        for (int i = 0; i < numberSprites.length; ++i) {
            if (numberSprites[i] == null) {
                numberSprites[i] = spriteBank.createSprite(Constants.numberSpriteIds[i]);
                loadedIds[loadedCount++] = Constants.numberSpriteIds[i];
            }
        }
        if (gameMode == 1) {
            colorNumberSprites = null;
            colorNumberSprites = new Button[Constants.colorNumberSpriteIds.length][Constants.colorNumberSpriteIds[0].length];
            for (int i = 0; i < colorNumberSprites.length; ++i) {
                for (int j = 0; j < colorNumberSprites[i].length; ++j) {
                    colorNumberSprites[i][j] = spriteBank.createSprite(Constants.colorNumberSpriteIds[i][j]);
                    loadedIds[loadedCount++] = Constants.colorNumberSpriteIds[i][j];
                }
            }
        }
        MainMode.prepare(3);
        for (int i = 0; i < loadedIds.length; ++i) {
            System.err.print(" " + loadedIds[i]);
        }
    }

    /**
     * Releases the recorded ids in order, stopping at the first 0, which is the default of slots
     * never written. It then drops the offscreen buffer, so initGame must run again before paint
     * blits it.
     */
    public final void releaseResources() {
        for (int i = 0; i < loadedIds.length; ++i) {
            System.err.print(" " + loadedIds[i]);
            if (loadedIds[i] == 0) {
                break;
            }
            MenuScreen.getSpriteBank().releaseTiles(loadedIds[i]);
        }
        offscreenImage = null;
        offscreenGraphics = null;
    }

    /**
     * Centres the logo on the screen and takes the strip steps from the widths of the top and
     * bottom strip sprites. It needs fixedSprites from loadResources and must run before
     * drawBoardFrame divides by these steps.
     */
    public final void computeLayout() {
        logoX = GameConstants.centerX - fixedSprites[0].getWidth() / 2;
        logoY = GameConstants.centerY - fixedSprites[0].getHeight() / 2;
        tileStepX = fixedSprites[2].getWidth();
        tileStepY = fixedSprites[3].getWidth();
    }
    
    public static void toggleHighlight() {
        SudokuGame.highlightEnabled = !SudokuGame.highlightEnabled;
    }
    
    /**
     * Passes soundId and 1 to the display's playMusic, then calls its playSound.
     */
    static void playSound(int soundId) {
        Display2.gameDisplay.playMusic(soundId, 1);
        Display2.gameDisplay.playSound();
    }
    
    /**
     * Runs the current aid tool within one call instead of across paints. It acts only while
     * aidRunning is true and aidDone is false, and then saves every note slot of the cursor cell.
     */
    public final void runAidTool() {
        if (!aidRunning) {
            return;
        }
        if (aidDone) {
            return;
        }
        switch (aidTool) {
            // Tool 0 matches the stage 5 update version, but it neither flashes nor changes stage.
            case 0:// auto note
                Display2.clearKeys();
                for (int i = 0; i < GameConstants.notesPerCell; i++) {
                    board.candidates[selectedRow][selectedCol][i] = -1;
                }
                if (board.given[selectedRow][selectedCol] == -1) {
                    aidDone = true;
                    for (int i = 0; i < board.candidates[selectedRow][selectedCol].length; i++) {
                        board.candidates[selectedRow][selectedCol][i] = board.randomValue(selectedRow, selectedCol);
                    }
                    if (board.candidates[selectedRow][selectedCol][1] == -1) {
                        board.candidates[selectedRow][selectedCol][0] = board.solution[selectedRow][selectedCol];
                    }
                    board.entries[selectedRow][selectedCol] = -1;
                    board.working[selectedRow][selectedCol] = -1;
                    board.current[selectedRow][selectedCol] = -1;
                    board.saveCell(selectedRow, selectedCol);
                } else {
                    aidDone = false;
                }
                if (aidDone) {
                    aidDone = false;
                }
                break;
            case 1:// auto-entry
                if (aidDone) {
                    aidDone = false;
                    return;
                }
                if (!aidRunning) {
                    Display2.clearKeys();
                    if (this.board.given[selectedRow][selectedCol] == -1) {
                        aidRunning = true;
                        aidTicks = 5;
                        this.board.clearCell(this.selectedRow, this.selectedCol, true);
                        this.board.given[selectedRow][selectedCol] = this.board.solution[selectedRow][selectedCol];
                        this.board.current[selectedRow][selectedCol] = this.board.given[selectedRow][selectedCol];
                        this.board.working[selectedRow][selectedCol] = this.board.given[selectedRow][selectedCol];
                    } else {
                        aidDone = false;
                        this.startFlash();
                    }
                    this.board.saveCell(selectedRow, selectedCol);
                }
                break;
            case 2:// check fix
                // Tool 2 loops the same per-tick steps as drawAidTools until the scan ends,
                // resuming from wherever aidX, aidY and aidTicks stand. Each cell with an entry
                // takes six passes, and no marker is drawn.
                while (!aidDone) {
                    if ((!aidRunning) && !aidRunning) {
                        aidRunning = true;
                        aidX = 0;
                        aidY = 0;
                        aidTicks = 5;
                        aidRepeat = false;
                    }
                    while ((aidTicks == 5 && aidRepeat) || (aidTicks == 5 && board.entries[aidX][aidY] == -1)) {
                        if (aidY < 8) {
                            aidY++;
                            aidRepeat = false;
                        } else {
                            if (aidX < 8) {
                                aidX++;
                                aidY = 0;
                                aidRepeat = false;
                            } else {
                                aidRunning = false;
                                aidDone = true;
                                break;
                            }

                        }
                    }

                    if (aidTicks == 0 && board.entries[aidX][aidY] == board.solution[aidX][aidY]) {
                        board.given[aidX][aidY] = board.solution[aidX][aidY];
                        board.entries[aidX][aidY] = -1;
                    } else if (aidTicks == 0) {
                        aidRepeat = true;
                        if (board.working[aidX][aidY] != board.solution[aidX][aidY]) {
                            board.working[aidX][aidY] = -1;
                        }
                    }
                    board.saveCell(aidX, aidY);
                    aidTicks--;
                    if (aidTicks < 0) {
                        aidTicks = 5;
                    }
                }
                break;
            case 3:
                // Tool 3 here writes the solution into all nine box cells at once and saves each
                // cell.
                Display2.clearKeys();
                int boxRow = (selectedRow / 3) * 3;
                int boxCol = (selectedCol / 3) * 3;

                for (int i = 0; i < 9; i++) {
                    int targetRow = boxRow + i / 3;
                    int targetCol = boxCol + i % 3;
                    this.board.clearCell(targetRow, targetCol, true);
                    this.board.given[targetRow][targetCol] = this.board.solution[targetRow][targetCol];
                    this.board.current[targetRow][targetCol] = this.board.given[targetRow][targetCol];
                    this.board.working[targetRow][targetCol] = this.board.given[targetRow][targetCol];
                    this.board.saveCell(targetRow, targetCol);
                }

                break;
        }
        for (int i = 0; i < GameConstants.notesPerCell; i++) {
            this.board.saveCandidate(selectedRow, selectedCol, i);
        }
    }
}
