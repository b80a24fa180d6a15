/*
 * Checks the home screen's loading against served follow data. It covers the row counts and the
 * fans, non-followers and mutual followers maps that the id lookups fill, the cap on how many ids
 * get looked up, that a refresh rebuilds the same maps, and how paging and lookup failures end.
 * Each test sets its data with serve and a saved login, opens home, then reads rows, maps and
 * toasts.
 */
package drarotro.follow.unfollow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;

public class LoadTest extends AppCase {

    @Test
    public void loadPagesClassifiesAndLooksUpDetails() throws Exception {
        pending = 100;
        serve(3, 3, 2, 2);
        loggedIn();
        // Puts pk 300 on User 1's whitelist before home loads; the non-followers map below then
        // holds only 301 and 302.
        prefs.setWhiteList("User 1", new Gson().fromJson("{\"iSummary\":[{\"pk\":300}]}", WhiteList.class));
        ActivityHome home = home();

        assertEquals("3", count(home, 0));
        assertEquals("3", count(home, 1));
        assertEquals("2", count(home, 2));
        // Counts and map sizes need not match: getFansCount is 3 while the fans map holds two ids.
        assertEquals(Set.of("101", "102"), app.getMyFans().keySet());
        assertEquals(Set.of("301", "302"), app.getMyNonFollowers().keySet());
        assertEquals(Set.of("500", "501"), app.getMyMutualFollowers().keySet());
        assertEquals("user101", app.getMyFans().get("101").username);
        assertEquals(3, app.getFansCount());
    }

    @Test
    public void lookupsTakeAtMost91IdsWhileTheCountIsFull() throws Exception {
        serve(150, 0, 0, 200);
        loggedIn();
        ActivityHome home = home();

        assertEquals("150", count(home, 1));
        // The row keeps the full count of 150 while the fans map stops at 91 looked-up users.
        assertEquals(91, app.getMyFans().size());
        // No mutual ids to look up: the row still opens, with an empty list.
        row(home, 2).performClick();
        assertEquals(app.getString(R.string.mutual_followers), host.started().getStringExtra("screen"));
    }

    @Test
    public void refreshGivesWhatAFreshLoadGives() throws Exception {
        serve(3, 3, 2, 2);
        loggedIn();
        ActivityHome home = home();
        // These are copies because keySet is a live view of its map; without them, a refresh that
        // refills the same maps would compare each map with itself.
        Set<String> fans = new HashSet<>(app.getMyFans().keySet());
        Set<String> nonFollowers = new HashSet<>(app.getMyNonFollowers().keySet());
        Set<String> mutual = new HashSet<>(app.getMyMutualFollowers().keySet());

        shadowOf(home).clickMenuItem(R.id.menuRefresh);
        // Refresh runs on AsyncTasks, and settle repeats main-looper and executor runs until no
        // task is left, so the maps are final before they are compared.
        host.settle();
        assertEquals(fans, app.getMyFans().keySet());
        assertEquals(nonFollowers, app.getMyNonFollowers().keySet());
        assertEquals(mutual, app.getMyMutualFollowers().keySet());
        assertEquals("3", count(home, 0));
        assertEquals("2", count(home, 2));
    }

    @Test
    public void pagingErrorsShowTheirMessageAndReturnToTheMainScreenLoggedOut() throws Exception {
        serve(1, 1, 1, 10, "friends/ids");
        loggedIn();
        home();
        assertEquals(app.getString(R.string.limit), toast());
        assertTrue(prefs.isLoggedOut());
        // open throws unless TwitterMainActivity was the last activity started, and its intent
        // must also carry isLogout.
        assertTrue(host.open(TwitterMainActivity.class).getIntent().getBooleanExtra("isLogout", false));

        // Undo the logout left by the first half, so the second load starts logged in but sends a
        // different token.
        prefs.setLoggedOut(false);
        prefs.setAccessToken("expired");
        home();
        assertEquals(app.getString(R.string.something_wrong), toast());
        assertTrue(prefs.isLoggedOut());
        // open throwing is the check here that the main screen came back.
        host.open(TwitterMainActivity.class);
    }

    @Test
    public void failedLookupShowsTheErrorAndTheRowsStayLoading() throws Exception {
        serve(1, 1, 1, 10, "users/lookup");
        loggedIn();
        ActivityHome home = home();

        assertEquals(app.getString(R.string.something_wrong), toast());
        row(home, 1).performClick();
        // A row whose lookup failed still counts as loading and opens nothing, and unlike a paging
        // error this failure keeps the user logged in.
        assertEquals(app.getString(R.string.still_loading), toast());
        assertNull(host.started());
        assertFalse(prefs.isLoggedOut());
    }
}
