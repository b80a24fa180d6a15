/*
 * Checks the home screen after a saved login: the header and six rows, the drawer links, the
 * logout dialog and the back-press hint. Every test serves an empty graph, so only the profile,
 * whitelist and saved-account data shape the screen. Each action is checked through the intent
 * that Host captured or the latest toast.
 */
package drarotro.follow.unfollow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;
import drarotro.follow.unfollow.util.MyPreferences;

public class HomeTest extends AppCase {

    @Test
    public void homeShowsProfileRowsWhitelistAndSavedAccounts() throws Exception {
        serve(0, 0, 0, 10);
        loggedIn();
        // Two whitelisted pks under the full-name key, which gives the whitelist row a count of 2.
        prefs.setWhiteList("User 1", new Gson().fromJson("{\"iSummary\":[{\"pk\":7},{\"pk\":8}]}", WhiteList.class));
        ActivityHome home = home();

        assertEquals("User 1", text(home.getWindow().getDecorView(), R.id.tvUserEmail));
        assertEquals("user1", text(home.getWindow().getDecorView(), R.id.tvUserName));
        assertNotNull(((ImageView) home.findViewById(R.id.ivUser)).getDrawable());
        int[] titles = {R.string.non_followers, R.string.fans, R.string.mutual_followers, R.string.whitelist,
                R.string.copy_followers, R.string.myaccount};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(home.getString(titles[i]), text(row(home, i), R.id.text1));
            assertNotNull(((ImageView) row(home, i).findViewById(R.id.thumb)).getDrawable());
        }
        assertEquals(home.getString(R.string.fans_desc), text(row(home, 1), R.id.text2));
        // Row 3 is the whitelist and row 5 the saved accounts. The single saved account is the one
        // home stored for the current login.
        assertEquals("2", count(home, 3));
        assertEquals("1", count(home, 5));

        // A second launch with the same login must not add a duplicate saved account.
        home();
        assertEquals(1, prefs.getAccList().getMyAccounts().size());
    }

    @Test
    public void drawerItemsAndRateCardOpenTheirLinks() throws Exception {
        serve(0, 0, 0, 10);
        loggedIn();
        ActivityHome home = home();

        // The home item starts nothing, so no intent is captured.
        assertNull(nav(home, R.id.nav_home));
        assertEquals("market://details?id=com.twitter.android", nav(home, R.id.nav_twitter).getDataString());
        assertEquals("https://goo.gl/gUhPXh", nav(home, R.id.nav_hashtags).getDataString());
        assertEquals(home.getString(R.string.acc_follow), nav(home, R.id.nav_follow).getDataString());
        assertEquals("market://details?id=drarotro.follow.unfollow", nav(home, R.id.nav_rate).getDataString());
        Intent share = nav(home, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=drarotro.follow.unfollow",
                share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.rate_us).performClick();
        assertEquals("market://details?id=drarotro.follow.unfollow", host.started().getDataString());
    }

    @Test
    public void logOutDialogCancelKeepsTheLoginAndOkLogsOut() throws Exception {
        serve(0, 0, 0, 10);
        loggedIn();
        ActivityHome home = home();

        nav(home, R.id.nav_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and leaves the token and the screen as they were.
        assertEquals("t", MyPreferences.getAccessToken());
        assertFalse(home.isFinishing());

        nav(home, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        // Logout stores an empty token instead of removing it and sets the flag. Either check
        // alone makes TwitterMainActivity show the login button.
        assertEquals("", MyPreferences.getAccessToken());
        assertTrue(prefs.isLoggedOut());
        assertEquals(home.getString(R.string.logged_out_message), toast());
        assertTrue(home.isFinishing());
        // The finishing home screen started the launcher, which stays open on its login layout.
        TwitterMainActivity main = host.open(TwitterMainActivity.class);
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.btnLogin));
    }

    @Test
    public void firstBackShowsTheHintForThreeSeconds() throws Exception {
        serve(0, 0, 0, 10);
        loggedIn();
        ActivityHome home = home();

        home.onBackPressed();
        assertEquals(home.getString(R.string.back_message), toast());
        assertTrue(home.exit);
        assertFalse(home.isFinishing());
        // After 3000 ms the flag resets, so a later back press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(home.exit);
    }

    private Intent nav(ActivityHome home, int id) {
        NavigationView view = home.findViewById(R.id.nav_view);
        // Calls the listener directly, not by clicking the drawer, and returns whatever intent it
        // started.
        home.onNavigationItemSelected(view.getMenu().findItem(id));
        return host.started();
    }
}
