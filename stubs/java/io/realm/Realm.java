// Stand-in for Realm's io.realm.Realm (Realm Java database), whose native library does not load on a
// desktop JVM or under Robolectric. A pure-Java store held in memory for the whole process: each model
// class has a list of stored objects, read and written by reflection on the model's own fields (the
// non-static, non-transient fields of the class and its superclasses up to RealmObject).
// One write transaction at a time across threads; a failed executeTransaction is rolled back.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static final List<RealmResults<?>> WATCHED = new ArrayList<>();
    private static volatile boolean initialized;
    // what the store held at beginTransaction, to roll back to
    private static Map<Class<?>, List<RealmObject>> undoRows;
    private static Map<RealmObject, Object[]> undoValues;

    private volatile boolean closed;

    private Realm() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
    }

    public static Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    /**
     * The stand-in's own helper (Realm has no such method), for tests: empties the store, drops every
     * change listener and ends a write transaction the calling thread left open.
     */
    public static void clearStandInStore() {
        synchronized (STORE) {
            STORE.clear();
        }
        synchronized (WATCHED) {
            WATCHED.clear();
        }
        undoRows = null;
        undoValues = null;
        while (WRITE.isHeldByCurrentThread()) {
            WRITE.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE.lock();
        synchronized (STORE) {
            undoRows = new HashMap<>();
            undoValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : STORE.entrySet()) {
                undoRows.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject row : entry.getValue()) {
                    undoValues.put(row, values(row));
                }
            }
        }
    }

    public void commitTransaction() {
        checkWriting();
        undoRows = null;
        undoValues = null;
        WRITE.unlock();
        List<RealmResults<?>> watched;
        synchronized (WATCHED) {
            watched = new ArrayList<>(WATCHED);
        }
        for (RealmResults<?> results : watched) {
            results.changed();
        }
    }

    /** Puts the store back as it was at beginTransaction and ends the transaction. */
    private void cancelTransaction() {
        checkWriting();
        synchronized (STORE) {
            for (List<RealmObject> rows : STORE.values()) {
                for (RealmObject row : rows) {
                    row.realmState = RealmObject.DELETED; // rows stored during the transaction are gone
                }
            }
            STORE.clear();
            STORE.putAll(undoRows);
            for (Map.Entry<RealmObject, Object[]> entry : undoValues.entrySet()) {
                setValues(entry.getKey(), entry.getValue());
                entry.getKey().realmState = RealmObject.MANAGED;
            }
        }
        undoRows = null;
        undoValues = null;
        WRITE.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (WRITE.isHeldByCurrentThread()) {
                cancelTransaction();
            }
            throw e;
        }
        if (WRITE.isHeldByCurrentThread()) {
            commitTransaction();
        }
    }

    /**
     * Stores the object, or, when an object with the same @PrimaryKey value is stored already, copies the
     * given object's fields into that one. Returns the stored object; the given one stays unmanaged.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkWriting();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmState == RealmObject.MANAGED) {
            return object;
        }
        if (object.realmState == RealmObject.DELETED) {
            throw new IllegalArgumentException("Only valid managed objects can be copied into Realm.");
        }
        Field key = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().getName());
        }
        Object id = get(object, key);
        synchronized (STORE) {
            List<RealmObject> rows = STORE.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            for (RealmObject row : rows) {
                if (Objects.equals(get(row, key), id)) {
                    setValues(row, values(object));
                    return (E) row;
                }
            }
            E row = copy(object);
            row.realmState = RealmObject.MANAGED;
            rows.add(row);
            return row;
        }
    }

    /** A detached (unmanaged) copy of a stored object: changing it leaves the store alone. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        if (object == null || object.realmState != RealmObject.MANAGED) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** Closes this instance and drops the change listeners of the results it made. */
    @Override
    public void close() {
        closed = true;
        synchronized (WATCHED) {
            WATCHED.removeIf(results -> results.realm == this);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    static void checkWriting() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static void delete(RealmObject object) {
        checkWriting();
        if (object.realmState != RealmObject.MANAGED) {
            throw new IllegalStateException("Only valid managed objects can be deleted.");
        }
        synchronized (STORE) {
            List<RealmObject> rows = STORE.get(object.getClass());
            if (rows != null) {
                rows.removeIf(row -> row == object);
            }
        }
        object.realmState = RealmObject.DELETED;
    }

    static void watch(RealmResults<?> results, boolean on) {
        synchronized (WATCHED) {
            WATCHED.removeIf(r -> r == results);
            if (on) {
                WATCHED.add(results);
            }
        }
    }

    /** The stored fields of a model class: non-static, non-transient, declared below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(object, fields.get(i));
        }
        return values;
    }

    private static void setValues(RealmObject object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(object, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            setValues(copy, values(object));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + object.getClass().getName()
                    + ": a stored model needs a no-argument constructor", e);
        }
    }
}
