// Stand-in for Realm's io.realm.internal.RealmObjectProxy (Realm Java database): the interface of
// Realm's generated proxy classes. The in-memory stand-in makes no proxies, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
