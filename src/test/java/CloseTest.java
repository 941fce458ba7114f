/*
 * Closes the MIDlet while the licence screen is up, then starts again on the same file store and
 * still finds the first-run 30 coins and first theme, since nothing was saved over them.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CloseTest
{
	@Test
	public void closingOnTheLicenceScreenLeavesTheFirstRunValues() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Emulator.start("file");
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		// as the host's Close MIDlet (a phone's end key) does
		MIDletBridge.getMIDletAccess().destroyApp(true);

		Emulator.start("file");
		Emulator.toMainMenuAfterStart();
		assertEquals(30, Emulator.get("GameConstants", "savedCoins"));
		assertEquals(1, ((byte[]) Emulator.get("GameConstants", "themeUnlocked"))[0]);
	}
}
