/*
 * Either forwards a saved login to ActivityHome or runs a three-step OAuth exchange.
 * GetRequestToken fetches a request token and opens the authorize page, onNewIntent picks the
 * oauth_verifier off the callback URL, and GetAccessToken trades it for an access token, stores
 * the login and goes home. The twitter and requestToken fields carry state between these steps, so
 * the callback only completes on the instance that started the login. The stored token pair is
 * what TwitterInit.createService reads for later calls.
 */
package drarotro.follow.unfollow;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.service.TwitterInit;
import drarotro.follow.unfollow.util.MyPreferences;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The launcher. A saved login goes straight to the home screen; otherwise the user logs in with
 * Twitter's OAuth: the browser's authorize page returns to this screen through the callback URL.
 */
public class TwitterMainActivity extends AppCompatActivity {
    private MyPreferences mPrefs;
    private Twitter twitter;
    private RequestToken requestToken;
    private AccessToken accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = MyPreferences.getInstance(this);
        // The static getter reads the preferences handle that getInstance sets on the line above,
        // so these two lines must stay in this order.
        String token = MyPreferences.getAccessToken();
        // A login counts only when the intent is not a logout, the token is neither null nor
        // empty, and the logged-out flag is clear. After a logout the token is empty and the flag
        // is set, so the login button shows.
        if (!getIntent().getBooleanExtra("isLogout", false) && token != null && !token.isEmpty()
                && !mPrefs.isLoggedOut()) {
            gotoHome();
            // Returns before setContentView, so the finishing activity does not build its layout.
            return;
        }
        setContentView(R.layout.a_main);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetRequestToken().execute();
            }
        });
    }

    /**
     * The authorize page sends the browser to the callback URL, which opens this screen again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && requestToken != null) {
            new GetAccessToken().execute(uri.getQueryParameter("oauth_verifier"));
        }
    }

    private void gotoHome() {
        startActivity(new Intent(this, ActivityHome.class));
        finish();
    }

    private void showError() {
        ((AnalyticsApplication) getApplication()).showShortToast(this, getString(R.string.something_wrong));
    }

    private class GetRequestToken extends AsyncTask<Void, Void, RequestToken> {
        @Override
        protected RequestToken doInBackground(Void... params) {
            // Kept in the field so that GetAccessToken reuses this configured instance after the
            // browser returns.
            twitter = TwitterInit.createLoginService(getApplicationContext());
            try {
                return twitter.getOAuthRequestToken(getString(R.string.twitter_callback));
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken token) {
            // Stored even when null, which clears any earlier token, so onNewIntent then ignores a
            // later callback.
            requestToken = token;
            if (token == null) {
                showError();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthorizationURL())));
            }
        }
    }

    private class GetAccessToken extends AsyncTask<String, Void, User> {
        @Override
        protected User doInBackground(String... verifier) {
            try {
                // The token is written to a field here and read in onPostExecute, which AsyncTask
                // runs after this method returns.
                accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
                return twitter.verifyCredentials();
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(User user) {
            if (user == null) {
                showError();
                return;
            }
            // The token pair and profile are saved before going home, because later clients and
            // the home screen read them from preferences, not from this activity.
            mPrefs.setAccessToken(accessToken.getToken());
            mPrefs.setSecretAccessToken(accessToken.getTokenSecret());
            mPrefs.setUserId(user.getId());
            mPrefs.setUserFullName(user.getName());
            mPrefs.setUserName(user.getScreenName());
            mPrefs.setUserProfileImg(user.getProfileImageURL());
            mPrefs.setLoggedOut(false);

            InstagramUserSummary me = new InstagramUserSummary();
            me.pk = user.getId();
            me.full_name = user.getName();
            me.username = user.getScreenName();
            me.profile_pic_url = user.getProfileImageURL();
            me.is_verified = user.isVerified();
            ((AnalyticsApplication) getApplication()).setLogged_in_user(me);
            gotoHome();
        }
    }
}
