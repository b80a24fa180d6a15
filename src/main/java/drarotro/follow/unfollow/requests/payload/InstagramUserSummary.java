package drarotro.follow.unfollow.requests.payload;

/**
 * One user as the lists and the whitelist keep it.
 */
public class InstagramUserSummary {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
    public boolean is_verified;
}
