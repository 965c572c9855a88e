/*
 * Fetches the advertising ID and its limit-tracking flag by binding to the identifier service and
 * sending its binder transactions by hand. getAdvertisingInfo binds with an explicit intent and
 * then blocks on AdIdServiceConnection until the binder arrives. It wraps that binder in
 * AdIdServiceProxy to make two synchronous calls, and returns the results in an immutable AdInfo.
 * The caller must be on a worker thread. The service is unbound once both calls finish or either
 * one fails.
 */
package com.eltetec.tracking.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @Description binder aidl AdIdService(com.google.android.gms.ads.identifier.AdvertisingIdClient)
 */

public final class AdIdClient {

    /**
     * Bridges the asynchronous bind callback to the blocking caller; each instance serves one bind
     * and one takeBinder call.
     */
    private static final class AdIdServiceConnection implements ServiceConnection {    
        boolean retrieved = false;
        /**
         * Capacity one: the callback deposits the binder here and takeBinder waits on it.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                this.binderQueue.put(binder);
            } catch (InterruptedException ignored) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            // A second call fails at once instead of waiting forever on a queue that was already
            // drained.
            if (this.retrieved) throw new IllegalStateException();
            this.retrieved = true;
            return this.binderQueue.take();
        }
    }

    private static final class AdIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token must match the service's descriptor; transaction code 1 returns a
                // string, and the next method repeats this pattern with code 2 and an int
                // argument.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply before the result is
                // read.
                reply.readException();
                return reply.readString();
            } finally {
                // Parcels come from a shared pool, so both are returned even when the transaction
                // throws.
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(flag ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }

        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }

    public static AdInfo getAdvertisingInfo(Context context) throws Exception {
        // takeBinder blocks until onServiceConnected, which Android delivers on the main looper,
        // so waiting there would never end.
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from the main thread");
        // Throws NameNotFoundException when that package is not installed, aborting before any
        // bind.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        AdIdServiceConnection connection = new AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                AdIdServiceProxy proxy = new AdIdServiceProxy(connection.takeBinder());
                return new AdInfo(proxy.getAdvertisingId(), proxy.isLimitAdTrackingEnabled(true));
            } finally {
                // Runs after both results are read or after either call throws, so the binding
                // never outlives this method.
                context.unbindService(connection);
            }
        }
        // Reached only when bindService returns false; no unbind is attempted then.
        throw new IOException("Google Play connection failed");
    }
}
