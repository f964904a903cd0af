// Stand-in for the Firebase Realtime Database client (not served here): turns objects into tree
// values and back, by the client's rules: public getters and public fields (getters first), minus
// anything marked @Exclude or declared by a framework class (an app's reflection does not see
// hidden framework methods such as Parcelable.getStability); ServerValue.TIMESTAMP becomes the
// time of the write in millis; integral numbers are stored as Long, other numbers as Double; null
// values are left out.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class CustomClassMapper {

    private static final Gson GSON = new Gson();

    static Object serialize(Object o) {
        return serialize(o, System.currentTimeMillis());
    }

    /** now: the time every ServerValue.TIMESTAMP in one write becomes. */
    private static Object serialize(Object o, long now) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (o instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(o)) {
                return now;
            }
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // Keys of any type become strings here, while the client rejects maps whose keys
                // are not strings.
                put(map, String.valueOf(e.getKey()), serialize(e.getValue(), now));
            }
            return map.isEmpty() ? null : map;
        }
        // A List gets no entries here and stores nothing, unlike the client, which stores it under
        // keys 0, 1, 2. An enum here is read through its getters, not stored by name.
        Set<String> done = new HashSet<>();
        try {
            for (Method m : o.getClass().getMethods()) {
                String name = propertyName(m);
                if (name != null && done.add(name)) {
                    put(map, name, serialize(m.invoke(o), now));
                }
            }
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)
                        && done.add(f.getName())) {
                    put(map, f.getName(), serialize(f.get(o), now));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot store " + o.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    /** Maps a tree value onto the type: classes through setters and public fields, the rest through Gson. */
    @SuppressWarnings("unchecked")
    static Object deserialize(Object value, Type type) {
        if (value == null || type == Object.class) {
            return value;
        }
        if (!(value instanceof Map) || !(type instanceof Class) || Map.class.isAssignableFrom((Class<?>) type)) {
            return GSON.fromJson(GSON.toJsonTree(value), type);
        }
        Class<?> cls = (Class<?>) type;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object o = constructor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Method setter = setter(cls, e.getKey());
                if (setter != null) {
                    setter.invoke(o, deserialize(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = cls.getField(e.getKey());
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                        f.set(o, deserialize(e.getValue(), f.getGenericType()));
                    }
                } catch (NoSuchFieldException ignored) {
                    // a stored property the class lacks is left out
                }
            }
            return o;
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + cls.getName(), e);
        }
    }

    private static String propertyName(Method m) {
        String n = m.getName();
        int prefix = n.startsWith("get") ? 3
                : n.startsWith("is") && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? 2 : 0;
        if (prefix == 0 || n.length() == prefix || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass().getName().startsWith("java.")
                || m.getDeclaringClass().getName().startsWith("android.")
                || Modifier.isStatic(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        return Character.toLowerCase(n.charAt(prefix)) + n.substring(prefix + 1);
    }

    private static Method setter(Class<?> cls, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                return m;
            }
        }
        return null;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
