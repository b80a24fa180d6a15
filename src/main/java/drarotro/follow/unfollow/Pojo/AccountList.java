/*
 * Gson wrapper for the saved MyAccount entries, which MyPreferences stores as one JSON string.
 */
package drarotro.follow.unfollow.Pojo;

import java.util.List;

public class AccountList {
    private List<MyAccount> myAccounts;

    public List<MyAccount> getMyAccounts() {
        return myAccounts;
    }

    public void setMyAccounts(List<MyAccount> myAccounts) {
        this.myAccounts = myAccounts;
    }
}
