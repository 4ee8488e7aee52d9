/*
 * Drives the app's home screen: it fills two containers with a native ad and a banner ad, wires
 * the image buttons, and preloads up to three interstitial ads (AdMob, Facebook, AppNext),
 * depending on which ADHelper keys hold something other than "NA". The camera, my-work and back
 * actions each pass their target Intent through a chain that tries AdMob, then Facebook, then
 * AppNext, and otherwise starts the activity directly. Each show method ends in
 * intentAfterInterstitial, which starts the Intent once the ad is dismissed or fails, or at once
 * if no ad was ready. The three ad fields are shared by every button, and the isBackPressed flag
 * raised by onBackPressed tells intentAfterInterstitial to close the task after it opens the exit
 * screen.
 */
package com.torrivia.nightmodecamera.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.exit.MoreAppActivity;
import com.torrivia.nightmodecamera.model.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only by onBackPressed; when true, the next intentAfterInterstitial call clears it and
     * finishes the task after starting the exit screen.
     */
    private boolean isBackPressed = false;
    /**
     * Holds the last AdMob interstitial that finished loading, or null while none is ready; one
     * field serves every button, so the ad shown may have been loaded with a different ad-unit
     * index than the one the button passes.
     */
    private InterstitialAd adMobInterstitial;
    /**
     * Replaced by a new instance on each loadFacebookInterstitial call and null until the first
     * one.
     */
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Recreated by each loadAppNextInterstitial call; the AppNext placement comes from a single
     * ADHelper key with no per-button index.
     */
    private Interstitial appNextInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The empty listener means nothing in this method waits for SDK initialization before the
        // ad loads below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        LinearLayout adView = findViewById(R.id.adView);
        // Reserves about one eleventh of the screen height, e.g. 200 px on a 2200 px tall display,
        // so the layout keeps room for the ad before it arrives.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11); // Minimum height
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The first container gets a native ad through ADHelper; the second gets a banner built by
        // showAdMobBanner from strAMBanner index 0.
        ADHelper.showAdMobNative(1, this, adView);

        LinearLayout adView_ = findViewById(R.id.adView_);
        adView_.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11); // Minimum height
        adView_.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        showAdMobBanner(0, this, adView_);


        ImageView ivStart = findViewById(R.id.ivStart);
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                // Each branch checks a key specific to this button (the "3" keys) and passes ad
                // index 2; the first network whose key is not "NA" wins, and if none is set the
                // camera opens at once.
                if (ADHelper.AMInterstitial3 != null && !ADHelper.AMInterstitial3.equals("NA")) {
                    showAdMobInterstitial(2, intent);
                } else if (ADHelper.FBInterstitial3 != null && !ADHelper.FBInterstitial3.equals("NA")) {
                    showFacebookInterstitial(2, intent);
                } else if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA")) {
                    showAppNextInterstitial(intent);
                } else {
                    startActivity(intent);
                }
            }
        });

        ImageView ivWork = findViewById(R.id.ivWork);
        ivWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MyWorkActivity.class);
                // The extras are read from DataModel's static fields at click time, so they carry
                // whatever values those fields hold at that moment.
                intent.putExtra("Name", DataModel.recent_story);
                intent.putExtra("path", DataModel.status_folder);
                intent.putExtra("type", DataModel.status_type);
                // Same fallback order as the start button, with the "4" keys and ad index 3.
                if (ADHelper.AMInterstitial4 != null && !ADHelper.AMInterstitial4.equals("NA")) {
                    showAdMobInterstitial(3, intent);
                } else if (ADHelper.FBInterstitial4 != null && !ADHelper.FBInterstitial4.equals("NA")) {
                    showFacebookInterstitial(3, intent);
                } else if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA")) {
                    showAppNextInterstitial(intent);
                }else {
                    startActivity(intent);
                }
            }
        });

        ImageView ivRate = findViewById(R.id.ivRate);
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's Play Store page with a plain VIEW intent; if no app can handle
                // it, the catch shows a toast instead of crashing.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Market (Google play) app seems not installed
                    Toast.makeText(MainActivity.this, "Couldn't lunch the market!", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageView ivShare = findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the bundled banner drawable to a file named by the current time in the
                // external cache so it can be shared as a stream; each tap creates a new file.
                Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                        R.drawable.banner);
                File file = new File(getExternalCacheDir(), Calendar.getInstance().getTimeInMillis() + ".jpg");
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } catch (IOException e) {
                    // Nothing is shared without the image.
                    e.printStackTrace();
                    return;
                }
                // The authority must match a FileProvider registered as the package name plus
                // ".provider", or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider",
                        file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ", , download this amazing app from here" + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    // A chooser lets the user pick the target app; any failure to start it is only
                    // logged.
                    startActivity(Intent.createChooser(intent, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView ivPrivacyPolicy = findViewById(R.id.ivPrivacyPolicy);
        ivPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        AppCompatImageView mainImage = findViewById(R.id.mainImage);

        // The background image is chosen from connectivity at creation time only and is not
        // updated if the network changes later.
        if (ADHelper.isNetworkAvailable(this)) {
            mainImage.setImageResource(R.drawable.main_bg_);
        } else {
            mainImage.setImageResource(R.drawable.main_bg);
        }

        // Preloading uses the unsuffixed keys and index 0, separate from the per-button keys
        // checked at click time; a network whose preload key is "NA" starts with nothing loaded.
        if (ADHelper.AMInterstitial != null && !ADHelper.AMInterstitial.equals("NA")) {
            loadAdMobInterstitial(0);
        }
        if (ADHelper.FBInterstitial != null && !ADHelper.FBInterstitial.equals("NA")) {
            loadFacebookInterstitial(0);
        }
        if (ADHelper.ANInterstitial != null  && !ADHelper.ANInterstitial.equals("NA")) {
            loadAppNextInterstitial();
        }
    }

    /**
     * Clearing the field first keeps an older ad from being shown while the new request is
     * pending; the callback fills it on success and leaves it null on failure.
     */
    private void loadAdMobInterstitial(int i) {
        adMobInterstitial = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        // i indexes strAMInterstitial, so it must lie within that list's bounds or get throws.
        InterstitialAd.load(this, ADHelper.strAMInterstitial.get(i), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adMobInterstitial = null;
                        super.onAdFailedToLoad(loadAdError);
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitial = interstitialAd;
                        super.onAdLoaded(interstitialAd);
                    }
                });
    }

    /**
     * If an ad is ready it is shown and navigation waits for dismissal or a show failure, and a
     * dismissal also starts loading the next ad with the same index. Without a ready ad, a load is
     * started and the target opens immediately.
     */
    private void showAdMobInterstitial(int i, Intent intent) {
        try {
            if (adMobInterstitial != null) {
                adMobInterstitial.show(this);
                adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadAdMobInterstitial(i);
                        intentAfterInterstitial(intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        intentAfterInterstitial(intent);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
            } else {
                loadAdMobInterstitial(i);
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // Any exception while showing still sends the user on to the target screen.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Facebook interstitial for index i of strFBInterstitial; a placement id of
     * "NA" leaves the new instance unloaded.
     */
    private void loadFacebookInterstitial(int i) {
        fbInterstitial = new com.facebook.ads.InterstitialAd(MainActivity.this, ADHelper.strFBInterstitial.get(i));
        if (!fbInterstitial.getPlacementId().equals("NA")) {
            fbInterstitial.loadAd();
            // Every callback in this listener is empty; the callbacks that navigate are attached
            // in showFacebookInterstitial.
            fbInterstitial.buildLoadAdConfig()
                    .withAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                        }
                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        }
                        @Override
                        public void onAdLoaded(Ad ad) {
                        }
                        @Override
                        public void onAdClicked(Ad ad) {
                        }
                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
        }
    }

    private void showFacebookInterstitial(int i, Intent intent) {
        try {
            // isAdLoaded gates the show; otherwise a fresh load begins and the target opens right
            // away.
            if (fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
                fbInterstitial.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // After dismissal the next ad is requested with the same index
                                // before navigating.
                                loadFacebookInterstitial(i);
                                intentAfterInterstitial(intent);
                            }
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                intentAfterInterstitial(intent);
                            }
                            @Override
                            public void onAdLoaded(Ad ad) {
                            }
                            @Override
                            public void onAdClicked(Ad ad) {
                            }
                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
            } else {
                loadFacebookInterstitial(i);
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // Any exception here still leads to navigation, so the tap is not lost.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Creates a new AppNext interstitial for the ANInterstitial placement and loads it unless the
     * id is "NA"; the loaded callback does nothing.
     */
    private void loadAppNextInterstitial() {
        appNextInterstitial = new Interstitial(this, ADHelper.ANInterstitial);
        if (!appNextInterstitial.getPlacementID().equals("NA")) {
            appNextInterstitial.loadAd();
            appNextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String bannerId, AppnextAdCreativeType adCreativeType) {

                }
            });
        }
    }

    /**
     * Unlike the other two show methods, the not-loaded branch starts no new load, so a fresh
     * AppNext ad is requested only at startup or after one is closed.
     */
    private void showAppNextInterstitial(Intent intent) {
        try {
            if (appNextInterstitial.isAdLoaded()) {
                appNextInterstitial.showAd();
                appNextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        loadAppNextInterstitial();
                        intentAfterInterstitial(intent);
                    }
                });
                appNextInterstitial.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String s) {
                        intentAfterInterstitial(intent);
                    }
                });
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Shared end point of every ad path: starts the target, then, if the trip began with a back
     * press, resets the flag and calls finishAffinity so this activity and those below it in the
     * task with the same affinity close behind the exit screen.
     */
    private void intentAfterInterstitial(Intent intent) {
        startActivity(intent);
        if (isBackPressed) {
            isBackPressed = false;
            finishAffinity();
        }
    }

    /**
     * i indexes strAMBanner; the view is added to the container before loading, and a blank ad
     * unit id skips the request so no ad is loaded into it.
     */
    private void showAdMobBanner(int i, Activity activity, LinearLayout adViewLayout) {
        try {
            AdRequest adRequest =
                    new AdRequest.Builder().build();

            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container is made visible only once an ad has loaded.
                    adViewLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }
            };
            AdView adView = new AdView(activity);
            adView.setAdSize(ADHelper.getAdSize(activity));
            adView.setAdUnitId(ADHelper.strAMBanner.get(i));
            adViewLayout.addView(adView);
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }

            adView.setAdListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is raised before a path is chosen so that the ad flow, which ends in
        // intentAfterInterstitial, closes the task after opening MoreAppActivity;
        // super.onBackPressed is never called.
        isBackPressed = true;
        Intent intent = new Intent(this, MoreAppActivity.class);
        // Back uses the "2" keys and ad index 1, in the same AdMob, Facebook, AppNext order as the
        // buttons.
        if (ADHelper.AMInterstitial2 != null && !ADHelper.AMInterstitial2.equals("NA")) {
            showAdMobInterstitial(1, intent);
        } else if (ADHelper.FBInterstitial2 != null && !ADHelper.FBInterstitial2.equals("NA")) {
            showFacebookInterstitial(1, intent);
        } else if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA")) {
            showAppNextInterstitial(intent);
        } else {
            // No ad follows, so the flag is cleared here and a later navigation keeps the task.
            isBackPressed = false;
            startActivity(intent);
        }
    }
}
