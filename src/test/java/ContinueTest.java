/*
 * Leaves a game holding one solved digit and one note, continues it from the Play menu, then does
 * so again after exiting and restarting on the same file store; col and digit carry the chosen
 * cell from the test into continueAndCheck.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class ContinueTest
{
	private int col;
	private int digit;

	@Test
	public void continueRestoresTheBoardNotesAndTimeAlsoAfterARestart() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Emulator.start("file");
		Emulator.toMainMenuAfterStart();
		Emulator.play("cmd_qp", 0);
		Object board = Emulator.get(Emulator.session(), "board");
		byte[][] given = (byte[][]) Emulator.get(board, "given");
		// Stops at the first column where this cell and the next are both empty, so the digit and
		// the note both land on cells that are not given.
		while (given[0][col] != -1 || given[0][col + 1] != -1)
		{
			col++;
			Emulator.key(Emulator.RIGHT);
		}
		digit = ((byte[][]) Emulator.get(board, "solution"))[0][col];
		Emulator.key('0' + digit);
		Emulator.key(Emulator.RIGHT);
		Emulator.key('*');
		Emulator.key('4');
		Emulator.await("a second played", () -> Emulator.num(Emulator.game("GameConstants"), "elapsedSeconds") >= 1);

		// back to the main menu: the board and time are saved
		Emulator.quitToMainMenu();
		int seconds = ((Integer) Emulator.get("GameConstants", "elapsedSeconds")).intValue();
		assertTrue(seconds >= 1);
		continueAndCheck(seconds);

		// leave again, close the app and start it anew
		Emulator.quitToMainMenu();
		Emulator.exit();
		Emulator.start("file");
		Emulator.toMainMenuAfterStart();
		continueAndCheck(seconds);
	}

	private void continueAndCheck(int seconds) throws Exception
	{
		Emulator.choose("cmd_play");
		Emulator.awaitState(100);
		assertEquals("modeMenu2", Emulator.get(Emulator.menu(), "configName"));
		// FIRE takes the item selected on arrival in modeMenu2, and the board state 102 must
		// follow with no puzzle choice in between.
		Emulator.key(Emulator.FIRE);
		Emulator.awaitState(102);
		Object board = Emulator.get(Emulator.session(), "board");
		assertEquals(digit, ((byte[][]) Emulator.get(board, "current"))[0][col]);
		assertEquals(4, ((byte[][][]) Emulator.get(board, "candidates"))[0][col + 1][0]);
		// the running clock is mirrored into the saved timer
		Emulator.await("the saved time", () -> Emulator.num(Emulator.game("GameConstants"), "elapsedSeconds") >= seconds);
	}
}
