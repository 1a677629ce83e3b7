package com.lorvivel.sdk.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback handed to ILorvivelServiceBinder.getPermissions. Nothing in the SDK calls a
 * method on it; only the binder is passed on.
 */
public interface GetPermissionsRequestCallbacks extends IInterface {

    abstract class Stub extends Binder implements GetPermissionsRequestCallbacks {
        public static final String DESCRIPTOR = "com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks";

        public static GetPermissionsRequestCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GetPermissionsRequestCallbacks) {
                return (GetPermissionsRequestCallbacks) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements GetPermissionsRequestCallbacks {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
