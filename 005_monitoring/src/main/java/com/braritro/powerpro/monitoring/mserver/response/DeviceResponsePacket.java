/*
 * Holds a device's identity (a numeric id, a MAC string and an IP string) for the response packets
 * in this package, on top of the inherited ResponsePacket data. Each constructor sets some subset
 * of the three, and any field it does not set stays null.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import com.braritro.powerpro.internet.mserver.ResponsePacket;

public class DeviceResponsePacket extends ResponsePacket {
   private Integer deviceId;
   private String mac;
   private String ip;

   public DeviceResponsePacket() {
   }

   /**
    * Copies the parent packet data through the parent copy constructor, then copies the three
    * device fields, so the source packet must not be null.
    */
   public DeviceResponsePacket(DeviceResponsePacket packet) {
      super(packet);
      deviceId = packet.getDeviceId();
      mac = packet.getMac();
      ip = packet.getIp();
   }

   public DeviceResponsePacket(String marker) {
      super(marker);
   }

   public DeviceResponsePacket(Integer deviceId, String mac, String ip) {
      this.deviceId = deviceId;
      this.mac = mac;
      this.ip = ip;
   }

   public DeviceResponsePacket(Integer deviceId) {
      this.deviceId = deviceId;
   }

   public void setDeviceId(Integer deviceId) {
      this.deviceId = deviceId;
   }

   public Integer getDeviceId() {
      return deviceId;
   }

   public String getMac() {
      return mac;
   }

   public void setMac(String mac) {
      this.mac = mac;
   }

   public String getIp() {
      return ip;
   }

   public void setIp(String ip) {
      this.ip = ip;
   }
}
