import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class BlockReaderTest
{
	@Test
	public void blocksKeysQuotesEscapesAndComments()
	{
		Vector<?> blocks = new BlockReader().readBlocks("/blocks.cfg");
		assertEquals(2, blocks.size());
		ConfigEntry menu = (ConfigEntry) blocks.get(0);
		assertEquals("mainMenu", menu.name);
		assertEquals("MENU", menu.type);
		// keys are stored upper-case, the quotes go and \n becomes a line break
		assertEquals("two\nlines", menu.getValue("TITLE"));
		assertEquals("[{\"a\",\"A\"},{\"b\",\"B\"}]", menu.getValue("ITEMS"));
		// a later row with the same key wins, an absent key is empty
		assertEquals("second", menu.getValue("LSK"));
		assertEquals("", menu.getValue("RSK"));
		// the last block ends with the file, without END
		assertEquals("x", ((ConfigEntry) blocks.get(1)).getValue("TEXT"));
	}

	@Test
	public void aValueOutsideABlockIsSkippedAndAMissingFileGivesNoBlocks()
	{
		Vector<?> blocks = new BlockReader().readBlocks("/outside.cfg");
		assertEquals(1, blocks.size());
		assertEquals("late", ((ConfigEntry) blocks.get(0)).name);
		assertEquals(0, new BlockReader().readBlocks("/missing.cfg").size());
	}

	@Test
	public void tokensSplitOnOperatorsAndMarksDoNotNest()
	{
		assertEquals(Arrays.asList("a", "=", "b"), BlockReader.tokenize("a=b", false));
		assertEquals(Arrays.asList("{a{b}", "}"), BlockReader.tokenize("{a{b}}", false));
		assertEquals(Arrays.asList("\"x\"", "y"), BlockReader.tokenize("\"x\" , y", true));
	}
}
