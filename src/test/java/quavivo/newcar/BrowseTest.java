/*
 * Robolectric tests that drive the browsing screens against the test server's store. They cover
 * the home tabs with their lists and featured pagers, and offer details with slider, map,
 * comments, wrong-info report and chat launch. They also cover the search pickers and results, the
 * contact and chat visibility rules, result order with bad coordinates, and images in recycled
 * list rows. Each test starts an activity and waits until asynchronous replies fill its views. It
 * then checks what the views show and which Intent the screen starts next, often reading the store
 * to confirm what the server wrote. The helpers tab, frag, offerOf, details, markers and load are
 * shared by the tests.
 */
package quavivo.newcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quavivo.newcar.Utils.UiUtils;
import quavivo.newcar.adapters.MyOffersAdapter;
import quavivo.newcar.adapters.MyPolishOffersAdapter;
import quavivo.newcar.adapters.OffersAdapter;
import quavivo.newcar.adapters.PolishOffersAdapter;
import quavivo.newcar.fragments.MainFragment;
import quavivo.newcar.fragments.OffersFragment;
import quavivo.newcar.fragments.OrdersFragment;
import quavivo.newcar.fragments.PolishFragment;
import quavivo.newcar.models.OfferClass;
import quavivo.newcar.models.PolishOfferClass;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {

    /**
     * Checks the three home tabs in order. The first two go through tab with the expected id order
     * and featured ids. The third is checked inline because its rows are PolishOfferClass items
     * that open PolishDetailsActivity with a Parcelable extra, not the Serializable OfferClass
     * that offerOf reads.
     */
    @Test
    public void homeTabsListsAndOpenDetails() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        check(home instanceof MainFragment, "home shown");
        TabLayout tabs = home.getView().findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // newest first; orders 4, 5 (featured 4); offers 3, 1, 2 (featured 3, 1)
        tab(main, home, 0, OrdersFragment.class, new int[]{4, 5}, 4);
        tab(main, home, 1, OffersFragment.class, new int[]{3, 1, 2}, 3, 1);

        // Selecting the tab is not enough: frag waits until the PolishFragment child actually has
        // a view before its list is looked up.
        tabs.getTabAt(2).select();
        ListView lv = frag(home, PolishFragment.class).findViewById(R.id.listView);
        waitFor(() -> lv.getCount() == 3);
        // The row for position 0 is built through the adapter and clicked; its Intent must carry
        // the first polish offer, whose code is NC-1001.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent in = nextStarted(main);
        assertEquals(PolishDetailsActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("NC-1001", ((PolishOfferClass) in.getParcelableExtra("OFFER")).getCode());
    }

    /**
     * Selects the tab at index, waits for its list to hold exactly ids.length rows and checks
     * their ids in order. It then opens the second row, so ids needs at least two entries, and
     * checks that the Intent carries that offer. Last, it clicks every featured pager child and
     * compares the set of opened ids with featured. Page order therefore doesn't matter, but
     * duplicate ids would collapse. Example: for tab 1, rows must be 3, 1, 2, the row click must
     * open offer 1, and the pages must open {3, 1}.
     */
    private void tab(MainActivity main, Fragment home, int index, Class<?> type, int[] ids, Integer... featured)
            throws Exception {
        ((TabLayout) home.getView().findViewById(R.id.tabLayout)).getTabAt(index).select();
        View f = frag(home, type);
        ListView lv = f.findViewById(R.id.listView);
        waitFor(() -> lv.getCount() == ids.length);
        for (int i = 0; i < ids.length; i++)
            assertEquals(ids[i], ((OfferClass) lv.getItemAtPosition(i)).getOffer_id());
        // The row is built with getView(1, null, lv) rather than read from lv's children, so the
        // title check does not depend on the list having been laid out.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(server.store().offer(ids[1]).title, text(row, R.id.titleTextView));
        lv.performItemClick(row, 1, 1);
        assertEquals(ids[1], offerOf(nextStarted(main)).getOffer_id());

        ViewPager pages = f.findViewById(R.id.featuredViewPager);
        // Waits until the pager is visible and holds exactly one child per featured id before any
        // page is clicked.
        waitFor(() -> pages.getVisibility() == View.VISIBLE && pages.getChildCount() == featured.length);
        Set<Integer> opened = new HashSet<>();
        // Each page's click must start OfferDetailsActivity, and the title it shows must equal the
        // title in the offer it opens.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            page.performClick();
            OfferClass o = offerOf(nextStarted(main));
            assertEquals(o.getOffer_title(), text(page, R.id.titleTextView));
            opened.add(o.getOffer_id());
        }
        assertEquals(new HashSet<>(Arrays.asList(featured)), opened);
    }

    /**
     * Polls the home fragment's child fragments until one of exactly the given class has a view. A
     * one-element array carries the result out of the lambda, which can't assign a local. If
     * several match, the last in the list wins. Returns that fragment's root view.
     */
    private View frag(Fragment home, Class<?> type) throws Exception {
        Fragment[] f = new Fragment[1];
        waitFor(() -> {
            for (Fragment c : home.getChildFragmentManager().getFragments())
                if (c.getClass() == type && c.getView() != null) f[0] = c;
            return f[0] != null;
        });
        return f[0].getView();
    }

    /**
     * Asserts that the Intent targets OfferDetailsActivity, so an Intent for any other screen
     * fails here, then returns its "OFFER" extra read as a Serializable OfferClass.
     */
    private static OfferClass offerOf(Intent in) {
        assertEquals(OfferDetailsActivity.class.getName(), in.getComponent().getClassName());
        return (OfferClass) in.getSerializableExtra("OFFER");
    }

    /**
     * Opens OfferDetailsActivity with an OfferClass that carries only the id, so every other shown
     * field must come from the server. The wait on the owner name marks the details reply as
     * applied. The idle that follows lets work posted after that reply run too.
     */
    private OfferDetailsActivity details(int id) throws Exception {
        OfferClass o = new OfferClass();
        o.setOffer_id(id);
        OfferDetailsActivity a = start(OfferDetailsActivity.class, new Intent().putExtra("OFFER", o));
        waitFor(() -> !text(a.findViewById(R.id.contentLayout), R.id.ownerTextView).isEmpty());
        idle();
        return a;
    }

    /** Markers drawn on the map view, as the user sees them. */
    private int markers(OfferDetailsActivity a) {
        // The bitmap is at least 1x1 because a view that hasn't been laid out has zero size, which
        // createBitmap rejects. After drawing, the number of circles painted on the shadow canvas
        // is taken as the marker count.
        View v = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return shadowOf(c).getCirclePaintHistoryCount();
    }

    /**
     * Signs in as user 3, as the stored comment later confirms, and opens offer 1 with a video
     * set. It then walks the details screen from the fields, through slider, map and comments, to
     * the report form and the chat button.
     */
    @Test
    public void offerDetailsSliderMapCommentsReportAndChat() throws Exception {
        // Setting the video before details(1) makes the slider hold a video slide beside the two
        // image slides.
        server.store().offer(1).video = "v.mp4";
        signIn("0500000003", "123456");
        OfferDetailsActivity a = details(1);
        View root = a.findViewById(R.id.contentLayout);
        assertEquals("أحمد علي", text(root, R.id.ownerTextView));
        assertEquals("1", text(root, R.id.codeTextView));
        assertEquals("Camry", text(root, R.id.rateTextView));
        assertEquals("الرياض", text(root, R.id.cityTextView));
        assertEquals("0500000001", text(root, R.id.phoneTextView));
        assertEquals("ممشى 40 ألف، صيانة وكالة", text(root, R.id.infoTextView));

        // The library's inner ViewPager of the slider; each of its children is one slide.
        ViewGroup slides = a.findViewById(R.id.slider).findViewById(R.id.daimajia_slider_viewpager);
        waitFor(() -> slides.getChildCount() > 0);
        String base = AppZone.BASE_URL + "files/";
        Set<Integer> selected = new HashSet<>();
        Intent viewer = null, video = null;
        // A slide click starts either a chooser, whose wrapped Intent is kept as the video, or
        // ImageViewerPagerActivity with both image URLs and a SELECTED index. The set of indexes
        // must be exactly {0, 1}, so each image slide has to report its own position.
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            viewer = nextStarted(a);
            if (Intent.ACTION_CHOOSER.equals(viewer.getAction())) {
                video = viewer.getParcelableExtra(Intent.EXTRA_INTENT);
                continue;
            }
            assertEquals(ImageViewerPagerActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(Arrays.asList(base + "red.png", base + "blue.png"), viewer.getSerializableExtra("IMAGES_URLS"));
            selected.add(viewer.getIntExtra("SELECTED", -1));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), selected);
        assertEquals(base + "v.mp4|video/*", video.getDataString() + "|" + video.getType());
        // Starting the viewer from a captured Intent checks that it pages over the two images and
        // opens on the index that Intent selected.
        ImageViewerPagerActivity iv = start(ImageViewerPagerActivity.class, viewer);
        ViewPager vp = iv.findViewById(R.id.viewPager);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(viewer.getIntExtra("SELECTED", -1), vp.getCurrentItem());

        // Offer 1 has valid coordinates, so exactly one marker is drawn; compare
        // offerDatesBlankAndMalformedCoordinates, where none is.
        assertEquals(1, markers(a));

        // Two comments exist at first. The posted one must appear at index 0, so new comments go
        // on top. The store's newest comment must record the text, the signed-in user 3 and offer
        // 1.
        LinearLayout comments = a.findViewById(R.id.commentsLayout);
        assertEquals(2, comments.getChildCount());
        assertEquals("سيارة ممتازة", text(comments.getChildAt(0), R.id.commentTextView));
        ((EditText) a.findViewById(R.id.commentEditText)).setText("Great price");
        a.findViewById(R.id.commentButton).performClick();
        waitFor(() -> comments.getChildCount() == 3);
        assertEquals("Great price", text(comments.getChildAt(0), R.id.commentTextView));
        assertEquals("Sara Hassan", text(comments.getChildAt(0), R.id.nameTextView));
        Store.Comment c = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals("Great price|3|1", c.text + "|" + c.userId + "|" + c.offerId);

        // The report screen is started from the Intent the details screen produced. Ticking
        // reasons 0 and 2 must store each checked label followed by a comma, e.g. "A,C," for
        // labels A and C, plus the free text. The form clears the text and the boxes after a
        // successful send, which is what the wait on the empty field detects.
        a.findViewById(R.id.wrongInfoImageButton).performClick();
        Intent w = nextStarted(a);
        assertEquals(WrongInfoActivity.class.getName(), w.getComponent().getClassName());
        WrongInfoActivity wi = start(WrongInfoActivity.class, w);
        LinearLayout reasons = wi.findViewById(R.id.reasonsLayout);
        CheckBox r0 = (CheckBox) reasons.getChildAt(0), r2 = (CheckBox) reasons.getChildAt(2);
        r0.performClick();
        r2.performClick();
        EditText other = wi.findViewById(R.id.detailsEditText);
        other.setText("The year is 2019");
        wi.findViewById(R.id.sendButton).performClick();
        waitFor(() -> other.getText().length() == 0);
        Store.Report rep = server.store().reports.get(0);
        assertEquals(1, rep.offerId);
        assertEquals(r0.getText() + "," + r2.getText() + ",", rep.reason);
        assertEquals("The year is 2019", rep.other);
        check(!r0.isChecked() && !r2.isChecked(), "reasons cleared");

        // The chat Intent carries the id of the existing conversation between users 3 and 1, which
        // is "1", and the owner's id. The owner's name is passed as both TO_USER_NAME and
        // FULLNAME.
        a.findViewById(R.id.chatButton).performClick();
        Intent chat = nextStarted(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(server.store().conversationBetween("3", "1").id, chat.getStringExtra("CONV_ID"));
        assertEquals("1", chat.getStringExtra("CONV_ID"));
        assertEquals("1", chat.getStringExtra("TO_USER_ID"));
        assertEquals("أحمد علي", chat.getStringExtra("TO_USER_NAME"));
        assertEquals("أحمد علي", chat.getStringExtra("FULLNAME"));
    }

    /**
     * Clicks a picker field, waits until the latest dialog is a MaterialDialog that is showing,
     * then chooses the item at that index.
     */
    private void pick(Activity a, int field, int item) throws Exception {
        a.findViewById(field).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        pickDialogItem(item);
    }

    /**
     * Picks the first type, first strain, second status and first city. The fields show labels,
     * while the QUERY extra carries type and strain as text but status and city as ids: the second
     * status gives car_status=2 and the first city gives city=1. Unused fields stay as empty key=
     * pairs. The results must hold only offer 1.
     */
    @Test
    public void searchPickersResultsAndDetails() throws Exception {
        SearchActivity s = start(SearchActivity.class, new Intent());
        pick(s, R.id.ageEditText, 0);
        pick(s, R.id.colorEditText, 0);
        pick(s, R.id.statusEditText, 1);
        pick(s, R.id.cityEditText, 0);
        View root = s.getWindow().getDecorView();
        assertEquals("Toyota|Camry|مستعملة|الرياض", text(root, R.id.ageEditText) + "|" + text(root, R.id.colorEditText)
                + "|" + text(root, R.id.statusEditText) + "|" + text(root, R.id.cityEditText));
        s.findViewById(R.id.searchButton).performClick();
        Intent in = nextStarted(s);
        assertEquals(SearchResultsActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("username=&title=&offer_id=&offer_dates_type=Toyota&offer_strain=Camry&car_status=2&city=1",
                in.getStringExtra("QUERY"));
        SearchResultsActivity r = start(SearchResultsActivity.class, in);
        ListView lv = r.findViewById(R.id.listView);
        waitFor(() -> lv.getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("تويوتا كامري 2020 نظيفة", text(row, R.id.titleTextView));
        lv.performItemClick(row, 0, 0);
        assertEquals(1, offerOf(nextStarted(r)).getOffer_id());
    }

    /**
     * Tapping the strain field before a type only shows a toast. Status and city alone don't count
     * as a search field, so searching shows a toast and starts nothing. A title with no match
     * hides the list and shows the no-results image.
     */
    @Test
    public void searchNeedsAFieldAndTypeFirstAndShowsNoResults() throws Exception {
        SearchActivity s = start(SearchActivity.class, new Intent());
        s.findViewById(R.id.colorEditText).performClick();
        assertEquals(s.getString(R.string.pick_type_first), ShadowToast.getTextOfLatestToast());
        pick(s, R.id.statusEditText, 0);
        pick(s, R.id.cityEditText, 0);
        s.findViewById(R.id.searchButton).performClick();
        assertEquals("أدخل أحد الحقول للبحث", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(s));

        SearchResultsActivity r = start(SearchResultsActivity.class, new Intent().putExtra("QUERY",
                "username=&title=Ferrari&offer_id=&offer_dates_type=&offer_strain=&car_status=&city="));
        waitFor(() -> r.findViewById(R.id.listView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, r.findViewById(R.id.noResultsImageView).getVisibility());
    }

    /**
     * Each case sets both flags of offer 3 to the same string and reopens its details. "true"
     * shows number and chat, "0" hides only the number, and "false" or empty hides both. The flag
     * string is the assertion message, so a failure names its case.
     */
    @Test
    public void showNumberAndShowChatRules() throws Exception {
        // {show_number, show_chat, number shown, chat shown}
        String[][] cases = {{"true", "true", "y", "y"}, {"0", "0", "n", "y"}, {"false", "false", "n", "n"}, {"", "", "n", "n"}};
        for (String[] k : cases) {
            server.store().offer(3).showNumber = k[0];
            server.store().offer(3).showChat = k[1];
            OfferDetailsActivity a = details(3);
            // Waiting for the chat button's expected visibility ensures the two contact checks run
            // after the reply has been applied.
            waitFor(() -> a.findViewById(R.id.chatButton).getVisibility() == (k[3].equals("y") ? View.VISIBLE : View.GONE));
            // When hidden, contactLayout goes INVISIBLE and keeps its space, whereas
            // contactWayLayout goes GONE.
            assertEquals(k[0], k[2].equals("y") ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.contactLayout).getVisibility());
            assertEquals(k[0], k[2].equals("y") ? View.VISIBLE : View.GONE, a.findViewById(R.id.contactWayLayout).getVisibility());
        }
    }

    /**
     * Filtering on car_status=2 alone must give offers 3, 4, 1, 5 in that order. The row at index
     * 1, offer 4, is then opened from the Intent the list started.
     */
    @Test
    public void offerDatesBlankAndMalformedCoordinates() throws Exception {
        server.store().offer(2).lat = "abc";
        SearchResultsActivity r = start(SearchResultsActivity.class, new Intent().putExtra("QUERY",
                "username=&title=&offer_id=&offer_dates_type=&offer_strain=&car_status=2&city="));
        ListView lv = r.findViewById(R.id.listView);
        waitFor(() -> lv.getCount() == 4);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) ids.add(((OfferClass) lv.getItemAtPosition(i)).getOffer_id());
        assertEquals(Arrays.asList(3, 4, 1, 5), ids);

        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        OfferDetailsActivity a = start(OfferDetailsActivity.class, nextStarted(r));
        // The date is checked before waiting for the details reply, so it must come from the
        // OfferClass the list passed in.
        assertEquals("2026-12-11 18:00", text(a.findViewById(R.id.contentLayout), R.id.dateTextView));
        waitFor(() -> !text(a.findViewById(R.id.contentLayout), R.id.ownerTextView).isEmpty());
        idle();
        // The details for this offer draw no marker.
        assertEquals(0, markers(a));
    }

    /** The bitmap of the file once the app's image loader has it (it is then cached; replies come 100 ms late). */
    private Bitmap load(String file) throws Exception {
        Bitmap[] got = new Bitmap[1];
        // Asks the app's shared image loader for the file. The listener keeps only a non-null
        // bitmap because Volley's ImageLoader first answers at once with a null bitmap when the
        // image isn't cached. Errors are ignored, so a missing file leaves waitFor polling until
        // it gives up.
        MyRequestQueue.getInstance(context()).getImageLoader().get(AppZone.BASE_URL + "files/" + file, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) got[0] = response.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, enough for a late reply and the
            // loader's delivery to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return got[0] != null;
        });
        return got[0];
    }

    /**
     * For each of four adapters, a row is made for a late image and at once reused for blue.png,
     * which is already cached. When the late image finally arrives, the row must still show the
     * blue bitmap.
     */
    @Test
    public void recycledRowsKeepTheirOwnImage() throws Exception {
        // Loading blue first puts it in the cache, so every later request for it is answered
        // straight away.
        Bitmap blue = load("blue.png");
        String[] late = {"red.png", "green.png", "orange.png", "purple.png"};
        Context themed = new ContextThemeWrapper(context(), R.style.AppTheme);
        ListView parent = new ListView(themed);
        for (int i = 0; i < late.length; i++) {
            ArrayList<OfferClass> offers = new ArrayList<>();
            ArrayList<PolishOfferClass> polish = new ArrayList<>();
            for (String file : new String[]{late[i], "blue.png"}) {
                OfferClass o = new OfferClass();
                o.setOffer_title(file);
                o.setOffer_image(AppZone.BASE_URL + "files/" + file);
                offers.add(o);
                PolishOfferClass p = new PolishOfferClass();
                p.setOffer_title(file);
                p.setImage(AppZone.BASE_URL + "files/" + file);
                polish.add(p);
            }
            // i selects the adapter: 0 OffersAdapter, 1 MyOffersAdapter, 2 PolishOffersAdapter, 3
            // MyPolishOffersAdapter. The polish ones take the PolishOfferClass list built with
            // setImage.
            ArrayAdapter<?> adapter = i == 0 ? new OffersAdapter(themed, offers) : i == 1 ? new MyOffersAdapter(themed, offers)
                    : i == 2 ? new PolishOffersAdapter(themed, polish) : new MyPolishOffersAdapter(themed, polish);
            View row = adapter.getView(0, null, parent);
            adapter.getView(1, row, parent); // the row scrolls on to the blue item before its first image arrives
            load(late[i]);
            idle();
            ImageView img = row.findViewById(R.id.imageView);
            // Compared by identity with the cached blue bitmap, so a different bitmap fails even
            // if it looks the same.
            check(((BitmapDrawable) img.getDrawable()).getBitmap() == blue, adapter.getClass().getSimpleName() + " shows the late image");
        }
    }

    /**
     * The label sits two layouts deep, so setTextViewsDrawableColor must recurse. Its start
     * drawable must end with an SRC_IN filter of the accent colour, which the call receives as a
     * resource id and must resolve.
     */
    @Test
    public void nestedTextViewsTakeTheGivenColour() {
        LinearLayout outer = new LinearLayout(context()), inner = new LinearLayout(context());
        TextView label = new TextView(context());
        label.setCompoundDrawablesRelative(new ColorDrawable(0xff000000), null, null, null);
        inner.addView(label);
        outer.addView(inner);
        UiUtils.setTextViewsDrawableColor(outer, R.color.colorAccent);
        int accent = ContextCompat.getColor(context(), R.color.colorAccent);
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_IN), label.getCompoundDrawablesRelative()[0].getColorFilter());
    }
}
