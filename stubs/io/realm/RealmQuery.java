// Stand-in for Realm's RealmQuery: filters the stored objects of one class by their fields (in-memory store for the app's tests and start).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.field(type, fieldName);
        // A field that is not a String simply never matches here, whereas Realm throws
        // IllegalArgumentException for the type mismatch.
        conditions.add(object -> Objects.equals(Realm.get(field, object), value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        Field field = Realm.field(type, fieldName);
        conditions.add(object -> ((Number) Realm.get(field, object)).longValue() < value);
        return this;
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        List<E> matches = matches(new ArrayList<>(conditions));
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** Live results: they are worked out again on each read. */
    public RealmResults<E> findAll() {
        List<Predicate<Object>> current = new ArrayList<>(conditions);
        return new RealmResults<>(() -> matches(current));
    }

    public long count() {
        return matches(new ArrayList<>(conditions)).size();
    }

    private List<E> matches(List<Predicate<Object>> current) {
        synchronized (Realm.class) {
            List<E> result = new ArrayList<>();
            for (E object : Realm.all(type)) {
                if (current.stream().allMatch(condition -> condition.test(object))) {
                    result.add(object);
                }
            }
            return result;
        }
    }
}
