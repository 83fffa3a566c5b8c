/*
 * Converts a JSON array of offers into OfferClass objects with Gson, then overrides the latitude
 * and longitude from the raw JSON and appends each result to the caller's list; contains is the
 * presence check used here and by request error handlers.
 */
package quavivo.newcar.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import quavivo.newcar.models.OfferClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {


    /**
     * Appends to mItems without clearing it; an element that throws JSONException is logged and
     * skipped, and the remaining elements are still added.
     */
    public static void jsonToOffersArray(ArrayList<OfferClass> mItems, JSONArray jArray) {
        int size = jArray.length();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson parses any date fields with this pattern, which has no time zone and no fractional
        // seconds.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson object_gson = gsonBuilder.create();
        for (int i = 0; i < size; ++i) {
            try {
                JSONObject jsonObject = jArray.getJSONObject(i);
                OfferClass f = object_gson.fromJson(jsonObject.toString(), OfferClass.class);
                if (contains(jsonObject, "offer_ltitude")) {
                    // A blank string gives -1, otherwise getDouble parses it, so "29.5" gives
                    // 29.5, while a non-numeric string throws and drops that whole offer.
                    f.setOffer_lat(jsonObject.getString("offer_ltitude").trim().isEmpty() ? -1 : jsonObject.getDouble("offer_ltitude"));
                }
                if (contains(jsonObject, "offer_longitude")) {
                    f.setOffer_lng(jsonObject.getString("offer_longitude").trim().isEmpty() ? -1 : jsonObject.getDouble("offer_longitude"));
                }
                mItems.add(f);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null object, a missing key or a key whose value is JSON null.
     */
    public static boolean contains(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
