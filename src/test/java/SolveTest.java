import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class SolveTest
{
	@Test
	public void theLastDigitFinishesShowsTheResultAndRecordsAndTheNextGameTakesTheNextPuzzle() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.play("cmd_qp", 0);
		Emulator.solve();
		Object game = Emulator.session();
		Emulator.await("the finish", () -> Emulator.get(game, "stage").equals(4));
		// the finish walks every cell, then the result waits for its time or a key
		Emulator.await("the finish animation", () -> Emulator.num(game, "animRow") == -1);
		Emulator.awaitState(107);
		int[] stats = ((int[][]) Emulator.get("GameConstants", "offsets"))[0];
		assertEquals(1, stats[5]);
		assertEquals(1, stats[7]);
		assertEquals(100, stats[0]);
		assertTrue(stats[2] > 0 && stats[3] == stats[6]);
		// 30 coins, 5 for an easy puzzle and 5 for the first best time
		assertEquals(40, Emulator.game("SudokuGame").getField("coins").getInt(null));
		assertEquals(40, Emulator.get("GameConstants", "score"));
		assertEquals(1, ((int[]) Emulator.get("GameConstants", "scores"))[0]);

		// the records go left and right through the difficulties, back returns to them
		Emulator.key(Emulator.RIGHT);
		assertEquals(1, Emulator.get("MenuController", "selectedLevel"));
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitState(103);
		Emulator.choose("cmd_one");
		// a game was started before, so a new one asks first
		Emulator.await("the new game question", () -> Emulator.dialog() != null);
		assertEquals("cfmNewGame", Emulator.get(Emulator.dialog(), "caption"));
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.awaitState(102);
		byte[] second = new byte[81];
		DataInputStream in = new DataInputStream(SolveTest.class.getResourceAsStream("/data/boardEasy.bin"));
		in.skipBytes(162);
		in.readFully(second);
		byte[][] given = (byte[][]) Emulator.get(Emulator.get(Emulator.session(), "board"), "given");
		for (int r = 0; r < 9; r++)
		{
			for (int c = 0; c < 9; c++)
			{
				assertEquals(second[r * 9 + c] == 0 ? -1 : second[r * 9 + c], given[r][c]);
			}
		}
	}
}
