/*
 * Picks the third font in Options and checks that the tentative-digit slot now holds that font's
 * 224 character widths from /fonts/F32.chw, then wraps a text at width 1 with the default slot's
 * font.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class FontTest
{
	@Test
	public void theChosenFontReplacesTheDigitFonts() throws Exception
	{
		Emulator.toMainMenu();
		Emulator.choose("cmd_option");
		Emulator.awaitMode(14);
		Emulator.choose("cmd_font");
		Emulator.awaitMode(52);
		assertEquals(5, ((String[][]) Emulator.get(Emulator.menu(), "itemsTable")).length);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Emulator.awaitMode(54);
		Emulator.awaitMode(14);
		assertEquals(2, Emulator.get("SudokuGame", "fontIndex"));
		Object[] slots = (Object[]) Emulator.get("Renderer", "slots");
		int fifth = ((Integer) Emulator.get("Renderer", "SLOT_TENTATIVE")).intValue();
		assertArrayEquals(widths("F32"), (byte[]) Emulator.get(slots[fifth], "charWidths"));

		// a word wider than the line is a line of its own, and trailing spaces end the text
		Object font = slots[((Integer) Emulator.get("Renderer", "SLOT_DEFAULT")).intValue()];
		Method wrap = font.getClass().getMethod("wrapText", String.class, int.class);
		Object[] lines = new Object[1];
		// wrapText runs on a daemon thread so that, if it never returns, the thirty-second await
		// fails the test and the thread keeps nothing alive; a failure's cause is stored as the
		// result so the assert shows it.
		Thread wrapping = new Thread(() -> {
			try
			{
				lines[0] = wrap.invoke(font, "Unbreakable word  ", 1);
			}
			catch (Exception e)
			{
				lines[0] = new Object[] {e.getCause()};
			}
		});
		wrapping.setDaemon(true);
		wrapping.start();
		Emulator.await("the wrapped lines", () -> lines[0] != null);
		// At width 1 each word takes a line of its own, and the two trailing spaces leave one
		// empty last line.
		assertArrayEquals(new Object[] {"Unbreakable", "word", ""}, (Object[]) lines[0]);
	}

	private static byte[] widths(String font) throws Exception
	{
		byte[] b = new byte[224];
		new DataInputStream(FontTest.class.getResourceAsStream("/fonts/" + font + ".chw")).readFully(b);
		return b;
	}
}
