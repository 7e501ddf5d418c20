// Stand-in for Realm's io.realm.RealmQuery (Realm Java database): conditions on the fields of one model
// class, matched against the in-memory store (see Realm). Field names are the model's Java field names.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private record Condition(Field field, Object value, boolean equal) {
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(fieldName, value, false);
    }

    /** The first stored object that matches, or null. */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, false);
    }

    /** Like findAll, but isLoaded() stays false until the next turn of this thread's looper. */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(realm, this, true);
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean equal) {
        conditions.add(new Condition(Realm.field(clazz, fieldName), value, equal));
        return this;
    }

    /** The stored objects that match now, in the order they were stored. */
    List<E> rows() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (RealmObject row : Realm.STORE.getOrDefault(clazz, Collections.emptyList())) {
                if (matches(row)) {
                    found.add(clazz.cast(row));
                }
            }
        }
        return found;
    }

    private boolean matches(RealmObject row) {
        for (Condition condition : conditions) {
            Object value = Realm.get(row, condition.field);
            boolean same = value instanceof Number && condition.value instanceof Number
                    ? ((Number) value).longValue() == ((Number) condition.value).longValue()
                    : java.util.Objects.equals(value, condition.value);
            if (same != condition.equal) {
                return false;
            }
        }
        return true;
    }
}
