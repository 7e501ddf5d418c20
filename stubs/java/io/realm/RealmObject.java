// Stand-in for Realm's io.realm.RealmObject (Realm Java database): base class of the app's stored models.
// The in-memory stand-in (see Realm) keeps each stored object as a plain instance of the model class.
package io.realm;

public abstract class RealmObject {

    static final int UNMANAGED = 0;
    static final int MANAGED = 1;
    static final int DELETED = 2;

    // the stand-in's bookkeeping, not a stored field: is this instance a row of the store?
    transient int realmState = UNMANAGED;

    /** Removes this stored object from the store; only inside a write transaction. */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
