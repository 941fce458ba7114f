import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void okSavesAndEndsTheMIDletAndTheNextStartSkipsTheLanguage() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Emulator.start("file");
		Emulator.toMainMenuAfterStart();
		Emulator.exit();
		File store = new File(System.getProperty("user.home"), ".microemulator");
		for (String record : new String[] {"Menu", "sudoku", "board"})
		{
			assertNotNull(record, find(store, record + ".rs"));
		}

		// a second start reads the "Menu" record and goes from the loading bar to the sound
		// question without the language step; Cancel leaves the sound off
		Emulator.start("file");
		Emulator.trial();
		Emulator.awaitMode(1);
		assertEquals(12, Emulator.get(Emulator.menuScreen(), "previousMode"));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(2);
		Emulator.awaitEquals(Boolean.FALSE, () -> Emulator.get("Display2", "soundOn"));
	}

	private static File find(File dir, String name)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			File found = files[i].isDirectory() ? find(files[i], name) : files[i].getName().equals(name) ? files[i] : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
