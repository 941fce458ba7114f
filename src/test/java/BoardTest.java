/*
 * Drives a quick-play board with key presses and checks the cursor, digit entry, clearing, notes
 * and the highlight switch against the board's arrays. A digit that clashes with its row shows in
 * current but leaves working at -1, while the solution's digit reaches working.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest
{
	@Test
	public void cursorWrapsDigitsNotesClearAndHighlighting() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.play("cmd_qp", 0);
		Object game = Emulator.session();
		Object board = Emulator.get(game, "board");
		byte[][] given = (byte[][]) Emulator.get(board, "given");
		byte[][] solution = (byte[][]) Emulator.get(board, "solution");

		// From the top-left corner, LEFT and UP wrap the cursor to column 8 and row 8; RIGHT and
		// DOWN then wrap it back to 0, 0.
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.UP);
		Emulator.awaitEquals(8, () -> Emulator.num(game, "selectedCol"));
		Emulator.awaitEquals(8, () -> Emulator.num(game, "selectedRow"));
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.DOWN);
		int col = 0;
		while (given[0][col] != -1)
		{
			col++;
			Emulator.key(Emulator.RIGHT);
		}
		final int emptyCol = col;
		Emulator.awaitEquals(emptyCol, () -> Emulator.num(game, "selectedCol"));
		Emulator.awaitEquals(0, () -> Emulator.num(game, "selectedRow"));

		// a digit already in the row breaks the rule: kept as entered, not in the working board
		int wrong = 0;
		// Keeps the last given digit of row 0: with givens 4 at column 2 and 9 at column 5, wrong
		// ends as 9, a digit the row already holds.
		for (int c = 0; c < 9; c++)
		{
			wrong = given[0][c] != -1 ? given[0][c] : wrong;
		}
		Emulator.key('0' + wrong);
		Emulator.awaitEquals(wrong, () -> (int) ((byte[][]) Emulator.get(board, "current"))[0][emptyCol]);
		assertEquals(-1, ((byte[][]) Emulator.get(board, "working"))[0][col]);
		Emulator.key('0' + solution[0][col]);
		Emulator.awaitEquals((int) solution[0][col], () -> (int) ((byte[][]) Emulator.get(board, "working"))[0][emptyCol]);
		Emulator.key('#');
		Emulator.awaitEquals(-1, () -> (int) ((byte[][]) Emulator.get(board, "current"))[0][emptyCol]);

		// In note mode, 3 and 7 fill the cell's first two candidate slots in the order typed, and
		// the cell's digit stays empty.
		Emulator.key('*');
		Emulator.awaitEquals(Boolean.TRUE, () -> Emulator.get(game, "noteMode"));
		Emulator.key('3');
		Emulator.key('7');
		byte[] notes = ((byte[][][]) Emulator.get(board, "candidates"))[0][col];
		Emulator.awaitEquals(7, () -> (int) notes[1]);
		assertEquals(3, notes[0]);
		assertEquals(-1, ((byte[][]) Emulator.get(board, "current"))[0][col]);
		Emulator.key('*');
		Emulator.awaitEquals(Boolean.FALSE, () -> Emulator.get(game, "noteMode"));

		boolean highlight = ((Boolean) Emulator.get("SudokuGame", "highlightEnabled")).booleanValue();
		Emulator.key(Emulator.FIRE);
		Emulator.awaitEquals(!highlight, () -> Emulator.get("SudokuGame", "highlightEnabled"));
		Emulator.key('0');
		Emulator.awaitEquals(highlight, () -> Emulator.get("SudokuGame", "highlightEnabled"));
	}
}
