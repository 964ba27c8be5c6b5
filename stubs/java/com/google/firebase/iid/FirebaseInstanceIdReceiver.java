// Stand-in for Firebase Cloud Messaging's receiver of the messages that the Firebase servers send
// (broadcast "com.google.android.c2dm.intent.RECEIVE", the data in the extras): hands each one to
// the app's service declared for "com.google.firebase.MESSAGING_EVENT".
package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseInstanceIdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent event = new Intent(FirebaseMessagingService.ACTION).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(event, 0);
        if (info == null) return;
        try {
            // The instance is never started as a service, so it has no Context.
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            service.onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new android.os.Bundle()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
