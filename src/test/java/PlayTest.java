/*
 * Starts a classic game at level 0 and checks the board it opens on: stage 2, puzzle slot 0, every
 * given cell either -1 or equal to the solution, at least 40 clues, and an elapsedSeconds count
 * that rises while waiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
	@Test
	public void classicEasyOpensTheBoardWithTheTimeRunning() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.play("cmd_qp", 0);
		Object game = Emulator.session();
		assertEquals(2, Emulator.get(game, "stage"));
		assertEquals(0, Emulator.get("GameConstants", "puzzleSlot"));
		Object board = Emulator.get(game, "board");
		byte[][] given = (byte[][]) Emulator.get(board, "given");
		byte[][] solution = (byte[][]) Emulator.get(board, "solution");
		int clues = 0;
		for (int r = 0; r < 9; r++)
		{
			for (int c = 0; c < 9; c++)
			{
				assertTrue(given[r][c] == -1 || given[r][c] == solution[r][c]);
				clues += given[r][c] == -1 ? 0 : 1;
			}
		}
		assertTrue(clues >= 40);
		// Waiting for a one-second rise instead of sleeping a fixed time keeps the check from
		// depending on exact timing.
		int before = Emulator.num(Emulator.game("GameConstants"), "elapsedSeconds");
		Emulator.await("the time running", () -> Emulator.num(Emulator.game("GameConstants"), "elapsedSeconds") >= before + 1);
	}
}
