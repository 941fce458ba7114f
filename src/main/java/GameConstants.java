/*
 * Holds the game's shared mutable state and the pixel layout of a 9x9 board split into 3x3 blocks,
 * all as static fields. Static initializers run in textual order when the class is first used, so
 * every derived value (centre, board origin, digit offsets) is computed from Display2's screen
 * size and the default font at that moment and is not updated afterwards. layoutBoard fills the
 * per-cell position table from boxX, boxY and rowHeight, and it must run before getCellX or
 * getCellY, since the table starts as all zeros.
 */
import javax.microedition.lcdui.Font;

// Global game state and layout constants.
public final class GameConstants {
    public static Font font = Font.getFont(0, 1, 8);
    public static boolean muted = false;
    public static int gridStep = 1;
    public static int cellSize = 20;
    /**
     * Copied once during class initialization; a later change to Display2.screenWidth does not
     * reach this field, centerX or boxX.
     */
    public static int screenWidth = Display2.screenWidth;
    public static int screenHeight = Display2.screenHeight;

    // center of screen
    public static final int centerX = screenWidth / 2;
    /**
     * Final and derived from screenHeight at initialization, so assigning screenHeight later
     * leaves this value unchanged.
     */
    public static final int centerY = screenHeight / 2;

    public static final int labelFontSlot = Renderer.SLOT_DEFAULT;
    public static final int detailFontSlot = Renderer.SLOT_TINY;

    public static final int[] tutorialPageCounts = {1, 1, 1, 1, 1, 1};

    /**
     * Ten slots; nextPuzzle and slotStats below are both sized to ten rows to match.
     */
    public static final int[] puzzlesPerSlot = {200, 200, 200, 100, 100, 100, 200, 200, 200, 200};

    public static final int[] coinRewards = {5, 8, 12};

    // each cell is 22px
    public static int rowHeight = 22;
    public static int rowHeightPadded = rowHeight + 2;
    /**
     * With rowHeight 22 this is 12, which getCellX and getCellY add to a cell's top-left corner to
     * reach its centre.
     */
    public static int halfRow = (rowHeight / 2) + 1;

    public static int textLineHeight = rowHeight + 2;

    // total board size
    public static int boxWidth = (9*rowHeight) + 13;
    /**
     * With rowHeight 22 both sides are 9*22+13 = 211 pixels.
     */
    public static int boxHeight = (9*rowHeight) + 13;
    /**
     * Centres the board on screen; on a screen narrower than boxWidth the origin becomes negative.
     */
    public static int boxX = (screenWidth - boxWidth) / 2;
    public static int boxY = (screenHeight - boxHeight) / 2;

    public static byte borderWidth = 5;

    // centre cell of each 3x3 block
    public static int[][] blockCentreCells = {
        {1,1}, {1,4}, {1,7},
        {4,1}, {4,4}, {4,7},
        {7,1}, {7,4}, {7,7}
    };

    // cells on the main diagonal
    public static int[][] diagonalCells = {
        {0,0}, {1,1}, {2,2}, {3,3}, {4,4}, {5,5}, {6,6}, {7,7}, {8,8}
    };

    // cells on the anti-diagonal
    public static int[][] antiDiagonalCells = {
        {8,0}, {7,1}, {6,2}, {5,3}, {4,4}, {3,5}, {2,6}, {1,7}, {0,8}
    };

    public static int givenDigitColor = 750848;

    public static final int[] scoreThresholds = {40, 50, 70, 100, 120, 200, 250, 400, 450};

    public static final int[][] cornerMarkers = {
        {0,0,4}, {0,3,6}, {0,6,6}, {0,8,3},
        {3,0,8}, {3,3,0}, {3,6,0}, {3,8,7},
        {6,0,8}, {6,3,0}, {6,6,0}, {6,8,7},
        {8,0,2}, {8,3,5}, {8,6,5}, {8,8,1}
    };

    // pre-computed x/y for each cell: [row][col][0=x, 1=y]
    public static int[][][] cellPositions = new int[9][9][2];

    // pre-computed x/y offsets for each 3x3 block: [row][col][0=x, 1=y]
    private static int[][][] blockPositions = new int[3][3][2];

    // RGB colour palettes, 7 colours each
    public static int[][][] palettes = {
        {{12,73,104},    {25,168,194},  {15,91,121},  {0,40,45},     {0,136,151},  {0,17,18},    {0,28,88}},
        {{55,105,10},    {127,193,23},  {55,105,10},  {21,37,1},     {90,157,0},   {13,25,1},    {143,195,33}},
        {{106,71,15},    {253,200,0},   {106,71,15},  {52,45,29},    {248,203,135},{32,27,21},   {149,88,7}},
        {{106,71,15},    {253,200,0},   {106,71,15},  {44,55,41},    {240,254,191},{27,35,24},   {79,117,8}},
        {{71,104,13},    {165,194,28},  {71,104,13},  {5,22,3},      {23,85,8},    {5,18,1},     {15,74,8}},
        {{105,70,14},    {195,104,25},  {105,70,14},  {47,29,17},    {185,112,71}, {32,19,11},   {171,72,13}},
        {{13,56,107},    {25,133,195},  {13,56,107},  {29,42,50},    {113,158,189},{17,22,28},   {38,81,149}},
        {{108,52,15},    {193,67,26},   {108,52,15},  {35,5,17},     {127,18,60},  {23,4,10},    {114,24,50}},
        {{10,46,106},    {27,109,193},  {10,46,106},  {1,20,27},     {5,70,100},   {0,15,22},    {0,3,120}},
        {{106,12,10},    {192,26,48},   {106,12,10},  {49,14,12},    {132,13,35},  {38,13,9},    {151,21,93}}
    };

