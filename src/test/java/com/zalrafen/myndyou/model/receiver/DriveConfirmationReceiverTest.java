package com.zalrafen.myndyou.model.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.StatusFiles;
import com.zalrafen.myndyou.model.service.UploaderService;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import standin.server.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class DriveConfirmationReceiverTest {

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void anAnswerIsKeptForTheUploadWhileTheDriveIsLocalAndSentToTheServerAfterIt() throws Exception {
        Date start = new Date();
        File drive = new File(MyndYouFile.getDirectory(), "D-Tue-Dec-2026_10-00-00.csv");
        Files.write(drive.toPath(), ("Date,Time,Latitude,Longitude,Speed,Accuracy,Acc1,Acc2,Acc3,Gyro1,Gyro2,Gyro3,Magnet1,Magnet2,Magnet3\n"
                + start + "," + start.getTime() + ",32.0,34.0,10.0,5.0,,,,,,,,,").getBytes(StandardCharsets.UTF_8));

        answer(DriveConfirmationReceiver.ACTION_YES, drive.getName());
        assertEquals(1, status(drive.getName()).getStatus());

        Robolectric.buildService(UploaderService.class).create().startCommand(0, 1);
        host.waitFor("the upload", 1000, () -> !drive.exists() && host.appApi.uploads(TestHost.PATIENT).size() == 1);
        AppApiServer.Upload upload = host.appApi.uploads(TestHost.PATIENT).get(0);
        assertEquals(Integer.valueOf(1), upload.isConfirmed);

        // the driver changes the answer after the upload
        answer(DriveConfirmationReceiver.ACTION_NO, drive.getName());
        host.waitFor("the answer on the server", () -> Integer.valueOf(0).equals(upload.isConfirmed));
        host.waitFor("the answers to be cleared", () -> status(drive.getName()) == null);
    }

    /** The notification's action, as its PendingIntent broadcasts it. */
    private void answer(String action, String fileName) {
        host.app.sendBroadcast(new Intent(host.app, DriveConfirmationReceiver.class).setAction(action)
                .putExtra(DriveConfirmationReceiver.LAST_ACTIVITY, fileName));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StatusFiles status(String fileName) {
        try (Realm realm = Realm.getDefaultInstance()) {
            StatusFiles status = realm.where(StatusFiles.class).equalTo("fileName", fileName).findFirst();
            return status == null ? null : realm.copyFromRealm(status);
        }
    }
}
