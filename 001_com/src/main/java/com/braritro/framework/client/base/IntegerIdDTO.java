/*
 * Integer-keyed DTO whose new instances get temporary negative ids from a counter shared by the
 * class.
 */
package com.braritro.framework.client.base;

public class IntegerIdDTO extends NumberIdDTO<Integer> {

	private static final long serialVersionUID = -3501859775766109147L;

	private static int nextId = 0;

	private static final Object sync = new Object();
	

	public IntegerIdDTO(IntegerIdDTO integerIdDto) {
		super(integerIdDto);
	}
	
	public IntegerIdDTO() {
		setNumberId(getNextId());
	}

	@Override
	protected Integer getNextId() {
		// The lock makes concurrent constructions get distinct negative ids, since each call
		// decrements the shared counter.
		synchronized (sync) {
			return --nextId;
		}
	}

	public Integer getId() {
		return getNumberId();
	}
	
	public void setId(Integer id) {
		setNumberId(id);
	}

}
