package com.braritro.powerpro.service.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.powerpro.billingservice.client.dto.ReadingModuleDTO;
import com.braritro.powerpro.billingservice.client.dto.ServiceDTO;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.service.client.dto.ServicePropertyConfigDTO;
import com.braritro.powerpro.service.client.dto.ServicePropertyDTO;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;
import com.braritro.powerpro.servicebase.client.dto.ServiceGroupDTO;
import com.braritro.powerpro.servicebase.client.dto.ServiceOperationDTO;
import com.braritro.powerpro.servicebase.client.dto.TaskDTO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * The revenues services manager will provide the following services: - register
 * services and tasks in the database - register reading devices and operations
 * in the database
 */
public interface ServiceManager extends EJBObject {
    /**
     * @return list of all supported by system services
     * @throws PowerProException
     */
    public <E extends BaseServiceDTO> List<E> getAllServices() throws PowerProException, RemoteException;

    /**
     * @return All operation groups for services
     * @throws PowerProException
     */
    public Collection<ServiceGroupDTO> getAllServiceGroups() throws PowerProException, RemoteException;

    /**
     * Every method also declares RemoteException because this is a remote EJB interface.
     */
    public ServiceDTO createServiceDTO(ServiceDTO dto) throws PowerProException, RemoteException;

    /**
     * method for modify service
     * @param dto
     * @return
     * @throws PowerProException
     */
    public ServiceDTO modifyServiceDTO(ServiceDTO dto) throws PowerProException, RemoteException;

    public void removeServiceDTO(ServiceDTO service) throws PowerProException, RemoteException;

    /**
     *
     * @return list of all supported by system tasks
     * @throws PowerProException
     */
    public ArrayList getAllTasks() throws PowerProException, RemoteException;

    /**
     * creates a tasks in the system
     * @param task
     * @return
     * @throws PowerProException
     */
    public TaskDTO createTask(TaskDTO task) throws PowerProException, RemoteException;

    public void removeTask(Integer taskID) throws PowerProException, RemoteException;

    /**
     * Get all supported operations by system
     * @return list of ServiceOperationDTO
     * @throws PowerProException
     */
    public List<ServiceOperationDTO> getAllServiceOperation() throws PowerProException, RemoteException;

    /**
     * @return list of all reading devices in the system
     * @throws PowerProException
     */
    public List<ReadingModuleDTO> getAllReadingDevices() throws PowerProException, RemoteException;

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////// Operation modifications /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get all tasks for the given service
     * @param serviceId
     * @param allActiveOperations
     * @return list of TaskDTO
     * @throws PowerProException
     */
    public List<TaskDTO> getServiceTasks(Integer serviceId, boolean allActiveOperations) throws PowerProException, RemoteException; 

    /**
     * Modify basic (operation) task properties
     * @param task
     * @return
     * @throws PowerProException
     */
    public TaskDTO modifyTask(TaskDTO task) throws PowerProException, RemoteException;

    /**
     * Register a newly developed operation plugin in the system
     * @param dto
     * @throws PowerProException
     */
    public void registerServiceOperation(ServiceOperationDTO dto) throws PowerProException, RemoteException;

    /**
     * Register a  reading module plugin in the system
     * @param dto
     * @throws PowerProException
     */
    public void registerReadingDevice(ReadingModuleDTO dto) throws PowerProException, RemoteException;

    /**
     * Modifies service business process (active tasks)
     * @param task
     * @return newly created task
     * @throws PowerProException
     */
    public TaskDTO modifyActiveTaskBusinessProcess(TaskDTO task) throws PowerProException, RemoteException;

    /**
     * Modifies service business process (not (yet) active tasks)
     * @param task
     * @return newly created task
     * @throws PowerProException
     */
    public TaskDTO modifyNotActiveTaskBusinessProcess(TaskDTO task) throws PowerProException, RemoteException;

    //**************************************//
    // Service Property
    //**************************************//

    /**
     * @param serviceID
     * @return all ServiceConfigProperties for the given service
     * @throws PowerProException
     */
    public List<ServicePropertyConfigDTO> getServicePropertyConfigs(Integer serviceID, int configType) throws PowerProException, RemoteException;

    /**
     * This method saves new properties for service
     * @param serviceProperties new properties to save
     * @throws PowerProException
     */
    public void setServicePropertyConfigs(Integer serviceID, HashMap serviceProperties) throws PowerProException, RemoteException;

    /**
     * Get all service configured properties for provided service
     * @param serviceId
     * @return list of ServicePropertyDTO
     * @throws PowerProException
     */
    public List<ServicePropertyDTO> getServiceProperties(Integer serviceId) throws PowerProException, RemoteException;

    /**
     * Get services properties
     *
     * @return Map containing the all service properties
     * @throws PowerProException
     */
    public Map<Integer, List<ServicePropertyDTO>> getServicesProperties() throws PowerProException, RemoteException;

    /**
     * Returns the service after the change, so the caller can replace its copy with it.
     */
    public ServiceDTO activateService(Integer serviceId) throws PowerProException, RemoteException;

    public ServiceDTO deActivateService(Integer serviceId) throws PowerProException, RemoteException;

    /**
     * Controls whether the service shows up in a contract and returns the updated service.
     */
    public ServiceDTO setServiceVisibleInContract(Integer serviceId, boolean isVisible) throws PowerProException, RemoteException;

    /**
     * Method for upgrading service operations
     * @param oldImplClassName
     * @param newImplClassName
     * @throws PowerProException
     */
    public void upgradeServiceOperation(String oldImplClassName, String newImplClassName) throws PowerProException, RemoteException;

    /**
     * The element type comes from the caller's assignment, so a wrong choice only fails later with
     * ClassCastException.
     */
    public <E extends BaseServiceDTO> DTOList<E, Integer> getAccountPermitedServices(Integer accountId) throws PowerProException, RemoteException;

    public <E extends BaseServiceDTO> DTOList<E, Integer> getAccountPermitedServicesForExecute(Integer accountId) throws PowerProException, RemoteException;

    /**
     * Sets permited service for contract.
     * @param accountId contract id
     * @param services Collection of ServiceDTO
     */
    public void setAccountPermitedServices(Integer accountId, Collection services) throws PowerProException, RemoteException;

    /**
     * Works like setAccountPermitedServices, but for the set of services permitted to execute.
     */
    public void setAccountPermitedServicesForExecute(Integer accountId, Collection services) throws PowerProException, RemoteException;

    /**
     * Get specific meta for configuration operation
     * @param operationId
     * @param metaName
     * @return Object containing the meta information
     */
    public Object getConfigOperationMeta(Integer operationId, String metaName) throws PowerProException, RemoteException;

    /**
     * Varargs overload that returns each requested meta value keyed by its name.
     */
    public Map<String, Object> getConfigOperationMeta(Integer operationId, String... metaToGet) throws PowerProException, RemoteException;

    /**
     * Raw Collection holding the states the given service can move into.
     */
    public Collection getPosibleServiceStates(Integer serviceId) throws PowerProException, RemoteException;

    /**
     * copyTaskAndProperties decides whether tasks and properties are copied along with the
     * service.
     */
    public ServiceDTO copyService(Integer fromServiceId, boolean copyTaskAndProperties) throws PowerProException, RemoteException;

    public List<TaskDTO> getServiceUITasks(Integer serviceId) throws PowerProException, RemoteException;

}
