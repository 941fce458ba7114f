package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

/**
 * Part of the SMS stand-in, not of the game: a text message.
 */
final class TextSms extends Sms implements TextMessage
{
	private String text;

	TextSms(String address)
	{
		super(address);
	}

	public String getPayloadText()
	{
		return this.text;
	}

	public void setPayloadText(String text)
	{
		this.text = text;
	}
}
