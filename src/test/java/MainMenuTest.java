import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void theRingTurnsChoosesAndAsksToExit() throws Exception
	{
		Emulator.toMainMenu();
		Object ring = Emulator.menu();
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		assertEquals(2, Emulator.selected(ring));
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.LEFT);
		// the ring wraps: one left of Play is Exit, the last of eight
		assertEquals(7, Emulator.selected(ring));
		Emulator.key(Emulator.RIGHT_SOFT);
		assertEquals("cfmExit", Emulator.get(Emulator.dialog(), "caption"));
		Emulator.key(Emulator.RIGHT_SOFT);
		assertNull(Emulator.dialog());
		assertEquals(4, Emulator.mode());
		Emulator.choose("cmd_help");
		Emulator.awaitMode(11);
	}
}
