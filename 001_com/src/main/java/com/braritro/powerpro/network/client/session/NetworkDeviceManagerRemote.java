/*
 * Remote EJB contract for managing network devices: creating, modifying, removing and searching
 * them, listing device types, and attaching devices to rows over time intervals. Generic methods
 * bound T to NetworkDeviceDto, so a caller gets back the subtype it passes in or names by Class.
 * Every method can throw RemoteException, and all but generateConfiguration declare
 * PowerProException. The create, modify and remove methods also declare MinorDeviceException,
 * which carries the affected device.
 */
package com.braritro.powerpro.network.client.session;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.network.client.dfo.NetDeviceDFO;
import com.braritro.powerpro.network.client.dto.NetDeviceRowsDto;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;
import com.braritro.powerpro.network.client.exception.MinorDeviceException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.Remote;

@Remote
public interface NetworkDeviceManagerRemote {

	/**
	 * JNDI name a client looks up to obtain this remote interface.
	 */
	public static final String JNDI = "PowerPro/NetworkDeviceManager/remote";


	public <T extends NetworkDeviceDto> T createNetDevice(T netDto)
			throws PowerProException, MinorDeviceException, RemoteException;

	public <T extends NetworkDeviceDto> T modifyNetDevice(T netDto)
			throws PowerProException, MinorDeviceException, RemoteException;

	public <T extends NetworkDeviceDto> void removeNetDevice(Integer netDtoId)
			throws MinorDeviceException, PowerProException, RemoteException;

	public List<NetDeviceRowsDto> getDeviceRows(Integer rowsType) throws PowerProException, RemoteException;

	/**
	 * Two overloads take a filter object and two take a name. Those with a Class argument return a
	 * DTOList typed to that subtype; the others return NetworkDeviceDto.
	 */
	public <T extends NetworkDeviceDto> DTOList<T, Integer> findNetDevice(
			NetDeviceDFO filters, Class<T> clazz) throws PowerProException, RemoteException;

	public DTOList<NetworkDeviceDto, Integer> findNetDevice(
			NetDeviceDFO filters) throws PowerProException, RemoteException;

	public List<NetworkDeviceTypeRegisterDTO> getAllNetDeviceTypes()
			throws PowerProException, RemoteException;

	public DTOList<NetworkDeviceDto, Integer> findNetDevice(String name)
			throws PowerProException, RemoteException;

	public <T extends NetworkDeviceDto> DTOList<T, Integer> findNetDevice(
			String name, Class<T> clazz) throws PowerProException, RemoteException;

	public NetDeviceRowsDto attachDeviceToRow(NetDeviceRowsDto row,
			Integer dtoId, boolean in) throws PowerProException, RemoteException;

	public <T extends NetworkDeviceDto> T detachDeviceFromRow(
			NetDeviceRowsDto row, boolean in) throws PowerProException, RemoteException;

	public List<NetDeviceRowsDto> getRowDevices(String deviceName)
			throws PowerProException, RemoteException;

	/**
	 * stopAttachment takes a single long value, while addAttachmentInterval takes a TimeInterval.
	 * Both return the row as a NetDeviceRowsDto.
	 */
	public NetDeviceRowsDto stopAttachment(NetDeviceRowsDto row, long ts)
			throws PowerProException, RemoteException;

	public NetDeviceRowsDto addAttachmentInterval(NetDeviceRowsDto row,
			TimeInterval interval) throws PowerProException, RemoteException;

	<T extends NetworkDeviceDto> DTOList<T, Integer> getNetDevicesForRow(
			String rowName) throws PowerProException, RemoteException;

	/**
	 * Takes an existing device id and a DTO of the target type, and returns a value of that same
	 * type T.
	 */
	public <T extends NetworkDeviceDto> T convertNetworkDeviceTo(Integer id,
			T ndt) throws PowerProException, RemoteException;

	/**
	 * Declares BrariTroException where the other methods declare PowerProException, so callers need a
	 * broader catch.
	 */
	void generateConfiguration(Integer netId, boolean cleanOldConfig, Long id)
			throws BrariTroException, RemoteException;

}
