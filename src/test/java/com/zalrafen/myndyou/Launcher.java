package com.zalrafen.myndyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivel.android.SdkDevice;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager;

import net.grandcentrix.tray.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.AppApiServer;
import standin.server.LogsServer;
import standin.server.SdkServer;

/**
 * Starts the app with Robolectric as its host, against the stand-in servers of stubs/standin/server
 * on loopback: {@code mvn -q test-compile exec:java -Dexec.args="click:btn_login ..."}.
 * <p>
 * main starts the app API, logs and SDK stand-ins, points the app at them (the logs and SDK web API
 * URLs through NetworkManager's system properties, the rest inside the run) and runs {@link Run}
 * through JUnitCore. Run writes the SDK's environment (EnvironmentConfig's ENV_* preferences) and
 * the push token FCM's onNewToken stores (as on a start after the first) before the Application
 * starts and, as its onCreate begins, makes the device one the SDK supports ({@link SdkDevice}),
 * so that the app's start authenticates the SDK; it boots the Application from the manifest, sets
 * the app's base_url preference, opens the launcher activity and then does the actions given as
 * arguments:
 * <ul>
 * <li>{@code click:ID} clicks the view with that id name (in a shown dialog first; {@code android:ID}
 * for a framework id such as android:button1)</li>
 * <li>{@code type:ID=TEXT} types into an EditText, or one character a field into the EditTexts of a
 * container; {@code $CODE} is the last code the app API stand-in "sent" by SMS</li>
 * <li>{@code allow} / {@code deny} answers the permission request the app made</li>
 * <li>{@code open:CLASS} opens an exported activity of the app by class name ({@code .view...}
 * for one in the app's package), as {@code adb shell am start -n} does</li>
 * <li>{@code wait:MS} lets that much time pass, {@code back} presses Back,
 * {@code shot:FILE} names the screenshot (default target/launcher-screen.png)</li>
 * <li>{@code token:TOKEN} hands the app's messaging service a new FCM token (onNewToken)</li>
 * </ul>
 * Between actions the host's part runs: the main looper, activities the app starts, services
 * (one live instance per service class gets each start until the app stops it), the motion sensors
 * (a phone at rest, read by the listeners registered) and the pushes the SDK stand-in queued,
 * handed to the app's push service. At the end it prints what the screen shows and writes the
 * screenshot.
 */
public final class Launcher {

    static final String APP_URL = "launcher.app_url";
    static final String SDK_API_URL = "launcher.sdk_api_url";
    static final String SDK_INPUT_URL = "launcher.sdk_input_url";
    static final String ACTIONS = "launcher.actions";
    /** NetworkManager's settings for the logs API and the SDK web API. */
    static final String LOGS_URL_PROPERTY = "myndyou.logs_base_url";
    static final String LORVIVEL_URL_PROPERTY = "myndyou.lorvivel_base_url";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get("stubs", "standin", "server");
        AppApiServer app = new AppApiServer(data.resolve("patients.json"));
        LogsServer logs = new LogsServer();
        SdkServer sdk = new SdkServer(data.resolve("sdk-clients.json"));
        String config = new String(Files.readAllBytes(Paths.get("src", "main", "res", "values", "config.xml")), StandardCharsets.UTF_8);
        sdk.addClient(string(config, "lorvivel_app_uid"), string(config, "lorvivel_app_secret"));
        app.start(0);
        logs.start(0);
        sdk.start(0);
        System.out.println("app API stand-in:  " + app.baseUrl());
        System.out.println("logs stand-in:     " + logs.baseUrl());
        System.out.println("SDK stand-in:      " + sdk.apiUrl() + " (input " + sdk.inputUrl() + ")");

