/*
 * Base activity that applies the saved language before any subclass inflates its layout, and gives
 * layouts a back handler.
 */
package quavivo.newcar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import quavivo.newcar.Utils.PrefsUtils;

/**
 * Base of every activity. The stored language is applied to the resources before the layout
 * inflates, so strings and layout direction follow it.
 */
public class MyDefaultsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Locale locale = new Locale(PrefsUtils.getLang(this));
        // This also changes the process-wide default locale, so number and date formatting follow
        // the chosen language.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // super.onCreate runs after the update, so the resources already carry the locale when
        // layouts inflate.
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes a View so a layout's android:onClick can name it; it acts like the system back key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
