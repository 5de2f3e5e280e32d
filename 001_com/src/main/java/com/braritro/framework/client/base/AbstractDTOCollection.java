package com.braritro.framework.client.base;

import com.braritro.framework.client.DTOLoaderBase;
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
 * Classe base di gestione collezioni di DTO.
 * 
 */
public class AbstractDTOCollection<E extends NumberIdDTO<N>, N extends Number> implements DTOCollection<E, N> {

	private static final long serialVersionUID = 8144970609565657569L;

	/**
	 * Flag per l'operazione di schedulazione di ricerca.
	 */
	private transient boolean scheduled = false;

	/**
	 * Proprietà modificata.
	 */
	private String propertyName = null;

	/**
	 * Oggetto padre.
	 */
	private BaseDTO owner = null;

	/**
	 * Classe DTO contenuta nella collezione.
	 */
	protected Class<E> dtoClass;

	/**
	 * Vero se questa collezione possiede tutti i riferimenti agli oggetti.
	 */
	protected boolean ownsTheObjects;

	/**
	 * Lista dei DTO con chiave PK.
	 */
	private Map<N, E> map = new HashMap<N, E>();

	/**
	 * Lista DTO con chiave temporanea.
	 */
	private Map<E, N> newMap = new HashMap<E, N>();

	/**
	 * Costruttore.
	 * 
	 * @param dtoClass
	 *            classe DTO.
	 * @param owner
	 *            principale.
	 */
	protected AbstractDTOCollection(Class<E> dtoClass, BaseDTO owner) {
		this(dtoClass, owner, false);
	}

	/**
	 * Costruttore.
	 * 
	 * @param dtoClass
	 *            classe del DTO.
	 */
	protected AbstractDTOCollection(Class<E> dtoClass) {
		this(dtoClass, null, false);
	}

	/**
	 * Costruttore.
	 * 
	 * @param dtoClass
	 *            classe del DTO.
	 * @param owner
	 *            principale.
	 * @param ownsTheObjects
	 *            se la collezione mantiene a livello di riferimenti in memoria gli oggetti oppure li gestisce con cache offline.
	 */
	protected AbstractDTOCollection(Class<E> dtoClass, BaseDTO owner, boolean ownsTheObjects) {
		// When ownsTheObjects is true, add and getById set the owner as parent of each element,
		// and removeById clears it.
		this.owner = owner;
		this.dtoClass = dtoClass;
		this.ownsTheObjects = ownsTheObjects;
	}

	/**
	 * Iteratore di DTO.
	 * 
	 */
	class DTOSetIterator implements Iterator<E> {
		private Iterator<N> idIterator;

		DTOSetIterator(Iterator<N> idIterator) {
			this.idIterator = idIterator;
		}

		N pk;

		public void remove() {
			// The parent is cleared before the key iterator removes the key; removeById
			// afterwards only notifies the owner.
			E dto = map.get(pk);
			if ((dto != null) && (ownsTheObjects)) {
				dto.setParent(null);
			}
			idIterator.remove();
			removeById(pk);
		}

		public boolean hasNext() {
			return idIterator.hasNext();
		}

		public E next() {
			pk = idIterator.next();
			E value;
			try {
				// A lookup failure cannot pass through Iterator.next, so it is wrapped unchecked;
				// an interrupt keeps its InterruptedException as the direct cause.
				value = AbstractDTOCollection.this.getById(pk);
			} catch (DTOFindException e) {
				if (e.getCause() instanceof InterruptedException) {
					throw new RuntimeException(e.getCause());
				}
				throw new RuntimeException(e.getLocalizedMessage(), e);
			}
			return value;
		}
	}

	@Override
	public Iterator<E> iterator() {
		// Iteration follows the key set, so each next() may trigger a loader lookup for ids held
		// without an object.
		return new DTOSetIterator(map.keySet().iterator());
	}

	private Iterator<?> internalIterator() {
		return new DTOSetIterator(map.keySet().iterator());
	}

	@Override
	public Collection<N> getAllId() {
		return new HashSet<N>(map.keySet());
	}

	private static final Object SYNCHRONIZATION = new Object();

	/**
	 * Id temporaneo del prossimo elemento.
	 */
	private static int nextId = 0;

	/**
	 * @return Id temporaneo utilizzato nelle liste nuove.
	 */
	private N getNextId() {
		N result;
		synchronized (SYNCHRONIZATION) {
			do {
				// Temporary ids are negative and come from one static counter shared by all
				// collections, so they never clash with positive database keys; the loop skips any
				// value already in use. A collection of LongIdDTO gets them as Long.
				result = (N) (LongIdDTO.class.isAssignableFrom(dtoClass) ? (Number) Long.valueOf(--nextId) : (Number) Integer.valueOf(--nextId));
			} while ((map.containsKey(result)) || (newMap.containsKey(result)));
		}
		return result;
	}

