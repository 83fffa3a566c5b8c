/*
 * Holds app-wide static state read by the activities: the server root that every request URL is
 * built from, the log tag and the signed-in user.
 */
package quavivo.newcar;

import android.content.Context;
import android.net.Uri;

import quavivo.newcar.Utils.FileUtils;
import quavivo.newcar.models.UserClass;

/**
 * App-wide settings and state. BASE_URL is the server's address, ending with '/': by default the
 * stand-in server on this machine (stubs/src/standin/server); tests point it at the one they
 * start.
 */
public class AppZone {

    /**
     * Request code appends paths such as api/Account/Login directly to this value, so it must keep
     * its trailing slash.
     */
    public static String BASE_URL = "http://127.0.0.1:8089/";
    public static final String TAG = "NEWCAR";

    /**
     * The signed-in user, or null for a guest. MainActivity loads it from the saved user JSON.
     */
    public static UserClass mCurrentUser;

    /**
     * Delegates to FileUtils.getPath, which returns null when the Uri gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
