import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ThemeTest
{
	@Test
	public void thePickerSkipsLockedThemesAndAppliesAnUnlockedOne() throws Exception
	{
		Emulator.toMainMenu();
		// theme 3 earned, the others but the first still locked
		((byte[]) Emulator.get("GameConstants", "themeUnlocked"))[3] = 1;
		Emulator.choose("cmd_option");
		Emulator.awaitMode(14);
		Emulator.choose("cmd_bg");
		Emulator.await("the theme picker", () -> Emulator.mode() == 30
				&& ((Integer) Emulator.get(Emulator.get(Emulator.menuScreen(), "gameController"), "state")).intValue() == 112);
		Object controller = Emulator.get(Emulator.menuScreen(), "gameController");
		Emulator.key(Emulator.LEFT);
		// left of the first theme is the last pane, "all themes"
		Emulator.awaitEquals(10, () -> Emulator.get(controller, "themeIndexPane"));
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		// theme 1 is locked: the frame that read the key leaves the picker as it was
		assertEquals(30, Emulator.mode());
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.RIGHT);
		Emulator.key(Emulator.FIRE);
		Emulator.awaitMode(14);
		Emulator.awaitEquals(3, () -> Emulator.get("SudokuGame", "themeId"));
	}
}
