// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: the Service that
// gets new push tokens and incoming messages. Subclasses override both and call super, which has
// nothing to do here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
