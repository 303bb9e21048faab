// Stand-in for Realm's RealmObjectSchema: records the fields added to one class (in-memory store for the app's tests and start).
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fieldNames = new LinkedHashSet<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * fieldType is ignored here, whereas Realm adds a column of that type.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fieldNames.contains(fieldName);
    }
}
