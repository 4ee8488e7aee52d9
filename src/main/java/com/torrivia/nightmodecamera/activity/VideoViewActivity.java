/*
 * Plays one video file chosen by the "path" intent extra, with a play/pause toggle, a delete
 * action and a share action, plus a banner ad and interstitial ads. onCreate binds the views,
 * points the VideoView at the path and preloads whichever interstitials ADHelper has configured.
 * Sharing runs in two steps: copyFileFromUri1 copies the file into a temporary folder and stores
 * the copy's location in path1, then share sends that copy through a FileProvider URI. Deleting
 * removes the file and refreshes static lists held by two fragment classes. Pressing back tries
 * one interstitial and leaves the screen through intentAfterInterstitial.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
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

public class VideoViewActivity extends AppCompatActivity {
    /**
     * The File for path; set in onCreate and read by share, which builds the source URI from it,
     * and by the copy, which reuses its name for the copy.
     */
    File f;
    VideoView video_view;
    ImageView back,delete,share_data;
    RelativeLayout Video_view_layout;
    TextView tool_folder_name;
    ImageView video_view_play;
    String path;
    /**
     * The temporary copy made for sharing; assigned in share from path1.
     */
    File delfile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen hides the status bar; it is added before setContentView so the layout is
        // first measured without it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);

        // The completion callback is empty, so the ad loads later in onCreate do not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        LinearLayout ad_view_container = findViewById(R.id.ad_view_container);

        // The banner area reserves one eleventh of the screen height; on a 1920 px tall screen
        // that is 1920 / 11 = 174 px after integer division.
        ad_view_container.setMinimumHeight(getResources().getDisplayMetrics().heightPixels/11);
        ad_view_container.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);

        ADHelper.showAdMobBanner(3, this, ad_view_container);

        video_view =  findViewById(R.id.video_view);
        delete =  findViewById(R.id.delete_story);
        Video_view_layout=findViewById(R.id.Video_view_layout);
        video_view_play=findViewById(R.id.video_view_play);
        back=findViewById(R.id.exit_file_scan);
        share_data=findViewById(R.id.share_story);
        tool_folder_name=findViewById(R.id.tool_folder_name);
        path=getIntent().getStringExtra("path");

        // The delete button is shown only when the file's parent folder, the text before the last
        // slash, equals DataModel.application_folder; a file in any other folder instead gets the
        // app name as the toolbar title.
        if (path.substring(0,path.lastIndexOf("/")).equals(DataModel.application_folder)){

            delete.setVisibility(View.VISIBLE);

        }
        else {
            tool_folder_name.setText(R.string.app_name);
        }
        f= new File(path);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        video_view.setVideoURI(Uri.parse(path));
        // Seeks to 1 ms so the view has a position to draw before play is pressed.
        video_view.seekTo(1);
        // A tap on the video brings back the play button that hides itself after each tap.
        video_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_view_play.setVisibility(View.VISIBLE);
            }
        });
        video_view_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's icon is set to the action that comes after this tap: a playing
                // video is paused and shows the play icon, a stopped one starts and shows the
                // pause icon.
                if(video_view.isPlaying())
                {
                    video_view_play.setImageResource(R.drawable.play_button);
                    video_view.pause();
                    // In both branches the button hides itself 1000 ms after the tap; a tap on the
                    // video brings it back.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video_view_play.setVisibility(View.GONE);

                        }
                    }, 1000);
                }
                else
                {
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

        // Each network is preloaded with unit index 4 only when its id is set and is not the "NA"
        // marker, so a network switched off in ADHelper is never contacted here.
        if (ADHelper.AMInterstitial5 != null && !ADHelper.AMInterstitial5.equals("NA"))
            loadAdMobInterstitial(4);
        if (ADHelper.FBInterstitial5 != null && !ADHelper.FBInterstitial5.equals("NA"))
            loadFacebookInterstitial(4);
        if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA"))
            loadAppNextInterstitial();
    }

    /**
     * Scales views from a 1080 x 1920 reference layout: each size is the reference pixels times
     * the real width over 1080 or the real height over 1920. On a 720 x 1280 screen the toolbar
     * becomes 1280 * 150 / 1920 = 100 px tall.
     */
    private void resize(){
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;


        //tool_secrion
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height * 150 / 1920);
            findViewById(R.id.tool).setLayoutParams(layoutParams);
        }


        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 182 / 1080, height * 118 / 1920);
            delete.setLayoutParams(layoutParams);
        }
        {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 182 / 1080, height * 118 / 1920);
            // A right margin of 10 reference pixels keeps the share button off the screen edge; on
            // a 1080 px wide screen that is exactly 10 px.
            layoutParams.setMargins(0,0,width * 10 / 1080,0);
            share_data.setLayoutParams(layoutParams);
        }
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * 90 / 1080, height * 90 / 1920);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(width * 20 / 1080, 0, 0, 0);
            back.setLayoutParams(layoutParams);
        }

        //view_layout
        {
            // The video area spans the full width and 838 / 1920 of the height, placed below the
            // toolbar with a top gap of 70 reference pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * 1080 / 1080, height * 838 / 1920);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tool);
            layoutParams.setMargins(0, height * 70 / 1920, 0, 0);
            Video_view_layout.setLayoutParams(layoutParams);
        }
