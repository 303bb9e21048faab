// Stand-in for Realm's RealmResults: a live read-only list, worked out again on each read (in-memory store for the app's tests and start).
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<E>> source;

    RealmResults(Supplier<List<E>> source) {
        this.source = source;
    }

    private List<E> current() {
        synchronized (Realm.class) {
            return source.get();
        }
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    /** Iterates over the results as they are when the iteration starts. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(current()).iterator();
    }

    public E first() {
        List<E> items = current();
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    /** Ascending by the named field, nulls first. */
    public RealmResults<E> sort(String fieldName) {
        return new RealmResults<>(() -> Realm.sorted(source.get(), fieldName));
    }

    /** Needs a write transaction. Returns whether anything was deleted. */
    public boolean deleteAllFromRealm() {
        synchronized (Realm.class) {
            Realm.checkInTransaction();
            List<E> items = source.get();
            Realm.remove(items);
            return !items.isEmpty();
        }
    }
}
