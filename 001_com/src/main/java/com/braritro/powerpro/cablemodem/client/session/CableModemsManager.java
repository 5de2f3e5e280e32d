/*
 * Declares the remote session-bean contract for cable modem data. It covers maintenance calls for
 * modem models, upstream lists, CMTSes, filter, access and LLC lists, QoS profiles, BPI settings
 * and power-level thresholds, along with config-file generation, administrative start and stop,
 * and SNMP MIB values. Clients get it from CableModemsManagerHome.create(). As a remote EJB
 * interface it passes every argument and result by value, so a change the server makes to a DTO
 * reaches the caller only through a return value. Every method declares both PowerProException and
 * RemoteException.
 */
package com.braritro.powerpro.cablemodem.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.cablemodem.client.dfo.CableModemDFO;
import com.braritro.powerpro.cablemodem.client.dto.BpiDto;
import com.braritro.powerpro.cablemodem.client.dto.CableModemDto;
import com.braritro.powerpro.cablemodem.client.dto.CableModemModelDto;
import com.braritro.powerpro.cablemodem.client.dto.CableModemServiceDTO;
import com.braritro.powerpro.cablemodem.client.dto.CmtsDto;
import com.braritro.powerpro.cablemodem.client.dto.FilterListDTO;
import com.braritro.powerpro.cablemodem.client.dto.LLCListDto;
import com.braritro.powerpro.cablemodem.client.dto.NMAccessListDto;
import com.braritro.powerpro.cablemodem.client.dto.PowerLevelThresholdsDto;
import com.braritro.powerpro.cablemodem.client.dto.QosProfileDto;
import com.braritro.powerpro.cablemodem.client.dto.UpstreamListDto;
import com.braritro.powerpro.cablemodem.client.exception.CableModemException;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.internet.client.dto.SNMPValueDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;
import com.braritro.powerpro.network.client.exception.NetDeviceException;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJBObject;

public interface CableModemsManager extends EJBObject {
    public CableModemModelDto createModemType(CableModemModelDto modemtype) throws PowerProException, RemoteException;

    /**
     * Returns nothing, so a caller that needs the stored state after the change has to reload it,
     * for example through getAllModemTypes; modifyCmts and modifyQos have the same shape.
     */
    public void modifyModemType(CableModemModelDto cableModemType) throws PowerProException, RemoteException;

    public void removeModemType(Integer id)
            throws PowerProException, RemoteException;

    public Collection<CableModemModelDto> getAllModemTypes() throws PowerProException, RemoteException;

    /**
     * Because arguments travel by value, anything the server sets on the object can be seen only
     * in the returned copy, not in the one the caller passed.
     */
    public UpstreamListDto createUpstreamlist(UpstreamListDto upstreamlist) throws PowerProException, RemoteException;

    public UpstreamListDto modifyUpstreamlist(UpstreamListDto upstreamlist) throws PowerProException, RemoteException;

    public void removeUpstreamlist(Integer id) throws PowerProException, RemoteException;

    public Collection<UpstreamListDto> getAllUpstreamlists() throws PowerProException, RemoteException;

    public CmtsDto createCmts(CmtsDto cmts) throws PowerProException, RemoteException;

    public void modifyCmts(CmtsDto cmts) throws PowerProException, RemoteException;

    public void removeCmts(Integer id) throws PowerProException, RemoteException;

    /**
     * Declared with a raw Collection, so elements arrive as Object and callers must cast them;
     * getFreeModems, findCableModems and setModelMIBValues also return raw collections.
     */
    public Collection getAllCmtses() throws PowerProException, RemoteException;

    public FilterListDTO createFilterList(FilterListDTO filterlist) throws PowerProException, RemoteException;

    public FilterListDTO modifyFilterlist(FilterListDTO filterlist) throws PowerProException, RemoteException;

    public void removeFilterlist(Integer id) throws PowerProException, RemoteException;

    public Collection<FilterListDTO> getAllFilterlists() throws PowerProException, RemoteException;

    public NMAccessListDto createNmaccesslist(NMAccessListDto accesslist) throws PowerProException, RemoteException;

    public NMAccessListDto modifyNmaccesslist(NMAccessListDto nmAccessList) throws PowerProException, RemoteException;

    public void removeNmaccesslist(Integer id)
            throws PowerProException, RemoteException;

    public Collection<NMAccessListDto> getAllNmaccesslists() throws PowerProException, RemoteException;

    public QosProfileDto createQos(QosProfileDto qos) throws PowerProException, RemoteException;

    public void modifyQos(QosProfileDto qos) throws PowerProException, RemoteException;

    public void removeQos(Integer id) throws PowerProException, RemoteException;

