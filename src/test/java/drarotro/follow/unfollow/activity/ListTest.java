/*
 * Drives the list screens against a served graph: opening each list from home, whitelisting and
 * removing, restoring home on back, copying another account's followers, and recovering when the
 * results held in memory are gone. Expected names come from AnalyticsApplication's maps, not fixed
 * strings, and the server's apiCalls counter shows where no network call may happen.
 */
package drarotro.follow.unfollow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public class ListTest extends AppCase {

    @Test
    public void rowsOpenTheirListsOnceLoaded() throws Exception {
        serve(2, 2, 2, 10);
        loggedIn();
        Robolectric.buildActivity(TwitterMainActivity.class).setup();
        // Built from the started intent without settling, so loading is still running when rows
        // are tapped below.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, host.started()).setup().get();
        row(home, 0).performClick();
        // Row 0 (non-followers) refuses with a toast until its results are loaded.
        assertEquals(app.getString(R.string.still_loading), toast());
        assertNull(host.started());
        row(home, 3).performClick();
        // With no whitelist saved, the whitelist row refuses too.
        assertEquals(app.getString(R.string.no_whitelist), toast());
        assertNull(host.started());

        host.settle();
        int[] screens = {R.string.non_followers, R.string.fans, R.string.mutual_followers};
        // Maps listed in the home row order: row 0 non-followers, row 1 fans, row 2 mutual.
        Map<?, ?>[] maps = {app.getMyNonFollowers(), app.getMyFans(), app.getMyMutualFollowers()};
        for (int i = 0; i < 3; i++) {
            row(home, i).performClick();
            ActivityNonFollowers list = host.open(ActivityNonFollowers.class);
            assertEquals(app.getString(screens[i]), text(list.getWindow().getDecorView(), R.id.tvTitle));
            Set<String> names = new TreeSet<>();
            for (Object user : maps[i].values()) {
                names.add(((InstagramUserSummary) user).full_name);
            }
            // Compared as sorted sets, so the order of the rows does not matter.
            assertEquals(names, names(list));
        }
        row(home, 4).performClick();
        assertEquals(app.getString(R.string.copy_followers), host.started().getStringExtra("screen"));
        row(home, 5).performClick();
        // The saved-accounts screen lists only the account that home stored for this login.
        assertEquals(Set.of("User 1"), names(host.open(ActivityNonFollowers.class)));
    }

    @Test
    public void tapWhitelistsAndBackRestoresHomeWithoutReloading() throws Exception {
        serve(2, 2, 2, 10);
        loggedIn();
        ActivityHome home = home();
        row(home, 1).performClick();
        ActivityNonFollowers fans = host.open(ActivityNonFollowers.class);
        users(fans).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.added_whitelist), toast());
        assertEquals(1, prefs.getWhiteList("User 1").getiSummary().size());

        // Counted before back, so that the restored home can be shown to make no call.
        int calls = server.apiCalls.get();
        fans.onBackPressed();
        Intent back = host.started();
        assertEquals("back", back.getStringExtra("back"));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityHome restored = Robolectric.buildActivity(ActivityHome.class, back).setup().get();
        host.settle();
        // Whitelist 1, fans 2 and mutual 2 come from the results in memory, with the call count
        // unchanged below.
        assertEquals("1", count(restored, 3));
        assertEquals("2", count(restored, 1));
        assertEquals("2", count(restored, 2));
        assertEquals(calls, server.apiCalls.get());

        row(restored, 3).performClick();
        ActivityNonFollowers whitelist = host.open(ActivityNonFollowers.class);
        assertEquals(1, users(whitelist).getChildCount());
        users(whitelist).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.removed_whitelist), toast());
        assertEquals(0, users(whitelist).getChildCount());
        // The last removal leaves an empty list stored, not a missing whitelist.
        assertEquals(0, prefs.getWhiteList("User 1").getiSummary().size());
    }

    @Test
    public void copyFollowersListsTheTypedAccountsFollowers() throws Exception {
        serve(2, 0, 1, 10);
        loggedIn();
        row(home(), 4).performClick();
        ActivityNonFollowers list = host.open(ActivityNonFollowers.class);
        int calls = server.apiCalls.get();
        list.findViewById(R.id.btnCopy).performClick();
        host.settle();
        assertEquals(app.getString(R.string.enter_user_name), toast());
        // An empty name shows the toast and makes no call.
        assertEquals(calls, server.apiCalls.get());

        ((EditText) list.findViewById(R.id.etUserName)).setText("user1");
        list.findViewById(R.id.btnCopy).performClick();
        host.settle();
        // Only users who follow user 1 appear: fans 100 and 101 and mutual 500 from serve(2, 0, 1,
        // 10).
        assertEquals(Set.of("User 100", "User 101", "User 500"), names(list));

        ((EditText) list.findViewById(R.id.etUserName)).setText("nobody");
        list.findViewById(R.id.btnCopy).performClick();
        host.settle();
        // An account the server does not know makes the follower call fail.
        assertEquals(app.getString(R.string.something_wrong), toast());
    }

    @Test
    public void backWithTheDataGoneGoesToTheMainScreen() {
        loggedIn();
        // No server and no loaded results: home, asked to restore, instead sends the user to the
        // launcher with isLogout set and marks the login as logged out.
        Robolectric.buildActivity(ActivityHome.class, new Intent(app, ActivityHome.class).putExtra("back", "back")).setup();
        assertTrue(host.open(TwitterMainActivity.class).getIntent().getBooleanExtra("isLogout", false));
        assertTrue(prefs.isLoggedOut());
    }

    private static ViewGroup users(ActivityNonFollowers list) {
        return list.findViewById(R.id.userList);
    }

    /**
     * Collects the text1 of every row into a TreeSet, so tests can compare names without regard to
     * order.
     */
    private static Set<String> names(ActivityNonFollowers list) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < users(list).getChildCount(); i++) {
            names.add(text(users(list).getChildAt(i), R.id.text1));
        }
        return names;
    }
}
