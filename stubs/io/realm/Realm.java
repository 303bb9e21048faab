// Stand-in for Realm's Realm: one in-memory store of objects for the process (in-memory store for the app's tests and start).
package io.realm;

import android.content.Context;

import io.realm.annotations.LinkingObjects;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every instance shares one store, guarded by the Realm class. Objects are kept as they are (no
 * proxies), so the same stored object is the same Java object everywhere. A write transaction
 * belongs to one thread; another thread's beginTransaction waits until it ends.
 */
public class Realm {
    /**
     * One instance serves every thread, and stored objects can be read and written from any of
     * them. Realm instead throws IllegalStateException when an instance or a managed object is
     * used off its own thread.
     */
    private static final Realm INSTANCE = new Realm();

    private static Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private static final ThreadLocal<int[]> localInstances = ThreadLocal.withInitial(() -> new int[1]);

    private static Thread writer;
    private static Map<Class<?>, List<RealmObject>> savedObjects;
    private static Map<RealmObject, List<Object>> savedFields;
    private static Map<RealmList<?>, List<Object>> savedLists;

    private Realm() {
    }

    /** Starts with an empty store, as on a fresh install, and ends any open transaction. */
    public static synchronized void init(Context context) {
        objects = new LinkedHashMap<>();
        writer = null;
        Realm.class.notifyAll();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        // The configuration is only kept here, and opening an instance runs no migration. Realm
        // runs the configuration's migration when the file's schema version is older.
        defaultConfiguration = configuration;
    }

    /** The one instance; as with Realm, each call counts one more open reference on this thread. */
    public static Realm getDefaultInstance() {
        localInstances.get()[0]++;
        return INSTANCE;
    }

