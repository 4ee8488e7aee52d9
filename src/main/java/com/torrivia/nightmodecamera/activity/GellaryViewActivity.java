/*
 * Shows one saved image or video full screen, with delete, share and back actions, and runs
 * interstitial ads on exit. onCreate reads the "path" and "type" extras, decides from the file's
 * parent folder whether delete is offered, and fills either the image view or the video view.
 * Sharing first copies the file into a temp folder and sends that copy through a FileProvider URI.
 * Ads for up to three networks are loaded in onCreate; onBackPressed shows the first one whose ID
 * is configured, and every branch ends in intentAfterInterstitial, which finishes the activity.
 */
package com.torrivia.nightmodecamera.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Recived_File;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Sent_File;
import com.torrivia.nightmodecamera.model.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GellaryViewActivity extends AppCompatActivity {
    String type;
    String path;
    RelativeLayout imageViewLayout, Video_view_layout;
    VideoView video_view;
    ImageView clickVideoView, back, video_view_play, share_data, exit_gallary, delete, share_story, imageView;
    /**
     * The file named by the "path" extra; share copies from it and the copy methods take its name.
     */
    File f;
    TextView tool_folder_name;
    File delfile;
    RelativeLayout tool_bar;
    /**
     * Path of the latest temp copy written by copyFileFromUri1; empty until a copy has been
     * attempted.
     */
    String path1 = "";
    /**
     * Each ad field holds the most recent instance created by its load method and is read by the
     * matching show method.
     */
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private Interstitial appNextInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallary_view);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        LinearLayout adContainer = findViewById(R.id.ad_view_container);
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        adContainer.setMinimumHeight(screenHeight / 11);
        adContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(1, GellaryViewActivity.this, adContainer);

        clickVideoView = findViewById(R.id.clickVideoView);
        imageView = findViewById(R.id.scroll_galary_view);
        share_story = findViewById(R.id.share_story);
        video_view = findViewById(R.id.video_view);
        delete = findViewById(R.id.delete_story);
        imageViewLayout = findViewById(R.id.imageViewLayout);
        Video_view_layout = findViewById(R.id.Video_view_layout);
        video_view_play = findViewById(R.id.video_view_play);
        back = findViewById(R.id.exit_file_scan);
        share_data = findViewById(R.id.share_story);
        tool_folder_name = findViewById(R.id.tool_folder_name);
        Intent i = getIntent();
        path = i.getStringExtra("path");
        type = i.getStringExtra("type");

        // Parent folder of the file, e.g. "/sdcard/App/pic.jpg" gives "/sdcard/App". A null path
        // throws here, and so does a path with no '/', because substring(0, -1) is out of range.
        String name = path.substring(0, path.lastIndexOf("/"));

        // Only files whose parent folder is exactly the application folder get the "Saved Stories"
        // title and a visible delete button.
        if (name.equals(DataModel.application_folder)) {
            tool_folder_name.setText("Saved Stories");
            delete.setVisibility(View.VISIBLE);
        } else {
            tool_folder_name.setText(R.string.app_name);

        }

        f = new File(path);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // A type other than image or video hides neither layout and loads nothing into either
        // view.
        if (type.equals(DataModel.image)) {
            Video_view_layout.setVisibility(View.GONE);
            Glide.with(this).load(Uri.fromFile(f)).into(imageView);
        } else if (type.equals(DataModel.video)) {
            imageViewLayout.setVisibility(View.GONE);
            video_view.setVideoURI(Uri.fromFile(f));
        }

        // Runs for both types; for an image the video view has no URI set.
        video_view.seekTo(1);
        // Tapping the video area toggles the play button. When it is shown, a hide is queued 2000
        // ms later. Earlier queued hides are not cancelled, so after quick taps the button can
        // vanish sooner.
        clickVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_view_play.getVisibility() == View.GONE) {
                    video_view_play.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video_view_play.setVisibility(View.GONE);

                        }
                    }, 2000);


                } else {
                    video_view_play.setVisibility(View.GONE);

                }
            }
        });
        // Toggles playback. The icon is set to the action the next tap will perform (play while
        // paused, pause while playing), and the button hides 1000 ms later.
        video_view_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_view.isPlaying()) {
                    video_view_play.setImageResource(R.drawable.play_button);
                    video_view.pause();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video_view_play.setVisibility(View.GONE);

                        }
                    }, 1000);
                } else {
                    video_view_play.setImageResource(R.drawable.pause_button);
                    video_view.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video_view_play.setVisibility(View.GONE);

                        }
                    }, 1000);

                }
            }
        });
        // Each network is loaded only when its ID is set and is not the "NA" placeholder. AdMob
        // and Facebook take index 6 of their ID lists.
        if (ADHelper.AMInterstitial7 != null && !ADHelper.AMInterstitial7.equals("NA")) {
            loadAdMobInterstitial(6);
        }

        if (ADHelper.FBInterstitial7 != null && !ADHelper.FBInterstitial7.equals("NA")) {
            loadFacebookInterstitial(6);
        }

        if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA")) {
            loadAppNextInterstitial();
        }
    }

    /**
     * Scales the views from a 1080x1920 reference layout. Multiplying before dividing keeps
     * precision, and the integer division then truncates, e.g. on a 720x1280 screen the toolbar is
     * 1280*150/1920 = 100 px high and the delete button 720*182/1080 = 121 px wide.
     */
    private void resize() {
        int height = this.getResources().getDisplayMetrics().heightPixels;
        int width = this.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, (height * 150) / 1920);
        findViewById(R.id.tool).setLayoutParams(params1);
        LinearLayout.LayoutParams paramsDfolder = new LinearLayout.LayoutParams((width * 182) / 1080, (height * 118) / 1920);
        delete.setLayoutParams(paramsDfolder);
        LinearLayout.LayoutParams paramsSFolder = new LinearLayout.LayoutParams((width * 182) / 1080, (height * 118) / 1920);
        paramsSFolder.setMargins(0, 0, (width * 10) / 1080, 0);
        share_data.setLayoutParams(paramsSFolder);
        RelativeLayout.LayoutParams paramsExit = new RelativeLayout.LayoutParams((width * 90) / 1080, (height * 90) / 1920);
        paramsExit.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsExit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsExit.setMargins((width * 20) / 1080, 0, 0, 0);
        back.setLayoutParams(paramsExit);
        // The same params object goes to both the image and the video layout, so both get an
        // identical size and position.
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams((width * 1080) / 1080, (height * 838) / 1920);
        paramsImage.addRule(RelativeLayout.BELOW, R.id.tool);
        paramsImage.setMargins(0, (height * 70) / 1920, 0, 0);
        imageViewLayout.setLayoutParams(paramsImage);
        Video_view_layout.setLayoutParams(paramsImage);
        RelativeLayout.LayoutParams paramsPlayButton = new RelativeLayout.LayoutParams((width * 100) / 1080, (height * 100) / 1920);
        paramsPlayButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        video_view_play.setLayoutParams(paramsPlayButton);
    }

    /**
     * Acts only when the file still exists. The activity then finishes and both fragment lists are
     * reloaded even if the delete failed; any exception along the way is caught and logged.
     */
    public void delete(View view) {
        try {

            File file = new File(path);
            if (file.exists()) {

                boolean deleted = file.delete();
                if (deleted) {
                    Log.e("Delete status", "file Deleted :");
                } else {
                    Log.e("Delete status", "file not Deleted :");
                }
                finish();
                // Refreshes the two fragments' static lists and adapters so the removed file
                // disappears from them.
                MORNINGGLORYAPPS_Sent_File.get_list();
                MORNINGGLORYAPPS_Sent_File.adapter_module_list.setSelected(false);
                MORNINGGLORYAPPS_Sent_File.adapter_module_list.notifyDataSetChanged();
                MORNINGGLORYAPPS_Recived_File.get_list();
                MORNINGGLORYAPPS_Recived_File.adapter_module_list.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("hello", e.getMessage());

        }
    }

    /**
     * Shares a copy placed in the temp folder, not the original file, and nothing when the copy
     * fails.
     */
    public void share(View view) {
        if (!copyFileFromUri1(this, Uri.fromFile(f))) {
            return;
        }
        delfile = new File(path1);
        // The MIME type comes from the extension of the copy, e.g. ".../Clip.MP4" gives "mp4" and
        // so "video/mp4".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(delfile.toString()));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        share.setType(mimeType);
        // A content URI, since a file URI may not leave the app.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", delfile));
        // A chooser lets the user pick the receiving app on every share.
        startActivity(Intent.createChooser(share, "Share with"));
    }

    /**
     * Cuts a query part at '?', takes the text after the last '.', then cuts at '%' or '/', and
     * lowercases it. For example "/x/pic.JPG?v=2" gives "jpg", "/dir.v2/file" gives "v2", and a
     * path with no '.' gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    /**
     * Copies into application_folder/temp_del under the same name, overwriting any earlier copy.
     * It returns false when the copy fails. The root check only logs, and the destination does not
     * use root.
     */
    public boolean copyFileFromUri1(Context context, Uri fileUri) {

        // Both streams start null so the finally block closes only the ones that were opened.
        InputStream inputStream = null;
        OutputStream outStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                Log.d("TAG", "Failed to get root");
            }
            File dir = new File(DataModel.application_folder + "/" + DataModel.temp_del);
            dir.mkdirs();
            // path1 is set before the output file is opened, so it can name a copy that was never
            // written; share does not read it in that case because the method returns false.
            path1 = dir + "/" + f.getName();
            outStream = new FileOutputStream(dir + "/" + f.getName());
            Log.e("TAG", "Output Stream Opened successfully");
            // Copies in 1000-byte chunks until read returns -1 at end of stream. A read of 0 bytes
            // writes nothing and the loop goes on.
            byte[] buffer = new byte[1000];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                outStream.write(buffer, 0, bytesRead);
            }

            outStream.flush();
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                Log.e("TAG", "Exception occurred " + e.getMessage());
            }
        }
        return true;
    }

    /**
     * Same copy as copyFileFromUri1, but straight into the application folder, and it does not
     * record the destination in path1.
     */
    public boolean copyFileFromUri(Context context, Uri fileUri) {

        InputStream inputStream = null;
        OutputStream outStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                Log.d("TAG", "Failed to get root");
            }
            File dir = new File(DataModel.application_folder);
            dir.mkdirs();
            outStream = new FileOutputStream(dir + "/" + f.getName());
            Log.e("TAG", "Output Stream Opened successfully");
            byte[] buffer = new byte[1000];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                outStream.write(buffer, 0, bytesRead);
            }

            outStream.flush();
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                Log.e("TAG", "Exception occurred " + e.getMessage());
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code with an "h" suffix, e.g. 5 becomes "5h".
        Log.e("hello", requestCode + "h");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (ADHelper.AMInterstitial8 != null && !ADHelper.AMInterstitial8.equals("NA")) {
            // AdMob and Facebook are shown with index 7, which is also the index used when they
            // reload.
            showAdMobInterstitial(7, intent);
        } else if (ADHelper.FBInterstitial8 != null && !ADHelper.FBInterstitial8.equals("NA")) {
            showFacebookInterstitial(7, intent);
        } else if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA")) {
            showAppNextInterstitial(intent);
        } else {
            intentAfterInterstitial(intent);
        }
    }

    private void loadAdMobInterstitial(int index) {
        // Clears the field first, so a show attempted while this load is pending sees null and
        // finishes without an ad. The callback stores the ad only on success.
        adMobInterstitial = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(GellaryViewActivity.this, ADHelper.strAMInterstitial.get(index), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                adMobInterstitial = null;
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                adMobInterstitial = interstitialAd;
                super.onAdLoaded(interstitialAd);
            }
        });
    }

    /**
     * With a loaded ad, dismissal reloads and finishes, and a show failure finishes. Without one,
     * it starts a reload and finishes at once. Any exception also finishes, so back always leaves
     * the screen.
     */
    private void showAdMobInterstitial(int index, Intent intent) {
        try {
            if (adMobInterstitial != null) {
                adMobInterstitial.show(GellaryViewActivity.this);
                adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadAdMobInterstitial(index);
                        intentAfterInterstitial(intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        intentAfterInterstitial(intent);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            } else {
                loadAdMobInterstitial(index);
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    private void loadFacebookInterstitial(int index) {
        // A new instance replaces the previous one on each call, and it is loaded only when the
        // placement ID is not "NA".
        fbInterstitial = new com.facebook.ads.InterstitialAd(GellaryViewActivity.this, ADHelper.strFBInterstitial.get(index));
        if (!fbInterstitial.getPlacementId().equals("NA")) {
            fbInterstitial.loadAd();
            fbInterstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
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

    private void showFacebookInterstitial(int index, Intent intent) {
        try {
            // If no Facebook ad was created in onCreate, this call throws on the null field and
            // the catch still finishes the activity.
            if (fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
                fbInterstitial.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // On dismissal the listener built here reloads and then finishes, and on
                        // error it only finishes.
                        loadFacebookInterstitial(index);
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
                loadFacebookInterstitial(index);
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    private void loadAppNextInterstitial() {
        // Uses the single AppNext ID with no index, and loads only when the placement ID is not
        // "NA".
        appNextInterstitial = new Interstitial(GellaryViewActivity.this, ADHelper.ANInterstitial);
        if (!appNextInterstitial.getPlacementID().equals("NA")) {
            appNextInterstitial.loadAd();
            appNextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String s, AppnextAdCreativeType appnextAdCreativeType) {
                }
            });
        }
    }

    private void showAppNextInterstitial(Intent intent) {
        try {
            // Unlike the other networks, an ad that is not loaded leads straight to finishing
            // without starting a reload.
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
     * The common exit point of every back path, with or without an ad; it only finishes the
     * activity.
     */
    private void intentAfterInterstitial(Intent intent) {
        finish();
    }

}
