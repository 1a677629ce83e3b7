package com.zalrafen.myndyou;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        // Each branch applies only the changes for that one starting version; any other oldVersion
        // leaves the schema unchanged.
        if (oldVersion == 2) {
            RealmObjectSchema myndYouFileSchema = schema.get("MyndYouFile");
            myndYouFileSchema.addField("audioType", String.class);
        } else if (oldVersion == 3) {
            RealmObjectSchema getSettingsSchema = schema.get("Setting");
            // A primitive boolean field is required, so existing rows read false.
            getSettingsSchema.addField("magnetometerStatus", boolean.class);

            RealmObjectSchema recordSchema = schema.get("Record");
            // Boxed Float columns are nullable, so existing records hold null.
            recordSchema.addField("magnet1", Float.class);
            recordSchema.addField("magnet2", Float.class);
            recordSchema.addField("magnet3", Float.class);
        }
    }
}
