/*
 * Tests the profile, password, notification, text-page and contact screens. Most of them are shown
 * by MainActivity as a fragment in R.id.fragment_place after a drawer item is tapped by its tag.
 * Assertions read the screen and the server's store, the store under its lock through user, and
 * after saves also the preferences written through PrefsUtils. Saves and loads are asynchronous,
 * so each test waits for the store or the view to change. Where a request must not be sent, a test
 * compares the count of shown dialogs before and after and treats an unchanged count as nothing
 * sent.
 */
package quavivo.newcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.myplacepicker.MyPlacePickerActivity;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Returns the view of whichever fragment now sits in R.id.fragment_place. After a drawer tap
     * this is the new page, so callers call it again rather than keep an old view.
     */
    private static View frag(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getView();
    }

    /**
     * Starts MainActivity, opens the drawer and taps the item whose view tag is tag, which swaps
     * the fragment.
     */
    private MainActivity open(String tag) {
        MainActivity main = start(MainActivity.class, new Intent());
        main.openDrawer(null);
        tapTag(main, tag);
        return main;
    }

    /**
     * Holds the store's monitor for the lookup. Tests call it again inside waitFor to see later
     * server changes.
     */
    private Store.User user(String id) {
        synchronized (server.store()) {
            return server.store().user(id);
        }
    }

    private static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Signs in, changes the e-mail on the server, opens the profile and waits until it shows it. */
    private MainActivity profile(String phone, String id, String tag) throws Exception {
        signIn(phone, "123456");
        // The e-mail is changed on the server after sign-in, so the wait below proves the screen
        // fetched the user from the server rather than showing what sign-in left behind.
        synchronized (server.store()) {
            server.store().user(id).email = "fresh@example.com";
        }
        MainActivity main = open(tag);
        waitFor(() -> text(frag(main), R.id.emailTextView).equals("fresh@example.com"));
        return main;
    }

    /**
     * Taps a button that opens a text-input AlertDialog, fills inputEditText and presses OK. The
     * idle calls let the dialog appear and the OK handler run before the caller reads the screen.
     */
    private void inputDialog(View button, String value) {
        button.performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.inputEditText)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void providerProfileSave() throws Exception {
        MainActivity main = profile("0500000002", "2", "ADV_PROFILE");
        View v = frag(main);
        assertEquals(user("2").details, text(v, R.id.detailsTextView));
        inputDialog(v.findViewById(R.id.editNameImageButton), "Shine Center");
        // The new name shows at once, before any save reaches the server.
        assertEquals("Shine Center", text(v, R.id.nameTextView));

        v.findViewById(R.id.editLocationImageButton).performClick();
        Intent pick = nextStarted(main);
        assertEquals(MyPlacePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The place picker's reply carries LAT and LNG as doubles; after the save the server holds
        // them as the strings 21.5 and 39.25.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("LAT", 21.5).putExtra("LNG", 39.25));
        // The call option comes ticked from user 2's data on load. The test then switches to
        // WhatsApp and English.
        check(((CompoundButton) v.findViewById(R.id.callRadioButton)).isChecked(), "seeded call ticked");
        v.findViewById(R.id.whatsappRadioButton).performClick();
        v.findViewById(R.id.enRadioButton).performClick();
        v.findViewById(R.id.saveButton).performClick();
        // A successful save finishes MainActivity and starts a fresh one, which is checked at the
        // end.
        waitFor(main::isFinishing);

        Store.User u = user("2");
        assertEquals("Shine Center", u.fullname);
        assertEquals("21.5", u.lat);
        assertEquals("39.25", u.lng);
        // The contact way is stored as the app's localized WhatsApp label.
        assertEquals(main.getString(R.string.whatsapp), u.comWay);
        assertEquals("en", u.lang);
        // English is saved both on the server and in the local preferences, and the cached user
        // JSON carries the new name, lang and latitude.
        assertEquals("en", PrefsUtils.getLang(context()));
        String saved = PrefsUtils.getUserJson(context());
        check(saved.contains("Shine Center") && saved.contains("\"lang\":\"en\"") && saved.contains("21.5"), "saved user");
        assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        checkTokenNotLogged();
    }

    @Test
    public void providerLeavesWhileSaving() throws Exception {
        MainActivity main = profile("0500000002", "2", "ADV_PROFILE");
        inputDialog(frag(main).findViewById(R.id.editNameImageButton), "Shine Center");
        frag(main).findViewById(R.id.saveButton).performClick();
        main.openDrawer(null);
        main.getWindow().getDecorView().findViewWithTag("MYADS").performClick();
        main.getSupportFragmentManager().executePendingTransactions(); // gone before the reply
        waitFor(() -> "Shine Center".equals(user("2").fullname));
        waitFor(() -> PrefsUtils.getUserJson(context()).contains("Shine Center"));
        check(!main.isFinishing(), "the screen the provider went to stays");
    }

    @Test
    public void providerProfileWithoutCachedUser() throws Exception {
        signIn("0500000002", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        PrefsUtils.saveToken(context(), "expired");
        AppZone.mCurrentUser = null;
        main.openDrawer(null);
        tapTag(main, "ADV_PROFILE");
        // Waits for the failed load's dialog to close before the test uses the empty screen.
        Dialog pd = ShadowDialog.getLatestDialog();
        waitFor(() -> !pd.isShowing());
        View v = frag(main);
        v.findViewById(R.id.saveButton).performClick(); // no language is ticked, so the save asks in English
        waitForToast("Please sign in first");
        v.findViewById(R.id.editLocationImageButton).performClick();
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, new Intent().putExtra("LAT", 21.5).putExtra("LNG", 39.25));
        // The picker result must not finish MainActivity even though no user is loaded.
        check(!main.isFinishing(), "still on the profile");
    }

    @Test
    public void userProfileAndPassword() throws Exception {
        // User 1 is an ordinary user, so the provider-only details and location sections are GONE.
        MainActivity main = profile("0500000001", "1", "PROFILE");
        View v = frag(main);
        assertEquals(View.GONE, v.findViewById(R.id.detailsLayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.locationLayout).getVisibility());

        // The password screen is started by hand from the intent the edit button fired. The submit
        // is confirmed once the server holds the new password.
        v.findViewById(R.id.editPwImageButton).performClick();
        ChangePasswordActivity pw = start(ChangePasswordActivity.class, nextStarted(main));
        View p = pw.getWindow().getDecorView();
        set(p, R.id.oldPwEditText, "123456");
        set(p, R.id.newPwEditText, "654321");
        set(p, R.id.confirmPwEditText, "654321");
        p.findViewById(R.id.submitButton).performClick();
        waitFor(() -> user("1").password.equals("654321"));

        inputDialog(v.findViewById(R.id.editNameImageButton), "Ahmed Ali");
        v.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Ahmed Ali".equals(user("1").fullname));

        // Clearing the token and then signing in with 654321 shows that the new password is the
        // one the server now accepts.
        PrefsUtils.saveToken(context(), "");
        signIn("0500000001", "654321");
    }

    @Test
    public void changePasswordChecks() throws Exception {
        signIn("0500000001", "123456");
        ChangePasswordActivity a = start(ChangePasswordActivity.class, new Intent());
        View p = a.getWindow().getDecorView();
        // Counted before any submit. An unchanged count after the first two attempts shows that
        // the local checks stopped both without a request dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        set(p, R.id.oldPwEditText, "123456");
        set(p, R.id.newPwEditText, "654321");
        p.findViewById(R.id.submitButton).performClick();
        assertEquals("أدخل جميع الحقول", ShadowToast.getTextOfLatestToast());
        set(p, R.id.confirmPwEditText, "654320");
        p.findViewById(R.id.submitButton).performClick();
        assertEquals("عدم تطابق في كلمتي المرور", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());

        set(p, R.id.oldPwEditText, "000000");
        set(p, R.id.confirmPwEditText, "654321");
        p.findViewById(R.id.submitButton).performClick();
        waitForToast("كلمة المرور الحالية غير صحيحة");
        assertEquals("123456", user("1").password);
    }

    @Test
    public void notifications() throws Exception {
        signIn("0500000001", "123456");
        MainActivity main = open("NOTIFICATIONS");
        RecyclerView rv = (RecyclerView) frag(main);
        // User 1 has three notifications on the server.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no view holders until it is measured and laid out, so the test
        // does both itself. Exactly 480 wide and at most 4000 high gives room for the rows, so
        // position 0 gets a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("رسالة جديدة", text(row, R.id.titleTextView));
        assertEquals("Sara Hassan", text(row, R.id.nameTextView));
        // Tapping a row shows an AlertDialog whose title is the notification's title and whose
        // message is the sender's name.
        row.performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("رسالة جديدة", shadowOf(d).getTitle().toString());
        assertEquals("Sara Hassan", shadowOf(d).getMessage().toString());
    }

    @Test
    public void textsAndContact() throws Exception {
        // English is set before MainActivity starts, so each page's text is in English and
        // contains the phrase looked for.
        PrefsUtils.setLang(context(), "en");
        MainActivity main = start(MainActivity.class, new Intent());
        // Each pair is a drawer tag and a phrase its page must contain once loaded.
        String[][] pages = {{"BANKS", "Al Rajhi Bank"}, {"TERMS", "Terms and conditions"}, {"ABOUT", "About NewCar"}};
        for (String[] page : pages) {
            main.openDrawer(null);
            tapTag(main, page[0]);
            waitFor(() -> text(frag(main), R.id.textView).contains(page[1]));
        }
        main.openDrawer(null);
        tapTag(main, "CONTACT");
        View v = frag(main);
        set(v, R.id.nameEditText, "Omar");
        set(v, R.id.emailEditText, "omar@example.com");
        set(v, R.id.messageEditText, "Hello team");
        // The contact form needs no sign-in. The store must record exactly one message, and the
        // fields are emptied after the send succeeds.
        v.findViewById(R.id.sendButton).performClick();
        waitFor(() -> server.store().contactMessages.size() == 1);
        Store.ContactMessage m = server.store().contactMessages.get(0);
        // Joins the three fields so that one assert shows any mismatch in full.
        assertEquals("Omar|omar@example.com|Hello team", m.name + "|" + m.email + "|" + m.message);
        waitFor(() -> text(v, R.id.nameEditText).isEmpty());
    }

    @Test
    public void contactNeedsAllFields() throws Exception {
        MainActivity main = open("CONTACT");
        View v = frag(main);
        int dialogs = ShadowDialog.getShownDialogs().size();
        set(v, R.id.nameEditText, "Omar");
        set(v, R.id.emailEditText, "omar@example.com");
        v.findViewById(R.id.sendButton).performClick();
        assertEquals(main.getString(R.string.enter_all_required_fields), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());
    }
}
