// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the push token is made on the
// device (random) the first time it is asked for and kept in the app's SharedPreferences, so the
// same device keeps the same token.
package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(true, null) {
            @Override
            public Task<InstanceIdResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super InstanceIdResult> listener) {
                // The result exists only once an activity-scoped success listener is added.
                result = new InstanceIdResult(token(activity));
                return super.addOnSuccessListener(activity, listener);
            }
        };
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // Two dashless UUIDs give 64 hex characters; real tokens are issued by Firebase's
            // servers.
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
