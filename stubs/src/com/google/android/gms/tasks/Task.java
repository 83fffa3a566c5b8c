// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the result of work done on
// the device (all of it finishes at once here). Listeners run on the main thread through a Handler
// post; a listener added with an Activity is skipped once that activity is destroyed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final boolean successful;
    /** Subclasses whose result needs the caller's Activity may set it before their listeners run. */
    protected TResult result;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is skipped only once the activity is destroyed, while Play services
                // removes it when the activity stops.
                if (successful && !activity.isDestroyed()) listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
