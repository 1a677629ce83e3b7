/*
 * Runs an anonymous authentication state machine, saved as an enum ordinal under KEY_AUTH_STATE,
 * and keeps sending push-token requests until a complete-sync broadcast arrives, the attempts run
 * out or ten minutes pass. startPushAuthentication resets the counters and registers syncReceiver.
 * It schedules retries through JobScheduler on API 21+ or through an exponential AlarmManager
 * alarm on older devices, then sends the first request. Each sendPushRequest either ends the cycle
 * (already authenticated, logged in or expired) or posts a SilentTokenRequest tagged
 * "pushRequestTag". Every state change is saved and posted to the listener on the main thread.
 */
package com.lorvivel.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.authentication.PushRequestJobService;
import com.lorvivel.android.authentication.PushRequestReceiver;
import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.standalonesdk.util.SDKUtils;

public class AuthenticationManager implements AnonymousAuthenticationStateListener {

	public PreferenceStore preferenceStore;

	/**
	 * Holds the request built by the most recent sendPushRequest call.
	 */
	public SilentTokenRequest pushRequestTask;
	public String accessToken;
	public String appUid;
	public String pendingToken;
	public AuthenticationState authState;
	/**
	 * Set by startPushAuthentication and copied into the job extras and the retry alarm intent.
	 */
	public String requestCode;

