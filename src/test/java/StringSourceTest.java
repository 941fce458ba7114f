import static org.junit.Assert.assertEquals;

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
		assertEquals("Easy", ((String[]) Emulator.get("Strings", "listF"))[0]);
	}
}
