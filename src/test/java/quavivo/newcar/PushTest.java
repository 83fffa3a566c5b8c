/*
 * Tests the Firebase Cloud Messaging side. It checks that a signed-in MainActivity uploads its
 * token, that MyFcmService subscribes to a topic picked by the saved language, and that the
 * service turns messages into notifications. Where the app leaves no other trace, the test reads
 * its log output through ShadowLog. Notifications are read back from the shadow
 * NotificationManager, together with the intents their PendingIntents would open.
 */
package quavivo.newcar;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.fcm.MyFcmService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void signedInMainSendsToken() throws Exception {
        signIn("0500000001", "123456");
        start(MainActivity.class, new Intent());
        waitFor(() -> server.store().fcmTokens.containsKey("1"));
        // The token uploaded for user 1 must be the last one logged under the Token tag.
        List<String> logged = logs("Token");
        assertEquals(logged.get(logged.size() - 1), server.store().fcmTokens.get("1"));
    }

    @Test
    public void serviceTopicsAndNotification() throws Exception {
        MyFcmService service = Robolectric.setupService(MyFcmService.class);
        // Before any language is set the service subscribes to dev_newcar; after English is saved,
        // a new token subscribes to dev_newcar_en. idle lets the subscription work run before the
        // log is read.
        service.onNewToken("t1");
        idle();
        check(logs("MyFCMService").contains("Subscribe to topic : dev_newcar"), "ar topic");
        PrefsUtils.setLang(context(), "en");
        service.onNewToken("t2");
        idle();
        check(logs("MyFCMService").contains("Subscribe to topic : dev_newcar_en"), "en topic");

        // A message with data but no title or body must post no notification.
        service.onMessageReceived(new RemoteMessage("m0", Collections.singletonMap("params", "6"), null, null));
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("a data-only message shows nothing", 0, shadowOf(nm).getAllNotifications().size());
        service.onMessageReceived(new RemoteMessage("m1", Collections.singletonMap("params", "7"), "New offer", "A car for you"));
        // A short pause separates the two posted messages; both must then remain as separate
        // notifications.
        Thread.sleep(5);
        service.onMessageReceived(new RemoteMessage("m2", Collections.singletonMap("params", "8"), "Second", "Another car"));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(2, all.size());
        Notification n = null, second = null;
        // The order of getAllNotifications is not relied on, so the two notifications are told
        // apart by title.
        for (Notification x : all)
            if (x.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("New offer")) n = x; else second = x;
        // Each notification keeps the params of its own message, so the second one opens with 8.
        assertEquals("8", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("params"));
        assertEquals("New offer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A car for you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowPendingIntent open = shadowOf(n.contentIntent);
        check(open.isActivityIntent(), "opens an activity");
        // Tapping the first notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
    }

    private List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }
}
