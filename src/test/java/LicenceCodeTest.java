/*
 * Enters an eight-digit code that the client rejects, then checks that Close on the Activation
 * failed page returns to the game canvas, the product stays unactivated with client status 8001,
 * and no SMS request was sent.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LicenceCodeTest
{
	@Test
	public void aWrongCodeShowsTheFailedPageWhoseCloseGoesBack() throws Exception
	{
		Emulator.start();
		Emulator.await("the licence screen", () -> Emulator.current() instanceof Form);
		LicenceHost.activate(1, "Enter activation code");
		LicenceHost.type("12345678");
		LicenceHost.fire("OK", "Activation failed");
		// back to the screen the client was given, the game canvas
		LicenceHost.fire("Close", null);
		assertEquals("Display2", Emulator.current().getClass().getName());
		assertEquals(Boolean.FALSE, LicenceHost.call("productIsActivated"));
		assertEquals(8001, LicenceHost.call("pasClientStatus"));
		assertEquals(0, LicenceHost.requests().length);
	}
}
