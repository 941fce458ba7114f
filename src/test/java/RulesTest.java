/*
 * Tests the puzzle rules directly on the game's classes. Every bundled puzzle file is read and
 * checked against the validity rule of its mode, and each mode is shown to reject a grid that
 * breaks its own constraint. setCell and clearCell are checked against the working board and the
 * saved state, and the Stopwatch is checked to leave out frozen time. Helpers build a SudokuState
 * for a mode, test a whole grid cell by cell, and read boards either raw from a stream or through
 * BoardLoader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the game, on the game's own classes; the emulator is started only so that the
 * MIDP classes they use have a device.
 */
public class RulesTest
{
	/**
	 * Puzzle resource names indexed by slot; the same index is used for
	 * GameConstants.puzzlesPerSlot and for BoardLoader.loadBoard.
	 */
	private static final String[] FILES = {"boardEasy", "boardNormal", "boardHard", "boardDpEasy", "boardDpNormal", "boardDpHard", "boardJ", "boardX", "boardC", "boardRain"};
	/**
	 * Rule mode for each slot of FILES: three slots each for modes 0 and 1, then one slot each for
	 * modes 2 to 5.
	 */
	private static final int[] MODES = {0, 0, 0, 1, 1, 1, 2, 3, 4, 5};

	@BeforeClass
	public static void device() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void everyPuzzleKeepsItsModesRulesAndItsGivensLieInItsSolution() throws Exception
	{
		for (int slot = 0; slot < FILES.length; slot++)
		{
			// Each file holds 162 bytes per puzzle: 81 bytes of puzzle, then 81 of solution, both
			// row by row, with 0 for an empty cell.
			DataInputStream in = new DataInputStream(RulesTest.class.getResourceAsStream("/data/" + FILES[slot] + ".bin"));
			// The length must match exactly; a slot of 3 puzzles, for example, must be 486 bytes,
			// so no puzzle is missing or extra.
			assertEquals(GameConstants.puzzlesPerSlot[slot] * 162, in.available());
			for (int n = 0; n < GameConstants.puzzlesPerSlot[slot]; n++)
			{
				byte[][] puzzle = board(in), solution = board(in);
				// A fresh state for each puzzle, because in mode 2 the region layout depends on n.
				SudokuState state = state(MODES[slot], n);
				int givens = 0;
				for (int i = 0; i < 81; i++)
				{
					// Every cell of the solution must pass its mode's placement check.
					assertTrue(state.isValidPlacement(solution, i / 9, i % 9));
					assertTrue(puzzle[i / 9][i % 9] == 0 || puzzle[i / 9][i % 9] == solution[i / 9][i % 9]);
					givens += puzzle[i / 9][i % 9] == 0 ? 0 : 1;
				}
				// More than 20 and fewer than 81 givens: no puzzle is nearly empty or already
				// complete.
				assertTrue(givens > 20 && givens < 81);
			}
		}
	}

	@Test
	public void eachModeRefusesAGridThatBreaksOnlyItsOwnRule() throws Exception
	{
		byte[][] classic = solution("boardEasy", 0);
		assertTrue(valid(state(0, 0), classic));
		// Copying the value of (0,1) into (0,0) repeats a digit in row 0, which mode 0 must
		// refuse.
		classic[0][0] = classic[0][1];
		assertFalse(valid(state(0, 0), classic));
		// a classic grid, valid in mode 0, breaks the jigsaw regions, the diagonals, the centres
		// and the anti-diagonals; each special grid keeps its own
		for (int slot = 6; slot < 10; slot++)
		{
			// The classic grid here is the second easy solution, while each special slot is
			// checked with its own first solution.
			assertFalse(FILES[slot], valid(state(MODES[slot], 0), solution("boardEasy", 1)));
			assertTrue(FILES[slot], valid(state(MODES[slot], 0), solution(FILES[slot], 0)));
		}
		// and a jigsaw grid breaks the 3x3 boxes
		assertFalse(valid(state(0, 0), solution("boardJ", 0)));
	}

