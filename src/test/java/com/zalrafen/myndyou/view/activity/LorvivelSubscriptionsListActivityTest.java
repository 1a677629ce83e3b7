package com.zalrafen.myndyou.view.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvivel.android.SdkDevice;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.StandInHost;
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import standin.server.SdkServer;

/** The SDK subscriptions screen and event simulation, as a user the SDK has logged in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LorvivelSubscriptionsListActivityTest {

    private StandInHost host;
    private String userId;

    @Before
    public void setUp() throws Exception {
        SdkDevice.forgetSdk();
        // the host is an emulator (which the SDK supports), where FCM gave the app its push token
        // before this start
        ShadowBuild.setModel("sdk_gphone_x86");
        host = new StandInHost("standin-push-token");
        host.prefs().setUserId(1001);
        // the app's start authenticates the SDK (LorvivelManager); the host hands over the token push
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        StandInHost.waitUntil(30000, () -> {
            for (SdkServer.Push push : host.sdk.takePushes()) {
                LorvivelPushCommandFactory.getInstance().isLorvivelPush(host.app, push.data, event -> { });
            }
            return client.getUserAccessToken() != null;
        });
        userId = host.sdk.userIds().get(0);
    }

    @After
    public void tearDown() {
        host.stop();
        SdkDevice.forgetSdk();
    }

    @Test
    public void aSubscriptionCreatedInTheDialogIsListed() throws Exception {
        Activity list = host.open(new Intent(host.app, LorvivelSubscriptionsListActivity.class));
        list.findViewById(R.id.btn_create_subscription).performClick();
        StandInHost.waitUntil(() -> StandInHost.dialog() != null);
        Dialog create = StandInHost.dialog();
        // the identifier is prefilled with the user's SDK id
        StandInHost.waitUntil(() -> ((EditText) create.findViewById(R.id.identifier)).length() > 0);
        create.findViewById(R.id.btn_set_submit_password).performClick();
        StandInHost.waitUntil(() -> host.sdk.subscriptions(userId).size() == 1);
        JSONObject subscription = host.sdk.subscriptions(userId).values().iterator().next();
        assertEquals("userLeftHome", subscription.getString("eventName"));

        list.findViewById(R.id.btn_refresh_subscriptions).performClick();
        ViewGroup shown = list.findViewById(R.id.recyclerview);
        StandInHost.waitUntil(() -> shown.getChildCount() == 1);
        assertEquals("userLeftHome", ((TextView) shown.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void anEventButtonSimulatesThatEvent() throws Exception {
        Activity list = host.open(new Intent(host.app, LorvivelSubscriptionsListActivity.class));
        ViewGroup events = list.findViewById(R.id.recycler_simulation);
        StandInHost.waitUntil(() -> events.getChildCount() > 1);
        events.getChildAt(1).performClick();

        StandInHost.waitUntil(() -> !host.sdk.received("api/events").isEmpty());
        List<JSONObject> sent = host.sdk.received("api/events");
        assertEquals("userArrivedHome", sent.get(0).getString("name"));
    }
}
