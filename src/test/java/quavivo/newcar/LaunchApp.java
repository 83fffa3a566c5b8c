/*
 * Follows the app's start-up chain under Robolectric. From the launch Intent it builds and sets up
 * each activity, takes the next Intent that activity started, and repeats until none is started.
 * It then runs the main looper for a while and prints the visible text of the last screen reached.
 */
package quavivo.newcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host would: the launcher activity from the manifest, against the
 * server at AppZone.BASE_URL (or -Dnewcar.server=http://host:port/), following each screen it
 * opens, and prints the screen it reached. Not part of the test suite:
 * mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppZone.BASE_URL = System.getProperty("newcar.server", AppZone.BASE_URL);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // Each Intent's component class is loaded by name and must be an Activity subclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started " + type.getSimpleName());
            screen = Robolectric.buildActivity(type, intent).setup().get();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // replies from the server arrive on the main looper
        for (int i = 0; i < 100; i++) {
            // 100 passes with 20 ms sleeps give replies about two seconds to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("reached " + screen.getClass().getSimpleName() + ", showing:");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A view that isn't shown is skipped together with all its
     * children. Every shown TextView with text is printed, buttons included.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