    public Collection<QosProfileDto> getAllQoses() throws PowerProException, RemoteException;

    public CableModemDto createCablemodem(CableModemDto cablemodem) throws PowerProException, CableModemException, RemoteException;

    public CableModemDto modifyCablemodem(CableModemDto node) throws PowerProException, CableModemException, RemoteException;

    public void removeCablemodem(Integer id) throws PowerProException, RemoteException;

    public BpiDto createBpi(BpiDto bpi) throws PowerProException, RemoteException;

    public Collection<BpiDto> getAllBpis() throws PowerProException, RemoteException;

    public Collection getFreeModems() throws PowerProException, RemoteException;

    public Integer getModemForRow(String row) throws PowerProException, RemoteException;

    /**
     * This overload takes the CMTS id as a primitive long, unlike the Integer ids elsewhere in
     * this interface, so that argument cannot be null.
     */
    public void generateCableModemFile(Integer modemId, boolean withTraps, long CMtsId) throws PowerProException, NetDeviceException, RemoteException;

    /**
     * Keyed by a CMTS id rather than a modem id, and the content comes back as a String.
     */
    public String getCableModeConfigFileContent(Integer cmtsId) throws PowerProException, RemoteException;

    /**
     * Single-argument overload of the generator; the three-argument form above adds the traps flag
     * and the CMTS id, and both declare NetDeviceException as well.
     */
    public void generateCableModemFile(Integer modemId) throws NetDeviceException, PowerProException, RemoteException;

    public void restartModem(Integer modemId) throws NetDeviceException, RemoteException, PowerProException;

    /**
     * Covers all modems in one call; the boolean is its only input, so the caller does not choose
     * which modems are included.
     */
    public void generateAllCableModemFiles(boolean withSnmp) throws NetDeviceException, PowerProException, RemoteException;

    public LLCListDto createLlclist(LLCListDto llclist) throws PowerProException, RemoteException;

    public LLCListDto modifyLlclist(LLCListDto llclist) throws PowerProException, RemoteException;

    public void removeLlclist(Integer id) throws PowerProException, RemoteException;

    public Collection<LLCListDto> getAllLlclists() throws PowerProException, RemoteException;

    public Collection findCableModems(CableModemDFO filter) throws PowerProException, RemoteException;

    public void setModemTypeCertificate(Integer modemtypeId, byte[] stream) throws PowerProException, RemoteException;

    /**
     * Returns a boolean result and may throw CableModemException, whose getModemDto gives the
     * modem involved; administrativeStopModem has the same shape.
     */
    public boolean administrativeStartModem(Integer id) throws PowerProException, CableModemException, RemoteException;

    public boolean administrativeStopModem(Integer id) throws PowerProException, CableModemException, RemoteException;

    /**
     * Elements are typed as the general NetworkDeviceDto inside a DTOList, not as CableModemDto.
     */
    public DTOList<NetworkDeviceDto, Integer> getAllCableModemsForFileGenerate()
            throws PowerProException, RemoteException;

    public DTOSet<BaseServiceDTO, Integer> getCableModemBasedServices() throws PowerProException, RemoteException;

    /**
     * Takes typed values but returns a raw Collection, while the modem-level setModemMIBValues
     * returns Collection<SNMPValueDTO>.
     */
    public Collection setModelMIBValues(Integer modelId, Collection<SNMPValueDTO> values) throws PowerProException, RemoteException;

    public Collection<SNMPValueDTO> getModelMIBValues(Integer modelId) throws PowerProException, RemoteException;

    public Collection<SNMPValueDTO> setModemMIBValues(Integer id, Collection<SNMPValueDTO> values)
            throws PowerProException, RemoteException;

    public Collection<SNMPValueDTO> getModemMIBValues(Integer id) throws PowerProException, RemoteException;

    public CableModemServiceDTO getCMServiceProperties(Integer id) throws PowerProException, RemoteException;

    /**
     * The upstream list id is passed separately from the properties object, so it must be supplied
     * on every store call.
     */
    public void storeCMServiceProperties(CableModemServiceDTO properties, Integer datatoUpstreamListId) throws PowerProException, RemoteException;

    public List<PowerLevelThresholdsDto> getThresholds() throws PowerProException, RemoteException;

    /**
     * Thresholds use update rather than modify, and getThresholds returns a List, so the server's
     * order is kept on the client.
     */
    public PowerLevelThresholdsDto updateThreshold(PowerLevelThresholdsDto threshold) throws PowerProException, RemoteException;

    public PowerLevelThresholdsDto createThreshold(PowerLevelThresholdsDto threshold) throws PowerProException, RemoteException;

    public void removeThreshold(Integer id) throws PowerProException, RemoteException;
}
