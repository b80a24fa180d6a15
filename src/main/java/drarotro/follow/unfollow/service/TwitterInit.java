package drarotro.follow.unfollow.service;

import android.content.Context;

import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.util.MyPreferences;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterInit {

    /**
     * The app's consumer pair from the strings, with the saved access token pair.
     */
    public static Twitter createService(Context context) {
        MyPreferences.getInstance(context);
        Twitter twitter = createLoginService(context);
        twitter.setOAuthAccessToken(new AccessToken(MyPreferences.getAccessToken(), MyPreferences.getSecretAccessToken()));
        return twitter;
    }

    /**
     * The consumer pair alone, for the OAuth steps that get an access token.
     */
    public static Twitter createLoginService(Context context) {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
        cb.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
        return new TwitterFactory(cb.build()).getInstance();
    }
}
