// Stand-in for Realm's RealmObject: the base of the stored entities (in-memory store for the app's tests and start).
package io.realm;

public abstract class RealmObject {

    /** Removes this stored object, and takes it out of every list that holds it. */
    public final void deleteFromRealm() {
        Realm.deleteObject(this);
    }
}
