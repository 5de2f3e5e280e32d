package com.braritro.examples;

import com.braritro.framework.cache.client.ClientDTOCache;
import com.braritro.framework.cache.client.DTOCacheOperation;
import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.powerpro.address.client.dto.CityDTO;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DTO cache operation for cities: the library fills it in the background and keeps the cities in
 * the session cache; a load is served from there and goes to the server only when the city is not
 * cached.
 */
public class CityCache extends DTOCacheOperation<CityDTO, Integer> {

	/**
	 * The loader is used for both filling and misses, so its load log shows which lookups left the
	 * cache.
	 */
	private final MemoryLoaderFactory server;

	public CityCache(MemoryLoaderFactory server) {
		this.server = server;
	}

	@Override
	protected Collection<CityDTO> loadCache() throws Exception {
		return server.loadAll(CityDTO.class);
	}

	@Override
	public CityDTO findByPrimaryKey(Integer id) throws BrariTroException {
		// The cache is checked first. Only a miss loads from the server, and registerNewDTO puts
		// the loaded city in the cache for the next lookup.
		CityDTO city = ClientDTOCache.getCacheInstance(id, CityDTO.class);
		return city != null ? city : registerNewDTO(server.load(CityDTO.class, id));
	}

	@Override
	public Map<Integer, CityDTO> findCollection(Collection<Integer> ids) throws BrariTroException {
		// Each id is looked up on its own, so n missing ids cost n loads. Duplicate ids give one
		// entry.
		Map<Integer, CityDTO> result = new HashMap<Integer, CityDTO>();
		for (Integer id : ids) {
			result.put(id, findByPrimaryKey(id));
		}
		return result;
	}

	/** Every cached city, once the background fill has finished. */
	public List<CityDTO> all() {
		return getAllElements(CityDTO.class);
	}

	@Override
	protected void updateForPk(Integer pk) {
	}
}
