/*
 * Upgrades a stored Realm database from oldVersion by adding fields to BrandEntity and, at one
 * step, resetting a stored preference. Each block tests oldVersion with "<" and then increments
 * it. A database at version v therefore runs every block whose threshold is above v, in ascending
 * order, and the blocks must stay in that order.
 */
package ru.dalvanix.sdproject.Classes;

import app.net.api.OrderPrefs;
import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class BrandRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Runs for version 0 only. Afterwards oldVersion is 1, which passes every following "<"
        // check.
        if (oldVersion == 0){
            // In Realm, the boxed Boolean type makes this field nullable, unlike the primitive int
            // fields added below.
            schema.get("BrandEntity")
                    .addField("menuWithoutImg", Boolean.class);

            oldVersion++;
        }

        // Adds open and close hour and minute fields for each of the seven weekdays, 28 int fields
        // in all. A database at 1 or 2 runs this block and then also passes the version-4 check.
        if (oldVersion < 3){
            schema.get("BrandEntity")
                    .addField("mon_open_hour", int.class)
                    .addField("mon_open_minute", int.class)
                    .addField("mon_close_hour", int.class)
                    .addField("mon_close_minute", int.class)
                    .addField("tue_open_hour", int.class)
                    .addField("tue_open_minute", int.class)
                    .addField("tue_close_hour", int.class)
                    .addField("tue_close_minute", int.class)
                    .addField("wed_open_hour", int.class)
                    .addField("wed_open_minute", int.class)
                    .addField("wed_close_hour", int.class)
                    .addField("wed_close_minute", int.class)
                    .addField("thu_open_hour", int.class)
                    .addField("thu_open_minute", int.class)
                    .addField("thu_close_hour", int.class)
                    .addField("thu_close_minute", int.class)
                    .addField("fri_open_hour", int.class)
                    .addField("fri_open_minute", int.class)
                    .addField("fri_close_hour", int.class)
                    .addField("fri_close_minute", int.class)
                    .addField("sat_open_hour", int.class)
                    .addField("sat_open_minute", int.class)
                    .addField("sat_close_hour", int.class)
                    .addField("sat_close_minute", int.class)
                    .addField("sun_open_hour", int.class)
                    .addField("sun_open_minute", int.class)
                    .addField("sun_close_hour", int.class)
                    .addField("sun_close_minute", int.class);

            oldVersion++;
        }

        if (oldVersion < 4){
            schema.get("BrandEntity")
                    .addField("minDeliverySum", int.class);

            oldVersion++;
        }

        if (oldVersion < 5){
            // This step changes no schema. It writes -1 as the stored payment type through the
            // application context, so it runs once for each upgrade that starts below version 5.
            OrderPrefs.setPaymentType(AppController.getAppContext(), -1);
            oldVersion++;
        }

        if (oldVersion < 6){
            schema.get("BrandEntity")
                    .addField("payedPackage", Boolean.class);

            oldVersion++;
        }

        // This is the last step. It adds two String fields and leaves oldVersion as it is, since
        // no block follows.
        if (oldVersion < 7){
            schema.get("BrandEntity")
                    .addField("additionalCategoriesInternal", String.class)
                    .addField("additionalOffersInternal", String.class);
        }
    }
}
