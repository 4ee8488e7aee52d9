package com.torrivia.nightmodecamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.model.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hoststub.MediaIndex;

/** The photo viewer (from the gallery) and the slider (from the camera's preview). */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private static final String PROVIDER = "content://com.torrivia.nightmodecamera.provider/";
    private GalleryActivity gallery;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DataModel.status_folder = Environment.getExternalStorageDirectory() + "/Pictures/Night Mode Camera";
        DataModel.application_folder = Environment.getExternalStorageDirectory() + "/Whats Web Scan";
        MediaIndex.register();
        freshFileProvider();
    }

    /**
     * Each test runs as a fresh app process on fresh storage, but the FileProvider's cache of its
     * roots outlives a test in the host; clearing it lets the provider read them again.
     */
    static void freshFileProvider() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static File file(String folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent that a chooser hands on. */
    static Intent chosen(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the looper while drawing the screen, as a phone draws each frame. */
    private static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Camera, its gallery button, then a tap on the gallery's tile at position. */
    private PhotoViewActivity openViewer(int position) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.btnGallery).performClick();
        gallery = Robolectric.buildActivity(GalleryActivity.class, next(camera)).setup().get();
        RecyclerView recView = gallery.findViewById(R.id.recView);
        recView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        return Robolectric.buildActivity(PhotoViewActivity.class, next(gallery)).setup().get();
    }

    private static void confirmDelete(PhotoViewActivity viewer) {
        viewer.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoViewerDeletesTheShownPhotoOnceThePagerSettles() throws IOException {
        File older = file(DataModel.status_folder, "a1.jpg", 1_000_000);
        File newer = file(DataModel.status_folder, "a2.jpg", 2_000_000);
        PhotoViewActivity viewer = openViewer(0);
        confirmDelete(viewer);
        frames(viewer);

        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, viewer.pager.getAdapter().getCount());
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void photoViewerDeletesTheOnlyVideoAndCloses() throws IOException {
        File video = file(DataModel.status_folder, "v1.mp4", 1_000_000);
        PhotoViewActivity viewer = openViewer(0);
        confirmDelete(viewer);

        assertFalse(video.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.recView)).getAdapter().getItemCount());
    }

    @Test
    public void photoViewerSharesThePhotoAndPlaysTheVideo() throws IOException {
        file(DataModel.status_folder, "v1.mp4", 2_000_000);
        file(DataModel.status_folder, "a1.jpg", 1_000_000);
        PhotoViewActivity viewer = openViewer(1);
        viewer.findViewById(R.id.btnShare).performClick();
        Intent share = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse(PROVIDER + "pictures/a1.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        for (int i = 0; i < viewer.pager.getChildCount(); i++) {
            if (viewer.pager.getChildAt(i) instanceof FrameLayout) {
                ((FrameLayout) viewer.pager.getChildAt(i)).getChildAt(1).performClick();
            }
        }
        Intent play = next(viewer);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(PROVIDER + "pictures/v1.mp4"), play.getData());
    }

    @Test
    public void sliderOpensTheVideoWhoseCopyIsShared() throws IOException {
        file(DataModel.status_folder, "a1.jpg", 1_000_000);
        File video = file(DataModel.status_folder, "v1.mp4", 2_000_000);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.imgPreview).performClick();
        ImageVideoSliderActivity slider = Robolectric.buildActivity(ImageVideoSliderActivity.class, next(camera)).setup().get();
        ViewPager pager = slider.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.play).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).findViewById(R.id.imageView).performClick();
            }
        }
        Intent open = next(slider);
        assertEquals(video.getPath(), open.getStringExtra("path"));

        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
        player.findViewById(R.id.share_story).performClick();
        Intent share = chosen(player);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(PROVIDER + "application/.temp/v1.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(DataModel.application_folder + "/.temp/v1.mp4").exists());
    }

    @Test
    public void sliderShowsTheNewestFirstAndNothingWithoutItsFolder() throws IOException {
        for (int i : new int[]{3, 1, 4, 2}) {
            file(DataModel.status_folder, "v" + i + ".mp4", i * 1_000_000L);
        }
        ImageVideoSliderActivity slider = Robolectric.buildActivity(ImageVideoSliderActivity.class).setup().get();
        ViewPager pager = slider.findViewById(R.id.viewPager);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ((View) pager.getAdapter().instantiateItem(pager, i)).findViewById(R.id.imageView).performClick();
            shown.add(new File(next(slider).getStringExtra("path")).getName());
        }
        assertEquals(List.of("v4.mp4", "v3.mp4", "v2.mp4", "v1.mp4"), shown);

        DataModel.status_folder = Environment.getExternalStorageDirectory() + "/missing/Night Mode Camera";
        slider = Robolectric.buildActivity(ImageVideoSliderActivity.class).setup().get();
        assertEquals(0, ((ViewPager) slider.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void videoPlayerShowsItsButtonAgainAndSharesNothingWithoutTheVideo() throws IOException {
        File video = file(DataModel.status_folder, "v1.mp4", 1_000_000);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("path", video.getPath());
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
        View play = player.findViewById(R.id.video_view_play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, play.getVisibility());
        player.findViewById(R.id.video_view).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());

        assertTrue(video.delete());
        player.findViewById(R.id.share_story).performClick();
        assertNull(next(player));
    }
}
