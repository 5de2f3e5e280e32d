/*
 * A runtime CDI qualifier carrying a FilterTypeEnum constant, usable on types, methods, fields and
 * parameters.
 */
package com.braritro.powerpro.gateway.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Marks the Filter bean of one filter type.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface FilterType
{
    // CDI compares this member during resolution, so each constant picks its own bean.
    FilterTypeEnum value();
}
