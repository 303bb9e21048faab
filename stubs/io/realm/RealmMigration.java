// Stand-in for Realm's RealmMigration (in-memory store for the app's tests and start).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
