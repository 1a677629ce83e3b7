package com.zalrafen.myndyou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrafen.myndyou.model.models.Setting;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyndYouActivityTest {

    @Test
    public void storedSettingDecidesWhichSensorsRecord() {
        Context context = RuntimeEnvironment.getApplication();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(
                    new Setting(Setting.WALKING, true, false, true, false, true, "10")));
        }

        MyndYouActivity walking = new MyndYouActivity.Builder().setDefault(context, MyndYouActivity.Type.WALKING).build();

        assertTrue(walking.isOn());
        assertFalse(walking.isGyroOn());
        assertTrue(walking.isAccelerometerOn());
        assertFalse(walking.isGpsOn());
        // Only TALKING records the magnetometer.
        assertFalse(walking.isMagnetOn());
        assertEquals("W-", walking.getFileName());
    }

    @Test
    public void withoutStoredSettingAllSensorsRecordButStatusIsOff() {
        Context context = RuntimeEnvironment.getApplication();

        MyndYouActivity talking = new MyndYouActivity.Builder().setDefault(context, MyndYouActivity.Type.TALKING).build();

        assertFalse(talking.isOn());
        assertTrue(talking.isGyroOn());
        assertTrue(talking.isGpsOn());
        assertTrue(talking.isMagnetOn());
    }
}
