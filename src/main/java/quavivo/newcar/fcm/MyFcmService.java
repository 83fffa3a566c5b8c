/*
 * Handles token refresh and incoming push messages. On a new token it reads the saved language,
 * subscribes to that language's topic and unsubscribes from the other one. Subscribe results are
 * only logged. For each message it first sends a local broadcast. Then, when the message carries a
 * notification part, sendNotfication builds a notification whose tap opens SplashActivity with the
 * message's params, and posts it through buildNotification on Android O and above or through
 * NotificationCompat below that.
 */
package quavivo.newcar.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import quavivo.newcar.R;
import quavivo.newcar.SplashActivity;
import quavivo.newcar.Utils.PrefsUtils;

/**
 * Receives FCM token refreshes and incoming messages, keeps the device on exactly one language
 * topic and shows each message that has a notification part as a local notification.
 */
public class MyFcmService extends FirebaseMessagingService
{
    /**
     * Channel id used both by the channel created in sendNotfication and by the builder in
     * buildNotification. On Android O and above a notification is shown on a channel only when
     * these ids match.
     */
    private static final String CHANNEL = "default";
    /**
     * Topic names for the two languages. In onNewToken any stored language other than "ar" maps to
     * TOPIC_EN.
     */
    private static final String TOPIC_EN = "dev_newcar_en";
    private static final String TOPIC_AR = "dev_newcar";

    private static final String TAG = "MyFCMService";

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);



        // Only an exact "ar" selects the Arabic topic, and any other stored value, such as "en",
        // takes the English branch. The subscribe is issued first, and the unsubscribe from the
        // other topic follows without waiting for it.
        if (PrefsUtils.getLang(MyFcmService.this).equals("ar"))
        {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_AR)
                    .addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<Void> task)
                        {
                            String msg = "Subscribe to topic : " + TOPIC_AR;
                            // A failed task only changes the log line. Nothing here retries the
                            // subscription.
                            if (!task.isSuccessful())
                            {
                                msg = "Subscribe fail to topic : " + TOPIC_AR;
                            }
                            Log.d(TAG, msg);
                        }
                    });

            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EN);
        }
        else
        {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EN)
                    .addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<Void> task)
                        {
                            String msg = "Subscribe to topic : " + TOPIC_EN;
                            if (!task.isSuccessful())
                            {
                                msg = "Subscribe fail to topic : " + TOPIC_EN;
                            }
                            Log.d(TAG, msg);
                        }
                    });


            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_AR);

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // The broadcast is sent for every message, notification or data-only, before anything is
        // logged. Its data extra is empty, so receivers of NEWCAR_NOTIFY_ACTION learn only that a
        // message arrived.
        Intent intent = new Intent("NEWCAR_NOTIFY_ACTION");

        intent.putExtra("data", "");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());

        // A data-only message has no notification part to show.
        if (remoteMessage.getNotification() != null)
            sendNotfication(remoteMessage);

    }

    /**
     * Build and show a local notification using default notification
     * channel.
     *
     * @param message RemoteMessage data and content.
     */
    private void sendNotfication(RemoteMessage message)
    {
        // Casting the millisecond clock to int keeps its low 32 bits, so the id may be negative
        // and repeats every 2^32 ms, about 49.7 days. Notifications posted at different
        // milliseconds get different ids, so a new one doesn't replace an earlier one.
        int notifyId = (int) System.currentTimeMillis();

        Intent intent = new Intent(this, SplashActivity.class);
        // The params value from the data payload is passed on unchanged. When the key is absent,
        // Map.get returns null and the extra is null.
        intent.putExtra("params", message.getData().get("params"));
        // If SplashActivity is already in the task, the activities above it are removed rather
        // than a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. The notification's id as its
        // request code gives each notification its own PendingIntent, with its own params.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId /*request Code*/, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Channels exist only from API 26, hence the version check. Creating a channel whose
            // id already exists does not add a second one, so this runs on each message without
            // piling up channels.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL, "Primary Channel", NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(mChannel);

            notificationManager.notify(notifyId, buildNotification(message,pendingIntent,defaultSoundUri));
        }
        else
        {
            // Below O there are no channels, so the single-argument builder is used. Title and
            // body come from the notification part, which onMessageReceived has checked is
            // non-null.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(message.getNotification().getTitle())
                    .setContentText(message.getNotification().getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(notifyId, notificationBuilder.build());
        }



    }


    /**
     * The API 26 annotation is needed because Notification.Builder(Context, String) takes a
     * channel id. sendNotfication calls this method inside its version check. setAutoCancel
     * removes the notification once it is tapped.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public Notification buildNotification(RemoteMessage message,PendingIntent pendingIntent,Uri defaultSoundUri)
    {
        Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build();

        return notification;
    }


}
