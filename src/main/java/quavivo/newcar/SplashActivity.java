/*
 * Sends the very first launch to LoginActivity and every later launch to MainActivity, then closes
 * itself.
 */
package quavivo.newcar;

import android.content.Intent;
import android.os.Bundle;

import quavivo.newcar.Utils.PrefsUtils;

/**
 * Launcher. The first run goes to sign-in; later runs go to MainActivity, which itself handles
 * guests, users, providers and unverified users.
 */
public class SplashActivity extends MyDefaultsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (PrefsUtils.getIsFirstTime(this)) {
            // The flag is cleared before navigating, so a first run that leaves login without
            // signing in still counts as done.
            PrefsUtils.saveIsFirstTime(this, false);
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // finish keeps the splash out of the back stack.
        finish();
    }
}
