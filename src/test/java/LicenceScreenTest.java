/*
 * Starts the game twice on the licence screen: the first time Activate opens the client's list of
 * three activation methods, and the second time Trial goes straight to the game canvas, Display2,
 * without activating.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class LicenceScreenTest
{
	@Test
	public void activateOpensTheClientsListAndTrialStartsTheGame() throws Exception
	{
		Emulator.start();
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		List list = (List) LicenceHost.fire("Activate", "Activate");
		assertArrayEquals(new String[] {"By SMS", "By code", "By point card"}, new String[] {list.getString(0), list.getString(1), list.getString(2)});

		// Starting again puts the licence screen back, so Trial is pressed from the same screen as
		// Activate was.
		Emulator.start();
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		LicenceHost.fire("Trial", null);
		assertEquals("Display2", Emulator.current().getClass().getName());
		assertFalse((Boolean) Emulator.game("Licence").getMethod("isActivated").invoke(null));
	}
}
