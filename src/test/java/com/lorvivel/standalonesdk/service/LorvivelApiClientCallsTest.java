package com.lorvivel.standalonesdk.service;

import com.lorvivel.android.coordinate.SdkJobs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.BaseChannelsDSContract;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.service.CommandJob;
import com.lorvivel.core.attributes.InvalidUserAttributeException;
import com.lorvivel.internal.ActivityRecord;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DataTableHandlerBase;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RecognitionTable;
import com.lorvivel.internal.ScreenStateTableHandler;
import com.lorvivel.internal.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.resources.situation.ProgressiveSituationData;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.SubscriptionMethod;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The public calls of LorvivelApiClient against the SDK server's stand-in, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelApiClientCallsTest {

    private LoggedInSdk sdk;
    private LorvivelApiClient client;
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new LoggedInSdk();
        client = sdk.client;
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void subscriptionsArePostedListedAndRemoved() throws Exception {
        client.subscribeToEvent("userArrivedHome", "home", subscriptionCallbacks());
        client.subscribeToEvent("userLeftWork", "work-hook", "hook-1", subscriptionCallbacks());
        client.subscribeToEvent("userWokeUp", "wake", SubscriptionMethod.PUSH, subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 3);
        assertTrue(results.toString(), results.containsAll(List.of("ok userArrivedHome home", "ok userLeftWork work-hook", "ok userWokeUp wake")));
        Map<String, JSONObject> kept = sdk.server.subscriptions(sdk.userId);
        assertEquals("push", kept.get("home").getString("method"));
        assertEquals("webhook", kept.get("work-hook").getString("method"));
        assertEquals("hook-1", kept.get("work-hook").getString("webhookId"));

        client.getSubscriptions(new GetSubscriptionsCallbacks() {
            @Override
            public void onSuccess(List<AppSubscription> subscriptions) {
                results.add(subscriptions);
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add(errorCode);
            }
        });
        sdk.runUntil(() -> results.size() == 4);
        assertEquals(3, ((List<?>) results.get(3)).size());

        results.clear();
        client.removeSubscription("userArrivedHome", "home", subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 1);
        assertEquals("ok userArrivedHome home", results.get(0));
        assertFalse(sdk.server.subscriptions(sdk.userId).containsKey("home"));
        // a webhook subscription is removed by its method, with no webhook id
        client.removeSubscription("userLeftWork", "work-hook", SubscriptionMethod.WEBHOOK, subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 2);
        assertEquals("ok userLeftWork work-hook", results.get(1));
        assertFalse(sdk.server.subscriptions(sdk.userId).containsKey("work-hook"));
    }

    @Test
    public void subscriptionErrorsGiveTheSdkCodes() throws Exception {
        client.subscribeToEvent("userArrivedHome", "home", subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 1);
        // the same identifier again, a webhook without its id, an event the server black-lists
        client.subscribeToEvent("userArrivedHome", "home", subscriptionCallbacks());
        client.subscribeToEvent("userLeftWork", "work", SubscriptionMethod.WEBHOOK, null, subscriptionCallbacks());
        client.subscribeToEvent("userStartedHeavyCall", "call", subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 4);

        assertTrue(results.toString(), results.containsAll(List.of("failed userArrivedHome 40", "failed userLeftWork 18",
                "failed userStartedHeavyCall 11")));
        // the black-listed event is refused from now on without asking the server
        int requests = sdk.server.requests().size();
        client.subscribeToEvent("userStartedHeavyCall", "call2", subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 5);
        assertEquals("failed userStartedHeavyCall 11", results.get(4));
        assertEquals(requests, sdk.server.requests().size());
        assertEquals(1, sdk.server.subscriptions(sdk.userId).size());
    }

    @Test
    public void insightsAndUserDataAreParsedFromTheStandInsAnswers() throws Exception {
        // yesterday, so that every row below is in the past
        long day = System.currentTimeMillis() - 86400000L;
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(day));
        long midnight = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        long hour = 3600000L;
        screen(BaseChannelsDSContract.State.off, midnight - hour);
        screen(BaseChannelsDSContract.State.on, midnight + 6 * hour + hour / 2);
        activity(DetectedActivity.WALKING, midnight + 8 * hour);
        activity(DetectedActivity.IN_VEHICLE, midnight + 8 * hour + 15 * 60000L);
        activity(DetectedActivity.ON_FOOT, midnight + 9 * hour, ActivityRecord.create(sdk.context, DetectedActivity.RUNNING, 70));
        activity(DetectedActivity.STILL, midnight + 9 * hour + 10 * 60000L);
        location(32.0853, 34.7818, midnight + 8 * hour);
        location(32.1093, 34.8555, midnight + 9 * hour);
        SyncManager.getInstance().syncTypes(sdk.context, true, SyncSource.ApiServices, new SyncType[]{SyncType.CHANNELS});
        sdk.runUntil(() -> sdk.server.received("api/channels").toString().contains("geolocations"));

        client.getDailySummary(day, new DailySummaryCallbacks() {
            @Override
            public void onSuccess(DailySummaryData data) {
                results.add(data);
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("summary " + errorCode);
            }
        });
        client.getSleepProfile(day - 86400000L, day, new SleepProfileCallbacks() {
            @Override
            public void onSuccess(SleepProfileData data) {
                results.add(data);
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("sleep " + errorCode);
            }
        });
        client.getUserSituation(new SituationCallbacks() {
            @Override
            public void onSuccess(ProgressiveSituationData situation) {
                results.add(situation);
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("situation " + errorCode);
            }
        }, day);
        client.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                results.add(userDetails);
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("details " + errorCode);
            }
        });
        sdk.runUntil(() -> results.size() == 4);

        DailySummaryData summary = find(DailySummaryData.class);
        assertEquals(date, summary.getDate());
        assertEquals(List.of(15, 15, 45, 10, 25), List.of(summary.getMinutesWalk(), summary.getTotalWalkingTime(),
                summary.getTotalDrivingTime(), summary.getTotalRunningTime(), summary.getTotalActiveTime()));
        assertEquals("32.109,34.856", summary.getVisitedPlaces().get(1).getName());
        assertEquals(450, summary.getSleepData().getLength());
        SleepProfileData sleep = find(SleepProfileData.class);
        assertEquals(450.0, sleep.getLength(), 0);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(midnight - hour)), sleep.getBedTime());
        ProgressiveSituationData situation = find(ProgressiveSituationData.class);
        assertEquals(day / 1000, ((JSONObject) situation.getResponse()).getLong("timestamp"));
        assertEquals(sdk.userId, find(UserDetails.class).getData().getLorvivelId());
    }

    @Test
    public void aSimulatedEventIsPostedAndFeedbackSent() throws Exception {
        client.simulateAnEvent("userArrivedHome", simulateCallback());
        sdk.runUntil(() -> results.size() == 1);
        assertEquals("simulated userArrivedHome", results.get(0));
        JSONObject posted = sdk.server.received("api/events").get(0);
        assertTrue(posted.getBoolean("test"));
        assertEquals("userArrivedHome", posted.getString("name"));

        client.sendFeedbackOnEvent("ev-1", true);
        sdk.runUntil(() -> !sdk.server.received("api/events/ev-1/feedback").isEmpty());
    }

    @Test
    public void userAttributesOfEachTypeReachTheServer() throws Exception {
        LorvivelApiClient.setUserAttribute(sdk.context, "nickname", "Dana");
        LorvivelApiClient.setUserAttribute(sdk.context, "tags", new String[]{"a", "b"});
        LorvivelApiClient.setUserAttribute(sdk.context, "age", 42);
        LorvivelApiClient.setUserAttribute(sdk.context, "scores", new int[]{1, 2});
        LorvivelApiClient.setUserAttribute(sdk.context, "height", 1.5f);
        LorvivelApiClient.setUserAttribute(sdk.context, "weights", new float[]{1.5f});
        LorvivelApiClient.setUserAttribute(sdk.context, "born", new Date(0));
        LorvivelApiClient.setUserAttribute(sdk.context, "dates", new Date[]{new Date(0)});
        LorvivelApiClient.setUserAttribute(sdk.context, "active", true);
        LorvivelApiClient.setUserAttribute(sdk.context, "flags", new boolean[]{true, false});
        try {
            LorvivelApiClient.setUserAttribute(sdk.context, "dates", new Date[0]);
            fail("an empty array is not an attribute");
        } catch (InvalidUserAttributeException expected) {
        }
        assertEquals(10, DataCollectionUtils.getRowCount(sdk.context, "lorvivel_user_attributes"));

        SyncManager.getInstance().syncTypes(sdk.context, true, SyncSource.ApiServices, new SyncType[]{SyncType.LORVIVEL_USER_ATTRS});
        sdk.runUntil(() -> sdk.server.attributes(sdk.userId).has("flags"));

        JSONObject attributes = sdk.server.attributes(sdk.userId);
        assertEquals("Dana", attributes.getString("nickname"));
        assertEquals(42, attributes.getInt("age"));
        assertEquals(2, attributes.getJSONArray("tags").length());
        assertTrue(attributes.getBoolean("active"));
    }

    @Test
    public void setExternalIdSchedulesTheCommandThatSendsIt() throws Exception {
        assertFalse(client.setExternalId(new String(new char[129]).replace('\0', 'x')));
        assertTrue(client.setExternalId("ext-7"));

        JobInfo job = sdk.context.getSystemService(JobScheduler.class).getPendingJob(802160650 + 63);
        assertNotNull(job);
        Robolectric.buildService(CommandJob.class).create().get().onStartJob(SdkJobs.parameters(job));
        sdk.runUntil(() -> sdk.server.attributes(sdk.userId).has("externalId"));
        assertEquals("ext-7", sdk.server.attributes(sdk.userId).getString("externalId"));
    }

    @Test
    public void forgetMeLogsOutAndRevokesTheToken() throws Exception {
        String token = PreferenceStore.getInstance(sdk.context).getAccessToken();
        // a session that has used the server (the SDK keeps the environment it read)
        client.subscribeToEvent("userArrivedHome", "home", subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 1);
        results.clear();
        assertNotNull(client.getKnownCapabilities());
        assertTrue(sdk.context.getDatabasePath("lorvivel_db.db").exists());

        client.forgetMe((Message message) -> results.add(message.arg1));
        sdk.runUntil(() -> results.size() == 1);

        assertEquals(1, results.get(0));
        assertFalse(client.isLoggedIn());
        assertFalse(sdk.server.requests().toString(), sdk.server.isValid(token));
        assertFalse(sdk.context.getDatabasePath("lorvivel_db.db").exists());
        assertNull(client.getKnownCapabilities());
    }

    @Test
    public void callsWhileLoggedOutOrBlockedGiveTheirCodes() throws Exception {
        sdk.blockApis("v1/users/@bearer", "api/events", "v1/subscriptions");
        client.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                results.add("details ok");
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("details " + errorCode);
            }
        });
        client.simulateAnEvent("userArrivedHome", simulateCallback());
        client.subscribeToEvent("userArrivedHome", "home", subscriptionCallbacks());
        sdk.runUntil(() -> results.size() == 3);
        assertTrue(results.toString(), results.containsAll(List.of("details 41",
                "simulate failed This api has been blocked by Lorvivel - please contact support at https://support.theneura.com",
                "failed userArrivedHome 41")));

        results.clear();
        PreferenceStore.getInstance(sdk.context).clear();
        client.subscribeToEvent("userArrivedHome", "home", SubscriptionMethod.PUSH, subscriptionCallbacks());
        client.subscribeToEvent("userArrivedHome", "home", SubscriptionMethod.PUSH, null, subscriptionCallbacks());
        client.getUserSituation(new SituationCallbacks() {
            @Override
            public void onSuccess(ProgressiveSituationData situation) {
            }

            @Override
            public void onFailure(Bundle resultData, int errorCode) {
                results.add("situation " + errorCode);
            }
        }, 1);
        assertEquals(List.of("failed userArrivedHome 24", "failed userArrivedHome 7", "situation 24"), results);
        assertFalse(client.setExternalId("ext-1"));
    }

    private void screen(BaseChannelsDSContract.State state, long at) {
        ContentValues values = DataTableHandlerBase.buildValues(state, Consts.Source.onChange);
        values.put("timestamp", at / 1000);
        ScreenStateTableHandler.getInstance().insertValues(sdk.context, values);
    }

    private void activity(int type, long at, ActivityRecord... subActivities) {
        ActivityRecord record = ActivityRecord.create(sdk.context, type, 90);
        record.startTime = at;
        record.setSubActivities(new ArrayList<>(List.of(subActivities)));
        RecognitionTable.getInstance().insertActivity(sdk.context, record);
    }

    private void location(double lat, double lon, long at) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(at);
        LocationsLoggingTableHandler.getInstance().logLocation(sdk.context, location, LocationsLoggingTableHandler.LocationSource.continuous);
    }

    private <T> T find(Class<T> type) {
        for (Object result : results) {
            if (type.isInstance(result)) {
                return type.cast(result);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + results);
    }

    private SubscriptionRequestCallbacks subscriptionCallbacks() {
        return new SubscriptionRequestCallbacks() {
            @Override
            public void onSuccess(String eventName, Bundle resultData, String identifier) {
                results.add("ok " + eventName + " " + identifier);
            }

            @Override
            public void onFailure(String eventName, Bundle resultData, int errorCode) {
                results.add("failed " + eventName + " " + errorCode);
            }
        };
    }

    private SimulateEventCallBack simulateCallback() {
        return new SimulateEventCallBack() {
            @Override
            public void onSuccess(String eventName) {
                results.add("simulated " + eventName);
            }

            @Override
            public void onFailure(String eventName, String error) {
                results.add("simulate failed " + error);
            }
        };
    }
}
