/*
 * Runs the account flows end to end under Robolectric against the StandInServer that AppTest
 * starts for each test: splash routing, registering, client and provider sign-in, guest mode,
 * language switching, phone verification and logout, plus the form checks on the login and
 * register pages. Tests tap real views and wait on the main looper for Volley replies, then check
 * preferences and the server's Store. Robolectric records started activities but does not launch
 * them, so each flow is followed by popping the next started Intent and starting that activity by
 * hand.
 */
package quavivo.newcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.fragments.LoginFragment;
import quavivo.newcar.fragments.MainFragment;
import quavivo.newcar.fragments.MyAdsFragment;
import quavivo.newcar.fragments.RegisterFragment;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void splash() throws Exception {
        // On a first run the splash goes to LoginActivity and clears the first-time flag. The
        // second launch in the same test therefore goes straight to MainActivity.
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        check(!PrefsUtils.getIsFirstTime(context()), "first run marked done");

        SplashActivity again = start(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        RegisterFragment reg = page(login, RegisterFragment.class);
        // The register flow must accept this phone as new. registerChecks shows that a phone
        // already in the Store is refused.
        fill(reg.getView(), "Sara Ali", "0500000099", "sara@example.com", "secret1", "secret1");
        acceptTerms(login, reg);
        check(((CheckBox) reg.getView().findViewById(R.id.termsCheckBox)).isChecked(), "terms ticked");
        reg.getView().findViewById(R.id.registerButton).performClick();

        // The token is saved only after registration succeeds and the chained createLoginRequest
        // also succeeds, so this single wait covers both requests.
        waitFor(() -> !PrefsUtils.getToken(context()).isEmpty());
        Store.User u = server.store().userByPhone("0500000099");
        check(u != null && !u.verified, "registered, unverified");
        // The saved token maps to the new user's id in the server's token table, which proves the
        // sign-in used the account just created.
        assertEquals(u.id, server.store().tokens.get(PrefsUtils.getToken(context())));
        // MainActivity is started from the intent the sign-in issued. Finding VerifyActivity
        // started next shows that an unverified account is sent on to verification.
        start(MainActivity.class, nextOf(MainActivity.class));
        assertNotNull(nextOf(VerifyActivity.class));
    }

    @Test
    public void login() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        logIn(login, "0500000001", "123456");
        waitFor(() -> !PrefsUtils.getToken(context()).isEmpty());
        // Seeded account "1" is a client. Its token and the saved user JSON must both resolve to
        // that id.
        assertEquals("1", server.store().tokens.get(PrefsUtils.getToken(context())));
        assertEquals("1", new JSONObject(PrefsUtils.getUserJson(context())).getString("user_id"));
        MainActivity main = start(MainActivity.class, nextOf(MainActivity.class));
        check(shown(main) instanceof MainFragment, "home");
        // Menu items are found by view tag, and a signed-in client gets chat, profile and logout.
        check(has(main, "CHAT") && has(main, "PROFILE") && has(main, "LOGOUT"), "user menu");

        LoginActivity again = start(LoginActivity.class, new Intent());
        // This second sign-in in the same test overwrites the first. The wait watches the user
        // JSON rather than the token, because the token is already non-empty from the first
        // sign-in.
        logIn(again, "0500000002", "123456");
        waitFor(() -> PrefsUtils.getUserJson(context()).contains("0500000002"));
        MainActivity provider = start(MainActivity.class, nextOf(MainActivity.class));
        // Seeded account "2" is a provider, and MainActivity opens it on its ads instead of home.
        check(shown(provider) instanceof MyAdsFragment, "provider's ads");
    }

    @Test
    public void guest() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Skipping sign-in reaches MainActivity with no token, which is guest mode.
        page(login, LoginFragment.class).getView().findViewById(R.id.skipTextView).performClick();
        MainActivity main = start(MainActivity.class, nextOf(MainActivity.class));
        for (String tag : new String[]{"HOME", "CONTACT", "BANKS", "TERMS", "ABOUT", "LOGIN", "LANG"}) {
            check(has(main, tag), tag);
        }
        // A guest must not see the user-only items.
        check(!has(main, "CHAT") && !has(main, "PROFILE"), "no user items");

        main.openDrawer(null);
        idle();
        check(main.getWindow().getDecorView().findViewWithTag("HOME").isShown(), "menu open");
        // With the drawer open, Back must only close the drawer. The activity keeps running and
        // the menu items become hidden.
        main.onBackPressed();
        check(!main.isFinishing() && !main.getWindow().getDecorView().findViewWithTag("HOME").isShown(), "Back closes the menu only");
    }

    @Test
    public void termsLeftWhileLoading() throws Exception {
        // A server that never answers keeps ConditionsActivity's request pending, so its progress
        // dialog is still showing when the screen is destroyed.
        AppZone.BASE_URL = silentServer();
        // setup drives create, start and resume, which starts the request and shows the dialog
        // captured next.
        ActivityController<ConditionsActivity> terms = Robolectric.buildActivity(ConditionsActivity.class).setup();
        Dialog pd = ShadowDialog.getLatestDialog();
        terms.pause().stop().destroy();
        check(!pd.isShowing(), "the dialog goes with the screen");
    }

    @Test
    public void switchLanguage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // The default language lays the screen out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        main.openDrawer(null);
        // Tapping LANG flips the saved language and restarts MainActivity. The title is compared
        // with the string resolved in the target locale, and the layout direction must flip with
        // it.
        tapTag(main, "LANG");
        assertEquals("en", PrefsUtils.getLang(context()));
        MainActivity en = start(MainActivity.class, nextOf(MainActivity.class));
        assertEquals(str("en", R.string.drawer_main), text(en.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.getWindow().getDecorView().getLayoutDirection());

        en.openDrawer(null);
        tapTag(en, "LANG");
        // A second tap toggles back, restoring both the title text and right-to-left layout.
        MainActivity ar = start(MainActivity.class, nextOf(MainActivity.class));
        assertEquals(str("ar", R.string.drawer_main), text(ar.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void verify() throws Exception {
        // Signs in without the form. The Store user object is kept so its verified flag can be
        // polled directly.
        signIn("0500000004", "123456");
        Store.User u = server.store().userByPhone("0500000004");
        VerifyActivity v = start(VerifyActivity.class, new Intent());
        // Asking for a resend makes the server record a code for this phone, which the test then
        // reads.
        clickText(v, R.string.btn_resend_code);
        waitFor(() -> server.lastCode("0500000004") != null);
        String code = server.lastCode("0500000004");
        PinEntryEditText pin = v.findViewById(R.id.pinEditText);

        // Picks a PIN that surely differs from the real one: "2222" if the code is "1111", else
        // "1111". The server must refuse it and leave the account unverified.
        typePin(pin, code.equals("1111") ? "2222" : "1111");
        waitForToast("رمز التحقق غير صحيح");
        check(!u.verified, "still unverified");

        typePin(pin, code);
        waitFor(() -> u.verified);
        // Both the server's record and the saved user JSON must turn verified before MainActivity
        // stops redirecting.
        waitFor(() -> new JSONObject(PrefsUtils.getUserJson(context())).getBoolean("verified"));
        start(MainActivity.class, nextOf(MainActivity.class));
        assertNull(nextOf(VerifyActivity.class));

        // Logout is found by its visible text on the verify screen. It must clear the token and
        // user JSON and send the user to LoginActivity.
        clickText(v, R.string.menu_logout);
        check(PrefsUtils.getToken(context()).isEmpty() && PrefsUtils.getUserJson(context()).isEmpty(), "cleared");
        assertNotNull(nextOf(LoginActivity.class));
    }

    @Test
    public void logout() throws Exception {
        signIn("0500000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        main.openDrawer(null);
        tapTag(main, "LOGOUT");
        // Logout must empty every stored form of the user: token, saved user, user JSON and the
        // in-memory AppZone.mCurrentUser.
        check(PrefsUtils.getToken(context()).isEmpty() && PrefsUtils.getUser(context()).isEmpty()
                && PrefsUtils.getUserJson(context()).isEmpty() && AppZone.mCurrentUser == null, "cleared");
        assertNotNull(nextOf(LoginActivity.class));
    }

    @Test
    public void loginChecks() throws Exception {
        // English is set before the screen starts, so the local strings and the awaited server
        // messages compare in English.
        PrefsUtils.setLang(context(), "en");
        LoginActivity login = start(LoginActivity.class, new Intent());
        logIn(login, "0500000001", "");
        assertEquals(login.getString(R.string.enter_all_required_fields), ShadowToast.getTextOfLatestToast());
        // No dialog shows that nothing was sent, because a request would have put up a progress
        // dialog first.
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        logIn(login, "0500000001", "wrong");
        waitForToast("The mobile number or password is incorrect");
        check(PrefsUtils.getToken(context()).isEmpty(), "no token");
    }

    @Test
    public void registerChecks() throws Exception {
        PrefsUtils.setLang(context(), "en");
        // The user count is taken up front, so the duplicate attempt can be shown to add no
        // account.
        int users = server.store().users.size();
        LoginActivity login = start(LoginActivity.class, new Intent());
        RegisterFragment reg = page(login, RegisterFragment.class);
        View v = reg.getView(), button = v.findViewById(R.id.registerButton);

        // Each fill trips the next rule in checkFields order: an empty confirm field, then
        // mismatched passwords, then unaccepted terms.
        fill(v, "Sara Ali", "0500000001", "sara@example.com", "secret1", "");
        button.performClick();
        assertEquals(login.getString(R.string.enter_all_required_fields), ShadowToast.getTextOfLatestToast());
        fill(v, "Sara Ali", "0500000001", "sara@example.com", "secret1", "secret2");
        button.performClick();
        assertEquals(login.getString(R.string.account_pw_mismatch), ShadowToast.getTextOfLatestToast());
        fill(v, "Sara Ali", "0500000001", "sara@example.com", "secret1", "secret1");
        button.performClick();
        assertEquals(login.getString(R.string.account_must_accept_terms), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        acceptTerms(login, reg);
        button.performClick();
        // The local checks pass now, but this phone is already in the Store, so the server refuses
        // it and the count must not change.
        waitForToast("This mobile number is already registered");
        assertEquals(users, server.store().users.size());
    }

    // ---- helpers

    private <T extends Fragment> T page(LoginActivity login, Class<T> type) {
        // Both pages live in LoginActivity's fragment manager at once, so either can be fetched
        // whichever page is showing.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void fill(View v, String name, String phone, String email, String pw, String confirm) {
        // The ids are in the same order as the parameters, so values[i] goes into ids[i].
        int[] ids = {R.id.nameEditText, R.id.phoneEditText, R.id.emailEditText, R.id.pwEditText, R.id.confirmPwEditText};
        String[] values = {name, phone, email, pw, confirm};
        for (int i = 0; i < ids.length; i++) ((EditText) v.findViewById(ids[i])).setText(values[i]);
    }

    private void logIn(LoginActivity login, String phone, String pw) {
        View v = page(login, LoginFragment.class).getView();
        ((EditText) v.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) v.findViewById(R.id.pwEditText)).setText(pw);
        v.findViewById(R.id.loginButton).performClick();
        // Runs pending main-thread work, so a local-check toast is already posted when the caller
        // reads it.
        idle();
    }

    /** The terms link starts ConditionsActivity for a result; its accept comes back as the app gets it. */
    private void acceptTerms(LoginActivity login, RegisterFragment reg) {
        reg.getView().findViewById(R.id.termsTextView).performClick();
        // The intent the fragment started for its result. It is used both to start the terms
        // screen and to route the answer back.
        Intent i = shadowOf(login).getNextStartedActivityForResult().intent;
        ConditionsActivity terms = start(ConditionsActivity.class, i);
        clickText(terms, R.string.btn_accept);
        check(terms.isFinishing(), "terms closed");
        // Returns the terms screen's result to LoginActivity, which passes it on to the fragment's
        // onActivityResult under TERMS_REQUEST.
        shadowOf(login).receiveResult(i, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        idle();
    }

    /** Digit by digit, as typed: the field reports the PIN when its pop-in animation ends. */
    private void typePin(PinEntryEditText pin, String code) {
        pin.setText("");
        for (char c : code.toCharArray()) pin.append(String.valueOf(c));
        // Advances the main looper by one second, enough for the last digit's animation to end and
        // the PIN to be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void clickText(Activity a, int id) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(id), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches. With no match, get(0) throws and the test
        // fails.
        found.get(0).performClick();
        idle();
    }

    /** Pops started activities up to the first of the given type (null if none). */
    private Intent nextOf(Class<?> type) {
        Intent i;
        // Intents before the match are consumed and lost to later calls. Intents without a
        // component are skipped.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private Fragment shown(MainActivity main) {
        // Idles first so pending fragment transactions are committed before the container is read.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private boolean has(Activity a, String tag) {
        return a.getWindow().getDecorView().findViewWithTag(tag) != null;
    }

    private String str(String lang, int id) {
        // Works on a copy of the configuration, so the app's own resources keep their locale.
        Configuration c = new Configuration(context().getResources().getConfiguration());
        c.setLocale(new Locale(lang));
        return context().createConfigurationContext(c).getString(id);
    }
}
