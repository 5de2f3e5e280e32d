/*
 * Carries one modem's data decoded from an M-Server response: addresses, status, indexes, DOCSIS
 * level, per-channel info and attached CPE MAC addresses; Lombok generates accessors, equality and
 * toString, including the inherited packet fields.
 */
package com.braritro.powerpro.cablemodem.mserver;

import com.braritro.powerpro.monitoring.mserver.response.InterfaceStatusPacket;
import com.braritro.powerpro.monitoring.mserver.response.OIDResponsePacket;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * This class holds Modem level data sent from M-Server.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
public class FindModemResponse extends OIDResponsePacket {
  private String cmtsIp;
  private String modemIp;
  private String modemMac;
  private CmStatus modemStatus;
  private int modemIndex;
  private int cmtsDeviceId;
  private String qosVersion;
  /**
   * Defaults to DOCSIS 2.0 until a caller sets another level.
   */
  private DOCSIS docsis = DOCSIS.DOCSIS2_0;
  /**
   * These lists start empty rather than null, so readers can iterate them before anything is
   * added.
   */
  private List<ChannelInfo> downstreamInterfaceInfo = new ArrayList<>();
  private List<ChannelInfo> upstreamInterfaceInfo = new ArrayList<>();
  private List<String> cpeMacList = new ArrayList<>();
  private InterfaceStatusPacket interfaceStatusPacket;

  public FindModemResponse(String packetMarker) {
    super(packetMarker);
  }

  /**
   * False when modemStatus is null or holds any other status.
   */
  public boolean isRegistrationComplete() {
    return modemStatus == CmStatus.registrationComplete;
  }
}
