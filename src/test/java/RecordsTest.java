import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest
{
	@Test
	public void theSudokuAndBoardRecordsRoundTripAndStringSourceLooksUpByOffset() throws Exception
	{
		Emulator.toMainMenu();
		Class<?> state = Emulator.game("GameConstants");
		Class<?> screen = Emulator.game("MenuScreen");

		((int[][]) state.getField("offsets").get(null))[6][3] = 1234;
		((int[]) state.getField("scores").get(null))[9] = 199;
		state.getField("score").setInt(null, 77);
		((byte[]) state.getField("buffer").get(null))[4] = 1;
		state.getField("phaseA").setInt(null, 1);
		state.getField("phaseB").setInt(null, 5);
		state.getField("timer").setInt(null, 3600);
		state.getField("selectedIndex").setInt(null, 9);
		((byte[][]) state.getField("number").get(null))[8][7] = 6;
		((byte[][]) state.getField("origNumber").get(null))[0][1] = 2;
		((byte[][]) state.getField("scratchBoard").get(null))[4][4] = 9;
		((byte[][]) state.getField("solvedBoard").get(null))[3][5] = -1;
		((byte[][][]) state.getField("cellLayers").get(null))[2][3][5] = 8;
		screen.getMethod("saveGameState").invoke(null);

		// loading resets every field to its default first, then reads both records back
		screen.getMethod("loadGameState", boolean.class).invoke(Emulator.menuScreen(), Boolean.TRUE);
		assertEquals(1234, ((int[][]) state.getField("offsets").get(null))[6][3]);
		assertEquals(199, ((int[]) state.getField("scores").get(null))[9]);
		assertEquals(77, state.getField("score").getInt(null));
		assertArrayEquals(new byte[] {1, 0, 0, 0, 1, 0, 0, 0, 0, 0}, (byte[]) state.getField("buffer").get(null));
		assertEquals(1, state.getField("phaseA").getInt(null));
		assertEquals(5, state.getField("phaseB").getInt(null));
		assertEquals(3600, state.getField("timer").getInt(null));
		assertEquals(9, state.getField("selectedIndex").getInt(null));
		assertEquals(6, ((byte[][]) state.getField("number").get(null))[8][7]);
		assertEquals(2, ((byte[][]) state.getField("origNumber").get(null))[0][1]);
		assertEquals(9, ((byte[][]) state.getField("scratchBoard").get(null))[4][4]);
		assertEquals(-1, ((byte[][]) state.getField("solvedBoard").get(null))[3][5]);
		assertEquals(8, ((byte[][][]) state.getField("cellLayers").get(null))[2][3][5]);

		// a text read through its offset is the one a full read caches
		Object source = Emulator.game("StringSource").newInstance();
		String direct = (String) source.getClass().getMethod("getText", int.class).invoke(source, 5);
		source.getClass().getMethod("loadAllTexts").invoke(source);
		assertEquals(direct, source.getClass().getMethod("getText", int.class).invoke(source, 5));
		assertEquals("Easy", ((String[]) Emulator.get("Strings", "listF"))[0]);
	}
}
