/*
 * Runs the splash and exit screens against a StubServer on a local port and checks what follows
 * from the server's data: the ad ids, the update prompt, the list of other apps and the fallbacks
 * when no answer comes. The server's address reaches the app only through the
 * ADHelper.SERVER_PROPERTY system property. Each test therefore sets that property, through start
 * or by itself, before it builds an activity, and tearDown clears it and stops any server. Replies
 * may come on other threads, so waitFor alternates idling Robolectric's main looper with real
 * sleeps until a condition holds.
 */
package com.torrivia.nightmodecamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrivia.nightmodecamera.ADHelper;
import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.exit.MoreAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The splash and exit screens against the server stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    private static final Path APPS = Path.of("stubs/server/apps.tsv");
    private StubServer server;

    private void start(Path data) throws Exception {
        // Port 0 lets the server take any free port; url() then carries the port it got.
        server = new StubServer(0, data);
        // Must be set before any activity is built.
        System.setProperty(ADHelper.SERVER_PROPERTY, server.url());
    }

    @Before
    public void grantPermissions() {
        // Granted before every test, so any permission check in the screens already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps one test's address from reaching later tests in the same
        // JVM.
        System.clearProperty(ADHelper.SERVER_PROPERTY);
        // server stays null in tests that set the property themselves.
        if (server != null) server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each moving the looper clock on by 100 ms and sleeping 20 ms of real
        // time. That is about 10 s of sleeps and 50 s of looper time. It returns without failing
        // when time runs out, and the caller's assertions then report the miss.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept here rather
        // than read again.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void splashRegistersAndReadsBackTheAdIds() throws Exception {
        start(APPS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = nextStarted(splash);
        assertNotNull(intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly one registration reached the server during the splash.
        assertEquals(1, server.registered.size());
        // The ids below are read back from apps.tsv into ADHelper's static fields;
        // strAMBanner.get(2) is the third banner id.
        assertEquals("am-int-1", ADHelper.AMInterstitial);
        assertEquals("am-int-8", ADHelper.AMInterstitial8);
        assertEquals("fb-int-2", ADHelper.FBInterstitial2);
        assertEquals("NA", ADHelper.FBInterstitial3);
        assertEquals("an-int-1", ADHelper.ANInterstitial);
        assertEquals("am-banner-3", ADHelper.strAMBanner.get(2));
    }

    @Test
    public void splashAsksForAnUpdateWhenTheServerHoldsANewerVersion() throws Exception {
        // A temporary copy, so the shared data file is left as it is.
        Path data = Files.createTempFile("apps", ".tsv");
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(APPS)) {
            // Only the app's own row changes: "\tNight Mode Camera\t1\t" becomes "\tNight Mode
            // Camera\t2\t".
            lines.add(line.startsWith("com.torrivia.nightmodecamera\t")
                    ? line.replaceFirst("\tNight Mode Camera\t1\t", "\tNight Mode Camera\t2\t") : line);
        }
        Files.write(data, lines);
        start(data);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for a dialog that has a title view, so a dialog without one does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Please update the app", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // While the update prompt shows, the splash must not move on to any screen.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // btnExit on this dialog leads to the app's store page.
        dialog.findViewById(R.id.btnExit).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.torrivia.nightmodecamera",
                link.getData().toString());
        Files.delete(data);
    }

    @Test
    public void exitScreenListsTheServersOtherApps() throws Exception {
        start(APPS);
        MoreAppActivity exit = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        RecyclerView grid = exit.findViewById(R.id.recycler_view);
        // The grid gets its adapter only once the list has arrived.
        waitFor(() -> grid.getAdapter() != null);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // One full-width placeholder at position 0, then the three other apps.
        assertEquals(4, adapter.getItemCount());
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the placeholder.
        for (int position = 1; position < adapter.getItemCount(); position++) {
            // Holders are created and bound by hand, so the names are read whatever the grid has
            // laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            names.add(((TextView) holder.itemView.findViewById(R.id.txtAppName)).getText().toString());
        }
        // The app itself is not in the list; the others keep the server's order.
        assertEquals(List.of("Bright Torch", "QR Scanner", "Quick Notes"), names);

        // Idling lets the grid lay out, so the holder at position 2, the second app (QR Scanner),
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.linearLayout).performClick();
        Intent link = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.qrscanner", link.getData().toString());

        // "No" returns to the main screen and finishes the exit screen.
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void aServerThatNeverAnswersEndsInTheFallbacks() throws Exception {
        // Connections wait in the socket's backlog, and no answer ever comes.
        try (ServerSocket stalled = new ServerSocket(0)) {
            // The socket accepts connections into its backlog but never reads from them or
            // replies.
            System.setProperty(ADHelper.SERVER_PROPERTY, "http://127.0.0.1:" + stalled.getLocalPort());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Built after the splash, so the dialog read next is the latest one shown once both
            // screens have started.
            Robolectric.buildActivity(MoreAppActivity.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Despite the silence, the splash still moves on to MainActivity within waitFor's
            // limit.
            Intent intent = nextStarted(splash);
            assertNotNull(intent);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // The progress dialog must close once the fallback has run.
            waitFor(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void exitYesAfterNoClosesTheWholeApp() throws Exception {
        // With the server down no ad ids are set, so back on the main screen keeps it below the
        // exit screen, and "No" then leaves two main screens for finishAffinity to end.
        System.setProperty(ADHelper.SERVER_PROPERTY, "http://127.0.0.1:9");
        // StartApp is driven by a fixed script instead of standard input, and its printed output
        // is captured.
        StartApp start = new StartApp();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        start.out = new PrintStream(printed, true);
        // The script presses back, then "No" on the exit screen, then back again, then "Yes".
        start.run(new BufferedReader(new StringReader("back\nclick btnNo\nback\nclick btnYes\n")));
        // The closing line appears only once the screen stack is empty, after the final "Yes".
        assertTrue(printed.toString().endsWith("> click btnYes\n== The app has closed.\n"));
    }
}
