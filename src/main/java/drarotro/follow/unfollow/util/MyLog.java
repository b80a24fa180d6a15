/*
 * Error logging through Log.e under a fixed or a given tag. String.valueOf turns a null message
 * into the text null.
 */
package drarotro.follow.unfollow.util;

import android.util.Log;

public class MyLog {
    private static final String TAG = "FollowUnfollow";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
