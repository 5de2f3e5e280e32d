/*
 * Records a named network service with a port, a protocol code and a description. The protocol is
 * kept as an Integer that matches the TCP and UDP constants, and getProtocolAsString turns it back
 * into text. equals treats two services as the same when both their protocol and port match.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;

// Register object for network services.
@ServerLoader("NetServiceLoaderLocal")
public class NetServiceRegisterDTO extends IntegerIdDTO
{

	/**
	 * Codes held in protocol; getProtocolAsString switches on the literal values 0 and 1, so both
	 * places must change together.
	 */
	public static final int TCP = 0;
	public static final int UDP = 1;

	
	private String name;
	private Integer port;
	private Integer protocol;
	private String description;

	
	public String getName()
	{
		return name;
	}

	
	public void setName(String name)
	{
		setModified(this.name, name);
		this.name = name;
	}


	public Integer getPort()
	{
		return port;
	}


	public void setPort(Integer port)
	{
		setModified(this.port, port);
		this.port = port;
	}


	public Integer getProtocol()
	{
		return protocol;
	}


	public String getDescription()
	{
		return description;
	}


	public void setProtocol(Integer protocol)
	{
		setModified(this.protocol, protocol);
		this.protocol = protocol;
	}


	public void setDescription(String description)
	{
		setModified(this.description, description);
		this.description = description;
	}

	/**
	 * Maps 0 to "TCP" and 1 to "UDP"; a null protocol or any other code, say 2, gives null.
	 */
	public String getProtocolAsString()
	{
		if (protocol != null)
		{
			switch(protocol) {
			case 0: return "TCP";
			case 1: return "UDP";
			}
		}
		return null;	
	}

	/**
	 * Name and description are ignored here, so a service named "web" and one named "http" are
	 * equal when both have port 80 and protocol 0.
	 */
	public boolean equals(Object obj)
	{
		NetServiceRegisterDTO that = (NetServiceRegisterDTO)obj;
		// equal when both protocol and port match (null matching null)
		if(((protocol == null && that.protocol == null) || (protocol != null && that.protocol != null && protocol.equals(that.protocol))) && 
				((port == null && that.port == null) || (port != null && that.port != null && port.equals(that.port)))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Fields are appended with no separators, so name "http", port 80, protocol 0 gives
	 * "[name:httpport:80protocol:0]".
	 */
	public String toString() {
		StringBuffer returnStringBuffer = new StringBuffer(128);
		returnStringBuffer.append("[");
		returnStringBuffer.append("name:").append(name);
		returnStringBuffer.append("port:").append(port);
		returnStringBuffer.append("protocol:").append(protocol);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}

}
