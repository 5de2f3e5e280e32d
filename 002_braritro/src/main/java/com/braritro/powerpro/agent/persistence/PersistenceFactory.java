/*
 * Produces the Persistence bean by selecting, through CDI, the implementation qualified with the
 * injected persistence type.
 */
package com.braritro.powerpro.agent.persistence;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;

public class PersistenceFactory {
    @Inject
    @PersistenceTypeParam
    private PersistenceTypeEnum persistenceType;

    /**
     * Runtime qualifier instance whose value reads the outer factory's injected field each time it
     * is called.
     */
    class PersistenceTypeLiteral extends AnnotationLiteral<PersistenceType> implements PersistenceType {

        @Override
        public PersistenceTypeEnum value() {
            return persistenceType;
        }
    }

    @Produces
    Persistence getPersistence() {
        return CDI.current().select(Persistence.class, new PersistenceTypeLiteral()).get();
    }

}
