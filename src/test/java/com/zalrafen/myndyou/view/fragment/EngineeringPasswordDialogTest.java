package com.zalrafen.myndyou.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.StandInHost;
import com.zalrafen.myndyou.view.activity.EngineeringActivity;
import com.zalrafen.myndyou.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The main screen's engineering button is gated by the stored engineering password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EngineeringPasswordDialogTest {

    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
        host.prefs().setUserId(1001);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void onlyTheStoredPasswordOpensTheEngineeringScreen() throws Exception {
        Activity main = host.open(new Intent(host.app, MainActivity.class));
        main.findViewById(R.id.btn_engineering).performClick();
        StandInHost.waitUntil(() -> StandInHost.dialog() != null);
        Dialog gate = StandInHost.dialog();
        EditText password = gate.findViewById(R.id.edit_engineering_password);

        password.setText(host.prefs().getEngineeringPassword() + " ");
        gate.findViewById(R.id.btn_set_submit_password).performClick();
        StandInHost.waitUntil(() -> StandInHost.dialog() != gate);
        TextView message = StandInHost.dialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.wrong_pass_message), message.getText().toString());
        assertNull(host.nextStarted());

        password.setText(host.prefs().getEngineeringPassword());
        gate.findViewById(R.id.btn_set_submit_password).performClick();
        assertEquals(EngineeringActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        StandInHost.waitUntil(() -> !gate.isShowing());
    }
}
