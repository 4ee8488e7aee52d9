/*
 * Robolectric tests that drive the app screen by screen. Each step takes the intent the previous
 * activity started and builds the next activity from it. setUp grants the runtime permissions and
 * points the static DataModel.status_folder at the app's external files dir. The tests cover a
 * capture that the gallery, the photo viewer and My Work then show, the privacy policy text, the
 * rate and share actions of the main screen, and the splash screen's fallback when its server
 * cannot be reached.
 */
package com.torrivia.nightmodecamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.RuntimeEnvironment;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.model.DataModel;
import com.torrivia.nightmodecamera.utils.FileManager_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera already granted, CameraActivity does not hand over to
        // PermissionsActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // status_folder is static and shared by every screen, so it is set again before each test.
        DataModel.status_folder = app.getExternalFilesDir(null) + "/Pictures/Night Mode Camera";
    }

    private static Intent next(android.app.Activity activity) {
        // Returns null when nothing was started; a returned intent is consumed, so the next call
        // sees the one after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cameraSavesABrightenedPhotoThatTheGalleryShows() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The click only registers the one-shot callback. The frame arrives when the shadow
        // invokes it below.
        camera.findViewById(R.id.btnCapture).performClick();
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        // An NV21 frame takes width*height*3/2 bytes. Y = 20 gives a mean of 20 and a gain capped
        // at 4, and chroma 128 means no colour, so every pixel saves as grey 80.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 20);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(camera.camera).invokePreviewCallback(frame);

        File[] saved = new File(DataModel.status_folder).listFiles();
        // Expects the folder to hold this capture and nothing else.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        camera.findViewById(R.id.btnGallery).performClick();
        Intent gallery = next(camera);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        RecyclerView recView = galleryActivity.findViewById(R.id.recView);
        assertEquals(1, recView.getAdapter().getItemCount());
        // The gallery button rescanned the folder, so the shared FileManager_ already lists the
        // saved path.
        assertEquals(saved[0].getAbsolutePath(), FileManager_.getInstance().getPath(0));

        RecyclerView.ViewHolder item = recView.findViewHolderForAdapterPosition(0);
        item.itemView.findViewById(R.id.img).performClick();
        Intent viewer = next(galleryActivity);
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.viewPager)).getAdapter().getCount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivWork).performClick();
        MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class, next(main)).setup().get();
        // Idling runs the work the screen posted to the main looper before the grid is counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = work.findViewById(R.id.recived_file_item);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(saved[0].getAbsolutePath(), grid.getAdapter().getItem(0));
    }

    @Test
    public void privacyPolicyShowsItsText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivPrivacyPolicy).performClick();
        Intent intent = next(main);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView text = policy.findViewById(R.id.txtPolicy);
        assertTrue(text.getText().toString().startsWith("Privacy Policy"));
    }

    @Test
    public void mainHandsOnTheStoreLinkAndSharesAPictureWithTheLink() {
        ViewerTest.freshFileProvider();
        String link = "https://play.google.com/store/apps/details?id=com.torrivia.nightmodecamera";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivRate).performClick();
        Intent rate = next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(link, rate.getData().toString());

        main.findViewById(R.id.ivShare).performClick();
        Intent share = ViewerTest.chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        android.net.Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // replaceFirst drops the last path segment, so only the authority and the "cache/" folder
        // are compared, whatever the file name is.
        assertEquals("content://com.torrivia.nightmodecamera.provider/cache/", picture.toString().replaceFirst("[^/]*$", ""));
        assertTrue(new File(main.getExternalCacheDir(), picture.getLastPathSegment()).length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    @Test
    public void splashOpensMainWhenTheServerIsDown() throws Exception {
        // serverUrl sends every request to this local address, where the request is expected to
        // fail.
        System.setProperty("nightmodecamera.server", "http://127.0.0.1:9");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent intent = null;
            // Polls up to 100 times. Each pass advances the main looper 100 ms and sleeps 20 ms of
            // real time, so a request on another thread can finish and post its result.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                intent = next(splash);
            }
            assertNotNull(intent);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        } finally {
            // Cleared in finally so that later tests see no server override.
            System.clearProperty("nightmodecamera.server");
        }
    }
}