	protected N getObjectId(E object) {
		if (object.getNumberId() != null) {
			return object.getNumberId();
		}

		return newMap.get(object);
	}

	/**
	 * Aggiunge direttamente all'internal map.
	 * 
	 * @param id
	 *            id dell'oggetto.
	 * @param object
	 *            oggetto.
	 * @return vero se cambiato.
	 */
	protected boolean internalAdd(N id, E object) {
		boolean changed = !map.containsKey(id);
		map.put(id, object);
		return changed;
	}

	@Override
	public boolean add(E object) {
		if ((ownsTheObjects) && (owner != null)) {
			object.setParent(owner);
		}
		boolean changed;
		N id;
		if (object.getNumberId() != null) {
			// An element with an id replaces any object already stored under that key; changed is
			// true only for a new key.
			changed = !map.containsKey(object.getNumberId());
			internalAdd(object.getNumberId(), object);
		} else {
			// Elements without a persistent id are keyed by identity in newMap, so adding the same
			// object again reuses its temporary id.
			changed = !newMap.containsKey(object);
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

	/**
	 * With getFromMap false, a caching loader and no ownership, the element is always fetched
	 * again from the loader; a null slot (added with addId) is always fetched.
	 */
	protected E getById(N id, boolean getFromMap) throws DTOFindException {
		// Fa la ricerca sul DTOLoader
		if (map.containsKey(id)) {
			// Controlla se viene fatta la ricerca sul DTOLoader oppure 
			// se non è già stato caricato l'elemento.
			if (((DTOLoaderBase.getLoader().supportsCaching()) && (!getFromMap)
					&& (!ownsTheObjects))
					|| (map.get(id) == null)) {
				E value = (E) DTOLoaderBase.getLoader().findByPrimaryKey(dtoClass, id);
				// Only the first lazy load asks the loader to prefetch every id in the map; the
				// scheduled flag is transient, so the request is issued again after
				// deserialization.
				if (!scheduled) {
					DTOLoaderBase.getLoader().scheduleForLoad(dtoClass,
							map.keySet(), id);
					scheduled = true;
				}

				map.put(id, value);
				if (ownsTheObjects)
					value.setParent(owner);
				return value;
			}
			return map.get(id);
		}
		return null;
	}

	@Override
	public E getById(N id) throws DTOFindException {
		return getById(id, false);
	}

	@Override
	public int hashCode() {
		// Based only on ids, consistent with equals, which compares the maps.
		return map.keySet().hashCode();
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public Object[] toArray() {
		List<E> list = new ArrayList<E>();

		for (E e : this) {
			list.add(e);
		}

		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		T[] array = (T[]) Array.newInstance(a.getClass().getComponentType(),
				map.size());

		int i = 0;
		for (Iterator<?> it = internalIterator(); it.hasNext();) {
			array[i++] = (T) it.next();
		}

		if (checkAndCopyToDestinationArray(a, array))
			return a;

		return array;
	}

	/**
	 * Controlla se l'array destinazione sia più grande dell'array sorgente e,
	 * in caso, copia i dati sull'array destinazione.
	 * 
	 * @param a
	 *            Array destinazione.
	 * @param array
	 *            Array sorgente.
	 * @return True se è stata effettuata la sostituzione.
	 */
	protected <T> boolean checkAndCopyToDestinationArray(T[] a, T[] array) {
		if (a.length > array.length) {
			int i = 0;
			for (T obj : array) {
				a[i++] = obj;
			}
			// Same convention as Collection.toArray: the slot after the last element is set to
			// null.
			a[i] = null;

			return true;
		}
		return false;
	}

	@Override
	public boolean containsId(N id) {
		return map.containsKey(id);
	}

	@Override
	public boolean contains(Object o) {
		if (o != null) {
			E dto = (E) o;
			// An unsaved element is looked up by its temporary id.
			return map.containsKey(getObjectId(dto));
		}

		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AbstractDTOCollection) {
			return map
					.equals(((AbstractDTOCollection<?, ?>) o).map);
		}
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean modified = false;
		for (E dto : collection) {
			modified = modified | add(dto);
		}
		return modified;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		for (E dto : (Collection<E>) collection) {
			if (contains(dto))
				continue;
			return false;
		}
		return true;

	}

	@Override
	public boolean removeAllById(DTOCollection<E, N> collection) {
		return removeAllById(collection.getAllId());
	}

	@Override
	public boolean removeAllById(Collection<N> collection) {
		boolean modified = false;
		for (N id : collection) {
			modified = modified | removeById(id);
		}
		return modified;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean modified = false;
		for (E dto : (Collection<E>) collection) {
			modified = modified | remove(dto);
		}
		return modified;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		Set<Number> set = new HashSet<Number>();
		for (E dto : (Collection<E>) collection) {
			set.add(getObjectId(dto));
		}
		return retainAll(set);
	}

	private boolean retainAll(Set<Number> set) {
		// Si fa una copia per evitare l'eccezione java.util.ConcurrentModificationException.
		boolean changed = false;
		Set<N> keySet = new HashSet<N>(map.keySet());
		for (N id : keySet) {
			if (!set.contains(id)) {
				removeById(id);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean retainAllById(DTOCollection<E, N> collection) {
		return retainAllById(collection.getAllId());
	}

	@Override
	public boolean retainAllById(Collection<N> collection) {
		Set<Number> set = new HashSet<Number>();
		for (N id : collection) {
			set.add(id);
		}
		return retainAll(set);
	}

	/**
	 * Contatore dei lockId.
	 */
	private int changeLock = 0;

	/**
	 * Blocco modifiche.
	 */
	private void lockChange() {
		changeLock++;
	}

	/**
	 * Sblocco modifiche.
	 */
	private void unlockChange(boolean changed) {
		// Notification is suppressed while changeLock is above zero; nested locks must each be
		// released.
		changeLock--;
		if (changed)
			notifyOwner();
	}

	@Override
	public void addAllId(Collection<N> idCollection) {
		lockChange();
		boolean changed = false;
		try {
			for (N id : idCollection) {
				changed = changed | addId(id);
			}
		} finally {
			unlockChange(changed);
		}
	}

	@Override
	public boolean removeById(N id) {
		E dto = map.get(id);
		if ((dto != null) && (ownsTheObjects)) {
			dto.setParent(null);
		}

		try {
			// The result is computed before the finally block removes the entry and notifies the
			// owner, which happens even if the id was absent.
			return map.containsKey(id);
		} finally {
			map.remove(id);
			notifyOwner();
		}
	}

	private void notifyOwner() {
		if ((owner != null) && (changeLock == 0))
			owner.setModified(propertyName);
	}

	@Override
	public void clear() {
		if (map.size() > 0) {
			notifyOwner();
		}
		newMap.clear();
		map.clear();
	}

	/**
	 * Cancella la lista degli oggetti una volta messi in cache offline.
	 */
	public void clearCachedObjects() {
		if ((!ownsTheObjects) && (owner == null)) {
			// Drops the loaded objects but keeps their ids as null slots so they can later be
			// reloaded lazily; done without notifying the owner.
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

	@Override
	public boolean addId(N id) {
		if (id == null)
			return false;

		boolean changed = !map.containsKey(id);
		// A null value marks an id whose DTO is not yet loaded.
		if (changed)
			map.put(id, null);

		if (changed)
			notifyOwner();
		return changed;
	}

	@Override
	public boolean remove(Object object) {
		if (object != null) {
			E dto = (E) object;

			N id;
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
		}

		return false;
	}

	@Override
	public void updateCollection(Collection<? extends E> newCollection) {
		updateCollection(newCollection, new HashSet<E>());
	}

	@Override
	public void updateCollection(Collection<? extends E> newCollection,
			Collection<? extends E> protectedValues) {
		if (newCollection == null) {
			newCollection = new HashSet<E>();
		}

		Set<N> currentSet = new HashSet<N>();
		currentSet.addAll(map.keySet());

		// Copied to a set so that duplicate elements are processed once.
		for (E dto : new HashSet<E>(newCollection)) {
			if (currentSet.contains(getObjectId(dto))) {
				// A modified element is added again only when the collection owns the objects,
				// which replaces the stored instance.
				if (dto.isModified() && (ownsTheObjects)) {
					add(dto);
				}
				currentSet.remove(getObjectId(dto));
			} else {
				// Aggiunge
				if (ownsTheObjects) {
					add(dto);
				} else {
					addId(dto.getNumberId());
				}
			}
		}

		// Protected values are kept even if they are missing from the new collection.
		for (E dto : protectedValues) {
			if (currentSet.contains(getObjectId(dto))) {
				currentSet.remove(getObjectId(dto));
			}
		}

		// Rimasti nel currentSet sono da eliminare
		for (N key : currentSet) {
			removeById(key);
		}
	}

	@Override
	public Class<?> getDtoClass() {
		return dtoClass;
	}

	@Override
	public <EL extends E> Collection<EL> findElements(DTOFinderListener<E> listener)
			throws DTOFindException {
		Collection<EL> result = new ArrayList<EL>();

		for (E dto : this) {
			if (listener.isValid(dto)) {
				result.add((EL) dto);
			}
		}

		return result;
	}

	@Override
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
