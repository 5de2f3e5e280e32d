/*
 * Remote EJB contract for creating, modifying and removing network segments, and for fetching
 * several of them at once by a list of ids, looked up under the JNDI name below.
 */
package com.braritro.powerpro.network.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.network.client.dto.NetworkSegmentDTO;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface NetworkSegmentManagerRemote {

	public static final String JNDI = "PowerPro/NetworkSegmentManager/remote";

	public NetworkSegmentDTO createSegment(NetworkSegmentDTO dto)
			throws RemoteException, PowerProException;

	public void removeSegment(Integer id) throws RemoteException,
			PowerProException;

	public NetworkSegmentDTO modifySegment(NetworkSegmentDTO dto)
			throws RemoteException, PowerProException;

	/**
	 * Returns the matching segments as a DTOList keyed by Integer.
	 */
	public DTOList<NetworkSegmentDTO, Integer> getSegments(List<Integer> ids)
			throws RemoteException, PowerProException;

}
