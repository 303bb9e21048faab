// Stand-in for Realm's DynamicRealm: only the schema a migration edits (in-memory store for the app's tests and start).
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    private DynamicRealm() {
    }

    /** Each call gives a realm with an empty schema record of its own. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        // The configuration is ignored, unlike in Realm.
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
