/*
 * Carries the results of an OID request for one device: a collection of parameter variables, the
 * request type, a monitor iteration count and a packet marker. Packets sort by device id and then
 * by timestamp, so a sorted collection groups each device's responses in time order.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;

import java.util.ArrayList;
import java.util.Collection;

public class OIDResponsePacket extends DeviceResponsePacket implements Comparable<OIDResponsePacket> {
   private Collection<OIDParameterVariable> oidParameters;
   private int oidRequestType;
   private Integer monitorIteration;
   private String packetMarker;

   public OIDResponsePacket() {
   }

   public OIDResponsePacket(OIDResponsePacket originalPacket) {
      super(originalPacket);
      this.oidRequestType = originalPacket.oidRequestType;
      this.monitorIteration = originalPacket.monitorIteration;
      this.packetMarker = originalPacket.packetMarker;
      // A new list is built, so adding to or removing from the copy's collection leaves the
      // original's untouched, but the variables themselves are shared. A null source collection
      // throws NullPointerException.
      this.oidParameters = new ArrayList<OIDParameterVariable>(originalPacket.oidParameters);
   }

   /**
    * Keeps the marker in this class's own field instead of passing it to the parent's String
    * constructor, and getPacketMarker reads it from here.
    */
   public OIDResponsePacket(String packetMarker) {
      this.packetMarker = packetMarker;
   }

   public Collection<OIDParameterVariable> getOidParameters() {
      return oidParameters;
   }

   public void setOidParameters(Collection<OIDParameterVariable> oidParameters) {
      this.oidParameters = oidParameters;
   }

   public void setOidRequestType(int oidRequestType) {
      this.oidRequestType = oidRequestType;
   }

   public void setMonitorIteration(Integer monitorIteration) {
      this.monitorIteration = monitorIteration;
   }

   public void setPacketMarker(String packetMarker) {
      this.packetMarker = packetMarker;
   }

   public int getOidRequestType() {
      return oidRequestType;
   }

   public Integer getMonitorIteration() {
      return monitorIteration;
   }

   public String getPacketMarker() {
      return packetMarker;
   }

   @Override
   public int compareTo(final OIDResponsePacket o) {
      // Example: device 3 against device 5 gives a negative result, while device 4 against device
      // 4 falls through to compare timestamps. A null device id on either side throws
      // NullPointerException.
      int result = getDeviceId().compareTo(o.getDeviceId());
      if (result == 0) {
         result = (new Long(getTimeStamp())).compareTo(o.getTimeStamp());
      }
      return result;
   }
}
