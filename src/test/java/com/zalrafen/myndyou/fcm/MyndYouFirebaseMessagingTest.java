package com.zalrafen.myndyou.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvivel.internal.GcmRegistrationStore;
import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.service.KeepAliveService;
import com.zalrafen.myndyou.model.service.UploaderService;
import com.zalrafen.myndyou.view.activity.NotificationActivty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Each kind of push handed to the app's FCM service, as the host delivers a RemoteMessage. */
@RunWith(RobolectricTestRunner.class)
public class MyndYouFirebaseMessagingTest {

    private TestHost host;
    private MyndYouFirebaseMessaging service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        service = Robolectric.buildService(MyndYouFirebaseMessaging.class).create().get();
        notifications = shadowOf(host.app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void anSdkEventShowsTheDetectedEventNotification() {
        push("pushType", "lorvivel_event", "pushData", "{\"identifier\":\"home\",\"event\":{\"name\":\"arrived_home\",\"timestamp\":1500000000}}");

        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("MyndYou detected event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).contains("arrived_home"));
    }

    @Test
    public void theDetectedEventNotificationGoesToAChannelThatExists() {
        push("pushType", "lorvivel_event", "pushData", "{\"identifier\":\"home\",\"event\":{\"name\":\"arrived_home\",\"timestamp\":1500000000}}");

        String channel = notifications.getAllNotifications().get(0).getChannelId();
        assertNotNull(channel);
        assertNotNull(host.app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
    }

    @Test
    public void anUpdateAboveThisVersionOffersTheStorePageOrCancel() {
        push("type", "UpdateVersion", "UpdateVersion", "{\"version\":83}", "title", "Update", "body", "New version");
        assertNull(notifications.getNotification(100));

        push("type", "UpdateVersion", "UpdateVersion", "{\"version\":84}", "title", "Update", "body", "New version");
        Notification update = notifications.getNotification(100);
        assertEquals("Update", update.extras.getString(Notification.EXTRA_TITLE));
        Intent store = shadowOf(update.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zalrafen.myndyou", store.getDataString());

        Intent cancel = shadowOf(update.actions[1].actionIntent).getSavedIntent();
        assertEquals(NotificationActivty.class.getName(), cancel.getComponent().getClassName());
        Robolectric.buildActivity(NotificationActivty.class, cancel).setup();
        assertNull(notifications.getNotification(100));
    }

    @Test
    public void aWakeupRestartsTheServices() {
        push("type", "Wakeup");

        assertNotNull(host.takeStarted(KeepAliveService.class));
        assertNotNull(host.takeStarted(UploaderService.class));
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredWithTheSdk() {
        service.onNewToken("fcm-token-2");

        assertEquals("fcm-token-2", MyndYouPreferences.getInstance(host.app).getNotificationId());
        assertEquals("fcm-token-2", new GcmRegistrationStore().getStoredRegistrationId(host.app));
    }

    private void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("standin");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(message.build());
    }
}