    /**
     * Ten entries, the same count as palettes.
     */
    public static int[] themeBoardColors = {
        1399448,
        7250468,
        10493248,
        11712905,
        11326292,
        14257222,
        11449819,
        11153758,
        4044776,
        16757201
    };

    // layout row/col counts
    public static int rowsA = 2;
    public static int rowsB = 3;
    public static int noteSpacingX = 8;
    public static int noteSpacingY = 10;
    public static int notesPerCell = 6;
    public static int noteRows = 2;
    public static int noteColumns = 3;

    // offsets that centre a digit in a cell
    public static int digitOffsetX = (rowHeight + 2) / 2 - font.stringWidth("1") / 2;
    /**
     * Both offsets use the padded row (24) and the font's own metrics, so changing font or
     * rowHeight also moves the digit inside its cell.
     */
    public static int digitOffsetY = (rowHeight + 2) / 2 - font.getHeight() / 2;

    public static final int[] aidToolPrices = {1, 3, 5, 15};

    public static final int[][] boxRefillOrder = {
        {0,0}, {0,1}, {0,2}, {1,2}, {2,2},
        {2,1}, {2,0}, {1,0}, {1,1}, {0,0}
    };

    public static int[] resultTimerSteps = {90, 60, 30};

    public static int[][] valueTable;

    public static int[] counters = new int[6];

    public static int maxScore;

    public static byte[][] savedCurrent;
    public static byte[][] savedGiven;
    public static byte[][] savedWorking;
    public static byte[][] savedEntries;
    public static byte[][][] savedNotes;

    public static int roundCount;

    public static byte startState = 0;
    public static byte themeUnlockedValue = 1;

    public static byte[] themeUnlocked = new byte[Constants.themeCount];

    public static int moveCounter = 0;
    public static int boardCount = 0;

    public static int savedDifficulty;
    public static int elapsedSeconds;
    public static int savedGameFlag;
    public static int savedGameMode;
    public static int appliedSavedGameFlag;
    public static int transitionStyle;
    public static int pendingTransition;
    public static boolean fullRepaint;
    // statistics per puzzle slot, counter of the next puzzle per slot, and the coins saved
    public static int[][] slotStats = new int[10][8];
    /**
     * Its length follows puzzlesPerSlot, so adding a slot there resizes this array automatically,
     * but slotStats stays fixed at ten rows.
     */
    public static int[] nextPuzzle = new int[puzzlesPerSlot.length];
    public static int savedCoins;
    // move log length
    public static int moveLogLength = 81;
    // row of the finish animation once it has passed the last cell
    public static int finishRow = -1;
    // pushes the corner markers of row and column 8 out to the board's outer edge
    public static int edgeOffset = rowHeight + 1;
    public static int puzzleSlot;
    public static int currentState;
    public static int previousState;

    public static int cleared = 1;
    public static int passed = 0;

    public static boolean showHud = true;
    public static boolean soundEnabled = true;
    public static boolean animationsEnabled = true;
    public static boolean hintsEnabled = true;
    public static boolean debugLayout = true;
    public static boolean autoSave = true;

    /**
     * Reads boxX, boxY and rowHeight, so it has to be called again if any of them changes, or cell
     * positions go stale.
     */
    public static void layoutBoard() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int x, y;
                x = boxX + 1;
                y = boxY + 1;

                // block borders add one extra pixel after every third cell
                for (int i = 0; i < row; i++) {
                    // Indices 2 and 5 close a block, so the step after them is rowHeight+2 (24)
                    // instead of rowHeight+1 (23); for column 3 that gives boxX+1+23+23+24 =
                    // boxX+71.
                    if ((i + 1) % 3 == 0) {
                        y += rowHeight + 2;
                    } else {
                        y += rowHeight + 1;
                    }
                }
                for (int i = 0; i < col; i++) {
                    if ((i + 1) % 3 == 0) {
                        x += rowHeight + 2;
                    } else {
                        x += rowHeight + 1;
                    }
                }
                cellPositions[row][col][0] = x;
                cellPositions[row][col][1] = y;
            }
        }

        // block coords: 0-2 row, 0-2 col
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Every cell of a block writes the same value, so each of the nine entries is
                // written nine times; a block step is 22*3+4 = 70 pixels, giving offsets 0, 70 and
                // 140.
                blockPositions[row / 3][col / 3][1] = row / 3 * (rowHeight * 3 + 4);
                blockPositions[row / 3][col / 3][0] = col / 3 * (rowHeight * 3 + 4);
            }
        }
    }

    // center x of a cell
    public static int getCellX(int row, int col) {
        // Valid only for row and col in 0..8, and only after layoutBoard has filled cellPositions;
        // for row 0, col 3 it returns boxX+71+12.
        return cellPositions[row][col][0] + halfRow;
    }

    // center y of a cell
    public static int getCellY(int row, int col) {
        return cellPositions[row][col][1] + halfRow;
    }
}
