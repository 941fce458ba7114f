package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;

/**
 * Part of the SMS stand-in, not of the game: a message's address and the time it was sent.
 */
abstract class Sms implements Message
{
	private String address;

	private Date timestamp;

	Sms(String address)
	{
		this.address = address;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public Date getTimestamp()
	{
		return this.timestamp;
	}

	void sent()
	{
		this.timestamp = new Date();
	}
}
