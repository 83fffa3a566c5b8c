/*
 * Drives the polish-offer screens end to end against the test server, and reads the server's store
 * to know what each screen should show. Each test signs in as 0500000001, an ordinary user, or as
 * 0500000002, user 2, who provides the offers. Activities are started one at a time: the test
 * takes the intent one activity fires and starts its target by hand with start. Loads are
 * asynchronous, so the tests block on waitFor until text appears, a loading dialog closes or the
 * store changes. The scan tests share scan, which walks through the camera-permission prompt and
 * then feeds the scanner's result back to MainActivity.
 */
package quavivo.newcar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import quavivo.newcar.models.PolishOfferClass;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PolishTest extends AppTest {

    /**
     * Starts the details screen with an offer that holds only its id, so every other value it
     * shows must come from its own request. A non-empty title marks that the reply has been
     * applied.
     */
    private PolishDetailsActivity details(String id) throws Exception {
        PolishOfferClass o = new PolishOfferClass();
        o.setOffer_id(id);
        PolishDetailsActivity a = start(PolishDetailsActivity.class,
                new Intent(context(), PolishDetailsActivity.class).putExtra("OFFER", o));
        waitFor(() -> !text(a.getWindow().getDecorView(), R.id.titleTextView).isEmpty());
        return a;
    }

    /**
     * The one-element array lets the lambda hand the started intent back out, since a lambda can
     * only capture effectively final locals. The wait ends on the first non-null intent.
     */
    private Intent next(Activity a) throws Exception {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = nextStarted(a)) != null);
        return i[0];
    }

    /**
     * Reads the offer while holding the store's monitor, so the read does not interleave with
     * other code that locks the same store. The result is null once the offer has been deleted, as
     * myAdsEditAndDelete expects.
     */
    private Store.PolishOffer offer(String id) {
        synchronized (server.store()) {
            return server.store().polishOffer(id);
        }
    }

    @Test
    public void detailsShowOfferCodeSaveAndProvider() throws Exception {
        signIn("0500000001", "123456");
        PolishDetailsActivity a = details("1");
        View root = a.getWindow().getDecorView();
        Store.PolishOffer p = offer("1");
        assertEquals(p.title, text(root, R.id.titleTextView));
        // Both ends of the offer's validity range must appear, whatever text the screen puts
        // around them.
        check(text(root, R.id.dateTextView).contains("2026-12-01") && text(root, R.id.dateTextView).contains("2027-01-31"), "dates");
        assertEquals(p.details, text(root, R.id.infoTextView));
        // An ordinary user sees no users count; compare providerSeesCountNotSave.
        assertEquals("", text(root, R.id.countTextView));

        // Copies the QR bitmap into ARGB ints (stride w, whole image) so ZXing can binarize and
        // decode it. The decoded text must equal the offer's code, so an image that is merely
        // present is not enough.
        Bitmap qr = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.codeImageView)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals(p.code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

        // Saving writes a PNG into the public Pictures folder. The name filter expects the offer
        // id 1 right after the Newcar_ prefix, and a zero-length file fails the check.
        root.findViewById(R.id.saveCodeTextView).performClick();
        waitForToast(a.getString(R.string.image_saved_successfully));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((d, n) -> n.startsWith("Newcar_1_") && n.endsWith(".png"));
        check(saved != null && saved.length > 0 && saved[0].length() > 0, "code image saved");

        // moreInfo is called directly with a null view. It must start the provider screen with
        // PROVIDER_ID 2, the offer's provider, and that screen then loads user 2 from the server.
        a.moreInfo(null);
        Intent info = nextStarted(a);
        assertEquals("2", info.getStringExtra("PROVIDER_ID"));
        AdvertiserInfoActivity adv = start(AdvertiserInfoActivity.class, info);
        View r2 = adv.getWindow().getDecorView();
        // The provider's name arrives asynchronously, so the test waits for it before it checks
        // the phone.
        waitFor(() -> text(r2, R.id.nameTextView).equals(server.store().user("2").fullname));
        assertEquals("0500000002", text(r2, R.id.phoneTextView));
    }

    @Test
    public void detailsThatFailToLoadIgnoreTaps() throws Exception {
        PolishOfferClass o = new PolishOfferClass();
        o.setOffer_id("99");
        PolishDetailsActivity a = start(PolishDetailsActivity.class,
                new Intent(context(), PolishDetailsActivity.class).putExtra("OFFER", o));
        // The dialog taken right after start is the loading dialog. Once it closes the failed
        // request has finished, so the taps below hit a screen with no offer loaded and must start
        // nothing.
        Dialog pd = ShadowDialog.getLatestDialog();
        waitFor(() -> !pd.isShowing());
        a.findViewById(R.id.imageView).performClick();
        a.moreInfo(null);
        assertNull(nextStarted(a));
    }

    @Test
    public void providerSeesCountNotSave() throws Exception {
        signIn("0500000002", "123456");
        View root = details("2").getWindow().getDecorView();
        // INVISIBLE rather than GONE: the hidden save link keeps its space in the layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.saveCodeTextView).getVisibility());
        check(text(root, R.id.countTextView).endsWith("1"), "users count shown");
    }

    @Test
    public void myAdsEditAndDelete() throws Exception {
        signIn("0500000002", "123456");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(offer("1").title, ((PolishOfferClass) list.getAdapter().getItem(0)).getOffer_title());

        list.getAdapter().getView(0, null, list).findViewById(R.id.editImageButton).performClick();
        pickDialogItem(0);
        Intent edit = nextStarted(main);
        // MainActivity is paused and stopped before the editor starts and restarted after it
        // finishes, as on a real back stack. The test then waits for row 0 to show the new title.
        screen.pause().stop();
        EditPolishOfferActivity e = start(EditPolishOfferActivity.class, edit);
        ((EditText) e.findViewById(R.id.titleEditText)).setText("Gold polish");
        e.findViewById(R.id.saveButton).performClick();
        waitFor(e::isFinishing);
        screen.restart().start().resume();
        waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.titleTextView).equals("Gold polish"));
        assertEquals("Gold polish", offer("1").title);
        // Only the title was changed, so the from-date must come back unchanged in the server's
        // date-time form.
        assertEquals("2026-12-01T00:00:00", offer("1").fromDate);

        list.getAdapter().getView(1, null, list).findViewById(R.id.editImageButton).performClick();
        pickDialogItem(1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(offer("2"));
        // After offer 2 is deleted the list closes up, so row 1 now holds offer 3.
        assertEquals("3", ((PolishOfferClass) list.getAdapter().getItem(1)).getOffer_id());
        checkTokenNotLogged();
    }

    /** Taps scan without the camera permission and answers the system's prompt. */
    private void answerCameraPrompt(MainActivity main, int answer) {
        main.findViewById(R.id.btn_scan).performClick();
        answerPrompt(main, Manifest.permission.CAMERA, answer);
    }

    /**
     * Signs in as provider 2, starts MainActivity and drains every intent it fires on launch. The
     * empty-bodied loop runs until nextStarted returns null, so only intents from the scan flow
     * remain.
     */
    private MainActivity scan(String code) throws Exception {
        signIn("0500000002", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        while (nextStarted(main) != null) ;
        main.openDrawer(null);
        tapTag(main, "SCAN");
        // The prompt is denied first, so the app must show its camera toast and start no scanner.
        // It is granted second, and then the scanner activity starts.
        answerCameraPrompt(main, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.must_allow_camera_permission), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));
        answerCameraPrompt(main, PackageManager.PERMISSION_GRANTED);
        Intent scanner = nextStarted(main);
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // Starting QRScannerActivity only checks that its layout inflates. The result is then
        // delivered straight to MainActivity, as if the scanner had returned the code in its
        // QRCODE extra.
        QRScannerActivity q = start(QRScannerActivity.class, scanner);
        check(q.findViewById(R.id.barcodeView) != null, "scanner inflated");
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("QRCODE", code));
        return main;
    }

    @Test
    public void scanThenApply() throws Exception {
        // NC-1001 is offer 1's code, as the title assert below shows, and the details are opened
        // with a FROM_SCAN extra.
        MainActivity main = scan("NC-1001");
        Intent i = next(main);
        check(i.hasExtra("FROM_SCAN"), "from scan");
        PolishDetailsActivity a = start(PolishDetailsActivity.class, i);
        View apply = a.findViewById(R.id.applyButton);
        assertEquals(offer("1").title, text(a.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals(View.VISIBLE, apply.getVisibility());
        // Applying must raise the offer's users count to 5, both on the server and on screen.
        apply.performClick();
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.countTextView).endsWith("5"));
        assertEquals(5, offer("1").usersNumber);
    }

    @Test
    public void scanUnknownCodeOpensNothing() throws Exception {
        // No offer has the code NC-9999, so once the lookup's loading dialog closes MainActivity
        // must not open any screen.
        MainActivity main = scan("NC-9999");
        Dialog pd = ShadowDialog.getLatestDialog();
        waitFor(() -> !pd.isShowing());
        assertNull(nextStarted(main));
    }
}
