/*
 * Shows the media files held by the FileManager_ singleton as a grid of square thumbnails and
 * opens PhotoViewActivity when one is tapped. On API 23 and above the opening uses a
 * shared-element transition named "photo". The viewer can report back a new position through
 * onActivityReenter. That position is scrolled to and then mapped as the shared element, so the
 * return animation lands on the matching cell. onResume reloads the grid after FileManager_ flags
 * a deletion, and video cells get a duration label read through one MediaMetadataRetriever that
 * onDestroy releases.
 */
package com.torrivia.nightmodecamera.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrivia.nightmodecamera.NVApplication;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.utils.FileManager_;
import com.torrivia.nightmodecamera.utils.MORNINGGLORYAPPS_GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores the first fully visible position and
     * onCreate reads it back.
     */
    private static String LASTPOS = "lastPos";
    public GridLayoutManager manager;
    public int screenWidth;
    /**
     * Position reported by the viewer on re-entry, or -1 when none is pending; the exit callback
     * uses it once and resets it.
     */
    public int newSharedPos = -1;
    /**
     * Shared by every video cell bound in this activity, so each binding overwrites the previous
     * data source.
     */
    public MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    public int spanCount = 3;
    private int lastFirstVisiblePosition = -1;
    private GalleryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        initScreenWidth();
        if (savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }
        // A landscape display (rotation 90 or 270) gets 5 columns, otherwise 3. The same count
        // also sets each cell's size in RegularViewHolder.
        spanCount = 3;
        int rotation = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean isLandscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        if (isLandscape)
        {
            spanCount = 5;
        }

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        // Gets the same span count as the layout manager so the spacing follows the grid's
        // columns.
        recView.addItemDecoration(new MORNINGGLORYAPPS_GridSpacingItemDecoration(spanCount, 10, false));

        // Restores the position saved before recreation; on a fresh start this is the -1 default.
        manager.scrollToPosition(lastFirstVisiblePosition);
        setExitSharedElementCallback(new SharedElementCallback()
        {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Acts only after onActivityReenter has set a position. It replaces the "photo"
                // entry with the view now shown at that position, then clears the value so later
                // exits keep the default mapping.
                if (newSharedPos > -1)
                {
                    View newSharedView = manager.findViewByPosition(newSharedPos);
                    sharedElements.put("photo", newSharedView);
                    newSharedPos = -1;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onResume() {
        super.onResume();
        FileManager_ fileManager = FileManager_.getInstance();

        // Clearing the flag before the reload makes one deletion cause exactly one refresh.
        if (fileManager.fileDeleted)
        {
            fileManager.fileDeleted = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retriever holds native resources until it is released.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Falls back to the last saved first-visible position when the viewer sent no
        // "newPosition". The scroll brings that cell into the layout before the exit callback
        // looks it up.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels, used to size the square cells.
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Taken at save time, so it reflects where the user had scrolled.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.morninggloryapps_item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder viewHolder = (RegularViewHolder) holder;

            // Each cell reads its URI by position from FileManager_ at bind time. The same string
            // chooses between photo and video layout.
            String uri = FileManager_.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(uri, viewHolder.img);

            // Any URI not ending in "jpg" or "png" is treated as a video and gets the icon and
            // duration label.
            if (uri.endsWith("jpg") || uri.endsWith("png"))
            {
                viewHolder.iconVideo.setVisibility(View.GONE);
                viewHolder.txtLength.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.iconVideo.setVisibility(View.VISIBLE);
                viewHolder.txtLength.setVisibility(View.VISIBLE);

                // Set first, so a source that cannot be opened or a missing or unparsable duration
                // that throws below leaves the label at "00:00".
                viewHolder.txtLength.setText("00:00");
                try {
                    retriever.setDataSource(NVApplication.getContext(), Uri.parse(uri));
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // Duration metadata is in milliseconds. For example, 3725000 ms gives 3725 s,
                    // then 1 hour with 125 s left, 2 minutes and 5 seconds, shown as "01:02:05".
                    long dur = Long.parseLong(duration) / 1000;

                    // Split the duration in seconds into hours, minutes and seconds
                    long hours = dur / 3600;
                    if (hours > 0)
                        dur -= hours * 3600;
                    long minutes = (dur / 60);
                    long seconds = dur - 60 * minutes;

                    String strMin = String.valueOf(minutes);
                    // Pads single digits, so 5 minutes becomes "05".
                    if (minutes < 10) {
                        strMin = String.format(Locale.US, "0%d", minutes);
                    }
                    String strSeconds = String.valueOf(seconds);
                    if (seconds < 10) {
                        strSeconds = String.format(Locale.US, "0%d", seconds);
                    }
                    // Videos under an hour show only minutes and seconds, such as "02:05".
                    if (hours == 0)
                        viewHolder.txtLength.setText(strMin + ":" + strSeconds);
                    else
                        viewHolder.txtLength.setText("0" +hours + ":" + strMin + ":" + strSeconds);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // The position is kept on the view so the click listener reads the index this cell was
            // last bound to.
            viewHolder.img.setTag(position);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent mediaIntent = new Intent(GalleryActivity.this, PhotoViewActivity.class);

                    int newPos = (int)view.getTag();
                    mediaIntent.putExtra("pos", newPos);

                    // API 23 and above launch for a result with request code 100 and the "photo"
                    // transition, which lets onActivityReenter receive the viewer's position.
                    // Older versions start the viewer with no transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, view, "photo").toBundle();
                        startActivityForResult(mediaIntent, 100, bundle);
                    }
                    else {
                        startActivity(mediaIntent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The grid size follows FileManager_ on every query, so notifyDataSetChanged picks up
            // deletions.
            return FileManager_.getInstance().getFilesCount();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView iconVideo;
            TextView txtLength;

            RegularViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                iconVideo = itemView.findViewById(R.id.iconVideo);
                txtLength = itemView.findViewById(R.id.txtLength);

                // Cells are square, one column wide with spacing ignored; for example, a 1080 px
                // screen with 3 columns gives 360 px.
                img.getLayoutParams().width = screenWidth/spanCount;
                img.getLayoutParams().height = screenWidth/spanCount;
            }
        }
    }
}
