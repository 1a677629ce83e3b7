/*
 * Defines a Binder IPC contract with four calls and both ends of it. Stub receives transactions in
 * the service process and dispatches them to its own abstract methods, while Proxy turns each
 * method call into a transaction on a remote IBinder. asInterface chooses between the two for a
 * given binder. Both ends must agree on the descriptor string, the numeric code of each call and
 * the order in which arguments are written and read, so a change on one side needs the same change
 * on the other. Three calls return results only through the callback binder passed in, and the
 * authorization query returns a boolean in the reply.
 */
package com.lorvivel.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.SubscriptionRequest;

public interface ILorvivelServiceBinder extends IInterface
{
    /**
     * Results come back through the callback object, not a return value; the request may be null,
     * which Proxy sends as a 0 flag.
     */
    void executeSubscriptionRequest(SubscriptionRequest subscriptionRequest, com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks subscriptionRequestCallbacks) throws RemoteException;

    void getPermissions(String s, GetPermissionsRequestCallbacks getPermissionsRequestCallbacks) throws RemoteException;

    void getSubscriptions(String s, GetSubscriptionsRequestCallbacks getSubscriptionsRequestCallbacks) throws RemoteException;

    /**
     * The only call with a direct answer; Proxy blocks until the reply parcel arrives and decodes
     * the answer from an int.
     */
    boolean isApplicationAuthorizedInLorvivel(String s) throws RemoteException;

    public static abstract class Stub extends Binder implements ILorvivelServiceBinder
    {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface;
         * the same literal is repeated throughout the class, so all copies must stay equal.
         */
        public static final String DESCRIPTOR = "com.lorvivel.sdk.service.ILorvivelServiceBinder";
        /**
         * Codes are not in method order: getSubscriptions is 2 and getPermissions is 4. onTransact
         * and Proxy use the literal numbers rather than these constants, so the values here and
         * those literals must match.
         */
        public static final int TRANSACTION_executeSubscriptionRequest = 1;
        public static final int TRANSACTION_getPermissions = 4;
        public static final int TRANSACTION_getSubscriptions = 2;
        public static final int TRANSACTION_isApplicationAuthorizedInLorvivel = 3;
        
        public Stub() {
            // Registers this object under the descriptor so that asInterface, called in the same
            // process, finds it through queryLocalInterface and skips parceling.
            this.attachInterface((IInterface)this, "com.lorvivel.sdk.service.ILorvivelServiceBinder");
        }
        
        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements this interface, and otherwise a new Proxy that marshals every call; a local
         * object of another type also gets a Proxy.
         */
        public static ILorvivelServiceBinder asInterface(final IBinder binder) {
            if (binder != null) {
                final IInterface queryLocalInterface = binder.queryLocalInterface("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                if (queryLocalInterface == null || !(queryLocalInterface instanceof ILorvivelServiceBinder)) {
                    return new Stub.Proxy(binder);
                }
                return (ILorvivelServiceBinder)queryLocalInterface;
            }
            return null;
        }
        
        @Override
        public IBinder asBinder() {
            return (IBinder)this;
        }
        
        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = false;
            switch (n) {
                default: {
                    // Unknown codes fall through to Binder, which handles the framework's own
                    // transactions.
                    return super.onTransact(n, parcel, parcel2, n2);
                }
                // Same value as IBinder.INTERFACE_TRANSACTION: the caller asks for the descriptor,
                // which is written to the reply without checking any token.
                case 1598968902: {
                    parcel2.writeString("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    return true;
                }
                case 1: {
                    // Throws SecurityException if the caller's token is not this descriptor, so a
                    // parcel meant for another interface is rejected before any argument is read.
                    parcel.enforceInterface("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    SubscriptionRequest object;
                    // A leading int 0 means the caller passed null; any other value is followed by
                    // the SubscriptionRequest's fields, matching the flag written in
                    // Proxy.executeSubscriptionRequest.
                    if (parcel.readInt() != 0) {
                        object = com.lorvivel.sdk.object.SubscriptionRequest.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        object = null;
                    }
                    // The callback binder is read after the request, the same order Proxy writes
                    // them; a null binder yields a null callbacks object.
                    this.executeSubscriptionRequest(object, com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub.asInterface(parcel.readStrongBinder()));
                    // The reply carries only the no-exception marker, which Proxy's readException
                    // consumes.
                    parcel2.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    this.getSubscriptions(parcel.readString(), com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                }
                case 3: {
                    parcel.enforceInterface("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    final boolean applicationAuthorizedInLorvivel = this.isApplicationAuthorizedInLorvivel(parcel.readString());
                    parcel2.writeNoException();
                    if (applicationAuthorizedInLorvivel) {
                        b = true;
                    }
                    // The boolean is sent as an int: true becomes 1 and false 0, and Proxy treats
                    // any nonzero value as true.
                    parcel2.writeInt((int)(b ? 1 : 0));
                    return true;
                }
                case 4: {
                    parcel.enforceInterface("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    this.getPermissions(parcel.readString(), GetPermissionsRequestCallbacks.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                }
            }
        }
        
        public static class Proxy implements ILorvivelServiceBinder
        {
            /**
             * Binder of the remote Stub; every call transacts on it and asBinder returns it.
             */
            public IBinder mRemote;
            
            public Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            @Override
            public void executeSubscriptionRequest(final SubscriptionRequest subscriptionRequest, final com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks subscriptionRequestCallbacks) throws RemoteException {
                // Each call takes a request and a reply parcel from the pool and returns both in
                // the finally block, even when transact or readException throws.
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    if (subscriptionRequest != null) {
                        obtain.writeInt(1);
                        subscriptionRequest.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    IBinder asBinder;
                    if (subscriptionRequestCallbacks != null) {
                        asBinder = ((IInterface)subscriptionRequestCallbacks).asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    obtain.writeStrongBinder(asBinder);
                    // Flags 0 make the call synchronous: the thread waits until the remote
                    // onTransact finishes. Code 1 must match the case in onTransact.
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    // Rethrows an exception that the remote side wrote into the reply; on success
                    // it consumes the no-exception marker.
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public void getPermissions(final String s, final GetPermissionsRequestCallbacks getPermissionsRequestCallbacks) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    // A null string is written as null and read back as null by readString on the
                    // Stub side.
                    obtain.writeString(s);
                    IBinder asBinder;
                    if (getPermissionsRequestCallbacks != null) {
                        asBinder = ((IInterface)getPermissionsRequestCallbacks).asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    obtain.writeStrongBinder(asBinder);
                    // Code 4 is getPermissions; swapping it with 2 would send the call to
                    // getSubscriptions.
                    this.mRemote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public void getSubscriptions(final String s, final GetSubscriptionsRequestCallbacks getSubscriptionsRequestCallbacks) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    obtain.writeString(s);
                    IBinder asBinder;
                    if (getSubscriptionsRequestCallbacks != null) {
                        asBinder = ((IInterface)getSubscriptionsRequestCallbacks).asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    obtain.writeStrongBinder(asBinder);
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public boolean isApplicationAuthorizedInLorvivel(final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.lorvivel.sdk.service.ILorvivelServiceBinder");
                    obtain.writeString(s);
                    this.mRemote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    // Example: a reply int of 1 gives true and 0 gives false.
                    return obtain2.readInt() != 0;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Returns the same string as DESCRIPTOR; it is not part of the interface.
             */
            public String getInterfaceDescriptor() {
                return "com.lorvivel.sdk.service.ILorvivelServiceBinder";
            }
        }
    }
}
