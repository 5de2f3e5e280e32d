/*
 * Adds a DOCSIS value and an LLC list id to the SNMP network device fields, and on construction
 * adds CmtsDto's class name to the valid device types. Lombok supplies accessors and
 * superclass-aware equality.
 */
package com.braritro.powerpro.cablemodem.client.dfo;

import com.braritro.powerpro.cablemodem.client.dto.CmtsDto;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;
import com.braritro.powerpro.internet.client.dfo.SNMPNetDeviceDFO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class CmtsDfo extends SNMPNetDeviceDFO {

	private DOCSIS docsis;
	private Integer llcListId;
	
    public CmtsDfo () {
    	addValidDeviceType(CmtsDto.class.getName());
    }
}
