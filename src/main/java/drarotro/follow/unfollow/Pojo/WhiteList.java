/*
 * Gson wrapper for one account's whitelisted users. iSummary is null when the stored JSON has no
 * such field, and toggleWhiteList checks for that.
 */
package drarotro.follow.unfollow.Pojo;

import java.util.List;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

public class WhiteList {
    private List<InstagramUserSummary> iSummary;

    public List<InstagramUserSummary> getiSummary() {
        return iSummary;
    }

    public void setiSummary(List<InstagramUserSummary> iSummary) {
        this.iSummary = iSummary;
    }
}
