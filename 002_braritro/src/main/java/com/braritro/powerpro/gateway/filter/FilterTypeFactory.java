/*
 * Produces the application's Filter by asking CDI for the Filter bean whose FilterType qualifier
 * value equals the injected configured filter type.
 */
package com.braritro.powerpro.gateway.filter;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FilterTypeFactory {

    @Inject @FilterTypeParam
    private FilterTypeEnum filterType;

    /**
     * A runtime instance of the FilterType qualifier; value() reads the outer field on each call,
     * so it reports the injected type.
     */
    class FilterTypeLiteral extends AnnotationLiteral<FilterType>
                           implements FilterType {
        @Override  public FilterTypeEnum value() {
           return filterType;
        }
     }
    
    /**
     * This is resolved once per application scope, and get() fails if no Filter bean, or more than
     * one, carries the matching qualifier.
     */
    @Produces
    @ApplicationScoped
    public Filter getFilter() {
        return CDI.current().
            select(Filter.class, new FilterTypeLiteral()).
            get();
    }
    
}
