/*
 * Manages a single bound-service connection: connect checks that the target package is installed,
 * binds to a fixed service class in it and starts a timeout on the main thread, then the
 * ServiceConnection hands the binder to serviceConnected or clears it in serviceDisconnected.
 * Whichever of connection or timeout comes first wins; mAborted makes a later connection silent,
 * and removeAllDelayedRunnables stops a pending timeout. disconnect unbinds and resets state so
 * that connect can be called again.
 */
package com.lorvivel.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.lorvivel.sdk.util.Builder;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.SdkController;

/**
 * Binds to LorvivelService in a given package and reports the outcome through ConnectionCallbacks.
 * mConnecting, mAborted and mLorvivelServiceBinder together track the attempt.
 */
public class LorvivelApiClient
{
    public Context mContext;

    /**
     * May be null; every notification checks it first.
     */
    public ConnectionCallbacks mConnectionCallbacks;
    public boolean mAborted;
    public boolean mConnecting;
    /**
     * True only after bindService returned without throwing; disconnect unbinds only then, and
     * clears it first so an exception from unbindService cannot lead to a second unbind.
     */
    private boolean mBound;
    public ILorvivelServiceBinder mLorvivelServiceBinder = null;

    @Deprecated
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            LorvivelApiClient.this.serviceDisconnected();
        }
        
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            LorvivelApiClient.this.serviceConnected(binder);
        }
    };
    public String mAppUid = null;
    public String mAppSecret = null;

    public Handler mHandler;
    /**
     * 60000 ms, that is 60 seconds from connect until the timeout check.
     */
    public final long mTimeout;

    @Deprecated
    public interface ConnectionCallbacks {
        /**
         * Every failure path in connect passes 4: the timeout, a package that is not installed,
         * and an exception from bindService.
         */
        void onFailedToConnect(int i);

        void onConnected();
    }
    
    @Deprecated
    public LorvivelApiClient(final Builder builder) {
        this.mTimeout = 60000L;
        this.mContext = builder.getContext();
        this.mConnectionCallbacks = builder.mConnectionCallbacks;
        this.mConnecting = false;
        this.mAborted = false;
    }

    public LorvivelApiClient() {
        // Leaves the context, callbacks and handler null.
        this.mTimeout = 60000L;
    }

    @Deprecated
    private void serviceDisconnected() {
        // Only clears state; no callback tells the caller, and mBound stays true so disconnect
        // still unbinds.
        this.mLorvivelServiceBinder = null;
        this.mConnecting = false;
        this.removeAllDelayedRunnables();
    }

    @Deprecated
    public void connect() {
        this.connect("com.lorvivel.weave");
    }
    
    @Deprecated
    public void disconnect() {
        try {
            if (this.mBound) {
                this.mBound = false;
                this.mContext.unbindService(this.mServiceConnection);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cancels a pending timeout so that a deliberate disconnect is not reported as a failure.
        this.removeAllDelayedRunnables();
        this.mLorvivelServiceBinder = null;
        this.mConnecting = false;
    }

    public String getAppSecret() {
        return this.mAppSecret;
    }

    @Deprecated
    public String getAppUid() {
        return this.mAppUid;
    }

    public Context getContext() {
        return this.mContext;
    }
    
    @Deprecated
    public ILorvivelServiceBinder getLorvivelServiceBinder() {
        return this.mLorvivelServiceBinder;
    }

    @Deprecated
    public boolean isConnected() {
        return this.mServiceConnection != null && this.mLorvivelServiceBinder != null;
    }

    @Deprecated
    public boolean isConnecting() {
        return this.mConnecting;
    }
    
    @Deprecated
    public void removeAllDelayedRunnables() {
        if (this.mHandler != null) {
            // A null token removes every pending runnable and message on this handler, here the
            // timeout posted by connect.
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Deprecated
    public void serviceConnected(final IBinder binder) {
        this.mLorvivelServiceBinder = ILorvivelServiceBinder.Stub.asInterface(binder);
        this.mConnecting = false;
        this.removeAllDelayedRunnables();
        // If the timeout has already fired, the binder is still stored and isConnected becomes
        // true, but onConnected is not called. Example: the service connects at 70 s; at 60 s
        // onFailedToConnect(4) ran and set mAborted, so the caller hears only the failure.
        if (!this.mAborted && this.mConnectionCallbacks != null) {
            this.mConnectionCallbacks.onConnected();
        }
    }

    public void setAppSecret(final String mAppSecret) {
        this.mAppSecret = mAppSecret;
    }

    public void setAppUid(final String mAppUid) {
        this.mAppUid = mAppUid;
    }

    @Deprecated()
    public void connect(final String s) {
        // Cleared so that an abort from an earlier attempt does not silence this one.
        this.mAborted = false;
        if (this.mServiceConnection == null) {
            throw new IllegalStateException("you are not allowed to call connect() without specifying connection callbacks!");
        }
        if (this.mHandler == null) {
            // Created once on the main looper, so the timeout runnable runs on the main thread,
            // where ServiceConnection callbacks also arrive.
            this.mHandler = new Handler(this.mContext.getMainLooper());
        }
        if (this.mContext != null && DataCollectionUtils.isDataCollectionEnabled(mContext)) {
            SdkController.getInstance().initDataCollectors(this.mContext.getApplicationContext());
        }
        this.mConnecting = true;
        // Drops the timeout of any earlier attempt so that only one is pending.
        this.removeAllDelayedRunnables();
        // Reports a failure if the service has not connected before the timeout.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if neither serviceConnected nor an early failure path has already
                // cleared mConnecting.
                if (!LorvivelApiClient.this.isConnected() && LorvivelApiClient.this.mConnecting) {
                    if (LorvivelApiClient.this.mConnectionCallbacks != null) {
                        LorvivelApiClient.this.mConnectionCallbacks.onFailedToConnect(4);
                    }
                    LorvivelApiClient.this.mAborted = true;
                    LorvivelApiClient.this.mConnecting = false;
                }
            }
        }, this.mTimeout);
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(s, "com.lorvivel.android.service.LorvivelService"));
        // Fails at once; the timeout stays posted, but it finds mConnecting false and does
        // nothing.
        if (!Utils.isPackageInstalled(s, this.mContext)) {
            if (this.mConnectionCallbacks != null) {
                this.mConnectionCallbacks.onFailedToConnect(4);
            }
            this.mConnecting = false;
            
            return;
        }
        try {
            // BIND_AUTO_CREATE: the service is created if it is not already running.
            this.mContext.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
            this.mBound = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if (this.mConnectionCallbacks != null) {
                this.mConnectionCallbacks.onFailedToConnect(4);
            }
            this.mConnecting = false;
        }
    }
}
