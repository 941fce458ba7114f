import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FirstRunTest
{
	@Test
	public void loadingLanguageSoundIntroTitleAndTheMainMenu() throws Exception
	{
		Emulator.start();
		Emulator.trial();
		// a first run (no "Menu" record) waits on the language menu until a language is chosen,
		// then asks about sound
		Emulator.awaitMode(0);
		assertEquals("languageMenu", Emulator.get(Emulator.menu(), "configName"));
		Emulator.frames(15);
		assertEquals(0, Emulator.mode());
		Emulator.key(Emulator.FIRE);
		Emulator.awaitMode(1);
		assertEquals(0, Emulator.get(Emulator.menuScreen(), "previousMode"));
		assertEquals("en", Emulator.get(Emulator.menuScreen(), "languageCode"));
		assertEquals("cfmSound", Emulator.get(Emulator.menu(), "configName"));
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.awaitEquals(Boolean.TRUE, () -> Emulator.get("Display2", "soundOn"));
		// intro, outro, then the title waits for a key
		Emulator.awaitMode(2);
		Emulator.awaitMode(3);
		Emulator.await("the title", () -> Emulator.mode() == 22);
		Emulator.frames(15);
		assertEquals(22, Emulator.mode());
		Emulator.key(Emulator.FIRE);
		Emulator.awaitMode(4);
		assertEquals("mainMenu2", Emulator.get(Emulator.menu(), "configName"));
	}
}
