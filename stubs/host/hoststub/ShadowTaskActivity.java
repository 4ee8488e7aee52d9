/*
 * The host's part of Activity.finishAffinity. On a phone it ends the screen and the screens below
 * it in its task; Robolectric ends only the screen. This shadow also records the call, so that the
 * start (StartApp), which keeps the task's screens, ends those below. robolectric.properties
 * installs it.
 */
package hoststub;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowTaskActivity extends ShadowActivity {
    private boolean affinityFinished;

    @Implementation
    @Override
    protected void finishAffinity() {
        affinityFinished = true;
        super.finishAffinity();
    }

    /** Whether the activity ended its task's screens below it with finishAffinity. */
    public static boolean finishedAffinity(Activity activity) {
        return ((ShadowTaskActivity) Shadow.extract(activity)).affinityFinished;
    }
}