	@Test
	public void setCellKeepsAWrongValueOutOfTheWorkingBoardAndClearCellKeepsNotesOnRequest() throws Exception
	{
		// setCell and clearCell also update these saved statics, as the later asserts on
		// savedCurrent and savedNotes show, so they need fresh 9x9 arrays first.
		GameConstants.savedCurrent = new byte[9][9];
		GameConstants.savedGiven = new byte[9][9];
		GameConstants.savedWorking = new byte[9][9];
		GameConstants.savedEntries = new byte[9][9];
		GameConstants.savedNotes = new byte[9][9][GameConstants.notesPerCell];
		SudokuState state = state(0, 0);
		state.current = new byte[9][9];
		state.working = new byte[9][9];
		state.entries = new byte[9][9];
		state.given = new byte[9][9];
		state.candidates = new byte[9][9][GameConstants.notesPerCell];
		// visited is private, so it is set by reflection.
		Field visited = SudokuState.class.getDeclaredField("visited");
		visited.setAccessible(true);
		visited.set(state, new boolean[9][9]);
		state.setCell(0, 1, (byte) 5);
		assertEquals(5, state.working[0][1]);
		state.candidates[0][2][0] = 3;
		// A second 5 in row 0 breaks the row rule: the value still goes into current and
		// savedCurrent, but working is set to -1 and the cell's notes are cleared.
		state.setCell(0, 2, (byte) 5);
		assertEquals(5, state.current[0][2]);
		assertEquals(-1, state.working[0][2]);
		assertEquals(-1, state.candidates[0][2][0]);
		assertEquals(5, GameConstants.savedCurrent[0][2]);

		// A note saved with saveCandidate survives clearCell with false and is removed by
		// clearCell with true.
		state.candidates[0][2][1] = 4;
		state.saveCandidate(0, 2, 1);
		state.clearCell(0, 2, false);
		assertEquals(-1, state.current[0][2]);
		assertEquals(-1, GameConstants.savedCurrent[0][2]);
		assertEquals(4, GameConstants.savedNotes[0][2][1]);
		state.clearCell(0, 2, true);
		assertEquals(-1, GameConstants.savedNotes[0][2][1]);
	}

	@Test
	public void theStopwatchFreezesAndResumesWithoutTheFrozenTime() throws Exception
	{
		Stopwatch clock = new Stopwatch();
		long begin = System.currentTimeMillis();
		clock.resume();
		// Setting 5 seconds while running makes the clock read 5 plus the time it has run.
		clock.setElapsedSeconds(5);
		clock.freeze();
		long frozen = System.currentTimeMillis();
		int atFreeze = clock.getSeconds();
		// While frozen, a 1.1 s sleep must not change the reading.
		Thread.sleep(1100);
		assertEquals(atFreeze, clock.getSeconds());
		long resumed = System.currentTimeMillis();
		clock.resume();
		Thread.sleep(1100);
		int seconds = clock.getSeconds();
		// the 5 set plus the running time alone, at least 1.1 s, however slow the machine
		long running = frozen - begin + System.currentTimeMillis() - resumed;
		// The lower bound 6 is the 5 set plus the second 1.1 s sleep; the upper bound adds only
		// the measured running intervals, so any frozen time that was counted would go over it.
		assertTrue(seconds + " s", seconds >= 6 && seconds <= 5 + running / 1000);
	}

	/**
	 * Mode 2 also needs the static regionIds, taken from the 20 layouts by puzzle % 20, so puzzle
	 * 23 uses layout 3; being static, it applies to every state until it is set again.
	 */
	private static SudokuState state(int mode, int puzzle)
	{
		SudokuState state = new SudokuState();
		state.setMode(mode);
		if (mode == 2)
		{
			SudokuState.regionIds = BoardLoader.parseBoard(BoardLoader.regionLayouts[puzzle % 20]);
		}
		return state;
	}

	/**
	 * True only if all 81 cells pass isValidPlacement; it stops at the first cell that fails.
	 */
	private static boolean valid(SudokuState state, byte[][] grid)
	{
		for (int i = 0; i < 81; i++)
		{
			if (!state.isValidPlacement(grid, i / 9, i % 9))
			{
				return false;
			}
		}
		return true;
	}

	private static byte[][] solution(String file, int n) throws Exception
	{
		// FILES.indexOf turns the name into a slot, and entry 2n+1 is the solution that follows
		// puzzle n in the puzzle-then-solution layout, so n=0 gives entry 1.
		return new BoardLoader().loadBoard(java.util.Arrays.asList(FILES).indexOf(file), 2 * n + 1);
	}

	/**
	 * Reads the next 81 bytes row by row into a 9x9 grid and leaves the stream at the next board.
	 */
	private static byte[][] board(DataInputStream in) throws Exception
	{
		byte[][] b = new byte[9][9];
		for (int i = 0; i < 81; i++)
		{
			b[i / 9][i % 9] = in.readByte();
		}
		return b;
	}
}
