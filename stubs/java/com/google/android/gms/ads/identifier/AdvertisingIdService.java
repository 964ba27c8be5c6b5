// Stand-in for the advertising id service of Google Play services, which AdvertisingIdClient
// (com.google.android.gms:play-services-ads-identifier) binds to on a device: Play services itself
// is not on the device that Robolectric gives. It answers the client's calls over the service's
// binder interface with the device's advertising id, made once for the device and kept in its
// secure settings ("advertising_id"), and with the device's limit-ad-tracking setting
// ("limit_ad_tracking", off when unset).
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.os.Binder;
import android.os.Parcel;
import android.provider.Settings;

import java.util.UUID;

public class AdvertisingIdService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    // The service's calls (transaction codes of its interface).
    private static final int GET_ID = 1;
    private static final int IS_LIMIT_AD_TRACKING_ENABLED = 2;

    private final ContentResolver settings;

    public AdvertisingIdService(ContentResolver settings) {
        this.settings = settings;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != GET_ID && code != IS_LIMIT_AD_TRACKING_ENABLED) return false;
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == GET_ID) {
            String id = Settings.Secure.getString(settings, "advertising_id");
            if (id == null) {
                id = UUID.randomUUID().toString();
                Settings.Secure.putString(settings, "advertising_id", id);
            }
            reply.writeString(id);
        } else {
            reply.writeInt(Settings.Secure.getInt(settings, "limit_ad_tracking", 0));
        }
        return true;
    }
}
