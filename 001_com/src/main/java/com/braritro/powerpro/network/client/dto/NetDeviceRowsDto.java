/*
 * Models one device table row, keyed by device id, row identifier and service id. The two ids are
 * stored as properties registered on the IntegerIdDTO base, and the getters read them back. The
 * row's time intervals are kept in a sorted set, and several queries look up the interval in force
 * at a given time. Setters and interval changes report to the base through setModified. The static
 * requestActiveDeviceRow picks one row out of many.
 */
package com.braritro.powerpro.network.client.dto;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * This class defines a row from the device table. It knows the row identifier, and the device's intervals.
 */
@ServerLoader("PowerPro/NetDeviceRowsLoader/local")
public class NetDeviceRowsDto extends IntegerIdDTO {
	private static final long serialVersionUID = -7888203855299839494L;
	/**
	 * intervals has no setter, so this name goes to setModified whenever the set is changed in
	 * place.
	 */
	private static final String INTERVALS = "intervals";
	
	private String rowIdentifier;
	
	private String parentRowIdentifier;
	
	
	/**
	 * A TreeSet keeps the intervals in TimeInterval's compareTo order and drops any interval that
	 * compares equal to one already present.
	 */
	private final TreeSet <TimeInterval> intervals;
	private boolean		extension;
	private Integer		overrideLevel;

	private static final String NETWORK_DEVICE = "networkDevice";
	private static final String SERVICE = "service";
	
	public NetDeviceRowsDto() {
		this.extension = false;
		this.intervals = new TreeSet<TimeInterval>();
		this.overrideLevel = 0;
		// These registrations back getDeviceId/getServiceId and getNetDeviceDto/getService; both
		// constructors make them.
		registerProperty(NetworkDeviceDto.class, NETWORK_DEVICE, false);
		registerProperty(BaseServiceDTO.class, SERVICE, false);
	}
	
	public NetDeviceRowsDto(final Integer deviceId, final String rowId, final Integer serviceId) {
		this.extension = false;
		this.intervals = new TreeSet<TimeInterval>();
		this.overrideLevel = 0;
		registerProperty(NetworkDeviceDto.class, NETWORK_DEVICE, false);
		registerProperty(BaseServiceDTO.class, SERVICE, false);
		// The ids and row identifier go through the ordinary setters, so setRowIdentifier reports
		// to setModified here too.
		setDeviceId(deviceId);
		setRowIdentifier(rowId);
		setServiceId(serviceId);
	}
	
	public void addInterval(TimeInterval devRowInterval) {
		intervals.add(devRowInterval);
		setModified(INTERVALS);
	}
	
	public void addIntervals(Collection<TimeInterval> intervals) {
		this.intervals.addAll(intervals);
		setModified(INTERVALS);
	}
	
	/**
	 * Rows are equal when device id, row identifier and service id match, with null matching null;
	 * intervals, extension, override level and parent row are ignored.
	 */
	public boolean equals(final Object obj) {
		if (this==obj) return true;
		if (!(obj instanceof NetDeviceRowsDto)) return false;
		final NetDeviceRowsDto that = (NetDeviceRowsDto)obj;
		if (that.getDeviceId()==null?getDeviceId()!=null:!that.getDeviceId().equals(getDeviceId())) return false;
		if (that.rowIdentifier==null?rowIdentifier!=null:!that.rowIdentifier.equals(rowIdentifier)) return false;
		return that.getServiceId()==null?getServiceId()==null:that.getServiceId().equals(getServiceId());
	}
	
	public TimeInterval getCurrentInterval() {
		return getCurrentInterval(System.currentTimeMillis());
	}

	/**
	 * Returns, among intervals that begin at or after the given interval's end, the one with the
	 * smallest begin, or null if there is none. For [10,20] with stored [25,40] and [20,30], the
	 * result is [20,30], since 20 >= 20.
	 */
	public TimeInterval getNextInterval(final TimeInterval interval) {
		TimeInterval next = null;
		for (final TimeInterval ti : intervals) {
			if (ti.getBegin()>= interval.getEnd()) {
				if (next==null) {
					next = ti;
				} else {
					if (next.getBegin()>ti.getBegin()) {
						next = ti;
					}
				}
			}
		}
		return next;
	}

	/**
	 * Chooses in this order: an interval containing checkTime other than at its end, returned at
	 * once; an interval ending exactly at checkTime; the first later interval in set order; the
	 * last earlier one; null. For [0,10] and [20,30], time 15 gives [20,30] and time 40 also gives
	 * [20,30]. Each result is a new TimeInterval built from the stored one.
	 */
	public TimeInterval getCurrentInterval(final long checkTime) {
		TimeInterval lastBefore = null;
		TimeInterval firstAfter = null;
		TimeInterval atEndInterval = null;
		
		for (final TimeInterval interval : intervals) {
			if (interval.contains(checkTime)) {
				if (interval.getEnd()==checkTime) {
					atEndInterval = interval;
				} else {
					return new TimeInterval(interval);
				}
			}
			else if (interval.getEnd()<checkTime) {
				// Overwritten on each match, so it holds the last earlier interval in set order,
				// while firstAfter keeps the first later one.
				lastBefore = interval;
			}
			else if (interval.getBegin()>checkTime) {
				if (firstAfter==null) {
					firstAfter = interval;
				}
			}
		}
		
		if (atEndInterval!=null) {
			return new TimeInterval(atEndInterval);
		}
		
		if (firstAfter!=null) {
			return new TimeInterval(firstAfter);
		}
		
		if (lastBefore!=null) {
			return new TimeInterval(lastBefore);
		}
		return null;
	}
	
	public Integer getDeviceId() {
		return (Integer) getObjectValue(NETWORK_DEVICE);
	}
	
