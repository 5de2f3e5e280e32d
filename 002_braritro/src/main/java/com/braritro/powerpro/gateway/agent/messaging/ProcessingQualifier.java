/*
 * A runtime CDI qualifier carrying a ProcessingStep, usable on types, methods, fields and
 * parameters.
 */
package com.braritro.powerpro.gateway.agent.messaging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Selects observers of one processing step.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface ProcessingQualifier
{
    // CDI compares this member when resolving, so each step selects its own beans.
    ProcessingStep value();
}
