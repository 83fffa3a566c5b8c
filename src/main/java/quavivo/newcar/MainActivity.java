/*
 * Runs the app's main screen: a header title, one fragment container and a ResideMenu side menu
 * whose items depend on whether a user is stored and whether that user is a provider. onCreate
 * restores the stored user into AppZone.mCurrentUser, and initResideMenu, the starting fragment
 * and the token upload all read that shared field afterwards. Each menu item carries a string tag,
 * and onClick maps the tag to a fragment plus header title through setFragment and setTitle, or to
 * logout, login or a language switch. For a signed-in user the Firebase instance token is fetched
 * and posted to the server with the stored bearer token.
 */
package quavivo.newcar;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.HashMap;
import java.util.Map;

import quavivo.newcar.Utils.PrefsUtils;
import quavivo.newcar.fragments.AboutFragment;
import quavivo.newcar.fragments.AdvProfileFragment;
import quavivo.newcar.fragments.BanksFragment;
import quavivo.newcar.fragments.ConditionsFragment;
import quavivo.newcar.fragments.ContactUsFragment;
import quavivo.newcar.fragments.MainFragment;
import quavivo.newcar.fragments.MsgsFragment;
import quavivo.newcar.fragments.MyAdsFragment;
import quavivo.newcar.fragments.MyOffersOrdersFragment;
import quavivo.newcar.fragments.NotificationsFragment;
import quavivo.newcar.fragments.ProfileFragment;
import quavivo.newcar.fragments.ScanFragment;
import quavivo.newcar.models.UserClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyDefaultsActivity implements View.OnClickListener {

    /**
     * Built once in initResideMenu; setFragment, openDrawer and onBackPressed all assume it
     * exists, so it must be created before the first setFragment call.
     */
    private ResideMenu resideMenu;
    /**
     * Loaded in onCreate before initResideMenu, because every menu item title is given this
     * typeface.
     */
    private Typeface font;
    TextView tvTitle;
    ImageButton ibtnSearch;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemOffers;
    private ResideMenuItem itemBanks;
    private ResideMenuItem itemProfile;
    private ResideMenuItem itemLogout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initResideMenu, since the menu items read this field; if it were still
        // null there, the titles would not get the custom font.
        font = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_name));
        tvTitle = (TextView) findViewById(R.id.titleTextView);
        ibtnSearch = (ImageButton) findViewById(R.id.searchImageButton);
        // A null user afterwards means guest mode: the guest menu is built, no token is sent and
        // the verify check is skipped.
        AppZone.mCurrentUser = new Gson().fromJson(PrefsUtils.getUserJson(this),UserClass.class);

        // Has to follow the user restore above, because the menu contents are chosen from
        // AppZone.mCurrentUser.
        initResideMenu();
        // Every session starts on MainFragment; a provider gets a second replace right after, so a
        // provider's visible start screen is the ads list and the search button is hidden.
        setFragment(MainFragment.newInstance("",""));
        setTitle(getString(R.string.drawer_main));
        if (AppZone.mCurrentUser != null){
            if (AppZone.mCurrentUser.getIs_provider()) {
                ibtnSearch.setVisibility(View.GONE);
                setFragment(MyAdsFragment.newInstance("", ""));
                setTitle(getString(R.string.drawer_myads));
            }

            // The listener is registered with this activity, so the Tasks API drops it when the
            // activity stops, and a late token is then not uploaded.
            FirebaseInstanceId
                    .getInstance()
                    .getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    Log.e("Token",token);
                    addFcmRequest(token);
                }
            });
            // An unverified user is sent to VerifyActivity and this activity finishes; the token
            // request above was already started, so it can still upload a token for that user.
            if (!AppZone.mCurrentUser.getVerified()){
                startActivity(new Intent(this,VerifyActivity.class));
                finish();
            }

        }
    }

    /**
     * Builds one of three menus (provider, user or guest), placing items on the right side for
     * Arabic and on the left otherwise; openDrawer must open the same side or the menu appears
     * empty.
     */
    private void initResideMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.menu_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);
        // disable swipe gesture
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

        // create menu items;
        String userTitles[] = getResources().getStringArray(R.array.user_menu);
        // Each role has three parallel arrays: titles from a string-array resource, these tags and
        // the icons. The loop runs over the titles and indexes tags and icons at the same i, so
        // all three must keep the same length and order; for example, the fourth user entry gets
        // tag PROFILE and the profile icon.
        String userTags[] = {"HOME","CONTACT","CHAT","PROFILE","OFFERS","BANKS" ,"TERMS","ABOUT","LOGOUT"};
        int userIcons[] = {R.drawable.ic_menu_home,
                R.drawable.ic_menu_contact, R.drawable.ic_menu_chat,
                R.drawable.ic_menu_profile,R.drawable.ic_menu_offers,R.drawable.ic_menu_banks, R.drawable.ic_details_info,R.drawable.ic_info_outline_brown_18dp,
                R.drawable.ic_menu_logout};

        String providerTitles[] = getResources().getStringArray(R.array.provider_menu);
        // ADV_PROFILE opens AdvProfileFragment, but onClick gives it the same header title as
        // PROFILE.
        String providerTags[] = {"MYADS","SCAN","ADV_PROFILE" ,"TERMS","ABOUT","LOGOUT"};
        int providerIcons[] = {R.drawable.ic_menu_home,
                R.drawable.ic_drawer_qr,R.drawable.ic_menu_profile, R.drawable.ic_details_info,R.drawable.ic_info_outline_brown_18dp,
                R.drawable.ic_menu_logout};

        String guestTitles[] = getResources().getStringArray(R.array.guest_menu);
        // LANG must stay last, because the loop below detects the language item by i ==
        // guestTitles.length - 1 and replaces its text; LOGIN reuses the logout icon.
        String guestTags[] = {"HOME","CONTACT","BANKS" ,"TERMS","ABOUT","LOGIN","LANG"};
        int guestIcons[] = {R.drawable.ic_menu_home,
                R.drawable.ic_menu_contact,R.drawable.ic_menu_banks, R.drawable.ic_details_info,R.drawable.ic_info_outline_brown_18dp,
                R.drawable.ic_menu_logout, R.drawable.ic_language_18dp};
        // A stored provider gets the provider arrays and any other stored user the user arrays;
        // the two then share one building loop.
        if (AppZone.mCurrentUser != null) {
            String[] menuTitles;
            String[] menuTags;
            int[] menuIcons;
            if (AppZone.mCurrentUser.getIs_provider()) {
                menuTitles = providerTitles;
                menuTags = providerTags;
                menuIcons = providerIcons;
            }else {
                menuTitles = userTitles;
                menuTags = userTags;
                menuIcons = userIcons;
            }

            for (int i = 0; i < menuTitles.length; i++) {
                ResideMenuItem item = new ResideMenuItem(this, menuIcons[i], menuTitles[i]);
                item.setTag(menuTags[i]);

                // This local shadows the header field tvTitle; it is the title view inside the
                // menu item.
                TextView tvTitle = item.findViewById(R.id.tv_title);
                tvTitle.setTextColor(ContextCompat.getColor(this,R.color.menuTextColor));
                tvTitle.setTextSize(12.0f);
                tvTitle.setTypeface(font);
                ImageView ivIcon = item.findViewById(R.id.iv_icon);
                ivIcon.setColorFilter(ContextCompat.getColor(this,R.color.colorIcon));
                ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                item.setOnClickListener(this);
                // setLayoutDirection exists only from API 17, so on older devices the items keep
                // their default background and direction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    item.setBackground(ContextCompat.getDrawable(this,R.drawable.menu_selector));
                    item.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                }
                // The side is chosen per item from the saved language, so all items of one menu
                // land on the same side.
                if (PrefsUtils.getLang(this).equals("ar")) {

                    resideMenu.addMenuItem(item, ResideMenu.DIRECTION_RIGHT);
                }else {
                    resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
                }

            }
        }else {
            for (int i = 0; i < guestTitles.length; i++) {
                ResideMenuItem item = new ResideMenuItem(this, guestIcons[i], guestTitles[i]);
                item.setTag(guestTags[i]);

                TextView tvTitle = item.findViewById(R.id.tv_title);
                tvTitle.setTextColor(ContextCompat.getColor(this,R.color.menuTextColor));
                tvTitle.setTextSize(12.0f);
                tvTitle.setTypeface(font);
                ImageView ivIcon = item.findViewById(R.id.iv_icon);
                ivIcon.setColorFilter(ContextCompat.getColor(this,R.color.colorIcon));
                ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                item.setOnClickListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    item.setBackground(ContextCompat.getDrawable(this,R.drawable.menu_selector));
                    item.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                }
                // the last guest item switches language, so it shows the other language's name
                if (PrefsUtils.getLang(this).equals("ar")) {
                    if (i == guestTitles.length - 1) {
                        tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        tvTitle.setText("English");
                    }
                    resideMenu.addMenuItem(item, ResideMenu.DIRECTION_RIGHT);
                }else {
                    if (i == guestTitles.length - 1) {
                        tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                        tvTitle.setText("العربية");
                    }
                    resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
                }

            }
        }


    }

    /**
     * Overloads Activity.setTitle: a String argument from getString picks this method, which
     * writes to the custom header view instead of the window title.
     */
    public void setTitle(String title){

        tvTitle.setText(title);
    }

    public void hideFragment(){

    }

    /**
     * Replaces whatever is in fragment_place without adding to the back stack, so back navigation
     * is handled only by onBackPressed; the commit is asynchronous, and the menu is closed so the
     * new screen is visible.
     */
    public void setFragment(Fragment fragment){

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_place,fragment).commit();

        if (resideMenu.isOpened()){
            resideMenu.closeMenu();
        }
    }

    public void search(View view){

        startActivity(new Intent(this,SearchActivity.class));
    }

    /**
     * Opens from the same side that initResideMenu used for the items, for example the right side
     * when the saved language is "ar".
     */
    public void openDrawer(View view){

        if (PrefsUtils.getLang(this).equals("ar"))
            resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
        else
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    }

    @Override
    public void onClick(View view) {

        // A tag with no matching case does nothing and the menu stays open, because only the
        // fragment cases call setFragment, which closes it.
        switch (view.getTag().toString()){
            case "HOME":
                setFragment(MainFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_main));
                break;
            case "MYADS":
                setFragment(MyAdsFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_myads));
                break;
            case "SCAN":
                setFragment(ScanFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_scan));
                break;
            case "NOTIFICATIONS":
                setFragment(NotificationsFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_notifications));
                break;
            case "CHAT":
                setFragment(MsgsFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_chat_list));
                break;
            case "PROFILE":
                setFragment(ProfileFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_profile));
                break;
            case "ADV_PROFILE":
                setFragment(AdvProfileFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_profile));
                break;
            case "OFFERS":
                setFragment(MyOffersOrdersFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_offers));
                break;
            case "BANKS":
                setFragment(BanksFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_banks));
                break;
            case "CONTACT":
                setFragment(ContactUsFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_contact));
                break;
            case "TERMS":
                setFragment(ConditionsFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_terms));
                break;
            case "ABOUT":
                setFragment(AboutFragment.newInstance("",""));
                setTitle(getString(R.string.drawer_about));
                break;
            case "LOGOUT":
                // Clears the saved token, user and user JSON, then the in-memory user, so that
                // both the next onCreate and any code still reading AppZone.mCurrentUser treat the
                // session as a guest.
                PrefsUtils.saveToken(this,"");
                PrefsUtils.saveUser(this,"");
                PrefsUtils.saveUserJson(this,"");
                AppZone.mCurrentUser = null;
                gotoLoginActivity();
                break;
            case "LOGIN":
                gotoLoginActivity();
                break;
            case "LANG":
                // Any saved value other than "ar" (ignoring case) becomes "ar", and "ar" becomes
                // "en"; relaunching the same intent and finishing runs onCreate again, so the menu
                // is rebuilt on the new side with the new language.
                PrefsUtils.setLang(this,(PrefsUtils.getLang(this).equalsIgnoreCase("ar")? "en" : "ar"));
                startActivity(getIntent());
                finish();
                break;
        }

    }

    /**
     * Sends the Firebase token to the account endpoint as a JSON POST with user_id, fcm_token and
     * device_type "android"; BooleanRequest parses the reply, and both the result and any error
     * are only logged, so a failed upload is not retried.
     */
    private void addFcmRequest(String token){
        String url = AppZone.BASE_URL+"api/Account/addFcm";
        Log.d(getClass().getSimpleName(),"URL : "+url);
        JSONObject params = new JSONObject();
        try {
            // Reads the shared user at the moment the token arrives; this runs only when onCreate
            // found a stored user.
            params.put("user_id",AppZone.mCurrentUser.getUser_id());
            params.put("fcm_token",token);
            params.put("device_type","android");
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d(getClass().getSimpleName(),"Params : "+params);

        BooleanRequest request = new BooleanRequest(Request.Method.POST, url, params.toString(),
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        Log.d("FCM","Response : "+(response? "true" :"false"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("FCM","Error : "+error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + PrefsUtils.getToken(MainActivity.this));
                header.put("lang", PrefsUtils.getLang(MainActivity.this));
                Log.d(this.getClass().getSimpleName(),"Header : "+header.keySet().toString());
                return header;
            }
        };
        // The shared queue from MyRequestQueue runs the request off the main thread; the listeners
        // above run after it finishes.
        MyRequestQueue.getInstance(this).addToRequestQueue(request);
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts LoginActivity as the only activity in a new task,
     * so back from login cannot return to this screen after logout.
     */
    public void gotoLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Hands an ACTION_VIEW intent to whichever app handles web links, normally a browser.
     */
    public void gotoQuaviVo(View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example")));
    }

    /**
     * An open menu only closes. Otherwise any fragment other than MainFragment falls back to it,
     * including a provider's ads list. The activity exits only from MainFragment.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened())
            resideMenu.closeMenu();
        else if (!(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof MainFragment)) {
            setFragment(MainFragment.newInstance("", ""));
            setTitle(getString(R.string.drawer_main));
        }else
            super.onBackPressed();
    }

    /**
     * Guests cannot add an offer: with no stored user only a short "need login" toast is shown and
     * AddOfferActivity is not started.
     */
    public void addOffer(View view) {
        if (AppZone.mCurrentUser != null)
            startActivity(new Intent(this, AddOfferActivity.class));
        else
            Toast.makeText(this,getString(R.string.need_login),Toast.LENGTH_SHORT).show();
    }
}
