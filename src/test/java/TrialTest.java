import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TrialTest
{
	@Test
	public void theTrialGatesAskForActivationAndBackReturnsToTheGame() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose("cmd_play");
		Emulator.awaitState(100);
		Emulator.choose("cmd_dp");
		backFromTheStatusScreen();
		Emulator.choose("cmd_sdp");
		backFromTheStatusScreen();
		Emulator.choose("cmd_qp");
		Emulator.awaitState(103);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.choose("cmd_one");
		backFromTheStatusScreen();
		Emulator.choose("cmd_two");
		backFromTheStatusScreen();
		assertEquals(103, Emulator.state());
	}

	private static void backFromTheStatusScreen() throws Exception
	{
		Emulator.await("the status screen", () -> Emulator.current() instanceof Form);
		assertTrue(Emulator.current().getTitle().endsWith("is not activated"));
		Emulator.command("Back");
		resume();
	}

	/**
	 * Back on the canvas, which the emulator hid once, RESUME goes on.
	 */
	static void resume() throws Exception
	{
		Emulator.await("the game canvas", () -> Emulator.current().getClass().getName().equals("Display2"));
		Object canvas = Emulator.get("Display2", "gameDisplay");
		Emulator.await("SUSPENDED", () -> Boolean.TRUE.equals(Emulator.get(canvas, "suspended")));
		Emulator.key(Emulator.LEFT_SOFT);
		assertFalse(((Boolean) Emulator.get(canvas, "suspended")).booleanValue());
	}
}
