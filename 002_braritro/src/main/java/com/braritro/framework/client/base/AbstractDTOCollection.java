/*
 * Holds DTOs keyed by numeric id in a map whose values may be null, meaning only the id is known
 * and getById fetches the object lazily through the DTOLoaderBase loader. Objects added before
 * they have an id get a negative temporary id from a static counter, kept in newMap so later
 * lookups by object find the same key. Changes call notifyOwner, which marks the owning BaseDTO
 * modified under propertyName unless a change lock is held. With ownsTheObjects set, added or
 * loaded objects get the owner as parent and removed ones lose it. Iteration walks the ids and
 * resolves each through getById.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.DTOLoaderService;
import com.braritro.framework.client.exception.DTOFindException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The standard implementation of {@link DTOCollection}
 */
public class AbstractDTOCollection<E extends NumberIdDTO<N>, N extends Number> implements DTOCollection<E, N> {

    /**
     * Serial version
     */
    private static final long serialVersionUID = 8144970609565657569L;
    /**
     * Set after the first loader fetch so that scheduleForLoad is requested at most once; being
     * transient, it reads false again after deserialization.
     */
    private transient boolean scheduled = false;
    /**
     * Passed to owner.setModified; stays null until setPropertyName is called.
     */
    private String propertyName = null;

    /**
     * The parent {@link BaseDTO}
     */
    private BaseDTO owner = null;
    /**
     * The {@link DTOCollection} associated type
     */
    protected Class<E> dtoClass = null;
    /**
     * Whether the collection owns the objects or just holds the keys
     */
    protected boolean ownsTheObjects = false;

    /**
     * The internal map that holds the elements of this collection
     */
    private Map<N, E> map = new HashMap<N, E>();
    /**
     * Temporary ids of added objects that have no id yet
     */
    private Map<E, N> newMap = new HashMap<E, N>();

    /**
     * The constructor for the collection
     */
    protected AbstractDTOCollection(Class<E> dtoClass, BaseDTO owner) {
        this(dtoClass, owner, false);
    }

    /**
     * Constructor
     */
    protected AbstractDTOCollection(Class<E> dtoClass) {
        this(dtoClass, null, false);
    }

    /**
     * Constructor
     */
    protected AbstractDTOCollection(Class<E> dtoClass, BaseDTO owner, boolean ownsTheObjects) {
        this.owner = owner;
        this.dtoClass = dtoClass;
        this.ownsTheObjects = ownsTheObjects;
    }


    /**
     * Walks the id keys and resolves each through getById, so ids held without an object are
     * loaded as reached; getById only re-puts an existing key, which is not a structural change to
     * the HashMap, so the key iterator stays valid.
     */
    class DTOSetIterator implements Iterator<E> {

        private Iterator<N> idIterator;
        private N pk;

        DTOSetIterator(Iterator<N> idIterator) {
            this.idIterator = idIterator;
        }

        public void remove() {
            // The parent is cleared here and the map entry removed through the key iterator, so
            // removeById afterwards only notifies the owner.
            E dto = map.get(pk);
            if ((dto != null) && (ownsTheObjects)) {
                dto.setParent(null);
            }
            idIterator.remove();
            AbstractDTOCollection.this.removeById(pk);
        }

        public boolean hasNext() {
            return idIterator.hasNext();
        }

        public E next() {
            pk = idIterator.next();
            try {
                return AbstractDTOCollection.this.getById(pk);
            } catch (DTOFindException ex) {
                // Iterator.next cannot throw a checked exception, so lookup failures are wrapped;
                // when the cause is an interrupt, that InterruptedException itself becomes the
                // cause.
                if (ex.getCause() instanceof InterruptedException) {
                    throw new RuntimeException(ex.getCause());
                }
                throw new RuntimeException(ex.getLocalizedMessage(), ex);
            }
        }
    }


    public Iterator<E> iterator() {
        return new DTOSetIterator(map.keySet().iterator());
    }

