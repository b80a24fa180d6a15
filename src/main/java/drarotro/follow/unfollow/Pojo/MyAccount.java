/*
 * One saved login kept inside AccountList's JSON. ActivityNonFollowers turns each one into a
 * display row from its id, names and picture URL.
 */
package drarotro.follow.unfollow.Pojo;

/**
 * A saved login. The password pair is the account's access token pair.
 */
public class MyAccount {
    private String myFullName;
    private String myPicUrl;
    /**
     * Only a setter writes this field, but Gson serializes fields directly, so the value still
     * goes into the stored JSON.
     */
    private String myPassword;
    private String myUserName;
    /**
     * Becomes the pk of the row's user on the saved-accounts screen.
     */
    private long userId;
    private String myPasswordSecret;

    public String getMyFullName() {
        return myFullName;
    }

    public void setMyFullName(String myFullName) {
        this.myFullName = myFullName;
    }

    public String getMyPicUrl() {
        return myPicUrl;
    }

    public void setMyPicUrl(String myPicUrl) {
        this.myPicUrl = myPicUrl;
    }

    public void setMyPassword(String myPassword) {
        this.myPassword = myPassword;
    }

    public String getMyUserName() {
        return myUserName;
    }

    public void setMyUserName(String myUserName) {
        this.myUserName = myUserName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMyPasswordSecret(String myPasswordSecret) {
        this.myPasswordSecret = myPasswordSecret;
    }
}
