/*
 * Remote business interface for reading and maintaining a tree of locations: countries, regions,
 * counties (carried as MunicipalityDTO), cities, districts and streets, plus addresses. Reads walk
 * down one level at a time: regions by country id, counties by region, cities by county, then
 * districts and streets by city. The remaining calls create, modify or remove a single entry at
 * one level. Every method declares both PowerProException and RemoteException, so callers must
 * handle the application error and the transport error separately.
 */
package com.braritro.powerpro.address.client.session;

import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CityDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;
import com.braritro.powerpro.address.client.dto.MunicipalityDTO;
import com.braritro.powerpro.address.client.dto.RegionDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;
import com.braritro.powerpro.client.PowerProException;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Marks the EJB 3 remote view; LocationManager also extends this interface, so the EJB 2 component
 * view exposes the same methods.
 */
@Remote
public interface LocationManagerRemote
{

	/**
	 * Lookup name for this EJB 3 remote view, which differs from the JNDI name declared on the
	 * home interface.
	 */
	String	JNDI	= "PowerPro/LocationManager/remote";

	Set<CountryDto> getAllCountries() throws PowerProException, RemoteException;

	Set<RegionDTO> getAllRegionsFor( int countryId ) throws PowerProException, RemoteException;

	/**
	 * The two overloads differ only in how the parent is given: as a full DTO here, or as just its
	 * id below.
	 */
	Set<MunicipalityDTO> getAllCountiesFor( RegionDTO region ) throws PowerProException, RemoteException;

	Set<MunicipalityDTO> getAllCountiesFor( Integer regionId ) throws PowerProException, RemoteException;

	/**
	 * Like the county lookup, the parent county can be passed either as a DTO or as its id.
	 */
	Set<CityDTO> getAllCitiesFor( MunicipalityDTO county ) throws PowerProException, RemoteException;

	Set<CityDTO> getAllCitiesFor( Integer countyId ) throws PowerProException, RemoteException;

	/**
	 * Districts are returned as plain names rather than DTOs, so modifyDistrict and removeDistrict
	 * identify a district by its city plus the name string.
	 */
	Set<String> getAllDistrictsFor( CityDTO city ) throws PowerProException, RemoteException;

	Set<StreetDTO> getAllStreetsFor( CityDTO city ) throws PowerProException, RemoteException;

	Set<StreetDTO> getAddressStreetsForCity( CityDTO city ) throws PowerProException, RemoteException;

	CountryDto createCountry( CountryDto countryDto ) throws PowerProException, RemoteException;

	RegionDTO createRegion( RegionDTO regionDTO ) throws PowerProException, RemoteException;

	MunicipalityDTO createCounty( MunicipalityDTO municipalityDTO ) throws PowerProException, RemoteException;

	CityDTO createCity( CityDTO cityDTO ) throws PowerProException, RemoteException;

	StreetDTO createStreet( StreetDTO streetDTO ) throws PowerProException, RemoteException;

	CountryDto modifyCountry( CountryDto countryDto ) throws PowerProException, RemoteException;

	RegionDTO modifyRegion( RegionDTO regionDTO ) throws PowerProException, RemoteException;

	void removeRegion( RegionDTO regionDTO ) throws PowerProException, RemoteException;

	MunicipalityDTO modifyCounty( MunicipalityDTO municipalityDTO ) throws PowerProException, RemoteException;

	void removeCountry( CountryDto countryDto ) throws PowerProException, RemoteException;

	void removeCounty( MunicipalityDTO municipalityDTO ) throws PowerProException, RemoteException;

	CityDTO modifyCity( CityDTO cityDTO ) throws PowerProException, RemoteException;

	void removeCity( CityDTO cityDTO ) throws PowerProException, RemoteException;

	StreetDTO modifyStreet( StreetDTO streetDTO ) throws PowerProException, RemoteException;

	void removeStreet( StreetDTO streetDTO ) throws PowerProException, RemoteException;

	/**
	 * Renames the district called oldName within the given city to newName.
	 */
	void modifyDistrict( CityDTO cityDTO, String oldName, String newName ) throws PowerProException, RemoteException;

	void removeDistrict( CityDTO cityDTO, String districtName ) throws PowerProException, RemoteException;

	void changeStreetId( Integer cityId, Integer streetId, Integer number1, Integer number2 ) throws PowerProException, RemoteException;

	/**
	 * Addresses are only created and modified here; no lookup or removal for them is declared.
	 */
	AddressDTO createAddress( AddressDTO addressDTO ) throws PowerProException, RemoteException;

	AddressDTO modifyAddress( AddressDTO addressDTO ) throws PowerProException, RemoteException;

}
