/*
 * Ad settings and ad views shared by the screens. saveData keeps the registration reply and
 * getData reads it back into the ad ids: a slot whose id is missing, or when nothing was saved,
 * reads "NA" (interstitials) or "" (banners and natives), which the screens treat as off.
 */
package com.torrivia.nightmodecamera;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.preference.PowerPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ADHelper {

    public static final String PREF_UNIQUE_ID = "unique_id";
    /**
     * Key of the raw registration reply in the default PowerPreference file. getData reads it with
     * "{}" as the default.
     */
    static final String PREF_AD_DATA = "ad_data";
    /** System property that points the app at another server, e.g. http://127.0.0.1:8089. */
    public static final String SERVER_PROPERTY = "nightmodecamera.server";

    /**
     * Set only by getData, from positions 0 to 7 of strAMInterstitial. Java leaves them null until
     * getData has run.
     */
    public static String AMInterstitial, AMInterstitial2, AMInterstitial3, AMInterstitial4,
            AMInterstitial5, AMInterstitial6, AMInterstitial7, AMInterstitial8;
    /**
     * Set only by getData, from positions 0 to 7 of strFBInterstitial, and null before that.
     */
    public static String FBInterstitial, FBInterstitial2, FBInterstitial3, FBInterstitial4,
            FBInterstitial5, FBInterstitial6, FBInterstitial7, FBInterstitial8;
    /**
     * Starts as the off marker, so this interstitial reads as off before getData runs.
     */
    public static String ANInterstitial = "NA";
    /**
     * getData replaces these lists rather than refilling them, with exactly 8, 8, 4 and 2 entries.
     * A reference kept from before still sees the older list.
     */
    public static ArrayList<String> strAMInterstitial = new ArrayList<>();
    public static ArrayList<String> strFBInterstitial = new ArrayList<>();
    public static ArrayList<String> strAMBanner = new ArrayList<>();
    public static ArrayList<String> strAMNative = new ArrayList<>();

    /**
     * These counts fix the list sizes. A banner or native slot at or past its count throws inside
     * the show methods, where the exception is printed and nothing is shown.
     */
    private static final int INTERSTITIAL_SLOTS = 8;
    private static final int BANNER_SLOTS = 4;
    private static final int NATIVE_SLOTS = 2;

    /** The given address, or the same path on the server that SERVER_PROPERTY names. */
    public static String serverUrl(String url) {
        // The "" default makes an unset property act like an empty one, so url comes back
        // unchanged.
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + url.substring(path);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that reads as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveData(Context context, String response) {
        // The reply is stored unparsed. A reply that is not JSON is still saved, and getData falls
        // back to all slots off.
        PowerPreference.getDefaultFile().setString(PREF_AD_DATA, response);
    }

    /**
     * Reads the stored reply on every call and replaces every list and id. The PowerPreference
     * default file must already be set up, which NVApplication.onCreate does.
     */
    public static void getData(Context context) {
        JSONObject data;
        try {
            // With nothing saved, the default "{}" is parsed and every slot reads off.
            data = new JSONObject(PowerPreference.getDefaultFile().getString(PREF_AD_DATA, "{}"));
        } catch (JSONException e) {
            data = new JSONObject();
        }
        // optJSONArray gives null when the key is missing or not an array. slots then fills every
        // position with the marker.
        strAMInterstitial = slots(data.optJSONArray("am_interstitial"), INTERSTITIAL_SLOTS, "NA");
        strFBInterstitial = slots(data.optJSONArray("fb_interstitial"), INTERSTITIAL_SLOTS, "NA");
        strAMBanner = slots(data.optJSONArray("am_banner"), BANNER_SLOTS, "");
        strAMNative = slots(data.optJSONArray("am_native"), NATIVE_SLOTS, "");
        // Unlike slots, an empty string here stays "" and does not become "NA".
        ANInterstitial = data.optString("an_interstitial", "NA");

        // These indexes always exist, because slots returns exactly INTERSTITIAL_SLOTS (8)
        // entries.
        AMInterstitial = strAMInterstitial.get(0);
        AMInterstitial2 = strAMInterstitial.get(1);
        AMInterstitial3 = strAMInterstitial.get(2);
        AMInterstitial4 = strAMInterstitial.get(3);
        AMInterstitial5 = strAMInterstitial.get(4);
        AMInterstitial6 = strAMInterstitial.get(5);
        AMInterstitial7 = strAMInterstitial.get(6);
        AMInterstitial8 = strAMInterstitial.get(7);
        FBInterstitial = strFBInterstitial.get(0);
        FBInterstitial2 = strFBInterstitial.get(1);
        FBInterstitial3 = strFBInterstitial.get(2);
        FBInterstitial4 = strFBInterstitial.get(3);
        FBInterstitial5 = strFBInterstitial.get(4);
        FBInterstitial6 = strFBInterstitial.get(5);
        FBInterstitial7 = strFBInterstitial.get(6);
        FBInterstitial8 = strFBInterstitial.get(7);
    }

    /** The ids of the array, padded with the off marker up to count slots. */
    private static ArrayList<String> slots(JSONArray ids, int count, String off) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // optString(i, off) gives off past the array's end, and array entries beyond count are
            // never read.
            String id = ids == null ? off : ids.optString(i, off);
            // For example, ["x", ""] with count 4 and off "NA" gives [x, NA, NA, NA].
            list.add(id.isEmpty() ? off : id);
        }
        return list;
    }

    /** An anchored adaptive banner as wide as the screen, in dp. */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels divided by density gives dp, truncated. For example, 1080 px at density 2.75
        // gives 392 dp.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void showAdMobBanner(int slot, Activity activity, LinearLayout adViewLayout) {
        try {
            AdView adView = new AdView(activity);
            adView.setAdSize(getAdSize(activity));
            // The list's "" marker reaches the AdView here; the check below then skips the
            // request.
            adView.setAdUnitId(strAMBanner.get(slot));
            // The view is added even when no ad will load. The layout only becomes visible once an
            // ad has loaded.
            adViewLayout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adViewLayout.setVisibility(View.VISIBLE);
                }
            });
            // Skipping the load for "" leaves the layout's visibility as it was.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Requests a native ad for the slot and shows its headline in the layout once it loads. */
    public static void showAdMobNative(int slot, Activity activity, LinearLayout adViewLayout) {
        try {
            String id = strAMNative.get(slot);
            // "" is the native off marker from slots, so nothing is requested.
            if (id.equals("")) {
                return;
            }
            new AdLoader.Builder(activity, id)
                    .forNativeAd(nativeAd -> {
                        TextView headline = new TextView(activity);
                        headline.setText(nativeAd.getHeadline());
                        // Old children are removed before the headline goes in, so repeated loads
                        // replace the headline rather than stacking it.
                        adViewLayout.removeAllViews();
                        adViewLayout.addView(headline);
                        adViewLayout.setVisibility(View.VISIBLE);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure the layout is emptied, but its visibility is not changed.
                            adViewLayout.removeAllViews();
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
