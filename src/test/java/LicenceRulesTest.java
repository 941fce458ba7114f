import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LicenceRulesTest
{
	@Test
	public void theConfigChecksAndTheKeyAndCodeChecksRefuse() throws Exception
	{
		LicenceHost.start(-1, null);
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		assertEquals(Boolean.TRUE, LicenceHost.call("validateJADParameter"));
		// {line, value}: a product id not of 8 characters, a price longer than 4, a price not a
		// number, a negative price
		String[][] broken = {{"0", "SUDOKU012"}, {"1", "00200"}, {"1", "0x2"}, {"1", "-20"}};
		for (String[] line : broken)
		{
			LicenceHost.config(Integer.parseInt(line[0]), line[1]);
			assertEquals(line[1], Boolean.FALSE, LicenceHost.call("validateJADParameter"));
		}
		// a refresh time that is not a number falls back to five minutes
		LicenceHost.config(23, "soon");
		assertEquals(Boolean.TRUE, LicenceHost.call("validateJADParameter"));
		assertEquals(300000, Emulator.get(LicenceHost.client(), "REFRESH_TIME"));
		LicenceHost.config(-1, null);
		assertEquals(Boolean.TRUE, LicenceHost.call("validateJADParameter"));

		// a code of the right form that is not this phone's
		assertEquals(Boolean.FALSE, LicenceHost.call("activateWithCode", "MDAyMDAwMDA="));
		assertEquals(Boolean.FALSE, LicenceHost.call("productIsActivated"));
		assertEquals(8001, LicenceHost.call("pasClientStatus"));
	}
}
