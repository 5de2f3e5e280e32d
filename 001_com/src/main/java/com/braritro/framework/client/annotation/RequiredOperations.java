package com.braritro.framework.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifica le operazioni richieste per poter caricare il DTO con questa annotazione.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredOperations {
    /**
     * Operation classes that must be present before the annotated DTO can be loaded.
     */
    Class<?>[] value();
}
