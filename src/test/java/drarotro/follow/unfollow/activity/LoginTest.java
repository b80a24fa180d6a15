/*
 * Covers the login screen in three cases. A full OAuth sign-in through the served authorize
 * redirect stores the tokens and user details and opens home. A saved login skips the screen
 * unless it is launched with isLogout, and a refused request token leaves the user on the screen
 * with an error.
 */
package drarotro.follow.unfollow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;
import drarotro.follow.unfollow.util.MyPreferences;

public class LoginTest extends AppCase {

    @Test
    public void freshStartLogsInWithOAuthAndOpensHome() throws Exception {
        serve(1, 1, 1, 10);
        ActivityController<TwitterMainActivity> main = Robolectric.buildActivity(TwitterMainActivity.class).setup();
        main.get().findViewById(R.id.btnLogin).performClick();
        // settle runs the queued work, so the authorize URL has been sent to the browser before
        // browse reads it.
        host.settle();
        // browse fetches that URL without following redirects and hands the Location callback to
        // the activity as a new intent, which completes the token exchange.
        host.browse(main);

        assertEquals("t", MyPreferences.getAccessToken());
        assertEquals("s", MyPreferences.getSecretAccessToken());
        assertEquals(1, prefs.getUserId());
        assertEquals("User 1", prefs.getUserFullName());
        assertEquals("user1", prefs.getUserName());
        // Only the path is compared, since the image URL also carries the server's port.
        assertTrue(prefs.getUserProfileImg().endsWith("/img/1.png"));
        assertFalse(prefs.isLoggedOut());
        assertEquals(1, app.getLogged_in_user().pk);
        ActivityHome home = host.open(ActivityHome.class);
        assertEquals("User 1", text(home.getWindow().getDecorView(), R.id.tvUserEmail));
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void savedLoginGoesHomeUnlessOpenedToLogOut() {
        loggedIn();
        assertTrue(Robolectric.buildActivity(TwitterMainActivity.class).setup().get().isFinishing());
        // started also clears the record, so the null below shows the logout launch started
        // nothing.
        assertEquals(ActivityHome.class.getName(), host.started().getComponent().getClassName());

        Intent logout = new Intent(app, TwitterMainActivity.class).putExtra("isLogout", true);
        TwitterMainActivity main = Robolectric.buildActivity(TwitterMainActivity.class, logout).setup().get();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.btnLogin));
        assertNull(host.started());
    }

    @Test
    public void refusedSignInShowsTheErrorAndStays() throws Exception {
        serve(1, 1, 1, 10, "oauth/request_token");
        TwitterMainActivity main = Robolectric.buildActivity(TwitterMainActivity.class).setup().get();
        main.findViewById(R.id.btnLogin).performClick();
        host.settle();

        assertEquals(app.getString(R.string.something_wrong), toast());
        assertNull(host.started());
        assertFalse(main.isFinishing());
        assertNull(MyPreferences.getAccessToken());
    }
}
