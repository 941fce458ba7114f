import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SolveTest
{
	@Test
	public void theLastDigitFinishesShowsTheRecordsAndOkAsksATrialUserToActivate() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.play("cmd_qp", 1);
		Emulator.solve();
		Object game = Emulator.session();
		Emulator.await("the finish", () -> Emulator.get(game, "stage").equals(4));
		// the finish walks every cell, then the result waits for its time or a key
		Emulator.await("the finish animation", () -> Emulator.num(game, "animRow") == -1);
		Emulator.awaitState(107);
		// the records open on the difficulty just played
		Emulator.awaitEquals(1, () -> Emulator.get("MenuController", "selectedLevel"));
		int[] stats = ((int[][]) Emulator.get("GameConstants", "slotStats"))[1];
		assertEquals(1, stats[5]);
		assertEquals(1, stats[7]);
		assertEquals(100, stats[0]);
		assertTrue(stats[2] > 0 && stats[3] == stats[6]);
		// 30 coins, 8 for a normal puzzle and 5 for the first best time
		assertEquals(43, Emulator.game("SudokuGame").getField("coins").getInt(null));
		assertEquals(43, Emulator.get("GameConstants", "savedCoins"));
		assertEquals(1, ((int[]) Emulator.get("GameConstants", "nextPuzzle"))[1]);

		// OK after a finished game asks a trial user to activate, and the solved game is done
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.await("the status screen", () -> Emulator.current() instanceof Form);
		assertEquals(0, Emulator.get("GameConstants", "savedGameFlag"));
		Emulator.command("Back");
		Emulator.resume();
		// back on the main menu, Play offers no Continue of the solved puzzle
		Emulator.awaitMode(4);
		Emulator.choose("cmd_play");
		Emulator.awaitState(100);
		assertEquals("modeMenu", Emulator.get(Emulator.menu(), "configName"));

		// the next game takes the next puzzle
		Emulator.choose("cmd_qp");
		Emulator.awaitState(103);
		Emulator.key(Emulator.RIGHT);
		Emulator.choose("cmd_one");
		Emulator.awaitState(102);
		byte[] second = new byte[81];
		DataInputStream in = new DataInputStream(SolveTest.class.getResourceAsStream("/data/boardNormal.bin"));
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
