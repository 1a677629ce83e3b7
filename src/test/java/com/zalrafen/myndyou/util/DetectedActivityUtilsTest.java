package com.zalrafen.myndyou.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetectedActivityUtilsTest {

    @Test
    public void onlyVehicleAndOnFootActivitiesAreRelevant() {
        assertTrue(DetectedActivityUtils.isDriving(DetectedActivity.IN_VEHICLE));
        assertTrue(DetectedActivityUtils.isWalking(DetectedActivity.ON_FOOT));
        assertTrue(DetectedActivityUtils.isActivityRelevant(DetectedActivity.WALKING));
        assertFalse(DetectedActivityUtils.isActivityRelevant(DetectedActivity.STILL));
        assertFalse(DetectedActivityUtils.isWalking(DetectedActivity.RUNNING));
    }
}
