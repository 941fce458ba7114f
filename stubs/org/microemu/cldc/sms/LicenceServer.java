package org.microemu.cldc.sms;

import java.util.Vector;

/**
 * Stand-in for the licence server, not part of the game: it records each request the SMS
 * stand-in hands it (number and text) and refuses every one: it never sends an activation back.
 */
public final class LicenceServer
{
	private static final Vector received = new Vector();

	private LicenceServer()
	{
	}

	static synchronized void receive(String number, String text)
	{
		received.addElement(new String[] {number, text});
	}

	/**
	 * The requests received so far, oldest first, each as {number, text}.
	 */
	public static synchronized String[][] received()
	{
		String[][] copy = new String[received.size()][];
		received.copyInto(copy);
		return copy;
	}
}
