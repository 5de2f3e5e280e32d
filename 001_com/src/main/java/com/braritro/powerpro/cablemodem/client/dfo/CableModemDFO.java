/*
 * Carries cable-modem-specific ids, a DOCSIS value and two flags on top of the SNMP network device
 * fields. Lombok generates the accessors, and equals/hashCode also compare the inherited fields.
 */
package com.braritro.powerpro.cablemodem.client.dfo;

import com.braritro.powerpro.cablemodem.client.dto.CableModemDto;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;
import com.braritro.powerpro.internet.client.dfo.SNMPNetDeviceDFO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class CableModemDFO extends SNMPNetDeviceDFO {

	private Integer modemTypeId;
	private Integer cmtsId;
	private Integer upstreamId;
	private Integer llcListId;
	private DOCSIS docsis;
	private Integer qosId;
    private Integer qosParamSetId;
    private boolean withMta;
    private boolean includeInRebuild;
	
    /**
     * Adds CableModemDto's fully qualified class name to the inherited valid device types.
     */
    public CableModemDFO () {
    	addValidDeviceType(CableModemDto.class.getName());
    }
}
