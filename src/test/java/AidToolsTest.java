import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AidToolsTest
{
	@Test
	public void aToolIsRefusedWithoutCoinsOrUseAndABoughtOneWorksForItsPrice() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.play("cmd_qp", 0);
		Object game = Emulator.session();
		Object board = Emulator.get(game, "board");
		byte[][] given = (byte[][]) Emulator.get(board, "given");
		byte[][] solution = (byte[][]) Emulator.get(board, "solution");
		Class<?> sudoku = game.getClass();
		assertEquals(30, sudoku.getField("coins").getInt(null));

		// on a given cell, auto note (tool 0) does not apply
		int col = 0;
		while (given[0][col] == -1)
		{
			col++;
		}
		for (int i = 0; i < col; i++)
		{
			Emulator.key(Emulator.RIGHT);
		}
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.awaitEquals(3, () -> Emulator.get(game, "stage"));
		// refused: the frame that read the key leaves the tool menu
		Emulator.key(Emulator.FIRE);
		assertEquals(3, Emulator.get(game, "stage"));
		assertEquals(30, sudoku.getField("coins").getInt(null));
		Emulator.key(Emulator.RIGHT_SOFT);

		// on an empty cell, auto-entry (tool 1, 3 coins) writes the solution
		while (given[0][col] != -1)
		{
			col = (col + 1) % 9;
			Emulator.key(Emulator.RIGHT);
		}
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		Emulator.await("auto-entry", () -> Emulator.get(game, "stage").equals(2));
		assertEquals(solution[0][col], ((byte[][]) Emulator.get(board, "current"))[0][col]);
		assertEquals(27, sudoku.getField("coins").getInt(null));

		// box refill (tool 3) costs 15: with 14 coins it is refused
		sudoku.getField("coins").setInt(null, 14);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.FIRE);
		assertEquals(3, Emulator.get(game, "stage"));
		assertEquals(14, sudoku.getField("coins").getInt(null));
		// with 15 it empties the box and fills it from the solution
		sudoku.getField("coins").setInt(null, 15);
		Emulator.key(Emulator.FIRE);
		Emulator.await("box refill", () -> Emulator.get(game, "stage").equals(2));
		int boxRow = 0, boxCol = col / 3 * 3;
		for (int i = 0; i < 9; i++)
		{
			assertEquals(solution[boxRow + i / 3][boxCol + i % 3], ((byte[][]) Emulator.get(board, "current"))[boxRow + i / 3][boxCol + i % 3]);
		}
		assertEquals(0, sudoku.getField("coins").getInt(null));
	}
}
