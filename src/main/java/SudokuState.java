// Game state holder: the boards, the notes and the game mode
public final class SudokuState {

    /*** the digits given at the start of this game */
    public byte[][] given;
    /*** the current board */
    public byte[][] current;
    /*** the solution board */
    public byte[][] solution;
    /*** the values the player entered */
    public byte[][] entries;
    /*** the working board (keeps only legal entries) */
    public byte[][] working;
    /*** the candidates of each cell, that is the notes */
    public byte[][][] candidates;
    /*** game mode */
    private int mode;
    public int level;
    /*** the log of moved cells */
    public byte[][] moveLog;
    /*** the current position in the move log */
    private int logSize;
    /**
     * initBoard resets every cell to false, and setCell resets the cell it edits.
     */
    private boolean[][] visited;
    public byte previousValue;
    /*** next note slot */
    public int noteCount;
    /**
     * Static scratch space that the mode-2 check fills with the nine (row, column) pairs of one
     * region. Every instance and every call shares it.
     */
    private static int[][] regionCells = new int[9][2];
    /**
     * Region id of each cell for mode 2. Each id from 0 to 8 covers exactly nine cells, which the
     * region check depends on when it fills regionCells.
     */
    static byte[][] regionIds = new byte[][]{{0, 0, 1, 1, 1, 1, 1, 2, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 2}, {3, 0, 0, 0, 1, 2, 2, 2, 5}, {3, 3, 0, 4, 4, 4, 2, 5, 5}, {3, 3, 3, 4, 4, 4, 5, 5, 5}, {3, 3, 6, 4, 4, 4, 8, 5, 5}, {3, 6, 6, 6, 7, 8, 8, 8, 5}, {6, 6, 6, 7, 7, 7, 8, 8, 8}, {6, 6, 7, 7, 7, 7, 7, 8, 8}};
    /**
     * Cells whose y+x is 2, 5, 8, 11 or 14 hold (y+x-2)/3, and all other cells hold -1. For
     * example, row 3 has 1 at column 2 (sum 5) and 2 at column 5 (sum 8).
     */
    public byte[][] antiDiagonalTiles = new byte[][]{
        {-1, -1, 0, -1, -1, 1, -1, -1, 2},
        {-1, 0, -1, -1, 1, -1, -1, 2, -1},
        {0, -1, -1, 1, -1, -1, 2, -1, -1},
        {-1, -1, 1, -1, -1, 2, -1, -1, 3},
        {-1, 1, -1, -1, 2, -1, -1, 3, -1},
        {1, -1, -1, 2, -1, -1, 3, -1, -1},
        {-1, -1, 2, -1, -1, 3, -1, -1, 4},
        {-1, 2, -1, -1, 3, -1, -1, 4, -1},
        {2, -1, -1, 3, -1, -1, 4, -1, -1}
    };

