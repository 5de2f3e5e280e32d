/*
 * Records the outcome of pinging a device: whether it was reachable, its name, the receive time,
 * the raw response text, the ping type and an IP address. It only stores values, and callers fill
 * and read it through the accessors.
 */
package com.braritro.powerpro.monitoring.mserver.response;

public class PingResponsePacket extends DeviceResponsePacket {
   private boolean reachable;
   private String deviceName;
   /**
    * Boxed, so it stays null until set; unboxing it unset throws NullPointerException.
    */
   private Long receiveTime;
   private String pingResponse;
   private int pingType;
   /**
    * Kept apart from the inherited ip field, so setting one leaves the other unchanged.
    */
   private String ipAddress;

   public boolean isReachable() {
      return reachable;
   }

   public void setReachable(boolean reachable) {
      this.reachable = reachable;
   }

   public String getDeviceName() {
      return deviceName;
   }

   public Long getReceiveTime() {
      return receiveTime;
   }

   public void setDeviceName(String deviceName) {
      this.deviceName = deviceName;
   }

   public void setReceiveTime(Long receiveTime) {
      this.receiveTime = receiveTime;
   }

   public void setPingResponse(String pingResponse) {
      this.pingResponse = pingResponse;
   }

   public String getPingResponse() {
      return pingResponse;
   }

   public int getPingType() {
      return pingType;
   }

   public String getIpAddress() {
      return ipAddress;
   }

   public void setPingType(int pingType) {
      this.pingType = pingType;
   }

   public void setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
   }
}
