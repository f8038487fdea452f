/*
 * Serializable description of a peer: an id, nickname, optional avatar bytes, IP address and
 * status. Pong messages and the configuration carry it.
 */
package org.ixrelix.message;

import java.io.Serializable;

public class PeerInformation implements Serializable
{

	private static final long serialVersionUID = 6346045089938122068L;
	/**
	 * Key of the peer in the server's peer map. createDefault fills it with a random long.
	 */
	private long id;
	private String nickname;
	private byte[] avatarPictureData;
	private String ipAddress;
	private PeerStatus status;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public byte[] getAvatarPictureData()
	{
		return avatarPictureData;
	}

	public void setAvatarPictureData(byte[] avatarPictureData)
	{
		this.avatarPictureData = avatarPictureData;

	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public PeerStatus getStatus()
	{
		return status;
	}

	public void setStatus(PeerStatus status)
	{
		this.status = status;
	}
	
	/**
	 * Builds "nickname (status)", so a busy peer gives "nickname (busy)". A null status shows "?",
	 * and a null nickname prints as "null".
	 */
	public String getBuddyInfo()
	{
		 StringBuffer sb = new StringBuffer();
		 sb.append(getNickname());
		 sb.append(" (");
		 if (getStatus() == PeerStatus.active)
		 	sb.append("active");
		 else
			 if (getStatus() == PeerStatus.busy)
				 sb.append("busy");
			 else
				 sb.append("?");
		 sb.append(")");
		 return sb.toString(); 
	}
	
}
