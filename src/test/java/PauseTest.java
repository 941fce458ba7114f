/*
 * Opens mode 8 with the right soft key during a level-1 game and checks four things. Resume
 * returns to the running board at stage 2, and the sound toggle flips whatever the setting was.
 * Help comes back to mode 8, and a confirmed quit reaches mode 30 and state 100 with the session
 * gone.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void resumeSoundHelpAndQuitToTheModeMenu() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.play("cmd_qp", 1);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(8);
		Emulator.choose("cmd_resume");
		Emulator.awaitMode(30);
		assertEquals(2, Emulator.get(Emulator.session(), "stage"));

		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(8);
		// The current sound setting is read first so that the check expects its opposite, whether
		// sound was on or off.
		boolean sound = ((Boolean) Emulator.get("Display2", "soundOn")).booleanValue();
		Emulator.choose("cmd_sound");
		Emulator.awaitEquals(!sound, () -> Emulator.get("Display2", "soundOn"));
		Emulator.choose("cmd_help");
		Emulator.awaitMode(11);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(8);

		Emulator.choose("cmd_quit");
		Emulator.awaitDialog("cfmQuitToModeMenu");
		Emulator.key(Emulator.LEFT_SOFT);
		// leaving the game drops its session just after the state changes
		Emulator.await("the mode menu without the game", () -> Emulator.mode() == 30 && Emulator.state() == 100
				&& Emulator.session() == null);
	}
}
