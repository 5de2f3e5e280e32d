/*
 * Holds monitoring readings for a modem's downstream and upstream channels, with a copy
 * constructor that duplicates a snapshot.
 */
package com.braritro.powerpro.cablemodem.mserver;

import com.braritro.powerpro.monitoring.mserver.response.OIDResponsePacket;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class ModemMonitoringData extends OIDResponsePacket {
  private DOCSIS docsis = DOCSIS.DOCSIS2_0;
  private List<ChannelMonitoringInfo> downstreamMonitoringInfo = new ArrayList<>();
  private List<ChannelMonitoringInfo> upstreamMonitoringInfo = new ArrayList<>();

  public ModemMonitoringData() {
    super();
  }

  /**
   * Adds the source's entries to this object's own lists, so adding to or removing from the copy's
   * lists leaves the source unchanged, though both share the same channel entry objects.
   */
  public ModemMonitoringData(ModemMonitoringData monitoringData) {
    super(monitoringData);
    docsis = monitoringData.docsis;
    downstreamMonitoringInfo.addAll(monitoringData.downstreamMonitoringInfo);
    upstreamMonitoringInfo.addAll(monitoringData.upstreamMonitoringInfo);
  }
}
