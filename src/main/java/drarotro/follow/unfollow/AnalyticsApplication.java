/*
 * Keeps the results of one session in the single Application object, which every screen reaches by
 * casting getApplication(). TwitterMainActivity stores the logged-in user here, and
 * ActivityNonFollowers reads the fan, non-follower and mutual maps to fill its lists. Nothing in
 * this class writes to storage, so every field lasts only as long as the process and starts null
 * or zero in a new one.
 */
package drarotro.follow.unfollow;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/**
 * Holds the logged-in user and the last loaded results, so that other screens can read them and
 * the home screen can be restored without reloading.
 */
public class AnalyticsApplication extends Application {
    private InstagramUserSummary logged_in_user;
    /**
     * ActivityNonFollowers shows each map's values as rows and calls values() without a null
     * check, so a map must be set before its list screen opens.
     */
    private Map<String, InstagramUserSummary> myFans, myNonFollowers, myMutualFollowers;
    private Map<Long, Long> myFollowingAll, myFollowersAll;
    private Set<String> fansSet, nonFollowersSet, mutualSet;
    /**
     * The counts are set apart from the maps and sets, and nothing here keeps them equal to a
     * map's size, so whoever stores results must set both.
     */
    private long fansCount, nonFollowersCount, mutualCount;

    /**
     * Uses the caller's context, so any screen can raise a short toast through this shared object.
     */
    public void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public InstagramUserSummary getLogged_in_user() {
        return logged_in_user;
    }

    public void setLogged_in_user(InstagramUserSummary logged_in_user) {
        this.logged_in_user = logged_in_user;
    }

    public Map<String, InstagramUserSummary> getMyFans() {
        // Returns the held map itself, so a change made by one caller is seen by every later
        // reader.
        return myFans;
    }

    public void setMyFans(Map<String, InstagramUserSummary> myFans) {
        this.myFans = myFans;
    }

    public Map<String, InstagramUserSummary> getMyNonFollowers() {
        return myNonFollowers;
    }

    public void setMyNonFollowers(Map<String, InstagramUserSummary> myNonFollowers) {
        this.myNonFollowers = myNonFollowers;
    }

    public Map<String, InstagramUserSummary> getMyMutualFollowers() {
        return myMutualFollowers;
    }

    public void setMyMutualFollowers(Map<String, InstagramUserSummary> myMutualFollowers) {
        this.myMutualFollowers = myMutualFollowers;
    }

    public Map<Long, Long> getMyFollowingAll() {
        return myFollowingAll;
    }

    public void setMyFollowingAll(Map<Long, Long> myFollowingAll) {
        this.myFollowingAll = myFollowingAll;
    }

    public Map<Long, Long> getMyFollowersAll() {
        return myFollowersAll;
    }

    public void setMyFollowersAll(Map<Long, Long> myFollowersAll) {
        this.myFollowersAll = myFollowersAll;
    }

    public Set<String> getFansSet() {
        return fansSet;
    }

    public void setFansSet(Set<String> fansSet) {
        this.fansSet = fansSet;
    }

    public Set<String> getNonFollowersSet() {
        return nonFollowersSet;
    }

    public void setNonFollowersSet(Set<String> nonFollowersSet) {
        this.nonFollowersSet = nonFollowersSet;
    }

    public Set<String> getMutualSet() {
        return mutualSet;
    }

    public void setMutualSet(Set<String> mutualSet) {
        this.mutualSet = mutualSet;
    }

    public long getFansCount() {
        return fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public long getNonFollowersCount() {
        return nonFollowersCount;
    }

    public void setNonFollowersCount(long nonFollowersCount) {
        this.nonFollowersCount = nonFollowersCount;
    }

    public long getMutualCount() {
        return mutualCount;
    }

    public void setMutualCount(long mutualCount) {
        this.mutualCount = mutualCount;
    }
}
