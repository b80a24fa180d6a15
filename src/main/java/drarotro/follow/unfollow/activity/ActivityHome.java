/*
 * Builds the home screen of a follower-analysis app on the Twitter API through twitter4j. It pages
 * through all following and follower ids, then derives fans (followers not followed back),
 * non-followers (followed but not following back) and mutual followers. Up to 91 profiles per
 * group are then fetched in parallel background tasks. The maps, key sets and counts are published
 * on the AnalyticsApplication object, so returning with the "back" extra can reuse them instead of
 * fetching again. Rows inflated at start-up show the counts and open ActivityNonFollowers with a
 * screen extra; the drawer and options menu handle logout, refresh and store or share links.
 */
package drarotro.follow.unfollow.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.AnalyticsApplication;
import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.MyAccount;
import drarotro.follow.unfollow.Pojo.WhiteList;
import drarotro.follow.unfollow.R;
import drarotro.follow.unfollow.TwitterMainActivity;
import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;
import drarotro.follow.unfollow.service.TwitterInit;
import drarotro.follow.unfollow.util.MyLog;
import drarotro.follow.unfollow.util.MyPreferences;

import twitter4j.CursorSupport;
import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Registered as its own drawer listener in onCreate, so onNavigationItemSelected receives every
 * drawer item click.
 */
