/*
 * Declares a CDI qualifier kept at runtime, usable on types and fields, so injection can select
 * beans carrying it.
 */
package com.braritro.powerpro.agent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Service
{
}
