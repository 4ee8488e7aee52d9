/*
 * Shows a screen whose Yes button closes this task's activities and whose No button returns to
 * MainActivity, and fills it with a list of other apps fetched from a server. onCreate wires the
 * two buttons and calls getAppList, which shows a blocking progress dialog and posts the app name
 * and package name as a form. On a successful reply the entries are parsed with Gson into adsItem,
 * copied into recyclerViewItems with placeholder objects inserted by addNativeAds, and shown
 * through RecyclerViewAdapter in a three-column grid. On an empty list, a status other than
 * success, bad JSON or a network error, the grid is left unset and ADHelper.showAdMobNative fills
 * adView instead.
 */
package com.torrivia.nightmodecamera.exit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppActivity extends AppCompatActivity {


    /**
     * Bottom-centred container used only as the fallback slot for ADHelper.showAdMobNative when no
     * app list can be shown.
     */
    LinearLayout adView;
    private TextView txtNote;
    /**
     * Spacing of full-width ad rows in the grid; addNativeAds inserts placeholders at multiples of
     * this value and getItemViewType marks the same positions as ad rows, so both depend on it
     * staying the same.
     */
    private int ITEMS_PER_AD = 700;
    /**
     * Mixed list of ADModel.Content entries and LinearLayout placeholders; the adapter keeps this
     * same list, so positions here are the adapter positions.
     */
    private List<Object> recyclerViewItems = new ArrayList<>();
    /**
     * Replaced by the Gson result on a successful reply; the empty default keeps the field
     * non-null before the reply arrives.
     */
    private ADModel adsItem = new ADModel();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        adView = findViewById(R.id.adView);

        adView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        txtNote = findViewById(R.id.txtNote);
        txtNote.setVisibility(View.GONE);
        txtNote.bringToFront();
        txtNote.beginBatchEdit();
        txtNote.setText("There is no ads for you...!");
        AppCompatButton btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and the activities below it in the same
                // task that share its affinity.
                finishAffinity();
            }
        });
        AppCompatButton btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting MainActivity first and then calling finishAffinity leaves a fresh
                // MainActivity in place of the existing stack.
                Intent intent=new Intent(MoreAppActivity.this,MainActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });
        // Starts the network fetch; all list and ad display happens later in its callbacks.
        getAppList();
    }


    /**
     * Inserts a LinearLayout placeholder at index 0 and then every ITEMS_PER_AD positions. The
     * bound uses the current size, which grows by one per insertion: with 5 entries, i=0 inserts
     * (size 6) and i=700 stops; with 700 entries, i=0 inserts (size 701), i=700 inserts (size 702)
     * and i=1400 stops, leaving placeholders at 0 and 700.
     */
    private void addNativeAds() {

        for (int i = 0; i <= recyclerViewItems.size(); i += ITEMS_PER_AD) {
            final LinearLayout adViewContainer = new LinearLayout(this);
            recyclerViewItems.add(i, adViewContainer);
        }
    }

    /**
     * Back does what the No button does: starts MainActivity and finishes this task's activities
     * instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Opens the given link with ACTION_VIEW; any failure, such as no installed app handling the
     * Uri, is printed and ignored.
     */
    private void openApp(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds recyclerViewItems to three view types: position 0 is an empty ad container, other
     * multiples of ITEMS_PER_AD are banner ad containers, and all remaining positions are app
     * entries.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int BANNER_AD_VIEW_TYPE = 1;
        private static final int NO_AD_VIEW_TYPE = 2;
        /**
         * Same list object as the activity's field; its placeholders must sit exactly at the ad
         * positions for the casts in onBindViewHolder to hold.
         */
        private final List<Object> recyclerViewItems;

        private RecyclerViewAdapter(List<Object> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
        }

        @Override
        public int getItemCount() {
            return recyclerViewItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The check for 0 comes first because 0 % ITEMS_PER_AD is also 0; this keeps the first
            // row an empty full-width container rather than a banner.
            if (position == 0) {
                return NO_AD_VIEW_TYPE;
            } else if ((position % ITEMS_PER_AD == 0)) {
                return BANNER_AD_VIEW_TYPE;
            } else {
                return MENU_ITEM_VIEW_TYPE;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Both ad types share the ad_container layout and AdViewHolder; only their binding
            // differs.
            if (viewType == NO_AD_VIEW_TYPE || viewType == BANNER_AD_VIEW_TYPE) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_container, parent, false);
                return new AdViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_app, parent, false);
                return new MenuItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // MENU_ITEM_VIEW_TYPE falls into the default branch, so every type other than the two
            // ad types binds as an app entry.
            switch (getItemViewType(position)) {
                case MENU_ITEM_VIEW_TYPE:
                    // fall through
                default:
                    MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
                    // The cast assumes every non-ad position holds a Content; a placeholder at a
                    // menu position would throw ClassCastException.
                    final ADModel.Content adsItem = (ADModel.Content) recyclerViewItems.get(position);
                    // Every entry shows the same fixed rating of 4.
                    menuItemHolder.ratingBar.setRating(4);
                    menuItemHolder.txtAppName.setText(adsItem.app_name);
                    // Captures this entry's Content, so the listener is replaced on each bind and
                    // a recycled row opens the link of its current item.
                    menuItemHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openApp(adsItem.app_link);
                        }
                    });
                    try {
                        // Spaces in the icon URL are encoded as %20 before loading; the logo shows
                        // while loading and on failure, and an exception here, for example from a
                        // null app_icon, is swallowed so the row still binds.
                        Picasso.get().load(adsItem.app_icon.replace(" ", "%20")).placeholder(R.drawable.logo).error(R.drawable.logo).into(menuItemHolder.imageViewIcon);
                    }catch (Exception e){}
                    break;
                case NO_AD_VIEW_TYPE:
                    // Position 0 binds nothing, so its full-width container stays empty.
                    break;
                case BANNER_AD_VIEW_TYPE:
                    AdViewHolder bannerHolder = (AdViewHolder) holder;
                    // Only fills an empty container, so a recycled holder that already has a child
                    // view is not filled again on rebind.
                    if (bannerHolder.adViewLayout.getChildAt(0) == null) {
                        ADHelper.showAdMobBanner(0, MoreAppActivity.this, bannerHolder.adViewLayout);
                    }
                    break;
            }
        }

        private class MenuItemViewHolder extends RecyclerView.ViewHolder {


            private TextView txtDownload;
            private LinearLayout linearLayout;
            private TextView btnDownload;
            private RatingBar ratingBar;
            private TextView txtAppName;
            private AppCompatImageView imageViewIcon;
            private ImageView imageViewPlaystore;


            MenuItemViewHolder(View view) {
                super(view);
                linearLayout = view.findViewById(R.id.linearLayout);
                btnDownload = view.findViewById(R.id.btnDownload);
                ratingBar = view.findViewById(R.id.ratingBar);
                txtAppName = view.findViewById(R.id.txtAppName);
                // Single line, selected state and MARQUEE ellipsize together let a long app name
                // scroll instead of being cut off.
                txtAppName.setSingleLine(true);
                txtAppName.setSelected(true);
                txtAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                imageViewIcon = view.findViewById(R.id.imageViewIcon);
                // Icons are square at one fifth of the screen width, e.g. 216 px on a 1080 px wide
                // screen; the store badge below is one twentieth, 54 px on the same screen.
                imageViewIcon.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 5;
                imageViewIcon.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 5;
                imageViewPlaystore = view.findViewById(R.id.imageViewPlaystore);
                imageViewPlaystore.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 20;
                imageViewPlaystore.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 20;
            }
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout adViewLayout;
            AdViewHolder(View view) {
                super(view);
                adViewLayout = view.findViewById(R.id.adViewLayout);
            }
        }
    }

    /**
     * Shows a non-cancelable translucent progress dialog, then posts the app name and package name
     * to the app-list endpoint through a new Volley queue. The dialog is dismissed first in both
     * the success and error callbacks, so the user is blocked until one of them runs.
     */
    private void getAppList() {

        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null) {
            // Transparent window background so only the custom progress layout is visible over the
            // screen.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ADHelper.serverUrl("https://moreapps.example/android/api/getAppList"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);

                    // Status is compared case-insensitively by lowercasing; a missing status key
                    // makes getString throw JSONException, which leads to the native-ad fallback.
                    if ("success".equals(object.getString("status").toLowerCase())) {

                        Gson gson = new Gson();
                        // The full response is parsed a second time, by Gson into ADModel,
                        // replacing the earlier adsItem.
                        adsItem = gson.fromJson(response, ADModel.class);

                        if (adsItem != null && adsItem.content.size() > 0) {
                            txtNote.setVisibility(View.GONE);
                            // Entries are appended before addNativeAds so its loop bound sees the
                            // full count.
                            recyclerViewItems.addAll(adsItem.content);
                            addNativeAds();
                            RecyclerView recyclerView = findViewById(R.id.recycler_view);
                            recyclerView.setHasFixedSize(true);
                            final RecyclerViewAdapter adapter = new RecyclerViewAdapter(recyclerViewItems);
                            // Three columns: ad and empty rows take all 3 spans and app entries
                            // take 1, so entries fill rows of three between full-width ad rows.
                            final GridLayoutManager layoutManager = new GridLayoutManager(MoreAppActivity.this, 3);
                            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    switch (adapter.getItemViewType(position)) {
                                        case RecyclerViewAdapter.BANNER_AD_VIEW_TYPE:
                                        case RecyclerViewAdapter.NO_AD_VIEW_TYPE:
                                            return 3;
                                        case RecyclerViewAdapter.MENU_ITEM_VIEW_TYPE:
                                            return 1;
                                        default:
                                            return -1;
                                    }
                                }
                            });
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Fallback when the list is empty: the ad slot gets a minimum height
                            // of one eleventh of the screen height, e.g. 200 px on a 2200 px tall
                            // screen, before the native ad is requested.
                            adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                            ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
                        }
                    } else {
                        // Same fallback when the status is not success.
                        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                        ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
                    }
                } catch (JSONException e) {
                    // Same fallback for a reply that is not valid JSON or has no status key.
                    adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                    ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server error: dismiss the dialog and use the same native-ad fallback.
                progressDialog.dismiss();
                adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
            }
        }) {
            // Form fields sent in the POST body, encoded as getBodyContentType declares.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_name", getString(R.string.app_name));
                params.put("package_name", getPackageName());
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default per-attempt timeout, retry count and backoff multiplier, so a stalled
        // server ends in the error path, which dismisses the dialog.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // A new queue is created on each call of getAppList, and stopped when this screen is
        // destroyed.
        requestQueue = Volley.newRequestQueue(MoreAppActivity.this);
        requestQueue.add(stringRequest);
    }

    private RequestQueue requestQueue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