	public PushRequestReceiver retryReceiver;
	public IntentFilter retryFilter;
	public Context receiverContext;
	public Context context;
	/**
	 * Registered on the application context by startPushAuthentication. When the complete-sync
	 * action arrives, it ends the cycle through onAuthenticationCompleted. The action is matched
	 * without regard to case.
	 */
	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_COMPLETE_SYNC_CALLED")) {
				onAuthenticationCompleted(context);
			}
		}
	};

	public Handler mainHandler;
	/**
	 * Reads authState when it runs, not when it is posted. After several quick changes, each post
	 * reports the latest state.
	 */
	public Runnable stateRunnable;
	public AnonymousAuthenticationStateListener listener;

	/**
	 * Created lazily by getInstance and then kept for the process.
	 */
	public static AuthenticationManager instance;
	public Context alarmContext;
	public AlarmState alarmState;
	/**
	 * When true, sendPushRequest skips its already-authenticated shortcut.
	 */
	public boolean sendingDisabled;

	/**
	 * Counts sendPushRequest calls since the last startPushAuthentication. isAuthExpired compares
	 * this count against its limit.
	 */
	public int requestAttempts;
	public JobScheduler jobScheduler;

	public AuthenticationManager(final Context context) {
		preferenceStore = PreferenceStore.getInstance(context);

		int authStateIdx = preferenceStore.preferences.getInt("KEY_AUTH_STATE", -1);
		// A stored -1 means nothing was saved, so the state is NotAuthenticated. Any other value
		// is used as an index into AuthenticationState.values(), so reordering the enum changes
		// what saved values mean.
		authState = authStateIdx == -1 ? AuthenticationState.NotAuthenticated : AuthenticationState.values()[authStateIdx];

		// With data collection enabled, an unauthenticated state is raised to
		// AuthenticatedAnonymously and saved directly. mainHandler does not exist yet, so no
		// listener is told.
		if(DataCollectionUtils.isDataCollectionEnabled(context) && !isAuthenticated()) {
			authState = AuthenticationState.AuthenticatedAnonymously;
			preferenceStore.setAuthState(authState);
		}

		mainHandler = new Handler(Looper.getMainLooper());
		stateRunnable = new Runnable() {
			@Override
			public void run() {
				if(listener != null) {
					listener.onStateChanged(authState);
				}
			}
		};
	}

	/**
	 * The context is used only on the first call, which builds the instance.
	 */
	public static AuthenticationManager getInstance(Context context) {
		if(instance == null) {
			instance = new AuthenticationManager(context);
		}

		return instance;
	}

	public void startPushAuthentication(final Context context, final String requestCode) {
		final Context appContext = context.getApplicationContext();

		Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "startPushAuthentication()", "");

		// A cycle already in progress is cancelled first, so its job, alarm and in-flight request
		// do not overlap the new ones.
		if(authState.equals(AuthenticationState.AccessTokenRequested)) {
			cancelPushRequest(appContext);
		}

		this.requestCode = requestCode;
		requestAttempts = 0;
		// This starts the ten-minute window that isAuthExpired checks.
		preferenceStore.preferences.edit().putLong("KEY_FIRST_PUSH_REQUEST_AT", System.currentTimeMillis()).apply();
		// Resetting to NotAuthenticated matters: if the state were left authenticated or failed,
		// the first sendPushRequest would end the cycle at once.
		onStateChanged(AuthenticationState.NotAuthenticated);

		IntentFilter intentFilter = new IntentFilter("com.lorvivel.android.ACTION_COMPLETE_SYNC_CALLED");

		// A registration left by an earlier start is dropped first, so the receiver is registered once.
		unregisterSyncReceiver();
		// On API 33+ the flagged overload is used. RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out of syncReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(syncReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(syncReceiver, intentFilter);
		}
		// unregisterSyncReceiver treats a non-null receiverContext as meaning the receiver is
		// registered.
		receiverContext = appContext;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Context applicationContext = appContext.getApplicationContext();
			jobScheduler = (JobScheduler) applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

			// This job id must match the one cancelled in cancelPushRequest.
			JobInfo.Builder builder = new JobInfo.Builder(802160651,
					new ComponentName(applicationContext, PushRequestJobService.class));

			PersistableBundle extras = new PersistableBundle();
			extras.putString("REQUEST_TAG", "pushRequestTag");
			extras.putString("REQUEST_CODE", this.requestCode);
			builder.setExtras(extras);

			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
			// The first job runs no earlier than 180000 ms (three minutes). When a run asks to
			// reschedule, JobScheduler backs off exponentially from the same base.
			builder.setMinimumLatency(180000L);
			builder.setBackoffCriteria(180000L,
					JobInfo.BACKOFF_POLICY_EXPONENTIAL);

			jobScheduler.schedule(builder.build());

			Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequestJob()", null);

		} else {
			scheduleRetryAlarm(appContext);
		}

		// The first request goes out at once; the job or alarm only covers later retries. The
		// callback only logs the result.
		sendPushRequest(appContext, this.requestCode, new ResultCallback2() {
			@Override
			public void onResultError(String errorMsg, Object others) {
				Logger.log(appContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Failed: " + errorMsg);
			}

			@Override
			public void onResultSuccess(BaseResponseData responseData, Object others) {
				Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, "AuthenticateManager", "sendPushRequest()", "Success");
			}
		});
	}

	public AuthenticationState getAuthState() {
		return authState;
	}

	/**
	 * Retry path for devices below Lollipop. Each call adds one attempt and replaces the single
	 * outstanding alarm.
	 */
	public void scheduleRetryAlarm(Context context) {
		final Context appContext = context.getApplicationContext();
		// The retry receiver is registered once per alarm cycle. cancelPushRequest clears
		// alarmState, so the next cycle registers it again.
		if (alarmState == null) {
			alarmState = new AlarmState(appContext);
			retryReceiver = new PushRequestReceiver();
			retryFilter = new IntentFilter("action.alarm.retry_push_request");
			appContext.registerReceiver(retryReceiver, retryFilter);
		}

		alarmContext = appContext;

		// each retry doubles the delay, starting from three minutes
		alarmState.attempts += 1L;
		// The previous pending intent is cancelled before it is replaced, so only the newest alarm
		// stays set.
		alarmState.alarmManager.cancel(alarmState.pendingIntent);
		alarmState.retryIntent = new Intent(appContext, PushRequestReceiver.class);
		alarmState.retryIntent.setAction("action.alarm.retry_push_request");
		alarmState.retryIntent.putExtra("REQUEST_CODE", requestCode);
		alarmState.pendingIntent = PendingIntent.getBroadcast(appContext, 0, alarmState.retryIntent, 0);
		AlarmManager alarmManager = alarmState.alarmManager;
		// attempts 1 gives 2^0 * 180000 = 180000 ms. attempts 2 gives 360000 ms, and attempts 3
		// gives 720000 ms.
		long delay = (long) Math.pow(2.0, alarmState.attempts - 1L) * 180000L;
		// ELAPSED_REALTIME counts from boot, so changes to the wall clock do not move the alarm.
		// It also does not wake a sleeping device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, alarmState.pendingIntent);

		Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "schedulePushRequest()", null);
	}

	/**
	 * Stores accessToken in credential slot 1 through CredentialManager. When accessToken is
	 * empty, the Firebase token from preferences goes into the same slot instead.
	 */
	public final void requestAccessToken(Context context) {
		if (!TextUtils.isEmpty(accessToken)) {
			CredentialManager credentialManager = new CredentialManager();
			credentialManager.storeKey(context, accessToken, 1);
		} else {
			String key = PreferenceStore.getInstance(context).getFirebaseToken();
			CredentialManager credentialManager = new CredentialManager();
			credentialManager.storeKey(context,key, 1);
		}
	}

	/**
	 * Clearing receiverContext makes a second call do nothing, so the call can be repeated.
	 */
	public final void unregisterSyncReceiver() {
		if (receiverContext != null && syncReceiver != null) {
			receiverContext.unregisterReceiver(syncReceiver);
			receiverContext = null;
		}
	}

	@Override
	synchronized public void onStateChanged(AuthenticationState state) {
		authState = state;
		preferenceStore.preferences.edit().putInt("KEY_AUTH_STATE", authState.ordinal()).apply();
		mainHandler.postAtFrontOfQueue(stateRunnable);
	}

	/**
	 * Cancels every retry source: tagged Volley requests, plus the job or the alarm.
	 * requestAttempts is left as is.
	 */
	public void cancelPushRequest(final Context context) {
		final Context appContext = context.getApplicationContext();

		final VolleyHelper volleyHelper = VolleyHelper.getInstance(appContext);
		// Drops any Volley request tagged by sendPushRequest.
		volleyHelper.requestQueue.cancelAll("pushRequestTag");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (jobScheduler != null) {
				jobScheduler.cancel(802160651);
				Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() cancel job service", null);
			} else {
				Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() JobScheduler is null", null);
			}
		} else {
			if (alarmContext != null) {
				// alarmContext is non-null only after scheduleRetryAlarm has registered
				// retryReceiver.
				alarmContext.unregisterReceiver(retryReceiver);
				alarmContext = null;
			}

			if (alarmState != null) {
				alarmState.attempts = 0L;
				alarmState.alarmManager.cancel(alarmState.pendingIntent);
				// Dropping alarmState makes the next scheduleRetryAlarm register the receiver
				// again and start from three minutes.
				alarmState = null;
			}
			Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "cancelPushRequest() cancel push request alarm", null);
		}
	}

	public void onAuthenticationCompleted(Context context) {
		Context applicationContext = context.getApplicationContext();
		// Retries are cancelled before anything else, so no further request goes out after
		// success.
		cancelPushRequest(applicationContext);

		Intent broadcastIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
		// The broadcast is explicit, so only LorvivelReceiver in this app gets it.
		broadcastIntent.setComponent(new ComponentName(applicationContext, LorvivelReceiver.class));
		applicationContext.sendBroadcast(broadcastIntent);
		PreferenceStore.getInstance(applicationContext).preferences.edit().putLong("KEY_SET_LOGIN_TIME", System.currentTimeMillis()).apply();

		onStateChanged(AuthenticationState.AuthenticatedAnonymously);

		// Called from inside syncReceiver's own onReceive when triggered by the broadcast, which
		// Android permits.
		unregisterSyncReceiver();
		Logger.log(applicationContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "authenticationCompleted()", null);
	}

	public void resetAuthState() {
		onStateChanged(AuthenticationState.NotAuthenticated);
	}

	public final boolean isAuthenticatedOrFailed() {
		// True for AuthenticatedAnonymously, Authenticated and FailedReceivingAccessToken.
		return isAuthenticated() || (AuthenticationState.FailedReceivingAccessToken.equals(authState));
	}

	public final boolean isAuthenticated() {
		return (AuthenticationState.AuthenticatedAnonymously.equals(authState)
				|| (AuthenticationState.Authenticated.equals(authState)));
	}

	public final boolean isAuthExpired() {
		// Checked after the increment in sendPushRequest, so the eleventh attempt is the first to
		// count as expired.
		final boolean maxAttemptsReached = requestAttempts > 10;
		// 600000 ms is ten minutes after KEY_FIRST_PUSH_REQUEST_AT. If that key was never stored,
		// the default 0 makes any current time count as expired.
		final boolean isAuthExpired = System.currentTimeMillis() - preferenceStore.preferences.getLong("KEY_FIRST_PUSH_REQUEST_AT", 0L) > 600000L;

		return isAuthExpired || maxAttemptsReached;
	}

	public void sendPushRequest(final Context context, String requestCode, final ResultCallback2 resultCallback2) {

		// Counted before any check, so calls that return early still use up an attempt.
		requestAttempts++;
		final Context appContext = context.getApplicationContext();

		// check if the user is logged in first.
		if (!sendingDisabled && (isAuthenticatedOrFailed() || PreferenceStore.getInstance(appContext).isLoggedIn())) {
			String errorCodeString = "Authentication completed";

			if (resultCallback2 != null) {
				resultCallback2.onResultError(errorCodeString, null);
			}

			Logger.log(appContext, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "sendPushRequest()", "already authenticated");
			cancelPushRequest(appContext);
			return;
		}

		if (isAuthExpired()) {
			String errorCodeString = "Authentication expired";
			if (resultCallback2 != null) {
				resultCallback2.onResultError(errorCodeString, null);
			}

			Context applicationContext = context.getApplicationContext().getApplicationContext();
			cancelPushRequest(applicationContext);
			unregisterSyncReceiver();

			// This can be true only when sendingDisabled is set; otherwise the first branch would
			// already have returned.
			if(isAuthenticatedOrFailed()) {
				Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "authenticationFailed()", "already authenticated");
			} else {
				Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "authenticationFailed()", null);
				applicationContext.sendBroadcast(new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED"));
				// The failure broadcast goes out once, because later calls find the failed state
				// and take the first branch.
				onStateChanged(AuthenticationState.FailedReceivingAccessToken);
			}

			return;
		}

		if (appContext != null) {
			ErrorCodeResult parser2 = new ErrorCodeResult(requestCode);

			NetworkRequestParams requestParams = new NetworkRequestParams(appContext,
					EnvironmentConfig.getApiUrl(context),
					Request.Method.POST,
					null,
					resultCallback2);

			pushRequestTask = new SilentTokenRequest(requestParams, parser2);
			// When the request is not allowed, error code 41 is reported through the callback with
			// the endpoint text, and nothing is sent.
			if (pushRequestTask.isAllowed()) {
				// cancelPushRequest finds and drops in-flight requests by this tag.
				NetworkRequest httpRequest = pushRequestTask.buildRequest((Object) "pushRequestTag");
				NetworkRequestWrapper.addWrappedRequest(pushRequestTask.request.context.getApplicationContext(), httpRequest);
			} else {
				String errorMessage = pushRequestTask.getEndpoint() + " error code:41 " + SDKUtils.errorCodeToString(41);
				if (resultCallback2 != null) {
					resultCallback2.onResultError(errorMessage, null);
				}
			}
		}

		// Reached whether the request was sent or refused as not allowed.
		onStateChanged(AuthenticationState.AccessTokenRequested);
	}

}
