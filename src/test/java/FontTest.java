import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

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
		assertEquals(2, Emulator.get("SudokuGame", "sessionCount"));
		Object[] slots = (Object[]) Emulator.get("Renderer", "slots");
		int fifth = ((Integer) Emulator.get("Renderer", "SLOT_FIFTH")).intValue();
		assertArrayEquals(widths("F32"), (byte[]) Emulator.get(slots[fifth], "charWidths"));
	}

	private static byte[] widths(String font) throws Exception
	{
		byte[] b = new byte[224];
		new DataInputStream(FontTest.class.getResourceAsStream("/fonts/" + font + ".chw")).readFully(b);
		return b;
	}
}
