/*
 * Long-keyed counterpart of IntegerIdDTO with its own static negative id counter.
 */
package com.braritro.framework.client.base;

public class LongIdDTO extends NumberIdDTO<Long> {

	private static final long serialVersionUID = 8485422358350974767L;

	private static long nextId = 0L;

	private static final Object sync = new Object();

	public LongIdDTO() {
		setNumberId(getNextId());
	}

	@Override
	protected Long getNextId() {
		// Decrements under a lock so concurrent constructions get distinct temporary ids.
		synchronized (sync) {
			return --nextId;
		}
	}

	public Long getId() {
		return getNumberId();
	}
	
	public void setId(Long id) {
		setNumberId(id);
	}
}
