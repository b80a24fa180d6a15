package standin;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;
import drarotro.follow.unfollow.activity.ActivityHome;

/**
 * The start command: runs the app from its launcher against the stand-in server and its sample
 * data, logs in as a user would (this runner plays the browser), and prints the home screen. The
 * device's saved preferences are kept in target/ between runs, so a second run goes straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TwitterStandIn server = new TwitterStandIn(new String(Files.readAllBytes(Paths.get("stubs/sample.json"))), 0);
        server.pointTwitter4j();
        File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/follow_unfollow.xml");
        File saved = new File("target/start-prefs.xml");
        if (saved.exists()) {
            prefs.getParentFile().mkdirs();
            Files.copy(saved.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Host host = new Host();
        ActivityController<TwitterMainActivity> main = Robolectric.buildActivity(TwitterMainActivity.class).setup();
        if (main.get().isFinishing()) {
            System.out.println("Saved login: the launcher went straight to the home screen.");
        } else {
            System.out.println("Logging in with Twitter (the stand-in server).");
            main.get().findViewById(R.id.btnLogin).performClick();
            host.settle();
            host.browse(main);
        }
        ActivityHome home = host.open(ActivityHome.class);
        System.out.println("Drawer: " + ((TextView) home.findViewById(R.id.tvUserEmail)).getText()
                + " @" + ((TextView) home.findViewById(R.id.tvUserName)).getText());
        ViewGroup rows = home.findViewById(R.id.parentList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView count = rows.getChildAt(i).findViewById(R.id.count);
            System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.text1)).getText()
                    + (count.getVisibility() == android.view.View.VISIBLE ? ": " + count.getText() : ""));
        }
        Files.copy(prefs.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.stop();
    }
}
