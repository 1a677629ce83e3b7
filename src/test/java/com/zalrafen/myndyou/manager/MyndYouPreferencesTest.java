package com.zalrafen.myndyou.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrafen.myndyou.helper.MyndYouRecordings;
import com.zalrafen.myndyou.model.models.AppConstant;
import com.zalrafen.myndyou.util.MyndYouActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyndYouPreferencesTest {

    @Test
    public void recordingAndEngineeringJobsReadTheDefaultConstants() {
        MyndYouPreferences prefs = MyndYouPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setDefaults();

        // Stored as ints, read back as longs.
        assertEquals(50L, prefs.getMaxDriveRecordingTimeMinutes());
        assertEquals(10L, prefs.getInterval(MyndYouActivity.Type.TALKING, MyndYouRecordings.MAGNET));
        assertEquals(85, prefs.getDriveProbabilityHigh());
        assertTrue(prefs.getShouldAskDriver());
        assertFalse(prefs.getMonitoringApproved(MyndYouPreferences.KEY_MONITOR_PHONE));
        assertEquals(" https://mobile-prod.example/appapi/", prefs.getKeyBaseUrl());
        // Never stored: the throwing lookup reports -1.
        assertEquals(-1, prefs.getLastRecordedActivity());
    }

    @Test
    public void editableConstantsLeaveOutInAppKeys() {
        MyndYouPreferences prefs = MyndYouPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setDefaults();
        prefs.setUserId(7);

        List<String> keys = new ArrayList<>();
        for (AppConstant constant : prefs.getAllConstants()) {
            keys.add(constant.key);
        }
        assertTrue(keys.contains("base_url"));
        assertFalse(keys.contains("user_id"));
        assertFalse(keys.contains("first_use"));
        assertFalse(keys.contains(MyndYouPreferences.KEY_MONITOR_DRIVING));
    }
}
