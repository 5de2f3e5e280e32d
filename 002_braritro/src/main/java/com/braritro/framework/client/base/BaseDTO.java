/*
 * Keeps plain values and related DTOs for a client object in maps, tracks whether the object was
 * modified, and notifies listeners. Plain values live in customProperties keyed by name. A
 * registered property also stores its related DTO's primary key there. The related DTO itself is
 * cached in either the owned or the not-owned map under a PropertyKey, and is fetched through the
 * DTOLoaderBase loader when missing. Owned DTO values get this object as parent, so any
 * modification climbs the parent chain through processModified. The modified flag starts true and
 * only resetModified clears it.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.cache.OwnedInstance;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.util.CopyObjectUtil;
import com.braritro.framework.util.client.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BaseDTO implements Serializable, Cloneable, OwnedInstance {

	private static final long serialVersionUID = -8868533808598623266L;

	/**
	 * Transient, so it is null after deserialization; the add and remove methods recreate it, and
	 * the fire methods skip a null set.
	 */
	private transient Set<PropertyChangeListener> propertyModifyListenerList = new HashSet<PropertyChangeListener>();

	/**
	 * Transient like the property listener set, with the same lazy recreation.
	 */
	private transient Set<ObjectChangedListener> objectChangedListenerList = new HashSet<ObjectChangedListener>();

	/**
	 * Holds plain values by name, and for each registered property, the primary key of its related
	 * DTO under the property name; equals and hashCode read it.
	 */
	private Map<Object, Object> customProperties = new HashMap<Object, Object>();

	/**
	 * Set by putPropertyValue for owned DTO values; modifications are passed up to it, and
	 * createCopy detaches it during the copy.
	 */
	protected BaseDTO parent;

	/**
	 * Cache of owned related values, keyed by descriptor hashes, primary key and class; it is
	 * serialized with the object, and resetModified recurses into it.
	 */
	private Map<PropertyKey, Object> properties = new HashMap<PropertyKey, Object>();

	/**
	 * Cache of values this object does not own; it is transient and created lazily by
	 * getNotOwnPropertiesMap, so it is empty after deserialization.
	 */
	private transient Map<PropertyKey, Object> notOwnProperties;

	/**
	 * Descriptors by property name, filled by registerProperty; every property lookup goes through
	 * it.
	 */
	private Map<String, PropertyDescriptor<?, ?>> propertyRTTI = new HashMap<String, PropertyDescriptor<?, ?>>();

	public BaseDTO() {
		super();
	}

	/**
	 * Shallow copy: the entries of the three maps are copied, so values are shared with otherDTO.
	 * Not-owned values, listeners and parent are not copied, and a null otherDTO leaves an empty
	 * object.
	 */
	public BaseDTO(BaseDTO otherDTO) {
		super();
		clearProperties();
		customProperties.clear();
		properties.clear();
		if (otherDTO != null) {
			customProperties.putAll(otherDTO.customProperties);
			properties.putAll(otherDTO.properties);
			propertyRTTI.putAll(otherDTO.propertyRTTI);
		}
	}

	/**
	 * Sums, for each registered property name, one term from the name and one from the value
	 * stored under it in customProperties, using 17 for null. A single property x holding null
	 * gives 7 + 17 * "x".hashCode() + 7 + 17.
	 */
	@Override
	public int hashCode() {
		int retval = 0;
		Set<String> keySet = propertyRTTI.keySet();
		for (String key : keySet) {
			retval += 7 + key.hashCode() * 17;
			retval += 7 + (customProperties.get(key) != null ? customProperties.get(key).hashCode() : 17);
		}
		return retval;
	}

	public void addObjectChangeEvent(ObjectChangedListener listener) {
		if (objectChangedListenerList == null) {
			objectChangedListenerList = new HashSet<ObjectChangedListener>();
		}
		objectChangedListenerList.add(listener);
	}

	public void removeObjectChangeEvent(ObjectChangedListener listener) {
		if (objectChangedListenerList == null) {
			objectChangedListenerList = new HashSet<ObjectChangedListener>();
		}
		objectChangedListenerList.remove(listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyModifyListenerList == null) {
			propertyModifyListenerList = new HashSet<PropertyChangeListener>();
		}
		propertyModifyListenerList.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyModifyListenerList == null) {
			propertyModifyListenerList = new HashSet<PropertyChangeListener>();
		}
		propertyModifyListenerList.remove(listener);
	}

	/**
	 * Builds a new event for each listener, whereas firePropertyChangeEvent shares one event among
	 * all of them.
	 */
	private void fireObjectChangedEvent() {
		if (objectChangedListenerList != null) {
			for (ObjectChangedListener listener : objectChangedListenerList) {
				ObjectChangedEvent modifyEvent = new ObjectChangedEvent(this);
				listener.objectChanged(modifyEvent);
			}
		}
	}

	private void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		if (propertyModifyListenerList != null) {
			PropertyChangeEvent modifyEvent = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
			for (PropertyChangeListener listener : propertyModifyListenerList) {
				listener.propertyChange(modifyEvent);
			}
		}
	}

	private Map<PropertyKey, Object> getNotOwnPropertiesMap() {
		if (notOwnProperties == null) {
			notOwnProperties = new HashMap<PropertyKey, Object>();
		}
		return notOwnProperties;
	}

	/**
	 * Drops the cached value without firing an event.
	 */
	protected void removeProperty(String property, Object pk) {
		removeProperty(property, pk, false);
	}

	/**
	 * Unknown property names are ignored. The key is looked up in the owned or not-owned map as
	 * the descriptor says, and an event with a null new value is sent only when fireChange is set
	 * and an entry existed.
	 */
	protected void removeProperty(String property, Object pk, boolean fireChange) {
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		if (descriptor == null) {
			return;
		}
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk, descriptor.propertyClass);
		if (descriptor.ownsThePropertyValue) {
			if (properties.containsKey(key)) {
				Object oldValue = properties.remove(key);
				if (fireChange) {
					firePropertyChangeEvent(property, oldValue, null);
				}
			}
		} else {
			if (getNotOwnPropertiesMap().containsKey(key)) {
				Object oldValue = getNotOwnPropertiesMap().remove(key);
				if (fireChange) {
					firePropertyChangeEvent(property, oldValue, null);
				}
			}
		}
	}

	/**
	 * Uses the value's own number id as primary key when the value is a NumberIdDTO, otherwise a
	 * null key.
	 */
	protected void setProperty(String property, Object value) {
		Number pk = null;
		if (value instanceof NumberIdDTO) {
			pk = ((NumberIdDTO<?>) value).getNumberId();
		}
		setProperty(property, pk, value);
	}

	/**
	 * The old value is read under the primary key currently recorded for the property, while the
	 * new value is stored under newPk, and newPk replaces the recorded key. The comparison passes
	 * no name, so the property event is fired here once, and only when the two values differ by
	 * reference and by equals.
	 */
	protected void setProperty(String property, Number newPk, Object value) {
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		Number existingPk = getObjectValue(property);
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, existingPk, descriptor.propertyClass);

		Object oldValue;
		if (descriptor.ownsThePropertyValue) {
			oldValue = properties.get(key);
		} else {
			oldValue = getNotOwnPropertiesMap().get(key);
		}

		key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, newPk, descriptor.propertyClass);
		putPropertyValue(descriptor, key, value);

		customProperties.put(property, newPk);

		if (setModified(oldValue, value, null)) {
			firePropertyChangeEvent(property, oldValue, value);
		}
	}

	/**
	 * Owned DTO values get this object as parent, so their later changes mark this one modified
	 * too; not-owned values keep their own parent.
	 */
	private void putPropertyValue(PropertyDescriptor<?, ?> descriptor, PropertyKey key, Object value) {
		if (descriptor.ownsThePropertyValue) {
			properties.put(key, value);
		} else {
			getNotOwnPropertiesMap().put(key, value);
		}

		if (value instanceof BaseDTO) {
			if (descriptor.ownsThePropertyValue) {
				((BaseDTO) value).setParent(this);
			}
		}
	}

	/**
	 * Empties both caches but not customProperties, so the recorded keys remain and later reads
	 * with a non-null key go back to the loader.
	 */
	protected void clearProperties() {
		getNotOwnPropertiesMap().clear();
		properties.clear();
	}

	/**
	 * Looks only in the owned map: a missing entry gives false, a DTO value answers with its own
	 * modified flag, and any other stored value counts as modified.
	 */
	public boolean isPropertyModified(String property, Object pk) {
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk, descriptor.propertyClass);
		if (!properties.containsKey(key)) {
			return false;
		}
		Object result = properties.get(key);
		if (result instanceof BaseDTO) {
			return ((BaseDTO) result).isModified();
		}
		return true;
	}

	/**
	 * Reads the value under the primary key recorded for the property in customProperties.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getPropertyValue(String property) {
		Number pk = getObjectValue(property);
		return (T) getPropertyValue(property, pk);
	}

	/**
	 * An Integer key below zero returns null without a lookup; other number types are not checked.
	 * A cache miss with a null key returns null; with a non-null key the value is loaded and
	 * cached. Owned values are returned as found, while with a caching loader every read of a
	 * not-owned DTO goes back to the loader.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getPropertyValue(String property, Number pk) {
		if (pk instanceof Integer && pk.intValue() < 0) {
			return null;
		}
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk, descriptor.propertyClass);
		T result = null;
		if (descriptor.ownsThePropertyValue) {
			result = (T) properties.get(key);
		} else {
			result = (T) getNotOwnPropertiesMap().get(key);
		}

		if (result == null) {
			if (pk == null) {
				return null;
			}
			result = loadDto(descriptor, key, pk);
		} else if (result instanceof BaseDTO) {
			// Values that are not owned are reloaded unless they are unmodified and the loader does not cache
			boolean useIt = !((BaseDTO) result).isModified() && !DTOLoaderBase.getLoader().supportsCaching();
			if (!descriptor.ownsThePropertyValue) {
				if (!useIt) {
					result = loadDto(descriptor, key, pk);
				}
			}
		}

		return result;
	}

	/**
	 * Fetches by class and primary key from the loader and caches the result under the given key,
	 * setting the parent when owned; SneakyThrows lets the checked DTOFindException leave without
	 * a throws clause.
	 */
	@SneakyThrows
	@SuppressWarnings("unchecked")
	private <T> T loadDto(PropertyDescriptor<?, ?> descriptor, PropertyKey key, Number pk) {
		try {
			T result = (T) DTOLoaderBase.getLoader().findByPrimaryKey((Class<? extends NumberIdDTO<?>>) descriptor.propertyClass, pk);
			putPropertyValue(descriptor, key, result);
			return result;
		} catch (DTOFindException e) {
			throw e;
		}
	}

	/**
	 * Returns a new list, so changing it does not touch the descriptor map.
	 */
	@JsonIgnore
	public List<PropertyDescriptor> getProperties() {
		return new ArrayList<PropertyDescriptor>(propertyRTTI.values());
	}

	/**
	 * Registers a property whose values this object owns.
	 */
	protected PropertyDescriptor<?, ?> registerProperty(Class<?> type, String property) {
		return registerProperty(type, property, true);
	}

	/**
	 * A null customProperties yields null; because of the unchecked cast, a wrong T fails only
	 * where the result is used.
	 */
	public <T> T getObjectValue(Object key) {
		return (T) (customProperties != null ? customProperties.get(key) : null);
	}

	/**
	 * When the value changes, a property event is fired under the key's string form, the object is
	 * marked modified, and any cached related value under the old primary key is dropped, so a
	 * changed id makes the next read fetch the new DTO. Returns the previous value.
	 */
	@SuppressWarnings("unchecked")
	public <T> T putObjectValue(Object key, Object value) {
		if (setModified(getObjectValue(key), value, key.toString())) {
			removeProperty(key.toString(), getObjectValue(key));
		}
		return (T) customProperties.put(key, value);
	}

	/**
	 * Returns a copy of the keys, so callers can change the map while iterating it.
	 */
	@JsonIgnore
	public Set<Object> getKeysSet() {
		return new HashSet<Object>(customProperties.keySet());
	}

	/**
	 * Replaces any descriptor of the same name and records a null key in customProperties. If a
	 * key was recorded before, that change drops the cached value and marks the object modified.
	 */
	protected PropertyDescriptor<?, ?> registerProperty(Class<?> type, String property, boolean ownsThePropertyValue) {
		PropertyDescriptor<?, ?> descriptor = new PropertyDescriptor<>(type, ownsThePropertyValue, property);
		propertyRTTI.put(property, descriptor);
		putObjectValue(property, null);
		return descriptor;
	}

	/**
	 * A modified object immediately marks its new parent modified.
	 */
	public void setParent(BaseDTO parent) {
		this.parent = parent;
		if (modified) {
			processModified();
		}
	}

	/**
	 * Takes the property name from the calling setter's name; see getPropertyName.
	 */
	protected boolean setModified(Object oldValue, Object newValue) {
		String propertyName = getPropertyName();
		return setModified(oldValue, newValue, propertyName);
	}

	/**
	 * The values differ when they are not the same reference and, if both are non-null, are not
	 * equal. A change fires an event only when a name is given. This path can only set the flag,
	 * never clear it.
	 */
	protected boolean setModified(Object oldValue, Object newValue, String propertyName) {
		boolean result = (oldValue != newValue) && ((oldValue == null) || (newValue == null) || !oldValue.equals(newValue));
		if (result && (propertyName != null)) {
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}
		setModified(result);
		return result;
	}

	/**
	 * The primitive overloads compare with != and box the values for the event; since NaN never
	 * equals itself, NaN to NaN counts as a change.
	 */
	protected boolean setModified(double oldValue, double newValue, String propertyName) {
		boolean result = (oldValue != newValue);

		if (result && (propertyName != null)) {
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}

		setModified(result);
		return result;
	}

	protected boolean setModified(int oldValue, int newValue, String propertyName) {
		boolean result = (oldValue != newValue);

		if (result && (propertyName != null)) {
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}

		setModified(result);
		return result;
	}

	protected boolean setModified(long oldValue, long newValue, String propertyName) {
		boolean result = (oldValue != newValue);

		if (result && (propertyName != null)) {
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}

		setModified(result);
		return result;
	}

	/**
	 * Guards processModified against re-entry when a listener or a parent cycle leads back to this
	 * object.
	 */
	private boolean processing = false;

	/**
	 * Notifies object listeners, then marks the parent modified with no property name, which runs
	 * the parent's processModified, so the change climbs the whole chain. The parent.parent check
	 * skips a parent whose own parent is this object.
	 */
	protected void processModified() {
		if (!processing) {
			processing = true;
			try {
				fireObjectChangedEvent();
				if (parent != null) {
					if (parent.parent != this) {
						parent.setModified(null);
					}
				}
			} finally {
				processing = false;
			}
		}
	}

	@JsonIgnore
	public boolean isModified() {
		return modified;
	}

	/**
	 * Locks nest as a counter; while it is not zero, resetModified does nothing.
	 */
	public synchronized void lockModified() {
		modifiedLock++;
	}

	public synchronized void unlockModified() {
		modifiedLock--;
	}

	/**
	 * Clears the flag here and, recursively, in every DTO in the owned map; not-owned values are
	 * left as they are, and no events are fired.
	 */
	public void resetModified() {
		if (modifiedLock != 0) {
			return;
		}
		modified = false;

		for (Object key : properties.values()) {
			if (key instanceof BaseDTO) {
				((BaseDTO) key).resetModified();
			}
		}
	}

	/**
	 * Marks the object modified and fires an event for propertyName with true as old and false as
	 * new value, so listeners always see a change.
	 */
	protected void setModified(String propertyName) {
		setModified(Boolean.valueOf(true), Boolean.valueOf(false), propertyName);
	}

	protected void setModified() {
		String propertyName = getPropertyName();
		setModified(propertyName);
	}

	// Derives the property name from the calling setter's method name
	private String getPropertyName() {
		String propertyName = null;
		// Index 3 is the method that called setModified() or setModified(old, new), after
		// getStackTrace, this method and that overload. A caller named setName gives name; a
		// caller not starting with set gives null, so no event fires.
		String callerName = Thread.currentThread().getStackTrace()[3].getMethodName();
		if (callerName.startsWith("set")) {
			propertyName = callerName.substring(4);
			propertyName = callerName.substring(3, 4).toLowerCase() + propertyName;
		}
		return propertyName;
	}

	/**
	 * ORs into the flag, so false never clears it; true runs processModified even when the object
	 * was already modified.
	 */
	protected boolean setModified(boolean modified) {
		this.modified |= modified;
		if (modified) {
			processModified();
		}
		return modified;
	}

	/**
	 * Every element must be a BaseDTO, otherwise the cast throws ClassCastException.
	 */
	protected void setCollectionParent(Collection<?> collection, BaseDTO parent) {
		for (Object object : collection) {
			((BaseDTO) object).setParent(parent);
		}
	}

	/**
	 * Starts true, so a new DTO counts as modified until resetModified runs.
	 */
	private boolean modified = true;

	/**
	 * Number of lockModified calls minus unlockModified calls.
	 */
	private int modifiedLock = 0;

	/**
	 * The parent is cleared while copying so the copy is made from an unowned object, and the
	 * finally block restores it whether copying succeeds or throws.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BaseDTO> T createCopy(T dto) throws IOException, ClassNotFoundException {
		BaseDTO saveParent = dto.parent;
		try {
			dto.parent = null;
			return (T) CopyObjectUtil.copyObject(dto);
		} finally {
			dto.parent = saveParent;
		}
	}

	@JsonIgnore
	public boolean isOwned() {
		return parent != null;
	}

	/**
	 * Also creates the not-owned map if it was null, as a side effect of the emptiness check.
	 */
	@Override
	public String toString() {
		StringBuilder returnStringBuffer = new StringBuilder(128);

		returnStringBuffer.append("[");
		returnStringBuffer.append("owned:").append(parent != null);
		if (!customProperties.isEmpty()) {
			returnStringBuffer.append("custom properties[");
			for (Object key : customProperties.keySet()) {
				returnStringBuffer.append(key.toString()).append(":");
				returnStringBuffer.append(customProperties.get(key)).append(",");
			}
			returnStringBuffer.append("]");
		}

		if (!properties.isEmpty() || !getNotOwnPropertiesMap().isEmpty()) {
			returnStringBuffer.append("properties[");
			for (PropertyKey key : properties.keySet()) {
				returnStringBuffer.append(key.toString()).append(":");
				returnStringBuffer.append(properties.get(key)).append(",");
			}
			if (notOwnProperties != null) {
				for (PropertyKey key : notOwnProperties.keySet()) {
					returnStringBuffer.append(key.toString()).append(":");
					returnStringBuffer.append(notOwnProperties.get(key)).append(",");
				}
			}
			returnStringBuffer.append("]");
		}

		returnStringBuffer.append("]");

		return returnStringBuffer.toString();
	}

	@Override
	public void cleanupOwnerReferences() {
		parent = null;
	}

	/**
	 * The message is built by the callable only when the check fails; a veto passes through, and
	 * any other failure of the callable is wrapped in a RuntimeException.
	 */
	protected void notEmpty(String value, Callable<String> message, String propertyName, String currentValue) throws PropertyVetoException {
		if (StringUtil.isEmpty(value)) {
			try {
				throw new PropertyVetoException(message.call(), new PropertyChangeEvent(this, propertyName, currentValue, value));
			} catch (PropertyVetoException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Follows the same pattern as notEmpty, with null as the event's new value.
	 */
	protected void notNull(Object value, Callable<String> message, String propertyName, Object currentValue) throws PropertyVetoException {
		if (value == null) {
			try {
				throw new PropertyVetoException(message.call(), new PropertyChangeEvent(this, propertyName, currentValue, null));
			} catch (PropertyVetoException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Compares only customProperties, so two objects with the same plain values and recorded keys
	 * are equal whatever their cached values.
	 */
	@Override
	public boolean equals(Object object) {
		if(object == this){
			return true;
		}
		if(false == object instanceof BaseDTO){
			return false;
		}
		BaseDTO other = (BaseDTO)object;
		return customProperties.equals(other.customProperties);
	}
	
}
