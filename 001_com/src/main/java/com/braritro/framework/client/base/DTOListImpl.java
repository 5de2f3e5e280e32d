/*
 * Ordered list of NumberIdDTO elements built on the id-based collection. The base collection holds
 * each element once, while idList keeps the ids in list order and may repeat an id. Positional
 * reads resolve the id at an index through getById and turn a DTOFindException into a
 * RuntimeException. Writes add the element to the base first and then place its id; removals and
 * replacements take the id out of idList and drop it from the base only when no other index still
 * holds it. Iterators walk idList, so iteration follows list order, repeats included.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.DTOFindException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DTOListImpl<E extends NumberIdDTO<N>, N extends Number> extends
        AbstractDTOCollection<E, N> implements DTOList<E, N> {

    private static final long serialVersionUID = 1351936047837874241L;

    /**
     * Ids in list order; the same id can appear at several indexes.
     */
    private List<N> idList;

    public DTOListImpl(Class dtoClass, BaseDTO owner) {
        super(dtoClass, owner);
        idList = new ArrayList<N>();
    }

    public DTOListImpl(Class dtoClass) {
        super(dtoClass);
        idList = new ArrayList<N>();
    }

    public DTOListImpl(Class dtoClass, BaseDTO owner, boolean ownsTheObjects) {
        super(dtoClass, owner, ownsTheObjects);
        idList = new ArrayList<N>();
    }

    private class DTOListIterator extends AbstractDTOCollection<E, N>.DTOSetIterator implements
            ListIterator<E> {

        private ListIterator<N> idIterator;

        DTOListIterator(ListIterator<N> idIterator) {
            super(idIterator);
            this.idIterator = idIterator;
        }

        @Override
        public boolean hasPrevious() {
            return idIterator.hasPrevious();
        }

        /**
         * Moves the id cursor back and resolves that id; a lookup failure surfaces as a
         * RuntimeException.
         */
        @Override
        public E previous() {
            pk = idIterator.previous();
            try {
                return getById(pk);
            } catch (DTOFindException ex) {
                throw new RuntimeException(ex.getLocalizedMessage(), ex);
            }
        }

        @Override
        public int nextIndex() {
            return idIterator.nextIndex();
        }

        @Override
        public int previousIndex() {
            return idIterator.previousIndex();
        }

        @Override
        public void set(E o) {
            // The id iterator replaces the id that next or previous returned last.
            N replaced = pk;
            DTOListImpl.super.add(o);
            idIterator.set(pk = getObjectId(o));
            dropUnlisted(replaced);
        }

        /**
         * Inserts the id at the cursor even when the base already held the element, so an id can
         * repeat.
         */
        @Override
        public void add(E o) {
            DTOListImpl.super.add(o);
            idIterator.add(getObjectId(o));
        }

        @Override
        public void remove() {
            // Drops only the id at the cursor; the base set keeps the element while another index
            // still holds it.
            N removed = pk;
            idIterator.remove();
            dropUnlisted(removed);
        }
    }

    /**
     * An id is appended only when size() grew, so adding an element whose id the base already
     * holds leaves the order list unchanged.
     */
    @Override
    public boolean add(E object) {
        int size = size();
        boolean changed = super.add(object);
        if (size() > size) {
            idList.add(getObjectId(object));
        }
        return changed;
    }

    /**
     * A replaced id leaves the base set unless another index still holds it.
     */
    private void dropUnlisted(N id) {
        if (!idList.contains(id)) {
            super.removeById(id);
        }
    }

    /**
     * Null ids are rejected; an id is appended only when the base reports a change.
     */
    @Override
    public boolean addId(N id) {
        if (id == null)
            return false;
        boolean changed = super.addId(id);
        if (changed) {
            idList.add(id);
        }
        return changed;
    }

    @Override
    public boolean removeById(N id) {
        try {
            return super.removeById(id);
        } finally {
            // Runs even when the base removal throws, so the order list never keeps an id the set
            // has dropped; every occurrence goes.
            while (idList.remove(id)) {
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        idList.clear();
    }

    /**
     * Each element goes in at the next index, so the inserted run keeps the order of c. Example:
     * inserting [a,b] at 1 into [x,y] gives [x,a,b,y].
     */
    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        int initialSize = size();
        Iterator<? extends E> it = c.iterator();
        while (it.hasNext()) {
            add(index, it.next());
            index++;
        }
        return initialSize != size(); // return false if collection is empty
                                      // (consistency with Collection interface)
    }

    /**
     * @see java.util.List#get(int)
     */
    @Override
    public E get(int index) {
        N id = idList.get(index);
        try {
            return getById(id);
        } catch (DTOFindException ex) {
            throw new RuntimeException(ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public N getId(int index) {
        return idList.get(index);
    }

    /**
     * The old element is looked up before its slot is replaced; if that lookup throws
     * DTOFindException, null is returned but the replacement still happens. The new id is placed
     * before dropUnlisted runs, so setting an element with the same id keeps it in the base.
     * Example: with ids [5,7,5], set(0, dto 9) gives [9,7,5], and 5 stays in the base because
     * index 2 still holds it.
     */
    @Override
    public E set(int index, E element) {
        N resultId = idList.get(index);
        E result = null;
        try {
            result = getById(resultId, true);
        } catch (DTOFindException e) {
        }
        super.add(element);
        idList.set(index, getObjectId(element));
        dropUnlisted(resultId);
        return result;
    }

    /**
     * Unlike add(E), this inserts the id even when the base already held the element.
     */
    @Override
    public void add(int index, E element) {
        // Takes the element into the base collection, then places its id at the given index.
        super.add(element);
        idList.add(index, getObjectId(element));
    }

    /**
     * The element is resolved before its id is removed, so if the lookup throws, the list is left
     * unchanged.
     */
    @Override
    public E remove(int index) {
        N id = idList.get(index);
        try {
            E result = getById(id, true);
            idList.remove(index);
            dropUnlisted(id);
            return result;
        } catch (DTOFindException ex) {
            throw new RuntimeException(ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * A null argument gives -1; any other object must be a NumberIdDTO and is matched by its id,
     * so a different instance with the same id is found.
     */
    @Override
    public int indexOf(Object o) {
        if (o == null)
            return -1;
        NumberIdDTO<?> dto = (NumberIdDTO) o;
        return idList.indexOf((dto).getNumberId());
    }

    @Override
    public int indexOfId(N id) {
        return idList.indexOf(id);
    }

    @Override
    public int lastIndexOf(Object o) {
        NumberIdDTO<?> dto = (NumberIdDTO) o;
        return idList.lastIndexOf((dto).getNumberId());
    }

    @Override
    public ListIterator<E> listIterator() {
        return new DTOListIterator(idList.listIterator());
    }

    /**
     * Plain iteration uses the list iterator, so it follows idList order and visits a repeated id
     * each time.
     */
    @Override
    public Iterator<E> iterator() {
        return listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return new DTOListIterator(idList.listIterator(index));
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        /* the sub list is an independent, modifiable list built from the selected ids */
        return new DTOSubList<E, N>(dtoClass, idList.subList(fromIndex, toIndex));
    }

    /* (non-Javadoc)
     * @see java.util.Collection#toArray(T[]) */
    @Override
    public <T> T[] toArray(T[] a) {
        // The new array has one slot per index and is filled in list order; the result of
        // checkAndCopyToDestinationArray decides whether a or this array is returned.
        T[] array = (T[]) Array.newInstance(a.getClass().getComponentType(),
                idList.size());
        int i = 0;
        for (E e : this) {
            array[i++] = (T) e;
        }
        return (T[]) (checkAndCopyToDestinationArray(a, array) ? a : array);
    }
}
