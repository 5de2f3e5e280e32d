/*
 * Adds list order to the id-based collection: the id at an index, and the index of an id.
 */
package com.braritro.framework.client.base;

import java.util.List;

public interface DTOList<E extends NumberIdDTO<N>, N extends Number> extends
        DTOCollection<E, N>, List<E> {

    public N getId(int index);

    public int indexOfId(N id);

}
