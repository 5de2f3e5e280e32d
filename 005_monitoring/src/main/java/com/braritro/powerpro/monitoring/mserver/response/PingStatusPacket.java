/*
 * Holds a device's ping status string together with two flags, each paired with a timeout: one for
 * processing the ping device and one for monitoring device-specific parameters. Every field is a
 * plain value set and read through accessors.
 */
package com.braritro.powerpro.monitoring.mserver.response;

public class PingStatusPacket extends DeviceResponsePacket {
   /**
    * These are the three status strings, but setDeviceStatus does not check its argument against
    * them, so deviceStatus may hold any string or null.
    */
   public static final String DEVICE_UP = "deviceUp";
   public static final String DEVICE_WARNING = "deviceWarning";
   public static final String DEVICE_DOWN = "deviceDown";

   private String deviceStatus;
   private boolean processPingDevice;
   private int pingType;
   private boolean monitorDevSpecParams;
   /**
    * Both timeouts default to 0 until set, and this class applies no unit or range check.
    */
   private long monitorParamsTimeout;
   private long processPingDeviceTimeout;

   public String getDeviceStatus() {
      return deviceStatus;
   }

   public boolean isProcessPingDevice() {
      return processPingDevice;
   }

   public void setDeviceStatus(String deviceStatus) {
      this.deviceStatus = deviceStatus;
   }

   public void setProcessPingDevice(boolean processPingDevice) {
      this.processPingDevice = processPingDevice;
   }

   public void setPingType(int pingType) {
      this.pingType = pingType;
   }

   public void setMonitorDevSpecParams(boolean monitorDevSpecParams) {
      this.monitorDevSpecParams = monitorDevSpecParams;
   }

   public void setMonitorParamsTimeout(long monitorParamsTimeout) {
      this.monitorParamsTimeout = monitorParamsTimeout;
   }

   public void setProcessPingDeviceTimeout(long processPingDeviceTimeout) {
      this.processPingDeviceTimeout = processPingDeviceTimeout;
   }

   public int getPingType() {
      return pingType;
   }

   public boolean isMonitorDevSpecParams() {
      return monitorDevSpecParams;
   }

   public long getMonitorParamsTimeout() {
      return monitorParamsTimeout;
   }

   public long getProcessPingDeviceTimeout() {
      return processPingDeviceTimeout;
   }
}
