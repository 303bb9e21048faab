// Stand-in for Realm's RealmSchema: a record of classes and the fields added to them (in-memory store for the app's tests and start).
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    /** The record of a class starts empty on first use, since nothing is stored on disk. */
    public RealmObjectSchema get(String className) {
        // Realm itself returns null for an unknown class.
        return classes.computeIfAbsent(className, name -> new RealmObjectSchema(name));
    }
}
