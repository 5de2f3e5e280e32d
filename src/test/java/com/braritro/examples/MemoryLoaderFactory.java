package com.braritro.examples;

import com.braritro.framework.client.DTOLoader;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.SingleLoaderFactory;
import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.address.client.dto.CityDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;
import com.braritro.powerpro.address.client.dto.MunicipalityDTO;
import com.braritro.powerpro.address.client.dto.RegionDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;

import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The DTO loader a client application hands to the library (DTOLoaderBase.setLoaderFactory). The
 * library has none of its own: in the product it calls the server's loader beans. This one serves
 * the DTOs put into its in-memory store, a fresh copy per load as a remote call would give, logs
 * every load ("CityDTO#3", batches as "CityDTO[1, 2]"), prefetches the ids the library schedules,
 * and hands loads of a type to the DTOLoader registered for it (a DTO cache operation).
 */
public class MemoryLoaderFactory extends SingleLoaderFactory {

	/**
	 * Entries are appended in call order, and the tests compare the whole list, so the log format
	 * and order matter.
	 */
	public final List<String> loads = new ArrayList<String>();
	/**
	 * Keyed by the concrete class from dto.getClass(), so a load finds a DTO only under its exact
	 * class.
	 */
	private final Map<Class<?>, Map<Number, BaseDTO>> store = new HashMap<Class<?>, Map<Number, BaseDTO>>();
	private final Map<Class<?>, DTOLoader<?, ?>> typeLoaders = new HashMap<Class<?>, DTOLoader<?, ?>>();
	private final Map<Class<?>, Map<Number, Object>> prefetched = new HashMap<Class<?>, Map<Number, Object>>();
	private final boolean caching;

	/** caching: whether the loader says it keeps a cache of its own (the library then always asks it). */
	public MemoryLoaderFactory(boolean caching) {
		this.caching = caching;
	}

	public <T extends NumberIdDTO<?>> T store(T dto) {
		// The stored object itself is kept, not a copy, so later changes to it show in later
		// loads.
		dto.resetModified();
		Map<Number, BaseDTO> byId = store.get(dto.getClass());
		if (byId == null) {
			// Each class's map is created on its first store.
			store.put(dto.getClass(), byId = new HashMap<Number, BaseDTO>());
		}
		byId.put(dto.getNumberId(), dto);
		return dto;
	}

	/** The server data the example and the tests read: one country, region, municipality, two cities, a street. */
	public void storeAddressBook() throws PropertyVetoException {
		CountryDto country = new CountryDto();
		country.setId(1);
		country.setName("Bulgaria");
		store(country);
		RegionDTO region = new RegionDTO();
		region.setId(2);
		region.setName("Sofia-city");
		region.setCountryId(1);
		store(region);
		MunicipalityDTO municipality = new MunicipalityDTO();
		municipality.setId(3);
		municipality.setName("Stolichna");
		municipality.setRegionId(2);
		store(municipality);
		store(city(10, "Sofia"));
		store(city(11, "Plovdiv"));
		StreetDTO street = new StreetDTO();
		street.setId(100);
		street.setName("Vitosha");
		street.setStreetType("B");
		street.setCityId(10);
		store(street);
	}

	public static CityDTO city(int id, String name) throws PropertyVetoException {
		CityDTO city = new CityDTO();
		city.setId(id);
		city.setName(name);
		city.setMunicipalityId(3);
		return city;
	}

	/** One "server call": a copy of the stored DTO. */
	public synchronized <T> T load(Class<T> type, Number id) throws DTOFindException {
		// Logged before the lookup, so a load of a missing id still appears in the log.
		loads.add(type.getSimpleName() + "#" + id);
		return copy(type, id);
	}

