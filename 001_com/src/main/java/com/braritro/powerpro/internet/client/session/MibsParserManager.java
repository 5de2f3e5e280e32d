/*
 * Remote EJB interface for MIB handling: listing parsed MIB units and the MIB object tree,
 * uploading, rebuilding and removing MIBs, and fetching tree objects for a device class name.
 * Uploads and removals can also throw MibParserException besides PowerProException and
 * RemoteException.
 */
package com.braritro.powerpro.internet.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.internet.client.dto.InetMibobjecttreeDTO;
import com.braritro.powerpro.internet.client.dto.MibUnitDto;
import com.braritro.powerpro.internet.client.exception.MibParserException;

import java.util.Collection;
import java.util.List;

public interface MibsParserManager extends javax.ejb.EJBObject {

    Collection<MibUnitDto> getMibs()
            throws PowerProException, java.rmi.RemoteException;

    List<InetMibobjecttreeDTO> getMibObjectTree()
            throws PowerProException, java.rmi.RemoteException;

    /**
     * The MIB arrives as raw bytes together with an array of import names, and the parsed result
     * comes back as one MibUnitDto.
     */
    MibUnitDto putMib(byte[] mibContent, String[] imports)
            throws PowerProException, MibParserException, java.rmi.RemoteException;

    void makeMibs()
            throws PowerProException, java.rmi.RemoteException;

    DTOList<InetMibobjecttreeDTO, Integer> getMibObjectsForDeviceClass(String className)
            throws PowerProException, java.rmi.RemoteException;

    boolean removeMib(MibUnitDto unit)
            throws PowerProException, MibParserException, java.rmi.RemoteException;
}
