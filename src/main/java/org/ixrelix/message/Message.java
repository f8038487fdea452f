/*
 * A serializable message carrying a sender and a date, with setters for both.
 */
package org.ixrelix.message;

import java.io.Serializable;
import java.util.Date;

public interface Message extends Serializable
{
	public Date getDate();
	public void setDate(Date date);
	public String getFrom();
	public void setFrom(String from);
}
