/*
 * Every screen inflates the same row layout into userList through addRow. Only the loaded-result
 * screens and the whitelist attach the whitelist toggle; saved accounts and copied followers are
 * display only. Loaded lists come from AnalyticsApplication's maps, the whitelist and the accounts
 * from MyPreferences, and copied followers from the Twitter calls in GetFollowers. Whitelists are
 * keyed by the logged-in user's full name, so each read and write passes mPrefs.getUserFullName().
 * Back starts a fresh home screen instead of returning to the one below.
 */
package drarotro.follow.unfollow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.service.TwitterInit;
import drarotro.follow.unfollow.util.MyPreferences;
import twitter4j.CursorSupport;
import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * One list of users, chosen by the "screen" extra: the loaded fans, non-followers or mutual
 * followers, the whitelist, the saved accounts, or the followers of another account (copy
 * followers). A tap on a loaded user whitelists them; a tap on the whitelist removes them.
 */
public class ActivityNonFollowers extends AppCompatActivity {
    private MyPreferences mPrefs;
    private AnalyticsApplication app;
    private String screen;
    private LinearLayout userList;
    private EditText etUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_list);
        mPrefs = MyPreferences.getInstance(this);
        app = (AnalyticsApplication) getApplication();
        // The extra must be set, because it is compared with equals against each localized title.
        // A title that matches none of them leaves only the heading shown.
        screen = getIntent().getStringExtra("screen");
        ((TextView) findViewById(R.id.tvTitle)).setText(screen);
        userList = findViewById(R.id.userList);

        if (screen.equals(getString(R.string.fans))) {
            showUsers(app.getMyFans().values());
        } else if (screen.equals(getString(R.string.non_followers))) {
            showUsers(app.getMyNonFollowers().values());
        } else if (screen.equals(getString(R.string.mutual_followers))) {
            showUsers(app.getMyMutualFollowers().values());
        } else if (screen.equals(getString(R.string.whitelist))) {
            // Needs a saved whitelist for this full name, since getWhiteList returns null when
            // none is stored. ListTest shows the home row refusing with a toast while none exists.
            showUsers(mPrefs.getWhiteList(mPrefs.getUserFullName()).getiSummary());
        } else if (screen.equals(getString(R.string.myaccount))) {
            // Needs a saved account list. The rows get no click listener, so tapping a saved
            // account does nothing here.
            for (MyAccount acc : mPrefs.getAccList().getMyAccounts()) {
                InstagramUserSummary user = new InstagramUserSummary();
                user.pk = acc.getUserId();
                user.full_name = acc.getMyFullName();
                user.username = acc.getMyUserName();
                user.profile_pic_url = acc.getMyPicUrl();
                addRow(user, false);
            }
        } else if (screen.equals(getString(R.string.copy_followers))) {
            findViewById(R.id.copyBar).setVisibility(View.VISIBLE);
            etUserName = findViewById(R.id.etUserName);
            findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed so that a name of only spaces counts as empty and makes no network
                    // call, as ListTest checks through the server's call count.
                    String name = etUserName.getText().toString().trim();
                    if (name.isEmpty()) {
                        app.showShortToast(ActivityNonFollowers.this, getString(R.string.enter_user_name));
                    } else {
                        new GetFollowers().execute(name);
                    }
                }
            });
        }
    }

    private void showUsers(Collection<InstagramUserSummary> users) {
        // Cleared first so that a second call replaces the rows instead of appending to them.
        userList.removeAllViews();
        for (InstagramUserSummary user : users) {
            addRow(user, true);
        }
    }

    /**
     * With togglesWhiteList, a tap on the row puts the user on the whitelist or takes them off.
     */
    private void addRow(final InstagramUserSummary user, boolean togglesWhiteList) {
        // Inflating with the parent but without attaching gives the row its layout params, and
        // addView below adds it exactly once.
        final View row = getLayoutInflater().inflate(R.layout.b_logged_in_main, userList, false);
        ((TextView) row.findViewById(R.id.text1)).setText(user.full_name);
        ((TextView) row.findViewById(R.id.text2)).setText("@" + user.username);
        // The shared row layout carries a count that these lists do not use.
        row.findViewById(R.id.count).setVisibility(View.GONE);
        Picasso.with(this).load(user.profile_pic_url).placeholder(R.drawable.ic_placeholder)
                .into((ImageView) row.findViewById(R.id.thumb));
        if (togglesWhiteList) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWhiteList(user, row);
                }
            });
        }
        userList.addView(row);
    }

    /**
     * On the whitelist screen the user is taken off the whitelist, on the others put on it.
     */
    private void toggleWhiteList(InstagramUserSummary user, View row) {
        // Read fresh on each tap, so changes saved from other screens are kept.
        WhiteList whiteList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (whiteList == null || whiteList.getiSummary() == null) {
            whiteList = new WhiteList();
            whiteList.setiSummary(new ArrayList<InstagramUserSummary>());
        }
        List<InstagramUserSummary> list = whiteList.getiSummary();
        // Walks backwards so that removing an entry does not shift entries not yet checked.
        // Removing every match first keeps additions unique. For example, pks [7, 8, 7] and user 7
        // become [8], and on a result screen [8, 7].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).pk == user.pk) {
                list.remove(i);
            }
        }
        // The whitelist screen only removes and drops the row. Other screens re-add the user at
        // the end.
        if (screen.equals(getString(R.string.whitelist))) {
            userList.removeView(row);
            app.showShortToast(this, getString(R.string.removed_whitelist));
        } else {
            list.add(user);
            app.showShortToast(this, getString(R.string.added_whitelist));
        }
        // The whole list is written back as JSON each time; apply saves it to disk later.
        mPrefs.setWhiteList(mPrefs.getUserFullName(), whiteList);
    }

    /**
     * The home screen below is replaced by one that restores the loaded results.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityHome.class);
        // The extra tells the new home screen to rebuild from AnalyticsApplication's results;
        // ListTest confirms that no API call is made.
        intent.putExtra("back", "back");
        // If a home screen is already in the task, the activities above it are finished and the
        // intent is delivered to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The first page of the account's followers, looked up in one call of at most 100 ids.
     */
    private class GetFollowers extends AsyncTask<String, Void, List<User>> {
        @Override
        protected List<User> doInBackground(String... names) {
            Twitter twitter = TwitterInit.createService(getApplicationContext());
            try {
                // START asks for the first page of ids only; later cursors are not followed.
                IDs ids = twitter.getFollowersIDs(names[0], CursorSupport.START);
                // An empty page returns an empty list at once, so the screen shows no rows instead
                // of the error toast.
                if (ids.getIDs().length == 0) {
                    return new ArrayList<>();
                }
                // The users/lookup call accepts at most 100 ids. With 250 ids only the first 100
                // are looked up; with 3 ids, Math.min keeps all 3.
                return twitter.lookupUsers(Arrays.copyOf(ids.getIDs(), Math.min(ids.getIDs().length, 100)));
            } catch (TwitterException e) {
                e.printStackTrace();
                // Null marks a failure, such as an unknown name, and is told apart from an empty
                // result in onPostExecute.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<User> users) {
            if (users == null) {
                app.showShortToast(ActivityNonFollowers.this, getString(R.string.something_wrong));
                return;
            }
            userList.removeAllViews();
            for (User u : users) {
                InstagramUserSummary user = new InstagramUserSummary();
                user.pk = u.getId();
                user.full_name = u.getName();
                user.username = u.getScreenName();
                user.profile_pic_url = u.getProfileImageURL();
                user.is_verified = u.isVerified();
                // Copied followers are shown without the whitelist toggle.
                addRow(user, false);
            }
        }
    }
}
