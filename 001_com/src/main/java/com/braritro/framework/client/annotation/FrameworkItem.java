package com.braritro.framework.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotazione che specifica quale DTO sia un componente del framework;
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface FrameworkItem {

    /**
     * Nome simbolico del componente.
     * 
     * @return Nome simbolico del componente.
     */
    String name() default "";

    /**
     * Classe di localizzazione.
     * 
     * @return la classe di localizzazione.
     */
    Class<?> localizationClass() default Object.class;

    /**
     * Descrizione da mostrare all'utente.
     * 
     * @return la descrizione del componente.
     */
    String description() default "";

    /**
     * Versione del componente.
     * 
     * @return la versione del componente.
     */
    String version() default "0.1";

    /**
     * Se abilitato.
     * 
     * @return vero, a default.
     */
    boolean enabled() default true;

}
