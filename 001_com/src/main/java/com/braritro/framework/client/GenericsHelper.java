/*
 * Walks up the superclass chain until a parameterized superclass is found and returns its type
 * argument at idx, or null when no such superclass exists.
 */
package com.braritro.framework.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericsHelper {
    public static Class<?> getGenericsClassType(Class<?> c, int idx) {
        Type t = c;
        do {
            t = ((Class<?>) t).getGenericSuperclass();
        } while (!(t instanceof ParameterizedType) && t != null);
        if (t == null) return null;
        ParameterizedType type = (ParameterizedType) t;
        return (Class<?>) type.getActualTypeArguments()[idx];
    }
}