    private Iterator<?> internalIterator() {
        return new DTOSetIterator(map.keySet().iterator());
    }

    public Collection<N> getAllId() {
        // A snapshot of the keys, including any negative temporary ids.
        return new HashSet<N>(map.keySet());
    }

    private static final Object SYNCHRONIZATION = new Object();

    /**
     * Shared by all instances and only decremented, so temporary ids run -1, -2 and so on.
     */
    private static int nextId = 0;

    /**
     * The static lock guards the shared counter; the loop skips values already used as keys in
     * this collection.
     */
    private N getNextId() {
        Number result;
        synchronized (SYNCHRONIZATION) {
            do {
                // A collection of LongIdDTO gets its temporary ids as Long.
                result = LongIdDTO.class.isAssignableFrom(dtoClass) ? (Number) Long.valueOf(--nextId) : (Number) Integer.valueOf(--nextId);
            } while (map.containsKey(result) || newMap.containsKey(result));
        }
        return (N) result;
    }

    /**
     * Returns the real id if the object has one, otherwise its temporary id, or null if the object
     * was never added.
     */
    protected N getObjectId(E object) {
        if (object.getNumberId() != null) {
            return object.getNumberId();
        }
        return newMap.get(object);
    }

    /**
     * Overwrites any stored value and reports true only when the id was new.
     */
    protected boolean internalAdd(N id, E object) {
        boolean changed = !map.containsKey(id);
        map.put(id, object);
        return changed;
    }

    /**
     * An object with an id replaces whatever is stored under that id; one without an id reuses its
     * temporary id if it was added before, which depends on the object's equals and hashCode. The
     * owner is notified even when nothing changed.
     */
    public boolean add(E object) {
        if ((ownsTheObjects) && (owner != null)) {
            object.setParent(owner);
        }
        boolean changed;
        if (object.getNumberId() != null) {
            changed = !map.containsKey(object.getNumberId());
            internalAdd(object.getNumberId(), object);
        } else {
            changed = !newMap.containsKey(object);
            N id;
            if (changed) {
                id = getNextId();
                newMap.put(object, id);
            } else {
                id = newMap.get(object);
            }
            internalAdd(id, object);
        }
        notifyOwner();
        return changed;
    }

    protected E getById(N id, boolean getFromMap) throws DTOFindException {
        if (map.containsKey(id)) {
            DTOLoaderService loader = DTOLoaderBase.getLoader();
            // The stored value is returned directly when there is no caching loader, when the
            // caller asks for the map copy, or when the collection owns the objects; otherwise the
            // loader is asked again.
            if (((loader == null) || !loader.supportsCaching()) || getFromMap || ownsTheObjects) {
                if (map.get(id) != null) {
                    return map.get(id);
                }
                if (loader == null) {
                    // An id known only by key, with no loader available, yields null.
                    return null;
                }
            }
            E value = (E) loader.findByPrimaryKey(dtoClass, id);
            if (!scheduled) {
                // On the first fetch, the loader also gets every id in the collection so it can
                // schedule loading them.
                loader.scheduleForLoad(dtoClass, id, map.keySet().toArray(new Number[0]));
                scheduled = true;
            }
            // The fetched value is stored so that later map reads find it.
            map.put(id, value);
            if (ownsTheObjects) {
                value.setParent(owner);
            }
            return value;
        }
        // Ids not in the collection give null rather than an exception.
        return null;
    }

    public E getById(N id) throws DTOFindException {
        return getById(id, false);
    }

    @Override
    public int hashCode() {
        // Uses only the keys, which stays consistent with equals, because equal maps have equal
        // key sets.
        return map.keySet().hashCode();
    }

