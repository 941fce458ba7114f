import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LicenceErrorTest
{
	@Test
	public void aBrokenConfigShowsTheErrorScreenWhoseExitEndsTheMIDlet() throws Exception
	{
		// a product id must have 8 characters
		LicenceHost.start(0, "SUDOKU1");
		// A null previous screen lets any current screen titled Error match.
		Form error = (Form) LicenceHost.screen("Error", null);
		assertEquals("The config file is error!", ((StringItem) error.get(0)).getText());
		assertEquals(1, Emulator.commands().size());
		assertEquals("exit", ((Command) Emulator.commands().get(0)).getLabel());
		// Before exit the context is not the launcher yet, so the later wait really shows the
		// MIDlet ending.
		assertFalse(MIDletBridge.getMIDletContext().isLauncher());
		Emulator.command("exit");
		// the emulator goes back to its launcher
		Emulator.await("the end of the MIDlet", () -> MIDletBridge.getMIDletContext().isLauncher());
		assertNotEquals("SudokuMIDlet", MIDletBridge.getCurrentMIDlet().getClass().getName());
	}
}
