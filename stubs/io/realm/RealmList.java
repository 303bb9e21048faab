// Stand-in for Realm's RealmList: a plain list, or the list field of a stored object (in-memory store for the app's tests and start).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RealmList<E> extends AbstractList<E> {
    final ArrayList<E> items = new ArrayList<>();
    /** The stored object whose field this list is; null for a list made with new. */
    RealmObject owner;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        synchronized (Realm.class) {
            return items.get(index);
        }
    }

    @Override
    public int size() {
        synchronized (Realm.class) {
            return items.size();
        }
    }

    /** In a stored object's list an unmanaged object is stored as a copy, and the copy is added. */
    @Override
    public void add(int index, E element) {
        synchronized (Realm.class) {
            items.add(index, stored(element));
            modCount++;
        }
    }

    @Override
    public E set(int index, E element) {
        synchronized (Realm.class) {
            return items.set(index, stored(element));
        }
    }

    @Override
    public E remove(int index) {
        synchronized (Realm.class) {
            if (isManaged()) {
                Realm.checkInTransaction();
            }
            modCount++;
            return items.remove(index);
        }
    }

    /** Ascending by the named field, nulls first; follows later changes of this list. */
    public RealmResults<E> sort(String fieldName) {
        // This also works on an unmanaged list, whereas Realm's RealmList.sort throws
        // UnsupportedOperationException there.
        return new RealmResults<>(() -> Realm.sorted(new ArrayList<>(items), fieldName));
    }

    private boolean isManaged() {
        return owner != null && Realm.isStored(owner);
    }

    @SuppressWarnings("unchecked")
    private E stored(E element) {
        if (!isManaged()) {
            return element;
        }
        Realm.checkInTransaction();
        return (E) Realm.copy((RealmObject) element, true, new IdentityHashMap<>());
    }
}
