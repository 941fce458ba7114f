import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SmsActivationTest
{
	@Test
	public void theRequestReachesTheServerWhichNeverAnswersSoRetriesEndInTheProblemScreen() throws Exception
	{
		// a test copy of /config that waits one second, not a minute, for the answer
		LicenceHost.start(23, "1000");
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		// the first time, a note comes before the terms
		LicenceHost.activate(0, "Before you activate");
		LicenceHost.fire("Accept", "Terms of use");
		LicenceHost.fire("OK", "Do not close the application");
		Emulator.command("OK");
		Emulator.await("the request", () -> LicenceHost.requests().length == 1);
		assertEquals(8002, LicenceHost.call("pasClientStatus"));

		Displayable retry = LicenceHost.screen("No reply yet", null);
		Emulator.command("OK");
		Emulator.await("the second request", () -> LicenceHost.requests().length == 2);
		retry = LicenceHost.screen("No reply yet", retry);
		Emulator.command("OK");
		Emulator.await("the third request", () -> LicenceHost.requests().length == 3);
		// no reply to the last attempt either
		LicenceHost.screen("Activation problem", retry);

		String[][] requests = LicenceHost.requests();
		assertEquals(3, requests.length);
		for (String[] request : requests)
		{
			// whole, in the form of a good request: product type, a 20-character id, the price and
			// product id of /config, the encrypted reference (the same each time), the platform
			// info, an empty point card and the answer flag
			assertEquals("+5550000", request[0]);
			assertEquals(request[1], 143, request[1].length());
			assertTrue(request[1], request[1].matches("BPIPA2 \\w{20}0020SUDOKU01[\\w*]{56}\\w{8};en;MicroEmulator;1_{5}0{15}Y"));
			assertEquals(requests[0][1].substring(39, 95), request[1].substring(39, 95));
		}
		assertEquals(8001, LicenceHost.call("pasClientStatus"));
		assertEquals(Boolean.FALSE, LicenceHost.call("productIsActivated"));
		LicenceHost.call("showProductStatus");
		Form status = (Form) LicenceHost.screen("Product status", null);
		assertTrue(((StringItem) status.get(0)).getText().endsWith(":Not activated"));
	}
}
