import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LicenceCardTest
{
	@Test
	public void aCardNumberOfTheWrongLengthIsRefusedAndOneOf15GoesOnToTheSmsRequest() throws Exception
	{
		Emulator.start();
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		LicenceHost.activate(2, "Point card");
		LicenceHost.type("12345678901234");
		LicenceHost.fire("OK", "Invalid number");
		// OK on the error screen leads to a screen with no title, which is why null is the title
		// waited for.
		LicenceHost.fire("OK", null);

		LicenceHost.activate(2, "Point card");
		LicenceHost.type("ABCDE1234567890");
		LicenceHost.fire("OK", "Before you activate");
		LicenceHost.fire("Accept", "Terms of use");
		LicenceHost.fire("OK", "Do not close the application");
		Emulator.command("OK");
		Emulator.await("the request", () -> LicenceHost.requests().length == 1);
		// the card number and the accepted-terms flag end the request
		assertTrue(LicenceHost.requests()[0][1].endsWith("ABCDE1234567890Y"));
		// Having sent the request alone does not mark the product as activated.
		assertEquals(Boolean.FALSE, LicenceHost.call("productIsActivated"));
	}
}
