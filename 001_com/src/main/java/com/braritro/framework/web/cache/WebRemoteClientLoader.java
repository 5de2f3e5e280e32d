/*
 * Stores itself in the inherited loader field when constructed and loads nothing: scheduling does
 * nothing, lookups return null and caching is reported unsupported.
 */
package com.braritro.framework.web.cache;

import com.braritro.framework.client.DTOLoaderFactory;
import com.braritro.framework.client.exception.DTOFindException;

import java.util.Set;

public class WebRemoteClientLoader extends DTOLoaderFactory{
	public WebRemoteClientLoader() {
		loader = this;
	}
	@Override
	public void scheduleForLoad(Class<?> dtoClass, Set<? extends Number> pks, Number requestedPK)throws DTOFindException  {
		// Nothing is scheduled; this loader does not fetch
	}

	@Override
	public <T> T findByPrimaryKey(Class<T> type, Number pk)throws DTOFindException  {
		// Returns null for every type and key, including keys passed to scheduleForLoad.
		return null;
	}

	@Override
	public boolean supportsCaching() {
		return false;
	}

}