        System.setProperty(LOGS_URL_PROPERTY, logs.baseUrl());
        System.setProperty(LORVIVEL_URL_PROPERTY, sdk.webApiUrl());
        System.setProperty(APP_URL, app.baseUrl());
        System.setProperty(SDK_API_URL, sdk.apiUrl());
        System.setProperty(SDK_INPUT_URL, sdk.inputUrl());
        System.setProperty(ACTIONS, String.join("\n", args));

        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("run failed: " + failure.getTrace());
        }
        System.out.println("app API requests: " + app.requests());
        System.out.println("logs API requests: " + logs.requests().size() + ", SDK requests: " + sdk.requests());
        System.out.println("servers saw: " + app.keepAlives().size() + " keep-alive(s), " + logs.entries().size()
                + " log entr(y/ies), SDK users " + sdk.userIds() + ", SDK received " + sdk.receivedCounts()
                + (app.unhandled().isEmpty() ? "" : "; app API had no route for " + app.unhandled())
                + (sdk.unhandled().isEmpty() ? "" : "; SDK stand-in had no route for " + sdk.unhandled()));
        app.stop();
        logs.stop();
        sdk.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static String string(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException(name + " not in config.xml");
        }
        return m.group(1).trim();
    }

    /** The run inside Robolectric's sandbox (a name surefire's default includes don't match). */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class Run {

        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /** The live instance of each service the app started, until the app stops it. */
        private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
        private int lastStartId;
        /** The phone's motion sensors and what they read: a phone lying still. */
        private static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD};
        private static final float[][] AT_REST = {{0f, 0f, 9.81f}, {0f, 0f, 0f}, {0f, 22f, -42f}};
        Application app;
        private FirebaseMessagingService pushService;
        private String screenshot = "target/launcher-screen.png";
        /** The FCM token of this install: the SDK stand-in addresses its pushes to it. */
        private static final String PUSH_TOKEN = "launcher-fcm-token";

        @Test
        public void run() throws Exception {
            StandInHost.writeSdkEnvironment(System.getProperty(SDK_API_URL), System.getProperty(SDK_INPUT_URL), PUSH_TOKEN);
            StandInHost.beforeOnCreate(SdkDevice::prepare);
            app = RuntimeEnvironment.getApplication();
            // Android creates the manifest's providers at process start, Robolectric doesn't:
            // FirebaseInitProvider initialises Firebase (FirebaseInstanceId) from the resources.
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    app.getPackageName() + ".firebaseinitprovider");
            new AppPreferences(app).put("base_url", System.getProperty(APP_URL));
            for (int type : SENSORS) {
                shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
            }
            // by name, so this file compiles while the app's classes are still being written
            try {
                Class.forName("com.zalrafen.myndyou.model.network.NetworkManager")
                        .getMethod("setNewInstance", android.content.Context.class).invoke(null, app);
            } catch (ClassNotFoundException e) {
                System.out.println("  (no NetworkManager: the app's API clients were not rebuilt)");
            }

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            start(launch);
            settle(1500);
            for (String action : System.getProperty(ACTIONS, "").split("\n")) {
                if (!action.trim().isEmpty()) {
                    System.out.println("> " + action.trim());
                    act(action.trim());
                    settle(1000);
                }
            }
            printScreen();
            LorvivelApiClient sdk = LorvivelManager.getInstance().getClient();
            System.out.println("SDK (LorvivelManager's client): " + sdk.getAnonymousAuthenticationState()
                    + ", logged in " + sdk.isLoggedIn());
            writeScreenshot();
        }

        private void act(String action) throws Exception {
            if (action.startsWith("click:")) {
                View view = find(action.substring(6));
                if (view == null) {
                    System.out.println("  no view " + action.substring(6) + " on the screen");
                } else {
                    view.performClick();
                }
            } else if (action.startsWith("type:") && action.contains("=")) {
                String id = action.substring(5, action.indexOf('='));
                String text = action.substring(action.indexOf('=') + 1).replace("$CODE", lastSmsCode());
                type(find(id), text);
            } else if (action.startsWith("wait:")) {
                settle(Long.parseLong(action.substring(5)));
            } else if (action.equals("allow") || action.equals("deny")) {
                answerPermissions(action.equals("allow"));
            } else if (action.startsWith("open:")) {
                open(action.substring(5));
            } else if (action.equals("back")) {
                current().onBackPressed();
            } else if (action.startsWith("shot:")) {
                screenshot = action.substring(5);
            } else if (action.startsWith("token:") && pushService() != null) {
                pushService.onNewToken(action.substring(6));
            } else {
                System.out.println("  unknown action (click:ID, type:ID=TEXT, allow, deny, open:CLASS, wait:MS, back, shot:FILE, token:TOKEN)");
            }
        }

        /** Opens an activity of the app by class name, as am start -n does: only an exported one. */
        private void open(String name) {
            ComponentName component = ComponentName.createRelative(app.getPackageName(), name);
            try {
                if (!app.getPackageManager().getActivityInfo(component, 0).exported) {
                    System.out.println("  (" + component.getClassName() + " is not exported: not opened)");
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                System.out.println("  (no activity " + component.getClassName() + " in the manifest)");
                return;
            }
            start(new Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        /** The system's permission dialog: answers the activity's last request. */
        private void answerPermissions(boolean allow) {
            ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
            if (request == null) {
                System.out.println("  no permission request to answer");
                return;
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allow) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(app).denyPermissions(request.requestedPermissions);
            }
            current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        private void type(View view, String text) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
            } else if (view instanceof ViewGroup) {
                List<EditText> fields = new ArrayList<>();
                collectEditTexts(view, fields);
                for (int i = 0; i < fields.size() && i < text.length(); i++) {
                    fields.get(i).setText(String.valueOf(text.charAt(i)));
                }
            } else {
                System.out.println("  no field to type into");
            }
        }

        private void collectEditTexts(View view, List<EditText> out) {
            if (view instanceof EditText) {
                out.add((EditText) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectEditTexts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        private View find(String name) {
            String pkg = name.startsWith("android:") ? "android" : app.getPackageName();
            int id = app.getResources().getIdentifier(name.startsWith("android:") ? name.substring(8) : name, "id", pkg);
            if (id == 0) {
                return null;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
            return current() == null ? null : current().findViewById(id);
        }

        // ---- the host's part ----

        /** Runs the main looper along with the clock for about that long (until quiet). */
        private void settle(long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            long cap = end + Math.max(millis, 10000);
            while (System.currentTimeMillis() < Math.min(end, cap)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                boolean busy = deliverPushes() | followActivities() | runServices();
                readSensors();
                if (busy) {
                    end = Math.max(end, System.currentTimeMillis() + 500);
                }
                Thread.sleep(50);
            }
            ShadowLooper.idleMainLooper();
        }

        private boolean followActivities() {
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    System.out.println("  [the app asks for " + (asked == null ? "permissions" : String.join(", ", asked)) + ": allow or deny]");
                    changed = true;
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        close(stack.remove(stack.size() - 1));
                    }
                }
                start(next);
                changed = true;
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                close(stack.remove(stack.size() - 1));
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
                changed = true;
            }
            return changed;
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null || info.activityInfo == null) {
                    System.out.println("  (activity for " + intent + " is not the app's: not opened)");
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause();
                }
                System.out.println("  [activity " + cls.getSimpleName() + "]");
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("  (no class " + component.getClassName() + ")");
            }
        }

        private void close(ActivityController<? extends Activity> controller) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("  (closing " + controller.get().getClass().getSimpleName() + ": " + e + ")");
            }
        }

        private Activity current() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        @SuppressWarnings("unchecked")
        boolean runServices() {
            boolean any = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                any = true;
                try {
                    ServiceController<? extends Service> service = services.get(next.getComponent());
                    if (service == null) {
                        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                        System.out.println("  [service " + cls.getSimpleName() + "]");
                        service = Robolectric.buildService(cls, next).create();
                        services.put(next.getComponent(), service);
                    }
                    service.withIntent(next).startCommand(0, ++lastStartId);
                } catch (Exception | LinkageError e) {
                    System.out.println("  (service " + next.getComponent() + " failed: " + e + ")");
                }
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                any |= destroy(next.getComponent());
            }
            for (ComponentName component : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(component).get()).isStoppedBySelf()) {
                    any |= destroy(component);
                }
            }
            return any;
        }

        /** Destroys the live instance of that service, if there is one. */
        private boolean destroy(ComponentName component) {
            ServiceController<? extends Service> service = services.remove(component);
            if (service == null) {
                return false;
            }
            System.out.println("  [service " + service.get().getClass().getSimpleName() + " stopped]");
            try {
                service.destroy();
            } catch (RuntimeException e) {
                System.out.println("  (destroying " + service.get().getClass().getSimpleName() + ": " + e + ")");
            }
            return true;
        }

        /** Each motion sensor gives the listeners registered for it a reading. */
        private void readSensors() {
            SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            for (int i = 0; i < SENSORS.length; i++) {
                Sensor sensor = manager.getDefaultSensor(SENSORS[i]);
                shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(AT_REST[i]).setTimestamp(System.nanoTime()).build(), sensor);
            }
        }

        /** Hands the pushes the SDK stand-in queued to the service the manifest names for FCM. */
        private boolean deliverPushes() throws Exception {
            JSONArray pushes = new JSONObject(get(System.getProperty(SDK_API_URL) + "standin/pushes")).getJSONArray("pushes");
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                Map<String, String> data = new HashMap<>();
                JSONObject json = push.getJSONObject("data");
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                }
                if (pushService() == null) {
                    System.out.println("  (a push came, but the manifest names no MESSAGING_EVENT service)");
                    return true;
                }
                System.out.println("  [push " + data.get("pushType") + "]");
                String to = push.optString("to", "");
                pushService.onMessageReceived(new RemoteMessage.Builder(to.isEmpty() ? "standin" : to).setData(data).build());
            }
            return pushes.length() > 0;
        }

        /** The service the manifest names for FCM's events, created once; null if it names none. */
        @SuppressWarnings("unchecked")
        private FirebaseMessagingService pushService() throws Exception {
            if (pushService == null) {
                Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
                if (!services.isEmpty()) {
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
                    pushService = (FirebaseMessagingService) Robolectric.buildService(cls).create().get();
                }
            }
            return pushService;
        }

        private String lastSmsCode() throws Exception {
            JSONArray messages = new JSONObject(get(System.getProperty(APP_URL) + "standin/sms")).getJSONArray("messages");
            return messages.length() == 0 ? "" : messages.getJSONObject(messages.length() - 1).getString("code");
        }

        private static String get(String url) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        }

        // ---- what the screen shows ----

        private void printScreen() {
            Activity activity = current();
            System.out.println("=== screen: " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName()) + " ===");
            if (activity != null) {
                printTree(activity.getWindow().getDecorView(), "");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("--- dialog ---");
                printTree(dialog.getWindow().getDecorView(), "");
            }
        }

        private void printTree(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    String pkg = app.getResources().getResourcePackageName(view.getId());
                    String name = app.getResources().getResourceEntryName(view.getId());
                    id = "android".equals(pkg) ? "android:" + name : name;
                } catch (RuntimeException e) {
                    id = "";
                }
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : (text.getHint() != null ? "(" + text.getHint() + ")" : "");
                String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
                if (view instanceof CompoundButton) {
                    shown += ((CompoundButton) view).isChecked() ? " (on)" : " (off)";
                }
                if (!shown.isEmpty() || view instanceof EditText || view.isClickable()) {
                    System.out.println(indent + "[" + kind + (id.isEmpty() ? "" : " " + id) + "] " + shown.replace('\n', ' '));
                }
            } else if (view.isClickable() && !id.isEmpty()) {
                System.out.println(indent + "[clickable " + id + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTree(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        private void writeScreenshot() throws Exception {
            Activity activity = current();
            if (activity == null) {
                return;
            }
            View decor = activity.getWindow().getDecorView();
            int width = Math.max(1, decor.getWidth());
            int height = Math.max(1, decor.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogDecor = dialog.getWindow().getDecorView();
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                canvas.translate(Math.max(0, (width - dialogDecor.getWidth()) / 2f), Math.max(0, (height - dialogDecor.getHeight()) / 2f));
                dialogDecor.draw(canvas);
                canvas.restore();
            }
            File file = new File(screenshot);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
        }
    }
}
