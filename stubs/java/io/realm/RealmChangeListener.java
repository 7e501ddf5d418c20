// Stand-in for Realm's io.realm.RealmChangeListener (Realm Java database): told when a write
// transaction has been committed (see RealmResults.addChangeListener).
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T t);
}
