/*
 * Checks text loading by reflection on the game's classes. Text 5 read on its own must equal the
 * same text after every text is cached, the first difficulty name must be Easy, and
 * splitAtSeparator must keep a one-character last piece. readText must also assemble a
 * length-prefixed string from a stream that gives at most two bytes per read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class StringSourceTest
{
	@Test
	public void aTextReadThroughItsOffsetIsTheOneAFullReadCaches() throws Exception
	{
		Emulator.toMainMenu();
		Object source = Emulator.game("StringSource").newInstance();
		String direct = (String) source.getClass().getMethod("getText", int.class).invoke(source, 5);
		source.getClass().getMethod("loadAllTexts").invoke(source);
		assertEquals(direct, source.getClass().getMethod("getText", int.class).invoke(source, 5));
		assertEquals("Easy", ((String[]) Emulator.get("Strings", "difficultyNames"))[0]);

		// a one-character last piece is kept
		Method split = Emulator.game("Strings").getDeclaredMethod("splitAtSeparator", String.class);
		split.setAccessible(true);
		assertArrayEquals(new Object[] {"Easy", "B"}, (Object[]) split.invoke(null, "Easy@B"));

		// a text that a stream hands over in pieces is read whole
		Method read = Emulator.game("StringSource").getDeclaredMethod("readText", DataInputStream.class);
		read.setAccessible(true);
		// A length prefix of 5 comes first, then the five characters of Hello.
		ByteArrayInputStream pieces = new ByteArrayInputStream(new byte[] {0, 5, 'H', 'e', 'l', 'l', 'o'})
		{
			@Override
			public synchronized int read(byte[] b, int off, int len)
			{
				// At most 2 bytes per call means one read gets only part of the text, so readText
				// has to keep reading until the full length has arrived.
				return super.read(b, off, Math.min(len, 2));
			}
		};
		assertEquals("Hello", read.invoke(null, new DataInputStream(pieces)));
	}
}