    /** Releases one reference that getDefaultInstance counted on this thread. */
    public void close() {
        // The instance stays usable after the count reaches zero, unlike Realm, which throws
        // IllegalStateException when a closed instance is used.
        if (localInstances.get()[0] > 0) {
            localInstances.get()[0]--;
        }
    }

    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        // The configuration argument is ignored, so every configuration shares this thread's one
        // count.
        return localInstances.get()[0];
    }

    public void beginTransaction() {
        synchronized (Realm.class) {
            if (writer == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            while (writer != null) {
                try {
                    Realm.class.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            writer = Thread.currentThread();
            saveState();
        }
    }

    public void commitTransaction() {
        synchronized (Realm.class) {
            checkInTransaction();
            endTransaction();
        }
    }

    /** Puts back the stored objects, their fields and their lists as they were at beginTransaction. */
    public void cancelTransaction() {
        synchronized (Realm.class) {
            checkInTransaction();
            objects = savedObjects;
            for (Map.Entry<RealmObject, List<Object>> entry : savedFields.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass(), false);
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), entry.getKey(), entry.getValue().get(i));
                }
            }
            for (Map.Entry<RealmList<?>, List<Object>> entry : savedLists.entrySet()) {
                restoreList(entry.getKey(), entry.getValue());
            }
            endTransaction();
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        synchronized (Realm.class) {
            checkInTransaction();
            // Nothing checks writes to a stored object's fields outside a transaction, whereas a
            // managed Realm object throws IllegalStateException.
            return clazz.cast(copy(newInstance(clazz), true, new IdentityHashMap<>()));
        }
    }

    /**
     * Stores a copy of an unmanaged object, with copies of the unmanaged objects in its lists, and
     * returns the stored copy. A stored object is returned as it is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (Realm.class) {
            checkInTransaction();
            @SuppressWarnings("unchecked")
            E stored = (E) copy(object, true, new IdentityHashMap<>());
            return stored;
        }
    }

    /** A detached deep copy of a stored object; changing it changes nothing in the store. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        synchronized (Realm.class) {
            if (!isStored(realmObject)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            @SuppressWarnings("unchecked")
            E copy = (E) copy(realmObject, false, new IdentityHashMap<>());
            return copy;
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (Realm.class) {
            checkInTransaction();
            remove(all(clazz));
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    // ---- the store, used by the other classes of this package; callers hold the Realm class lock

    static void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static boolean isStored(Object object) {
        for (RealmObject stored : objects.getOrDefault(object.getClass(), Collections.emptyList())) {
            if (stored == object) {
                return true;
            }
        }
        return false;
    }

    static <E> List<E> all(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        for (RealmObject object : objects.getOrDefault(clazz, Collections.emptyList())) {
            result.add(clazz.cast(object));
        }
        return result;
    }

    static void deleteObject(RealmObject object) {
        synchronized (Realm.class) {
            if (!isStored(object)) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            checkInTransaction();
            remove(Collections.singletonList(object));
        }
    }

    /** Removes the objects from the store and from every list and link that holds them. */
    static void remove(Collection<?> doomed) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(doomed);
        for (List<RealmObject> stored : objects.values()) {
            stored.removeIf(gone::contains);
        }
        for (List<RealmObject> stored : objects.values()) {
            for (RealmObject object : stored) {
                for (Field field : fields(object.getClass(), false)) {
                    Object value = get(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(gone::contains);
                    } else if (gone.contains(value)) {
                        set(field, object, null);
                    }
                }
            }
        }
    }

    /**
     * Copies an object with the objects in its lists. toStore: stores the copies, with lists of
     * their own that are never null, and keeps objects already stored as they are; otherwise the
     * copies are detached and their linking fields stay null.
     */
    static RealmObject copy(RealmObject object, boolean toStore, Map<RealmObject, RealmObject> copies) {
        if (toStore && isStored(object)) {
            return object;
        }
        RealmObject done = copies.get(object);
        if (done != null) {
            return done;
        }
        RealmObject copy = newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass(), false)) {
            Object value = get(field, object);
            if (field.getType() == RealmList.class) {
                RealmList<RealmObject> list = new RealmList<>();
                if (value != null) {
                    for (Object item : ((RealmList<?>) value).items) {
                        list.items.add(copy((RealmObject) item, toStore, copies));
                    }
                }
                if (toStore) {
                    list.owner = copy;
                }
                value = (value == null && !toStore) ? null : list;
            } else if (value instanceof RealmObject) {
                value = copy((RealmObject) value, toStore, copies);
            }
            set(field, copy, value);
        }
        if (toStore) {
            objects.computeIfAbsent(copy.getClass(), type -> new ArrayList<>()).add(copy);
            setLinks(copy);
        }
        return copy;
    }

    /** Sets each @LinkingObjects field to the live set of objects whose named list holds this one. */
    private static void setLinks(RealmObject object) {
        for (Field link : fields(object.getClass(), true)) {
            Class<?> source = (Class<?>) ((ParameterizedType) link.getGenericType()).getActualTypeArguments()[0];
            Field listField = field(source, link.getAnnotation(LinkingObjects.class).value());
            set(link, object, new RealmResults<Object>(() -> {
                List<Object> result = new ArrayList<>();
                for (Object candidate : all(source)) {
                    RealmList<?> list = (RealmList<?>) get(listField, candidate);
                    if (list != null && list.items.contains(object)) {
                        result.add(candidate);
                    }
                }
                return result;
            }));
        }
    }

    /** A sorted copy, ascending by the named field, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> List<E> sorted(List<E> items, String fieldName) {
        List<E> result = new ArrayList<>(items);
        Comparator<Comparable> byValue = Comparator.nullsFirst(Comparator.naturalOrder());
        result.sort((a, b) -> byValue.compare(
                (Comparable) get(field(a.getClass(), fieldName), a),
                (Comparable) get(field(b.getClass(), fieldName), b)));
        return result;
    }

    /** The named field of the class or of one of its superclasses. */
    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + clazz.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instance fields a stored class keeps (links: only the @LinkingObjects ones instead). */
    private static List<Field> fields(Class<?> clazz, boolean links) {
        List<Field> result = new ArrayList<>();
        for (Class<?> type = clazz; type != RealmObject.class && type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && field.isAnnotationPresent(LinkingObjects.class) == links) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + clazz.getSimpleName(), e);
        }
    }

    private static void saveState() {
        savedObjects = new LinkedHashMap<>();
        savedFields = new IdentityHashMap<>();
        savedLists = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
            savedObjects.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmObject object : entry.getValue()) {
                List<Object> values = new ArrayList<>();
                for (Field field : fields(object.getClass(), false)) {
                    Object value = get(field, object);
                    values.add(value);
                    if (value instanceof RealmList) {
                        savedLists.put((RealmList<?>) value, new ArrayList<>(((RealmList<?>) value).items));
                    }
                }
                savedFields.put(object, values);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void restoreList(RealmList<?> list, List<Object> items) {
        ((RealmList<Object>) list).items.clear();
        ((RealmList<Object>) list).items.addAll(items);
    }

    private static void endTransaction() {
        writer = null;
        savedObjects = null;
        savedFields = null;
        savedLists = null;
        Realm.class.notifyAll();
    }
}
