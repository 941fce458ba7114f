/*
 * Walks the options menu (mode 14) through its sound, assist, language and reset entries, checking
 * that each one changes the game's static state. Reset is tested by first planting non-default
 * coins and puzzle progress, then confirming the dialog and waiting through mode 54 back to 14,
 * after which the defaults and the highlight setting are restored and a sudoku record can be
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class OptionsTest
{
	@Test
	public void soundAssistLanguageAndResetWithConfirm() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose("cmd_option");
		Emulator.awaitMode(14);
		Object options = Emulator.menu();

		// sound was switched on at the first run; the toggle turns it off and shows "Sound off"
		Emulator.choose("cmd_sound");
		Emulator.awaitEquals(Boolean.FALSE, () -> Emulator.get("Display2", "soundOn"));
		// getItemOption(0) gives the label of the first option, which now reads Sound off.
		assertEquals("Sound off", options.getClass().getMethod("getItemOption", int.class).invoke(options, 0));
		Emulator.choose("cmd_assist");
		Emulator.awaitEquals(Boolean.FALSE, () -> Emulator.get("SudokuGame", "highlightEnabled"));

		// the chosen language is applied and the options come back
		Emulator.choose("cmd_lang");
		Emulator.awaitMode(0);
		// Fire in the language mode applies the highlighted language; previousMode 0 then shows
		// the options were reached from that mode.
		Emulator.key(Emulator.FIRE);
		Emulator.awaitMode(14);
		assertEquals(0, Emulator.get(Emulator.menuScreen(), "previousMode"));

		// 99 coins and a nextPuzzle of all 5s differ from what reset must restore: 30 coins and
		// puzzle 0.
		Emulator.game("GameConstants").getField("savedCoins").setInt(null, 99);
		Emulator.game("GameConstants").getField("nextPuzzle").set(null, new int[] {5, 5, 5, 5, 5, 5, 5, 5, 5, 5});
		Emulator.choose("cmd_reset");
		Emulator.awaitDialog("cfmReset");
		// The left soft key confirms the reset question.
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.awaitMode(54);
		Emulator.awaitMode(14);
		assertEquals(30, Emulator.get("GameConstants", "savedCoins"));
		assertEquals(0, ((int[]) Emulator.get("GameConstants", "nextPuzzle"))[9]);
		assertEquals(Boolean.TRUE, Emulator.get("SudokuGame", "highlightEnabled"));
		assertNotNull(Emulator.game("Display2").getMethod("loadRecord", String.class).invoke(null, "sudoku"));
	}
}
