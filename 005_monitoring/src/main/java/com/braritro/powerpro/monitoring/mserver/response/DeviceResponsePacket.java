package com.braritro.powerpro.monitoring.mserver.response;

import com.braritro.powerpro.internet.mserver.ResponsePacket;

public class DeviceResponsePacket extends ResponsePacket {
   private Integer deviceId;

   public DeviceResponsePacket() {
   }

   /**
    * Copies the base fields through the superclass copy constructor, then the device id; the
    * Integer reference is shared, which is fine since Integer is immutable.
    */
   public DeviceResponsePacket(DeviceResponsePacket packet) {
      super(packet);
      deviceId = packet.getDeviceId();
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
}
