package com.zalrafen.myndyou.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.StandInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Editing the app's constants on the engineering screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineeringActivityTest {

    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
        host.prefs().setUserId(1001);
        host.prefs().setDefaults();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aConstantTakesOnlyAValueOfItsTypeAndShowsTheSavedOne() throws Exception {
        Activity engineering = host.open(new Intent(host.app, EngineeringActivity.class));
        Dialog edit = openConstant(engineering, "max_drive");

        String wrong = save(edit, "ten");
        assertEquals(engineering.getString(R.string.message_wrong_constant_type), wrong);
        assertTrue(edit.isShowing());

        assertNull(save(edit, "45"));
        assertEquals(45, host.prefs().getMaxDriveRecordingTimeMinutes());
        StandInHost.waitUntil(() -> "45".equals(valueShown(engineering, "max_drive")));
    }

    @Test
    public void aNewBaseUrlIsCheckedSavedAndRestartsTheAppAtTheSplash() throws Exception {
        Activity engineering = host.open(new Intent(host.app, EngineeringActivity.class));
        Dialog edit = openConstant(engineering, "base_url");

        assertEquals(engineering.getString(R.string.message_wrong_constant_type), save(edit, "not a url"));

        // setDefaults stored the production URL; back to the stand-in
        String url = host.appApi.baseUrl();
        assertNull(save(edit, url));
        assertEquals(url, host.prefs().getKeyBaseUrl());
        assertEquals(SplashActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertTrue(engineering.isFinishing());
    }

    /** Clicks the row of that key in the constants list and returns the edit dialog. */
    private Dialog openConstant(Activity engineering, String key) throws InterruptedException {
        StandInHost.waitUntil(() -> row(engineering, key) != null);
        row(engineering, key).performClick();
        StandInHost.waitUntil(() -> StandInHost.dialog() != null);
        return StandInHost.dialog();
    }

    /** Types the value and saves; returns the error message shown (then confirmed), or null. */
    private static String save(Dialog edit, String value) throws InterruptedException {
        ((EditText) edit.findViewById(R.id.edit_constant_value)).setText(value);
        edit.findViewById(R.id.btn_save_constant).performClick();
        StandInHost.pass(100);
        Dialog shown = StandInHost.dialog();
        if (!(shown instanceof AlertDialog)) {
            return null;
        }
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return message;
    }

    private static View row(Activity engineering, String key) {
        ViewGroup list = engineering.findViewById(R.id.recycler_app_constants);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (key.equals(((TextView) row.findViewById(R.id.text_key)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String valueShown(Activity engineering, String key) {
        View row = row(engineering, key);
        return row == null ? null : ((TextView) row.findViewById(R.id.text_value)).getText().toString();
    }
}
