/*
 * Stand-in: an addition to AndroidAnnotations that the public 3.3.2 api jar lacks. The hand-written X_ classes
 * use it for @ViewInterface and @ContextEvent fields: an object of an interface that hands each call to the
 * target's method of the same name and parameter types, whether or not the target implements the interface.
 */
package org.androidannotations.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ReflectInterfaceProxy implements InvocationHandler {

    private final Object target;

    private ReflectInterfaceProxy(Object target) {
        this.target = target;
    }

    /**
     * Each call goes to the target's method of the same name and parameter types (package-private and inherited
     * ones too) and returns its result; with a null target or no such method it does nothing and returns the
     * type's default. An exception of the target's method is thrown as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<T> iface, Object target) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new ReflectInterfaceProxy(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "ReflectInterfaceProxy(" + target + ")";
            }
        }
        Method found = target == null ? null : find(target.getClass(), method);
        if (found == null) {
            return defaultValue(method.getReturnType());
        }
        try {
            return found.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Method find(Class<?> type, Method method) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(method.getName(), method.getParameterTypes());
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
