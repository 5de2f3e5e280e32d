package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ServerLoader("ServiceLoaderLocal")
public class ServiceDTO extends BaseServiceDTO {

	private ReadingModuleDTO readingDevice;

	private boolean requiresNewContract;

	private Map<Integer, ServiceDependencyDTO> dependencyMap = new HashMap<Integer, ServiceDependencyDTO>();

	/**
	 * Map of group number with the dependency.
	 */
	private Map<Integer, List<ServiceDependencyDTO>> groupDepMap = new HashMap<Integer, List<ServiceDependencyDTO>>();

	public void setReadingDevice(ReadingModuleDTO readingDevice) {
		setModified(this.readingDevice, readingDevice, "readingDevice");
		this.readingDevice = readingDevice;
	}

	public ReadingModuleDTO getReadingDevice() {
		return readingDevice;
	}

	public void setRequiresNewContract(boolean requiresNewContract) {
		setModified(this.requiresNewContract, requiresNewContract, "requiresNewContract");
		this.requiresNewContract = requiresNewContract;
	}

	public boolean isRequiresNewContract() {
		return requiresNewContract;
	}

	/**
	 * Return dependency map for given service
	 * 
	 * @return copy of the dependency map keyed by service id
	 */
	public Map<Integer, ServiceDependencyDTO> getServiceDependancyMap() {
		// A copy is returned, so callers cannot add or remove entries behind groupDepMap's back;
		// use addMetaDependancy and removeMetaDependancy instead.
		return new HashMap<Integer, ServiceDependencyDTO>(dependencyMap);
	}

	/**
	 * Add new meta dependancy to given service
	 * 
	 * @param serviceId
	 * @param groupNumber
	 * @param flag
	 */
	public ServiceDependencyDTO addMetaDependancy(Integer serviceId, Integer groupNumber, int flag) {
		ServiceDependencyDTO dep = new ServiceDependencyDTO();
		dep.setParent(this);
		dep.setFlag(flag);
		dep.setGroupNumber(groupNumber);
		dep.setServiceId(serviceId);

		// A second call with the same serviceId replaces the map entry, but the old dependency
		// stays in its group list, so the two maps can disagree.
		dependencyMap.put(serviceId, dep);
		List<ServiceDependencyDTO> depForGroup = groupDepMap.get(groupNumber);
		if (depForGroup == null) {
			depForGroup = new ArrayList<ServiceDependencyDTO>();
			groupDepMap.put(groupNumber, depForGroup);
		}
		depForGroup.add(dep);
		setModified("metaDependency");
		return dep;
	}

	/**
	 * Remove meta dependancy from given service
	 * 
	 * @param serviceId
	 */
	public void removeMetaDependancy(Integer serviceId) {
		ServiceDependencyDTO dep = dependencyMap.remove(serviceId);

		// setModified is given null as the new value, so the group cleanup runs only when it
		// reports a change, which shown code ties to a dependency having been removed; an unknown
		// serviceId leaves groupDepMap untouched.
		if (setModified(dep, null, "metaDependancy")) {
			List<ServiceDependencyDTO> depForGroup = groupDepMap.get(dep.getGroupNumber());
			if (depForGroup != null) {
				depForGroup.remove(dep);
				// Empty groups are dropped so getDependancyGroups and groupDepMap agree on which
				// groups exist.
				if (depForGroup.size() == 0) {
					groupDepMap.remove(dep.getGroupNumber());
				}
			}
		}
	}

	/**
	 * Return active dependencies of given service. Remove from dependancy list all inactive services dependencies. This operation may load a lot of
	 * dto's from server
	 * 
	 * @return active dependancy list of given service
	 * @throws DTOFindException
	 */
	public List<ServiceDependencyDTO> getActiveMetaDependancy() throws DTOFindException {
		List<ServiceDependencyDTO> dependancyList = getAllMetaDependencies();
		// Walking backwards lets entries be removed by index without skipping the next one; each
		// getService() call may load a ServiceDTO from the server.
		for (int i = dependancyList.size() - 1; i >= 0; i--) {
			ServiceDependencyDTO dep = dependancyList.get(i);
			if (!dep.getService().isActive())
				dependancyList.remove(i);
		}
		return dependancyList;
	}

	/**
	 * Method returns dependency list for given group number
	 * 
	 * @return dependency list for given group number
	 */
	public List<ServiceDependencyDTO> getGroupDependencies(Integer groupNumber) {
		// Asking for an unknown group creates and stores an empty list, so the returned list is
		// live and edits to it change this service's group map.
		List<ServiceDependencyDTO> depForGroup = groupDepMap.get(groupNumber);
		if (depForGroup == null) {
			depForGroup = new ArrayList<ServiceDependencyDTO>();
			groupDepMap.put(groupNumber, depForGroup);
		}
		return depForGroup;
	}

	/**
	 * Method returns used dependency groups.
	 * 
	 * @param active
	 *            true if active group are only required
	 * @return list of groups number
	 * @throws DTOFindException
	 */
	public List<Integer> getDependancyGroups(boolean active) throws DTOFindException {
		// A set removes repeated group numbers; the resulting list has no defined order.
		Set<Integer> result = new HashSet<Integer>();
		for (ServiceDependencyDTO dto : dependencyMap.values()) {
			if (active && !dto.getService().isActive()) {
				continue;
			}
			result.add(dto.getGroupNumber());
		}
		return new ArrayList<Integer>(result);
	}

	/**
	 * Return the all dependencies which this service has
	 * 
	 * @return all dependencies sorted by group number
	 */
	public List<ServiceDependencyDTO> getAllMetaDependencies() {
		List<ServiceDependencyDTO> dependancyList = new ArrayList<ServiceDependencyDTO>(dependencyMap.values());
		// Sort is by group number only, so order inside one group is unspecified; a null group
		// number throws NullPointerException.
		Collections.sort(dependancyList, new Comparator<ServiceDependencyDTO>() {
			@Override
			public int compare(ServiceDependencyDTO d1, ServiceDependencyDTO d2) {
				return d1.getGroupNumber().compareTo(d2.getGroupNumber());
			}
		});
		return dependancyList;
	}

	/**
	 * Return true if there is an address dependency among the active dependencies.
	 * 
	 * @return true if there is an address dependency.
	 * @throws DTOFindException
	 */
	public boolean isServiceAddressDepended() throws DTOFindException {
		for (ServiceDependencyDTO dep : getActiveMetaDependancy())
			if (dep.isAddressDependency())
				return true;
		return false;
	}
}
