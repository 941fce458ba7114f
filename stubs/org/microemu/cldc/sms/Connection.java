package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the SMS network, not part of the game. MicroEmulator opens "sms://..." with the
 * class org.microemu.cldc.sms.Connection; this one, ahead of microemu-jsr-120 on the class path,
 * takes the place of that library's no-op connection. send() hands each message to the
 * licence-server stand-in, which never answers, so nothing ever arrives.
 */
public class Connection implements MessageConnection, ClosedConnection
{
	private String url;

	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		Connection connection = new Connection();
		connection.url = name;
		return connection;
	}

	public Message newMessage(String type)
	{
		// a server connection ("sms://:port") has no address to send to
		return newMessage(type, this.url.startsWith("sms://:") ? null : this.url);
	}

	public Message newMessage(String type, String address)
	{
		if (TEXT_MESSAGE.equals(type))
		{
			return new TextSms(address);
		}
		throw new IllegalArgumentException(type);
	}

	public int numberOfSegments(Message message)
	{
		return 1;
	}

	/**
	 * Waits, as a phone does, until the connection is closed: no message ever comes.
	 */
	public synchronized Message receive() throws IOException
	{
		while (!this.closed)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		throw new InterruptedIOException("no message");
	}

	public void send(Message message) throws IOException
	{
		if (this.closed)
		{
			throw new IOException("closed");
		}
		if (message.getAddress() == null)
		{
			throw new IllegalArgumentException("no address");
		}
		((Sms) message).sent();
		String number = message.getAddress().substring("sms://".length());
		LicenceServer.receive(number, ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) throws IOException
	{
		// nothing ever arrives, so the listener is never called
		if (this.closed)
		{
			throw new IOException("closed");
		}
	}

	public synchronized void close()
	{
		this.closed = true;
		notifyAll();
	}
}
