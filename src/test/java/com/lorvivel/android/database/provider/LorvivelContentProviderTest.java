package com.lorvivel.android.database.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.lorvivel.internal.CommandBuilder;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SyncBatch;
import com.lorvivel.internal.TableQuery;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelContentProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The SDK keeps singletons; each test starts from its own application.
        PreferenceStore.instance = null;
        resolver = context.getContentResolver();
        // A logged-in user: the provider serves CRUD only while data collection is enabled.
        context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_LOGGED_IN", true).commit();
    }

    @Test
    public void deviceStatesGoInComeBackAndAreDeletedBetweenInitAndCloseDb() throws Exception {
        Bundle init = resolver.call(DataCollectionUtils.getContentUri(context), "INIT_DB", null, null);
        assertTrue(init.getBoolean("INIT_DB"));

        CommandBuilder table = CommandBuilder.getInstance();
        table.insertValues(context, CommandBuilder.buildStateValues("wifi", "on", "onChange"));
        assertTrue(context.getDatabasePath("lorvivel_db.db").exists());
        SyncBatch batch = table.getSyncBatch(context, (SyncSource) null);
        JSONObject row = batch.devices.getJSONObject(0);
        assertEquals(1, batch.devices.length());
        assertEquals("wifi", row.getString("stateName"));
        assertEquals("on", row.getString("stateValue"));

        assertEquals(1, table.deleteByIdRange(context, batch.startTime, batch.endTime));
        assertNull(table.getSyncBatch(context, (SyncSource) null));

        Bundle close = resolver.call(DataCollectionUtils.getContentUri(context), "CLOSE_DB", null, null);
        assertTrue(close.getBoolean("CLOSE_DB"));
        assertCallsRefused();
    }

    @Test
    public void callsAreRefusedBeforeInitDb() {
        assertCallsRefused();
    }

    private void assertCallsRefused() {
        assertEquals(0, DataCollectionUtils.insertRecord(context, "device_state",
                CommandBuilder.buildStateValues("bluetooth", "off", "onChange")));
        assertNull(DataCollectionUtils.queryRecords(context, new TableQuery.TableQueryBuilder("device_state").build()));
        assertEquals(-1, DataCollectionUtils.deleteRecords(context, "device_state", null, null));
    }
}
