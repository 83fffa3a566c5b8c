/*
 * Stores session values (token, user strings, password, first-run flag, language) in one private
 * SharedPreferences file and reads them back with fixed defaults. Every save method commits
 * synchronously, so the value is on disk before it returns and the matching getter sees it at
 * once.
 */
package quavivo.newcar.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Every key lives in this one file, so renaming it makes all earlier saved values unreachable.
     */
    private final static String SHARED_NAME = "newcar_conf";
    public final static String TOKEN = "token";
    public final static String USER_JSON = "user_json";
    public final static String USER = "user";
    public final static String ISFIRSTTIME = "isFirstTime";

    public static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(TOKEN, token);
        // commit blocks the calling thread until the write finishes and returns whether it
        // succeeded; that result is ignored here.
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences settings = getPrefs(context);
        // Returns "" when nothing is saved, so an unset token and a saved empty one look the same
        // to callers.
        String token = settings.getString(TOKEN, "");
        return token;
    }

    public static void saveUserJson(Context context, String user_json) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER_JSON, user_json);
        editor.commit();
    }

    public static String getUserJson(Context context) {
        SharedPreferences settings = getPrefs(context);
        String user_json = settings.getString(USER_JSON, "");
        return user_json;
    }

    public static void saveUser(Context context, String user) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(USER, user);
        editor.commit();
    }

    public static String getUser(Context context) {
        SharedPreferences settings = getPrefs(context);
        String user = settings.getString(USER, "");
        return user;
    }

    public static void savePw(Context context, String pw) {
        // The "PW" and "LANG" keys are literals rather than public constants, so only these
        // methods reach them.
        getPrefs(context).edit().putString("PW", pw).commit();
    }

    public static String getPw(Context context) {
        SharedPreferences settings = getPrefs(context);
        String pw = settings.getString("PW", "");
        return pw;
    }

    public static void saveIsFirstTime(Context context, Boolean isFirstTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(ISFIRSTTIME, isFirstTime);
        editor.commit();
    }

    public static boolean getIsFirstTime(Context context) {
        SharedPreferences settings = getPrefs(context);
        // Defaults to true, so a fresh install reports a first run until saveIsFirstTime(false) is
        // called.
        boolean isFirstTime = settings.getBoolean(ISFIRSTTIME, true);
        return isFirstTime;
    }

    public static String getLang(Context context) {
        SharedPreferences settings = getPrefs(context);
        // Defaults to "ar"; the adapters use this value as a Locale language and as the lang
        // request header.
        String lang = settings.getString("LANG", "ar");
        return lang;
    }

    public static void setLang(Context context, String lang) {
        getPrefs(context).edit().putString("LANG", lang).commit();
    }

}
