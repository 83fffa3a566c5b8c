/*
 * Provides the shared harness for the app's tests. A @Before hook resets the static state that
 * would otherwise leak between tests: the base URL, the current user and the request queue
 * singleton. Helpers drive the main looper, wait for Volley replies, tap views, dialog items and
 * permission prompts, and provide a server that never answers for timeout cases. Robolectric runs
 * everything on its main looper, so each helper idles that looper to let posted work and replies
 * run.
 */
package quavivo.newcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import quavivo.newcar.Utils.PrefsUtils;
import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server (seeded from stubs/server/seed.json) on a free
 * port for each test, AppZone.BASE_URL pointed at it, and no signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port. server.port() gives the one actually bound, which goes
        // into the base URL.
        server = StandInServer.start(0);
        AppZone.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        AppZone.mCurrentUser = null;
        // Clears MyRequestQueue's static instance by reflection, so the next getInstance builds a
        // new queue for this test instead of reusing the last test's.
        Field queue = MyRequestQueue.class.getDeclaredField("mInstance");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The address of a server that takes connections and answers nothing for five seconds, then
     * closes them all (a slow or unreachable server).
     */
    protected String silentServer() throws IOException {
        // Binds a free port on loopback only, with a backlog of 50 pending connections.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<Socket> held = new ArrayList<>();
        // Accepts every connection and holds it without reading or replying. When the listening
        // socket is closed, accept throws, and the loop closes every held socket so waiting
        // clients see the connection end.
        Thread accept = new Thread(() -> {
            try {
                while (true) held.add(socket.accept());
            } catch (IOException closed) {
                for (Socket s : held) try { s.close(); } catch (IOException ignored) { }
            }
        });
        accept.setDaemon(true);
        accept.start();
        // A daemon timer closes the listener after 5000 ms and does not keep the JVM alive after
        // the tests.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                try { socket.close(); } catch (IOException ignored) { }
            }
        }, 5000);
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley's replies arrive there). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15000 ms. Each round idles the main looper so delivered replies run,
        // checks the condition, then sleeps 20 ms so network threads can progress. A condition
        // that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs a seeded account in through LoginActivity, as LoginFragment does. */
    protected void signIn(String phone, String password) throws Exception {
        // Calls createLoginRequest directly, skipping the form and its checks, then waits until a
        // token is saved.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().createLoginRequest(phone, password);
        waitFor(() -> !PrefsUtils.getToken(context()).isEmpty());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a menu item (or any view) by the tag MainActivity dispatches on. */
    protected void tapTag(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    /** Taps item index of the dialog on screen: a MaterialDialog list or an AlertDialog list. */
    protected void pickDialogItem(int index) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A MaterialDialog list has no layout in tests, so it is measured 480 px wide and at most
        // 100000 px tall, then laid out. Without that, the view holder for index would not exist.
        if (dialog instanceof MaterialDialog) {
            android.support.v7.widget.RecyclerView list = ((MaterialDialog) dialog).getRecyclerView();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            list.findViewHolderForAdapterPosition(index).itemView.performClick();
        } else {
            ListView list = ((AlertDialog) dialog).getListView();
            // Builds the row view from the adapter and clicks position index, passing index as the
            // item id as well.
            list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        }
        idle();
    }

    /** Answers the system's prompt for the permission that the activity asked for last. */
    protected void answerPrompt(Activity activity, String permission, int answer) {
        // The permission is granted before the result is delivered, so checks that the activity
        // makes when handling the answer already see it.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(permission);
        // The prompt is the intent the activity started last. Answering it with these platform
        // extras delivers onRequestPermissionsResult with one permission and the given answer.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
    }

    /** No request's header log carries the signed-in token. */
    protected void checkTokenNotLogged() {
        String token = PrefsUtils.getToken(context());
        // Only entries logged under the exact tag " LOGIN ", spaces included, are searched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(" LOGIN "))
            check(!item.msg.contains(token), "token logged: " + item.msg);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextStarted(Activity activity) {
        // Pops the intent, so a second call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void check(boolean condition, String what) {
        assertTrue(what, condition);
    }
}
