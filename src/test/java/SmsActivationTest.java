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
		assertEquals("+5550000", LicenceHost.requests()[0][0]);
		// product type, then the price and product id of /config
		assertTrue(LicenceHost.requests()[0][1], LicenceHost.requests()[0][1].matches("BPIPA2 .{20}0020SUDOKU01.*"));
		assertEquals(8002, LicenceHost.call("pasClientStatus"));

		Displayable retry = LicenceHost.screen("No reply yet", null);
		Emulator.command("OK");
		Emulator.await("the second request", () -> LicenceHost.requests().length == 2);
		retry = LicenceHost.screen("No reply yet", retry);
		Emulator.command("OK");
		Emulator.await("the third request", () -> LicenceHost.requests().length == 3);
		// no reply to the last attempt either
		LicenceHost.screen("Activation problem", retry);

		assertEquals(3, LicenceHost.requests().length);
		assertEquals(8001, LicenceHost.call("pasClientStatus"));
		assertEquals(Boolean.FALSE, LicenceHost.call("productIsActivated"));
		LicenceHost.call("showProductStatus");
		Form status = (Form) LicenceHost.screen("Product status", null);
		assertTrue(((StringItem) status.get(0)).getText().endsWith(":Not activated"));
	}
}
