/*
 * Public SDK facade kept as a process-wide singleton: getClient creates it once on the application
 * context and, on each call, overwrites the app uid and secret in the base class and in
 * CredentialManager key slots. Construction runs init, which records the manifest location
 * permission, chains a crash handler when the companion package is absent, and starts data
 * collectors. authenticate validates input and sets isAuthInProgress, then on a new thread
 * prepares the database and environment before processAuth posts a silent login whose callbacks
 * clear the flag. Data and subscription calls gate on DataCollectionUtils.isDataCollectionEnabled;
 * subscriptions run through subscribeAux on the background executor.
 */
package com.lorvivel.standalonesdk.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorvivel.android.authentication.BaseAuthenticateCallBack;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.attributes.InvalidUserAttributeException;
import com.lorvivel.core.environment.LorvivelEnvironmentType;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.data.PickerCallback;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.SubscriptionMethod;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.sdk.util.ExternalIDValidator;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.sdk.util.Builder;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.lorvivel.internal.AuthResponseData;
import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.BackgroundExecutor;
import com.lorvivel.internal.BooleanArrayUserAttribute;
import com.lorvivel.internal.BooleanResultCallback;
import com.lorvivel.internal.BooleanUserAttribute;
import com.lorvivel.internal.CapabilityTableHandler;
import com.lorvivel.internal.CrashReportSettings;
import com.lorvivel.internal.CredentialManager;
import com.lorvivel.internal.DailySummaryExecutor;
import com.lorvivel.internal.DailySummaryRequest;
import com.lorvivel.internal.DailySummaryResponseHandler;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.DateArrayAttribute;
import com.lorvivel.internal.DateUserAttribute;
import com.lorvivel.internal.DeviceNode;
import com.lorvivel.internal.DeviceRegistrationBody;
import com.lorvivel.internal.EnvironmentConfig;
import com.lorvivel.internal.EnvironmentRouteListener;
import com.lorvivel.internal.EnvironmentRouter;
import com.lorvivel.internal.EnvironmentSettings;
import com.lorvivel.internal.EventSubscriberTable;
import com.lorvivel.internal.ExceptionHandler;
import com.lorvivel.internal.FeedbackRequest;
import com.lorvivel.internal.FloatArrayUserAttribute;
import com.lorvivel.internal.FloatUserAttribute;
import com.lorvivel.internal.ForegroundMonitor;
import com.lorvivel.internal.GcmRegistrationStore;
import com.lorvivel.internal.GetSubscriptionsExecutor;
import com.lorvivel.internal.NetworkRequest;
import com.lorvivel.internal.IntArrayUserAttribute;
import com.lorvivel.internal.IntegerAttribute;
import com.lorvivel.internal.NetworkRequestParams;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.RemoteConfig;
import com.lorvivel.internal.PlaceholderReporter;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RegisterTask;
import com.lorvivel.internal.NetworkRequestWrapper;
import com.lorvivel.internal.ResultCallback2;
import com.lorvivel.internal.AccessTokensRequest;
import com.lorvivel.internal.AccessTokenRequest;
import com.lorvivel.internal.RevokePermissionsCallback;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.AccessTokenHandler;
import com.lorvivel.internal.SilentLoginRequest;
import com.lorvivel.internal.SimulateEventErrorListener;
import com.lorvivel.internal.SyncResponseListener;
import com.lorvivel.internal.SimulateEventTask;
import com.lorvivel.internal.SituationsUrlRequest;
import com.lorvivel.internal.SituationResponseHandler;
import com.lorvivel.internal.SituationTimeRange;
import com.lorvivel.internal.SituationsRequest;
import com.lorvivel.internal.SleepProfileExecutor;
import com.lorvivel.internal.SleepProfileRequest;
import com.lorvivel.internal.SleepProfileResponseHandler;
import com.lorvivel.internal.StringArrayAttribute;
import com.lorvivel.internal.StringAttribute;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.SubscriptionRequestExecutor;
import com.lorvivel.internal.TimeUtils;
import com.lorvivel.internal.UserAttribute;
import com.lorvivel.internal.UserInfoRequest;
import com.lorvivel.internal.UserDetailsRequest;
import com.lorvivel.internal.UserDetailsResponseListener;
import com.placer.client.Placer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * An entry point class to consume all the SDK functionalities.
 * <p>
 * A user can obtain the instance, by calling getClient. Basic workflow is as follows:
 * <p>
 * 1. Check if device is supported, by calling LorvivelApiClient#isDeviceSupported.
 * 2. Authenticate user, by calling LorvivelApiClient#authenticate.
 * 3. If authentication successful, then the user is logged in, now you can subscribe/remove subscription to events or fetch much more info
 * from API.
 */
public class LorvivelApiClient extends com.lorvivel.sdk.service.LorvivelApiClient {
    /**
     * Guards against overlapping logins. validateAuthentication sets it only after every other
     * check passes; it is cleared by the processAuth success and error callbacks, by a failed
     * environment route, and by authenticate when the push token is empty. Being public, outside
     * code can read or change it directly.
     */
    public boolean isAuthInProgress;
    /**
     * Shared AuthenticationManager obtained in init. processAuth writes the app uid and push token
     * into it before starting push authentication, forgetMe resets its state, and the listener
     * methods replace its single listener slot.
     */
    public AuthenticationManager mAuthManager;
    /**
     * Left null when ForegroundMonitor.getInstance throws IllegalStateException in init; that
     * exception is logged, not rethrown, so construction still succeeds.
     */
    public ForegroundMonitor mFgWatchdog;
    /**
     * The one instance handed out by getClient; it is created lazily there under the class lock
     * and then reused, with its context and credentials replaced on each getClient call.
     */
    public static LorvivelApiClient sInstance = null;

    /**
     * init runs after the base constructor because it reads getContext and PreferenceStore, so
     * whatever context the builder supplies must be in place before any of init's steps run.
     */
    public LorvivelApiClient(final Builder builder) {
        super(builder);

        init();
    }

