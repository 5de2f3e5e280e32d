/*
 * Declares the remote session-bean contract for service-flow data. It creates, modifies, removes
 * and lists QoS parameter sets, PktClassEntry records, service flows and service flow groups. It
 * also reads and replaces TLV constants and descriptors for each modem model and each modem.
 * Clients get it from Docsis11ManagerHome.create(); arguments and results are passed by value, and
 * every method declares PowerProException and RemoteException.
 */
package com.braritro.powerpro.cablemodem.client.session;

import com.braritro.powerpro.cablemodem.client.dto.CableModemTLVConstantDto;
import com.braritro.powerpro.cablemodem.client.dto.ModemModelTLVConstantDto;
import com.braritro.powerpro.cablemodem.client.dto.PktClassEntryDTO;
import com.braritro.powerpro.cablemodem.client.dto.QosParamSetDTO;
import com.braritro.powerpro.cablemodem.client.dto.ServiceFlowDTO;
import com.braritro.powerpro.cablemodem.client.dto.ServiceFlowGroupDTO;
import com.braritro.powerpro.cablemodem.client.dto.TLVDescriptorDto;
import com.braritro.powerpro.client.PowerProException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBObject;

public interface Docsis11Manager extends EJBObject {
    /**
     * Interface methods are implicitly public, so leaving out the modifier here changes nothing
     * compared with CableModemsManager.
     */
    QosParamSetDTO createQosParamSet(QosParamSetDTO qosParamSet) throws PowerProException, RemoteException;

    QosParamSetDTO modifyQosParamSet(QosParamSetDTO qosParamSet) throws PowerProException, RemoteException;

    void removeQosParamSet(Integer id) throws PowerProException, RemoteException;

    /**
     * List results keep the server's order, while the TLV getters return Set, so their elements
     * are unique by equality.
     */
    List<QosParamSetDTO> getAllQosParamSets() throws PowerProException, RemoteException;

    PktClassEntryDTO createPktClassEntry(PktClassEntryDTO modifyPktClassEntry) throws PowerProException, RemoteException;

    PktClassEntryDTO modifyPktClassEntry(PktClassEntryDTO pktClassEntry) throws PowerProException, RemoteException;

    void removePktClassEntry(Integer id) throws PowerProException, RemoteException;

    List<PktClassEntryDTO> getAllPktClassEntries() throws PowerProException, RemoteException;

    Set<ModemModelTLVConstantDto> getModelTLVConstants(Integer modelId) throws PowerProException, RemoteException;

    /**
     * Raw Collection in and out, unlike the typed setModelTLVDescriptors and setModemTLVConstants,
     * so elements go unchecked and callers must cast the results.
     */
    Collection setModelTLVConstants(Integer typeId, Collection constants) throws PowerProException, RemoteException;

    List<ServiceFlowDTO> getAllServiceFlows() throws PowerProException, RemoteException;

    ServiceFlowDTO createServiceFlow(ServiceFlowDTO serviceFlow) throws PowerProException, RemoteException;

    ServiceFlowDTO modifyServiceFlow(ServiceFlowDTO serviceFlow) throws PowerProException, RemoteException;

    void removeServiceFlow(Integer id) throws PowerProException, RemoteException;

    Set<TLVDescriptorDto> getModelTLVDescriptors(Integer modelId) throws RemoteException, PowerProException;

    /**
     * Takes the whole collection for a model and returns a collection; getModelTLVDescriptors
     * reads the same data back as a Set for that model id.
     */
    Collection<TLVDescriptorDto> setModelTLVDescriptors(Integer modelId, Collection<TLVDescriptorDto> descriptors) throws PowerProException, RemoteException;

    Set<CableModemTLVConstantDto> getModemTLVConstants(Integer modemId) throws PowerProException, RemoteException;

    /**
     * Per-modem counterpart of the model-level constants, with the same set and get pair but keyed
     * by modem id and fully typed.
     */
    Collection<CableModemTLVConstantDto> setModemTLVConstants(Integer modemId, Collection<CableModemTLVConstantDto> constants) throws PowerProException, RemoteException;

    ServiceFlowGroupDTO createServiceFlowGroup(ServiceFlowGroupDTO serviceFlowGroupDTO) throws PowerProException, RemoteException;

    ServiceFlowGroupDTO modifyServiceFlowGroup(ServiceFlowGroupDTO serviceFlowGroupDTO) throws PowerProException, RemoteException;

    void removeServiceFlowGroup(Integer id) throws PowerProException, RemoteException;

    Collection<ServiceFlowGroupDTO> getAllServiceFlowGroups() throws PowerProException, RemoteException;
}
