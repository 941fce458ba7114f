/*
 * Starts the game and checks the licence screen's title and its two command labels against the
 * bundled uitxt resource, which is read as UTF-8 lines of the form KEY:text.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheLicenceScreenTitledFromUitxt() throws Exception
	{
		Emulator.start();
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		// [NAME] stands for the MIDlet-Name of the JAD
		assertEquals(uitxt("MENU1_TITLE").replace("[NAME]", "Sudoku"), Emulator.current().getTitle());
		// The first command must carry the MENU1_LSK text and the second the MENU1_RSK text.
		assertEquals(uitxt("MENU1_LSK"), ((Command) Emulator.commands().get(0)).getLabel());
		assertEquals(uitxt("MENU1_RSK"), ((Command) Emulator.commands().get(1)).getLabel());
	}

	/**
	 * Returns what follows the first line that starts with the key and a colon. The colon keeps a
	 * key from matching a longer key that begins with it, and a key that is not found fails the
	 * test.
	 */
	private static String uitxt(String key) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(StartTest.class.getResourceAsStream("/uitxt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
		{
			if (line.startsWith(key + ":"))
			{
				return line.substring(key.length() + 1);
			}
		}
		throw new AssertionError(key);
	}
}
