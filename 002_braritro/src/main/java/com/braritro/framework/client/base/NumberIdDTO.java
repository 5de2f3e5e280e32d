/*
 * Adds a numeric id, a creation date and an account number to BaseDTO, each set through setters
 * that mark the object modified and fire property events. A null id is replaced by getNextId,
 * which subclasses must override, so the no-argument constructor and clearing the id fail
 * otherwise. DTOModifiedListeners are notified on each processModified while the object is
 * modified, before the base class passes the change to the parent.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.DTOModifiedListener;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonSetter;

public class NumberIdDTO<T extends Number> extends BaseDTO {

	protected Date creating;
	protected Integer account;

	/**
	 * Copies the maps through BaseDTO, then the id, creation date and account through the setters,
	 * which fire events and mark the copy modified.
	 */
	public NumberIdDTO(NumberIdDTO<T> dtoToCopy) {
		super(dtoToCopy);
		if (dtoToCopy != null) {
			copyIdentity(dtoToCopy);
		}
	}

	protected void copyIdentity(NumberIdDTO<T> dtoToCopy) {
		setNumberId(dtoToCopy.getInternalId());
		setCreating(dtoToCopy.getCreating());
		setAccount(dtoToCopy.getAccount());
	}

	/**
	 * Throws unless overridden; called by the no-argument constructor and by setNumberId on null.
	 */
	protected T getNextId() {
		throw new AbstractMethodError("NumberIdDTO.getNextId()");
	}

	public NumberIdDTO() {
		super();
		id = getNextId();
	}

	/**
	 * Keeps the id as given, even null, without calling getNextId.
	 */
	public NumberIdDTO(T id) {
		this.id = id;
	}

	@JsonIgnore
	public T getInternalId() {
		return (T) this.id;
	}

	/**
	 * Negative ids read as null here, while getInternalId returns them unchanged.
	 */
	@JsonIgnore
	public T getNumberId() {
		if (id != null && id.intValue() < 0) {
			return null;
		}
		return (T) id;
	}

	public void setCreating(Date creating) {
		setModified(this.creating, creating, "creating");
		this.creating = creating;
	}

	@JsonIgnore
	public Long getCreatingLong() {
		return (creating != null) ? creating.getTime() : null;
	}

	public Date getCreating() {
		return creating;
	}

	/**
	 * Both number overloads take milliseconds since the epoch; a null Long clears the date.
	 */
	public void setCreating(Long creating) {
		setCreating((creating != null) ? new Date(creating.longValue()) : null);
	}

	@JsonSetter
	public void setCreating(long creating) {
		setCreating(new Date(creating));
	}

	public Integer getAccount() {
		return account;
	}

	public void setAccount(Integer account) {
		setModified(this.account, account, "account");
		this.account = account;
	}

	public void removeModifyListener(DTOModifiedListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	protected void processModified() {
		if (isModified()) {
			if (listeners != null) {
				for (DTOModifiedListener listener : listeners) {
					listener.dtoModified(this);
				}
			}
		}
		super.processModified();
	}

	public void addModifyListener(DTOModifiedListener listener) {
		if (listeners == null) {
			listeners = new HashSet<DTOModifiedListener>();
		}
		listeners.add(listener);
	}

	protected transient Set<DTOModifiedListener> listeners = new HashSet<DTOModifiedListener>();

	private Number id;

	public void clearNumberId() {
		setNumberId(null);
	}

	/**
	 * The modified check and the event see the passed value, before a null is replaced.
	 */
	public void setNumberId(Number id) {
		setModified(this.id, id, "id");
		if (id == null) {
			id = getNextId();
		}
		this.id = id;
	}

	/**
	 * Accepts only instances of exactly this class. Both equals and hashCode use the raw id,
	 * including negative ids, and require it to be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		@SuppressWarnings("rawtypes")
		NumberIdDTO that = (NumberIdDTO) obj;
		return that.id.equals(this.id);
	}

	@Override
	public int hashCode() {
		int result = getClass().hashCode();
		result += 37 * this.id.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "[id:" + getNumberId() + "]";
	}

}
