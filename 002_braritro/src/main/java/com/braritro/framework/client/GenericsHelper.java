package com.braritro.framework.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to resolve object types
 */
public class GenericsHelper {

    /**
     * Retrieve type class constructor's parameter type.
     * @param c Class used as a base
     * @param genericsClass Super class of c
     * @param idx  index of the parameter type of genericsClass parameter
     * @return type of parameter index idx
     */
    public static Class<?> getGenericsTypeForClass(Class<?> c, Class<?> genericsClass, int idx) {
        // Only classes are walked through getGenericSuperclass; interfaces have their own method.
        if (genericsClass.isInterface())
            throw new RuntimeException(genericsClass.getSimpleName() + " is not a class");
        if (genericsClass.getTypeParameters().length == 0)
            throw new RuntimeException(genericsClass.getSimpleName() + " does not have type parameters");
        Map<String, Type> typeArguments = new HashMap<String, Type>();
        // Climbs the superclass chain and records what each type variable is bound to. Example:
        // given B extends A<String> and C extends B, asking C for index 0 of A returns String.
        do {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                ParameterizedType type = (ParameterizedType) t;
                if (type.getRawType().equals(genericsClass)) {
                    if (type.getActualTypeArguments()[idx] instanceof Class) {
                        return (Class<?>) type.getActualTypeArguments()[idx];
                    }
                    String typeName = type.getActualTypeArguments()[idx].toString();
                    // The argument is a type variable, so it is resolved by name from bindings
                    // made lower in the chain; this gives null when it was never bound to a class.
                    return (Class<?>) typeArguments.get(typeName);
                } else {
                    // Records the bindings of the parameterized superclass and keeps climbing from
                    // its raw class.
                    c = (Class<?>) type.getRawType();
                    updateTypeArgumentsMap(c, typeArguments, type);
                }
            } else {
                c = c.getSuperclass();
            }
        } while (c != null);
        return null;
    }

    /**
     * Retrieve type class constructor's parameter type.
     * @param c Class used as a base
     * @param genericsInterface Interface class of c
     * @param idx  index of the parameter type of genericsInterface parameter
     * @return type of parameter index idx
     */
    public static Class<?> getGenericsTypeForInterface(Class<?> c, Class<?> genericsInterface, int idx) {
        if (!genericsInterface.isInterface())
            throw new RuntimeException(genericsInterface.getSimpleName() + " is not an interface");
        Map<String, Type> typeArguments = new HashMap<String, Type>();
        while (c != null) {
            Type[] interfaces = c.getGenericInterfaces();
            for (Type intf : interfaces) {
                if (!(intf instanceof ParameterizedType)) {
                    continue;
                }
                ParameterizedType type = (ParameterizedType) intf;
                // Accepts sub-interfaces too, so idx counts arguments of the interface that is
                // declared directly, not of genericsInterface.
                if (genericsInterface.isAssignableFrom((Class<?>) type.getRawType())) {
                    if (type.getActualTypeArguments()[idx] instanceof Class) {
                        return (Class<?>) type.getActualTypeArguments()[idx];
                    }
                    String typeName = type.getActualTypeArguments()[idx].toString();
                    return (Class<?>) typeArguments.get(typeName);
                }
            }
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                ParameterizedType parameterizedType = ((ParameterizedType) t);
                c = (Class<?>)parameterizedType.getRawType();
                updateTypeArgumentsMap(c, typeArguments, parameterizedType);
            } else {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Maps each type parameter name of c to a concrete class, or to whatever an earlier binding
     * gave a variable argument, which may be null.
     */
    private static void updateTypeArgumentsMap(Class<?> c, Map<String, Type> typeArguments, ParameterizedType parameterizedType) {
        Type[] typeParams = parameterizedType.getActualTypeArguments();
        for (int i = 0; i < typeParams.length; i++) {
            Type t = typeParams[i];
            if (!(t instanceof Class)) {
                t = typeArguments.get(t.toString());
            }
            typeArguments.put(c.getTypeParameters()[i].getName(), t);
        }
    }
}
