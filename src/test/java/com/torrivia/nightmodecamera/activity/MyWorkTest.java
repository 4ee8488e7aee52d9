/*
 * Each test writes fixture files with ViewerTest.file and opens My Work through the main screen's
 * button, as a user would. It then drives the grid tiles: a long click starts a selection, a click
 * toggles a tile, and save, share or delete acts on the selection. Sharing and deleting are called
 * through the fragments' static methods with the activity. The tests check the resulting files,
 * toasts, grid counts and the FileProvider URIs in the share intents.
 */
package com.torrivia.nightmodecamera.activity;

import static com.torrivia.nightmodecamera.activity.ViewerTest.chosen;
import static com.torrivia.nightmodecamera.activity.ViewerTest.file;
import static com.torrivia.nightmodecamera.activity.ViewerTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Recived_File;
import com.torrivia.nightmodecamera.fragment.MORNINGGLORYAPPS_Sent_File;
import com.torrivia.nightmodecamera.model.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** My Work, opened from the main screen: its image and video grids, and the viewer of a tile. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /**
     * Expected URI prefix. The asserts show files of status_folder under "pictures/" and files of
     * application_folder under "application/".
     */
    private static final String PROVIDER = "content://com.torrivia.nightmodecamera.provider/";

    @Before
    public void setUp() {
        // Both folders are static and shared by the screens, so each test sets them afresh under
        // the external storage root.
        DataModel.status_folder = Environment.getExternalStorageDirectory() + "/Pictures/Night Mode Camera";
        DataModel.application_folder = Environment.getExternalStorageDirectory() + "/Whats Web Scan";
        ViewerTest.freshFileProvider();
    }

    private static MyWorkActivity openMyWork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivWork).performClick();
        MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class, next(main)).setup().get();
        // Idling lets the grids fill before any tile is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return work;
    }

    private static View tile(MyWorkActivity work, int grid, int position) {
        GridView view = work.findViewById(grid);
        // getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
        // turns an adapter position into a child index. Only tiles on screen can be reached.
        return view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(R.id.grid_image);
    }

    private static int count(MyWorkActivity work, int grid) {
        return ((GridView) work.findViewById(grid)).getAdapter().getCount();
    }

    @Test
    public void myWorkSavesTheSelectedTilesIntoTheApplicationFolder() throws IOException {
        file(DataModel.status_folder, "a1.jpg", 1_000_000);
        file(DataModel.status_folder, "a2.jpg", 2_000_000);
        MyWorkActivity work = openMyWork();
        // The long click starts the selection with tile 0, and the plain click then adds tile 1,
        // so both files are copied.
        tile(work, R.id.recived_file_item, 0).performLongClick();
        tile(work, R.id.recived_file_item, 1).performClick();
        work.findViewById(R.id.save).performClick();
        assertTrue(new File(DataModel.application_folder, "a1.jpg").exists());
        assertTrue(new File(DataModel.application_folder, "a2.jpg").exists());
        assertEquals("Images saved Succesfully..", ShadowToast.getTextOfLatestToast());

        // After a save the selection is empty, so a second save only shows the prompt.
        work.findViewById(R.id.save).performClick();
        assertEquals("please select Items First...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myWorkTileSelectedAgainShowsItsBorderAgain() throws IOException {
        File photo = file(DataModel.status_folder, "a1.jpg", 1_000_000);
        MyWorkActivity work = openMyWork();
        // Long click selects, click deselects, and a second click selects again. The path must be
        // back in finalList and the border drawable set.
        tile(work, R.id.recived_file_item, 0).performLongClick();
        tile(work, R.id.recived_file_item, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tile(work, R.id.recived_file_item, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = work.findViewById(R.id.recived_file_item);
        assertTrue(MyWorkActivity.finalList.contains(photo.getAbsolutePath()));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.border_img)).getDrawable());
    }

    @Test
    public void myWorkFragmentsShareAndDeleteTheSelection() throws IOException {
        File photo = file(DataModel.status_folder, "a1.jpg", 1_000_000);
        File video = file(DataModel.status_folder, "v1.mp4", 2_000_000);
        MyWorkActivity work = openMyWork();
        // Images and videos land in separate grids, one file each.
        assertEquals(1, count(work, R.id.recived_file_item));
        assertEquals(1, count(work, R.id.sent_file_item));

        tile(work, R.id.recived_file_item, 0).performLongClick();
        MORNINGGLORYAPPS_Recived_File.share(work, "image/*");
        Intent share = next(work);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The image is shared straight from status_folder, under its "pictures/" path.
        assertEquals(List.of(Uri.parse(PROVIDER + "pictures/a1.jpg")), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        tile(work, R.id.sent_file_item, 0).performLongClick();
        MORNINGGLORYAPPS_Sent_File.share(work, "video/*");
        // The video is first copied into application_folder/.temp and shared from there.
        File copy = new File(DataModel.application_folder + "/.temp/v1.mp4");
        assertEquals(List.of(Uri.parse(PROVIDER + "application/.temp/v1.mp4")), next(work).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue(copy.exists());

        // Each grid gets its own long click before its delete.
        tile(work, R.id.recived_file_item, 0).performLongClick();
        MORNINGGLORYAPPS_Recived_File.deleteimgs(work);
        tile(work, R.id.sent_file_item, 0).performLongClick();
        MORNINGGLORYAPPS_Sent_File.deleteimgs(work);
        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertEquals("Data Deleted SuccessFully", ShadowToast.getTextOfLatestToast());
        // The image grid has reloaded and is empty.
        assertEquals(0, count(work, R.id.recived_file_item));
    }

    @Test
    public void myWorkSharesNothingForAVideoDeletedMeanwhile() throws IOException {
        File video = file(DataModel.status_folder, "v1.mp4", 1_000_000);
        MyWorkActivity work = openMyWork();
        tile(work, R.id.sent_file_item, 0).performLongClick();
        // The file vanishes between selecting and sharing, and the share intent then carries an
        // empty list.
        assertTrue(video.delete());
        MORNINGGLORYAPPS_Sent_File.share(work, "video/*");
        assertEquals(List.of(), next(work).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myWorkTileOpensAViewerThatSharesACopyAndDeletes() throws IOException {
        file(DataModel.status_folder, "a1.jpg", 1_000_000);
        File shown = file(DataModel.status_folder, "a2.jpg", 2_000_000);
        MyWorkActivity work = openMyWork();
        // A plain click with no selection opens the viewer. The asserts show that tile 0 holds
        // a2.jpg.
        tile(work, R.id.recived_file_item, 0).performClick();
        Intent open = next(work);
        assertEquals(GellaryViewActivity.class.getName(), open.getComponent().getClassName());
        GellaryViewActivity viewer = Robolectric.buildActivity(GellaryViewActivity.class, open).setup().get();

        viewer.findViewById(R.id.share_story).performClick();
        File copy = new File(DataModel.application_folder + "/.temp/a2.jpg");
        // The viewer also shares a copy from application_folder/.temp, through a chooser.
        assertEquals(Uri.parse(PROVIDER + "application/.temp/a2.jpg"), chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(copy.exists());

        viewer.findViewById(R.id.delete_story).performClick();
        assertFalse(shown.exists());
        assertTrue(viewer.isFinishing());
        // The viewer finishes after deleting, and the My Work grid behind it counts only the
        // remaining a1.jpg.
        assertEquals(1, count(work, R.id.recived_file_item));
    }
}
