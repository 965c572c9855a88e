// Stands in for the device's ad-ID service (bound via the START intent; store package present).
package stub.adid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

public class AdIdService extends Binder {
    public static final String START = "com.google.android.gms.ads.identifier.service.START";
    private final String id;
    private final boolean limited;

    public AdIdService(String id, boolean limited) {
        this.id = id;
        this.limited = limited;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        // Code 1 gets the id and every other code gets the limited flag as an int, whereas a
        // generated AIDL stub passes unknown codes on to Binder.onTransact.
        if (code == 1) reply.writeString(id);
        else reply.writeInt(limited ? 1 : 0);
        return true;
    }

    /** Makes the store package present and binds the START intent to a service with these values. */
    public static void install(Application app, String id, boolean limited) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(START).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdIdService"), new AdIdService(id, limited));
    }
}