    // sets up this game's boards and notes
    final void initBoard(byte[][] p, byte[][] sln) {
        this.current = new byte[9][9];
        this.given = new byte[9][9];
        this.entries = new byte[9][9];
        this.working = new byte[9][9];
        this.solution = new byte[9][9];
        // Each cell has notesPerCell note slots, and -1 marks a slot as unused.
        this.candidates = new byte[9][9][GameConstants.notesPerCell];
        // Each row of the log is one move: y, x, new value and previous value.
        this.moveLog = new byte[GameConstants.moveLogLength][4];
        this.logSize = 0;
        this.visited = new boolean[9][9];
        System.err.println(new StringBuffer().append("isContinue----").append(MenuScreen.instance.gameController.continuingGame).toString());
        // When a game is being continued, the saved state is loaded first, so the GameConstants
        // copies read below are current. The flag is then cleared so the next initBoard starts a
        // fresh game. In this branch p is ignored and only sln is used.
        if (MenuScreen.instance.gameController.continuingGame) {
            MenuScreen.instance.loadGameState(false);
            MenuScreen.instance.gameController.continuingGame = false;
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    this.given[y][x] = GameConstants.savedGiven[y][x];
                    this.current[y][x] = GameConstants.savedCurrent[y][x];
                    this.working[y][x] = GameConstants.savedWorking[y][x];
                    this.solution[y][x] = sln[y][x];
                    this.entries[y][x] = GameConstants.savedEntries[y][x];
                    for (int k = 0; k < GameConstants.notesPerCell; k++) {
                        this.candidates[y][x][k] = GameConstants.savedNotes[y][x][k];
                    }
                    this.visited[y][x] = false;
                }
            }
        } else {
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    // A new game starts with given, current and working all equal to the puzzle,
                    // entries empty (-1) and every note slot empty.
                    this.given[y][x] = p[y][x];
                    this.current[y][x] = p[y][x];
                    this.working[y][x] = p[y][x];
                    this.solution[y][x] = sln[y][x];
                    this.entries[y][x] = -1;
                    for (int k = 0; k < GameConstants.notesPerCell; k++) {
                        this.candidates[y][x][k] = -1;
                        // Writing each cell and note to the global copies right away keeps them
                        // equal to the new board, so a later continue reads this game and not an
                        // older one.
                        saveCandidate(y, x, k);
                    }
                    this.visited[y][x] = false;
                    saveCell(y, x);
                }
            }
        }
    }

    // checks a digit against the row, column and box, and the extra rules of each mode
    public final boolean isValidPlacement(byte[][] tile, int y, int x) {
        // Modes 0 and 1 apply only the row, column and 3x3 box rules. The non-short-circuit & runs
        // all three checks.
        if (this.mode == 0 || this.mode == 1) {
            return rowOk(tile, y, x) & colOk(tile, y, x) & boxOk(tile, y, x);
        }
        if (this.mode == 2) {
            boolean result1 = rowOk(tile, y, x) & colOk(tile, y, x);

            // Mode 2 replaces the 3x3 box with the region of (y, x) taken from regionIds.
            int boxId = regionIds[y][x];

            boolean result2 = true;

            // Collects the cells of region boxId into regionCells in row-major order. For example,
            // region 0 yields (0,0), (0,1), (1,0) and so on.
            int idx = 0;
            for (int v = 0; v < 9; v++) {
                for (int h = 0; h < 9; h++) {
                    if (regionIds[v][h] == boxId) {
                        regionCells[idx][0] = v;
                        regionCells[idx][1] = h;
                        idx++;
                    }
                }
            }
            // Compares every pair of the region's nine cells. A duplicate anywhere in the region
            // fails, not only one involving (y, x). Pairs whose first cell is empty (-1 or 0) are
            // skipped.
            for (int v = 0; v < 8; v++) {
                if (tile[regionCells[v][0]][regionCells[v][1]] != -1 && tile[regionCells[v][0]][regionCells[v][1]] != 0) {
                    for (int h = v + 1; h < 9; h++) {
                        if (tile[regionCells[v][0]][regionCells[v][1]] == tile[regionCells[h][0]][regionCells[h][1]]) {
                            result2 = false;
                            break;
                        }
                    }
                }
            }

            // Equivalent to result1 && result2.
            return result1 ? result2 ? true : false : false;
        } else if (this.mode == 3) {
            boolean result1 = rowOk(tile, y, x) & colOk(tile, y, x) & boxOk(tile, y, x);

            boolean result2 = true;

            // Both diagonals are checked across the whole board whatever (y, x) is, so mode 3 also
            // requires each diagonal to hold no repeated digit.
            int[][] diagonal = new int[][]{{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {8, 8}};
            for (int i = 0; i < 8; i++) {
                for (int j = i + 1; j < 9; j++) {
                    if (tile[diagonal[i][0]][diagonal[i][1]] != -1 && tile[diagonal[i][0]][diagonal[i][1]] == tile[diagonal[j][0]][diagonal[j][1]]) {
                        result2 = false;
                        break;
                    }
                }
            }

            int[][] antiDiagonal = new int[][]{{8, 0}, {7, 1}, {6, 2}, {5, 3}, {4, 4}, {3, 5}, {2, 6}, {1, 7}, {0, 8}};
            for (int i = 0; i < 8; i++) {
                for (int j = i + 1; j < 9; j++) {
                    if (tile[antiDiagonal[i][0]][antiDiagonal[i][1]] != -1) {
                        if (tile[antiDiagonal[i][0]][antiDiagonal[i][1]] == tile[antiDiagonal[j][0]][antiDiagonal[j][1]]) {
                            result2 = false;
                            break;
                        }
                    }
                }
            }
            return result1 ? result2 ? true : false : false;
        } else if (this.mode == 4) {
            boolean result1 = rowOk(tile, y, x) & colOk(tile, y, x) & boxOk(tile, y, x);

            boolean result2 = true;
            int yy;
            int xx;
            // The extra rule applies only when (y, x) is itself the center of a 3x3 box. In that
            // case, the nine box centers must all differ.
            if (y % 3 == 1 && x % 3 == 1) {
                for (int n = 0; n < 8; n++) {
                    // Maps n = 0..8 to box centers 1, 4 or 7. For example, n=5 gives yy = 1+3 = 4
                    // and xx = 1+6 = 7.
                    yy = 1 + n / 3 + 2 * (n / 3);
                    xx = 1 + n % 3 + 2 * (n % 3);
                    if (tile[yy][xx] != -1) {
                        for (int j = n + 1; j < 9; j++) {
                            int j1y = 1 + j / 3 + 2 * (j / 3);
                            int j1x = 1 + j % 3 + 2 * (j % 3);
                            if (tile[yy][xx] == tile[j1y][j1x]) {
                                result2 = false;
                                break;
                            }
                        }
                    }
                }
            }
            return (result1 ? (result2 ? true : false) : false);
        } else if (this.mode == 5) {
            boolean result1 = rowOk(tile, y, x) & colOk(tile, y, x) & boxOk(tile, y, x);

            boolean result2 = true;
            int xplusy;
            // Mode 5 checks only the three anti-diagonals whose y+x is 5, 8 or 11. Cells on any
            // other sum pass on the standard rules alone.
            if ((xplusy = y + x) == 5 || xplusy == 8 || xplusy == 11) {
                if(xplusy == 5 || xplusy == 8){
                    // For sum 5, n runs over (5,0) to (1,4), and j reaches (0,5), so all six cells
                    // of the line are compared. For sum 8, the same loops cover all nine cells
                    // from (8,0) to (0,8).
                    for (int n = 0; n < xplusy; n++) {
                        int yy = xplusy - n;
                        int xx = n;
                        if( tile[yy][xx] == -1 || tile[yy][xx] == 0 ) {
                            continue;
                        }
                        for (int j = n + 1; j <= xplusy; j++) {
                            int j1y = xplusy - j;
                            int j1x = j;
                            if (tile[yy][xx] == tile[j1y][j1x]) {
                                result2 = false;
                                break;
                            }
                        }
                    }
                }else{
                    // For sum 11, the line runs from (8,3) to (3,8). n=0 gives (8,3), and j=5
                    // gives 8-5=3 and 11-8+5=8.
                    for (int n = 0; n < 5; n++) {
                        int yy = 8 - n;
                        int xx = xplusy - 8 + n;
                        if (tile[yy][xx] == -1 || tile[yy][xx] == 0) {
                            continue;
                        }
                        for (int j = n + 1; j < 6; j++) {
                            int j1y = 8 - j;
                            int j1x = xplusy - 8 + j;
                            if (tile[yy][xx] == tile[j1y][j1x]) {
                                result2 = false;
                                break;
                            }
                        }
                    }
                }
            }

            return (result1 ? (result2 ? true : false) : false);
        } else {
            // Any mode outside 0..5 rejects every placement.
            return false;
        }
    }

    // picks a fitting digit at random in a loop; -1 when no digit fits
    public final byte randomValue(int y, int x) {
        boolean flag = true;

        int i = 0;
        // Holds the distinct digits rejected so far. The loops stop scanning at its first zero
        // slot.
        byte[] used = new byte[9];

        // Trial digits go into this copy of working, so the real boards are never changed by the
        // search.
        byte[][] tile = new byte[9][9];
        for (int n = 0; n < 9; n++) {
            for (int j = 0; j < 9; j++) {
                tile[n][j] = this.working[n][j];
            }
        }
        for (;;) {
            tile[y][x] = (byte) MainMode.randomRange(1, 10);

            boolean flag1 = true;
            // flag1 stays true only for a digit not rejected before.
            for (int k = 0; (k < used.length) && (used[k] != 0); k++) {
                if (used[k] == tile[y][x]) {
                    flag1 = false;
                    break;
                }
            }
            if (flag1) {
                if (!isValidPlacement(tile, y, x)) {
                    flag = false;
                } else {
                    flag = true;
                }
                // A digit already written in the cell's notes is rejected even when the rules
                // would allow it.
                for (int k = 0; k < this.candidates[y][x].length; k++) {
                    if (this.candidates[y][x][k] == tile[y][x]) {
                        flag = false;
                        break;
                    }
                }
                if (!flag) {
                    flag1 = true;
                    for (int k = 0; (k < used.length) && (used[k] != 0); k++) {
                        if (used[k] == tile[y][x]) {
                            flag1 = false;
                            break;
                        }
                    }
                    if (flag1) {
                        used[(i++)] = tile[y][x];
                    }
                }
                // A ninth entry means nine different digits were rejected, so the cell gets -1 and
                // the loop ends.
                if (used[8] != 0) {
                    tile[y][x] = -1;
                    break;
                }
            }
            // A repeated draw of an already rejected digit keeps flag false from that earlier
            // rejection, so another digit is drawn. A legal, unnoted digit leaves flag true and
            // ends the loop.
            if (!flag) {
                continue;
            }
            break;
        }
        return tile[y][x];
    }

    // the basic sudoku rule checks follow
    private static boolean rowOk(byte[][] t, int y, int x) {
        // Only t[y][x] is compared against the row. Empty cells and the cell itself are skipped,
        // so an empty t[y][x] always passes.
        for (int c = 0; c < 9; c++) {
            if ((t[y][c] != 0) && (t[y][c] != -1) && (x != c) && (t[y][c] == t[y][x])) {
                return false;
            }
        }
        return true;
    }

    private static boolean colOk(byte[][] t, int y, int x) {
        for (int r = 0; r < 9; r++) {
            if ((t[r][x] != 0) && (t[r][x] != -1) && (y != r) && (t[r][x] == t[y][x])) {
                return false;
            }
        }
        return true;
    }

    private static boolean boxOk(byte[][] t, int y, int x) {
        // Integer division gives the box's top-left corner. For example, x=7 gives sx=6.
        int sx = x / 3 * 3;
        int sy = y / 3 * 3;

        // Unlike rowOk and colOk, this compares every pair in the box, so any duplicate in the box
        // fails, even one not involving (y, x).
        for (int n = 0; n < 8; n++) {
            if ((t[(sy + n / 3)][(sx + n % 3)] != 0) && (t[(sy + n / 3)][(sx + n % 3)] != -1)) {
                for (int j = n + 1; j < 9; j++) {
                    if (t[(sy + n / 3)][(sx + n % 3)] == t[(sy + j / 3)][(sx + j % 3)]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // logs the player's move, for undo
    public final void logMove(byte y, byte x, byte value, byte previousValue) {
        // adds the move at its place in the undo log; a full log shifts down
        if (this.logSize < this.moveLog.length) {
            // Each entry holds y, x, the value and the previous value. A slot is taken only if
            // its value field is 0; otherwise the move is not recorded.
            if (this.moveLog[this.logSize][2] == 0) {
                this.moveLog[this.logSize][3] = previousValue;
                this.moveLog[this.logSize][0] = y;
                this.moveLog[this.logSize][1] = x;
                this.moveLog[this.logSize][2] = value;
                this.logSize += 1;
            }
        } else {
            // The log is full, so every entry moves up one slot, dropping the oldest at index 0.
            // The new move then goes in the last slot, and logSize stays at the log length.
            for (int i = 0; i < this.moveLog.length - 1; i++) {
                this.moveLog[i][0] = this.moveLog[(i + 1)][0];
                this.moveLog[i][1] = this.moveLog[(i + 1)][1];
                this.moveLog[i][2] = this.moveLog[(i + 1)][2];
                this.moveLog[i][3] = this.moveLog[(i + 1)][3];
            }
            this.moveLog[(this.moveLog.length - 1)][3] = previousValue;
            this.moveLog[(this.moveLog.length - 1)][0] = y;
            this.moveLog[(this.moveLog.length - 1)][1] = x;
            this.moveLog[(this.moveLog.length - 1)][2] = value;
        }
    }

    // clears the entry and the notes of a cell
    public final void clearCell(int y, int x, boolean clearNotes) {
        // The cell is emptied in current, working and entries. Notes are cleared only when clearNotes
        // is true, and the global copies are updated either way.
        this.current[y][x] = -1;
        this.working[y][x] = -1;
        this.entries[y][x] = -1;
        // Passing false keeps the notes, but the cell's entry is still cleared.
        if (clearNotes) {
            for (int k = 0; k < GameConstants.notesPerCell; k++) {
                this.candidates[y][x][k] = -1;
                saveCandidate(y, x, k);
            }
        }
        saveCell(y, x);
    }

    // enters a value in a cell; when it is not legal the working board's cell is emptied, and
    // the notes are cleared
    final void setCell(int y, int x, byte v) {
        // current keeps whatever the player entered. working is then set back to -1 if the entry
        // breaks a rule, so working never keeps an illegal value.
        this.entries[y][x] = v;

        this.current[y][x] = this.entries[y][x];
        this.working[y][x] = this.entries[y][x];
        if (!isValidPlacement(this.working, y, x)) {
            this.working[y][x] = -1;
        }
        // Entering a value wipes all of the cell's notes, and the wiped notes are written to the
        // global copies too.
        for (int k = 0; k < GameConstants.notesPerCell; k++) {
            this.candidates[y][x][k] = -1;
            saveCandidate(y, x, k);
        }
        this.visited[y][x] = false;
        saveCell(y, x);
    }

    public final void setMode(int m) {
        this.mode = m;
    }

    /**
     * Copies src into dest.
     */
    public static void copyBoard(byte[][] dest, byte[][] src) {
        // dest must already be at least 9x9. Only the values are copied, and dest keeps its own
        // row arrays.
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                dest[y][x] = src[y][x];
            }
        }
    }

    // saves the cell into the global arrays
    final void saveCell(int y, int x) {
        // Copies four of the cell's boards to the GameConstants arrays that initBoard reads back
        // when a game is continued. solution is not saved here, and notes are saved through
        // saveCandidate.
        GameConstants.savedGiven[y][x] = this.given[y][x];

        GameConstants.savedCurrent[y][x] = this.current[y][x];
        GameConstants.savedWorking[y][x] = this.working[y][x];
        GameConstants.savedEntries[y][x] = this.entries[y][x];
    }

    // updates the global notes array
    final void saveCandidate(int y, int x, int i) {
        GameConstants.savedNotes[y][x][i] = this.candidates[y][x][i];
    }
}
