/*
 * Named item that also exposes its parent item and a full name.
 */
package com.braritro.framework.client.base;

public interface HierarchicalItem<T extends NumberIdDTO<PK>, PK extends Number> extends NamedItem<PK> {

	public T getParentItem();

	public String getFullName();
	
}
