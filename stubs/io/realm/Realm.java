/*
 * Stand-in for the Realm database (not served by any registry here): one in-memory store per
 * process, made empty by init, with rows keyed by the field marked @PrimaryKey.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    /**
     * Unlike Realm, whose init only sets up the default configuration and keeps the stored data,
     * this drops every stored row and never uses the context.
     */
    public static synchronized void init(Context context) {
        defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a Realm instance.");
        }
        return defaultInstance;
    }

    /**
     * This is empty here, while Realm throws IllegalStateException on writes made outside a
     * transaction; this stub lets copyToRealmOrUpdate and delete run without one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) table(clazz));
    }

    /** Stores a copy of the object, or overwrites every field of the stored row with the same key. */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        for (RealmObject row : table(object.getClass())) {
            if (Objects.equals(read(row, key.getName()), read(object, key.getName()))) {
                copyFields(object, row);
                return (E) row;
            }
        }
        try {
            E row = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, row);
            row.realm = this;
            table(object.getClass()).add(row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    synchronized void remove(RealmObject object) {
        table(object.getClass()).remove(object);
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : from.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Object read(Object row, String name) {
        try {
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Field not found: " + name, e);
        }
    }
}
