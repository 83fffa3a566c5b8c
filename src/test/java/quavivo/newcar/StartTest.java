package quavivo.newcar;

import android.content.Intent;

import org.junit.Test;

import quavivo.newcar.Utils.PrefsUtils;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void firstRunGoesToLoginThenLaterRunsToMain() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        check(!PrefsUtils.getIsFirstTime(context()), "first run marked done");

        SplashActivity again = start(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
