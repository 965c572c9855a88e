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
     * Carries the binder from the bind callback to the waiting caller thread; the queue holds at
     * most one binder.
     */
    private static final class AdIdServiceConnection implements ServiceConnection {    
        boolean retrieved = false;
        private final LinkedBlockingQueue<IBinder> binderQeueu = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            try {
                this.binderQeueu.put(paramIBinder);
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName paramComponentName) {
        }

        /**
         * Blocks until onServiceConnected supplies the binder. A second call throws
         * IllegalStateException, so each connection object serves one lookup.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (this.retrieved) throw new IllegalStateException();
            this.retrieved = true;
            return (IBinder)this.binderQeueu.take();
        }
    }

    private static final class AdIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdIdServiceProxy(IBinder paramIBinder) {
            this.binder = paramIBinder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Transaction code 1 after the interface token. readException rethrows a remote failure
         * before the string is read, and both parcels are recycled even when transact throws.
         */
        public String getAdvertisingId() throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try {
                localParcel1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, localParcel1, localParcel2, 0);
                localParcel2.readException();
                String str = localParcel2.readString();
                return str;
            } finally {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }

        /**
         * Transaction code 2 sends the flag as int 1 or 0; any nonzero reply int is returned as
         * true.
         */
        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            boolean bool = false;
            try {
                localParcel1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                localParcel1.writeInt(paramBoolean ? 1 : 0);
                this.binder.transact(2, localParcel1, localParcel2, 0);
                localParcel2.readException();
                int i = localParcel2.readInt();
                if (i != 0) bool = true;
                return bool;
            } finally {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdInfo(String paramString, boolean paramBoolean) {
            this.advertisingId = paramString;
            this.limitAdTracking = paramBoolean;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }

        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }
    }

    /**
     * ServiceConnection callbacks arrive on the main thread, so blocking there in takeBinder would
     * never return.
     */
    public static AdInfo getAdvertisingInfo(Context paramContext) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot be called from the main thread");
        try {
            // Throws NameNotFoundException when the store package is absent, so no bind is
            // attempted.
            paramContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdIdServiceConnection localAdIdServiceConnection = new AdIdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            boolean bindState = paramContext.bindService(intent, localAdIdServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindState) {
                try {
                    AdIdServiceProxy localAdIdServiceProxy = new AdIdServiceProxy(localAdIdServiceConnection.takeBinder());
                    AdInfo localInfo = new AdInfo(localAdIdServiceProxy.getAdvertisingId(), localAdIdServiceProxy.isLimitAdTrackingEnabled(true));
                    return localInfo;
                } catch (Exception localException) {
                    throw localException;
                } finally {
                    // Unbinds after success and after failure alike, so the connection is never
                    // left bound.
                    paramContext.unbindService(localAdIdServiceConnection);
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached only when bindService returns false.
        throw new IOException("Google Play connection failed");
    }
}
