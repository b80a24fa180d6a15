/*
 * One instance is created on first use, but the SharedPreferences handle is static and is reset on
 * every getInstance call. getInstance must therefore run before any getter or setter, static or
 * not. Every setter writes with apply, which updates the in-memory values at once and saves to
 * disk later. Object values go through Gson, and a missing key reads back as null.
 */
package drarotro.follow.unfollow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.WhiteList;

/**
 * The login, the saved accounts and the whitelists, kept in SharedPreferences. Objects are kept as
 * JSON. The token getters are static, for callers that have no Context at hand.
 */
public class MyPreferences {
    private static final String ACCESS_TOKEN = "access_token";
    private static final String SECRET_ACCESS_TOKEN = "secret_access_token";
    private static final String USER_ID = "user_id";
    private static final String USER_FULL_NAME = "user_full_name";
    private static final String USER_NAME = "user_name";
    private static final String USER_PROFILE_IMG = "user_profile_img";
    private static final String LOGGED_OUT = "logged_out";
    private static final String ACC_LIST = "acc_list";
    private static final String WHITE_LIST = "white_list_";

    private static MyPreferences instance;
    /**
     * Static so that the static token getters can reach it without an instance.
     */
    private static SharedPreferences prefs;
    private final Gson gson = new Gson();

    public static MyPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MyPreferences();
        }
        // Taken from the application context, so the handle does not hold on to the activity that
        // asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("follow_unfollow", Context.MODE_PRIVATE);
        return instance;
    }

    public static String getAccessToken() {
        // Null when nothing was saved, and the empty string after a logout; TwitterMainActivity
        // treats both as no login.
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public static String getSecretAccessToken() {
        return prefs.getString(SECRET_ACCESS_TOKEN, null);
    }

    /**
     * The password of a saved account is its access token.
     */
    public String getPassword() {
        return getAccessToken();
    }

    public void setAccessToken(String token) {
        prefs.edit().putString(ACCESS_TOKEN, token).apply();
    }

    public void setSecretAccessToken(String secret) {
        prefs.edit().putString(SECRET_ACCESS_TOKEN, secret).apply();
    }

    public long getUserId() {
        // Zero when no id was ever saved.
        return prefs.getLong(USER_ID, 0);
    }

    public void setUserId(long id) {
        prefs.edit().putLong(USER_ID, id).apply();
    }

    public String getUserFullName() {
        return prefs.getString(USER_FULL_NAME, null);
    }

    public void setUserFullName(String name) {
        prefs.edit().putString(USER_FULL_NAME, name).apply();
    }

    public String getUserName() {
        return prefs.getString(USER_NAME, null);
    }

    public void setUserName(String name) {
        prefs.edit().putString(USER_NAME, name).apply();
    }

    public String getUserProfileImg() {
        return prefs.getString(USER_PROFILE_IMG, null);
    }

    public void setUserProfileImg(String url) {
        prefs.edit().putString(USER_PROFILE_IMG, url).apply();
    }

    public boolean isLoggedOut() {
        return prefs.getBoolean(LOGGED_OUT, false);
    }

    public void setLoggedOut(boolean loggedOut) {
        prefs.edit().putBoolean(LOGGED_OUT, loggedOut).apply();
    }

    public AccountList getAccList() {
        // Gson returns null for a null string, so with no saved accounts this returns null instead
        // of an empty list.
        return gson.fromJson(prefs.getString(ACC_LIST, null), AccountList.class);
    }

    public void setAccList(AccountList accountList) {
        prefs.edit().putString(ACC_LIST, gson.toJson(accountList)).apply();
    }

    /**
     * Each account keeps its own whitelist, under the key it is given.
     */
    public WhiteList getWhiteList(String key) {
        // The key is appended to the prefix; for example, "User 1" is stored under white_list_User
        // 1.
        return gson.fromJson(prefs.getString(WHITE_LIST + key, null), WhiteList.class);
    }

    public void setWhiteList(String key, WhiteList whiteList) {
        prefs.edit().putString(WHITE_LIST + key, gson.toJson(whiteList)).apply();
    }
}
