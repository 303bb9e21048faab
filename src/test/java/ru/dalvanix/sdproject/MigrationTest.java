/*
 * Checks the stored-data migration by running it from an old schema version up to 7 and inspecting
 * the resulting BrandEntity fields. It also checks a stored payment type that one of the steps
 * clears. Each test sets the payment type first, so the migration has a value to clear or keep.
 * The old version chosen shows which steps ran: a field added only by an early step is missing
 * when the migration starts after that step.
 */
package ru.dalvanix.sdproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.net.api.OrderPrefs;
import ru.dalvanix.sdproject.Classes.BrandRealmMigration;

/** The stored-data upgrade, per old schema version. */
public class MigrationTest extends AppTest {

    private static RealmObjectSchema migrate(long oldVersion) {
        DynamicRealm realm = DynamicRealm.getInstance(null);
        // The target is always 7, so oldVersion alone decides which steps run.
        new BrandRealmMigration().migrate(realm, oldVersion, 7);
        return realm.getSchema().get("BrandEntity");
    }

    @Test
    public void fromVersion0EveryStepRuns() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before migrating, so a null afterwards shows that a step cleared it.
        OrderPrefs.setPaymentType(app, 2);

        RealmObjectSchema brand = migrate(0);

        for (String field : new String[] {"menuWithoutImg", "mon_open_hour", "sun_close_minute", "minDeliverySum",
                "payedPackage", "additionalCategoriesInternal", "additionalOffersInternal"})
            assertTrue(field, brand.hasField(field));
        assertNull(OrderPrefs.getPaymentType(app));
    }

    @Test
    public void laterVersionsRunOnlyTheStepsAfterThem() {
        Context app = RuntimeEnvironment.getApplication();
        OrderPrefs.setPaymentType(app, 2);

        // From 6, only the last step runs. It adds the two additional fields, leaves out the
        // earlier ones, and keeps the payment type at 2.
        RealmObjectSchema from6 = migrate(6);
        assertTrue(from6.hasField("additionalCategoriesInternal"));
        assertTrue(from6.hasField("additionalOffersInternal"));
        assertFalse(from6.hasField("payedPackage"));
        assertFalse(from6.hasField("menuWithoutImg"));
        assertEquals(Integer.valueOf(2), OrderPrefs.getPaymentType(app));

        // From 3 the payment type is cleared, while from 6 it was kept. So the clearing step is
        // among the upgrades from 3 to 6.
        RealmObjectSchema from3 = migrate(3);
        assertFalse(from3.hasField("mon_open_hour"));
        assertTrue(from3.hasField("minDeliverySum"));
        assertTrue(from3.hasField("payedPackage"));
        assertNull(OrderPrefs.getPaymentType(app));

        // From 1, the per-day hour fields and the last step's fields appear, but menuWithoutImg
        // does not. So menuWithoutImg comes from the step that starts at 0.
        RealmObjectSchema from1 = migrate(1);
        assertFalse(from1.hasField("menuWithoutImg"));
        assertTrue(from1.hasField("sun_close_minute"));
        assertTrue(from1.hasField("additionalOffersInternal"));
    }
}