//////////////////play button/////////////////////

        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * 100 / 1080, height * 100 / 1920);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            video_view_play.setLayoutParams(layoutParams);
        }



    }

    /**
     * Deletes the file at path if it exists and then closes the screen. The fragment lists are
     * rebuilt whether or not the delete succeeded, because only the existence check guards them;
     * any exception, such as a fragment list that is not set up, is only logged.
     */
    public  void  delete(View v){

        try {

            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    Log.e("Delete status", "file Deleted :");
                } else {
                    Log.e("Delete status", "file not Deleted :");
                }

                // finish does not stop this method, so the refresh calls below still run after it.
                finish();
                // get_list and the adapters are static members of the fragment classes, so they
                // can be refreshed from this activity without a reference to a fragment instance.
                MORNINGGLORYAPPS_Sent_File.get_list();
                MORNINGGLORYAPPS_Sent_File.adapter_module_list.setSelected(false);
                MORNINGGLORYAPPS_Sent_File.adapter_module_list.notifyDataSetChanged();
                MORNINGGLORYAPPS_Recived_File.get_list();
                MORNINGGLORYAPPS_Recived_File.adapter_module_list.notifyDataSetChanged();

            }
        }
        catch (Exception e){
            Log.e("hello",e.getMessage());
        }
    }
    /**
     * Shares a copy of the video through the system chooser, using path1, which the copy step must
     * have set first.
     */
    public void share(View v){
        // The video is copied into the temp_del folder and the copy is shared, not the original.
        // Both URIs use the authority package name plus ".provider", which must match the declared
        // FileProvider.
        // Nothing is shared when the copy fails.
        if (!copyFileFromUri1(VideoViewActivity.this, FileProvider.getUriForFile(VideoViewActivity.this,getPackageName() + ".provider", f))) {
            return;
        }


        // path1 is filled in by the copy above.
        delfile = new File(path1);
        // The MIME type comes from the copy's extension via fileExt; a name with no dot gives a
        // null extension and so a null type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(delfile.toString()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoViewActivity.this,getPackageName() + ".provider",delfile));
        startActivity(Intent.createChooser(intent, "Share with"));

    }

    /**
     * Reduces a path or URL to a lower-case extension: the text after "?" is dropped first, then
     * everything after the last dot is kept and cut at a "%" or "/". For example "Clip.MP4?t=3"
     * gives "mp4", and "movie" with no dot gives null.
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
     * Location of the latest shared copy; empty until copyFileFromUri1 succeeds, and overwritten
     * on each share.
     */
    String path1="";
    // Copies the video into the temporary folder so it can be shared from there
    public boolean copyFileFromUri1(Context context, Uri fileUri) {
        // Both streams start as null so the finally block can tell which were opened before a
        // failure.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            // The source is read through the content resolver with the FileProvider URI built in
            // share rather than by opening the file path directly.
            inputStream = context.getContentResolver().openInputStream(fileUri);

            // The external storage root is only checked and logged; the copy below does not depend
            // on it.
            File root = Environment.getExternalStorageDirectory();

            if (root == null) {
                Log.d("TAG", "Failed to get root");
            }

            File file = new File(DataModel.application_folder+"/"+DataModel.temp_del);

            // mkdirs creates the application folder and the temp_del folder under it when missing
            // and is harmless when they already exist.
            file.mkdirs();
            path1=file+"/"+f.getName();
            // The copy keeps the source file name, so sharing the same video again overwrites the
            // previous copy instead of adding a new one.
            outputStream = new FileOutputStream(path1);
            Log.e("TAG", "Output Stream Opened successfully");
            byte[] buffer = new byte[1000];
            int bytesRead = 0;
            // Copies in 1000-byte chunks until read reports end of stream with -1; a video of 2500
            // bytes takes chunks of 1000, 1000 and 500.
            while((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0){
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (Exception e) {
            Log.e("TAG", "Exception occurred " + e.getMessage());
            // Any failure, such as a source that cannot be opened or a folder that cannot be
            // written, returns false and share then sends nothing.
            return false;
        } finally {
            try {
                // Both streams are closed in the finally block on success and on failure; an error
                // while closing is only logged and does not change the result.
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                Log.e("TAG", "Exception occurred " + e.getMessage());
            }
        }


        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code with an "h" suffix, for example "7h" for request 7.
        Log.e("hello",requestCode+"h");
    }

    ///////////////////////////  ADMOB  ///////////////////////////////////////////

    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Holds the loaded AdMob ad; null while no ad is ready, which showAdMobInterstitial uses to
     * decide whether to show or to reload.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;
    private Interstitial appNextInterstitial;
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // Only one network is tried on back press, in the order AdMob, Facebook, AppNext, each
        // gated by its own id not being null or "NA"; when none is configured the screen closes at
        // once.
        if (ADHelper.AMInterstitial6 != null && !ADHelper.AMInterstitial6.equals("NA"))
            showAdMobInterstitial(5,intent);
        else if (ADHelper.FBInterstitial6 != null && !ADHelper.FBInterstitial6.equals("NA"))
            showFacebookInterstitial(5,intent);
        else if (ADHelper.ANInterstitial != null && !ADHelper.ANInterstitial.equals("NA"))
            showAppNextInterstitial(intent);
        else
            intentAfterInterstitial(intent);
    }

    /////////////////////// AdMob Interstitial ///////////////////////

    private void loadAdMobInterstitial(int index) {

        // Cleared first so an older ad cannot be shown while this new load is still pending.
        adMobInterstitial = null;

        AdRequest adRequest = new AdRequest.Builder().build();

        // The unit id is taken from ADHelper.strAMInterstitial at the given index; the callback
        // stores the ad on success and clears it on failure.
        InterstitialAd.load(this, ADHelper.strAMInterstitial.get(index), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitial = interstitialAd;
                        super.onAdLoaded(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adMobInterstitial = null;
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    private void showAdMobInterstitial(int index, Intent intent) {
        try {
            if(adMobInterstitial!=null) {
                // After the ad is dismissed the next ad is loaded with the same index and the
                // screen closes; if it fails to show, the screen closes without reloading.
                adMobInterstitial.show(this);
                adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadAdMobInterstitial(index);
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
                // With no ad ready, a new load is started and the screen closes right away, so
                // back never waits on a load.
                loadAdMobInterstitial(index);
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // Any exception while showing still closes the screen, so the back press is never
            // lost.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    //////////////////////////////// FacebookInterstitial ///////////////////////

    private void loadFacebookInterstitial(int index) {

        // The placement id is taken from ADHelper.strFBInterstitial at the given index; an id of
        // "NA" skips loading.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, ADHelper.strFBInterstitial.get(index));

        if (! fbInterstitial.getPlacementId().equals("NA")) {
            fbInterstitial.loadAd();
            // All callbacks of this listener are empty, so readiness is later read through
            // isAdLoaded.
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
            // Any exception here, including one from an ad object that was never created, falls to
            // the catch block, which closes the screen.
            if(fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
                fbInterstitial.buildLoadAdConfig().withAdListener(
                        new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Dismissal reloads a fresh ad for the same index before leaving;
                                // an error only leaves.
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

    //////////////////////////// AppNext Interstitial ////////////////////////////

    private void loadAppNextInterstitial() {
        // AppNext uses the single ADHelper.ANInterstitial id rather than an indexed list; an id of
        // "NA" skips loading.
        appNextInterstitial = new Interstitial(this, ADHelper.ANInterstitial);

        if (! appNextInterstitial.getPlacementID().equals("NA")) {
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
            // Shows only an ad that has finished loading; otherwise the screen closes at once
            // without starting a new load.
            if(appNextInterstitial.isAdLoaded()){

                appNextInterstitial.showAd();

                appNextInterstitial.setOnAdClosedCallback(new OnAdClosed(){

                    @Override
                    public void onAdClosed() {
                        // Closing the ad loads the next one and then leaves; an ad error leaves
                        // without reloading.
                        loadAppNextInterstitial();
                        intentAfterInterstitial(intent);
                    }

                });

                appNextInterstitial.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String error) {
                        intentAfterInterstitial(intent);
                    }
                });

            } else
                intentAfterInterstitial(intent);
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Every back-press path ends here, whether an ad was shown, failed or was absent; the Intent
     * argument is not read and the method only finishes the activity.
     */
    private void intentAfterInterstitial(Intent intent) {
        finish();
    }
}
