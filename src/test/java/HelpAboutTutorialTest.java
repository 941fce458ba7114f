/*
 * Drives the running game with key presses and menu choices to check three main-menu entries: help
 * returns to whichever mode opened it, About shows the JAD version in place of its placeholder,
 * and the tutorial opens a page and comes back. Each step sends input and then blocks in an await
 * until the expected mode appears, so the order of presses matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HelpAboutTutorialTest
{
	@Test
	public void helpAboutWithTheVersionAndATutorialPage() throws Exception
	{
		Emulator.toMainMenu();
		// help from the pause menu goes back there, and later help from the main menu to the main menu
		Emulator.play("cmd_qp", 0);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(8);
		Emulator.choose("cmd_help");
		Emulator.awaitMode(11);
		// The right soft key leaves help, and landing on mode 8 rather than 4 shows that help
		// returned to the mode it was opened from.
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(8);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(30);
		Emulator.quitToMainMenu();
		Emulator.choose("cmd_help");
		Emulator.awaitMode(11);
		// Help opened from the main menu uses the tfHelpGame configuration, which is read by
		// reflection from the current menu object.
		assertEquals("tfHelpGame", Emulator.get(Emulator.menu(), "configName"));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(4);

		Emulator.choose("cmd_about");
		Emulator.awaitMode(10);
		String text = Arrays.toString((String[]) Emulator.get(Emulator.menu(), "labels"));
		// the MIDlet-Version of the JAD stands in for <version>
		assertTrue(text, text.contains("1.0.0") && !text.contains("<version>"));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(4);

		Emulator.choose("cmd_tutorial");
		Emulator.awaitMode(53);
		// Two steps right, then fire, pick the third tutorial entry; the page is recognised by its
		// configName tt20 before its mode is checked.
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		Emulator.await("the jigsaw page", () -> Emulator.menu() != null && "tt20".equals(Emulator.get(Emulator.menu(), "configName")));
		assertEquals(51, Emulator.mode());
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitMode(53);
	}
}
