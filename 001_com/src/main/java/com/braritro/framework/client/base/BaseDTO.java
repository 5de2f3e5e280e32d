/*
 * Base data-transfer object that keeps its own property values and tracks whether it has been
 * modified. Each property is registered with a descriptor. Its value is stored under a key built
 * from that descriptor plus a numeric id: owned values go in a serialized map and get this object
 * as parent, while other values go in a transient map and can be fetched again by id through
 * DTOLoaderBase. The id of each referenced property is kept in customProperties under the property
 * name, which is where the getters read it. Changes pass through the setModified overloads, which
 * fire property-change events, set the modified flag and push it up the parent chain.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.cache.OwnedInstance;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.util.CopyObjectUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseDTO implements Serializable, Cloneable, OwnedInstance
{
    private static final long serialVersionUID = -8868533808598623266L;

	/**
	 * The listener sets and notOwnProperties are transient, so they are null after
	 * deserialization; each accessor below checks for null or creates them lazily.
	 */
	private transient Set<PropertyChangeListener> propertyModifyListenerList = new HashSet<PropertyChangeListener>();
	private transient Set<ObjectChangedListener> objectChangedListenerList = new HashSet<ObjectChangedListener>();

	/**
	 * Holds plain values by key, including the id of each registered property under its name.
	 */
	private Map<Object, Object> customProperties = new HashMap<Object, Object>();

	protected BaseDTO parent;

	/**
	 * Owned property values, keyed by descriptor and id; these are serialized with the object.
	 */
	private Map<PropertyKey,Object> properties = new HashMap<PropertyKey,Object>();
	private transient Map<PropertyKey,Object> notOwnProperties;
	private Map<String, PropertyDescriptor<?,?>> propertyRTTI = new HashMap<String, PropertyDescriptor<?,?>>();

	public BaseDTO()
	{
		super();
	}

	/**
	 * Copies the entries of customProperties, properties and propertyRTTI from original. Not-owned
	 * values, listeners and parent are not carried over, and the copy starts modified; a null
	 * original gives an empty object.
	 */
	public BaseDTO(BaseDTO original)
	{
	    super();
	    clearProperties();
	    customProperties.clear();
	    properties.clear();
	    if (original != null)
	    {
	        customProperties.putAll(original.customProperties);
	        properties.putAll(original.properties);
	        propertyRTTI.putAll(original.propertyRTTI);
	    }
	}
	
	/**
	 * For each registered property name, adds 7 plus 17 times the name's hash, then 7 plus the
	 * hash of the value stored under that name in customProperties, or 17 when there is none;
	 * because it is a sum, map iteration order does not affect the result.
	 */
	@Override
	public int hashCode()
	{
		int result=0;
		for(String propertyName:propertyRTTI.keySet())
		{
			result+=7+propertyName.hashCode() * 17;
			result+=7+(customProperties.get(propertyName)!=null?customProperties.get(propertyName).hashCode():17);			
		}
		return result;
	}

	/**
	 * Recreates the set when deserialization has left the transient field null.
	 */
	public void addObjectChangeEvent(ObjectChangedListener listener)
	{
		if (objectChangedListenerList == null)
		{
			objectChangedListenerList = new HashSet<ObjectChangedListener>();
		}
		objectChangedListenerList.add(listener);
	}

	public void removeObjectChangeEvent(ObjectChangedListener listener)
	{
		if (objectChangedListenerList == null)
		{
			objectChangedListenerList = new HashSet<ObjectChangedListener>();
		}
		objectChangedListenerList.remove(listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (propertyModifyListenerList == null)
		{
			propertyModifyListenerList = new HashSet<PropertyChangeListener>();
		}
		propertyModifyListenerList.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (propertyModifyListenerList == null)
		{
			propertyModifyListenerList = new HashSet<PropertyChangeListener>();
		}
		propertyModifyListenerList.remove(listener);
	}

	private void fireObjectChangedEvent()
	{
		if (objectChangedListenerList != null)
		{
			for (ObjectChangedListener listener : objectChangedListenerList)
			{
				listener.objectChanged(new ObjectChangedEvent(this));
			}
		}
	}

	private void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue)
	{
		if (propertyModifyListenerList != null)
		{
			PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
			for (PropertyChangeListener listener : propertyModifyListenerList)
			{
				listener.propertyChange(event);
			}
		}
	}

	/**
	 * Created lazily because the transient map is null after deserialization.
	 */
	private Map<PropertyKey,Object> getNotOwnPropertiesMap()
	{
		if(notOwnProperties == null)
		{
			notOwnProperties = new HashMap<PropertyKey, Object>();
		}
		return notOwnProperties;
	}

	/**
	 * Unregistered names are ignored. setModified compares the presence of the key with false, so
	 * it returns true, and marks this object modified, only when an entry exists; that entry is
	 * then removed and listeners receive its old value with null.
	 */
	protected void removeProperty(String property, Object pk)
	{
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		if(descriptor == null) return;
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk,
				descriptor.propertyClass);
		if(descriptor.ownsThePropertyValue)
		{
			if(setModified(properties.containsKey(key), false, property))
			{
				Object oldValue=properties.remove(key);
				firePropertyChangeEvent(property, oldValue, null);
			}
		}
		else
		{
			if(setModified(getNotOwnPropertiesMap().containsKey(key), false, property))
			{
				Object oldValue=getNotOwnPropertiesMap().remove(key);
				firePropertyChangeEvent(property, oldValue, null);
			}
		}
	}
	
	/**
	 * The id is taken from a NumberIdDTO value; any other value, or null, is stored with a null
	 * id.
	 */
	protected void setProperty(String property, Object value)
	{
		Number pk=null;
		if(value instanceof NumberIdDTO)
            pk=((NumberIdDTO)value).getNumberId();
		setProperty(property, pk, value);
	}
	
	/**
	 * The old value is looked up under the id currently recorded in customProperties, the new
	 * value is stored under the given pk, and pk then becomes the recorded id. The property must
	 * be registered, because the descriptor is used without a null check.
	 */
	protected void setProperty(String property, Number pk, Object value)
	{
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		// The recorded id must be a Number or null, or this cast throws ClassCastException.
		Number existingPk=(Number) getObjectValue(property);
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, existingPk,
				descriptor.propertyClass);
		Object oldValue;
		if(descriptor.ownsThePropertyValue)
		{
			oldValue= this.properties.get(key);
		}
		else
		{
			oldValue= this.getNotOwnPropertiesMap().get(key);
		}
		key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk, descriptor.propertyClass);
		putPropertyValue(descriptor, key, value);
		customProperties.put(property, pk);
		// When the old and new values differ, this fires a change event and marks this object
		// modified.
		setModified(oldValue, value, property);
	}

	private void putPropertyValue(PropertyDescriptor<?,?> descriptor,
			PropertyKey key, Object value)
	{
		if(descriptor.ownsThePropertyValue) 
			properties.put(key, value);
		else
			getNotOwnPropertiesMap().put(key, value);
		// Only owned DTO values get this object as parent, which lets their modifications reach
		// it.
		if(value instanceof BaseDTO && descriptor.ownsThePropertyValue)
			((BaseDTO) value).setParent(this);
	}

	protected void clearProperties()
	{
		getNotOwnPropertiesMap().clear();
		properties.clear();
	}
	
	/**
	 * Checks only the owned map: an absent entry counts as unmodified, a DTO entry reports its own
	 * flag, and any other present value counts as modified.
	 */
	public boolean isPropertyModified(String property, Object pk)
	{
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk,
				descriptor.propertyClass);
		if(!properties.containsKey(key)) return false;
		Object result=properties.get(key);
		if (result instanceof BaseDTO)
			return ((BaseDTO)result).isModified();
		return true;
	}
	protected <T> T getPropertyValue(String property)
	{
		Number pk=(Number) getObjectValue(property);
		return getPropertyValue(property,pk);
	}

	@SuppressWarnings("unchecked")
	protected <T> T getPropertyValue(String property, Number pk)
	{
		// A negative Integer id returns null before any lookup; other Number types are not checked
		// this way.
		if(	pk instanceof Integer && pk.intValue()<0 )
			return null;
		PropertyDescriptor<?, ?> descriptor = propertyRTTI.get(property);
		PropertyKey key = new PropertyKey(descriptor.propertyHash, descriptor.typeHash, pk,
		   descriptor.propertyClass);
		T result=null;
        if(descriptor.ownsThePropertyValue)
        {
            result = (T) properties.get(key);
        }
        else
        {
            result = (T) getNotOwnPropertiesMap().get(key);
        }
		if (result == null)
		{
			// Nothing is cached: with no id there is nothing to load, otherwise the loader fetches
			// the value by id.
			if (pk==null)
			{
				return null;
			}
			result=loadDto(descriptor, key, pk);
		}
		else if (result instanceof BaseDTO)
		{
			// A cached DTO is reused when it is owned, or when it is unmodified and the loader
			// does not cache. In every other case (a modified not-owned value, or a caching
			// loader) it is fetched again and replaces the cached entry.
			boolean flag=!((BaseDTO) result).isModified() &&
				!DTOLoaderBase.getLoader().supportsCaching();
			if(descriptor.ownsThePropertyValue || flag)
			{
				return result;
			}
			result=loadDto(descriptor, key, pk);
		}
		return result;
	}
	
	/**
	 * Fetches the property's class by id from the current loader and stores the result under key,
	 * so the next read finds it; a DTOFindException is rethrown wrapped in a RuntimeException.
	 */
	private <T> T loadDto(PropertyDescriptor<?,?> descriptor, PropertyKey key, Number pk)
	{
		try
		{
			@SuppressWarnings("unchecked")
			T result = (T) DTOLoaderBase.getLoader().findByPrimaryKey((Class<? extends BaseDTO>)descriptor.propertyClass, pk);
			putPropertyValue(descriptor, key, result);
			return result;
		}
		catch (DTOFindException fe)
		{
			throw new RuntimeException(fe);
		}
	}

	/**
	 * Returns a new list, so callers can change it without touching the registry.
	 */
	public List<PropertyDescriptor> getProperties()
	{
		return new ArrayList<PropertyDescriptor>(propertyRTTI.values());
	}

	protected PropertyDescriptor<?, ?> registerProperty(Class<?> type, String property)
	{
		return registerProperty(type, property, true);
	}

	public <T> T getObjectValue(Object key)
	{
		return customProperties != null ? (T) customProperties.get(key) : null;
	}

	/**
	 * When the value differs from the current one, setModified fires an event and marks this
	 * object modified, and removeProperty drops the object cached under the old id for the
	 * property of the same name. The new value is then stored and the previous one returned.
	 * Example: changing key "owner" from 4 to 9 removes the cached entry keyed by id 4.
	 */
	public <T> T putObjectValue(Object key, Object value)
	{
	    if(setModified(getObjectValue(key), value, key.toString()))
	    {
	        removeProperty(key.toString(), getObjectValue(key));
	    }
		return (T) customProperties.put(key, value);
	}

	public Set<Object> getKeysSet()
	{
		return new HashSet<Object>(customProperties.keySet());
	}

	/**
	 * Registering an existing name again replaces its descriptor.
	 */
	protected PropertyDescriptor<?, ?> registerProperty(Class<?> type, String property,
			boolean ownsThePropertyValue)
	{
		PropertyDescriptor<?, ?> descriptor = new PropertyDescriptor(type, ownsThePropertyValue,
				property);
		propertyRTTI.put(property, descriptor);
		return descriptor;
	}

	/**
	 * A child that is already marked modified immediately marks its new parent modified too.
	 */
	public void setParent(BaseDTO parent)
	{
		this.parent = parent;
		if(modified)
			processModified();
	}

	protected boolean setModified(Object oldValue, Object newValue)
	{
		String propertyName = getPropertyName();
		return setModified(oldValue, newValue, propertyName);
	}

	/**
	 * Values differ when they are not the same reference and either is null or equals reports
	 * false; only then, and only with a name, does an event fire. The flag is OR-ed in, so an
	 * unchanged value never clears it.
	 */
	protected boolean setModified(Object oldValue, Object newValue, String propertyName)
	{
		boolean result = oldValue != newValue
				&& (oldValue == null || newValue == null || !oldValue.equals(newValue));
		if (result && propertyName != null)
		{
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}
		setModified(result);
		return result;
	}

	/**
	 * Compares with != and boxes the values for the event; because NaN != NaN is true, NaN
	 * replacing NaN counts as a change.
	 */
	protected boolean setModified(double oldValue, double newValue, String propertyName)
	{
		boolean result = oldValue != newValue;
		if (result && propertyName != null)
		{
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}
		setModified(result);
		return result;
	}

	protected boolean setModified(int oldValue, int newValue, String propertyName)
	{
		boolean result = oldValue != newValue;
		if (result && propertyName != null)
		{
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}
		setModified(result);
		return result;
	}

	protected boolean setModified(long oldValue, long newValue, String propertyName)
	{
		boolean result = oldValue != newValue;
		if (result && propertyName != null)
		{
			firePropertyChangeEvent(propertyName, oldValue, newValue);
		}
		setModified(result);
		return result;
	}
	
	/**
	 * Stops processModified from re-entering on this object while its listeners or parent chain
	 * are being notified.
	 */
	private boolean processing = false;

	protected void processModified()
	{
		if (!processing)
		{
			processing = true;
			try
			{
				fireObjectChangedEvent();
				// Marks the parent modified with no property name, which fires no property event
				// but carries on up the chain; skipping a parent whose own parent is this object
				// stops a two-object loop.
				if (parent != null && parent.parent != this)
					parent.setModified(null);
			}
			finally
			{
				processing = false;
			}
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Nested locks count up; resetModified does nothing until every lock is released.
	 */
	public synchronized void lockModified()
	{
		modifiedLock++;
	}

	public synchronized void unlockModified()
	{
		modifiedLock--;
	}

	/**
	 * Clears the flag here and, recursively, in owned DTO values only; not-owned values keep their
	 * own state.
	 */
	public void resetModified()
	{
		if (modifiedLock == 0)
		{
			modified=false;
			for(Object value:properties.values())
			{
				if (value instanceof BaseDTO)
				{
					((BaseDTO)value).resetModified();
				}
			}
		}
	}

	/**
	 * Passes true and false as the old and new values, so the comparison always reports a change.
	 */
	protected void setModified(String propertyName)
	{
		setModified(true, false, propertyName);
	}

	protected void setModified()
	{
		String propertyName = getPropertyName();
		setModified(propertyName);
	}

	/* Derives the property name from the calling setter's method name (setXyz -> xyz). */
	private String getPropertyName()
	{
		String propertyName = null;
		// Index 3 skips getStackTrace, this method and the setModified overload that called it,
		// which leaves that overload's caller; a caller whose name does not start with set gives
		// null, so no event fires.
		String callerName = Thread.currentThread().getStackTrace()[3].getMethodName();
		if (callerName.startsWith("set"))
		{
			propertyName = callerName.substring(4);
			propertyName = callerName.substring(3, 4).toLowerCase() + propertyName;
		}
		return propertyName;
	}

	/**
	 * Returns the argument, not the accumulated flag; only a true argument starts propagation.
	 */
	protected boolean setModified(boolean modified)
	{
		this.modified |= modified;
		if(modified)
			processModified();
		return modified;
	}


	/**
	 * Every element must be a BaseDTO, or the cast throws ClassCastException.
	 */
	protected void setCollectionParent(Collection<?> collection, BaseDTO parent)
	{
		for (Object object : collection)
		{
			((BaseDTO) object).setParent(parent);
		}
	}
	
	/**
	 * Starts as true, so a new object counts as modified until resetModified runs.
	 */
	private boolean modified = true;
	private int modifiedLock = 0;

	/**
	 * The parent reference is cleared while the copy is made and restored in finally, even when
	 * copying throws.
	 */
	public static <T extends BaseDTO> T createCopy(T original) throws IOException,
	ClassNotFoundException
	{
		BaseDTO parentCopy = original.parent;
		original.parent = null;
		T result;
		try
		{
			result = (T) CopyObjectUtil.copyObject(original);
		}
		finally
		{
			original.parent = parentCopy;
		}
		return result;
	}
	
	public boolean isOwned()
	{
		return parent!=null;
	}
	
	public String toString()
	{
        StringBuilder returnStringBuffer = new StringBuilder(128);
        returnStringBuffer.append("[");
        returnStringBuffer.append("owned:").append(parent!=null);
        if (!customProperties.isEmpty())
        {
            returnStringBuffer.append("custom properties[");
            for (Object key : customProperties.keySet())
            {
                returnStringBuffer.append(key.toString()).append(":");
                returnStringBuffer.append(customProperties.get(key)).append(",");
            }
            returnStringBuffer.append("]");
        }        
        if (!properties.isEmpty() || !getNotOwnPropertiesMap().isEmpty())
        {
            returnStringBuffer.append("properties[");
            for (PropertyKey key : properties.keySet())
            {
                returnStringBuffer.append(key.toString()).append(":");
                returnStringBuffer.append(properties.get(key)).append(",");
            }
            if(notOwnProperties != null)
            {
                for (PropertyKey key : notOwnProperties.keySet())
                {
                    returnStringBuffer.append(key.toString()).append(":");
                    returnStringBuffer.append(notOwnProperties.get(key)).append(",");
                }
            }
            returnStringBuffer.append("]");
        }
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
	}

    /**
     * Clearing the parent makes isOwned return false.
     */
    @Override
    public void cleanupOwnerReferences()
    {
        this.parent = null;
    }

}
