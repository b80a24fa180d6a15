package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the parts of the Android host and the browser under Robolectric: runs the app's AsyncTasks
 * and UI messages until nothing is left, starts the activity the app asked for, and follows the
 * authorize page's redirect back into the app.
 */
public class Host {
    private final PausedExecutorService executor = new PausedExecutorService();

    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** The intent of an activity that the app started, or null; the others are forgotten. */
    public Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return intent;
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> type) {
        Intent intent = started();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the authorize page that the app sent to the browser and returns its redirect to the app. */
    public void browse(ActivityController<? extends Activity> app) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(started().getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        settle();
    }
}
