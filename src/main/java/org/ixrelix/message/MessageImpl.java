/*
 * Base message that records a send time, set to the creation time by the constructor and
 * replaceable with setDate, and a sender string that stays null until setFrom is called.
 */
package org.ixrelix.message;

import java.util.Date;

public class MessageImpl implements Message
{

	private static final long serialVersionUID = -5160394731452117562L;
	private Date date;
	private String from;

	public MessageImpl()
	{
		date = new Date();
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}
}
