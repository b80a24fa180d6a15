/*
 * Shared setup for the screen tests. Each test gets the application and its preferences, may start
 * a TwitterStandIn server seeded with a follow graph, and writes a login straight into
 * MyPreferences instead of running OAuth. Host opens the activities that the code under test
 * starts and lets background work settle. The static helpers read texts, home rows and the latest
 * toast.
 */
package drarotro.follow.unfollow.activity;

import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;
import drarotro.follow.unfollow.util.MyPreferences;
import standin.Host;
import standin.TwitterStandIn;

/**
 * The app under Robolectric against the Twitter stand-in. User 1 logs in with the token pair t, s;
 * fans have ids from 100, non-followers from 300 and mutual followers from 500.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    Host host;
    TwitterStandIn server;
    AnalyticsApplication app;
    MyPreferences prefs;
    /**
     * The id whose follow_request_sent flag is true; -1 matches no user, so by default none is
     * pending. Set it before serve.
     */
    long pending = -1;

    @Before
    public void setUp() {
        host = new Host();
        app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        prefs = MyPreferences.getInstance(app);
    }

    @After
    public void tearDown() {
        // Null in tests that never call serve.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fans follow user 1 but are not followed back, non-followers are followed by user 1 but do
     * not follow, and mutual users go both ways. For example, serve(2, 2, 2, 10) makes 100 and
     * 101, 300 and 301, and 500 and 501, with user 1 following 300, 301, 500 and 501.
     */
    void serve(int fans, int nonFollowers, int mutual, int pageSize, String... rateLimited) throws IOException {
        List<Map<String, Object>> users = new ArrayList<>();
        List<Long> myFollows = new ArrayList<>();
        // User 1 holds the myFollows list object itself, so the ids added in the loops below
        // appear in its follows when the graph is turned into JSON.
        users.add(user(1, myFollows));
        for (int i = 0; i < fans; i++) {
            users.add(user(100 + i, List.of(1L)));
        }
        for (int i = 0; i < nonFollowers; i++) {
            myFollows.add(300L + i);
            users.add(user(300 + i, List.of()));
        }
        for (int i = 0; i < mutual; i++) {
            myFollows.add(500L + i);
            users.add(user(500 + i, List.of(1L)));
        }
        server = new TwitterStandIn(new Gson().toJson(Map.of("users", users, "page_size", pageSize,
                "rate_limited", List.of(rateLimited), "login", Map.of("id", 1, "token", "t", "secret", "s"))), 0);
        server.pointTwitter4j();
    }

    private Map<String, Object> user(long id, List<Long> follows) {
        Map<String, Object> user = new HashMap<>(Map.of("id", id, "name", "User " + id, "screen_name", "user" + id));
        user.put("follows", follows);
        user.put("follow_request_sent", id == pending);
        return user;
    }

    /**
     * Stores the same values the server's login uses, so the launcher skips straight to home. No
     * profile image is saved.
     */
    void loggedIn() {
        prefs.setAccessToken("t");
        prefs.setSecretAccessToken("s");
        prefs.setUserId(1);
        prefs.setUserFullName("User 1");
        prefs.setUserName("user1");
    }

    /** Starts the app from its launcher with the saved login and lets the home screen load. */
    ActivityHome home() {
        Robolectric.buildActivity(TwitterMainActivity.class).setup();
        return host.open(ActivityHome.class);
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static android.view.View row(ActivityHome home, int index) {
        return ((android.view.ViewGroup) home.findViewById(R.id.parentList)).getChildAt(index);
    }

    static String count(ActivityHome home, int index) {
        return text(row(home, index), R.id.count);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
