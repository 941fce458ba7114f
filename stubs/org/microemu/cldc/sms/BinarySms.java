package org.microemu.cldc.sms;

import javax.wireless.messaging.BinaryMessage;

/**
 * Part of the SMS stand-in, not of the game: a binary message.
 */
final class BinarySms extends Sms implements BinaryMessage
{
	private byte[] data;

	BinarySms(String address)
	{
		super(address);
	}

	public byte[] getPayloadData()
	{
		return this.data;
	}

	public void setPayloadData(byte[] data)
	{
		this.data = data;
	}
}
