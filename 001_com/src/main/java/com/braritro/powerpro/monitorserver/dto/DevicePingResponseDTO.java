package com.braritro.powerpro.monitorserver.dto;

import com.braritro.powerpro.agent.persistence.Entity;

/**
 * Ping response record; equality and hash cover id, start time, end time and device id.
 */
public class DevicePingResponseDTO implements Entity<DevicePingResponseDTO, Integer>
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private long startTime;
	private long endTime;
	private Integer deviceId;

	public DevicePingResponseDTO()
	{
		super();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(!(obj instanceof DevicePingResponseDTO))
			return false;


		DevicePingResponseDTO that = (DevicePingResponseDTO) obj;


		if((that.id == null) ? this.id != null : !that.id.equals(this.id))
			return false;


		if(that.startTime != this.startTime)
			return false;


		if(that.endTime != this.endTime)
			return false;


		if((that.deviceId == null) ? this.deviceId != null : !that.deviceId.equals(this.deviceId))
			return false;


		return true;
	}

	/**
	 * Gets the deviceId
	 *
	 * @return the deviceId
	 */
	public Integer getDeviceId()
	{
		return this.deviceId;
	}

	/**
	 * Gets the endTime
	 *
	 * @return the endTime
	 */
	public long getEndTime()
	{
		return this.endTime;
	}

	/**
	 * Gets the id
	 *
	 * @return the id
	 */
	public Integer getId()
	{
		return this.id;
	}


	public Object getPrimaryKey()
	{
		return this.id;
	}

	@Override
	public Integer primaryKey()
	{
		return getId();
	}

	@Override
	public void updateFields(DevicePingResponseDTO entity)
	{
		setStartTime(entity.getStartTime());
		setEndTime(entity.getEndTime());
		setDeviceId(entity.getDeviceId());
	}

	/**
	 * Gets the startTime
	 *
	 * @return the startTime
	 */
	public long getStartTime()
	{
		return this.startTime;
	}


	/**
	 * A null id or deviceId counts as 0, matching the null handling in equals.
	 */
	@Override
	public int hashCode()
	{
		/* now lets make the hashcode */
		int result = 17;
		result = 37 * result + (this.id == null ? 0 : this.id.hashCode());
		// Folds the high and low 32 bits of each long, so every bit of the time affects the hash.
		result = 37 * result + (int) (this.startTime ^ (this.startTime >>> 32));
		result = 37 * result + (int) (this.endTime ^ (this.endTime >>> 32));
		result = 37 * result + (this.deviceId == null ? 0 : this.deviceId.hashCode());
		return result;
	}

	/**
	 * Sets the deviceId
	 *
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(Integer deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * Sets the endTime
	 *
	 * @param endTime the endTime to set
	 */
	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	/**
	 * Sets the id
	 *
	 * @param id the id to set
	 */
	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * Sets the startTime
	 *
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}


	@Override
	public String toString()
	{
		StringBuffer returnStringBuffer = new StringBuffer(160);
		returnStringBuffer.append("[");
		returnStringBuffer.append("id:").append(this.id);
		returnStringBuffer.append("startTime:").append(this.startTime);
		returnStringBuffer.append("endTime:").append(this.endTime);
		returnStringBuffer.append("deviceId:").append(this.deviceId);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}
}
