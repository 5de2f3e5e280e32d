package com.braritro.framework.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifica i Manager necessari per poter caricare il DTO con questa annotazione.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredManagers {
    /**
     * Groups several RequiredManager entries, since RequiredManager itself is not marked
     * repeatable.
     */
    RequiredManager[] value();
}