public class ActivityHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    View MyAccountView;
    View FansView;
    View NonFollowersView;
    /**
     * Size of the full set difference, taken before whitelist filtering and before the 91-id cap,
     * so it can exceed the number of profiles actually loaded.
     */
    long nonFollowersCount;
    long fansCount;
    long mutualCount;
    View MutualView;
    View WhiteListView;
    View CopyFollowersView;
    Context mContext;
    /**
     * Each id maps to itself, so the two maps serve as sets; getUsers fills them page by page from
     * background threads and subtractBfromA and intersectionAandB read their key sets.
     */
    private Map<Long, Long> myFollowingAll;
    private Map<Long, Long> myFollowersAll;
    /**
     * Keyed by the decimal string of the user id and filled by the detail tasks in onPostExecute.
     */
    private Map<String, InstagramUserSummary> myFans;
    private Map<String, InstagramUserSummary> myNonFollowers;
    private Map<String, InstagramUserSummary> myMutualFollowers;
    private MyPreferences mPrefs;
    private Toolbar toolbar;
    CardView wheel, rate_us;
    ImageView ivUser;
    /**
     * Set by the first back press and reset 3000 ms later by a Handler; a second press while it is
     * true quits the app.
     */
    boolean exit = false;
    TextView tvUserEmail, tvUserName;
    /**
     * Kept as a string so the whitelist row can compare it to "0" before opening the list.
     */
    String whiteListSize = "0";
    /**
     * Each array has 91 slots; unused slots stay 0, so a 0 in the first slot means no id passed
     * the whitelist filter.
     */
    long[] fansIds, nonFollowersIds, mutualIds;
    /**
     * The two TypeIds flags mark that each id paging finished; the three DetailDone flags gate
     * every row click and populateUsers, and all five are reset by clearMaps.
     */
    boolean isFollowingTypeIds = false, isFollowersTypeIds = false,
            isFansUserDetailDone = false, isNonFollowerDetailDone = false, isMutualFollowerDetailDone = false;
    /**
     * After loading, these hold the keySet views of the matching maps, so clearing a map also
     * empties its set.
     */
    Set<String> fansSet, nonFollowersSet, mutualSet;
    String non_followers, fans, whitelist,copy_followers,mutual_followers,myaccount;
    /**
     * Filled by getSelf from the application's logged-in user; stays unchanged when that lookup
     * throws.
     */
    Long myuserid;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_logged_in_home);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        View hView = navigationView.getHeaderView(0);
        tvUserEmail = hView.findViewById(R.id.tvUserEmail);
        tvUserName = hView.findViewById(R.id.tvUserName);
        ivUser = hView.findViewById(R.id.ivUser);

        // Application context, cast to AnalyticsApplication throughout to read and write the
        // shared results.
        mContext = getApplicationContext();

        AppBrain.init(mContext);

        mPrefs = MyPreferences.getInstance(mContext);

        Intent intent = getIntent();
        // Must run before addViews, because addView picks each row's branch by comparing its title
        // with these resource strings.
        setVarValues();
        String backExtra = intent.getStringExtra("back");

        // Coming back with "back" keeps the maps null here, because the application's stored maps
        // are assigned further down instead of fresh ones.
        if (backExtra != null && backExtra.equals("back")) {
            MyLog.e(backExtra);
        } else {
            setHashMapValues();
        }
        // Rows must exist before getWhiteList, getFansCount and the others write into their count
        // views.
        addViews();

        // Assigned before createListeners, which calls showWheel on it.
        wheel = findViewById(R.id.pBar);
        getSelf();
        // Restores the earlier results from the application object and marks all three detail
        // loads done, so the rows open without another network round.
        if (backExtra != null && backExtra.equals("back")) {

            isFansUserDetailDone = true;
            isNonFollowerDetailDone = true;
            isMutualFollowerDetailDone = true;
            myFans = ((AnalyticsApplication) mContext).getMyFans();
            myNonFollowers = ((AnalyticsApplication) mContext).getMyNonFollowers();
            myMutualFollowers = ((AnalyticsApplication) mContext).getMyMutualFollowers();
            myFollowingAll = ((AnalyticsApplication) mContext).getMyFollowingAll();
            myFollowersAll = ((AnalyticsApplication) mContext).getMyFollowersAll();
            fansSet = ((AnalyticsApplication) mContext).getFansSet();
            mutualSet = ((AnalyticsApplication) mContext).getMutualSet();
            nonFollowersSet = ((AnalyticsApplication) mContext).getNonFollowersSet();
            fansCount = ((AnalyticsApplication) mContext).getFansCount();
            nonFollowersCount = ((AnalyticsApplication) mContext).getNonFollowersCount();
            mutualCount = ((AnalyticsApplication) mContext).getMutualCount();

            // A missing stored map means there is nothing to show, so the user is sent back to the
            // login screen.
            if (myFans == null || myNonFollowers == null || myMutualFollowers == null) {
                gotoMainActivity();
            }
            hideWheel();
            // These three calls store the sets back on the application object and write the
            // restored counts into the rows.
            getFansCount();
            getNonFollowersCount();
            getMutualCount();
        } else {
            // A fresh start fetches both id lists from the API.
            createListeners();
        }

        rate_us = findViewById(R.id.rate_us);
        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionRateUs();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Runs after addViews because it writes into the whitelist row's count view.
        getWhiteList();
        refreshProfile();

        // Records the current login in the saved account list so the account row count includes
        // it.
        initFirstAcc();
    }

    /**
     * Builds a MyAccount from the stored login fields and adds it to the saved AccountList when no
     * entry with the same user name exists; with no saved list it creates one holding only this
     * account, and the list is written back to preferences in both cases.
     */
    private void initFirstAcc(){
        MyAccount acc = new MyAccount();
        acc.setMyFullName(mPrefs.getUserFullName());
        acc.setMyPicUrl(mPrefs.getUserProfileImg());
        acc.setMyPassword(mPrefs.getPassword());
        acc.setMyUserName(mPrefs.getUserName());
        acc.setUserId(mPrefs.getUserId());
        acc.setMyPasswordSecret(mPrefs.getSecretAccessToken());

        AccountList accountListLoc = mPrefs.getAccList();
        if(accountListLoc!=null){
            List<MyAccount> mAccList = accountListLoc.getMyAccounts();
            boolean isFound = false;
            // A linear scan by user name; matching is exact and case-sensitive through
            // String.equals, so a second login with the same name is not added again.
            for(int i=0; i<mAccList.size(); i++){
                if(mAccList.get(i).getMyUserName().equals(acc.getMyUserName())){
                    isFound = true;
                    break;
                }
            }
            if(!isFound) {
                mAccList.add(acc);
            }
            accountListLoc.setMyAccounts(mAccList);

        }else{
            accountListLoc = new AccountList();
            List<MyAccount> listAcc = new ArrayList<>();
            listAcc.add(acc);
            accountListLoc.setMyAccounts(listAcc);
        }
        mPrefs.setAccList(accountListLoc);
    }

    /**
     * Shows the size of the whitelist stored under the user's full name; any exception, such as a
     * missing whitelist or list, shows "0" and makes the whitelist row refuse to open.
     */
    private void getWhiteList() {
        try {
            List<InstagramUserSummary> list = mPrefs.getWhiteList(mPrefs.getUserFullName()).getiSummary();
            ((TextView) WhiteListView.findViewById(R.id.count)).setText(String.valueOf(list.size()));
            whiteListSize = String.valueOf(list.size());
        } catch (Exception e) {
            ((TextView) WhiteListView.findViewById(R.id.count)).setText("0");
            whiteListSize = "0";
        }
    }

    private void setVarValues() {
        non_followers = getResources().getString(R.string.non_followers);
        fans = getResources().getString(R.string.fans);
        whitelist = getResources().getString(R.string.whitelist);
        mutual_followers = getResources().getString(R.string.mutual_followers);
        copy_followers = getResources().getString(R.string.copy_followers);
        myaccount = getResources().getString(R.string.myaccount);

    }

    private void setHashMapValues() {
        myFans = new HashMap<>();
        myNonFollowers = new HashMap<>();
        myMutualFollowers = new HashMap<>();
    }

    private void addViews() {
        addView(non_followers);
        addView(fans);
        addView(mutual_followers);
        addView(whitelist);
        addView(copy_followers);
        addView(myaccount);
    }

    /**
     * Inflates one b_logged_in_main row, styles its badge and icon according to which title it
     * matches, keeps the row in its field so counts can be written later, and appends it to
     * parentList in call order.
     */
    private void addView(String title) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout listHolder = findViewById(R.id.parentList);
        final View newView;
        // Inflated without a parent, so the row takes its layout parameters from parentList when
        // added below.
        newView = inflater.inflate(R.layout.b_logged_in_main, null);
        TextView text1 = newView.findViewById(R.id.text1);
        TextView text2 = newView.findViewById(R.id.text2);
        TextView count = newView.findViewById(R.id.count);
        ImageView thumb = newView.findViewById(R.id.thumb);
        if (title.equals(non_followers)) {
            text1.setText(non_followers);
            text2.setText(getResources().getString(R.string.non_followers_desc));
            count.setBackground(getResources().getDrawable(R.drawable.bg_red));
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_nonfollowers));

            NonFollowersView = newView;
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The three list rows open only after all three profile lookups have finished;
                    // before that a still-loading toast is shown.
                    if (isFansUserDetailDone && isNonFollowerDetailDone && isMutualFollowerDetailDone) {
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", non_followers);
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AnalyticsApplication) mContext).showShortToast(mContext, getString(R.string.still_loading));
                            }
                        });
                    }
                }
            });
        } else if (title.equals(mutual_followers)) {
            text1.setText(mutual_followers);
            text2.setText(getResources().getString(R.string.mutual_followers_desc));
            count.setBackground(getResources().getDrawable(R.drawable.bg_red));
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_mutual_followers));
            MutualView = newView;
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFansUserDetailDone && isNonFollowerDetailDone && isMutualFollowerDetailDone) {
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", mutual_followers);
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AnalyticsApplication) mContext).showShortToast(mContext, getString(R.string.still_loading));
                            }
                        });
                    }
                }
            });
        } else if (title.equals(fans)) {
            text1.setText(fans);
            text2.setText(getResources().getString(R.string.fans_desc));
            count.setBackground(getResources().getDrawable(R.drawable.bg_orange));
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_fans));
            FansView = newView;
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFansUserDetailDone && isNonFollowerDetailDone && isMutualFollowerDetailDone) {
                        Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                        intent.putExtra("screen", fans);
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AnalyticsApplication) mContext).showShortToast(mContext, getString(R.string.still_loading));
                            }
                        });
                    }
                }
            });
        }
        else if (title.equals(copy_followers)) {
            text1.setText(copy_followers);
            text2.setText(getResources().getString(R.string.copy_followers_desc));
            // Copy followers has no count, so its badge is hidden and its click is not gated by
            // the loading flags.
            count.setVisibility(View.GONE);
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_copy));
            CopyFollowersView = newView;
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                    intent.putExtra("screen", copy_followers);
                    startActivity(intent);
                }
            });
        }
        else if (title.equals(whitelist)) {

            text1.setText(whitelist);
            text2.setText(getResources().getString(R.string.whitelist_desc));
            count.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            thumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_whitelist));
            WhiteListView = newView;
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty whitelist shows a message instead of opening; otherwise the same
                    // loading gate as the other list rows applies.
                    if (!whiteListSize.equals("0")) {
                        if (isFansUserDetailDone && isNonFollowerDetailDone && isMutualFollowerDetailDone) {
                            Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                            intent.putExtra("screen", whitelist);
                            startActivity(intent);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((AnalyticsApplication) mContext).showShortToast(mContext, getString(R.string.still_loading));
                                }
                            });
                        }
                    } else {
                        ((AnalyticsApplication) mContext).showShortToast(mContext, getResources().getString(R.string.no_whitelist));
                    }
                }
            });
        }
        else if (title.equals(myaccount)) {
            // The account row opens without waiting for any load; its badge is filled later with
            // the saved account count.
            text1.setText(myaccount);
            text2.setText(getResources().getString(R.string.myaccount_desc));
            count.setBackground(getResources().getDrawable(R.drawable.bg_orange));
            thumb.setImageDrawable(getResources().getDrawable(R.mipmap.ic_account));
            MyAccountView = newView;
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                    intent.putExtra("screen", myaccount);
                    startActivity(intent);
                }
            });
        }

        listHolder.addView(newView);
    }

    /**
     * In the "back" path the fields point to the application's own maps and sets, so these clears
     * empty those as well. Fresh empty containers are then stored on the application object.
     */
    public void clearMaps() {
        // Resetting the flags first makes row clicks show the still-loading toast until the
        // refresh completes.
        isFansUserDetailDone = false;
        isNonFollowerDetailDone = false;
        isMutualFollowerDetailDone = false;
        isFollowingTypeIds = false;
        isFollowersTypeIds = false;

        nullSafeClear(myFans);
        nullSafeClear(myNonFollowers);
        nullSafeClear(fansSet);
        nullSafeClear(nonFollowersSet);

        nullSafeClear(myMutualFollowers);
        nullSafeClear(mutualSet);


        nullSafeClear(myFollowingAll);
        nullSafeClear(myFollowersAll);
        ((AnalyticsApplication) mContext).setMyFans(new HashMap<String, InstagramUserSummary>());
        ((AnalyticsApplication) mContext).setMyNonFollowers(new HashMap<String, InstagramUserSummary>());
        ((AnalyticsApplication) mContext).setMyMutualFollowers(new HashMap<String, InstagramUserSummary>());

        ((AnalyticsApplication) mContext).setFansCount(0L);
        ((AnalyticsApplication) mContext).setNonFollowersCount(0L);
        ((AnalyticsApplication) mContext).setMutualCount(0L);

        ((AnalyticsApplication) mContext).setFansSet(new HashSet<String>());
        ((AnalyticsApplication) mContext).setNonFollowersSet(new HashSet<String>());
        ((AnalyticsApplication) mContext).setMutualSet(new HashSet<String>());

        ((AnalyticsApplication) mContext).setMyFollowingAll(new HashMap<Long, Long>());
        ((AnalyticsApplication) mContext).setMyFollowersAll(new HashMap<Long, Long>());

        // Row views may only be touched on the UI thread; "--" marks the counts as unknown until
        // the new load finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) NonFollowersView.findViewById(R.id.count)).setText("--");
                ((TextView) FansView.findViewById(R.id.count)).setText("--");
                ((TextView) MutualView.findViewById(R.id.count)).setText("--");

                // With no saved account list the getter chain throws and the badge is hidden.
                TextView multiAcc = ((TextView) MyAccountView.findViewById(R.id.count));
                try {
                    multiAcc.setText(String.valueOf(mPrefs.getAccList().getMyAccounts().size()));
                }catch(Exception e){
                    multiAcc.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the map in place; a null map is skipped, so clearMaps works before the first load has
     * created the fields.
     */
    public static <K, V> void nullSafeClear(final Map<K, V> map) {
        if (map != null) {
            map.clear();
        }
    }

    public static <K> void nullSafeClear(final Set<K> map) {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Any exception, including a null logged-in user, is swallowed and leaves myuserid as it was.
     */
    public void getSelf() {
        try {
            myuserid = ((AnalyticsApplication) mContext).getLogged_in_user().pk;
        } catch (Exception e) {
        }
    }

    /**
     * Creates any missing maps, then starts one GetUsers task for following ids and one for
     * follower ids; whichever task finishes paging last triggers the profile lookups.
     */
    private void createListeners() {
        showWheel();
        if (myFollowingAll == null)
            myFollowingAll = new HashMap<>();
        if (myFollowersAll == null)
            myFollowersAll = new HashMap<>();

        if (myFans == null)
            myFans = new HashMap<>();
        if (myNonFollowers == null)
            myNonFollowers = new HashMap<>();

        new GetUsers().execute("following");
        new GetUsers().execute("followers");
    }

    /**
     * Each of the three detail tasks calls this when it finishes, but only the call that sees all
     * three flags set publishes the maps to the application object and refreshes the counts.
     */
    public void populateUsers() {

        if(isFansUserDetailDone && isNonFollowerDetailDone && isMutualFollowerDetailDone) {
            ((AnalyticsApplication) mContext).setMyFans(myFans);
            ((AnalyticsApplication) mContext).setMyNonFollowers(myNonFollowers);
            ((AnalyticsApplication) mContext).setMyMutualFollowers(myMutualFollowers);
            ((AnalyticsApplication) mContext).setMyFollowingAll(myFollowingAll);
            ((AnalyticsApplication) mContext).setMyFollowersAll(myFollowersAll);
            getFansCount();
            getNonFollowersCount();
            getMutualCount();
        }
    }

    /**
     * Stores the non-follower key set on the application object, then posts the count to its row
     * on the UI thread.
     */
    private void getNonFollowersCount() {
        ((AnalyticsApplication) mContext).setNonFollowersSet(nonFollowersSet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) NonFollowersView.findViewById(R.id.count)).setText(String.valueOf(nonFollowersCount));
            }
        });
    }

    /**
     * Besides the fans count, its UI-thread block hides the progress wheel and reloads the drawer
     * header, so it marks the end of a load.
     */
    private void getFansCount() {
        ((AnalyticsApplication) mContext).setFansSet(fansSet);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) FansView.findViewById(R.id.count)).setText(String.valueOf(fansCount));
                hideWheel();
                refreshProfile();
            }
        });
    }


    /**
     * Writes the mutual count and re-reads the saved account list size into the account row,
     * hiding that badge when the list is missing.
     */
    private void getMutualCount() {
        ((AnalyticsApplication) mContext).setMutualSet(mutualSet);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) MutualView.findViewById(R.id.count)).setText(String.valueOf(mutualCount));

                TextView multiAcc = ((TextView) MyAccountView.findViewById(R.id.count));
                try {
                    multiAcc.setText(String.valueOf(mPrefs.getAccList().getMyAccounts().size()));
                }catch(Exception e){
                    multiAcc.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the drawer header from preferences; Picasso loads the profile image at 100 by 100
     * pixels with a placeholder while loading.
     */
    private void refreshProfile() {
        tvUserEmail.setText(mPrefs.getUserFullName());
        tvUserName.setText(mPrefs.getUserName());
        Picasso.with(this).load(mPrefs.getUserProfileImg())
                .resize(100, 100).placeholder(R.drawable.ic_placeholder).into(ivUser);
    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception while hiding the wheel is ignored, so the call does nothing when the view is
     * not usable.
     */
    public void hideWheel() {
        try {
            wheel.setVisibility(View.GONE);
        } catch (Exception e) {
        }

    }

    /**
     * Builds a twitter4j client from the consumer key and secret resources plus the stored access
     * token pair; getUsers creates one per page through this method.
     */
    public Twitter createService() {

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
        cb.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));

        String accessToken = MyPreferences.getAccessToken();
        String secretAccessToken = MyPreferences.getSecretAccessToken();

        AccessToken token = new AccessToken(accessToken, secretAccessToken);
        return new TwitterFactory(cb.build()).getInstance(token);
    }


    /**
     * Runs getUsers for the one type passed to execute; errors are printed and the task returns no
     * result.
     */
    private class GetUsers extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... types) {
            try {
                // Paging starts from the twitter4j start cursor; the first argument to execute
                // chooses following or followers.
                getUsers(CursorSupport.START, types[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    // Collects all following/follower ids page by page, following the cursor until it reaches 0
    private void getUsers(long cursor, String type) {
        // Any type other than "following" is handled as followers.
        boolean isFollowing = false;
        boolean isFollowers = false;
        if (type.equals("following"))
            isFollowing = true;
        else
            isFollowers = true;

        IDs friendids = null;
        Twitter twitter = null;
        try {
            twitter = createService();

            if (isFollowing) {
                friendids = twitter.getFriendsIDs(cursor);
            } else if (isFollowers) {
                friendids = twitter.getFollowersIDs(cursor);
            }

            // Each page adds its ids to the matching map; repeated ids overwrite the same entry,
            // so duplicates across pages do not inflate the counts.
            long[] userlist = friendids.getIDs();

            for (long l : userlist) {
                if (isFollowing) {
                    myFollowingAll.put(l, l);
                } else {
                    myFollowersAll.put(l, l);
                }
            }

            // A next cursor of 0 means the last page has been read; otherwise the method calls
            // itself with the next cursor, so each page adds one recursion level.
            if (!String.valueOf(friendids.getNextCursor()).equals("0")) {
                getUsers(friendids.getNextCursor(), type);
            } else {
                // Marks this list complete; getUserDetailUtil then proceeds only if the other list
                // is already complete too.
                if (isFollowing) {
                    isFollowingTypeIds = true;
                } else {
                    isFollowersTypeIds = true;
                }
                getUserDetailUtil();
            }

        } catch (TwitterException e) {
            e.printStackTrace();
            final int limit = e.getErrorCode();
            // This runs on the AsyncTask background thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 88 is the Twitter API's rate-limit-exceeded error code and gets its own message.
                    if (limit == 88) {
                        Toast.makeText(mContext, getString(R.string.limit), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // After an API error the user is returned to the login screen and the load stops.
            gotoMainActivity();
            hideWheel();
        }
    }


    /**
     * Waits until both id lists are complete, then derives the three groups, stores their counts
     * on the application object and starts one profile lookup per group.
     */
    private void getUserDetailUtil() {

        if (isFollowersTypeIds && isFollowingTypeIds) {
            // Fans are followers minus following, non-followers are following minus followers, and
            // mutual is the overlap; for following {5,7,9} and followers {7,9,11} this gives fans
            // {11}, non-followers {5}, mutual {7,9}.
            fansIds = subtractBfromA(myFollowersAll, myFollowingAll, "fans");
            nonFollowersIds = subtractBfromA(myFollowingAll, myFollowersAll, "non_followers");
            mutualIds = intersectionAandB(myFollowingAll, myFollowersAll, "mutual");

            ((AnalyticsApplication) mContext).setFansCount(fansCount);
            ((AnalyticsApplication) mContext).setNonFollowersCount(nonFollowersCount);
            ((AnalyticsApplication) mContext).setMutualCount(mutualCount);

            MyLog.e("fans Size", String.valueOf(fansCount));
            MyLog.e("nonFollowers Size", String.valueOf(nonFollowersCount));
            MyLog.e("mutual Size", String.valueOf(mutualCount));

            // The three lookups run as separate tasks, each setting its own done flag and calling
            // populateUsers.
            new GetUsersDetailFans().execute(fansIds);
            new GetUsersDetailNonFollowers().execute(nonFollowersIds);
            new GetUsersDetailMutualFollowers().execute(mutualIds);
        }
    }

    /**
     * Copies both key sets so retainAll leaves the maps untouched, counts the full intersection,
     * then fills a 91-slot array with up to 91 non-whitelisted ids in HashSet iteration order.
     */
    private long[] intersectionAandB(Map<Long, Long> a, Map<Long, Long> b, String type) {
        long[] array = new long[91];
        int counter = 0;
        Set<Long> setA = new HashSet<>(a.keySet());
        Set<Long> setB = new HashSet<>(b.keySet());
        setA.retainAll(setB);
        // Only the "mutual" type updates mutualCount; other type strings compute the array without
        // touching any count.
        if (type.equals("mutual"))
            mutualCount = setA.size();
        for (long i : setA) {
            if (isNotinWhiteList(i)) {
                array[counter] = i;
                counter++;
            }
            // Checked after storing, so the loop stops once slot 90 is filled and the array never
            // overflows; with {7,9} the result is 7, 9 and then zeros.
            if (counter > 90)
                break;
        }
        return array;
    }

    /**
     * Same pattern as the intersection: copies key sets, removes the second from the first,
     * records the count, and returns up to 91 non-whitelisted ids with zero padding.
     */
    private long[] subtractBfromA(Map<Long, Long> a, Map<Long, Long> b, String typeMessage) {
        long[] array = new long[91];
        int counter = 0;
        Set<Long> setA = new HashSet<>(a.keySet());
        Set<Long> setB = new HashSet<>(b.keySet());
        setA.removeAll(setB); // now setA contains only the ids not present in b

        // "fans" sets fansCount and any other message sets nonFollowersCount; the count ignores
        // the whitelist, so with non-followers {5} and 5 whitelisted the count stays 1 while the
        // array holds only zeros.
        if (typeMessage.equals("fans"))
            fansCount = setA.size();
        else
            nonFollowersCount = setA.size();
        for (long i : setA) {
            if (isNotinWhiteList(i)) {
                array[counter] = i;
                counter++;
            }
            if (counter > 90)
                break;
        }


        return array;
    }

    /**
     * Reloads the whitelist stored under the user's full name for each id and scans it for a
     * matching pk; with no preferences, whitelist or list every id counts as not whitelisted.
     */
    private boolean isNotinWhiteList(long id) {
        boolean isNotInWhiteList = true;

        if (mPrefs != null) {
            WhiteList whitelist = mPrefs.getWhiteList(mPrefs.getUserFullName());
            if (whitelist != null) {
                List<InstagramUserSummary> list = whitelist.getiSummary();
                if (list != null) {
                    for (InstagramUserSummary s : list) {
                        if (s.pk == id) {
                            isNotInWhiteList = false;
                            break;
                        }
                    }
                }
            }
        }
        return isNotInWhiteList;
    }

    //MENU STUFF
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh empties all shared state first, so the new fetch starts from empty maps and
        // flags before the tasks are started again.
        if (item.getItemId() == R.id.menuRefresh) {
            clearMaps();
            getSelf();
            createListeners();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Already on the home screen
        } else if (id == R.id.nav_logout) {
            alertLogout();
        } else if (id == R.id.nav_twitter) {
            actionTwitter();
        } else if (id == R.id.nav_hashtags) {
            actionHashtags();
        } else if (id == R.id.nav_share) {
            actionShareUs();
        }

        else if (id == R.id.nav_rate) {
            actionRateUs();
        } else if (id == R.id.nav_follow) {
            actionFollowUs();
        }

        // The drawer is closed for every item, including home, which does nothing else.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows a custom dialog; OK clears the stored access token and returns to the login screen,
     * Cancel only dismisses.
     */
    private void alertLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.util_dialog_logout, null);

        builder.setView(dialogView);
        final Button btnDialogOK = dialogView.findViewById(R.id.btnDialogOK);
        final Button btnDialogCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnDialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned below before show, so it is set by the time any button
                // can be clicked.
                alertDialog.dismiss();
                mPrefs.setAccessToken("");
                ((AnalyticsApplication) mContext).showShortToast(mContext, getString(R.string.logged_out_message));
                gotoMainActivity();
            }
        });

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Marks the user as logged out in preferences, passes isLogout to the login activity and
     * finishes this screen.
     */
    private void gotoMainActivity() {
        Intent mainActivityIntent = new Intent(ActivityHome.this, TwitterMainActivity.class);
        mPrefs.setLoggedOut(true);
        mainActivityIntent.putExtra("isLogout", true);
        startActivity(mainActivityIntent);
        finish();
    }


    /**
     * Opens the follow link from the AppBrain remote setting, falling back to a string resource.
     */
    private void actionFollowUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(returnFromAppbrain("acc_follow", getResources().getString(R.string.acc_follow))));
        startActivity(intent);
    }

    /**
     * Opens this app's own store page through a market URI built from the package name.
     */
    private void actionRateUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }
    /**
     * Opens a store page whose id comes from getInstaAppLink.
     */
    private void actionTwitter() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getInstaAppLink()));
        startActivity(intent);
    }

    /**
     * Prefers the "insta_app_link" AppBrain setting and falls back to a string resource when the
     * setting is missing or reading settings throws.
     */
    private String getInstaAppLink() {
        try {
            if (AppBrain.getSettings().get("insta_app_link") == null) {
                return getResources().getString(R.string.app_link);
            } else {
                return AppBrain.getSettings().get("insta_app_link");
            }
        } catch (Exception e) {
            return getResources().getString(R.string.app_link);
        }
    }

    /**
     * Opens the hashtag link from AppBrain, or the hard-coded default when the setting is absent.
     */
    private void actionHashtags() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(returnFromAppbrain("hashtag_link", "https://goo.gl/gUhPXh")));
        startActivity(intent);
    }

    /**
     * Sends a plain-text share with the app name as subject and the store page URL for this
     * package as text.
     */
    private void actionShareUs() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(sendIntent);
    }

    @Override
    public void onBackPressed() {
        // A second press within the 3000 ms window sends the user to the home screen, finishes and
        // ends the process.
        if (exit) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
            System.exit(0);

        } else {
            Toast.makeText(this, getString(R.string.back_message), Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears the flag after 3000 ms so a later single press only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }

    /**
     * Returns the AppBrain remote setting for the key, or the default when it is missing; unlike
     * getInstaAppLink it does not catch exceptions.
     */
    private String returnFromAppbrain(String request, String defaultValue) {
        if (AppBrain.getSettings().get(request) == null) {
            return defaultValue;
        } else {
            return AppBrain.getSettings().get(request);
        }


    }

    /**
     * Looks up profile details for at most 91 fan ids in one call. A failed lookup gives null,
     * which shows an error toast and leaves isFansUserDetailDone false. An array that starts with
     * 0 holds no ids; Twitter answers it with an error, and the list is done and empty.
     */
    private class GetUsersDetailFans extends AsyncTask<long[], Void, ResponseList<User>> {

        @Override
        protected void onPreExecute() {
            showWheel();
        }

        @Override
        protected ResponseList<User> doInBackground(long[]... ids) {
            // Uses TwitterInit's client rather than createService; the call runs on the background
            // thread.
            Twitter twitter = TwitterInit.createService(mContext);
            try {

                return twitter.lookupUsers(ids[0]);
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ResponseList<User> users) {
            hideWheel();
            // A null result is accepted only when the array's first slot is 0, that is when no fan
            // ids were requested; then the loop is skipped and the list is marked done and empty.
            if (users != null || fansIds[0] == 0) {
                for (int i = 0; users != null && i < users.size(); i++) {
                    User user = users.get(i);
                    InstagramUserSummary obj = new InstagramUserSummary();
                    obj.full_name = user.getName();
                    obj.pk = user.getId();
                    obj.profile_pic_url = user.getProfileImageURL();
                    obj.username = user.getScreenName();
                    obj.is_verified = user.isVerified();

                    // Users with a pending follow request are left out, so the loaded fans can be
                    // fewer than the ids looked up.
                    if (!user.isFollowRequestSent()) {
                        myFans.put(String.valueOf(obj.pk), obj);
                    }
                }
                isFansUserDetailDone = true;
                // keySet is a live view of myFans, so later changes to the map show up in fansSet.
                fansSet = myFans.keySet();
            } else {
                Toast.makeText(mContext, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
            populateUsers();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Same flow as the fans task, except that every returned user is added, with no follow-request
     * check.
     */
    private class GetUsersDetailNonFollowers extends AsyncTask<long[], Void, ResponseList<User>> {

        @Override
        protected void onPreExecute() {
            showWheel();
        }

        @Override
        protected ResponseList<User> doInBackground(long[]... ids) {
            Twitter twitter = TwitterInit.createService(mContext);
            try {
                return twitter.lookupUsers(ids[0]);
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ResponseList<User> users) {
            hideWheel();
            // A null result counts as done only when no non-follower ids were requested; otherwise
            // an error toast is shown and the done flag stays false, so the rows keep showing the
            // still-loading toast.
            if (users != null || nonFollowersIds[0] == 0) {
                for (int i = 0; users != null && i < users.size(); i++) {
                    User user = users.get(i);
                    InstagramUserSummary obj = new InstagramUserSummary();
                    obj.full_name = user.getName();
                    obj.pk = user.getId();
                    obj.profile_pic_url = user.getProfileImageURL();
                    obj.username = user.getScreenName();
                    obj.is_verified = user.isVerified();
                    myNonFollowers.put(String.valueOf(obj.pk), obj);
                }

                isNonFollowerDetailDone = true;
                // Live key-set view, published later by getNonFollowersCount.
                nonFollowersSet = myNonFollowers.keySet();

            } else {
                Toast.makeText(mContext, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }


            populateUsers();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Same flow as the non-followers task, for the ids shared by both lists.
     */
    private class GetUsersDetailMutualFollowers extends AsyncTask<long[], Void, ResponseList<User>> {

        @Override
        protected void onPreExecute() {
            showWheel();
        }

        @Override
        protected ResponseList<User> doInBackground(long[]... ids) {
            Twitter twitter = TwitterInit.createService(mContext);
            try {
                return twitter.lookupUsers(ids[0]);
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ResponseList<User> users) {
            hideWheel();
            // A null result is accepted only when the mutual array starts with 0; any other
            // failure leaves isMutualFollowerDetailDone false, so populateUsers publishes nothing.
            if (users != null || mutualIds[0] == 0) {
                for (int i = 0; users != null && i < users.size(); i++) {
                    User user = users.get(i);
                    InstagramUserSummary obj = new InstagramUserSummary();
                    obj.full_name = user.getName();
                    obj.pk = user.getId();
                    obj.profile_pic_url = user.getProfileImageURL();
                    obj.username = user.getScreenName();
                    obj.is_verified = user.isVerified();
                    myMutualFollowers.put(String.valueOf(obj.pk), obj);
                }

                isMutualFollowerDetailDone = true;
                // Live key-set view of myMutualFollowers, handed to the application object by
                // getMutualCount.
                mutualSet = myMutualFollowers.keySet();

            } else {
                Toast.makeText(mContext, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }


            populateUsers();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
