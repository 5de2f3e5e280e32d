/*
 * A runtime-kept type annotation, inherited by subclasses, that lists role names as an array of
 * strings.
 */
package com.braritro.framework.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited()
public @interface RequiredRoles {
    String[] value();
}
