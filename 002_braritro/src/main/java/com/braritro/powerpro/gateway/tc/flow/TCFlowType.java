package com.braritro.powerpro.gateway.tc.flow;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Marks the TCFlow bean of one traffic model type.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface TCFlowType
{
    // A binding member: an injection point resolves only to the TCFlow bean annotated with the
    // same value.
    TCFlowTypeEnum value();
}