	public synchronized <T> List<T> loadAll(Class<T> type) throws DTOFindException {
		// An unknown type gives an empty list, logged as "CityDTO[]", not an error. The TreeSet
		// sorts the ids for the log, so ids 11 and 10 log as "CityDTO[10, 11]".
		Map<Number, BaseDTO> byId = store.containsKey(type) ? store.get(type) : new HashMap<Number, BaseDTO>();
		loads.add(type.getSimpleName() + new TreeSet<Number>(byId.keySet()));
		List<T> result = new ArrayList<T>();
		for (Number id : byId.keySet()) {
			result.add(copy(type, id));
		}
		return result;
	}

	private <T> T copy(Class<T> type, Number id) throws DTOFindException {
		// A missing type or id both throw DTOFindException naming the type and id. DtoModelTest
		// checks the message text.
		BaseDTO dto = store.containsKey(type) ? store.get(type).get(id) : null;
		if (dto == null) {
			throw new DTOFindException(type, id, null);
		}
		try {
			// Callers get a copy, so their changes never reach the store. The copy is reset so it
			// reads as unmodified, as a fresh remote result would.
			BaseDTO copy = BaseDTO.createCopy(dto);
			copy.resetModified();
			return type.cast(copy);
		} catch (Exception ex) {
			// Copy failures surface as DTOFindException, the only checked exception loads declare.
			throw new DTOFindException(ex);
		}
	}

	@Override
	protected DTOLoaderBase createLoaderInstance() {
		return new MemoryLoader();
	}

	private class MemoryLoader extends DTOLoaderBase {

		@Override
		public boolean supportsCaching() {
			return caching;
		}

		@Override
		public void release() {
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends Serializable, PK extends Number> T findByPrimaryKey(Class<T> type, PK id) throws DTOFindException {
			// A loader registered for the type takes over the whole lookup; prefetched copies and
			// the store are not consulted.
			DTOLoader<T, PK> typeLoader = (DTOLoader<T, PK>) typeLoaders.get(type);
			if (typeLoader != null) {
				try {
					return typeLoader.findByPrimaryKey(id);
				} catch (DTOFindException ex) {
					// Rethrown unchanged so the type and id in the message survive.
					throw ex;
				} catch (Exception ex) {
					throw new DTOFindException(ex);
				}
			}
			// Locks the outer instance, the same lock that load and scheduleForLoad hold.
			synchronized (MemoryLoaderFactory.this) {
				Map<Number, Object> ready = prefetched.get(type);
				if (ready != null && ready.containsKey(id)) {
					// remove hands out each prefetched copy once. A second lookup of the same id
					// goes to load and is logged.
					return type.cast(ready.remove(id));
				}
			}
			return load(type, id);
		}

		@Override
		public <T extends Serializable, PK extends Number> Map<PK, T> findSetOfObjects(Class<T> type, PK[] ids) throws DTOFindException {
			Map<PK, T> result = new HashMap<PK, T>();
			// One lookup per id, each of which may use a registered loader or a prefetched copy.
			for (PK id : ids) {
				result.put(id, findByPrimaryKey(type, id));
			}
			return result;
		}

		@Override
		public <T extends Serializable, PK extends Number> void registerLoader(Class<T> type, DTOLoader<T, PK> loader) {
			typeLoaders.put(type, loader);
		}

		@Override
		public <T extends Serializable, PK extends Number> void scheduleForLoad(Class<T> type, Set<PK> ids, PK forAnotherId) throws DTOFindException {
			synchronized (MemoryLoaderFactory.this) {
				// The TreeSet sorts and removes duplicates, and the id loaded on its own is
				// dropped. Ids {11, 10} for id 11 leave the batch [10], logged "CityDTO[10]".
				Set<PK> batch = new TreeSet<PK>(ids);
				batch.remove(forAnotherId);
				loads.add(type.getSimpleName() + batch);
				Map<Number, Object> ready = new HashMap<Number, Object>();
				for (PK id : batch) {
					// Copies are made when scheduled. A missing id throws here, before the earlier
					// batch of this type is replaced.
					ready.put(id, copy(type, id));
				}
				// Replaces any unused batch of this type, so leftover copies from an earlier
				// schedule are lost.
				prefetched.put(type, ready);
			}
		}
	}
}
