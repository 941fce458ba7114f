/*
 * Walks the emulated game through gated menu choices and checks that each one opens a Form whose
 * title ends "is not activated", from which Back and a resume return to the canvas. Call the
 * helper right after each gated choice, since it waits for that Form.
 */
import static org.junit.Assert.assertEquals;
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
		// Still 103 after the last gate: Back returned to the menu it left.
		assertEquals(103, Emulator.state());
	}

	private static void backFromTheStatusScreen() throws Exception
	{
		// Waiting first keeps the title check from reading the canvas before the Form appears.
		Emulator.await("the status screen", () -> Emulator.current() instanceof Form);
		assertTrue(Emulator.current().getTitle().endsWith("is not activated"));
		Emulator.command("Back");
		// back on the canvas, which the emulator hid once, RESUME goes on
		Emulator.resume();
	}
}
