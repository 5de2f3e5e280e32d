package com.braritro.framework.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifica il Manager necessario per poter caricare il DTO con questa annotazione.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredManager {
    /**
     * Name of the manager that must be available before a DTO carrying this annotation can be
     * loaded.
     */
    String value();
}
