import static org.junit.Assert.assertNotNull;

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
		Emulator.awaitEquals(2, () -> Emulator.selected(ring));
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.LEFT);
		Emulator.key(Emulator.LEFT);
		// the ring wraps: one left of Play is Exit, the last of eight
		Emulator.awaitEquals(7, () -> Emulator.selected(ring));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitDialog("cfmExit");
		// Cancel closes the question and the ring goes on
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.await("the question closed", () -> Emulator.dialog() == null);
		Emulator.choose("cmd_help");
		Emulator.awaitMode(11);

		// a sprite made twice before the bank loads keeps its images after one of them is released
		Object bank = Emulator.game("TileMap").getConstructor(String.class).newInstance("a");
		bank.getClass().getMethod("createSprite", int.class).invoke(bank, 4);
		bank.getClass().getMethod("createSprite", int.class).invoke(bank, 4);
		bank.getClass().getMethod("load").invoke(bank);
		bank.getClass().getMethod("releaseTiles", int.class).invoke(bank, 4);
		assertNotNull(((Object[]) Emulator.get(Emulator.get(bank, "tileSet"), "images"))[8]);
	}
}
