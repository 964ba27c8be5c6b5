// Stand-in for react-native-google-cast's GoogleCastOptionsProvider: Cast options for the receiver
// application that getReceiverApplicationId names, by default Google's default media receiver.
package com.reactnative.googlecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

public class GoogleCastOptionsProvider implements OptionsProvider {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId(getReceiverApplicationId(context)).build();
    }

    protected String getReceiverApplicationId(Context context) {
        return DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    }
}
