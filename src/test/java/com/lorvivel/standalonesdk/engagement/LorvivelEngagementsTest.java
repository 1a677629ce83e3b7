package com.lorvivel.standalonesdk.engagement;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.standalonesdk.service.LoggedInSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelEngagementsTest {

    private LoggedInSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new LoggedInSdk();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void taggedEngagementsReachTheServer() throws Exception {
        assertEquals(0, LorvivelEngagements.tagEngagementAttempt(sdk.context, "reminder", "r-1", "morning"));
        assertEquals(0, LorvivelEngagements.tagEngagementFeature(sdk.context, "reminder", "r-1", EngagementFeatureAction.SNOOZE, null));

        SyncManager.getInstance().syncTypes(sdk.context, true, SyncSource.ApiServices, new SyncType[]{SyncType.ENGAGEMENTS});
        sdk.runUntil(() -> !sdk.server.received("api/v1.1/logging/user_engagements").isEmpty());

        JSONObject body = sdk.server.received("api/v1.1/logging/user_engagements").get(0);
        assertEquals(body.toString(), 2, body.getJSONArray("items").length());
    }

    @Test
    public void invalidInputAndALoggedOutUserGiveTheirCodes() {
        assertEquals(-3, LorvivelEngagements.tagEngagementAttempt(sdk.context, "not a name!", "r-1", null));
        assertEquals(-4, LorvivelEngagements.tagEngagementFeature(sdk.context, "reminder", "r-1", EngagementFeatureAction.SUCCESS,
                new String(new char[4097]).replace('\0', 'v')));
        PreferenceStore.getInstance(sdk.context).clear();
        assertEquals(-2, LorvivelEngagements.tagEngagementAttempt(sdk.context, "reminder", "r-1", null));
    }
}
