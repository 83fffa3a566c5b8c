/*
 * Tests creating and editing offers. They cover the add flow from the main screen's add button
 * through pickers, image and video pickers, the place picker and confirmation, and the user's own
 * orders and offers tabs with edit, media removal and hiding. They also cover the add form's field
 * checks and the server refusing edits to another user's offer. Results are checked in the server
 * store and in the files it serves back.
 */
package quavivo.newcar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.fragments.MyOffersFragment;
import quavivo.newcar.fragments.MyOrdersFragment;
import quavivo.newcar.models.OfferClass;
import quavivo.newcar.myplacepicker.MyPlacePickerActivity;
import standin.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OfferEditTest extends AppTest {

    /**
     * Finds the add button by its content description, matched against title_add_offer. It takes
     * the first match and fails if there is none.
     */
    private View fab(Activity main) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.title_add_offer),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Taps a picker field and waits for its list dialog (after any fetch). */
    private MaterialDialog open(Activity a, int id) throws Exception {
        // The dialog shown before the tap is remembered, so the wait only accepts a newer
        // MaterialDialog, not a stale one or a progress dialog shown during a fetch.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(Activity a, int id, int item) throws Exception {
        open(a, id);
        pickDialogItem(item);
    }

    private void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * Downloads a file the server serves under files/.
     */
    private byte[] get(String file) throws Exception {
        try (InputStream in = new URL(AppZone.BASE_URL + "files/" + file).openStream()) {
            return in.readAllBytes();
        }
    }

    private byte[] seedFile(String name) throws Exception {
        // Seed images are read from stubs/server/files, relative to the working directory.
        return Files.readAllBytes(new File("stubs/server/files/" + name).toPath());
    }

    /**
     * Finds the tab fragment of exactly that class among the children of the fragment in
     * fragment_place. It waits until the list has at least one laid-out child, so callers can use
     * getChildAt. Throws AssertionError if no tab matches.
     */
    private ListView list(MainActivity main, Class<?> type) throws Exception {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f.getClass() == type) {
                ListView lv = f.getView().findViewById(R.id.listView);
                waitFor(() -> lv.getChildCount() > 0);
                return lv;
            }
        throw new AssertionError("no tab " + type);
    }

    private EditOfferActivity edit(int offerId) throws Exception {
        // The OfferClass is parsed from JSON holding only offer_id. The wait on the title shows
        // that the rest was fetched from the server.
        Intent i = new Intent().putExtra("OFFER", new Gson().fromJson("{\"offer_id\":" + offerId + "}", OfferClass.class));
        EditOfferActivity e = start(EditOfferActivity.class, i);
        waitFor(() -> !text(e.getWindow().getDecorView(), R.id.titleEditText).isEmpty());
        return e;
    }

    /**
     * As a guest, the add button only shows the need_login toast and starts nothing. After
     * sign-in, it opens AddOfferActivity.
     */
    @Test
    public void addOffer() throws Exception {
        MainActivity guest = start(MainActivity.class, new Intent());
        fab(guest).performClick();
        waitForToast(context().getString(R.string.need_login));
        assertNull(nextStarted(guest));

        signIn("0500000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        fab(main).performClick();
        AddOfferActivity add = start(AddOfferActivity.class, nextStarted(main));

        type(add, R.id.titleEditText, "Kia Cerato 2021");
        type(add, R.id.infoEditText, "One owner");
        type(add, R.id.typeEditText, "Sedan");
        type(add, R.id.quantityEditText, "2");
        pick(add, R.id.colorEditText, 3);
        pick(add, R.id.strainEditText, 1);
        MaterialDialog years = open(add, R.id.ageEditText);
        // Years run from the current year down to 1995: now - 1995 + 1 items, newest first, so
        // index now - 2021 is 2021. Example: in 2025 there are 31 items, and index 4 is 2021.
        int now = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(now - 1995 + 1, years.getItems().size());
        assertEquals(String.valueOf(now), years.getItems().get(0).toString());
        assertEquals("1995", years.getItems().get(now - 1995).toString());
        pickDialogItem(now - 2021);
        pick(add, R.id.statusEditText, 0);
        pick(add, R.id.cityEditText, 1);

        // Two seed images go into the public pictures folder for the picker grid. Waiting for the
        // second thumbnail's drawable makes sure the grid has loaded before both items are chosen.
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        Files.write(new File(pics, "a.png").toPath(), seedFile("red.png"));
        Files.write(new File(pics, "b.png").toPath(), seedFile("blue.png"));
        add.findViewById(R.id.pickImageButton).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.bsp_grid);
        waitFor(() -> grid.getChildCount() == 2);
        ImageView thumb = (ImageView) ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
        waitFor(() -> thumb.getDrawable() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.bsp_done).performClick();
        idle();
        // After picking two images, imagesLayout holds three children.
        assertEquals(3, ((ViewGroup) add.findViewById(R.id.imagesLayout)).getChildCount());

        File clip = new File(context().getCacheDir(), "clip.mp4");
        byte[] clipBytes = "a small clip".getBytes();
        Files.write(clip.toPath(), clipBytes);
        // Read permission is granted beforehand, unlike in myOffersEditAndHide, where the prompt
        // is answered. The first result is a content Uri that resolves to nothing, and the pick
        // button stays visible. The second is a real file, which adds a second child to
        // videoLayout.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add.findViewById(R.id.pickVideoButton).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals(View.VISIBLE, add.findViewById(R.id.pickVideoButton).getVisibility());
        add.findViewById(R.id.pickVideoButton).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.videoLayout)).getChildCount());

        // A click on the map view opens MyPlacePickerActivity, whose result supplies LAT and LNG.
        add.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        Intent place = nextStarted(add);
        assertEquals(MyPlacePickerActivity.class.getName(), place.getComponent().getClassName());
        shadowOf(add).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("LAT", 21.5).putExtra("LNG", 39.25));

        add.findViewById(R.id.showNumberCheckBox).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.numberEditText).getVisibility());

        // Adding shows an AlertDialog. Its positive button confirms, and the activity finishing
        // marks success.
        add.findViewById(R.id.addButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);

        // The new offer gets id 7. The joined fields must hold the picked type, strain and year,
        // status 1 and city 2 from the first status and second city, the coordinates, and the
        // signed-in user's number as contact.
        Store.Offer o = server.store().offer(7);
        assertEquals("1", o.ownerId);
        assertEquals("Kia Cerato 2021|One owner|Sedan|2|Kia|Cerato|2021|1|2|21.5|39.25|0500000001", String.join("|", o.title,
                o.details, o.datesType, o.quantity, o.color, o.strain, o.age, o.statusId, o.cityId, o.lat, o.lng, o.contactNumber));
        check("true".equals(o.showNumber), "show number");
        assertEquals(2, o.photos.size());
        // Each photo must come back longer than 100 bytes and start with FF D8, the JPEG marker,
        // although PNG files were picked. The video must come back byte for byte.
        for (Store.Photo p : o.photos) {
            byte[] served = get(p.file);
            check(served.length > 100 && served[0] == (byte) 0xFF && served[1] == (byte) 0xD8, "JPEG served");
        }
        assertArrayEquals(clipBytes, get(o.video));
    }

    @Test
    public void myOffersEditAndHide() throws Exception {
        // Offer 1 gets a video whose file is also stored, under the store's lock, so the edit
        // screen has a video to remove.
        synchronized (server.store()) {
            server.store().offer(1).video = "v.mp4";
            server.store().files.put("v.mp4", new byte[]{1, 2, 3});
        }
        signIn("0500000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        main.openDrawer(null);
        tapTag(main, "OFFERS");
        ListView orders = list(main, MyOrdersFragment.class);
        // The orders tab shows one row and the offers tab three. Only the third offer row shows
        // hideTextView.
        assertEquals(1, orders.getAdapter().getCount());
        assertEquals("مطلوب تويوتا كورولا", text(orders.getChildAt(0), R.id.titleTextView));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        ListView offers = list(main, MyOffersFragment.class);
        assertEquals(3, offers.getAdapter().getCount());
        assertEquals("كيا ريو 2015", text(offers.getChildAt(2), R.id.titleTextView));
        assertEquals(View.VISIBLE, offers.getChildAt(2).findViewById(R.id.hideTextView).getVisibility());
        assertEquals(View.GONE, offers.getChildAt(0).findViewById(R.id.hideTextView).getVisibility());

        // Edit menu item 0 opens EditOfferActivity, which is filled from the server.
        offers.getChildAt(0).findViewById(R.id.editImageButton).performClick();
        pickDialogItem(0);
        EditOfferActivity e = start(EditOfferActivity.class, nextStarted(main));
        View root = e.getWindow().getDecorView();
        waitFor(() -> !text(root, R.id.titleEditText).isEmpty());
        assertEquals("Toyota|Camry|2020|85000", String.join("|", text(root, R.id.colorEditText),
                text(root, R.id.strainEditText), text(root, R.id.ageEditText), text(root, R.id.priceEditText)));
        check(checked(e, R.id.saleRadioButton), "sale");
        // The year picker is opened twice to show that the list is not built twice: the second
        // open still has now - 1995 + 1 items.
        open(e, R.id.ageEditText).dismiss();
        MaterialDialog years = open(e, R.id.ageEditText);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1995 + 1, years.getItems().size());
        years.dismiss();
        ViewGroup photos = e.findViewById(R.id.imagesLayout), video = e.findViewById(R.id.videoLayout);
        assertEquals(3, photos.getChildCount());
        // The second photo and the video are removed. A new clip is then picked through the
        // permission prompt and chooser and removed again. Saving must store the new title, only
        // blue.png and an empty video.
        photos.getChildAt(1).findViewById(R.id.removeImageButton).performClick();
        waitFor(() -> photos.getChildCount() == 2);
        video.getChildAt(1).findViewById(R.id.removeImageButton).performClick();
        waitFor(() -> video.getChildCount() == 1);
        e.findViewById(R.id.pickVideoButton).performClick();
        answerPrompt(e, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        Intent chooser = nextStarted(e);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File clip = new File(context().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "a small clip".getBytes());
        shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        video.getChildAt(0).findViewById(R.id.removeImageButton).performClick();
        assertEquals(1, video.getChildCount());
        type(e, R.id.titleEditText, "Camry 2020 clean");
        e.findViewById(R.id.saveButton).performClick();
        waitFor(e::isFinishing);
        Store.Offer o = server.store().offer(1);
        assertEquals("Camry 2020 clean", o.title);
        assertEquals(1, o.photos.size());
        assertEquals("blue.png", o.photos.get(0).file);
        assertEquals("", o.video);
        checkTokenNotLogged();

        // Menu item 1 on the second row hides offer 2. The adapter drops to two items, the server
        // marks it not visible, and no remaining row shows its title.
        offers.getChildAt(1).findViewById(R.id.editImageButton).performClick();
        pickDialogItem(1);
        waitFor(() -> offers.getAdapter().getCount() == 2);
        check(!server.store().offer(2).visible, "hidden on server");
        idle();
        for (int i = 0; i < offers.getChildCount(); i++)
            check(!text(offers.getChildAt(i), R.id.titleTextView).contains("Hyundai"), "row gone");

        // A row opened from the user's own list carries FROM_EDIT, and the details screen then
        // hides the wrong-info button.
        offers.performItemClick(offers.getChildAt(0), 0, 0);
        Intent details = nextStarted(main);
        check(details.hasExtra("FROM_EDIT"), "from edit");
        OfferDetailsActivity d = start(OfferDetailsActivity.class, details);
        assertEquals(View.GONE, d.findViewById(R.id.wrongInfoImageButton).getVisibility());
    }

    @Test
    public void addOfferFieldChecks() throws Exception {
        signIn("0500000001", "123456");
        AddOfferActivity add = start(AddOfferActivity.class, new Intent());
        int count = server.store().offers.size();
        // Strain before type shows a toast, and an empty submit asks for the required fields.
        add.findViewById(R.id.strainEditText).performClick();
        waitForToast(add.getString(R.string.pick_type_first));

        add.findViewById(R.id.addButton).performClick();
        waitForToast(add.getString(R.string.enter_all_required_fields));

        pick(add, R.id.colorEditText, 0);
        pick(add, R.id.strainEditText, 0);
        assertEquals("Camry", text(add.getWindow().getDecorView(), R.id.strainEditText));
        // Changing the type clears the strain already picked.
        pick(add, R.id.colorEditText, 1);
        assertEquals("", text(add.getWindow().getDecorView(), R.id.strainEditText));
        pick(add, R.id.strainEditText, 0);
        pick(add, R.id.ageEditText, 0);
        type(add, R.id.titleEditText, "Elantra");
        type(add, R.id.infoEditText, "Clean");
        add.findViewById(R.id.addButton).performClick();
        waitForToast(add.getString(R.string.pick_location));
        // With no location, submitting shows a toast and must open no confirmation. ProgressDialog
        // subclasses AlertDialog, so it is allowed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            check(!(d instanceof AlertDialog) || d instanceof ProgressDialog, "no confirmation");

        add.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("LAT", 21.5).putExtra("LNG", 39.25));
        // The form is complete now. Clearing the saved token and current user makes the confirmed
        // add end with the login-required toast, and the offer count stays the same.
        PrefsUtils.saveToken(context(), "");
        AppZone.mCurrentUser = null;
        add.findViewById(R.id.addButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("يجب تسجيل الدخول أولاً");
        assertEquals(count, server.store().offers.size());
    }

    /**
     * Offer 4 is an order, so only orderRadioButton is checked. Offer 3 belongs to another user:
     * saving shows the refusal toast, the screen stays open, and the stored title is unchanged.
     */
    @Test
    public void editOfferTypeAndRefusal() throws Exception {
        signIn("0500000001", "123456");
        EditOfferActivity order = edit(4);
        check(checked(order, R.id.orderRadioButton) && !checked(order, R.id.saleRadioButton), "order");

        EditOfferActivity other = edit(3);
        check(checked(other, R.id.saleRadioButton), "Sale");
        type(other, R.id.titleEditText, "Mine now");
        other.findViewById(R.id.saveButton).performClick();
        waitForToast("هذا العرض ليس لك");
        check(!other.isFinishing(), "stays open");
        assertEquals("Nissan Patrol 2019", server.store().offer(3).title);
    }
}
