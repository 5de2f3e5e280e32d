/*
 * Extends the network device data holder with IP and MAC text, each with a mask, plus two flags
 * that mark a device as having no MAC or no IP. It only stores and returns values and does not
 * check or convert them; the text fields stay null and the flags stay false until their setters
 * are called.
 */
package com.braritro.powerpro.internet.client.dfo;

import com.braritro.powerpro.network.client.dfo.NetDeviceDFO;

public class IPNetDeviceDFO extends NetDeviceDFO {

    /**
     * Kept as text, in the dotted form that InternetUtils.ipStringToLong parses.
     */
    private String ip;
    private String ipMask;
    private String mac;
    private String macMask;
    /**
     * The flags are independent, so nothing stops withoutMac and withoutIP from both being true.
     */
    private boolean withoutMac;
    private boolean withoutIP;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMacMask(String macMask) {
        this.macMask = macMask;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }

    public void setWithoutMac(boolean withoutMac) {
        this.withoutMac = withoutMac;
    }

    public void setWithoutIP(boolean withoutIP) {
        this.withoutIP = withoutIP;
    }

    public String getIpMask() {
        return ipMask;
    }

    public String getMac() {
        return mac;
    }

    public String getMacMask() {
        return macMask;
    }

    public boolean isWithoutMac() {
        return withoutMac;
    }

    public boolean isWithoutIP() {
        return withoutIP;
    }


}
