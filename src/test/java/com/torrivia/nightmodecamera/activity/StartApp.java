/*
 * Runs the whole app from a text script. run starts a StubServer unless a server address is
 * already set, and grants the four permissions unless start.ask is true. It then opens
 * SplashActivity. Screens are kept as a stack of ActivityControllers whose top is the current
 * screen. Each command acts on that screen, or on its dialog while one shows. After each command,
 * settle runs the main looper, pushes screens for started intents, pops finishing ones and prints
 * the result. answer, touchItem and capture stand in for a phone's permission dialog, a finger and
 * a camera frame, and answered keeps any request from being answered twice.
 */
package com.torrivia.nightmodecamera.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.model.DataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import hoststub.MediaIndex;
import hoststub.ShadowTaskActivity;
import stubserver.StubServer;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher (SplashActivity) against
 * the server stand-in, then takes commands from standard input and prints the screen after each:
 * click <view id>, item <position>, long <position>, capture, put <file>, allow, deny, never,
 * grant <permission>, back, show, quit. Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The head is the top screen: push, peek and pop all work at the head.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * One bitmap is reused for every drawn frame; views draw into it, and its pixels are never
     * read.
     */
    private final Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    /**
     * Package-private, so ServerFlowTest can capture the output.
     */
    PrintStream out = System.out;
    /** The last permission request that the user answered. */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Runs the app from its launcher, one command a line from in, until the app closes or in ends. */
    void run(BufferedReader in) throws Exception {
        StubServer server = null;
        // An address set by the caller is used as it is; no server is then started or stopped
        // here.
        if (System.getProperty(ADHelper.SERVER_PROPERTY) == null) {
            // The system property stubserver.port fixes the port; without it, port 0 takes any
            // free one.
            server = new StubServer(Integer.getInteger("stubserver.port", 0), Path.of("stubs/server/apps.tsv"));
            System.setProperty(ADHelper.SERVER_PROPERTY, server.url());
        }
        out.println("Server: " + System.getProperty(ADHelper.SERVER_PROPERTY));
        // Boolean.getBoolean is true only when start.ask equals "true", ignoring case. The app's
        // requests then stay open for allow, deny or never.
        if (!Boolean.getBoolean("start.ask")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO);
        }
        MediaIndex.register();
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        String line;
        // Stops when the stack empties (the app has closed), when input ends, or on quit.
        while (!screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            out.println("> " + line);
            try {
                // An empty line splits to [""], which reaches the default case and prints the help
                // text.
                command(line.trim().split("\\s+"));
            } catch (RuntimeException | IOException e) {
                out.println("Failed: " + e);
            }
            // Runs after failures too, so the screen is still shown.
            settle();
        }
        // Screens left when the loop ends are torn down from the top one down.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
            // Clears only an address this run set itself.
            System.clearProperty(ADHelper.SERVER_PROPERTY);
        }
    }

    private Activity current() {
        // Throws a NullPointerException on an empty stack; callers use it only while screens
        // remain.
        return screens.peek().get();
    }

    private void command(String[] words) throws IOException {
        View root = current().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog lies over the screen, so its view tree takes the command.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        switch (words[0]) {
            case "click":
                // The app's own ids come first; a platform id such as button1 of an AlertDialog is
                // tried next.
                int id = current().getResources().getIdentifier(words[1], "id", current().getPackageName());
                // getIdentifier returns 0 when no such id exists.
                if (id == 0) {
                    id = current().getResources().getIdentifier(words[1], "id", "android");
                }
                root.findViewById(id).performClick();
                break;
            case "item":
            case "long":
                touchItem(root, Integer.parseInt(words[1]), words[0].equals("long"));
                break;
            case "allow":
            case "deny":
            case "never":
                answer(words[0]);
                break;
            case "grant":
                // As the app's settings page does; the screen that sent the user there resumes.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        words[1].contains(".") ? words[1] : "android.permission." + words[1]);
                // restart and resume run as they would when the user comes back from the settings
                // page.
                screens.peek().pause().stop().restart().resume();
                break;
            case "capture":
                CameraActivity camera = (CameraActivity) current();
                // The click comes first so a capture is pending, then the shadow camera hands a
                // dark frame to the preview callback.
                camera.findViewById(com.torrivia.nightmodecamera.R.id.btnCapture).performClick();
                shadowOf(camera.camera).invokePreviewCallback(darkFrame(camera.camera.getParameters().getPreviewSize()));
                break;
            case "back":
                current().onBackPressed();
                break;
            case "put":
                File folder = new File(DataModel.status_folder);
                folder.mkdirs();
                // Files.copy throws FileAlreadyExistsException, an IOException, when the file is
                // already there; the loop prints it.
                Files.copy(Path.of(words[1]), folder.toPath().resolve(Path.of(words[1]).getFileName()));
                break;
            case "show":
                break;
            default:
                out.println("Commands: click <view id>, item <position>, long <position>, capture, put <file>,"
                        + " allow, deny, never, grant <permission>, back, show, quit");
        }
    }

    /** The host's camera frame: a dark scene, NV21, brightness rising from left to right. */
    private static byte[] darkFrame(Camera.Size size) {
        // NV21 holds a full-size luma plane and then interleaved chroma at a quarter size each.
        // For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Luma rises from 10 at the left column to just under 50 at the right. With width 640,
            // column 639 gives 10 + 25560 / 640 = 49 in integer division.
            frame[i] = (byte) (10 + 40 * (i % size.width) / size.width);
        }
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }

    /**
     * Answers the permission request of the current screen as the phone's dialog does: allow, deny
     * (the phone may then show a rationale, so the app may ask again) or never (don't ask again).
     */
    private void answer(String answer) {
        ActivityController<? extends Activity> screen = screens.peek();
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // The identity check catches a request that has already been answered and not replaced.
        if (request == null || request == answered) {
            out.println("No permission request is open.");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (answer.equals("allow")) {
                // Allowing grants the permission and leaves the result at 0, which is
                // PERMISSION_GRANTED.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                // The rationale flag is true after deny and false after never, which is what lets
                // the app tell the two apart.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // The phone's dialog pauses the screen, which gets the answer before it resumes.
        screen.pause();
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // A screen that finished on the answer is not resumed; settle pops it.
        if (!screen.get().isFinishing()) {
            screen.resume();
        }
    }

    /** A tap or long press on a list item, or on the centre of a pager's page after a swipe to it. */
    private static void touchItem(View root, int position, boolean longPress) {
        RecyclerView recycler = find(root, RecyclerView.class);
        if (recycler != null) {
            // The holder exists only for a laid-out position; otherwise this throws, and the loop
            // prints it.
            touchFirst(recycler.findViewHolderForAdapterPosition(position).itemView, longPress);
            return;
        }
        AdapterView<?> list = find(root, AdapterView.class);
        // With neither a RecyclerView nor an AdapterView in sight, a ViewPager is taken for
        // granted; without one this throws.
        if (list == null) {
            ViewPager pager = find(root, ViewPager.class);
            // No smooth scroll, so after the idle the page already sits where currentPage looks
            // for it.
            pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            View page = currentPage(pager);
            View target = hit(page, page.getWidth() / 2f, page.getHeight() / 2f);
            if (target != null) {
                touch(target, longPress);
            }
            return;
        }
        // The child index is relative to the first visible row: position 5 with row 3 first shown
        // is child 2.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick is the fallback for a tap only, when nothing inside the row took the
        // touch.
        if (!touchFirst(item, longPress) && !longPress) {
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        }
    }

    private static boolean touch(View view, boolean longPress) {
        return longPress ? view.performLongClick() : view.performClick();
    }

    private static boolean touchFirst(View view, boolean longPress) {
        // Depth-first: the view itself first, then its children in order; the first one to take
        // the touch ends the search.
        if ((longPress ? view.isLongClickable() : view.isClickable()) && view.getVisibility() == View.VISIBLE) {
            return touch(view, longPress);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (touchFirst(((ViewGroup) view).getChildAt(i), longPress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What a finger at (x, y) of view touches: the topmost visible view there that takes touches. */
    private static View hit(View view, float x, float y) {
        // x and y are in the view's own coordinates; a point outside it, or a hidden view, touches
        // nothing.
        if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Later children are drawn on top, so they are checked first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Converts to the child's coordinates. With x = 540, no scroll and the child's
                // left at 100, the child sees 440.
                View found = hit(child, x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        // A group whose children took nothing is itself the target if it takes touches.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** The page that a pager shows. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll is the one on screen. It is null
            // before layout places the pages.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        // Hidden subtrees are skipped, so a list on a hidden view is never chosen.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewPager) {
            // Only the shown page of a pager is searched, so a list on another page is not picked.
            View page = currentPage((ViewPager) view);
            return page == null ? null : find(page, type);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper while the app works (network replies, delays, animations), drawing the
     * screen as a phone draws each frame, then shows the screen.
     */
    private void settle() throws Exception {
        // At most 25 rounds of 100 ms looper time, 2.5 s per settle, ending early if the app
        // closes.
        for (int i = 0; i < 25 && !screens.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Drawing each round, as a phone draws each frame, runs the views' draw code.
            current().getWindow().getDecorView().draw(new Canvas(frame));
            Thread.sleep(20);
            // Read before any pop, since current() names a different screen afterwards.
            Intent next = shadowOf(current()).getNextStartedActivity();
            Activity leaving = current();
            if (leaving.isFinishing()) {
                screens.pop().pause().stop().destroy();
                // When the leaving screen called finishAffinity, every screen below it is
                // destroyed too, emptying the stack.
                while (ShadowTaskActivity.finishedAffinity(leaving) && !screens.isEmpty()) {
                    screens.pop().destroy();
                }
                if (!screens.isEmpty()) {
                    // The screen below comes back as it would on a return.
                    screens.peek().restart().resume();
                }
            }
            if (next != null) {
                if (next.getComponent() != null) {
                    // open settles the new screen itself, so this round's loop ends here.
                    open(next);
                    return;
                }
                // Permission requests also arrive as started intents; show reports them instead.
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // Intents for other apps are only described, never followed.
                    out.println("Hands on outside the app: " + handOn(next));
                }
            }
        }
        show();
    }

    /** What an intent for another app carries: a chooser's own intent, action, type, data, stream, text. */
    private static String handOn(Intent intent) {
        // A chooser carries the real intent in EXTRA_INTENT, and the recursion describes that one.
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (chosen != null) {
            return "chooser of " + handOn(chosen);
        }
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        return intent.getAction() + (intent.getType() == null ? "" : " " + intent.getType())
                + (intent.getData() == null ? "" : " " + intent.getData())
                + (stream == null ? "" : " stream " + stream)
                + (intent.getStringExtra(Intent.EXTRA_TEXT) == null ? "" : " text \"" + intent.getStringExtra(Intent.EXTRA_TEXT) + "\"");
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            // The covered screen pauses and stops, as on a phone.
            screens.peek().pause().stop();
        }
        // setup runs the new screen through create, start and resume until it is visible.
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        // Nested settles follow chains of screens, such as the splash opening the main screen.
        settle();
    }

    private void show() {
        if (screens.isEmpty()) {
            out.println("== The app has closed.");
        } else {
            out.println("== Screen: " + current().getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog counts only while it is still showing.
            if (dialog != null && dialog.isShowing()) {
                out.println("Dialog:");
                describe(dialog.getWindow().getDecorView(), "  ");
            }
            describe(current().getWindow().getDecorView(), "  ");
            ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
            // Only a request still waiting for an answer is announced.
            if (request != null && request != answered) {
                out.println("Asks for permission: " + String.join(", ", request.requestedPermissions)
                        + " (answer allow, deny or never)");
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // Reset, so each toast is printed once.
            ShadowToast.reset();
        }
    }

    private void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id (View.NO_ID is -1) get no name, and name may still return null.
        String id = view.getId() > 0 && view.getResources() != null ? name(view) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A clickable view's id is printed so a later click command can name it.
            out.println(indent + "\"" + ((TextView) view).getText() + "\"" + (id != null && view.isClickable() ? " [" + id + "]" : ""));
        } else if (id != null && view.isClickable()) {
            out.println(indent + "[" + id + "]");
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // The id may print as "null" when the list has no named id.
            out.println(indent + id + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            out.println(indent + id + ": " + ((AdapterView<?>) view).getAdapter().getCount() + " items");
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            out.println(indent + id + ": " + ((ViewPager) view).getAdapter().getCount() + " pages, page "
                    + (((ViewPager) view).getCurrentItem() + 1) + " shown");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String name(View view) {
        try {
            // Throws NotFoundException for an id with no resource entry, such as one set in code,
            // and null is returned then.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