    /**
     * @return The number of contained objects
     */
    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Object[] toArray() {
        List<E> list = new ArrayList<E>();
        for (E e : this) {
            list.add(e);
        }
        return list.toArray();
    }

    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] a) {
        // Builds an array of exactly the element count, resolving each element, which may trigger
        // loads.
        T[] array = (T[]) Array.newInstance(a.getClass().getComponentType(), map.size());
        int i = 0;
        Iterator<?> it = internalIterator();
        while (it.hasNext()) {
            array[i++] = (T) it.next();
        }
        if (checkAndCopyToDestinationArray(a, array)) return a;
        return array;
    }

    protected <T> boolean checkAndCopyToDestinationArray(T[] a, T[] array) {
        // Only a strictly larger caller array is reused, with a null after the last element; an
        // array of equal size is not filled, and the new array is returned.
        if (a.length > array.length) {
            int i = 0;
            for (T obj : array) {
                a[i++] = obj;
            }
            a[i] = null;
            return true;
        }
        return false;
    }

    public boolean containsId(N id) {
        return map.containsKey(id);
    }

    public boolean contains(Object o) {
        if (o != null) {
            @SuppressWarnings("unchecked") E dto = (E) o;
            // An object without an id yet is looked up by its temporary id.
            return map.containsKey(getObjectId(dto));
        }
        return false;
    }

    public boolean equals(Object o) {
        if (o instanceof AbstractDTOCollection<?, ?>) {
            return this.map.equals(((AbstractDTOCollection<?, ?>) o).map);
        }
        return false;
    }

    public boolean addAll(Collection<? extends E> collection) {
        boolean modified = false;
        for (E dto : collection) {
            // The |= keeps adding every element after the first change.
            modified |= add(dto);
        }
        return modified;
    }

    public boolean containsAll(Collection<?> collection) {
        for (Object o : collection) {
            if (!contains(o)) return false;
        }
        return true;
    }

    public boolean removeAllById(DTOCollection<E, N> collection) {
        return removeAllById(collection.getAllId());
    }

    public boolean removeAllById(Collection<N> collection) {
        boolean modified = false;
        for (N id : collection) {
            modified |= removeById(id);
        }
        return modified;
    }

    public boolean removeAll(Collection<?> collection) {
        boolean modified = false;
        for (Object obj : collection) {
            modified |= remove(obj);
        }
        return modified;
    }

    @SuppressWarnings("unchecked")
    public boolean retainAll(Collection<?> collection) {
        // Keeps only entries whose id, temporary for unsaved objects, belongs to one of the given
        // DTOs.
        Set<Number> set = new HashSet<Number>();
        for (Object o : collection) {
            E dto = (E) o;
            set.add(getObjectId(dto));
        }
        return retainAll((Set<Number>) set);
    }

    private boolean retainAll(Set<Number> set) {
        boolean changed = false;
        // Iterates a copy, since removeById changes the map.
        Set<N> allId = new HashSet<N>(map.keySet());
        for (N id : allId) {
            if (!set.contains(id)) {
                removeById(id);
                changed = true;
            }
        }
        return changed;
    }

    public boolean retainAllById(DTOCollection<E, N> collection) {
        return retainAllById(collection.getAllId());
    }

    public boolean retainAllById(Collection<N> collection) {
        Set<Number> set = new HashSet<Number>();
        for (N id : collection) {
            set.add(id);
        }
        return retainAll((Set<Number>) set);
    }

    /**
     * While above zero, notifyOwner does nothing. In clearCachedObjects the count goes 1, then 2
     * inside addAllId, and addAllId's unlock runs at 1, so no notification is sent.
     */
    private int changeLock = 0;

    private void lockChange() {
        changeLock++;
    }

    private void unlockChange(boolean changed) {
        changeLock--;
        if (changed) {
            notifyOwner();
        }
    }

    public void addAllId(Collection<N> idCollection) {
        // Many addId calls are collapsed into a single notification at unlock, sent only if some
        // id was new.
        lockChange();
        boolean changed = false;
        try {
            for (N id : idCollection) {
                changed |= addId(id);
            }
        } finally {
            unlockChange(changed);
        }
    }

    public boolean removeById(N id) {
        E dto = map.get(id);
        if ((dto != null) && (ownsTheObjects)) {
            dto.setParent(null);
        }
        try {
            // The try/finally captures whether the id was present before removing it; the owner is
            // notified even when it was absent.
            return map.containsKey(id);
        } finally {
            map.remove(id);
            notifyOwner();
        }
    }

    /*
     * Notifies the owner DTO that the value has changed.
     */
    private void notifyOwner() {
        if ((owner != null) && (changeLock == 0)) {
            owner.setModified(this.propertyName);
        }
    }

    public void clear() {
        if (map.size() > 0) {
            notifyOwner();
        }
        // newMap is cleared as well, so an unsaved object added again gets a fresh temporary id.
        newMap.clear();
        map.clear();
    }

    public void clearCachedObjects() {
        // Only for collections that neither own objects nor have an owner: it drops loaded objects
        // but keeps their ids, so the next getById fetches them again.
        if ((!ownsTheObjects) && (owner == null)) {
            Set<N> idSet = new HashSet<N>(map.keySet());
            map.clear();
            lockChange();
            try {
                addAllId(idSet);
            } finally {
                unlockChange(false);
            }
        }
    }

    public boolean addId(N id) {
        // Null ids are ignored, and an existing key keeps any object already loaded for it.
        if (id == null) return false;
        boolean changed = !map.containsKey(id);
        if (changed) {
            map.put(id, null);
        }
        if (changed) {
            notifyOwner();
        }
        return changed;
    }

    public boolean remove(Object object) {
        if (object != null) {
            @SuppressWarnings("unchecked") E dto = (E) object;
            N id;
            // An unsaved object is found through its temporary id; objects not in the collection
            // return false.
            if (dto.getNumberId() == null) {
                id = newMap.get(dto);
            } else {
                id = dto.getNumberId();
            }
            boolean changed = map.containsKey(id);
            if (changed) {
                removeById(id);
            }
            return changed;
        } else {
            return false;
        }
    }

    public void updateCollection(Collection<? extends E> newCollection) {
        updateCollection(newCollection, new HashSet<E>());
    }

    /**
     * Syncs the collection to newCollection. Keys start as removal candidates; incoming DTOs
     * already present are struck off, and re-added when modified and owned. New ones are added, as
     * objects if owned and as ids otherwise. protectedValues are also struck off, and the rest is
     * removed. Example: keys {1,2,3}, new {2,4}, protected {3} adds 4 and removes 1.
     */
    public void updateCollection(Collection<? extends E> newCollection, Collection<? extends E> protectedValues) {
        if (newCollection == null) newCollection = new HashSet<E>();

        Set<N> currentSet = new HashSet<N>();
        currentSet.addAll(map.keySet());

        // The HashSet copy processes duplicates in newCollection once.
        for (E dto : new HashSet<E>(newCollection)) {
            if (currentSet.contains(getObjectId(dto))) {
                if (dto.isModified() && ownsTheObjects) {
                    add(dto);
                }
                currentSet.remove(getObjectId(dto));
            } else {
                if (ownsTheObjects) {
                    add(dto);
                } else {
                    addId(dto.getNumberId());
                }
            }
        }
        for (E dto : protectedValues) {
            if (currentSet.contains(getObjectId(dto))) {
                currentSet.remove(getObjectId(dto));
            }
        }
        for (N key : currentSet) {
            removeById(key);
        }
    }

    public Class<?> getDtoClass() {
        return dtoClass;
    }

    @SuppressWarnings("unchecked")
    public <EL extends E> Collection<EL> findElements(DTOFinderListener<E> listener) {
        Collection<EL> result = new ArrayList<EL>();
        for (E dto : this) {
            if (listener.isValid(dto)) {
                result.add((EL) dto);
            }
        }
        return result;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }


}
