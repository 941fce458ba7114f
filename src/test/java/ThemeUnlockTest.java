import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThemeUnlockTest
{
	@Test
	public void behindTheGateOkAfterAFinishedGameOffersTheThemeTheCoinsReached() throws Exception
	{
		Emulator.toMainMenu();
		// trial restrictions off, as Display2.activate leaves them for an activated product
		Emulator.game("Settings").getField("enabled").setBoolean(null, false);
		Emulator.play("cmd_qp", 2);
		Emulator.solve();
		Emulator.awaitState(107);
		// the records open on the difficulty just played; 30 + 12 + 5 coins reach theme 1's 40
		Emulator.awaitEquals(2, () -> Emulator.get("MenuController", "selectedLevel"));
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.awaitDialog("cfmThemeUnlock");
		Emulator.key(Emulator.LEFT_SOFT);
		// OK applies the theme and the next puzzle starts
		Emulator.awaitState(102);
		assertEquals(1, Emulator.get("SudokuGame", "themeId"));
		assertEquals(1, ((byte[]) Emulator.get("GameConstants", "themeUnlocked"))[1]);

		// records opened from the menus start on Easy, and Back leaves them
		Emulator.quitToMainMenu();
		Emulator.choose("cmd_play");
		Emulator.awaitState(100);
		Emulator.choose("cmd_qp");
		Emulator.awaitState(103);
		Emulator.choose("cmd_two");
		Emulator.awaitState(107);
		Emulator.awaitEquals(0, () -> Emulator.get("MenuController", "selectedLevel"));
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.awaitState(103);
	}
}