    /**
     * Looks at the permissions the app declares in its manifest, not at what the user has granted
     * at runtime: an app that declares ACCESS_FINE_LOCATION gets true even if the user denied it.
     * A NameNotFoundException is printed and treated as not declared, giving false.
     */
    private boolean checkLocationPermission() {
        try {
            PackageManager pm = getContext().getPackageManager();

            PackageInfo packageInfo =
                pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] permissions = packageInfo.requestedPermissions;

            for (String perms : permissions) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(perms)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Adapts the caller's GetSubscriptionsCallbacks to the binder stub that
     * GetSubscriptionsExecutor calls back on. Each result is re-posted to the main looper so the
     * caller's code runs on the UI thread rather than on the thread that invoked the stub.
     */
    private GetSubscriptionsRequestCallbacks.Stub createGetSubscriptionsCallbackStub(final
                                                                                   GetSubscriptionsCallbacks callbacks) {
        return new GetSubscriptionsRequestCallbacks.Stub() {

            @Override
            public void onFailure(Bundle b, final int errorCode) throws RemoteException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The incoming Bundle is dropped; the caller gets a new empty Bundle with
                        // only the error code carried over.
                        callbacks.onFailure(new Bundle(), errorCode);
                    }
                });
            }

            @Override
            public void onSuccess(final List<AppSubscription> subscriptions) throws RemoteException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onSuccess(subscriptions);
                    }
                });

            }
        };
    }

    /**
     * Binder-stub adapter used by subscribeAux. A null callbacks object is allowed: both methods
     * then do nothing. Otherwise event name, bundle and identifier are forwarded unchanged on the
     * main thread.
     */
    private SubscriptionRequestCallbacks.Stub createRequestCallbackStub(final com.lorvivel.sdk
                                                                            .service.SubscriptionRequestCallbacks callbacks) {
        return new SubscriptionRequestCallbacks.Stub() {
            @Override
            public void onFailure(final String eventName, final Bundle bundle,
                                  final int errorCode) throws RemoteException {
                if (callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onFailure(eventName, bundle, errorCode);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final String eventName, final Bundle bundle,
                                  final String eventIdentifier) throws RemoteException {
                if (callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onSuccess(eventName, bundle, eventIdentifier);
                        }
                    });
                }
            }
        };
    }

    /**
     * Returns the shared client instance, creating it on first use, and stores the given
     * credentials.
     *
     * @return new or cached client instance.
     */
    public static synchronized LorvivelApiClient getClient(Context context, String appUid,
                                                        String appSecret) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity passed in by the caller.
        Context appContext = context.getApplicationContext();
        // The Context constructor used here runs init once; later calls skip construction and only
        // refresh context and credentials.
        if (sInstance == null) {
            sInstance = new LorvivelApiClient(appContext);
        }
        // Each call replaces the stored context, uid and secret, so the last caller's credentials
        // win for every later request.
        sInstance.mContext = appContext;
        // setAppUid ignores an empty uid, while the direct storeKey to slot 2 below still writes
        // whatever value was passed, including an empty one.
        sInstance.setAppUid(appUid);
        sInstance.setAppSecret(appSecret);

        // Key slot 2 holds the app uid, slot 3 the app secret.
        CredentialManager credentialManager = new CredentialManager();
        credentialManager.storeKey(appContext, appUid, 2);
        credentialManager.storeKey(appContext, appSecret, 3);

        return sInstance;
    }

    /**
     * Returns the most accurate last fix across enabled providers, or null without fine location
     * permission or when no provider has a fix. getAccuracy is a radius in metres, so smaller
     * wins: a 8 m GPS fix beats a 40 m network fix. The age of each fix is not compared.
     */
    private Location getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(mContext,
                                               Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        LocationManager locationManager =
            (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Takes the method name from frame 3 of the current stack, treated as the public API method
     * that called this helper; that name is what the usage reports record. Any exception, such as
     * a shorter stack, is printed and the empty string returned.
     */
    private String getMethodName() {
        String name = "";
        try {
            final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            name = ste[3].getMethodName();
            String className = getClass().getSimpleName();
            String message = "Method : " + name;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Runs once per constructed instance. Steps are independent except that mAuthManager must be
     * assigned here, because authenticate, the listener methods and
     * getAnonymousAuthenticationState read it without a null check.
     */
    private void init() {
        boolean locationPermissionExists = checkLocationPermission();
        // Records whether the manifest declares fine location, so later reads of
        // "location_permission_defined" reflect the manifest as of this construction.
        PreferenceStore.getInstance(getContext())
            .preferences.edit()
            .putBoolean("location_permission_defined", locationPermissionExists).apply();

        // The crash reporting setup below happens only when the package named by
        // SDKUtils.getLorvivelPackage is not installed on the device.
        if (!Utils.isPackageInstalled(SDKUtils.getLorvivelPackage(), getContext())) {
            PlaceholderReporter reporter = PlaceholderReporter.getInstance();
            getContext();
            reporter.flush();
            CrashReportSettings crashReportSettings = new CrashReportSettings();
            Context labelContext = getContext();
            if (labelContext != null) {
                try {
                    labelContext.getApplicationInfo().loadLabel(labelContext.getPackageManager()).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SdkController controller = SdkController.getInstance();
            Context handlerContext = getContext();
            controller.crashReportSettings = crashReportSettings;
            // The current default handler is captured and passed to ExceptionHandler, so crashes
            // still reach whatever handler was installed before the SDK's.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(controller, handlerContext, defaultHandler));
        }

        // Data collectors start only when data collection is enabled, the same condition the API
        // methods use as their logged-in check.
        if (mContext != null && DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            SdkController.getInstance().initDataCollectors(mContext.getApplicationContext());
        }

        mAuthManager = AuthenticationManager.getInstance(getContext());

        // ForegroundMonitor.getInstance may throw IllegalStateException; catching it keeps the
        // client usable, with mFgWatchdog left null.
        try {
            mFgWatchdog = ForegroundMonitor.getInstance(getContext());
        } catch (IllegalStateException exception) {
            Logger.logException(getContext(), Logger.Level.ERROR, Logger.Category.ENGAGEMENT,
                                "LorvivelApiClient", "init()", exception);
        }
    }

    /**
     * Checks whether the device model looks like an emulator.
     *
     * @param deviceModel Device's model.
     *
     * @return True if the device is an emulator, false otherwise.
     */
    public static boolean isDeviceEmulator(String deviceModel) {
        // Matches common emulator model strings: a prefix "sdk", the exact "google_sdk", or the
        // substrings "Emulator" and "Android SDK". Matching is case-sensitive; a null model is not
        // an emulator.
        return deviceModel != null && (deviceModel.startsWith("sdk") ||
            "google_sdk".equals(deviceModel) ||
            deviceModel.contains("Emulator") ||
            deviceModel.contains("Android SDK"));
    }

    /**
     * Checks whether the device is an emulator, by its manufacturer or model.
     *
     * @return True if the device is an emulator, false otherwise.
     */
    public static boolean isEmulator() {
        // Either test is enough; a device whose manufacturer is "unknown" counts as an emulator
        // even if its model looks real.
        String manufacturer = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;
        return isGenymotionEmulator(manufacturer) || isDeviceEmulator(deviceModel);
    }

    /**
     * Checks whether the manufacturer looks like a Genymotion emulator.
     *
     * @param manufacturer Device's manufacturer.
     *
     * @return True if the device is an emulator, false otherwise.
     */
    public static boolean isGenymotionEmulator(String manufacturer) {
        // Case-sensitive: "Genymotion" anywhere in the manufacturer, or a manufacturer exactly
        // equal to "unknown", returns true; null returns false.
        return manufacturer != null && (manufacturer.contains("Genymotion") ||
            manufacturer.equals("unknown"));
    }

    /**
     * The SDK version is kitkat and above.
     *
     * @return True if the SDK build version is kitkat and above.
     */
    public static boolean isValidSDKLevel() {
        // KITKAT is API level 19, so API 19 and higher pass.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Builds the device registration body and posts a silent login. It returns true as soon as the
     * request is handed off; the outcome reaches the caller only through the callback, and
     * isAuthInProgress stays set until one of the two result callbacks runs.
     */
    private boolean processAuth(final AnonymousAuthenticationRequest anonymousAuthenticationRequest,
                                final String pushToken, final AnonymousAuthenticateCallBack callback,
                                final String externalID) {
        // ANDROID_ID is passed for two of the DeviceRegistrationBody constructor arguments.
        String androidId = Settings.Secure
            .getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final String appUid = getAppUid();
        String appSecret = getAppSecret();
        String timeZoneId = TimeZone.getDefault().getID();

        Context context = getContext();
        DeviceNode deviceNode = new DeviceNode();
        // The device uuid from LorvivelUtils fills both uuid and hardwareId of the node.
        deviceNode.uuid = LorvivelUtils.getDeviceUuid(context);
        deviceNode.nodeType = context.getString(R.string.lorvivel_sdk_node_type_android);
        deviceNode.category = "device";
        deviceNode.vendor = context.getString(R.string.lorvivel_sdk_vendor_phone);
        deviceNode.nodeVersion = 5;
        deviceNode.protocolVersion = 2;
        deviceNode.model = Build.MODEL;
        deviceNode.hardwareId = LorvivelUtils.getDeviceUuid(context);

        // First non-loopback IPv4 address, or an empty string.
        String ipAddress;
        addressSearch:
        {
            try {
                Iterator<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                while (interfaces.hasNext()) {
                    for (InetAddress address : Collections.list(interfaces.next().getInetAddresses())) {
                        if (!address.isLoopbackAddress()) {
                            // toUpperCase only changes hexadecimal IPv6 text; a dotted IPv4
                            // address is unaffected.
                            ipAddress = address.getHostAddress().toUpperCase();
                            if (address instanceof Inet4Address) {
                                // Breaking only after the assignment keeps ipAddress definitely
                                // assigned for the compiler at its use below.
                                break addressSearch;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ipAddress = "";
        }
        deviceNode.ip = ipAddress;

        final DeviceRegistrationBody deviceRegistrationBody =
            new DeviceRegistrationBody(timeZoneId, appUid, appSecret, pushToken, androidId,
                                       androidId, deviceNode, externalID);

        // Caller-supplied user metadata from the request travels with the registration as custom
        // fields.
        deviceRegistrationBody.customFields = anonymousAuthenticationRequest.getUserMetaData();

        NetworkRequestParams params = new NetworkRequestParams(getContext(),
                                                               EnvironmentConfig.getApiUrl(getContext()),
                                                               1,
                                                               new ResultCallback2() {
                                                                   @Override
                                                                   public void onResultSuccess(BaseResponseData data,
                                                                                               Object extra) {
                                                                       Logger.log(getContext(),
                                                                                  Logger.Level.INFO,
                                                                                  Logger.Category.AUTHENTICATION,
                                                                                  Logger.Type.CALLBACK,
                                                                                  "LorvivelApiClient",
                                                                                  "authenticate():anonymous",
                                                                                  "SUCCESS");

                                                                       // The success path assumes the response object is an
                                                                       // AuthResponseData; its code drives push
                                                                       // authentication and its userId becomes the stored
                                                                       // id.
                                                                       AuthResponseData authData =
                                                                           (AuthResponseData) data;
                                                                       String authCode = authData.code;
                                                                       String lorvivelId = authData.userId;
                                                                       // The id is saved before the caller's onSuccess
                                                                       // runs, so code in that callback can already read it
                                                                       // from PreferenceStore.
                                                                       PreferenceStore
                                                                           .getInstance(getContext())
                                                                           .setLorvivelId(lorvivelId);
                                                                       AnonymousAuthenticateData authenticateData =
                                                                           new AnonymousAuthenticateData(
                                                                               lorvivelId);

                                                                       // Broadcast receivers are enabled before success is
                                                                       // reported to the caller.
                                                                       SdkController.setReceiversEnabled(
                                                                           mContext, true);

                                                                       // onSuccess runs before push authentication starts
                                                                       // and before isAuthInProgress is cleared, so an
                                                                       // authenticate call made inside this callback is
                                                                       // refused by validateAuthentication.
                                                                       callback.onSuccess(
                                                                           authenticateData);
                                                                       mAuthManager.appUid = appUid;
                                                                       // The manager's accessToken field receives the push
                                                                       // token passed to processAuth.
                                                                       mAuthManager.accessToken = pushToken;
                                                                       mAuthManager.startPushAuthentication(
                                                                           getContext(), authCode);

                                                                       isAuthInProgress = false;
                                                                   }

                                                                   @Override
                                                                   public void onResultError(String reason,
                                                                                             Object extra) {
                                                                       // Every login error is reported to the caller with
                                                                       // the same code 16; the server reason is only
                                                                       // written to the log.
                                                                       callback.onFailure(16);
                                                                       Logger.log(getContext(),
                                                                                  Logger.Level.ERROR,
                                                                                  Logger.Category.AUTHENTICATION,
                                                                                  Logger.Type.CALLBACK,
                                                                                  "LorvivelApiClient",
                                                                                  "authenticate():anonymous",
                                                                                  StringUtils
                                                                                      .concat("FAILED: ",
                                                                                              reason));
                                                                       isAuthInProgress = false;
                                                                   }
                                                               });
        new SilentLoginRequest(params, deviceRegistrationBody).send();

        return true;
    }

    /**
     * Revocation runs in a fixed order: read the stored access token, log out locally, then send
     * the revoke request with the token read first. The listener, when given, receives arg1 = 1
     * once the request completes, whatever boolean result the callback gets.
     */
    private void revokePermissions(final Handler.Callback listener) {
        // Must be read before the logout below, because the revoke request needs the token that
        // logout discards.
        String accessToken = PreferenceStore.getInstance(getContext()).getAccessToken();

        SdkController.getInstance().logout(getContext());

        BooleanResultCallback callback = new BooleanResultCallback() {
            @Override
            public void onResult(boolean value) {
                if (listener != null) {
                    Message message = new Message();
                    message.arg1 = 1;
                    listener.handleMessage(message);
                }
            }
        };
        // The request is built on the executor's own context and the current app uid, with
        // RevokePermissionsCallback routing the result into the boolean callback above.
        AccessTokensRequest executor = new AccessTokensRequest(getContext());
        String appUid = getAppUid();
        Context executorContext = executor.context;
        executor.tokenRequest = new AccessTokenRequest(
            new NetworkRequestParams(executorContext, appUid, EnvironmentConfig.getApiUrl(executorContext), 3,
                                     new RevokePermissionsCallback(executor, callback)),
            accessToken);
        // Sent as is: after logout no stored token counts as valid, so retry() would never send
        // the revoke; the request carries the token read above.
        executor.tokenRequest.send();
    }

    /**
     * Registers a one-time receiver for the picker result.
     */
    private void setBroadcastForPicker(final PickerCallback callback) {
        // One-shot receiver: it reports the picker result once and then unregisters itself. A
        // broadcast without the result extra counts as true.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback
                    .onResult(intent.getBooleanExtra("com.lorvivel.android.SDK_PICKER_RESULT", true));
                context.unregisterReceiver(this);
            }
        };
        IntentFilter filter = new IntentFilter("com.lorvivel.android.ACTION_PICKERS");
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * setAttribute validates before anything is stored; an InvalidUserAttributeException
     * propagates to the caller and nothing reaches LorvivelUtils.setUserAttribute.
     */
    public static void setUserAttribute(Context context, String key, @NonNull String value)
        throws InvalidUserAttributeException {
        UserAttribute<String> attr = new StringAttribute();
        attr.setAttribute(key, value);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    private void subscribeAux(final String eventName, final String eventDisplayName, final com
                                  .lorvivel.sdk.service.SubscriptionRequestCallbacks callbacks,
                              final String webHookUrl, final boolean shouldSubscribe) {
        // The method is derived from the webhook: a null or empty url gives PUSH, any other value
        // gives WEBHOOK. removeSubscription reaches here with a null url, so its request is sent
        // as PUSH.
        final SubscriptionMethod method = SubscriptionMethod.PUSH;
        subscribeAux(eventName, eventDisplayName, callbacks, webHookUrl,
                     !TextUtils.isEmpty(webHookUrl) ? SubscriptionMethod.WEBHOOK : method, shouldSubscribe);
    }

    /**
     * Starts the sensor source manager, in case it wasn't started yet.
     *
     * @param context A valid application context.
     */
    private void updateTokenIfNeeded(Context context) {
        // Schedules the token upgrade at most once, and only when the preference key "KRTEA" is
        // absent, PreferenceStore already holds a non-empty app uid, and data collection is
        // enabled. The uid checked is the one in PreferenceStore, not the value setAppUid is about
        // to pass to the base class.
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        boolean wasInitSourceManagerCalled = preferences.preferences
            .contains("KRTEA");
        boolean isAuthenticated = !TextUtils.isEmpty(preferences.getAppUid());
        if (!wasInitSourceManagerCalled && isAuthenticated &&
            DataCollectionUtils.isDataCollectionEnabled(context)) {
            AccessTokenHandler sensorSource =
                LorvivelUtils.createSensorSource(context.getApplicationContext());
            // Checking isUpgradeScheduled first avoids scheduling a second upgrade when one is
            // already pending.
            if (!sensorSource.tokenManager.isUpgradeScheduled()) {
                sensorSource.tokenManager.scheduleUpgrade();
            }
        }
    }

    /**
     * Runs the checks in a fixed order and reports only the first failure: unsupported device 26,
     * SDK level 32, empty app uid 36, existing user token 37, invalid external id 27, login in
     * progress 19. A null callback returns false with nothing reported. On success it sets
     * isAuthInProgress, which the caller then owns and must clear on every exit.
     */
    private boolean validateAuthentication(BaseAuthenticateCallBack baseCallback,
                                           String externalID) {
        if (baseCallback == null) {
            return false;
        }

        if (!validateDevice(mContext.getApplicationContext())) {
            baseCallback.onFailure(26);
            return false;
        }

        if (!isValidSDKLevel()) {
            baseCallback.onFailure(32);
            return false;
        }

        if (TextUtils.isEmpty(getAppUid())) {
            baseCallback.onFailure(36);
            return false;
        }

        String userAuthToken =
            PreferenceStore.getInstance(getContext()).getUserAuthToken(getAppUid());
        // An existing token for this app uid means the user is already logged in: the manager is
        // moved to Authenticated and the call fails with 37.
        if (!TextUtils.isEmpty(userAuthToken)) {
            mAuthManager.onStateChanged(AuthenticationState.Authenticated);
            baseCallback.onFailure(37);
            return false;
        }

        ExternalIDValidator validator = new ExternalIDValidator();
        boolean validExternalID = validator.isValid(externalID);
        // An empty external id is accepted even if the validator rejects it; only a non-empty id
        // must pass ExternalIDValidator.
        if (!TextUtils.isEmpty(externalID) && !validExternalID) {
            String errorDescription =
                SDKUtils.errorCodeToString(27);
            baseCallback.onFailure(27);
            return false;
        }

        // This flag keeps two logins from overlapping. The login request callbacks in processAuth
        // clear it on success and on error, and authenticate clears it when the push token is missing.
        if (isAuthInProgress) {
            baseCallback.onFailure(19);
            return false;
        }

        // Set last, so no earlier failure leaves the flag raised.
        isAuthInProgress = true;

        return true;
    }

    /**
     * The device is supported if it's an emulator. Otherwise, it checks that both bluetooth and
     * location hardware are available.
     *
     * @param context An application context, to run PackageManager.
     *
     * @return Returns true if the device is supported.
     */
    public static boolean validateDevice(final Context context) {
        // Emulators are always treated as supported.
        if (isEmulator()) {
            return true;
        }

        // A real device needs both features: one with Bluetooth but no location hardware returns
        // false. The non-short-circuit & gives the same result as && here, since both values are
        // already computed.
        PackageManager packageManager = context.getPackageManager();
        final boolean isBLESupported =
            packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        final boolean isLocationSupported =
            packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        return isBLESupported & isLocationSupported;
    }

    /**
     * Authenticate the user with an anonymous authentication request object, which contains user's
     * unique identifier including metadata.
     * <p>
     * For more information see : {@link AnonymousAuthenticationRequest}.
     * <p>
     * To get the state changes, listen to {@link AnonymousAuthenticationStateListener} by calling
     * {@link #registerAuthStateListener(AnonymousAuthenticationStateListener)}.
     *
     * @param authenticationRequest Object that contains anonymous authentication info.
     * @param baseCallback          Object to receive callback notification when authentication
     *                              process returns.
     *
     * @return Returns true, if anonymous authentication started successfully, false otherwise.
     */
    public boolean authenticate(final AnonymousAuthenticationRequest authenticationRequest,
                                final AnonymousAuthenticateCallBack baseCallback) {
        // Reads the external id before validation so it can be checked and later sent with the
        // registration.
        final String externalID = authenticationRequest.getExternalId();
        if (!validateAuthentication(baseCallback, externalID)) {
            return false;
        }

        PreferenceStore prefStore =
            PreferenceStore.getInstance(getContext().getApplicationContext());
        // commit writes synchronously, so "INIT_NATIVE_LIBS" is stored before the background
        // thread starts.
        prefStore.preferences.edit().putBoolean("INIT_NATIVE_LIBS", true)
            .commit();
        final String pushToken = authenticationRequest.getInstanceIdToken();
        // validateAuthentication has already raised isAuthInProgress, so this early exit must
        // lower it again or every later attempt would fail with 19.
        if (TextUtils.isEmpty(pushToken)) {
            isAuthInProgress = false;
            baseCallback.onFailure(15);
            return false;
        }
        // The push token goes into key slot 1, the same slot the registerFirebaseToken methods
        // write.
        new CredentialManager().storeKey(mContext, pushToken, 1);

        // Database and environment preparation run off the calling thread; authenticate returns
        // true right after start, before any network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SQLite library is loaded before the content provider's INIT_DB call, which
                // runs in this thread.
                LorvivelUtils.loadSqliteLibrary(getContext());
                Context context = getContext();
                Bundle result = context.getContentResolver()
                    .call(DataCollectionUtils.getContentUri(context),
                          "INIT_DB",
                          null, null);
                if (result != null) {
                    result.getBoolean("INIT_DB", false);
                }

                // Clearing the cache forces the saved environment to be read fresh from
                // EnvironmentRouter for this login.
                EnvironmentConfig.cachedEnvironment = null;
                if (EnvironmentConfig.cachedEnvironment == null) {
                    EnvironmentConfig.cachedEnvironment =
                        EnvironmentRouter.getSavedEnvironment(getContext());
                }

                // When the saved environment is enabled, the discovery request must succeed before
                // processAuth runs; a route failure clears isAuthInProgress and reports 29.
                // Otherwise the login is sent straight away.
                if (EnvironmentConfig.cachedEnvironment.enabled) {
                    // Fetch the environment first
                    EnvironmentRouter environmentRouter = new EnvironmentRouter(getContext());
                    String appUid = getAppUid();
                    EnvironmentRouteListener routeListener = new EnvironmentRouteListener() {
                        @Override
                        public void onRouteReceived(EnvironmentSettings environment) {
                            processAuth(authenticationRequest, pushToken, baseCallback, externalID);
                        }

                        @Override
                        public void onRouteFailed(final int errorCode, final String error) {
                            isAuthInProgress = false;
                            baseCallback.onFailure(29);
                        }
                    };
                    // The saved environment type picks the production or the staging discovery
                    // host, and the app uid is appended as the uid query value.
                    LorvivelEnvironmentType environmentType =
                        EnvironmentRouter.getSavedEnvironment(environmentRouter.context).environmentType;
                    String url = StringUtils.concat(LorvivelEnvironmentType.PRODUCTION == environmentType
                                                        ? "https://discover.acme.example?uid="
                                                        : "https://discover-staging.acme.example?uid=", appUid);
                    environmentRouter.routeListener = routeListener;
                    NetworkRequest request = new NetworkRequest(null);
                    request.url = url;
                    request.httpMethod = 0;
                    request.errorListener = environmentRouter.errorListener;
                    request.successListener = environmentRouter.successListener;
                    if (TextUtils.isEmpty(request.url)) {
                        throw new IllegalArgumentException("Missing url");
                    }
                    if (request.httpMethod == -1) {
                        throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
                    }
                    // Queued through NetworkRequestWrapper; the router's success and error
                    // listeners then drive the route listener above.
                    NetworkRequestWrapper.addWrappedRequest(environmentRouter.context, request);
                } else {
                    processAuth(authenticationRequest, pushToken, baseCallback, externalID);
                }
            }
        }).start();

        return true;
    }

    /**
     * This method enables/disables the SDK permission state alert.
     *
     * @param enabled The required enabled state.
     */
    public void enableLorvivelHandlePermissions(boolean enabled) {
        // Stored under "LORVIVEL_HANDLES_STATE_ALERT" with apply, so the write is asynchronous;
        // the call is then reported under the name of this method.
        PreferenceStore.getInstance(mContext).preferences.edit()
            .putBoolean("LORVIVEL_HANDLES_STATE_ALERT", enabled).apply();
        PlaceholderReporter.getInstance()
            .report(mContext, "Api Calls",
                    "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * This method enables/disables the SDK sensor state alert.
     *
     * @param enabled The required enabled state.
     */
    public void enableLorvivelHandleSensorsState(boolean enabled) {
        // Stored asynchronously under "sensor_state_alert", then reported as an API call like the
        // permission setting above.
        PreferenceStore.getInstance(mContext)
            .preferences
            .edit()
            .putBoolean("sensor_state_alert", enabled)
            .apply();
        PlaceholderReporter.getInstance()
            .report(mContext, "Api Calls",
                    "Sdk Internal Api Calls", getMethodName());
    }

    /**
     * Call this method to initiate a forget me process.
     * <p>
     * If safeShowMessageDialog is true, a Yes/No dialog is shown on the given activity and the
     * permissions are revoked only when the user confirms. Otherwise the permissions are revoked
     * right away.
     *
     * @param activity              An Activity Context.
     * @param safeShowMessageDialog True if a dialog will be shown asking the user to confirm the
     *                              forget me, if not - performed right away.
     * @param listener              Callback listener that will be called when the process is
     *                              concluded.
     */
    public void forgetMe(Activity activity, boolean safeShowMessageDialog,
                         final Handler.Callback listener) {
        // When logged out the listener hears arg1 = 0 at once and nothing is revoked; a null
        // listener here is dereferenced.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";

            Message message = new Message();
            message.arg1 = 0;
            listener.handleMessage(message);
            return;
        }
        // A dialog was requested but there is no activity to show it on, so the call returns
        // without notifying the listener.
        if (safeShowMessageDialog && null == activity) {
            return;
        }

        PlaceholderReporter.getInstance()
            .report(mContext, "Api Calls",
                    "Sdk Internal Api Calls", getMethodName());
        // Without a dialog, revocation starts immediately and the optional Placer client is
        // deactivated; the listener hears arg1 = 1 only when the revoke request completes.
        if (!safeShowMessageDialog) {
            revokePermissions(listener);

            try {
                // Class.forName throws ClassNotFoundException before any Placer method runs, so
                // apps without the Placer library skip this step instead of failing.
                Class.forName("com.placer.client.Placer");
                if (Placer.isActive(mContext)) {
                    Placer.deactivate(mContext);
                }
            } catch (ClassNotFoundException e) {
                // Placer is not integrated in project.
            }

            return;
        }

        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity);
        // A cancelable dialog lets back or an outside tap dismiss it, which runs the cancel
        // listener and reports arg1 = 0.
        builder.setCancelable(true);
        builder.setTitle(mContext.getString(R.string.lorvivel_sdk_forget_me_title));
        builder.setMessage(mContext.getString(R.string.lorvivel_sdk_forget_me_text));

        builder.setPositiveButton(android.R.string.yes,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(
                                          DialogInterface dialog,
                                          int which) {
                                          PlaceholderReporter.
                                              getInstance()
                                              .report(mContext,
                                                      "Disconnect App",
                                                      "Permissions Screen",
                                                      "Tap on Disconnect App from Acme");
                                          // Confirming also stops CommandService, resets the auth
                                          // manager when present, and deactivates Placer, after
                                          // revocation is started.
                                          revokePermissions(listener);

                                          Intent stopServiceIntent = new Intent(mContext,
                                                                                CommandService.class);
                                          mContext.stopService(stopServiceIntent);

                                          if (null != mAuthManager) {
                                              mAuthManager.resetAuthState();
                                          }
                                          try {
                                              Class.forName("com.placer.client.Placer");
                                              if (Placer.isActive(mContext)) {
                                                  Placer.deactivate(mContext);
                                              }
                                          } catch (ClassNotFoundException e) {
                                              // Placer is not integrated in project.
                                          }
                                      }
                                  }
        );
        builder.setNegativeButton(android.R.string.no,
                                  new DialogInterface.OnClickListener() {

                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          // cancel rather than dismiss, so choosing No goes
                                          // through the cancel listener and the listener hears
                                          // arg1 = 0, the same as backing out.
                                          dialog.cancel();
                                      }
                                  }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    Message message = new Message();
                    message.arg1 = 0;
                    listener.handleMessage(message);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Always takes the immediate path: no activity and no dialog.
     */
    public void forgetMe(Handler.Callback callback) {
        forgetMe(null, false, callback);
    }

    /**
     * Reads the state field of the manager obtained in init.
     */
    public AuthenticationState getAnonymousAuthenticationState() {
        return mAuthManager.authState;
    }

    @Override
    public String getAppSecret() {
        return super.getAppSecret();
    }

    @Override
    public String getAppUid() {
        return super.getAppUid();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Fetches the daily summary of the user for the given day.
     *
     * @param timestamp The day to fetch, formatted as yyyy-MM-dd.
     * @param callbacks A callback used to send Daily Summary data.
     */
    public void getDailySummary(final long timestamp,
                                final DailySummaryCallbacks callbacks) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            // The logged-out failure is reported synchronously on the calling thread, before any
            // usage report is made.
            callbacks.onFailure(new Bundle(), 24);
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return;
        }

        PlaceholderReporter.getInstance().report(
            mContext, "Api Calls", "Sdk Internal Api Calls",
            getMethodName());
        // Checks run in order: no network gives 3, a request the executor does not permit gives
        // 41; only then is a sync asked for and the request sent.
        DailySummaryExecutor executor = new DailySummaryExecutor(getContext());
        String uid = getAppUid();
        if (!LorvivelUtils.isNetworkAvailable(executor.context)) {
            callbacks.onFailure(new Bundle(), 3);
        } else if (!executor.isPermitted()) {
            callbacks.onFailure(new Bundle(), 41);
        } else {
            DataCollectionUtils.syncWithServerIfNecessary(executor.context, true, SyncSource.ApiServices, null);
            Context executorContext = executor.context;
            // The long timestamp is reduced to a yyyy-MM-dd day string by TimeUtils, so any two
            // times within the same day send the same request.
            executor.tokenRequest = new DailySummaryRequest(
                new NetworkRequestParams(executorContext, uid, EnvironmentConfig.getApiUrl(executorContext), 0,
                                         new DailySummaryResponseHandler(executor, callbacks)),
                TimeUtils.formatTime(timestamp, "yyyy-MM-dd"));
            // retry sends the prepared tokenRequest; as revokePermissions notes, that sending
            // depends on a valid stored token.
            executor.retry();
        }
    }

    /**
     * Returns the known capabilities.
     *
     * @return list of known capabilities, or null if the user isn't logged in.
     */
    public ArrayList<Capability> getKnownCapabilities() {
        // Null, not an empty list, signals a logged-out user, so callers must check for null.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return null;
        }

        PlaceholderReporter.getInstance()
            .report(mContext, "Api Calls",
                    "Sdk Internal Api Calls", getMethodName());
        // Capabilities come from the local CapabilityTableHandler, not from a network call.
        return CapabilityTableHandler.getInstance().loadCapabilities(mContext);
    }

    /**
     * Retrieves SDK version information.
     *
     * @return SDK version.
     */
    public String getSdkVersion() {
        // The method name is passed as a literal here rather than read from the stack.
        PlaceholderReporter.getInstance()
            .report(mContext, "Api Calls",
                    "Sdk Internal Api Calls", "getSdkVersion");
        return "5.6.10";
    }

    /**
     * Fetches the user sleep profile for the given period. This call is asynchronous.
     *
     * @param startTime Start of the period.
     * @param endTime   End of the period.
     * @param callbacks A callback used to send the sleep profile data.
     */
    public void getSleepProfile(final long startTime, final long endTime,
                                final SleepProfileCallbacks callbacks) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            // The logged-out failure is reported synchronously, before the usage report.
            callbacks.onFailure(new Bundle(), 24);
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return;
        }

        PlaceholderReporter.getInstance().report(
            mContext, "Api Calls", "Sdk Internal Api Calls",
            getMethodName());
        SleepProfileExecutor executor = new SleepProfileExecutor(getContext());
        String uid = getAppUid();
        if (!LorvivelUtils.isNetworkAvailable(executor.context)) {
            callbacks.onFailure(new Bundle(), 3);
        } else if (!executor.isPermitted()) {
            callbacks.onFailure(new Bundle(), 41);
        } else {
            DataCollectionUtils.syncWithServerIfNecessary(executor.context, true, SyncSource.ApiServices, null);
            Context executorContext = executor.context;
            // Start and end are each reduced to a yyyy-MM-dd day; two times on the same day give
            // the same date for both bounds.
            executor.tokenRequest = new SleepProfileRequest(
                new NetworkRequestParams(executorContext, uid, EnvironmentConfig.getApiUrl(executorContext), 0,
                                         new SleepProfileResponseHandler(executor, callbacks)),
                TimeUtils.formatTime(startTime, "yyyy-MM-dd"),
                TimeUtils.formatTime(endTime, "yyyy-MM-dd"));
            executor.retry();
        }
    }

    /**
     * Retrieves all the subscriptions of this application user.
     *
     * @param callbacks A struct to notify you when the results are ready.
     */
    public void getSubscriptions(GetSubscriptionsCallbacks callbacks) {
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            // The logged-out failure runs on the calling thread, while a failure from the executor
            // below is posted to the main thread with code 4.
            callbacks.onFailure(new Bundle(), 24);
            return;
        }

        try {
            PlaceholderReporter.getInstance().report(mContext,
                                                     "Api Calls",
                                                     "Sdk Internal Api Calls",
                                                     getMethodName());
            // The caller's callbacks are wrapped in a binder stub, so results arrive on the main
            // thread.
            new GetSubscriptionsExecutor(getContext())
                .execute(createGetSubscriptionsCallbackStub(callbacks), getAppUid());
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callbacks != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onFailure(new Bundle(), 4);
                    }
                });
            }
        }
    }

    /**
     * Gets the access token of the current auth user.
     *
     * @return The access token, or null if auth user isn't logged in.
     */
    public String getUserAccessToken() {
        // Returns null when logged out or when no app uid is set; otherwise the stored user auth
        // token for the current app uid, which itself may be null or empty.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return null;
        }

        String lorvivelId = null;
        if (!TextUtils.isEmpty(getAppUid())) {
            lorvivelId = PreferenceStore.getInstance(mContext).getUserAuthToken(getAppUid());
        }
        return lorvivelId;
    }

    /**
     * Get user details.
     *
     * @param callbacks user callback object.
     */
    public void getUserDetails(final UserDetailsCallbacks callbacks) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";

            // Reported synchronously, before the usage report.
            callbacks.onFailure(new Bundle(), 24);
            return;
        }

        PlaceholderReporter.getInstance().report(
            mContext, "Api Calls", "Sdk Internal Api Calls",
            getMethodName());
        // Same network 3 and permission 41 checks as the other fetches, but no server sync is
        // requested before this request is sent.
        UserInfoRequest executor = new UserInfoRequest(getContext());
        String uid = getAppUid();
        if (!LorvivelUtils.isNetworkAvailable(executor.context)) {
            callbacks.onFailure(new Bundle(), 3);
        } else if (!executor.isPermitted()) {
            callbacks.onFailure(new Bundle(), 41);
        } else {
            Context executorContext = executor.context;
            executor.tokenRequest = new UserDetailsRequest(
                new NetworkRequestParams(executorContext, uid, EnvironmentConfig.getApiUrl(executorContext), 0,
                                         new UserDetailsResponseListener(executor, callbacks)));
            executor.retry();
        }
    }

    /**
     * Fetches the user situation at the given time.
     *
     * @param callbacks A callback used to send the user situation.
     * @param date      Time in milliseconds, must be positive.
     */
    public void getUserSituation(final SituationCallbacks callbacks, long date) {
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            callbacks.onFailure(new Bundle(), 24);
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return;
        }
        // Zero or negative times fail with 38 before any usage report or network check.
        if (date <= 0) {
            callbacks.onFailure(new Bundle(), 38);
            return;
        }

        PlaceholderReporter.getInstance().report(
            mContext, "Api Calls", "Sdk Internal Api Calls",
            getMethodName());
        SituationsUrlRequest executor = new SituationsUrlRequest(getContext());
        // Milliseconds become whole seconds: 1700000123456 ms gives 1700000123.
        SituationTimeRange time = new SituationTimeRange(date / 1000L, true);
        String uid = getAppUid();
        if (!LorvivelUtils.isNetworkAvailable(executor.context)) {
            callbacks.onFailure(new Bundle(), 3);
        } else if (!executor.isPermitted()) {
            callbacks.onFailure(new Bundle(), 41);
        } else {
            // A sync is requested before the situation request is built.
            DataCollectionUtils.syncWithServerIfNecessary(executor.context, true, SyncSource.ApiServices, null);
            Context executorContext = executor.context;
            executor.tokenRequest = new SituationsRequest(
                new NetworkRequestParams(executorContext, uid, EnvironmentConfig.getApiUrl(executorContext), 0,
                                         new SituationResponseHandler(executor, callbacks)),
                time);
            executor.retry();
        }
    }

    /**
     * Returns whether an authentication is in progress.
     *
     * @return True while authentication is in progress.
     */
    public boolean isAuthInProgress() {
        return isAuthInProgress;
    }

    /**
     * Checks if the device is valid, and if so whether the SDK level is valid.
     *
     * @return True if the device is supported, false otherwise.
     */
    public boolean isDeviceSupported() {
        // Both conditions must hold: a supported device and API level 19 or higher.
        if (validateDevice(mContext.getApplicationContext())) {
            return isValidSDKLevel();
        }

        return false;
    }

    /**
     * Verifies that there is a logged in user.
     */
    public boolean isLoggedIn() {
        // Uses PreferenceStore's login state, a separate check from the data-collection gate the
        // other API methods use; setExternalId relies on this one.
        return PreferenceStore.getInstance(getContext()).isLoggedIn();
    }

    /**
     * A single listener slot: registering replaces any earlier listener, and
     * unregisterAuthStateListener clears it.
     */
    public void registerAuthStateListener(AnonymousAuthenticationStateListener listener) {
        mAuthManager.listener = listener;
    }

    /**
     * Registers the push token, checking Google Play Services availability on the given activity
     * first. Use registerFirebaseToken(String token) instead.
     *
     * @param context Activity context, used to show the Play Services error dialog.
     */
    @Deprecated
    public void registerFirebaseToken(Activity context, String pushToken) {
        // The token is stored in key slot 1 before the emptiness check below, so even an empty
        // token is written there.
        new CredentialManager().storeKey(context.getApplicationContext(), pushToken, 1);

        GcmRegistrationStore registrationStore = new GcmRegistrationStore();
        registrationStore.registrationId = pushToken;
        if (TextUtils.isEmpty(registrationStore.registrationId)) {
            return;
        }

        boolean checkPlayServices = true;
        // Error codes for Google Play Services
        // SUCCESS - 0, SERVICE_MISSING - 1, SERVICE_VERSION_UPDATE_REQUIRED - 2, SERVICE_DISABLED
        // - 3 and SERVICE_INVALID - 9
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS stops the registration; for errors the user can resolve,
        // the Play Services dialog is shown with request code 52 on the given activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, 52).show();
            }
            checkPlayServices = false;
        }
        if (checkPlayServices) {
            registrationStore.registrationId =
                !TextUtils.isEmpty(registrationStore.registrationId) ?
                    registrationStore.registrationId :
                    registrationStore.getStoredRegistrationId(context);

            if (TextUtils.isEmpty(registrationStore.registrationId)) {
                // If there is no registered push token for this account in the preferences then
                // let's
                // register for push service
                new RegisterTask(registrationStore, "", context.getApplicationContext())
                    .execute(null, null, null);
            } else {
                // Store and broadcast happen only when nothing was synced yet or the ids differ
                // ignoring case: "AbC" against a synced "abc" does nothing.
                String lastSyncedGcmRegistrationId =
                    registrationStore.getLastSyncedRegistrationId(context);

                //    Check if we need to sync the registrationId with the server
                if (TextUtils.isEmpty(lastSyncedGcmRegistrationId) ||
                    !registrationStore.registrationId
                        .equalsIgnoreCase(lastSyncedGcmRegistrationId)) {
                    registrationStore.storeRegistrationId(context, registrationStore.registrationId);
                    registrationStore.broadcastRegistrationId(context);
                }
            }
        }
    }

    /**
     * legacyFlag is accepted for signature compatibility and ignored; the call is the
     * three-argument removeSubscription.
     */
    public void removeSubscription(final String eventName, final String usageDescription, boolean legacyFlag,
                                   final com.lorvivel.sdk.service.SubscriptionRequestCallbacks callbacks) {
        removeSubscription(eventName, usageDescription, callbacks);
    }

    /**
     * Nothing is sent for an empty lorvivelId or when logged out. The request outcome is only logged
     * and never returned to the caller.
     */
    public void sendFeedbackOnEvent(String lorvivelId, boolean isQuestionable) {
        // Both early exits are silent to the caller: nothing is reported and no request is sent.
        if (TextUtils.isEmpty(lorvivelId)) {
            String msgLog = "lorvivelId is empty," + getMethodName() + " can't be initiated.";
            return;
        }
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return;
        }

        PlaceholderReporter.getInstance().report(
            mContext, "Api Calls", "Sdk Internal Api Calls",
            getMethodName());

        // The result callback only logs; the caller has no way to learn whether the feedback
        // reached the server.
        NetworkRequestParams requestParams = new NetworkRequestParams(mContext,
                                                     EnvironmentConfig.getApiUrl(mContext),
                                                     1, new ResultCallback2() {
                                                                          @Override
                                                                          public void onResultSuccess(BaseResponseData data, Object extra) {
                                                                              Logger.log(mContext, Logger.Level.INFO, Logger.Category.DEFAULT,
                                                                                         Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()",
                                                                                         "SUCCESS");
                                                                          }

                                                                          @Override
                                                                          public void onResultError(String reason, Object extra) {
                                                                              Logger.log(mContext, Logger.Level.ERROR, Logger.Category.DEFAULT,
                                                                                         Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()",
                                                                                         StringUtils.concat("FAILED: ", reason));
                                                                              String msgLog = "Failed to send feedback to an event. Reason : " + reason;
                                                                          }
                                                                      }
        );
        // Carries the isQuestionable flag, unlike the static overload, which sends only the id.
        new FeedbackRequest(requestParams, lorvivelId, isQuestionable).send();
    }

    public void setAccessTokenReceiver(Context context, Class<?> appComponent) {
        // Records the app component class in PreferenceStore under the given context.
        PreferenceStore.getInstance(context).setAppComponentKey(context, appComponent);
    }

    @Override
    public void setAppSecret(String appSecret) {
        // Unlike setAppUid, there is no emptiness check: an empty secret is stored in slot 3 and
        // passed to the base class.
        new CredentialManager().storeKey(mContext, appSecret, 3);
        super.setAppSecret(appSecret);
    }

    @Override
    public void setAppUid(String appId) {
        // Empty ids are ignored.
        if (!TextUtils.isEmpty(appId)) {
            // Order matters: the uid is stored in slot 2, then updateTokenIfNeeded runs, and only
            // then does the base class receive the uid.
            new CredentialManager()
                .storeKey(getContext(), appId, 2);
            updateTokenIfNeeded(mContext);
            super.setAppUid(appId);
        }
    }

    public boolean setExternalId(String externalId) {
        // Uses isLoggedIn from PreferenceStore, not the data-collection gate; a logged-out user
        // gets false with nothing scheduled.
        if (!isLoggedIn()) {
            // The external id can only be sent for a logged in user.
            return false;
        }
        ExternalIDValidator validator = new ExternalIDValidator();
        // Unlike authenticate, an empty external id is not let through here: the validator alone
        // decides.
        boolean isValid = validator.isValid(externalId);
        if (!isValid) {
            String errorMessage = "setExternalId Failed: " + SDKUtils.errorCodeToString(27);

            return false;
        }

        // The id is sent as command 63 to CommandService through
        // DataCollectionUtils.scheduleCommand; true means the command was scheduled, not that it
        // was delivered.
        Intent sendExternalIdIntent = new Intent(mContext, CommandService.class);
        sendExternalIdIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 63);
        sendExternalIdIntent.putExtra("EXTRA_EXTERNAL_ID", externalId);
        DataCollectionUtils.scheduleCommand(mContext.getApplicationContext(), sendExternalIdIntent);

        return true;
    }

    /**
     * This method will simulate an event, by posting a test event to the API.
     *
     * @param eventName The requested event.
     * @param callbacks Notified on failure.
     */
    public void simulateAnEvent(String eventName, SimulateEventCallBack callbacks){
        // The logged-out failure is reported with a plain message rather than a code string.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            callbacks.onFailure(eventName, "User must be logged in before trying to simulate an event");
            return;
        }

        // Start and end are both the current time in whole seconds, so the simulated event has a
        // zero-length span.
        SimulateEventTask requesterTask =
            new SimulateEventTask(System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L,
                                  eventName, callbacks);
        Context context = mContext;
        if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
            requesterTask.callback.onFailure(requesterTask.eventName, SDKUtils.errorCodeToString(24));
        } else if (!new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context)
            .isExposedApiAllowed("api/events")) {
            requesterTask.callback.onFailure(requesterTask.eventName, SDKUtils.errorCodeToString(41));
        } else {
            // The event path is appended straight to the configured API base URL.
            String url = EnvironmentConfig.getApiUrl(context) + "api/events";
            JSONObject body = new JSONObject();
            // A JSON error is printed and the request still goes out with whatever fields were
            // already set.
            try {
                body.put("metadata", new JSONObject());
                body.put("timestamp", requesterTask.startTime);
                body.put("detectionTimestamp", requesterTask.endTime);
                body.put("name", requesterTask.eventName);
                body.put("test", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.getInstance(context.getApplicationContext())
                .log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.DEFAULT, "LorvivelApiClient", "simulateAnEvent()",
                            "PostEventCommand: " + requesterTask.eventName + " " + requesterTask.startTime);
            // Success goes through SyncResponseListener and errors through
            // SimulateEventErrorListener, both holding the task so its callback can be reached.
            SyncResponseListener responseListener =
                new SyncResponseListener(requesterTask, context, url);
            SimulateEventErrorListener errorListener = new SimulateEventErrorListener(requesterTask);
            NetworkRequest request = new NetworkRequest(null);
            request.url = url;
            request.httpMethod = 1;
            request.body = body;
            request.successListener = responseListener;
            request.errorListener = errorListener;
            Context appContext = context.getApplicationContext();
            if (TextUtils.isEmpty(request.url)) {
                throw new IllegalArgumentException("Missing url");
            }
            if (request.httpMethod == -1) {
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            }
            // Queued on the application context; this method returns before the request completes.
            NetworkRequestWrapper.addWrappedRequest(appContext, request);
        }
    }

    /**
     * Applies the foreground service setting if the user is logged in, and stores it.
     *
     * @param enabled True to run as a foreground service, false otherwise.
     */
    public void startLorvivelForeground(boolean enabled) {
        // The setting is applied only when data collection is enabled, but stored under
        // "lorvivel_as_foreground" either way, so it persists while not applied now.
        if (DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            LorvivelUtils.setForegroundService(enabled, mContext);
        }
        PreferenceStore.getInstance(getContext())
            .preferences.edit()
            .putBoolean("lorvivel_as_foreground", enabled).apply();
    }

    /**
     * Subscribes to an event with push delivery.
     *
     * @param eventName          The requested event.
     * @param eventIdentifier    A descriptor id of the event by which it could be recognized.
     * @param shouldSubscribe    Not used.
     * @param subscriptionStatus Notified of the result.
     * @deprecated Use subscribeToEvent(String, String, SubscriptionRequestCallbacks).
     */
    @Deprecated
    public void subscribeToEvent(final String eventName, final String eventIdentifier,
                                 boolean shouldSubscribe,
                                 final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // shouldSubscribe is ignored; this always subscribes with push delivery.
        subscribeToEvent(eventName, eventIdentifier, subscriptionStatus);
    }

    /**
     * Unregister the listener for anonymous authentication state changes.
     */
    public void unregisterAuthStateListener() {
        // Clears the manager's only listener slot, whichever listener was registered.
        mAuthManager.listener = null;
    }

    /**
     * Removes a subscription to an event.
     *
     * @param eventName          The requested event.
     * @param eventDisplayName   The identifier of the subscription.
     * @param subscriptionStatus Notified of the result.
     */
    public void removeSubscription(final String eventName, final String eventDisplayName,
                                   final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";

            // Reported synchronously on the calling thread.
            subscriptionStatus.onFailure(eventName, new Bundle(), 24);
            return;
        }

        // The five-argument subscribeAux is used with a null webhook, so the removal is sent as
        // PUSH.
        subscribeAux(eventName, eventDisplayName, subscriptionStatus, null, false);
    }


    /**
     * Subscribes to an event with push delivery.
     *
     * @param eventName          The requested event.
     * @param eventDisplayName   The identifier of the subscription.
     * @param subscriptionStatus Notified of the result.
     */
    public void subscribeToEvent(final String eventName,
                                 final String eventDisplayName,
                                 final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // Passes a null webhook, so the push method needs none.
        subscribeToEvent(eventName, eventDisplayName, SubscriptionMethod.PUSH, null, subscriptionStatus);
    }

    public LorvivelApiClient(Context context) {
        // The application context is set before init, which reads it through mContext and
        // getContext; a null context throws here.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Subscribes to an event with the given method.
     *
     * @param eventName          The requested event.
     * @param eventDisplayName   The identifier of the subscription.
     * @param method             The subscription method for the event.
     * @param subscriptionStatus Notified of the result.
     */
    public void subscribeToEvent(final String eventName,
                                 final String eventDisplayName,
                                 final SubscriptionMethod method,
                                 final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            Bundle bundle = new Bundle();
            String errorText = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            bundle.putString("result", errorText);
            // Logged out is reported as 24 with the message under "result".
            subscriptionStatus.onFailure(eventName, bundle, 24);
            String msgLog = errorText;
            return;
        }

        // No webhook is passed, so a WEBHOOK or ALL method here is refused with 18 inside
        // subscribeAux.
        subscribeAux(eventName, eventDisplayName, subscriptionStatus, null, method, true);
    }

    public static void setUserAttribute(Context context, String key, @NonNull String[] values)
        throws InvalidUserAttributeException {
        UserAttribute attr = new StringArrayAttribute();
        attr.setAttribute(key, values);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    public static void setUserAttribute(Context context, String key, @NonNull int value)
        throws InvalidUserAttributeException {
        // The int is boxed and validated by IntegerAttribute; a rejected value throws before
        // anything is stored.
        UserAttribute<Integer> attr = new IntegerAttribute();
        attr.setAttribute(key, value);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    /**
     * Runs on the background executor. Checks in order: logged out 24, an existing subscription
     * with the same display name 40, blacklisted event 11, WEBHOOK or ALL without a webhook url
     * when subscribing 18; only then is the request sent. The logged-out failure is called on the background
     * thread, while the other failures are posted to the main thread.
     */
    private void subscribeAux(final String eventName, final String eventDisplayName, final
                                  com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus,
                              final String webHookUrl,
                              final SubscriptionMethod method,
                              final boolean shouldSubscribe) {
        // Every check and the request run on the shared background executor under the task name
        // "subscribeAux", so this method returns before any callback.
        BackgroundExecutor.getInstance().execute(mContext, "subscribeAux", new Runnable() {
            @Override
            public void run() {
                // User isn't logged in yet, or has logged out.
                if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
                    subscriptionStatus.onFailure(eventName, new Bundle(), 24);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return;
                }

                EventSubscriberTable table = EventSubscriberTable.getInstance();
                // Existing subscription identifiers for this event and the current app uid. Stored
                // ["morning"] with a new subscribe for "morning" fails with 40; "evening" goes on.
                // A null display name matches nothing.
                ArrayList<String> eventsSubscribed =
                    table.getSubscriptions(mContext, eventName, LorvivelApiClient.this.getAppUid());
                // Only a subscribe is refused for an identifier already stored; a removal needs it.
                if (shouldSubscribe && eventsSubscribed.size() > 0) {
                    for (String id : eventsSubscribed) {
                        if (id.equals(eventDisplayName)) {
                            if (subscriptionStatus != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        subscriptionStatus
                                            .onFailure(eventName, new Bundle(), 40);
                                    }
                                });
                            }
                            return;
                        }
                    }
                }

                PreferenceStore preferenceStore = PreferenceStore.getInstance(mContext);
                // The blacklist flag is per event name and applies to both subscribing and
                // removal: with "KEY_SUBSCRIPTION_BLACK_LIST_" plus the name set to true, the call
                // fails with 11.
                String key = "KEY_SUBSCRIPTION_BLACK_LIST_" + eventName;
                if (preferenceStore.preferences.getBoolean(key, false)) {
                    String msgLog = "Event " + eventName
                        + " isn't a valid Acme event, can't subscribe to this event.";
                    if (subscriptionStatus != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                subscriptionStatus
                                    .onFailure(eventName, new Bundle(), 11);
                            }
                        });
                    }
                    return;
                }

                // The user needs to add a web hook if the event method is distinct to
                // push
                if (shouldSubscribe && TextUtils.isEmpty(webHookUrl) &&
                    (SubscriptionMethod.ALL.equals(method) ||
                        SubscriptionMethod.WEBHOOK.equals(method))) {
                    final Bundle resultData = new Bundle();
                    resultData.putString("result",
                                         "Invalid method - " + method.name() + ", webhookId not defined");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (subscriptionStatus != null) {
                                subscriptionStatus.onFailure(eventName, resultData, 18);
                            }
                        }
                    });
                    return;
                }

                // An empty display name falls back to the event name, the action string chooses
                // register or unregister, and the usage description is a fixed text built from the
                // event name.
                SubscriptionRequest.Builder builder = new SubscriptionRequest.Builder(
                    TextUtils.isEmpty(eventDisplayName) ? eventName : eventDisplayName,
                    eventName, shouldSubscribe ?
                                        "com.lorvivel.android.ACTION_REGISTER_EVENT" :
                                        "com.lorvivel.android.ACTION_UNREGISTER_EVENT",
                    "Sample usage description for " + eventName, method,
                    webHookUrl, getAppUid());
                SubscriptionRequest request = builder.build();

                try {
                    PlaceholderReporter.getInstance().report(mContext,
                                                             "Api Calls",
                                                             "Sdk Internal Api Calls",
                                                             shouldSubscribe ?
                                                                      "subscribeToEvent" :
                                                                      "removeSubscription");
                    // Results come back through the binder stub, which posts them to the main
                    // thread; a RemoteException from the executor is reported as 4.
                    new SubscriptionRequestExecutor(getContext()).executeRequest(request,
                                                                                 createRequestCallbackStub(
                                                                                     subscriptionStatus));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    if (subscriptionStatus != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                subscriptionStatus
                                    .onFailure(eventName, new Bundle(), 4);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Removes a subscription to an event with the given method.
     *
     * @param eventName          The requested event.
     * @param eventDisplayName   The identifier of the subscription.
     * @param method             The subscription method for the event.
     * @param subscriptionStatus Notified of the result.
     */
    public void removeSubscription(final String eventName,
                                   final String eventDisplayName,
                                   final SubscriptionMethod method,
                                   final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            // Logged out is reported synchronously with 24 and no request is made.
            subscriptionStatus.onFailure(eventName, new Bundle(), 24);
            String msgLog = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            return;
        }

        // shouldSubscribe is false, so the webhook check in subscribeAux is skipped and any
        // method, with a null url, is allowed for removal.
        subscribeAux(eventName, eventDisplayName, subscriptionStatus, null, method, false);
    }

    public static void setUserAttribute(Context context, String key, @NonNull int[] values)
        throws InvalidUserAttributeException {
        // The raw array is passed to IntArrayUserAttribute, which decides whether it is valid.
        UserAttribute attr = new IntArrayUserAttribute();
        attr.setAttribute(key, values);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    /**
     * Subscribes to an event with webhook delivery.
     *
     * @param eventName          The requested event.
     * @param eventDisplayName   The identifier of the subscription.
     * @param webHookUrl         The webhook id.
     * @param subscriptionStatus Notified of the result.
     */
    public void subscribeToEvent(final String eventName,
                                 final String eventDisplayName,
                                 final String webHookUrl,
                                 final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // WEBHOOK needs a non-empty url; an empty or null one fails with 18 inside subscribeAux.
        subscribeToEvent(eventName, eventDisplayName, SubscriptionMethod.WEBHOOK, webHookUrl, subscriptionStatus);
    }

    public static void setUserAttribute(Context context, String key, @NonNull float value)
        throws InvalidUserAttributeException {
        // The float is boxed and validated by FloatUserAttribute before storage.
        UserAttribute<Float> attr = new FloatUserAttribute();
        attr.setAttribute(key, value);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    /**
     * Subscribes to an event with the given method and webhook id.
     *
     * @param eventName          The requested event.
     * @param eventDisplayName   The identifier of the subscription.
     * @param method             The subscription method for the event.
     * @param webhookUrl         The webhook id, required for the WEBHOOK and ALL methods.
     * @param subscriptionStatus Notified of the result.
     */
    public void subscribeToEvent(final String eventName,
                                 final String eventDisplayName,
                                 final SubscriptionMethod method,
                                 final String webhookUrl,
                                 final com.lorvivel.sdk.service.SubscriptionRequestCallbacks subscriptionStatus) {
        // User isn't logged in yet, or has logged out.
        if (!DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            Bundle bundle = new Bundle();
            String errorText = "User isn't logged in, " + getMethodName() + " can't be initiated.";
            bundle.putString("result", errorText);
            // This overload reports logged out as 7, while the four-argument method-based overload
            // reports 24.
            subscriptionStatus.onFailure(eventName, bundle, 7);
            String msgLog = errorText;
            return;
        }

        // Unlike the method-only overload, the url is passed on, so WEBHOOK and ALL can succeed
        // here.
        subscribeAux(eventName, eventDisplayName, subscriptionStatus, webhookUrl, method, true);
    }

    public static void setUserAttribute(Context context, String key, @NonNull float[] values)
        throws InvalidUserAttributeException {
        // The array is handed to FloatArrayUserAttribute for validation and storage.
        UserAttribute attr = new FloatArrayUserAttribute();
        attr.setAttribute(key, values);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    public static void setUserAttribute(Context context, String key, @NonNull Date value)
        throws InvalidUserAttributeException {
        // DateUserAttribute receives the Date itself; setAttribute may throw
        // InvalidUserAttributeException.
        UserAttribute<Date> attr = new DateUserAttribute();
        attr.setAttribute(key, value);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    public static void setUserAttribute(Context context, String key, @NonNull boolean value)
        throws InvalidUserAttributeException {
        // The boolean is boxed and stored through BooleanUserAttribute.
        UserAttribute<Boolean> attr = new BooleanUserAttribute();
        attr.setAttribute(key, value);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    public static void setUserAttribute(Context context, String key, @NonNull boolean[] values)
        throws InvalidUserAttributeException {
        // BooleanArrayUserAttribute receives the raw array and validates it.
        UserAttribute attr = new BooleanArrayUserAttribute();
        attr.setAttribute(key, values);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    public static void setUserAttribute(Context context, String key, @NonNull Date[] values)
        throws InvalidUserAttributeException {
        // A null or empty array is rejected here with the key named in the message, before any
        // element is read.
        if (values == null || values.length == 0) {
            throw new InvalidUserAttributeException("Value can't be null or empty, property: \"" + key + "\"");
        }
        String[] stringValues = new String[values.length];
        SimpleDateFormat formatter = new SimpleDateFormat();
        for (int i = 0; i < stringValues.length; i++) {
            formatter.format(values[i].getTime());
            stringValues[i] = values[i].toString();
        }
        // The original Date array, not the strings built above, is what DateArrayAttribute
        // receives.
        UserAttribute attr = new DateArrayAttribute();
        attr.setAttribute(key, values);
        LorvivelUtils.setUserAttribute(context, attr);
    }

    /**
     * Static variant for callers without a client: it returns silently on a null context, an empty
     * id, or disabled data collection, makes no usage report, and only logs the result.
     */
    public static void sendFeedbackOnEvent(final Context context, String lorvivelId) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(lorvivelId)) {
            context.getClass().getSimpleName();
            return;
        }
        if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
            context.getClass().getSimpleName();
            return;
        }

        // This constructor takes an extra null argument before the callback, unlike the instance
        // method's request parameters.
        NetworkRequestParams requestParams = new NetworkRequestParams(context,
                                                     EnvironmentConfig.getApiUrl(context),
                                                     1, null, new ResultCallback2() {
                                                                          @Override
                                                                          public void onResultSuccess(BaseResponseData data, Object extra) {
                                                                              Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT,
                                                                                         Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()",
                                                                                         "SUCCESS");
                                                                          }

                                                                          @Override
                                                                          public void onResultError(String reason, Object extra) {
                                                                              Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT,
                                                                                         Logger.Type.CALLBACK, "LorvivelApiClient", "sendFeedbackOnEvent()",
                                                                                         StringUtils.concat("FAILED: ", reason));
                                                                              String msgLog = "Failed to send feedback to an event. Reason : " + reason;
                                                                          }
                                                                      }
        );
        new FeedbackRequest(requestParams, lorvivelId).send();
    }

    public void registerFirebaseToken(String pushToken) {
        // Same flow as the deprecated overload without the Play Services check: the token goes
        // into slot 1 first, then the sync decision runs on the application context.
        Context context = getContext();
        new CredentialManager().storeKey(context, pushToken, 1);

        GcmRegistrationStore registrationStore = new GcmRegistrationStore();
        Context appContext = mContext.getApplicationContext();
        registrationStore.registrationId = pushToken;
        if (TextUtils.isEmpty(registrationStore.registrationId)) {
            return;
        }

        registrationStore.registrationId =
            !TextUtils.isEmpty(registrationStore.registrationId) ?
                registrationStore.registrationId :
                registrationStore.getStoredRegistrationId(appContext);

        String lastSyncedGcmRegistrationId =
            registrationStore.getLastSyncedRegistrationId(appContext);

        //    Check if we need to sync the registrationId with the server
        if (TextUtils.isEmpty(lastSyncedGcmRegistrationId) ||
            !registrationStore.registrationId.equalsIgnoreCase(lastSyncedGcmRegistrationId)) {
            // Runs only when nothing was synced or the id differs from the last synced one
            // ignoring case; the id is stored first, then broadcast.
            registrationStore.storeRegistrationId(appContext, registrationStore.registrationId);
            registrationStore.broadcastRegistrationId(appContext);
        }
    }
}