	/**
	 * A new list is returned, so changing it leaves the set untouched and skips setModified.
	 */
	public List<TimeInterval> getIntervals() {
		return new ArrayList<TimeInterval>(intervals);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends NetworkDeviceDto> T getNetDeviceDto()
	        throws DTOFindException {
		// The cast is unchecked: T is chosen by the caller, and a mismatched subtype fails only
		// where the result is used.
		return (T) getPropertyValue(NETWORK_DEVICE);
	}
	
	/**
	 * @return the parentRowIdentifier
	 */
	public String getParentRowIdentifier() {
		return parentRowIdentifier;
	}
	
	public String getRowIdentifier() {
		return rowIdentifier;
	}
	
	public BaseServiceDTO getService() throws DTOFindException {
		return (BaseServiceDTO) getPropertyValue(SERVICE);
	}
	
	public Integer getServiceId() {
		return (Integer) getObjectValue(SERVICE);
	}
	
	/**
	 * Uses the same three fields as equals, so equal rows hash alike.
	 */
	public int hashCode() {
		int result = 37;
		if (rowIdentifier!=null) result+=17*rowIdentifier.hashCode();
		if (getDeviceId()!=null) result+=17*getDeviceId().hashCode();
		if (getServiceId()!=null) result+=17*getServiceId().hashCode();
		return result;
	}
	
	/**
	 * Only intervals that begin strictly after checkTime count; one that already contains
	 * checkTime does not.
	 */
	public boolean hasIntervalAfter(final long checkTime) {
		for (final TimeInterval interval : intervals) {
			if (interval.getBegin()>checkTime) {
				return true;
			}
		}
		return false;
	}

	public boolean isExtension() {
		return extension;
	}

	/**
	 * @return the overrideLevel
	 */
	public Integer getOverrideLevel() {
		return overrideLevel;
	}
	
	/**
	 * Return true if this device row has been overridden. By default rows are not overridden.
	 */
	public boolean isOverride() {
		// Null and 0 both mean not overridden; the constructors start at 0.
		return overrideLevel!=null&&overrideLevel>0;
	}
	
	public boolean isValid() {
		return isValid(System.currentTimeMillis());
	}
	
	/**
	 * True when any interval contains checkTime; getCurrentInterval shows that contains can
	 * include the end point.
	 */
	public boolean isValid(final long checkTime) {
		for (final TimeInterval interval : intervals) {
			if (interval.contains(checkTime)) {
				return true;
			}
		}
		return false;
	}

	public void removeInterval(final TimeInterval devRowInterval) {
		intervals.remove(devRowInterval);
		setModified(INTERVALS);
	}

	public void setDeviceId(final Integer deviceId) {
		putObjectValue(NETWORK_DEVICE, deviceId);
	}
	
	/**
	 * @param extension the extension to set
	 */
	public void setExtension(final boolean extension) {
		// setModified receives the old and new values, so it must run before the field is
		// assigned.
		setModified(this.extension, extension, "extension");
		this.extension = extension;
	}
	
	/**
	 * @param parentRowIdentifier the parentRowIdentifier to set
	 */
	public void setParentRowIdentifier(String parentRowIdentifier) {
		setModified(this.parentRowIdentifier, parentRowIdentifier, "parentRowIdentifier");
		this.parentRowIdentifier = parentRowIdentifier;
	}

	public void setRowIdentifier(final String rowIdentifier) {
		setModified(this.rowIdentifier, rowIdentifier, "rowIdentifier");
		this.rowIdentifier = rowIdentifier;
	}

	/**
	 * @param overrideLevel the overrideLevel to set
	 */
	public void setOverrideLevel(Integer overrideLevel) {
		setModified(this.overrideLevel, overrideLevel, "overrideLevel");
		this.overrideLevel = overrideLevel;
	}
	
	public void setServiceId(final Integer serviceId) {
		putObjectValue(SERVICE, serviceId);
	}
	
	public String toString() {
		String returnString = "";
		returnString += getDeviceId();
		returnString += ", "+rowIdentifier;
		returnString += ", "+getServiceId();
		
		return returnString;
	}

	/**
	 * The row counts as serializable only when the base class reports it as not owned.
	 */
	public boolean isSerializable() {
		return !isOwned();
	}

	/**
	 * Extension rows are never picked, so an empty collection or one holding only extensions gives
	 * null. The valid checks and getCurrentInterval read the clock again on each call. For invalid
	 * rows A, whose interval ends at 100, and B, whose interval ends at 200, B wins. A valid pick
	 * is never replaced by an invalid row.
	 */
	public static NetDeviceRowsDto requestActiveDeviceRow(Collection<NetDeviceRowsDto> devRows) {
		NetDeviceRowsDto activeDevRow=null;
		for(NetDeviceRowsDto devRowDto:devRows){
			if(devRowDto.isExtension()){
            	continue;
            }
			// A later valid row replaces an earlier pick; a non-valid row replaces only a non-valid
			// pick whose interval ends earlier.
			if(devRowDto.isValid()){
            	activeDevRow = devRowDto;
            }else{//first alternative
            	if(activeDevRow==null){
            		activeDevRow = devRowDto;
            		continue;
            	}
            	//otherwise next preferable alternative
        		TimeInterval activeInterval = activeDevRow.getCurrentInterval();
        		TimeInterval candidateInterval = devRowDto.getCurrentInterval();
        		// A null activeInterval means the current pick has no intervals, so any candidate
        		// that has one replaces it.
        		if(candidateInterval!=null && !activeDevRow.isValid() && (activeInterval==null || activeInterval.getEnd() < candidateInterval.getEnd())){
            		activeDevRow = devRowDto;
            		continue;
        		}
            }
		}
		return activeDevRow;
	}

}
