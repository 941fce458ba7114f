import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstRunTest
{
	@Test
	public void loadingLanguageSoundIntroTitleAndTheMainMenu() throws Exception
	{
		Emulator.start();
		Emulator.trial();
		// a full loading bar, then a first run (no "Menu" record) passes the language step, which
		// applies English, on to the sound question
		Emulator.awaitMode(1);
		assertEquals(50, Emulator.get(Emulator.menuScreen(), "stateStep"));
		assertEquals(0, Emulator.get(Emulator.menuScreen(), "previousMode"));
		assertEquals("en", Emulator.get(Emulator.menuScreen(), "languageCode"));
		assertEquals("cfmSound", Emulator.get(Emulator.menu(), "caption"));
		Emulator.key(Emulator.LEFT_SOFT);
		assertTrue(((Boolean) Emulator.get("Display2", "soundOn")).booleanValue());
		// intro, outro, then the title waits for a key
		Emulator.awaitMode(2);
		Emulator.awaitMode(3);
		Emulator.await("the title", () -> Emulator.mode() == 22);
		Thread.sleep(300);
		assertEquals(22, Emulator.mode());
		Emulator.key(Emulator.FIRE);
		Emulator.awaitMode(4);
		assertEquals("mainMenu2", Emulator.get(Emulator.menu(), "caption"));
	}
}
