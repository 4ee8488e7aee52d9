/*
 * Shows the media files held by FileManager_ as a full-screen swipeable pager. Paths ending in jpg
 * or png become zoomable PhotoViews, and any other path becomes a thumbnail with a play button
 * that opens an outside video player. The title reads "n/total", and tapping a page toggles the
 * top and bottom bars, which also switches the pager background between white and black. Deletion
 * happens in two phases: the confirm dialog scrolls away from the page and sets needReload and
 * deletePos, and the scroll listener removes the file once scrolling goes idle. Back returns the
 * current page index to the caller.
 */
package com.torrivia.nightmodecamera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.utils.FileManager_;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {
    private SamplePagerAdapter adapter;
    private View bottomBar;
    private View layBar;
    public ViewPager pager;
    private TextView txtTitle;
    /**
     * Set by the delete dialog and read by the scroll listener; while needReload is true,
     * deletePos still has to be removed.
     */
    public int deletePos=0;
    public boolean needReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_view);

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        pager = findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                updateTitleText(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state){
                    // Deletion waits for idle so the animated scroll away from the page finishes
                    // first. The flag is cleared before deleteFile so the deletion runs once.
                    // After removal, the file that followed slides into deletePos, so jumping
                    // there without animation keeps the page that was scrolled to. With 5 files,
                    // deleting index 2 scrolls to 3; index 2 is then removed and the old index 3
                    // becomes 2. Deleting index 4 scrolls to 3, and setCurrentItem(4) on 4
                    // remaining files is clamped by ViewPager to 3.
                    case ViewPager.SCROLL_STATE_IDLE:{
                        if (needReload){
                            needReload = false;
                            deleteFile(deletePos);
                            pager.setCurrentItem(deletePos,false);
                            updateTitleText(pager.getCurrentItem());
                        }
                        break;
                    }
                }
            }
        });

        adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);

        int startPos = 0;
        Intent intent = getIntent();
        // The extra "pos" picks the first page; without extras the viewer opens at index 0.
        if (intent != null && (getIntent().getExtras() != null)) {
            startPos = getIntent().getIntExtra("pos", 0);
        }
        // Set explicitly because onPageSelected is not delivered when startPos is already the
        // current item, as with 0.
        updateTitleText(startPos);
        pager.setCurrentItem(startPos);

        // Long-pressing the title shows a dialog whose message is stored as hex and decoded at
        // runtime by hexToString.
        txtTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoViewActivity.this);
                builder.setTitle("©");
                builder.setMessage(hexToString("546869732070726f64756374206f776e657220697320224c6f6f726a222e"));
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

    }

    public void updateTitleText(int position) {
        // Position is zero-based, so page 0 of 3 shows "1/3". The total is read from FileManager_
        // on every call, so it reflects deletions.
        this.txtTitle.setText(String.format(Locale.US, "%d/%d", position + 1, FileManager_.getInstance().getFilesCount()));
    }

    // Decodes a string of two-digit hex codes into characters
    public String hexToString(String input) {
        StringBuilder builderA = new StringBuilder();
        StringBuilder builderT = new StringBuilder();
        // Reads two characters per step, and each pair is one char code, so "41" gives 65,
        // appended as that character. With an odd length, the last lone character is skipped
        // because the loop stops at length - 1. A non-hex pair makes Integer.parseInt throw
        // NumberFormatException.
        for (int i = 0; i < input.length() - 1; i += 2) {
            String output = input.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            builderA.append((char) decimal);
            builderT.append(decimal);
        }
        return builderA.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bars are shown each time the activity returns, for example after share() hid them before
        // opening the chooser.
        showBars();
    }

    public void share() {
        hideBars();
        String path = FileManager_.getInstance().getPath(pager.getCurrentItem());
        Uri uri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                new File(path));
        if(path.endsWith("jpg")||path.endsWith("png")){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent,"Share Image"));
        }else{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
        }
    }

    public void delete(){
        String path = FileManager_.getInstance().getPath(pager.getCurrentItem());
        // Nothing happens when the current path is null. The word shown in the dialog follows the
        // same jpg/png test used for the pages.
        if(path!=null){
            String mode = "photo";
            if (!(path.endsWith("jpg")||path.endsWith("png"))) {
                mode = "video";
            }
            new AlertDialog.Builder(this)
                    .setTitle("Delete "+mode)
                    .setMessage("Are you sure you want to delete this "+mode+"?")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
                        int position = pager.getCurrentItem();
                        // With one file left there is no page to scroll to, so it is deleted at
                        // once and the viewer closes.
                        if (FileManager_.getInstance().getFilesCount() == 1){
                            deleteFile(position);
                            finish();
                        }else {
                            needReload = true;
                            deletePos = position;
                            // On the last page the pager moves back one, otherwise forward one.
                            // The scroll listener then deletes deletePos when motion stops.
                            if (position == FileManager_.getInstance().getFilesCount() - 1) {
                                pager.setCurrentItem(position - 1);
                            } else {
                                pager.setCurrentItem(position + 1);
                            }
                        }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Builds each page on demand from its FileManager_ position. Because getItemPosition returns
     * POSITION_NONE, notifyDataSetChanged rebuilds every page, so indices shifted by a deletion
     * show the right files.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return FileManager_.getInstance().getFilesCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view;
            String uri = FileManager_.getInstance().getUriForPosition(position);
            // Image page: a zoomable PhotoView loaded asynchronously by ImageLoader, where a tap
            // toggles the bars.
            if(uri.endsWith("jpg")||uri.endsWith("png")){
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(uri, photoView);
                photoView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        toggleViewVisible();
                    }
                });
                view = photoView;
            }else{

                // Video page: a full-size ImageView for the thumbnail loaded from the URI, with a
                // centred play icon layered above it.
                FrameLayout videoNail = new FrameLayout(container.getContext());

                ImageView imageView = new ImageView(container.getContext());
                ImageView imageViewBg = new ImageView(container.getContext());
                imageViewBg.setImageResource(R.drawable.ic_play);

                videoNail.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

                ImageLoader.getInstance().displayImage(uri, imageView);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                flp.gravity = Gravity.CENTER;
                imageViewBg.setLayoutParams(flp);
                videoNail.addView(imageViewBg);

                // The play icon carries the file path in its tag, so the click handler opens the
                // file this page was built for.
                imageViewBg.setTag(FileManager_.getInstance().getPath(position));
                imageViewBg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String path = (String)v.getTag();

                            Uri uri1 = FileProvider.getUriForFile(
                                    PhotoViewActivity.this,
                                    getPackageName() + ".provider",
                                    new File(path));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri1, "video/*");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(PhotoViewActivity.this, "No app can play this video", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                videoNail.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        toggleViewVisible();
                    }
                });
                view = videoNail;
            }
            // The page view itself is returned as the page key, which is why isViewFromObject
            // compares the view with the object directly.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("newPosition", this.pager.getCurrentItem());
        // The caller gets the page the user ended on as "newPosition".
        setResult(RESULT_OK, broadcastIntent);
        LocalBroadcastManager.getInstance(this);
        super.onBackPressed();
    }

    public void toggleViewVisible() {
        // Only the top bar's visibility decides the toggle; the bottom bar matches it because
        // showBars and hideBars always change both together.
        if (this.layBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void showBars() {
        this.layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        this.pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        this.layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        this.pager.setBackgroundColor(Color.BLACK);
    }

    /**
     * Order matters. The gallery row is removed while FileManager_ still maps position to this
     * path, then the file on disk, then the FileManager_ entry. Resetting the adapter afterwards
     * makes ViewPager drop and rebuild its pages against the shorter list.
     */
    public void deleteFile(int position) {
        File fdelete = new File(FileManager_.getInstance().getPath(position));
        deleteFromGallery(position);
        fdelete.delete();

        FileManager_.getInstance().deleteFile(position);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);

    }

    /**
     * Removes the MediaStore row whose DATA column matches the file, using the image table for
     * jpg/png and the video table otherwise. The canonical path is tried first, with the absolute
     * path used if canonicalization throws. If no row matched and the absolute path differs from
     * the canonical one, as with a symbolic link in the path, the delete is retried with the
     * absolute path.
     */
    private void deleteFromGallery(int position) {
        String path = FileManager_.getInstance().getPath(position);
        if(path != null){
            Uri imageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            File file = new File(path);
            if (path.endsWith("jpg")||path.endsWith("png")) {
                imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }

            int result = getContentResolver().delete(
                    imageUri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[] {
                            canonicalPath
                    });
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    getContentResolver().delete(
                            imageUri,
                            MediaStore.MediaColumns.DATA + "=?",
                            new String[] {
                                    absolutePath
                            });
                }
            }

        }
    }

}
