// Part of the Firebase Realtime Database stand-in: turns model objects into stored trees and back, honouring @PropertyName, @Exclude and @IgnoreExtraProperties (stubs/, not the real library).
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ValueMapper {

    private static final String TAG = "FirebaseDatabase";
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    /** A stored tree for the value: Long, Double, String, Boolean or Map; null for nothing (a removal). */
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid number: " + d);
            }
            return d;
        }
        // A Character is stored here as a one-letter String, whereas the real library throws
        // because Characters are not supported.
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && map.containsKey(".sv")) {
                if ("timestamp".equals(map.get(".sv"))) {
                    return now;
                }
                throw new DatabaseException("Unknown server value: " + map.get(".sv"));
            }
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                putTree(result, (String) entry.getKey(), entry.getValue(), now);
            }
            return result.isEmpty() ? null : result;
        }
        // Arrays and any Collection are stored here as maps keyed "0", "1" and so on. The real
        // library accepts only Lists and throws for arrays and other Collections.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (value instanceof Collection) {
                list.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    list.add(Array.get(value, i));
                }
            }
            Map<String, Object> result = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                putTree(result, String.valueOf(i), list.get(i), now);
            }
            return result.isEmpty() ? null : result;
        }
        Map<String, Object> result = new HashMap<>();
        try {
            for (Map.Entry<String, AccessibleObject> entry : bean(value.getClass()).getters.entrySet()) {
                AccessibleObject getter = entry.getValue();
                Object property = getter instanceof Field ? ((Field) getter).get(value) : ((Method) getter).invoke(value);
                putTree(result, entry.getKey(), property, now);
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to read properties of " + value.getClass().getName(), e);
        }
        return result.isEmpty() ? null : result;
    }

    private static void putTree(Map<String, Object> map, String key, Object value, long now) {
        Object tree = toTree(value, now);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Object tree, Class<T> type) {
        return (T) convert(tree, type);
    }

    private static Object convert(Object tree, Type type) {
        if (tree == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw) && tree instanceof Map) {
                Map<String, Object> result = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : Repo.asMap(Repo.copy(tree)).entrySet()) {
                    result.put(entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return result;
            }
            if (Collection.class.isAssignableFrom(raw) && tree instanceof Map) {
                List<Object> result = new ArrayList<>();
                for (Object element : Repo.asMap(Repo.copy(tree)).values()) {
                    result.add(convert(element, arguments[0]));
                }
                return result;
            }
            return convert(tree, raw);
        }
        if (!(type instanceof Class)) {
            return Repo.copy(tree);
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class || cls == Map.class || cls == HashMap.class) {
            return Repo.copy(tree);
        }
        if (cls == List.class || cls == Collection.class || cls == ArrayList.class) {
            return tree instanceof Map ? new ArrayList<>(Repo.asMap(Repo.copy(tree)).values()) : fail(tree, cls);
        }
        if (cls == String.class) {
            return tree instanceof String ? tree : fail(tree, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            return tree instanceof Boolean ? tree : fail(tree, cls);
        }
        if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != char.class)) {
            if (!(tree instanceof Number)) {
                return fail(tree, cls);
            }
            Number n = (Number) tree;
            if (cls == Integer.class || cls == int.class) {
                // A stored value outside the 32-bit range silently wraps here, as 4294967297
                // becomes 1. The real library throws a DatabaseException for values out of int
                // range.
                return n.intValue();
            } else if (cls == Long.class || cls == long.class) {
                return n.longValue();
            } else if (cls == Double.class || cls == double.class) {
                return n.doubleValue();
            } else if (cls == Float.class || cls == float.class) {
                return n.floatValue();
            } else if (cls == Short.class || cls == short.class) {
                return n.shortValue();
            } else if (cls == Byte.class || cls == byte.class) {
                return n.byteValue();
            }
            return n;
        }
        if (cls.isEnum()) {
            if (!(tree instanceof String)) {
                return fail(tree, cls);
            }
            for (Object constant : cls.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(tree)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + cls.getName() + " for value \"" + tree + "\"");
        }
        if (!(tree instanceof Map)) {
            return fail(tree, cls);
        }
        Bean bean = bean(cls);
        if (bean.constructor == null) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        }
        try {
            Object result = bean.constructor.newInstance();
            for (Map.Entry<String, Object> entry : Repo.asMap(tree).entrySet()) {
                AccessibleObject setter = bean.setters.get(entry.getKey());
                if (setter == null) {
                    if (!cls.isAnnotationPresent(IgnoreExtraProperties.class)) {
                        Log.w(TAG, "No setter/field for " + entry.getKey() + " found on class " + cls.getName());
                    }
                    continue;
                }
                Type propertyType = setter instanceof Field ? ((Field) setter).getGenericType()
                        : ((Method) setter).getGenericParameterTypes()[0];
                Object value = convert(entry.getValue(), propertyType);
                if (value == null && propertyType instanceof Class && ((Class<?>) propertyType).isPrimitive()) {
                    continue;
                }
                if (setter instanceof Field) {
                    ((Field) setter).set(result, value);
                } else {
                    ((Method) setter).invoke(result, value);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to make a " + cls.getName() + " from " + tree, e);
        }
    }

    private static Object fail(Object tree, Class<?> cls) {
        throw new DatabaseException("Failed to convert value of type " + tree.getClass().getName() + " to " + cls.getName());
    }

    private static Bean bean(Class<?> cls) {
        Bean bean = BEANS.get(cls);
        if (bean == null) {
            bean = new Bean(cls);
            BEANS.put(cls, bean);
        }
        return bean;
    }

    /** The properties of a model class: public fields, getters and setters; getters/setters win over fields. */
    private static final class Bean {
        final Map<String, AccessibleObject> getters = new LinkedHashMap<>();
        final Map<String, AccessibleObject> setters = new HashMap<>();
        Constructor<?> constructor;

        Bean(Class<?> cls) {
            try {
                constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            Map<String, AccessibleObject> fields = new HashMap<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    int modifiers = method.getModifiers();
                    if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || method.isBridge()
                            || method.isSynthetic() || method.isAnnotationPresent(Exclude.class)) {
                        continue;
                    }
                    String name = method.getName();
                    int params = method.getParameterTypes().length;
                    Class<?> returns = method.getReturnType();
                    if (params == 0 && returns != void.class && name.startsWith("get") && name.length() > 3) {
                        add(getters, propertyName(method, name.substring(3)), method);
                    } else if (params == 0 && (returns == boolean.class || returns == Boolean.class)
                            && name.startsWith("is") && name.length() > 2) {
                        add(getters, propertyName(method, name.substring(2)), method);
                    } else if (params == 1 && returns == void.class && name.startsWith("set") && name.length() > 3) {
                        add(setters, propertyName(method, name.substring(3)), method);
                    }
                }
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Exclude.class)) {
                        PropertyName annotation = field.getAnnotation(PropertyName.class);
                        add(fields, annotation != null ? annotation.value() : field.getName(), field);
                    }
                }
            }
            for (Map.Entry<String, AccessibleObject> entry : fields.entrySet()) {
                add(getters, entry.getKey(), entry.getValue());
                add(setters, entry.getKey(), entry.getValue());
            }
        }

        private static void add(Map<String, AccessibleObject> map, String name, AccessibleObject member) {
            if (!map.containsKey(name)) {
                member.setAccessible(true);
                map.put(name, member);
            }
        }

        private static String propertyName(Method method, String suffix) {
            PropertyName annotation = method.getAnnotation(PropertyName.class);
            // Only the first letter is lowercased here, so getURL maps to "uRL". The real library
            // lowercases the whole leading run of capitals and gives "url".
            return annotation != null ? annotation.value() : Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
        }
    }
}
