package com.zalrafen.myndyou.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalrafen.myndyou.TestHost;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.StatusFiles;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.model.network.response.DriveInfoResponse;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.AppApiServer;

@RunWith(RobolectricTestRunner.class)
public class UploaderServiceTest {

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
    public void recordingsAreSentOnAnAllowedNetworkAndCountInTheDriveInfo() throws Exception {
        // upload_restriction is 1 (any network) by default
        File drive = recording("D-Tue-Dec-2026_10-00-00.csv", 32.0, 32.001);
        File walk = recording("W-Tue-Dec-2026_11-00-00.csv", 32.0, 32.0005);
        File call = recording("P-Tue-Dec-2026_12-00-00.csv", 32.0, 32.0);
        File old = recording("W-Sat-Dec-2026_09-00-00.csv", 32.0, 32.0);
        assertTrue(old.setLastModified(new Date().getTime() - TimeUnit.DAYS.toMillis(3)));
        String driveCsv = read(drive);

        ServiceController<UploaderService> uploader = Robolectric.buildService(UploaderService.class).create().startCommand(0, 1);
        // each file waits 15 s before it is sent
        host.waitFor("the uploads", 1000, () -> host.appApi.uploads(TestHost.PATIENT).size() == 3 && !call.exists()
                && !drive.exists() && !walk.exists());
        // a finished run ends the service and its notification
        host.waitFor("the uploader to stop", () -> shadowOf(uploader.get()).isStoppedBySelf());

        List<AppApiServer.Upload> uploads = host.appApi.uploads(TestHost.PATIENT);
        AppApiServer.Upload driveUpload = uploads.stream().filter(u -> u.kind.equals("drive")).findFirst().get();
        assertEquals(driveCsv, driveUpload.files.get(drive.getName()));
        assertTrue(driveUpload.fields.keySet().containsAll(List.of("recording_date_start", "device", "is_confirmed")));
        assertTrue(uploads.stream().anyMatch(u -> u.kind.equals("walk") && u.files.containsKey(walk.getName())));
        assertTrue(uploads.stream().anyMatch(u -> u.kind.equals("talk") && u.files.containsKey(call.getName())));
        // too old: deleted, not sent
        assertFalse(old.exists());
        assertEquals(0, MyndYouFile.getDirectory().list().length);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(MyndYouFile.class).findAll().size());
            StatusFiles status = realm.where(StatusFiles.class).equalTo("fileName", drive.getName()).findFirst();
            assertEquals(driveUpload.analyticsId, status.getAnalyticId());
        }

        DriveInfoResponse[] info = new DriveInfoResponse[1];
        NetworkManager.getInstance(host.app).getDriveInfo(TestHost.PATIENT, new Date()).subscribe(r -> info[0] = r);
        host.waitFor("the drive info", () -> info[0] != null);
        assertEquals(1, info[0].numberOfDrives);
        assertEquals(111, info[0].totalDistance);
    }

    @Test
    public void onANetworkThatIsNotAllowedTheUploadWaitsForWifi() throws Exception {
        MyndYouPreferences.getInstance(host.app).setUploadRestriction(0);
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        File walk = recording("W-Tue-Dec-2026_11-00-00.csv", 32.0, 32.0005);

        Robolectric.buildService(UploaderService.class).create().startCommand(0, 1);
        Intent waiting = host.takeStarted(NetworkStateService.class);
        assertNotNull(waiting);
        ServiceController<NetworkStateService> watcher = Robolectric.buildService(NetworkStateService.class, waiting)
                .create().startCommand(0, 1);
        assertNull(host.takeStarted(UploaderService.class));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = host.takeStarted(UploaderService.class);
        assertNotNull(upload);
        assertTrue(shadowOf(watcher.get()).isStoppedBySelf());

        Robolectric.buildService(UploaderService.class, upload).create().startCommand(0, 1);
        host.waitFor("the walk upload", 1000, () -> !walk.exists());
        assertTrue(host.appApi.uploads(TestHost.PATIENT).get(0).files.containsKey(walk.getName()));
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** A recording as RecordingService writes it: header, then rows with the time (ms) and a position. */
    private static File recording(String name, double fromLatitude, double toLatitude) throws Exception {
        Date start = new Date();
        String csv = "Date,Time,Latitude,Longitude,Speed,Accuracy,Acc1,Acc2,Acc3,Gyro1,Gyro2,Gyro3,Magnet1,Magnet2,Magnet3"
                + "\n" + start + "," + start.getTime() + "," + fromLatitude + ",34.0,10.0,5.0,,,,,,,,,"
                + "\n" + start + "," + (start.getTime() + 10) + ",,,,,0.1,0.2,9.8,,,,,,"
                + "\n" + start + "," + (start.getTime() + 20) + "," + toLatitude + ",34.0,10.0,5.0,,,,,,,,,";
        File file = new File(MyndYouFile.getDirectory(), name);
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
