// Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm Java database): marks the field that
// Realm.copyToRealmOrUpdate matches on. Kept at run time: the in-memory stand-in reads it by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
